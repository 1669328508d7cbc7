/*
 * Drives the SDK inside Robolectric the way an app would, against whatever back end listens at the
 * example.baseUrl property. It marks the network connected, builds settings with a user id and
 * that base URL, gets the singleton, initializes it, logs several kinds of events and flushes. It
 * asserts nothing, so its result shows only in the line it prints and in what the back end
 * receives.
 */
package com.vellatia.sdk.tk_logger_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vellatia.sdk.tk_logger_sdk.external.LoggerAdFormat;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerSdkSettings;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's part, run by Robolectric and left out of "mvn test". With the back end's stand-in
 * listening (see README):
 * mvn -B test -Dtest=ExampleApp -Dexample.baseUrl=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp
{
    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Set before initializeSdk because an offline start waits for a connectivity broadcast,
        // and then the listener would never print.
        SdkTestSupport.setConnected(true);

        LoggerSdkSettings settings = new LoggerSdkSettings(app);
        settings.setUserId("player-42");
        // The second argument is used when the property is not given.
        settings.setBaseUrlString(System.getProperty("example.baseUrl", "http://127.0.0.1:8080"));
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(settings, app);
        sdk.initializeSdk(() -> System.out.println("ExampleApp: SDK initialized"));

        sdk.logEvent("level_up", "{\"level\":3}");
        Map<String, Object> values = new HashMap<>();
        values.put("tab", "gems");
        sdk.logEvent("shop_open", values);
        sdk.logPurchase("gems_100", "{\"price\":0.99,\"currency\":\"USD\"}");
        sdk.logAdImpression(LoggerAdFormat.Rewarded, "applovin", "rewarded-1", "creative-7", 0.02);
        sdk.logAdClick(LoggerAdFormat.Rewarded, "applovin", "rewarded-1", "creative-7", 0.02);
        sdk.flush();

        // The sends run off the UI thread; give them a moment, and run the listener's post.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
