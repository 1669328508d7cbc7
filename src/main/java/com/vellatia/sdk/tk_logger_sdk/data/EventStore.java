/*
 * Buffers pending event JSON objects between EventManager and the back end. add appends under the
 * events lock. send takes a snapshot and empties the list under that lock, then posts outside it,
 * so add never blocks on the network call.
 */
package com.vellatia.sdk.tk_logger_sdk.data;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events that wait to be sent.
 */
public class EventStore
{
    private final SdkCore sdk;

    /**
     * Guarded by itself.
     */
    public final List<JSONObject> events = new ArrayList<>();

    public EventStore(SdkCore sdk)
    {
        this.sdk = sdk;
    }

    public void add(JSONObject event)
    {
        synchronized (events)
        {
            events.add(event);
        }
    }

    /**
     * Posts every waiting event as one JSON array to the back end's /events. When that fails
     * they wait again, ahead of any tracked meanwhile.
     */
    public void send()
    {
        List<JSONObject> batch;
        synchronized (events)
        {
            if (events.isEmpty())
            {
                return;
            }
            // Copying before clear lets the lock be released before the HTTP call; events added
            // during the post land behind the copy.
            batch = new ArrayList<>(events);
            events.clear();
        }
        if (!TKLoggerSdkUtils.postJson(sdk.settings.getBaseUrlString(), "/events", new JSONArray(batch).toString()))
        {
            sdk.logger.info("EventStore", batch.size() + " events wait to be sent");
            synchronized (events)
            {
                // Example: a batch of 3 fails while 1 new event arrived; the list becomes the 3
                // old events, then the 1 new one, so tracking order is kept.
                events.addAll(0, batch);
            }
        }
    }
}
