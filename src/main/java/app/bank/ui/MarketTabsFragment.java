/*
 * Hosts the market screen as a swiping tab strip whose seven pages are each a MarketListFragment.
 * Every page gets a Bundle with a different "type" string, which the list fragment reads to pick
 * its category. Pages are created through the child fragment manager, so they belong to this
 * fragment and not to the activity. Building the view also sets the host activity's selected-page
 * color and the toolbar title.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.core.UiHelper;

import com.renvovia.MainActivity;
import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MarketTabsFragment extends BaseFragment {

    ViewPager viewPager;

    SmartTabLayout tabLayout;

    FragmentPagerItemAdapter pagerAdapter;

    /**
     * Takes no arguments; the tabs are defined in onViewCreated.
     */
    public static MarketTabsFragment newInstance() {
        return new MarketTabsFragment();

    }

    @Override
    public void onResume() {
        super.onResume();
        setLoading(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tab_fragment_markets, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.viewPagerTab);
        viewPager = view.findViewById(R.id.viewPager);

        // The order of the add calls is the page order. The list fragment shows its filter
        // controls only on the "stock" page.
        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add(R.string.tab_currency, MarketListFragment.class, new Bundler().putString("type", "currency").get())
                        .add(R.string.tab_gold, MarketListFragment.class, new Bundler().putString("type", "gold").get())
                        .add(R.string.tab_stock, MarketListFragment.class, new Bundler().putString("type", "stock").get())
                        .add(R.string.tab_exchange, MarketListFragment.class, new Bundler().putString("type", "exchange").get())
                        .add(R.string.tab_coin, MarketListFragment.class, new Bundler().putString("type", "coin").get())
                        .add(R.string.tab_endex, MarketListFragment.class, new Bundler().putString("type", "endex").get())
                        .add(R.string.tab_emtia, MarketListFragment.class, new Bundler().putString("type", "emtia").get())
                        .create());

        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter because the tab strip builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);

        ((MainActivity) getActivity()).setSelectedPage(getResources().getColor(R.color.white));
        setToolbarTitle(getString(R.string.app_name));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        menuInflater.inflate(R.menu.menu_market, menu);
        // Passes the key "calendar" and the calendar action's id to UiHelper.showTipOnce, right
        // after the menu holding that action is inflated.
        UiHelper.showTipOnce("calendar", getBaseActivity(), R.id.action_calendar, "Ekonomik Takvim", getString(R.string.tip_calendar));
    }

}
