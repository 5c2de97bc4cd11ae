package com.fenravan.sdk.core;

/**
 * The network pair sent with an ad request: networkIndex (d_network_index) and network
 * (d_network). NetworkStateHelper uses (2, 2) when nothing is known.
 */
public final class NetworkState {
    public final int networkIndex;
    public final int network;

    public NetworkState(int networkIndex, int network) {
        this.networkIndex = networkIndex;
        this.network = network;
    }
}
