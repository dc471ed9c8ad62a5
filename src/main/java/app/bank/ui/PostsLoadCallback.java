/*
 * Receives the outcome of one feed load for a single feed type and hands it to the owning
 * SocialFragment on the UI thread. On success it posts a PostsLoadRunnable that applies the loaded
 * page; on failure it stops the refresh spinner and shows a warning dialog.
 */
package app.bank.ui;

import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.feed2.ApiCallbacks;

class PostsLoadCallback implements ApiCallbacks.LoadCallback {
    final String type;
    final SocialFragment fragment;

    PostsLoadCallback(SocialFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess() {
        // UI work is skipped when the fragment has no activity or its activity is finishing,
        // because the posted code reads the fragment's views and activity.
        if (fragment.getActivity() != null && !(fragment.getActivity().isFinishing())) {
            fragment.getActivity().runOnUiThread(new PostsLoadRunnable(this)
            );
        }
    }

    @Override
    public void onError(Exception e) {
        // On failure it logs, clears the refreshing state, so later loads are not blocked, and
        // tells the user.
        e.printStackTrace();
        if (fragment.getActivity() != null && !(fragment.getActivity().isFinishing())) {
            fragment.getActivity().runOnUiThread(() -> {
                fragment.swipeRefresh.setRefreshing(false);
                new DialogHelper().showWarningDialog(fragment.getBaseActivity(), fragment.getString(R.string.error_unknown), null);
            });
        }
    }
}
