/*
 * launchReported starts false, so a compareAndSet(false, true) on it succeeds exactly once across
 * all threads.
 */
package com.vellatia.sdk.tk_logger_sdk.tracking;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Remembers whether "launch" has been reported by this SDK instance.
 */
public class LaunchTracker
{
    public final SdkCore sdk;

    public final AtomicBoolean launchReported = new AtomicBoolean(false);

    public LaunchTracker(SdkCore sdk)
    {
        this.sdk = sdk;
    }
}
