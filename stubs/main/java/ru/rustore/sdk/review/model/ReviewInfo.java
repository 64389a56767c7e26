// Stand-in for the RuStore review SDK, which no registry serves: only what the app calls.
package ru.rustore.sdk.review.model;

public final class ReviewInfo {
}
