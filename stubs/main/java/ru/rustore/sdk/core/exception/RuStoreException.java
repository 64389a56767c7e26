// Stand-in for the RuStore SDK core, which no registry serves: only what the app calls.
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {
    public RuStoreException(String message) {
        super(message);
    }
}
