package com.vellatia.sdk.tk_logger_sdk.external;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellatia.sdk.tk_logger_sdk.core.ConnectivityListener;
import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.logging.Logger;
import com.vellatia.sdk.tk_logger_sdk.store.PreferenceKey;
import com.vellatia.sdk.tk_logger_sdk.store.SettingKey;
import com.vellatia.sdk.tk_logger_sdk.store.SharedPreferencesManager;
import com.vellatia.sdk.tk_logger_sdk.tasks.AdEvent;
import com.vellatia.sdk.tk_logger_sdk.tasks.EventDispatcher;
import com.vellatia.sdk.tk_logger_sdk.utils.PropertyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton facade. Every call forwards to the single SdkCore built by the first
 * successful getInstance.
 */
public class TKLoggerSDK
{

    public interface SdkInitializationListener
    {
        public void onSdkInitialized();
    }

    /**
     * Evaluated once, when the class loads.
     */
    public static final String VERSION = getVersion();
    public static final int    VERSION_CODE = getVersionCode();

    private final SdkCore                   mSdkImpl;

    /**
     * Guarded by sdkInstancesLock. It is set once and never cleared.
     */
    private static TKLoggerSDK sdkInstance;

    private static final Object sdkInstancesLock=new Object();



    /**
     * @exclude
     */
    private static String getVersion()
    {
        return "2.7";
    }

    private static int getVersionCode()
    {
        return 1;
    }



    /**
     * Get, or initialize, an instance of the SDK using its default settings.
     *
     * @param context The application Context (not Activity Context).
     *
     */
    public static TKLoggerSDK getInstance(final Context context)
    {
        // Fresh default settings are built on every call, but they are used only if no instance
        // exists yet.
        LoggerSdkSettings sdkSettings = new LoggerSdkSettings(context);

        return getInstance(sdkSettings, context);
    }


    /**
     * Get or initialize an instance of the SDK using the specified {@link LoggerSdkSettings} object.
     *
     * @param userSettings A {@link LoggerSdkSettings} object with the sdk options set.
     * @param context The application Context (not Activity Context).
     *
     */
    public static TKLoggerSDK getInstance(LoggerSdkSettings userSettings, final Context context)
    {
        // Both checks run even when an instance already exists, so null arguments always throw.
        if (userSettings == null)
        {
            throw new IllegalArgumentException("No userSettings specified");
        }
        if (context == null)
        {
            throw new IllegalArgumentException("No context specified");
        }

        // Only the first successful call initializes SdkCore. Later calls return that instance and
        // ignore the settings and context they pass.
        synchronized(sdkInstancesLock)
        {
            if (sdkInstance != null)
            {
                return sdkInstance;
            }

            final SdkCore sdkImpl = new SdkCore();

            // init completes before the instance is published, while other callers wait on the
            // lock. If init throws, sdkInstance stays null and the next call tries again.
            sdkImpl.init(userSettings, context);

            sdkInstance = new TKLoggerSDK( sdkImpl );

            return sdkInstance;
        }
    }

    /**
     * Constructor for an SDK instance.
     * Private to enforce singleton
     *
     * @param sdkImpl The sdk implementation
     */
    private TKLoggerSDK(final SdkCore sdkImpl)
    {
        this.mSdkImpl = sdkImpl;
    }

    /**
     * Initialize SDK.
     */
    public void initializeSdk()
    {
        initializeSdk(null);
    }

    /**
     * Initialize SDK.
     *
     * @param sdkInitializationListener Listener for SDK initialization; may be null.
     */
    public void initializeSdk(final SdkInitializationListener sdkInitializationListener)
    {
        // May run more than once per process. The first-launch branch is gated by the persisted
        // flag, and the "launch" event by launchReported.
        final SdkCore sdkImpl = this.mSdkImpl;

        // Read from the instance preferences file, where the flag is also written below.
        boolean launchedBefore = SharedPreferencesManager.read(PreferenceKey.launchedBefore.name, false,
                Boolean.class, sdkImpl.prefsHelper.preferences);
        NetworkInfo networkInfo = null;
        boolean connected = true;
        if (launchedBefore)
        {
            sdkImpl.logger.info("MediationSdk", "Initializing SDK for non-maiden launch");
        }
        else
        {
            sdkImpl.logger.info("MediationSdk", "Initializing SDK for maiden launch");
            sdkImpl.maidenLaunch = true;
            // The flag and the init time are written before "first_launch" is tracked. Because the
            // flag persists, "first_launch" fires only until the app's data is cleared.
            SharedPreferencesManager.write(PreferenceKey.launchedBefore.name, true,
                    sdkImpl.prefsHelper.preferences, null);
            SharedPreferencesManager.write(PreferenceKey.sdkInitTime.name, System.currentTimeMillis(),
                    sdkImpl.prefsHelper.preferences, null);
            sdkImpl.lifecycleManager.track("first_launch");
        }

        // compareAndSet makes "launch" report at most once per LaunchTracker, even if
        // initializeSdk is called repeatedly or from several threads.
        if (sdkImpl.launchTracker.launchReported.compareAndSet(false, true))
        {
            sdkImpl.lifecycleManager.track("launch");
        }

        // Assigned before startSession below, so it is in place when initialization starts.
        // A later call replaces it, and null clears it.
        sdkImpl.pendingListener = sdkInitializationListener;

        // Uses the static SdkCore context, not the one given to getInstance.
        Context context = SdkCore.appContext;
        // connected stays true when no connectivity service exists, so initialization is not held
        // back on such devices.
        if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            // No active network, or one that is not connected, counts as offline.
            if (networkInfo == null || !networkInfo.isConnected())
            {
                connected = false;
            }
        }

