/*
 * Reports network flags and exposes a stream of NetworkState values.
 */
package app.network;

import stream.ValueStream;

public interface StateSource {
    boolean isEnabled();

    boolean isAvailable();

    ValueStream<NetworkState> getState();

    boolean isActive();

    boolean isConnected();
}
