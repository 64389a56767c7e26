// Stand-in for the RuStore review SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.review.errors;

import ru.rustore.sdk.core.exception.RuStoreException;

public final class RuStoreReviewExists extends RuStoreException {
    public RuStoreReviewExists() {
        super("review exists");
    }
}
