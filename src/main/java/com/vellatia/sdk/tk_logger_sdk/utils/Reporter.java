/*
 * Nothing but the final sdk field, set once by the constructor.
 */
package com.vellatia.sdk.tk_logger_sdk.utils;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

/**
 * Built by SdkCore.init; holds the SDK it is given.
 */
public class Reporter
{
    public final SdkCore sdk;

    public Reporter(SdkCore sdk)
    {
        this.sdk = sdk;
    }
}
