/*
 * Carries the investment summary load back to InvestmentFragment. onSuccess posts a
 * SetupTabsRunnable, which holds the fragment and the showLoading flag, onto the UI thread while
 * the activity is alive. Errors are ignored.
 */
package app.bank.ui;

import app.feed2.ApiCallbacks;

class TabsLoadCallback implements ApiCallbacks.LoadCallback {

    final InvestmentFragment fragment;
    final boolean showLoading;

    TabsLoadCallback(InvestmentFragment fragment, boolean showLoading) {
        this.fragment = fragment;
        this.showLoading = showLoading;
    }

    @Override
    public void onSuccess() {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new SetupTabsRunnable(this));
        }
    }

    @Override public void onError(Exception e) {}
}
