/*
 * Forwards each activity state change reported by ActivityStateProvider into the given
 * ActivityTracker, replacing its current state with the new one.
 */
package com.vellatia.sdk.tk_logger_sdk.core;

import com.vellatia.sdk.tk_logger_sdk.tasks.ActivityStateProvider;

public class ActivityListener implements ActivityStateProvider.Listener {

    public final ActivityTracker tracker;

    @Override
    public void onActivityChanged(ActivityTracker.State state) {
        this.tracker.currentState.set(state);
    }

    public ActivityListener(ActivityTracker tracker) {
        this.tracker = tracker;
    }
}
