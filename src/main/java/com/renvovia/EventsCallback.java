/*
 * Carries the activity and context from loadEvents to the result handlers; UpdateViewsRunnable
 * reaches the activity's views through this object.
 */
package com.renvovia;

import android.content.Context;

import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.feed2.ApiCallbacks;

/**
 * Hands load results to the UI thread. On error it stops the refresh spinner and warns the user.
 */
class EventsCallback implements ApiCallbacks.LoadCallback {
    final EconomicCalendarActivity activity;
    /**
     * The context passed to loadEvents. UpdateViewsRunnable casts it to BaseActivity, so it must
     * be an activity.
     */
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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped here too; otherwise a failed load would leave it running.
                activity.refreshLayout.setRefreshing(false);
                new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);
            }
        });
    }
}
