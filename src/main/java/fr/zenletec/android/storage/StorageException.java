package fr.zenletec.android.storage;

/**
 * Thrown when the storage can't load or hasn't loaded the feed.
 */
public class StorageException extends Exception {

    public StorageException() {
        super();
    }

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
