/*
 * Parses a JSON object string into a map supplied by the caller, logging through the SDK's logger
 * when parsing fails.
 */
package com.vellatia.sdk.tk_logger_sdk.utils;

import android.text.TextUtils;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class PropertyUtils
{
    /**
     * Puts the entries of a JSON object string into target and returns it. Null, empty or bad
     * JSON leaves target as it is; bad JSON is logged.
     */
    public static Map<String, Object> toMap(String json, Map<String, Object> target, SdkCore sdk)
    {
        // TextUtils.isEmpty treats null and "" alike; a string of only spaces still reaches the
        // parser and is logged as bad JSON.
        if (TextUtils.isEmpty(json))
        {
            return target;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                // Values stay org.json types, so nested objects arrive as JSONObject and arrays as
                // JSONArray; keys already in target are overwritten.
                target.put(key, jsonObject.get(key));
            }
        }
        catch (JSONException e)
        {
            sdk.logger.log("PropertyUtils", true, "Unable to convert \"" + json + "\" to a map", e);
        }
        return target;
    }
}
