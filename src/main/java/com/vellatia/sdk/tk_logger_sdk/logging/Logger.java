/*
 * Formats every line as "[tag] message" under one fixed Android log tag. warn and the error paths
 * always print. info reads sdk.settings on every call, so switching verbose logging takes effect
 * at the next call.
 */
package com.vellatia.sdk.tk_logger_sdk.logging;

import android.util.Log;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

/**
 * Writes to android.util.Log under the SDK's tag, as "[tag] message". info is printed only while
 * the SDK's settings have verbose logging on.
 */
public class Logger
{
    /**
     * DeviceUtils.shouldEnableVerboseLogging checks this same tag, so changing it changes which
     * log property turns verbose logging on.
     */
    public static final String TAG = "TKLoggerSdk";

    private final SdkCore sdk;

    public Logger(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    public void info(String tag, String message)
    {
        if (sdk.settings.isVerboseLoggingEnabled())
        {
            Log.i(TAG, "[" + tag + "] " + message);
        }
    }

    public void warn(String tag, String message)
    {
        Log.w(TAG, "[" + tag + "] " + message);
    }

    /**
     * With error true the call goes to the static error-level log; with false it writes a warning
     * that still carries the throwable's stack trace.
     */
    public void log(String tag, boolean error, String message, Throwable throwable)
    {
        if (error)
        {
            log(tag, message, throwable);
        }
        else
        {
            Log.w(TAG, "[" + tag + "] " + message, throwable);
        }
    }

    /**
     * Being static, it lets code without an SdkCore, such as TKLoggerSdkUtils.postJson, log
     * errors.
     */
    public static void log(String tag, String message, Throwable throwable)
    {
        Log.e(TAG, "[" + tag + "] " + message, throwable);
    }
}
