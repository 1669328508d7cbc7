/*
 * Static checks of the runtime environment, read fresh on each call.
 */
package com.vellatia.sdk.tk_logger_sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.vellatia.sdk.tk_logger_sdk.logging.Logger;

public class DeviceUtils
{
    /**
     * False with no context, so that getInstance(null) reaches its own IllegalArgumentException.
     */
    public static boolean isDebuggable(Context context)
    {
        // Android sets FLAG_DEBUGGABLE from the manifest's debuggable attribute; it is usually on
        // for debug builds.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * On when the SDK's log tag is loggable at VERBOSE, e.g. after
     * "adb shell setprop log.tag.TKLoggerSdk VERBOSE".
     */
    public static boolean shouldEnableVerboseLogging(Context context)
    {
        return Log.isLoggable(Logger.TAG, Log.VERBOSE);
    }
}
