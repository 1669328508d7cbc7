/*
 * An in-memory store of typed SettingKey values, guarded by lock; saveSettings writes a snapshot
 * to SharedPreferences. get and set touch only the map, so nothing reaches disk until saveSettings
 * is called. The context, preferences and logger are copied from the SdkCore at construction, so
 * sdk.prefsHelper and sdk.logger must already exist.
 */
package com.vellatia.sdk.tk_logger_sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.logging.Logger;
import com.vellatia.sdk.tk_logger_sdk.store.SettingKey;
import com.vellatia.sdk.tk_logger_sdk.store.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK's settings by key name. SdkCore.init fills settings from preferences; a key with
 * no held value reads as its default.
 */
public class SettingsManager
{
    public final Context context;

    public final Object lock = new Object();

    public final SharedPreferences preferences;

    public final Map<String, Object> settings = new HashMap<>();

    public final Logger logger;

    public SettingsManager(SdkCore sdk)
    {
        context = sdk.getAppContext();
        preferences = sdk.prefsHelper.preferences;
        logger = sdk.logger;
    }

    public <T> T get(SettingKey<T> key)
    {
        synchronized (lock)
        {
            Object value = settings.get(key.name);
            // The unchecked cast relies on set having stored a T under this name; a value of
            // another type fails with ClassCastException where the caller uses it.
            return value != null ? (T) value : key.defaultValue;
        }
    }

    public <T> void set(SettingKey<T> key, T value)
    {
        synchronized (lock)
        {
            // Storing null makes get fall back to the default, just like a key that was never set.
            settings.put(key.name, value);
        }
    }

    /**
     * Writes every held value under the prefixed name that init reads it back from.
     */
    public void saveSettings()
    {
        // The editor is created outside the lock. The loop under the lock only stages the writes,
        // and apply commits them asynchronously after the lock is released.
        SharedPreferences.Editor editor = preferences.edit();
        synchronized (lock)
        {
            for (Map.Entry<String, Object> entry : settings.entrySet())
            {
                SharedPreferencesManager.write("com.vellatia.sdk.logger." + entry.getKey(), entry.getValue(), preferences, editor);
            }
        }
        editor.apply();
    }
}
