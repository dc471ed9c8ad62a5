package com.renvovia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.renvovia.alarmkur.R;

import app.bank.ui.CommentsFragment;
import app.bank.ui.MarketCommentsFragment;
import app.bank.ui.MarketDetailFragment;
import app.core.DialogHelper;
import app.data.Quote;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import dialogs.LoadingDialog;

/**
 * Detail of one market item, started with the extras type, code and direction (the change rate).
 * The item is loaded into detailData, which the tabs (detail, comments, analyses) read when their
 * views are created, so the tabs are built once the first load has finished.
 */
public class ActivityDetail extends BaseActivity {

    public static Quote detailData;

    String type;
    String code;
    double direction;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);
        toolbar = findViewById(R.id.toolbar);
        readExtras(getIntent());
        loadData(false);
    }

    void readExtras(Intent intent) {
        type = intent.getStringExtra("type");
        code = intent.getStringExtra("code");
        direction = intent.getDoubleExtra("direction", 0);
        setupToolbar(toolbar, code == null ? "" : code, true, "dark");
        toolbar.setSubtitle(String.format("%%%.2f", direction));
    }

    /**
     * Loads the item's detail into detailData. A refresh (the detail tab's swipe) only renews the
     * data; otherwise a loading dialog shows and the tabs are built when the detail has arrived.
     * A failed load shows MarketRepository's retry dialog.
     */
    public void loadData(final boolean refresh) {
        final LoadingDialog loadingDialog = refresh ? null : new DialogHelper().createLoadingDialog(this);
        new MarketRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailData = MarketRepository.detail;
                        if (loadingDialog != null) loadingDialog.dismiss();
                        if (!refresh && !isFinishing()) showTabs();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });
            }
        }).loadDetail(type, code);
    }

    void showTabs() {
        if (detailData.fullName != null) getSupportActionBar().setTitle(detailData.fullName);
        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(R.string.tab_item_detail, MarketDetailFragment.class,
                                new Bundler().putString("type", type).putString("code", code).get())
                        .add(R.string.tab_item_comments, CommentsFragment.class,
                                new Bundler().putString("type", type).putString("code", code).get())
                        .add(R.string.tab_item_analyses, MarketCommentsFragment.class,
                                new Bundler().putString("type", type).putString("code", code).get())
                        .create());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        SmartTabLayout viewPagerTab = findViewById(R.id.viewPagerTab);
        viewPagerTab.setViewPager(viewPager);
    }
}
