// Stand-in for the RuStore review SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.review;

import android.content.Context;

import kotlin.Unit;
import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.review.model.ReviewInfo;

/**
 * Both flows succeed unless a test sets requestError or launchError (static, kept until set back
 * to null).
 */
public final class RuStoreReviewManagerFactory {
    public static final RuStoreReviewManagerFactory INSTANCE = new RuStoreReviewManagerFactory();
    public static Throwable requestError;
    public static Throwable launchError;

    private RuStoreReviewManagerFactory() {
    }

    public RuStoreReviewManager create(Context context) {
        return new RuStoreReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return requestError != null ? Task.failure(requestError) : Task.success(new ReviewInfo());
            }

            @Override
            public Task<Unit> launchReviewFlow(ReviewInfo reviewInfo) {
                // No review screen is shown here, whereas the SDK's launch may open one.
                return launchError != null ? Task.failure(launchError) : Task.success(Unit.INSTANCE);
            }
        };
    }
}
