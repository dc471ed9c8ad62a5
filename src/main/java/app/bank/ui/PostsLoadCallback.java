package app.bank.ui;

import app.feed2.ApiCallbacks;

/**
 * Receives a feed load result. Results are posted to the UI thread only while the fragment's
 * activity exists and is not finishing.
 */
class PostsLoadCallback implements ApiCallbacks.LoadCallback {
    final String type;
    final SocialFragment fragment;

    PostsLoadCallback(SocialFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onSuccess() {
        if (fragment.getActivity() != null && !(fragment.getActivity().isFinishing())) {
            fragment.getActivity().runOnUiThread(new PostsLoadRunnable(this)
            );
        }
    }

    @Override
    public void onError(Exception e) {
        // On failure it only logs. The refreshing state is not cleared, so non-manual loads stay
        // blocked until a swipe refresh.
        e.printStackTrace();
    }
}
