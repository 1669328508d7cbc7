/*
 * Builds one ad event payload when run and posts it, so the network call happens on whichever
 * dispatcher thread runs the task. The payload starts from EventManager.commonProperties and adds
 * the ad fields. It is sent directly, without going through EventStore, so a failed post is
 * neither kept nor retried.
 */
package com.vellatia.sdk.tk_logger_sdk.tasks;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerAdFormat;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one ad click or impression, with the settings' values, to the back end's /ad_events.
 */
public class AdEvent implements Runnable
{
    private final String type;
    private final LoggerAdFormat adFormat;
    private final String networkName;
    private final String adUnitId;
    private final String adCreative;
    private final double revenue;
    private final String currencyCode;
    private final SdkCore sdk;

    public AdEvent(String type, LoggerAdFormat adFormat, String networkName, String adUnitId,
                   String adCreative, double revenue, String currencyCode, SdkCore sdk)
    {
        this.type = type;
        this.adFormat = adFormat;
        this.networkName = networkName;
        this.adUnitId = adUnitId;
        this.adCreative = adCreative;
        this.revenue = revenue;
        this.currencyCode = currencyCode;
        this.sdk = sdk;
    }

    @Override
    public void run()
    {
        try
        {
            JSONObject json = sdk.eventManager.commonProperties();
            json.put("type", type);
            // name() gives the enum constant's name, for example Banner or Interstitial, which is
            // the text the back end receives.
            json.put("ad_format", adFormat.name());
            json.put("network", networkName);
            json.put("ad_unit_id", adUnitId);
            json.put("creative", adCreative);
            // JSONObject.put rejects NaN and infinite doubles with JSONException, so such a
            // revenue value sends the whole event to the error log instead.
            json.put("revenue", revenue);
            json.put("currency", currencyCode);
            // The boolean result is ignored; postJson has already logged any IOException.
            TKLoggerSdkUtils.postJson(sdk.settings.getBaseUrlString(), "/ad_events", json.toString());
        }
        catch (JSONException e)
        {
            sdk.logger.log("AdEvent", true, "Unable to build the " + type + " event", e);
        }
    }
}
