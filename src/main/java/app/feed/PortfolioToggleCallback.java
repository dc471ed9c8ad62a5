/*
 * Receives the result of a portfolio toggle started from a row menu. Either outcome dismisses the
 * loading dialog, and only success then posts PortfolioToggleSuccessRunnable to the activity's UI
 * thread.
 */
package app.feed;

import dialogs.LoadingDialog;
import app.feed2.ApiCallbacks;

class PortfolioToggleCallback implements ApiCallbacks.LoadCallback {
    final MenuItemListener menuItemListener;
    final LoadingDialog loadingDialog;

    PortfolioToggleCallback(MenuItemListener menuItemListener, LoadingDialog loadingDialog) {
        this.menuItemListener = menuItemListener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess() {
        loadingDialog.dismiss();
        menuItemListener.rowMenuClickListener.adapter.activity.runOnUiThread(new PortfolioToggleSuccessRunnable(this));
    }

    @Override
    public void onError(Exception error) {
        loadingDialog.dismiss();
        // Errors are only printed, and nothing is shown to the user.
        error.printStackTrace();
    }
}
