package com.renvovia;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.renvovia.alarmkur.R;

import app.bank.ui.AddAlarmFragment;

/**
 * Creates or edits a price alarm for the item in the extras (subtitle, code, type, buying, min,
 * max, step, bank; for an edit also id, sellbuy, atype and value). Two AddAlarmFragment tabs:
 * a value alarm (type 1) and a percentage alarm (type 2); an edit opens on its alarm's type.
 */
public class AddAlarmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_add_alarm), true, "dark");

        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.tab_alarm_value, AddAlarmFragment.class, new Bundler().putInt("type", 1).get())
                        .add(R.string.tab_alarm_percentage, AddAlarmFragment.class, new Bundler().putInt("type", 2).get())
                        .create());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        SmartTabLayout viewPagerTab = findViewById(R.id.viewPagerTab);
        viewPagerTab.setViewPager(viewPager);
        if (getIntent().getStringExtra("id") != null) {
            viewPager.setCurrentItem(getIntent().getIntExtra("atype", 1) - 1);
        }
    }
}
