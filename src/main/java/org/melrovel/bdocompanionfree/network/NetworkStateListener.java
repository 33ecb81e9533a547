/*
 * Callback told whether the device currently has a network connection.
 */
package org.melrovel.bdocompanionfree.network;

public interface NetworkStateListener {
    void onConnectivityChanged(boolean connected);
}
