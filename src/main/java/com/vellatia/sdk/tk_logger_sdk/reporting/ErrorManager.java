/*
 * Holds error entries: errors is a plain ArrayList of ErrorEntry wrappers around JSON objects,
 * alongside a separate lock object and the SDK's logger, which is taken at construction.
 */
package com.vellatia.sdk.tk_logger_sdk.reporting;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.logging.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the errors that SdkCore.init restores from preferences.
 */
public class ErrorManager
{
    public final Object lock = new Object();

    public final List<ErrorEntry> errors = new ArrayList<>();

    public final Logger logger;

    public ErrorManager(SdkCore sdk)
    {
        // Copies sdk.logger at construction, so the SDK's logger must already exist when this
        // manager is built.
        logger = sdk.logger;
    }

    public static class ErrorEntry
    {
        public final JSONObject json;

        public ErrorEntry(JSONObject json)
        {
            this.json = json;
        }
    }
}
