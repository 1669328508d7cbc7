/*
 * A process-wide lazy singleton: the first getInstance call fixes the Context, every later call
 * returns that same instance whatever context it passes, and the synchronized method means two
 * racing first calls still build only one.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import android.content.Context;

/**
 * The device's details, one instance shared by the whole process.
 */
public class DeviceInfo
{
    private static DeviceInfo instance;

    public final Context context;

    private DeviceInfo(Context context)
    {
        this.context = context;
    }

    public static synchronized DeviceInfo getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DeviceInfo(context);
        }
        return instance;
    }
}
