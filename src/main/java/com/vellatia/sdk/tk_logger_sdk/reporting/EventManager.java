/*
 * track merges commonProperties with the name, the values and a millisecond timestamp, stores the
 * object in sdk.eventStore, then asks for an asynchronous flush. flush wraps EventStore.send in a
 * Runnable that runs either on the POSTBACKS queue of sdk.taskRunner or on the caller's thread.
 * AdEvent reuses commonProperties, so a field added there appears in both kinds of payload.
 */
package com.vellatia.sdk.tk_logger_sdk.reporting;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerSdkSettings;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;
import com.vellatia.sdk.tk_logger_sdk.store.SettingKey;
import com.vellatia.sdk.tk_logger_sdk.tasks.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns tracked events into JSON, keeps them in the EventStore and sends what waits there.
 */
public class EventManager
{
    private final SdkCore sdk;

    public EventManager(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    /**
     * The event carries the settings as they are now; it is sent on the POSTBACKS queue.
     */
    public void track(String name, Map<String, Object> values)
    {
        try
        {
            JSONObject event = commonProperties();
            event.put("name", name);
            event.put("values", new JSONObject(values));
            // This is the wall-clock time of tracking, not of sending, so events that wait while
            // offline keep their original time.
            event.put("time", System.currentTimeMillis());
            sdk.eventStore.add(event);
        }
        catch (JSONException e)
        {
            // On a JSON failure the event is dropped before it reaches the store, and no flush is
            // queued.
            sdk.logger.log("EventManager", true, "Unable to track \"" + name + "\"", e);
            return;
        }
        // Every tracked event queues its own flush. When several are queued, the first send takes
        // everything waiting, and the later ones find the store empty and return at once.
        flush(null, true);
    }

    /**
     * Sends every event waiting now, on the POSTBACKS queue when async, else on this thread; then
     * runs onFlushed, if given.
     */
    public void flush(final Runnable onFlushed, boolean async)
    {
        Runnable send = new Runnable()
        {
            @Override
            public void run()
            {
                sdk.eventStore.send();
                if (onFlushed != null)
                {
                    onFlushed.run();
                }
            }
        };
        if (async)
        {
            // With delay 0 the task runs as soon as the single POSTBACKS thread is free, or waits
            // in pendingTasks while the dispatcher is not accepting tasks.
            sdk.taskRunner.submit(send, EventDispatcher.QueueType.POSTBACKS, 0L);
        }
        else
        {
            // A synchronous send blocks the caller for the whole HTTP call.
            send.run();
        }
    }

    /**
     * The settings' values that every event and ad event carries. A null value leaves its name out.
     */
    public JSONObject commonProperties() throws JSONException
    {
        LoggerSdkSettings settings = sdk.settings;
        JSONObject json = new JSONObject();
        json.put("user_id", settings.getUserId());
        json.put("user_group", settings.getUserGroup());
        json.put("user_register_time", settings.getUserRegisterTime());
        json.put("user_register_version", settings.getUserRegisterVersion());
        json.put("ad_mediation", settings.getAdMediation());
        json.put("appsflyer_device_id", settings.getAppsflyerDeviceId());
        json.put("adjust_device_id", settings.getAdjustDeviceId());
        json.put("debug_mode", settings.isDebugMode());
        json.put("sdk_version", TKLoggerSDK.VERSION);
        json.put("plugin_version", sdk.getSetting(SettingKey.PLUGIN_VERSION));
        return json;
    }
}
