/*
 * Robolectric tests of how the SDK starts: building the singleton and rejecting null arguments,
 * reading stored state back, starting online and offline, holding queued tasks while starting, and
 * following the app's activities. Each test begins from a cleared singleton, and within a test
 * reset stands for an app restart while shared preferences survive. Tests read the core's fields
 * directly through SdkTestSupport and use await wherever a result comes from another thread.
 */
package com.vellatia.sdk.tk_logger_sdk;

import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.await;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.context;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.core;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.reset;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.setConnected;
import static com.vellatia.sdk.tk_logger_sdk.SdkTestSupport.waitingEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vellatia.sdk.tk_logger_sdk.core.ActivityTracker;
import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;
import com.vellatia.sdk.tk_logger_sdk.external.LoggerSdkSettings;
import com.vellatia.sdk.tk_logger_sdk.external.TKLoggerSDK;
import com.vellatia.sdk.tk_logger_sdk.store.PreferenceKey;
import com.vellatia.sdk.tk_logger_sdk.store.SettingKey;
import com.vellatia.sdk.tk_logger_sdk.tasks.EventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private final AtomicInteger callbacks = new AtomicInteger();
    /**
     * Counts listener calls so a test can check the SDK calls it exactly once.
     */
    private final TKLoggerSDK.SdkInitializationListener listener = callbacks::incrementAndGet;

    @Before
    public void setUp() throws Exception
    {
        reset();
    }

    @Test
    public void getInstanceBuildsOneSdkAndRejectsNullArguments() throws Exception
    {
        Context context = context();
        assertThrows(IllegalArgumentException.class, () -> TKLoggerSDK.getInstance(null));
        assertThrows(IllegalArgumentException.class, () -> TKLoggerSDK.getInstance(null, context));
        // A null context or null settings must each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TKLoggerSDK.getInstance(new LoggerSdkSettings(context), null));

        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context);
        // A later call, even one with its own settings, returns the first instance.
        assertSame(sdk, TKLoggerSDK.getInstance(new LoggerSdkSettings(context), context));
        SdkCore core = core(sdk);
        // Built from a context alone, the core has its network and lifecycle helpers, and
        // INIT_WHEN_CONNECTED is true.
        assertNotNull(core.networkListenerRegistry);
        assertNotNull(core.lifecycleManager);
        assertEquals(Boolean.TRUE, core.getSetting(SettingKey.INIT_WHEN_CONNECTED));
    }

    @Test
    public void storedStateIsReadBackAtTheNextInit() throws Exception
    {
        Context context = context();
        // Written straight into the preference file before any SDK exists, so the values below can
        // only come from reading it back.
        context.getSharedPreferences("com.vellatia.sdk.preferences.logger", Context.MODE_PRIVATE).edit()
                .putString(PreferenceKey.customerUserId.name, "customer-7")
                .putString(PreferenceKey.errors.name, "[{\"code\":1}, 5, {\"code\":2}]")
                .apply();
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context);
        // Both calls store their values, so they outlive the reset below.
        sdk.setPluginVersion("unity-3.1");
        sdk.setAdjustDeviceId("adjust-9");

        reset();
        sdk = TKLoggerSDK.getInstance(context);
        SdkCore core = core(sdk);
        assertEquals("unity-3.1", core.getSetting(SettingKey.PLUGIN_VERSION));
        // Read back with a null default, so a value that was not stored fails as null.
        assertEquals("adjust-9", core.getSetting(PreferenceKey.adjustDeviceId, null));
        assertEquals("customer-7", sdk.getCustomerUserId());
        // The entry that is no JSON object is skipped, the others are restored.
        assertEquals(2, core.errorManager.errors.size());
    }

    @Test
    public void initializeSdkOnlineStartsAndCallsTheListenerOnce() throws Exception
    {
        setConnected(true);
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context());
        SdkCore core = core(sdk);
        sdk.initializeSdk(listener);
        // The listener runs from a main-looper post, which await drains on each check.
        await(() -> callbacks.get() == 1);
        // No base URL is set, so the launch events wait in the store.
        await(() -> waitingEvents(core).equals(Arrays.asList("first_launch", "launch")));

        // A second call on a started SDK is followed until the core reports not started; the
        // listener must not fire again and no further launch events may be stored.
        sdk.initializeSdk(listener);
        await(() -> !core.isStarted());
        // Drains any late post so that a second listener call would be counted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.get());
        assertEquals(Arrays.asList("first_launch", "launch"), waitingEvents(core));

        // The next start of the app is no first launch.
        reset();
        // The preferences from the first run remain, so only launch is expected now.
        TKLoggerSDK restarted = TKLoggerSDK.getInstance(context());
        SdkCore restartedCore = core(restarted);
        restarted.initializeSdk();
        await(() -> waitingEvents(restartedCore).equals(Collections.singletonList("launch")));
    }

    @Test
    public void tasksSubmittedWhileStartingRunAfterSetStopped() throws Exception
    {
        SdkCore core = core(TKLoggerSDK.getInstance(context()));
        EventDispatcher dispatcher = core.taskRunner;
        // Clearing acceptingTasks under the dispatcher's lock gives the state it is in while the
        // core starts.
        synchronized (dispatcher.lock)
        {
            dispatcher.acceptingTasks = false;
        }
        CountDownLatch postback = new CountDownLatch(1);
        CountDownLatch main = new CountDownLatch(1);
        // While tasks are not accepted, a POSTBACKS task is parked in pendingTasks but a MAIN task
        // still runs at once, as the three checks below show.
        dispatcher.submit(postback::countDown, EventDispatcher.QueueType.POSTBACKS, 0L);
        dispatcher.submit(main::countDown, EventDispatcher.QueueType.MAIN, 0L);

        assertTrue(main.await(5, TimeUnit.SECONDS));
        assertEquals(1, dispatcher.pendingTasks.size());
        assertEquals(1, postback.getCount());

        // setStopped(false) must release the parked postback, run it and leave pendingTasks empty.
        core.setStopped(false);
        assertTrue(postback.await(5, TimeUnit.SECONDS));
        assertTrue(dispatcher.pendingTasks.isEmpty());
    }

    @Test
    public void offlineStartWaitsForTheNetwork() throws Exception
    {
        setConnected(false);
        TKLoggerSDK sdk = TKLoggerSDK.getInstance(context());
        SdkCore core = core(sdk);
        sdk.initializeSdk(listener);
        // A short real pause and a drain give any background start time to finish; offline, the
        // SDK must stay unstarted, with one network listener registered and no callback.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callbacks.get());
        assertFalse(core.isStarted());
        assertEquals(1, core.networkListenerRegistry.listeners.size());

        setConnected(true);
        // setConnected alone changes only what ConnectivityManager reports; the broadcast reaches
        // the registered listener, which must be gone once the SDK has started.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> callbacks.get() == 1);
        assertTrue(core.networkListenerRegistry.listeners.isEmpty());
    }

    @Test
    public void activityStateFollowsTheAppsActivities() throws Exception
    {
        SdkCore core = core(TKLoggerSDK.getInstance(context()));
        // setup() takes the activity through create, start and resume, so the tracker must report
        // RESUMED.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(ActivityTracker.State.RESUMED, core.getActivityTracker().currentState.get());
        // Pausing and then stopping must leave the tracker at STOPPED.
        activity.pause().stop();
        assertEquals(ActivityTracker.State.STOPPED, core.getActivityTracker().currentState.get());
    }
}
