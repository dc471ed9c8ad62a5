/*
 * Hosts the portfolio screen as two swiping tabs, the portfolio list and the alarms list. Both are
 * built through the child fragment manager without arguments. The fragment opts into the options
 * menu in onCreate. When the menu is created, it clears any items already present and inflates the
 * portfolio menu.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class PortfolioTabsFragment extends BaseFragment {

	ViewPager viewPager;
	SmartTabLayout tabLayout;
	FragmentPagerItemAdapter pagerAdapter;

	/**
	 * No arguments are needed; the pages are defined in onViewCreated.
	 */
	public static PortfolioTabsFragment newInstance() {

		return new PortfolioTabsFragment();

	}

	@Override
	public void onResume() {
		super.onResume();
		setLoading(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.tab_fragment_portfolio, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setToolbarTitle(getString(R.string.app_name));
		tabLayout = view.findViewById(R.id.viewPagerTab);
		viewPager = view.findViewById(R.id.viewPager);


		pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
				FragmentPagerItems.with(getContext())
						.add(R.string.tab_portfolio, PortfolioFragment.class)
						.add(R.string.tab_alarms, AlarmsFragment.class)

				.create());
		viewPager.setAdapter(pagerAdapter);

		// Called after setAdapter so that the tab strip can build its tabs from the adapter.
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu would not be invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

		menu.clear();
		menuInflater.inflate(R.menu.menu_portfolio, menu);
	}

}
