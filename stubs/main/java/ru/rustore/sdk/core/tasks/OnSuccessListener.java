// Stand-in for the RuStore SDK core, which no registry serves: only what the app calls.
package ru.rustore.sdk.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
