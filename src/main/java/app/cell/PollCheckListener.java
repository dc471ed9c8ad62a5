/*
 * One listener per poll option, created by PollNotifView, submits a vote through FeedApi and then
 * refreshes the poll cell. On success the loading dialog is dismissed, and on the UI thread the
 * view is rebound from FeedApi.voteResult and its listeners are rebuilt. On error only the dialog
 * is dismissed.
 */
package app.cell;

import android.widget.CompoundButton;

import com.renvovia.BaseActivity;

import app.core.DialogHelper;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;
import dialogs.LoadingDialog;

/**
 * Sends a vote for the bound option index whenever its check state changes. The new state isChecked
 * is not read, so unchecking also sends a vote.
 */
class PollCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PollNotifView pollNotifView;
    private final BaseActivity activity;
    /**
     * Position of the option in poll.options, sent as the vote choice.
     */
    private final int index;

    PollCheckListener(PollNotifView notifView, BaseActivity baseActivity, int optionIndex) {
        this.pollNotifView = notifView;
        this.activity = baseActivity;
        this.index = optionIndex;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LoadingDialog dialog = new DialogHelper().createLoadingDialog(pollNotifView.getContext());
        FeedApi api = new FeedApi(activity, new PollSubmitCallback(this, dialog));
        api.votePoll(pollNotifView.poll.id, this.index);
    }

    private static class PollSubmitCallback implements ApiCallbacks.LoadCallback {
        private final PollCheckListener checkListener;
        private final LoadingDialog loadingDialog;

        PollSubmitCallback(PollCheckListener checkListener, LoadingDialog loadingDialog) {
            this.checkListener = checkListener;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            // Rebinding touches views, so it is posted with runOnUiThread.
            checkListener.activity.runOnUiThread(new PollRefreshTask(this));
        }

        @Override
        public void onError(Exception error) {
            // On failure nothing is rebound, so the choice views keep their current check state.
            loadingDialog.dismiss();
        }

        private static class PollRefreshTask implements Runnable {
            private final PollSubmitCallback callback;

            PollRefreshTask(PollSubmitCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // voteResult is a static field on FeedApi, read after votePoll reports success.
                // setBaseActivity must follow setNotifPoll because it reads the new poll.
                callback.checkListener.pollNotifView.setNotifPoll(FeedApi.voteResult);
                callback.checkListener.pollNotifView.setBaseActivity(callback.checkListener.activity);
            }
        }
    }
}
