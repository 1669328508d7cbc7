/*
 * No behaviour here: the final sdk field is set once and never changed.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

/**
 * Built by SdkCore.init; holds the SDK it is given.
 */
public class AppStateObserver
{
    public final SdkCore sdk;

    public AppStateObserver(SdkCore sdk)
    {
        this.sdk = sdk;
    }
}
