package com.vellatia.sdk.tk_logger_sdk.core;

import com.vellatia.sdk.tk_logger_sdk.tasks.ActivityStateProvider;

public class ActivityListener implements ActivityStateProvider.Listener {

    public final ActivityTracker core;

    @Override
    public void onActivityChanged(ActivityTracker.State state) {
        this.core.currentState.set(state);
    }

    public ActivityListener(ActivityTracker core) {
        this.core = core;
    }
}
