/*
 * A typed wrapper over SharedPreferences. write chooses the Editor putter from the value's runtime
 * type, and read chooses the getter from a requested Class, falling back to the default. The
 * instance field is opened once from SdkCore's app context. The static get and put lazily open a
 * process-wide file on first use, then route through the same read and write helpers. read never
 * throws: any failure yields defaultValue.
 */
package com.vellatia.sdk.tk_logger_sdk.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.vellatia.sdk.tk_logger_sdk.logging.Logger;
import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import java.util.Set;

/**
 * Reads and writes typed values in two separate SharedPreferences files. The instance field uses
 * "com.vellatia.sdk.preferences.logger", and the static get/put use "com.vellatia.sdk.shared". A value
 * written through one is not visible through the other.
 */
public final class SharedPreferencesManager {

  public final SharedPreferences preferences;
  /**
   * Set by the first get or put and never reset; after that the Context argument is not used, so
   * only the first caller's context matters.
   */
  public static SharedPreferences defaultPreferences;

  public SharedPreferencesManager(SdkCore sdk) {
    final String name = "com.vellatia.sdk.preferences.logger";
    Context context = sdk.getAppContext();
    this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  // Static APIs

  public static <T> T get(final PreferenceKey<T> key, final T defaultValue, final Context context) {
    final String identifier = key.name;
    final Class<T> type = key.type;

    // The check and assignment are not synchronized, so two racing first calls may both open the
    // file.
    if (defaultPreferences == null) {
      defaultPreferences = context.getSharedPreferences("com.vellatia.sdk.shared", Context.MODE_PRIVATE);
    }

    return read(identifier, defaultValue, type, defaultPreferences);
  }

  public static <T> void put(final PreferenceKey<T> key, final T value, final Context context) {
    final String identifier = key.name;

    if (defaultPreferences == null) {
      defaultPreferences = context.getSharedPreferences("com.vellatia.sdk.shared", Context.MODE_PRIVATE);
    }

    write(identifier, value, defaultPreferences, null);
  }

  // Static final Helpers APIs

  public static <T> void write(final String identifier, final T value, final SharedPreferences preferences, final SharedPreferences.Editor preloadedEditor) {
    // Remains false when the caller supplies an editor; that caller then owns calling apply or
    // commit, and write only queues the put.
    boolean commit = false;

    SharedPreferences.Editor editor = preloadedEditor;
    if (editor == null) {
      editor = preferences.edit();
      commit = true;
    }

    final boolean persisted;
    // A null value matches no branch: it is logged and nothing is written, so any previous value
    // stays in place and is not removed.
    if (value instanceof Boolean) {
      editor.putBoolean(identifier, (Boolean) value);
      persisted = true;
    }
    else if (value instanceof Float) {
      editor.putFloat(identifier, (Float) value);
      persisted = true;
    }
    else if (value instanceof Integer) {
      // Integer and Long are stored as distinct types; a value written as 5 (Integer) and read
      // with Long.class makes getLong throw ClassCastException, which read catches before
      // returning the default.
      editor.putInt(identifier, (Integer) value);
      persisted = true;
    }
    else if (value instanceof Long) {
      editor.putLong(identifier, (Long) value);
      persisted = true;
    }
    else if (value instanceof String) {
      editor.putString(identifier, (String) value);
      persisted = true;
    }
    else if (value instanceof Set) {
      // Any Set passes the instanceof check, but the entry is stored through putStringSet, so its
      // elements are expected to be Strings.
      editor.putStringSet(identifier, (Set<String>) value);
      persisted = true;
    }
    else {
      Logger.log("SharedPreferencesManager","Unable to put default value of invalid type: " + value, null);
      persisted = false;
    }

    if (persisted && commit) {
      // apply updates the in-memory map at once and writes to disk asynchronously; the boolean
      // result of commit is not available here.
      editor.apply();
    }
  }

  public static <T> T read(final String identifier, final T defaultValue, final Class<?> type, final SharedPreferences preferences) {
    // Permit disk reads so that StrictMode does not flag reading preferences on the calling thread.
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
    try {
      T value = null;

      // A missing key skips every getter and returns defaultValue unchanged, even when
      // defaultValue is null.
      if (preferences.contains(identifier)) {
        Object prefValue = null;

        if (Boolean.class.equals(type)) {
          prefValue = defaultValue != null ? preferences.getBoolean(identifier, (Boolean) defaultValue) : preferences.getBoolean(identifier, false);
        }
        else if (Float.class.equals(type)) {
          prefValue = defaultValue != null ? preferences.getFloat(identifier, (Float) defaultValue) : preferences.getFloat(identifier, 0f);
        }
        else if (Integer.class.equals(type)) {
          // A Long default is narrowed for an int read, for example 7L becomes 7; the Long branch
          // below widens an Integer default the same way.
          prefValue = defaultValue != null ? preferences.getInt(identifier, defaultValue.getClass().equals(Long.class) ? ((Long) defaultValue).intValue() : (Integer) defaultValue) : preferences.getInt(identifier, 0);
        }
        else if (Long.class.equals(type)) {
          prefValue = defaultValue != null ? preferences.getLong(identifier, defaultValue.getClass().equals(Integer.class) ? ((Integer) defaultValue).longValue() : (Long) defaultValue) : preferences.getLong(identifier, 0);
        }
        else if (String.class.equals(type)) {
          // A non-String default throws ClassCastException at this cast; the catch below turns
          // that into returning the default.
          prefValue = preferences.getString(identifier, (String) defaultValue);
        }
        else if (Set.class.isAssignableFrom(type)) {
          //noinspection unchecked
          prefValue = preferences.getStringSet(identifier, (Set<String>) defaultValue);
        }
        else {
          // An unsupported type returns the default even though the key exists.
          prefValue = defaultValue;
        }

        if (prefValue != null) {
          // type.cast throws if the stored value is not an instance of type, and the catch then
          // returns the default.
          value = (T) type.cast(prefValue);
        }
      }

      return value != null ? value : defaultValue;
    } catch (Throwable throwable){
      Logger.log("SharedPreferencesManager","Error getting defaultValue for key: " + identifier, throwable);
      return defaultValue;
    } finally {
      // Restores the caller's original thread policy on every path, including returns from inside
      // the try block.
      StrictMode.setThreadPolicy(policy);
    }
  }
}
