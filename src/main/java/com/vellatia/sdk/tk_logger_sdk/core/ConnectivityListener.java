/*
 * NetworkListenerRegistry calls onConnected once, after removing this listener, and that single
 * call runs sdk.startSession.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

/**
 * Waits in the NetworkListenerRegistry while the device is offline, and starts the SDK once it
 * is connected.
 */
public class ConnectivityListener
{
    private final SdkCore sdk;

    public ConnectivityListener(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    public void onConnected()
    {
        sdk.startSession();
    }
}
