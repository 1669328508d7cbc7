/*
 * Reads customerUserId once in the constructor, passing null as the fallback; later changes to the
 * stored value are not seen by this object.
 */
package com.vellatia.sdk.tk_logger_sdk.system;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.store.PreferenceKey;

/**
 * Values read from the SDK's preferences file when the SDK is built.
 */
public class Storage
{
    public final String customerUserId;

    public Storage(SdkCore sdk)
    {
        customerUserId = sdk.getSetting(PreferenceKey.customerUserId, null);
    }
}
