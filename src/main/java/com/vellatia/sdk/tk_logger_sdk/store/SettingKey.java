/*
 * A closed set of typed setting keys. The constructor is private, and each constant registers
 * itself in keys during class initialization, so all() lists the keys in declaration order.
 */
package com.vellatia.sdk.tk_logger_sdk.store;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed key for one SDK setting. SettingsManager keeps the values by name, and stores them under
 * "com.vellatia.sdk.logger." + name. The default is never null: init reads a stored value as the
 * default's type.
 */
public class SettingKey<T>
{
    /**
     * This must be declared before the constants: static initializers run top to bottom, and keys
     * would still be null when the first constant's constructor calls add.
     */
    private static final List<SettingKey<?>> keys = new ArrayList<>();

    public static final SettingKey<Boolean> NETWORK_LISTENER_ENABLED = new SettingKey<>("network_listener_enabled", Boolean.TRUE);
    public static final SettingKey<Boolean> INIT_WHEN_CONNECTED = new SettingKey<>("init_when_connected", Boolean.TRUE);
    public static final SettingKey<Boolean> CLEAR_INIT_LISTENER_AFTER_CALLBACK = new SettingKey<>("clear_init_listener_after_callback", Boolean.FALSE);
    /**
     * 0L makes the default a Long; a plain 0 would be an int, which cannot be boxed to Long, so it
     * would not compile against SettingKey<Long>.
     */
    public static final SettingKey<Long> INIT_CALLBACK_DELAY_MS = new SettingKey<>("init_callback_delay_ms", 0L);
    public static final SettingKey<Boolean> VERBOSE_LOGGING = new SettingKey<>("verbose_logging", Boolean.FALSE);
    public static final SettingKey<String> PLUGIN_VERSION = new SettingKey<>("plugin_version", "");

    public final String name;
    public final T defaultValue;

    private SettingKey(final String name, final T defaultValue)
    {
        this.name = name;
        this.defaultValue = defaultValue;
        keys.add(this);
    }

    public static List<SettingKey<?>> all()
    {
        // Returns the registry list itself, in declaration order.
        return keys;
    }
}
