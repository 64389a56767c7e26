// Stand-in for the RuStore SDK core, which no registry serves: only what the app calls.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A finished result, there at once or after a test's delay. Each listener is called on the
 * Android main thread (posted, so tests deliver it with shadowOf(getMainLooper()).idle()).
 */
public final class Task<T> {
    private final T result;
    private final Throwable error;
    private long delayMillis;

    private Task(T result, Throwable error) {
        this.result = result;
        this.error = error;
    }

    /** Stand-in helper: a task that succeeds with the value after the given time. */
    public static <T> Task<T> success(T result, long delayMillis) {
        Task<T> task = new Task<>(result, null);
        task.delayMillis = delayMillis;
        return task;
    }

    /** Stand-in helper: a task that succeeds with the value. */
    public static <T> Task<T> success(T result) {
        return new Task<>(result, null);
    }

    /** Stand-in helper: a task that fails with the error. */
    public static <T> Task<T> failure(Throwable error) {
        return new Task<>(null, error);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (error == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onSuccess(result), delayMillis);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
        }
        return this;
    }
}
