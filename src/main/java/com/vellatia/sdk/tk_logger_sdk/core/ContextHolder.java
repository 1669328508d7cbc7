/*
 * No behaviour here: the final context field is set once in the constructor and never replaced.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import android.content.Context;

/**
 * Built by SdkCore.init; holds the context it is given.
 */
public class ContextHolder
{
    public final Context context;

    public ContextHolder(Context context)
    {
        this.context = context;
    }
}
