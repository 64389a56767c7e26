// Stand-in for the RuStore review SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.review;

import kotlin.Unit;
import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.review.model.ReviewInfo;

public interface RuStoreReviewManager {

    Task<ReviewInfo> requestReviewFlow();

    Task<Unit> launchReviewFlow(ReviewInfo reviewInfo);
}
