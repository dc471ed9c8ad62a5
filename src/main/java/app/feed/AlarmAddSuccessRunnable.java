package app.feed;

import android.util.Log;

class AlarmAddSuccessRunnable implements Runnable {
    final AlarmAddCallback alarmAddCallback;

    AlarmAddSuccessRunnable(AlarmAddCallback alarmAddCallback) {
        this.alarmAddCallback = alarmAddCallback;
    }

    @Override
    public void run() {
        Log.e("xxx", "success");
        // changeListener may be unset, and in that case the notification is skipped.
        if (alarmAddCallback.menuItemListener.rowMenuClickListener.adapter.changeListener != null)
            alarmAddCallback.menuItemListener.rowMenuClickListener.adapter.changeListener.onChanged();
    }
}
