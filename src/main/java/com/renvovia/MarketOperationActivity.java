/*
 * Shows a two-tab pager for the stock code passed in the "code" extra. Each tab is a
 * MarketOperationsFragment whose arguments carry the same code, with type "1" for the buying tab
 * and "2" for the selling tab. The adapter is set on the ViewPager before SmartTabLayout is bound
 * to it, so the tab strip gets its titles from the adapter's string resources.
 */
package com.renvovia;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.bank.ui.MarketOperationsFragment;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MarketOperationActivity extends BaseActivity {

    String stockCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);
        setupToolbar(findViewById(R.id.toolbar),getString(R.string.page_buy_sell),true,"dark");
        // getExtras() is dereferenced directly, so the activity must be started with extras or
        // this line throws. A missing "code" key leaves stockCode null in both fragments.
        stockCode = getIntent().getExtras().getString("code");
        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),FragmentPagerItems.with(this)
                .add(R.string.buyingOp, MarketOperationsFragment.class, new Bundler().putString("type","1").putString("code",stockCode).get())
                .add(R.string.sellingOp, MarketOperationsFragment.class, new Bundler().putString("type","2").putString("code",stockCode).get()).create());

        ViewPager myViewPager= findViewById(R.id.viewPager);
        myViewPager.setAdapter(pagerAdapter);
        SmartTabLayout mySmartTabLayout = findViewById(R.id.viewPagerTab);
        mySmartTabLayout.setViewPager(myViewPager);

    }


}
