package fr.zenletec.android.storage;

import java.io.InputStream;

/**
 * Common logic of the callbacks for handing the request
 */
public interface HttpResponseCallback {
    /**
     * Handles the {@link InputStream}
     *
     * @param stream the {@link InputStream} to be worked with
     * @throws StorageException if any exception occurs
     */
    void execute(InputStream stream) throws StorageException;
}
