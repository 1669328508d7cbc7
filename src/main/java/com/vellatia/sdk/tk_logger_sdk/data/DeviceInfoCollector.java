/*
 * No behaviour here: the final sdk field is set once in the constructor and never changed.
 */
package com.vellatia.sdk.tk_logger_sdk.data;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

/**
 * Built by SdkCore.init; holds the SDK it is given.
 */
public class DeviceInfoCollector
{
    public final SdkCore sdk;

    public DeviceInfoCollector(SdkCore sdk)
    {
        this.sdk = sdk;
    }
}