        // Starts now unless INIT_WHEN_CONNECTED is on and the device is offline.
        if (!sdkImpl.settingsManager.get(SettingKey.INIT_WHEN_CONNECTED) || connected)
        {
            sdkImpl.startSession();
        }

        // When offline with NETWORK_LISTENER_ENABLED on, a ConnectivityListener is registered. Each
        // call that finds the device offline adds another one.
        if (sdkImpl.settingsManager.get(SettingKey.NETWORK_LISTENER_ENABLED) && !connected)
        {
            sdkImpl.logger.warn("MediationSdk", "SDK initialized with no internet connection - listening for connection");
            sdkImpl.networkListenerRegistry.listeners.add(new ConnectivityListener(sdkImpl));
        }
    }

    /**
     * Flush data waiting to be sent.
     */
    public void flush()
    {
        this.mSdkImpl.eventManager.flush(null, true);
    }

    /**
     * Track a custom event.
     *
     * @param eventName    The name of the event
     * @param eventValue   The associated value
     */
    public void logEvent(final String eventName, final String eventValue)
    {
        // The string is converted by PropertyUtils.toMap into a new map before tracking.
        Map<String, Object> eventValues = PropertyUtils.toMap(eventValue, new HashMap<>(), this.mSdkImpl);
        this.mSdkImpl.eventManager.track(eventName, eventValues);
    }

    /**
     * Track a purchase.
     *
     * @param productId    The product id
     * @param signature    The purchase signature
     * @param purchase     The purchase data
     * @param skuDetails   The SKU details
     */
    public void logPurchase(final String productId,
                            final String signature,
                            final String purchase,
                            final String skuDetails)
    {
        HashMap<String, Object> purchaseValues = new HashMap<>();
        // dev_env is always "android". The other values are passed through as given, null
        // included.
        purchaseValues.put("dev_env", "android");
        purchaseValues.put("signature", signature);
        purchaseValues.put("purchase", purchase);
        purchaseValues.put("sku_details", skuDetails);
        // Goes to the purchase tracker, not the event tracker used by logEvent.
        this.mSdkImpl.reportManager.trackPurchase(productId, purchaseValues);
    }

    /**
     * Track a custom event with value.
     *
     * @param eventName    The name of the event
     * @param eventValue   The associated value
     */
    public void logEvent(final String eventName, final Map<String,Object> eventValue)
    {
        this.mSdkImpl.eventManager.track(eventName, eventValue);
    }

    /**
     * Track a purchase.
     *
     * @param productId                 The id
     * @param transactionDetailsJson    the purchase json
     */
    public void logPurchase(final String productId, final String transactionDetailsJson )
    {
        // The JSON string is converted by PropertyUtils.toMap into a new map, as in logEvent.
        this.mSdkImpl.reportManager.trackPurchase(productId,
                PropertyUtils.toMap(transactionDetailsJson, new HashMap<>(), this.mSdkImpl));
    }

    /**
     * Enable or disable verbose logging.
     */
    public void setVerboseLogging(final boolean verboseLoggingEnabled)
    {
        // Settings setters change only in-memory values, so each must be called again after a
        // restart.
        this.mSdkImpl.settings.setVerboseLogging(verboseLoggingEnabled);
    }

    /**
     * Get the verbose logging enabled flag
     * @return boolean
     */
    @Deprecated
    public boolean isVerboseLoggingEnabled()
    {
        return this.mSdkImpl.settings.isVerboseLoggingEnabled();
    }

    /**
     * Set user id of the player
     *
     * @param userId the player id
     */
    public void setUserId(final String userId)
    {
        this.mSdkImpl.settings.setUserId(userId);
    }

    /**
     * Get the player user id
     * @return String
     */
    @Deprecated
    public String getUserId()
    {
        return this.mSdkImpl.settings.getUserId();
    }

    /**
     * Set user group of the player
     *
     * @param userGroup the player's user group
     */
    public void setUserGroup(final String userGroup)
    {
        this.mSdkImpl.settings.setUserGroup(userGroup);
    }

    /**
     * Get the player user groups value
     * @return String
     */
    @Deprecated
    public String getUserGroup()
    {
        return this.mSdkImpl.settings.getUserGroup();
    }

    /**
     * Set the player's register time
     *
     * @param userRegisterTime the register time
     */
    public void setUserRegisterTime(final long userRegisterTime)
    {
        this.mSdkImpl.settings.setUserRegisterTime(userRegisterTime);
    }

    /**
     * Set the player's register version
     *
     * @param userRegisterVersion the register version
     */
    public void setUserRegisterVersion(final String userRegisterVersion)
    {
        this.mSdkImpl.settings.setUserRegisterVersion(userRegisterVersion);
    }

    /**
     * Get the customer user id
     * @return String
     */
    public String getCustomerUserId()
    {
        // Read from storage, not from settings, so setUserId does not change it.
        return this.mSdkImpl.storage.customerUserId;
    }

    /**
     * Enable/disable the debug mode
     *
     * @param inTestMode enable/disable the test mode
     */
    public void setDebugMode(final boolean inTestMode)
    {
        this.mSdkImpl.settings.setDebugMode(inTestMode);
    }

    /**
     * Get the debug mode value
     * @return boolean
     */
    @Deprecated
    public boolean isDebugMode()
    {
        return this.mSdkImpl.settings.isDebugMode();
    }

    /**
     * Set the selected ad mediation platform.
     *
     * @param adMediationPlatform the selected ad mediation platform: {@link LoggerMediationProvider}
     */
    public void setAdMediation(final String adMediationPlatform)
    {
        this.mSdkImpl.settings.setAdMediation(adMediationPlatform);
    }

    /**
     * Get the selected ad mediation platform
     * @return String
     */
    @Deprecated
    public String getAdMediation()
    {
        return this.mSdkImpl.settings.getAdMediation();
    }

    /**
     * Set the AppsFlyer device id.
     *
     * @param appsflyerDeviceId Your AppsFlyer device id
     */
    public void setAppsflyerDeviceId(final String appsflyerDeviceId)
    {
        this.mSdkImpl.settings.setAppsflyerDeviceId(appsflyerDeviceId);
    }

    /**
     * Get the AppsFlyer device id
     * @return String
     */
    @Deprecated
    public String getAppsflyerDeviceId()
    {
        return this.mSdkImpl.settings.getAppsflyerDeviceId();
    }

    /**
     * Set the Adjust device id and store it in the preferences.
     *
     * @param adjustDeviceId Your Adjust device id
     */
    public void setAdjustDeviceId(final String adjustDeviceId)
    {
        this.mSdkImpl.settings.setAdjustDeviceId(adjustDeviceId);
        // Unlike the other setters, this one also persists the value, to the instance preferences
        // file under the adjustDeviceId key.
        SharedPreferencesManager.write(PreferenceKey.adjustDeviceId.name, adjustDeviceId,
                this.mSdkImpl.prefsHelper.preferences, null);
    }

    /**
     * Set the base url for the ad tracker platform
     *
     * @param baseUrlString The ad tracker platform base url
     */
    public void setBaseUrlString(final String baseUrlString)
    {
        this.mSdkImpl.settings.setBaseUrlString(baseUrlString);
    }

    /**
     * Get the base url for the ad tracker platform
     * @return String
     */
    @Deprecated
    public String getBaseUrlString()
    {
        return this.mSdkImpl.settings.getBaseUrlString();
    }

    /**
     * Get the SDK settings
     * @return LoggerSdkSettings
     */
    @Deprecated
    public LoggerSdkSettings getSettings()
    {
        return this.mSdkImpl.settings;
    }

    /**
     * Set a plugin version.
     *
     * @param pluginVersion Your plugin version
     */
    public void setPluginVersion(final String pluginVersion)
    {
        final SdkCore sdkImpl = this.mSdkImpl;
        Log.d(Logger.TAG, "[MMediationSdk] Setting plugin version: " + pluginVersion);
        // Stored and then saved in the same call.
        sdkImpl.settingsManager.set(SettingKey.PLUGIN_VERSION, pluginVersion);
        sdkImpl.settingsManager.saveSettings();
    }

    /**
     * Track ad click
     *
     * @param adFormatIndex The ordinal of the ad format: {@link LoggerAdFormat}
     * @param networkName   The ad network name
     * @param adUnitId      The ad unit id
     * @param adCreative    The ad creative
     * @param revenue       The ad revenue
     * @param currencyCode  The ISO currency code for revenue
     */
    public void logAdClick(final int adFormatIndex,
                           final String networkName,
                           final String adUnitId,
                           final String adCreative,
                           final double revenue,
                           final String currencyCode )
    {
        // adFormatIndex is a LoggerAdFormat ordinal: 0 Rewarded, 1 Interstitial, 2 Banner, 3
        // Native. Any other value throws ArrayIndexOutOfBoundsException before anything is
        // dispatched.
        LoggerAdFormat adFormat = LoggerAdFormat.values()[adFormatIndex];
        AdEvent adEvent = new AdEvent("click", adFormat, networkName, adUnitId, adCreative, revenue, currencyCode, this.mSdkImpl);
        // Ad events go on the POSTBACKS queue rather than through the event tracker used by
        // logEvent.
        this.mSdkImpl.taskRunner.submit(adEvent, EventDispatcher.QueueType.POSTBACKS, 0L);
    }

    /**
     * Track ad impression
     *
     * @param adFormatIndex The ordinal of the ad format: {@link LoggerAdFormat}
     * @param networkName   The ad network name
     * @param adUnitId      The ad unit id
     * @param adCreative    The ad creative
     * @param revenue       The ad revenue
     * @param currencyCode  The ISO currency code for revenue
     */
    public void logAdImpression(final int adFormatIndex,
                                final String networkName,
                                final String adUnitId,
                                final String adCreative,
                                final double revenue,
                                final String currencyCode )
    {
        // Same ordinal mapping and range rule as the int logAdClick.
        LoggerAdFormat adFormat = LoggerAdFormat.values()[adFormatIndex];
        AdEvent adEvent = new AdEvent("impression", adFormat, networkName, adUnitId, adCreative, revenue, currencyCode, this.mSdkImpl);
        this.mSdkImpl.taskRunner.submit(adEvent, EventDispatcher.QueueType.POSTBACKS, 0L);
    }

    /**
     * Track ad click
     * 
     * @param adFormat The ad format:  {@link LoggerAdFormat}
     * @param networkName     The ad network name
     * @param adUnitId   The ad unit id
     * @param adCreative   The ad creative
     * @param revenue      The ad revenue
     */
    public void logAdClick(final LoggerAdFormat adFormat,
                           final String networkName,
                           final String adUnitId,
                           final String adCreative,
                           final double revenue )
    {
        // The five-argument overloads always use "USD" as the currency.
        logAdClick(adFormat, networkName, adUnitId, adCreative, revenue, "USD");
    }

    /**
     * Track ad click
     *
     * @param adFormat      The ad format:  {@link LoggerAdFormat}
     * @param networkName   The ad network name
     * @param adUnitId      The ad unit id
     * @param adCreative    The ad creative
     * @param revenue       The ad revenue
     * @param currencyCode  The ISO currency code for revenue, defaults to USD
     */
    public void logAdClick(final LoggerAdFormat adFormat,
                           final String networkName,
                           final String adUnitId,
                           final String adCreative,
                           final double revenue,
                           final String currencyCode )
    {
        AdEvent adEvent = new AdEvent("click", adFormat, networkName, adUnitId, adCreative, revenue, currencyCode, this.mSdkImpl);
        this.mSdkImpl.taskRunner.submit(adEvent, EventDispatcher.QueueType.POSTBACKS, 0L);
    }
    
    /**
     * Track ad impression
     * 
     * @param adFormat The ad format:  {@link LoggerAdFormat}
     * @param networkName     The ad network name
     * @param adUnitId   The ad unit id
     * @param adCreative   The ad creative
     * @param revenue      The ad revenue
     */
    public void logAdImpression(final LoggerAdFormat adFormat,
                         final String networkName,
                         final String adUnitId,
                         final String adCreative,
                         final double revenue )
    {
        // Same "USD" default as the five-argument logAdClick.
        logAdImpression(adFormat, networkName, adUnitId, adCreative, revenue, "USD");
    }

    /**
     * Track ad impression
     *
     * @param adFormat      The ad format:  {@link LoggerAdFormat}
     * @param networkName   The ad network name
     * @param adUnitId      The ad unit id
     * @param adCreative    The ad creative
     * @param revenue       The ad revenue
     * @param currencyCode  The ISO currency code for revenue
     */
    public void logAdImpression(final LoggerAdFormat adFormat,
                                final String networkName,
                                final String adUnitId,
                                final String adCreative,
                                final double revenue,
                                final String currencyCode )
    {
        AdEvent adEvent = new AdEvent("impression", adFormat, networkName, adUnitId, adCreative, revenue, currencyCode, this.mSdkImpl);
        this.mSdkImpl.taskRunner.submit(adEvent, EventDispatcher.QueueType.POSTBACKS, 0L);
    }

}
