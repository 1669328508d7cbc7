/*
 * Thin wrapper over EventManager.track for purchases.
 */
package com.vellatia.sdk.tk_logger_sdk.reporting;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import java.util.Map;

/**
 * Tracks purchases as "purchase" events.
 */
public class ReportManager
{
    private final SdkCore sdk;

    public ReportManager(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    /**
     * Adds product_id to the given values and tracks them.
     */
    public void trackPurchase(String productId, Map<String, Object> values)
    {
        // This changes the caller's map, so the map must be modifiable: an immutable map throws
        // UnsupportedOperationException, and an existing product_id is overwritten.
        values.put("product_id", productId);
        sdk.eventManager.track("purchase", values);
    }
}
