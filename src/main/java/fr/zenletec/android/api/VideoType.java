/*
 * These are the kinds of record; API.getVideoRecord picks its lookup from this value.
 */
package fr.zenletec.android.api;

public enum VideoType {
	RECORD_LIVE, RECORD_SHOW, RECORD_EPISODE,
	RECORD_REPORTAGE, RECORD_PROGRAM
}
