/*
 * Holds mutable user, attribution and logging options for one SDK instance; TKLoggerSDK's setters
 * and getters pass straight through to these fields. The constructor seeds the defaults: the
 * mediation string, verbose logging from the app's debuggable state, and debug mode off. Fields
 * are plain, with no synchronization, so concurrent setters and getters see no ordering
 * guarantees.
 */
package com.vellatia.sdk.tk_logger_sdk.external;

import android.content.Context;

import com.vellatia.sdk.tk_logger_sdk.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Container class for various logger-related options, flags, and states.
 */
public class LoggerSdkSettings
{

    private String      userId;
    private String      userGroup;
    private String      userRegisterVersion;
    /**
     * Stays 0 until setUserRegisterTime is called, so 0 means never set.
     */
    private long        userRegisterTime;
    /**
     * Its starting value comes from DeviceUtils.isDebuggable at construction, not from the Java
     * default.
     */
    private boolean     isVerboseLoggingEnabled;
    private boolean     isDebugMode;
    /**
     * A free-form string: setters pass values such as the LoggerMediationProvider constants, and
     * nothing checks them against LoggerAdPlatform.
     */
    private String      adMediation;
    private String      appsflyerDeviceId;
    private String      adjustDeviceId;
    /**
     * Null until setBaseUrlString is called.
     */
    private String      baseUrlString;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserGroup()
    {
        return userGroup;
    }

    public void setUserGroup(String userGroup)
    {
        this.userGroup = userGroup;
    }

    public String getUserRegisterVersion()
    {
        return userRegisterVersion;
    }

    public void setUserRegisterVersion(String userRegisterVersion)
    {
        this.userRegisterVersion = userRegisterVersion;
    }

    public long getUserRegisterTime()
    {
        return userRegisterTime;
    }

    public void setUserRegisterTime(long userRegisterTime)
    {
        this.userRegisterTime = userRegisterTime;
    }

    public boolean isVerboseLoggingEnabled()
    {
        return isVerboseLoggingEnabled;
    }

    public void setVerboseLogging(boolean verboseLoggingEnabled)
    {
        this.isVerboseLoggingEnabled = verboseLoggingEnabled;
    }

    public boolean isDebugMode()
    {
        return isDebugMode;
    }

    public void setDebugMode(boolean debugMode)
    {
        this.isDebugMode = debugMode;
    }

    public String getAdMediation()
    {
        return adMediation;
    }

    public void setAdMediation(String adMediation)
    {
        this.adMediation = adMediation;
    }

    public String getAppsflyerDeviceId()
    {
        return appsflyerDeviceId;
    }

    public void setAppsflyerDeviceId(String appsflyerDeviceId)
    {
        this.appsflyerDeviceId = appsflyerDeviceId;
    }

    public String getAdjustDeviceId()
    {
        return adjustDeviceId;
    }

    public void setAdjustDeviceId(String adjustDeviceId)
    {
        this.adjustDeviceId = adjustDeviceId;
    }

    public String getBaseUrlString() { return baseUrlString; }

    public void setBaseUrlString(String baseUrlString) { this.baseUrlString = baseUrlString; }

    /**
     * Both maps are final and start empty; no method shown adds entries to them.
     */
    private final Map<String, Object> localSettings;
    private final Map<String, String> metaData;

    /**
     * Initialize a default setting object.
     */
    public LoggerSdkSettings(final Context context)
    {
        localSettings = new HashMap<>();
        metaData = new HashMap<>();

        // The default is the enum constant's name, "unknown", which matches none of the
        // LoggerMediationProvider constants.
        adMediation = LoggerAdPlatform.unknown.name();
        // A debuggable build starts with verbose logging on; setVerboseLogging can override this
        // later.
        isVerboseLoggingEnabled = DeviceUtils.isDebuggable( context );
        this.isDebugMode = false;
    }

}
