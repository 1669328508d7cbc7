/*
 * Hooks the SDK into the Application's activity lifecycle when constructed: ActivityStateProvider
 * turns each framework callback into a State and hands it to an ActivityListener built around this
 * tracker.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import android.app.Application;

import com.vellatia.sdk.tk_logger_sdk.tasks.ActivityStateProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Follows the app's activities: currentState is the last lifecycle step of any of them, null
 * before the first.
 */
public class ActivityTracker
{
    public enum State
    {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    public final AtomicReference<State> currentState = new AtomicReference<>();

    public ActivityTracker(SdkCore sdk)
    {
        // Throws ClassCastException unless getAppContext returns the Application itself.
        Application application = (Application) sdk.getAppContext();
        application.registerActivityLifecycleCallbacks(new ActivityStateProvider(new ActivityListener(this)));
    }
}
