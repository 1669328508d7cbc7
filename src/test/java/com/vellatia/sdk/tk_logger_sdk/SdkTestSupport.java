/*
 * Helpers the Robolectric tests share for reaching into the SDK. reset clears the singleton
 * through reflection so the next getInstance builds a new core, and core pulls that core out of a
 * built instance. setConnected fakes the network state, and await and waitingEvents let a test
 * poll work that finishes on other threads.
 */
package com.vellatia.sdk.tk_logger_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the singleton reset, the SDK's core, the network state and waiting. */
final class SdkTestSupport
{
    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the process-wide instance, as a restart of the app would. */
    static void reset() throws Exception
    {
        // Only the static field is cleared and shared preferences stay, so calling this partway
        // through a test acts like an app restart that reads stored state back.
        Field instance = TKLoggerSDK.class.getDeclaredField("sdkInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static SdkCore core(TKLoggerSDK sdk) throws Exception
    {
        Field core = TKLoggerSDK.class.getDeclaredField("mSdkImpl");
        core.setAccessible(true);
        return (SdkCore) core.get(sdk);
    }

    static void setConnected(boolean connected)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changes only what getActiveNetworkInfo reports and sends no broadcast, so a waiting SDK
        // learns of the change only when the test sends CONNECTIVITY_ACTION itself.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the UI thread's posts until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            // Draining the main looper before each check lets callbacks the SDK posts from its
            // threads run; background work goes on in real time, hence the 10 ms sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                // fail throws AssertionError, which is what ends the loop.
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The names of the events waiting in the SDK's store. */
    static List<String> waitingEvents(SdkCore core)
    {
        List<String> names = new ArrayList<>();
        synchronized (core.eventStore.events)
        {
            for (JSONObject event : core.eventStore.events)
            {
                names.add(event.optString("name"));
            }
        }
        return names;
    }
}
