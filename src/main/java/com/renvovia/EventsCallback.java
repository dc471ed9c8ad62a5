package com.renvovia;

import android.content.Context;

import app.feed2.ApiCallbacks;

/**
 * Hands load results to the UI thread. On error it only prints the trace, so the refresh spinner
 * is left running.
 */
class EventsCallback implements ApiCallbacks.LoadCallback {
    final EconomicCalendarActivity activity;
    final Context context;

    EventsCallback(EconomicCalendarActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new UpdateViewsRunnable(this));
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
