/*
 * Runs on the UI thread after a successful portfolio toggle and tells the row adapter's change
 * listener, reached through the callback's menu item listener, that its data changed.
 */
package app.feed;

import android.util.Log;

class PortfolioToggleSuccessRunnable implements Runnable {
    final PortfolioToggleCallback portfolioToggleCallback;

    PortfolioToggleSuccessRunnable(PortfolioToggleCallback portfolioToggleCallback) {
        this.portfolioToggleCallback = portfolioToggleCallback;
    }

    @Override
    public void run() {
        Log.e("xxx", "success");
        // changeListener may be unset, and in that case the notification is skipped.
        if (portfolioToggleCallback.menuItemListener.rowMenuClickListener.adapter.changeListener != null)
            portfolioToggleCallback.menuItemListener.rowMenuClickListener.adapter.changeListener.onChanged();
    }
}
