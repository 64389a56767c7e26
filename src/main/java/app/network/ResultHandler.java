/*
 * Callback that receives a ConsumeResult lazily, as a Supplier to invoke.
 */
package app.network;

import core.ConsumeResult;

import app.function.Supplier;

public interface ResultHandler {
    void onResult(Supplier<ConsumeResult> payload);
}
