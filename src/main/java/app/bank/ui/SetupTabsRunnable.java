package app.bank.ui;

import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.feed2.InvestmentRepository;

class SetupTabsRunnable implements Runnable {

    private final TabsLoadCallback callback;

    SetupTabsRunnable(TabsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Totals are refreshed before the isAdded() check, so they update even when tab building is
        // skipped.
        callback.fragment.summary = InvestmentRepository.investment;
        callback.fragment.updateTotals();

        if (!callback.fragment.isAdded()) {
            return;
        }

        // The tabs are only built on a load that does not come from a refresh
        if (!callback.showLoading) {
            // Each non-refresh load creates a new adapter that replaces the current tabs. The tab
            // order is items, alarms, history.
            callback.fragment.pagerAdapter = new FragmentPagerItemAdapter(callback.fragment.getChildFragmentManager(),
                    FragmentPagerItems.with(callback.fragment.getContext())
                            .add(R.string.tab_investments, InvestmentItemsFragment.class)
                            .add(R.string.tab_investmentAlarms, InvestmentAlarmsFragment.class)
                            .add(R.string.tab_investmentHistory, InvestmentLogsFragment.class)
                            .create());

            callback.fragment.viewPager.setAdapter(callback.fragment.pagerAdapter);
            callback.fragment.tabLayout.setViewPager(callback.fragment.viewPager);
        }
    }
}
