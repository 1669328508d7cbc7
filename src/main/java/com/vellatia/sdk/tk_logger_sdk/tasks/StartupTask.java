/*
 * Wraps one call so the end of start-up can be scheduled as a task; each run calls
 * sdk.setStopped(false) again.
 */
package com.vellatia.sdk.tk_logger_sdk.tasks;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

/**
 * Ends start-up: setStopped(false) lets the dispatcher take tasks again and calls the app's
 * listener.
 */
public class StartupTask implements Runnable
{
    private final SdkCore sdk;

    public StartupTask(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    @Override
    public void run()
    {
        sdk.setStopped(false);
    }
}
