// Stand-in for the RuStore review SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.review.errors;

import ru.rustore.sdk.core.exception.RuStoreException;

public final class RuStoreRequestLimitReached extends RuStoreException {
    public RuStoreRequestLimitReached() {
        super("request limit reached");
    }
}
