/*
 * An empty interface that declares no methods for implementers.
 */
package fr.zenletec.android.service;

public interface DownloadRequest {

}
