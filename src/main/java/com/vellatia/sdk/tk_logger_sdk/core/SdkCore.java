/*
 * Holds the logger SDK's components and wires them together: init builds them in a fixed order
 * from the given settings and context, loading persisted settings and saved error entries from
 * shared preferences before creating the managers that come after them. startSession marks the
 * core started, turns off the EventDispatcher's acceptingTasks flag and submits a StartupTask on
 * the main queue. setStopped later clears the started flag, reopens the dispatcher, resubmits its
 * pending tasks and, when an init listener is pending, posts it to the UI thread after a
 * configured delay. One lock guards the started and stopped flags, and appContext is static, so it
 * is shared by every instance.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;

import com.vellatia.sdk.tk_logger_sdk.data.DeviceInfoCollector;
import com.vellatia.sdk.tk_logger_sdk.data.EventStore;
import com.vellatia.sdk.tk_logger_sdk.data.NetworkInfoCollector;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerSdkSettings;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSdkUtils;
import com.vellatia.sdk.tk_logger_sdk.logging.Logger;
import com.vellatia.sdk.tk_logger_sdk.reporting.ErrorManager;
import com.vellatia.sdk.tk_logger_sdk.reporting.EventManager;
import com.vellatia.sdk.tk_logger_sdk.reporting.ReportManager;
import com.vellatia.sdk.tk_logger_sdk.store.PreferenceKey;
import com.vellatia.sdk.tk_logger_sdk.store.SettingKey;
import com.vellatia.sdk.tk_logger_sdk.settings.SettingsManager;
import com.vellatia.sdk.tk_logger_sdk.store.SharedPreferencesManager;
import com.vellatia.sdk.tk_logger_sdk.system.AppInfo;
import com.vellatia.sdk.tk_logger_sdk.system.ConfigManager;
import com.vellatia.sdk.tk_logger_sdk.system.NetworkListenerRegistry;
import com.vellatia.sdk.tk_logger_sdk.system.Storage;
import com.vellatia.sdk.tk_logger_sdk.tasks.EventDispatcher;
import com.vellatia.sdk.tk_logger_sdk.tasks.StartupTask;
import com.vellatia.sdk.tk_logger_sdk.tracking.LaunchTracker;
import com.vellatia.sdk.tk_logger_sdk.utils.DeviceUtils;
import com.vellatia.sdk.tk_logger_sdk.utils.LifecycleManager;
import com.vellatia.sdk.tk_logger_sdk.utils.Reporter;
import com.vellatia.sdk.tk_logger_sdk.utils.ThreadManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkCore
{
    /**
     * Caller-supplied settings from init; init may switch verbose logging on in this object before
     * copying the flag into settingsManager.
     */
    public LoggerSdkSettings settings;

    public SettingsManager settingsManager;

    /**
     * Static, so the application context from the most recent init is what getDeviceInfo and
     * getDeviceDetails use for any instance.
     */
    public static Context appContext;

    public DeviceInfoCollector deviceInfo;

    public NetworkInfoCollector networkInfo;

    public EventStore eventStore;

    public Storage storage;

    public ReportManager reportManager;

    public ActivityTracker activityTracker;

    /**
     * Dispatcher whose acceptingTasks flag startSession clears and setStopped sets again;
     * setStopped resubmits whatever its pendingTasks list holds.
     */
    public EventDispatcher taskRunner;

    public SharedPreferencesManager prefsHelper;

    public Logger logger;

    public ConfigManager configManager;

    /**
     * Guards started and stopped; startSession also submits the startup task while holding it.
     */
    public final Object lock = new Object();

    /**
     * Set true by startSession and false by every setStopped call, whatever argument that call
     * gets.
     */
    public boolean started;

    public boolean stopped;

    public LaunchTracker launchTracker;

    public EventManager eventManager;

    public ErrorManager errorManager;

    public ThreadManager threadManager;

    public AppInfo appInfo;

    /**
     * Init listener that setStopped posts to the UI thread; it is cleared there when the core is
     * stopped or when CLEAR_INIT_LISTENER_AFTER_CALLBACK is on.
     */
    public TKLoggerSDK.SdkInitializationListener pendingListener;

    /**
     * Last listener posted while still kept pending, so a repeated setStopped(false) with the same
     * listener does not post it again.
     */
    public TKLoggerSDK.SdkInitializationListener deliveredListener;

    public long startTimeMillis;

    public boolean ready;

    public boolean maidenLaunch;

    public Reporter reporter;

    public LifecycleManager lifecycleManager;

    public NetworkListenerRegistry networkListenerRegistry;

    public SdkCore()
    {
        started = false;
        stopped = false;
        ready = false;
    }

    /**
     * Must run before the other methods, because every component field stays null until here.
     * Logger, prefsHelper and settingsManager come first since the settings loop and the error
     * loading below read them, and the verbose flag is written and saved only after all components
     * exist.
     */
    public void init(LoggerSdkSettings loggerSdkSettings, Context context)
    {
        startTimeMillis = System.currentTimeMillis();
        settings = loggerSdkSettings;
        // Storing the application context rather than the passed one keeps the static field from
        // holding an activity.
        appContext = context.getApplicationContext();

        // Preferences are read synchronously below, so disk reads are allowed on this thread until
        // the saved policy is put back at the end of init.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();

        logger = new Logger(this);
        prefsHelper = new SharedPreferencesManager(this);
        settingsManager = new SettingsManager(this);
        storage = new Storage(this);

        SettingsManager sm = settingsManager;
        // A settings manager without a context stops init here, leaving every later component
        // unbuilt.
        if (sm.context == null) {
            throw new IllegalArgumentException("No context specified");
        } else {
            // Load every known setting from shared preferences, falling back to its default value.
            synchronized(sm.lock) {
                for (SettingKey key : SettingKey.all()) {
                    try {
                        // Setting keys are stored with a prefix, e.g. a key named "foo" is read
                        // from "com.vellatia.sdk.logger.foo".
                        String keyName = "com.vellatia.sdk.logger." + key.name;
                        Object defaultValue = key.defaultValue;
                        // The default's runtime class decides which stored type is read, so a key
                        // with a null default throws here and is logged and skipped by the catch
                        // below.
                        Class valueClass = defaultValue.getClass();
                        Object value = SharedPreferencesManager.read(keyName,
                                defaultValue, valueClass,
                                sm.preferences);
                        // A null read result stores nothing for that key.
                        if (value != null) {
                            sm.settings.put(key.name, value);
                        }
                    } catch (Exception e) {
                        sm.logger.log("SettingsManager",
                                true, "Unable to load \"" + key.name + "\"", e);
                    }
                }

            }

            ErrorManager errorManager = new ErrorManager(this);
            this.errorManager = errorManager;
            // Saved errors are kept as one JSON array string under the errors preference key; when
            // it is null the error list is not touched.
            String jsonString = SharedPreferencesManager.read(PreferenceKey.errors.name, null, String.class, prefsHelper.preferences);

            if (jsonString != null) {
                synchronized(errorManager.lock) {
                    try {
                        // Clearing first means the list ends up holding only entries parsed from
                        // the persisted string.
                        errorManager.errors.clear();
                        JSONArray jsonArray = new JSONArray(jsonString);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A malformed element is logged without the error flag and dropped
                            // while the rest still load, e.g. an array of three with a bad second
                            // item yields two entries.
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                ErrorManager.ErrorEntry entry = new ErrorManager.ErrorEntry(item);
                                errorManager.errors.add(entry);
                            } catch (JSONException e) {
                                errorManager.logger.log(
                                        "ErrorManager",
                                        false,
                                        "Failed to convert error json into a log.",
                                        e
                                );
                            }
                        }
                    } catch (JSONException e) {
                        // If the whole string is not a JSON array, the list stays empty after the
                        // clear above.
                        errorManager.logger.log(
                                "ErrorManager",
                                true,
                                "Unable to convert String to json.",
                                e
                        );
                    }
                }
            }

            // These components are created after settings and saved errors are loaded, so both are
            // already in place when each constructor receives this core.
            eventManager = new EventManager(this);
            launchTracker = new LaunchTracker(this);
            eventStore = new EventStore(this);
            deviceInfo = new DeviceInfoCollector(this);
            networkInfo = new NetworkInfoCollector(this);
            taskRunner = new EventDispatcher(this);
            reportManager = new ReportManager(this);
            activityTracker = new ActivityTracker(this);

            new ContextHolder(context);
            new AppStateObserver(this);
            configManager = new ConfigManager(this);
            appInfo = new AppInfo(this);
            threadManager = new ThreadManager(this);
            lifecycleManager = new LifecycleManager(this);
            reporter = new Reporter(this);

            // When this setting is off, networkListenerRegistry stays null.
            if (settingsManager.get(SettingKey.NETWORK_LISTENER_ENABLED)) {
                // Built from the context passed to init, not from the stored application context.
                networkListenerRegistry = new NetworkListenerRegistry(context);
            }

            // Verbose logging can only be forced on here, never off, so a caller who enabled it
            // keeps it enabled.
            if (DeviceUtils.shouldEnableVerboseLogging(context)) {
                loggerSdkSettings.setVerboseLogging(true);
            }

            // The effective verbose flag is copied into the settings and persisted together with
            // the values loaded above.
            settingsManager.set(SettingKey.VERBOSE_LOGGING, loggerSdkSettings.isVerboseLoggingEnabled());
            settingsManager.saveSettings();
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Before init settingsManager is null, so the call only updates the two flags and returns.
     */
    public void setStopped(boolean stopped)
    {
        synchronized(lock)
        {
            started = false;
            this.stopped = stopped;
        }

        if (settingsManager == null)
        {
            return;
        }

        EventDispatcher dispatcher = taskRunner;

        // A null taskRunner also returns early, before any listener is posted.
        if (dispatcher == null)
        {
            return;
        }

        // Resume the dispatcher and resubmit every task queued while it was paused.
        synchronized (dispatcher.lock) {
            dispatcher.acceptingTasks = true;

            // Each pending task goes back through submit on its recorded queue with zero delay
            // after acceptingTasks is set, and the list is cleared afterwards so a later call does
            // not resubmit it.
            for (EventDispatcher.PendingTask taskItem : dispatcher.pendingTasks) {
                dispatcher.submit(taskItem.task, taskItem.queue, 0L);
            }

            dispatcher.pendingTasks.clear();
        }

        final TKLoggerSDK.SdkInitializationListener sdkInitializationListener = pendingListener;

        if (sdkInitializationListener == null)
        {
            return;
        }

        // A stopped core drops both listener references but still posts this listener once below.
        if (isStopped())
        {
            pendingListener = null;
            deliveredListener = null;
        }
        else
        {
            // The same listener was already posted and kept, so nothing is posted; repeated
            // setStopped(false) calls notify it only once.
            if (deliveredListener == sdkInitializationListener)
            {
                return;
            }

            // With this setting on, the pending listener is cleared after one post; otherwise it
            // stays and deliveredListener blocks repeats.
            if (settingsManager.get(SettingKey.CLEAR_INIT_LISTENER_AFTER_CALLBACK))
            {
                pendingListener = null;
            }
            else
            {
                deliveredListener = sdkInitializationListener;
            }
        }

        // Negative configured delays are clamped to zero, e.g. -50 becomes 0 while 200 stays 200.
        long delayInMillis = Math.max(0, settingsManager.get(SettingKey.INIT_CALLBACK_DELAY_MS));

        // The post happens only after every flag, dispatcher and listener update above has
        // finished.
        TKLoggerSdkUtils.runOnUiThreadDelayed(new InitCallbackTask(this, sdkInitializationListener), delayInMillis);
    }

    /**
     * Needs init to have run, since taskRunner is used without a null check. Because started is
     * set and acceptingTasks cleared inside lock, isStarted cannot return true before the
     * dispatcher has been closed.
     */
    public void startSession()
    {
        synchronized (lock)
        {
            started = true;

            EventDispatcher dispatcher = taskRunner;
            synchronized (dispatcher.lock) {
                dispatcher.acceptingTasks = false;
            }
            dispatcher.submit(
                    new StartupTask(this),
                    EventDispatcher.QueueType.MAIN,
                    0L
            );
        }
    }

    public boolean isStopped()
    {
        synchronized (lock)
        {
            return stopped;
        }
    }

    public boolean isStarted()
    {
        synchronized (lock)
        {
            return started;
        }
    }

    /**
     * Same lookup as getDeviceDetails; both pass the static application context, which is null
     * until an init has run.
     */
    public DeviceInfo getDeviceInfo()
    {
        return DeviceInfo.getInstance(appContext);
    }

    /**
     * Writes straight to the preferences under the key's name; the values cached in
     * settingsManager are not updated by this call.
     */
    public <T> void saveSetting(PreferenceKey<T> key, T toSave)
    {
        SharedPreferences sharedPreferences = prefsHelper.preferences;
        SharedPreferencesManager.write(key.name, toSave, sharedPreferences, null);
    }

    public <T> T getSetting(SettingKey<T> key)
    {
        return settingsManager.get(key);
    }


    /**
     * Unlike the SettingKey overload, this bypasses settingsManager and reads the preferences
     * directly using the key's declared type.
     */
    public <T> T getSetting(PreferenceKey<T> key, T defaultValue)
    {
        SharedPreferences sharedPreferences = prefsHelper.preferences;
        return SharedPreferencesManager.read(
                key.name,
                defaultValue,
                key.type,
                sharedPreferences
        );
    }

    public Context getAppContext()
    {
        return appContext;
    }

    public ActivityTracker getActivityTracker()
    {
        return activityTracker;
    }

    public Logger getLogger()
    {
        return logger;
    }

    public DeviceInfo getDeviceDetails()
    {
        return DeviceInfo.getInstance(appContext);
    }

    public LoggerSdkSettings getSettings()
    {
        return settings;
    }

    /**
     * Splits on a comma plus any whitespace after it, e.g. "a, b,c" gives [a, b, c] and "a ,b"
     * gives ["a ", "b"]; trailing empty parts are dropped, and null or empty input gives an
     * immutable empty list.
     */
    public List<String> getStringListSetting(SettingKey<String> key)
    {
        String separatedString = this.settingsManager.get(key);

        if (TextUtils.isEmpty(separatedString))
        {
            return Collections.emptyList();
        }

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove elements.
        return Arrays.asList(separatedString.split(",\\s*"));
    }
}
