/*
 * Only state is the final sdk field, assigned once in the constructor; nothing else.
 */
package com.vellatia.sdk.tk_logger_sdk.system;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

/**
 * Built by SdkCore.init; holds the SDK it is given.
 */
public class ConfigManager
{
    public final SdkCore sdk;

    public ConfigManager(SdkCore sdk)
    {
        this.sdk = sdk;
    }
}
