/*
 * Wraps the app's SdkInitializationListener in a Runnable so it can be scheduled; run makes one
 * onSdkInitialized call on whatever thread runs the task.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;

/**
 * Tells the app's listener that the SDK has started. Posted on the UI thread by setStopped.
 */
public class InitCallbackTask implements Runnable
{
    private final SdkCore sdk;
    private final TKLoggerSDK.SdkInitializationListener listener;

    public InitCallbackTask(SdkCore sdk, TKLoggerSDK.SdkInitializationListener listener)
    {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // Every run calls the listener again; the task keeps no record of having fired.
        listener.onSdkInitialized();
    }
}
