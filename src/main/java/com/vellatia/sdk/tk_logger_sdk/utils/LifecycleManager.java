/*
 * Forwards a bare name to EventManager.track with a fresh, empty, modifiable map, so each such
 * event carries empty values and queues its own asynchronous flush.
 */
package com.vellatia.sdk.tk_logger_sdk.utils;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import java.util.HashMap;

/**
 * Tracks the SDK's own lifecycle events, such as "launch", with no values.
 */
public class LifecycleManager
{
    private final SdkCore sdk;

    public LifecycleManager(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    public void track(String name)
    {
        sdk.eventManager.track(name, new HashMap<>());
    }
}
