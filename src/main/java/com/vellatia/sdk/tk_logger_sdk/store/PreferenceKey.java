/*
 * Typed names for stored preferences. Each constant pairs a storage string with a Class, and
 * SharedPreferencesManager.get uses that Class to choose the typed getter and cast the result. The
 * type parameter ties the default or put value to the key's type at compile time. A key built with
 * HashSet.class is still read through the Set branch, because that branch tests with
 * isAssignableFrom.
 */
package com.vellatia.sdk.tk_logger_sdk.store;

import java.util.HashSet;

public class PreferenceKey<T> {

  /**
   * Name and type are stored as given, with no checks; a duplicate name would share one stored
   * slot with another key.
   */
  public PreferenceKey(final String name, final Class<T> type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Used for logging only; for example, launchedBefore prints
   * Key{name='com.vellatia.sdk.launched_before', type=class java.lang.Boolean}.
   */
  @Override
  public String toString() {
    return "Key{" +
            "name='" + name + '\'' +
            ", type=" + type +
            '}';
  }

  // General
  public static final PreferenceKey<Boolean> launchedBefore = new PreferenceKey<>("com.vellatia.sdk.launched_before", Boolean.class);
  /**
   * initializeSdk writes System.currentTimeMillis() under this key once, on the first launch, so
   * the value is epoch milliseconds.
   */
  public static final PreferenceKey<Long> sdkInitTime = new PreferenceKey<>("com.vellatia.sdk.sdk_init_time", Long.class);


  public static final PreferenceKey<String> userId = new PreferenceKey<>("com.vellatia.sdk.user_id", String.class);
  public static final PreferenceKey<String> customerUserId = new PreferenceKey<>("com.vellatia.sdk.customer_user_id", String.class);
  public static final PreferenceKey<String> adjustDeviceId = new PreferenceKey<>("com.vellatia.sdk.adjust_device_id", String.class);
  public static final PreferenceKey<String> compassId = new PreferenceKey<>("com.vellatia.sdk.compass_id", String.class);

  public static final PreferenceKey<String> compassRandomToken = new PreferenceKey<>("com.vellatia.sdk.compass_random_token", String.class);
  public static final PreferenceKey<String> mediationRandomToken = new PreferenceKey<>("com.vellatia.sdk.mediation_random_token", String.class);

  // Post back keys
  public static final PreferenceKey<HashSet> postbackQueueKey = new PreferenceKey<>("com.vellatia.sdk.impl.postback_queue.key", HashSet.class);

  // Statistics keys
  public static final PreferenceKey<String> stats = new PreferenceKey<>("com.vellatia.sdk.stats", String.class);
  public static final PreferenceKey<String> errors = new PreferenceKey<>("com.vellatia.sdk.errors", String.class);

  /**
   * Typed as String, so any structured content must be serialized by the caller before it is
   * stored.
   */
  public static final PreferenceKey<String> networkResponseCodeMapping = new PreferenceKey<>("com.vellatia.sdk.network_response_code_mapping", String.class);

  public static final PreferenceKey<String> superProperties = new PreferenceKey<>("com.vellatia.sdk.event_tracking.super_properties", String.class);



  /**
   * This exact string is the SharedPreferences entry key; renaming it orphans data already stored
   * under the old name.
   */
  public final String name;
  /**
   * Decides which getter read calls; it must match the runtime type of the stored value, or read
   * falls back to the default.
   */
  public final Class<T> type;
}
