package app.bank.ui;

import com.renvovia.alarmkur.R;

import app.feed2.InvestmentRepository;

class SetupTabsRunnable implements Runnable {

    private final TabsLoadCallback callback;

    SetupTabsRunnable(TabsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Totals are refreshed before the Z() check, so they update even when tab building is
        // skipped.
        callback.fragment.summary = InvestmentRepository.investment;
        callback.fragment.updateTotals();

        if (!callback.fragment.Z()) {
            return;
        }

        // The tabs are only built on a load that does not come from a refresh
        if (!callback.showLoading) {
            // Each non-refresh load creates a new adapter that replaces the current tabs. The tab
            // order is items, alarms, history.
            callback.fragment.pagerAdapter = new i8.c_2(callback.fragment.z(),
                    i8.d_2.f(callback.fragment.A())
                            .a(R.string.tab_investments, InvestmentItemsFragment.class)
                            .a(R.string.tab_investmentAlarms, InvestmentAlarmsFragment.class)
                            .a(R.string.tab_investmentHistory, InvestmentLogsFragment.class)
                            .e());

            callback.fragment.viewPager.setAdapter(callback.fragment.pagerAdapter);
            callback.fragment.tabLayout.setViewPager(callback.fragment.viewPager);
        }
    }
}
