/*
 * Adapts Application.ActivityLifecycleCallbacks to a single-method Listener, mapping each callback
 * to the matching ActivityTracker.State without saying which activity it came from. With several
 * activities the calls interleave, for example A PAUSED, B CREATED, B STARTED, B RESUMED, A
 * STOPPED. So the last state reported belongs to whichever activity changed last.
 */
package com.vellatia.sdk.tk_logger_sdk.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellatia.sdk.tk_logger_sdk.core.ActivityTracker;

/**
 * The Application's activity lifecycle callbacks, told to a Listener as ActivityTracker states.
 */
public class ActivityStateProvider implements Application.ActivityLifecycleCallbacks
{
    /**
     * The framework delivers lifecycle callbacks on the main thread, so onActivityChanged runs
     * there too.
     */
    public interface Listener
    {
        void onActivityChanged(ActivityTracker.State state);
    }

    private final Listener listener;

    public ActivityStateProvider(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        listener.onActivityChanged(ActivityTracker.State.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        listener.onActivityChanged(ActivityTracker.State.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        listener.onActivityChanged(ActivityTracker.State.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        listener.onActivityChanged(ActivityTracker.State.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        listener.onActivityChanged(ActivityTracker.State.STOPPED);
    }

    /**
     * Saving instance state has no State value, so nothing is reported.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        listener.onActivityChanged(ActivityTracker.State.DESTROYED);
    }
}
