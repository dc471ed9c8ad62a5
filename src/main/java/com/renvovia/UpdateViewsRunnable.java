/*
 * Runs on the UI thread after a successful calendar load. It stops the spinner, shows
 * AlarmRepository.alarms in a new FeedAdapter, sets the date label and greys out each arrow whose
 * target is "0".
 */
package com.renvovia;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvovia.alarmkur.R;

import app.feed2.AlarmRepository;
import app.feed.FeedAdapter;

class UpdateViewsRunnable implements Runnable {

    final EventsCallback callback;

    UpdateViewsRunnable(EventsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.refreshLayout.setRefreshing(false);

        callback.activity.events = AlarmRepository.alarms;
        // The context is cast to BaseActivity, so loadEvents must have received an activity.
        callback.activity.adapter = new FeedAdapter((BaseActivity) callback.context, AlarmRepository.alarms);
        callback.activity.recyclerView.setAdapter(callback.activity.adapter);
        // The layout manager is set here on every success; onCreate never sets one.
        callback.activity.recyclerView.setLayoutManager(new LinearLayoutManager(callback.context));
        callback.activity.dateText.setText(AlarmRepository.date);

        // "0" is the same no-page marker that onClick checks, so the image matches whether a click
        // will do anything.
        if (AlarmRepository.next.equals("0")) {
            callback.activity.nextButton.setImageResource(R.drawable.right_arrow_disabled);
        } else {
            callback.activity.nextButton.setImageResource(R.drawable.right_arrow);
        }

        if (AlarmRepository.prev.equals("0")) {
            callback.activity.previousButton.setImageResource(R.drawable.left_arrow_disabled);
        } else {
            callback.activity.previousButton.setImageResource(R.drawable.left_arrow);
        }
    }
}
