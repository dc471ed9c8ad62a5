package com.renvovia;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.bank.ui.MarketOperationsFragment;

import app.styleables.BaseActivity2;

import i8.a_2;
import i8.c_2;
import i8.d_2;

public class MarketOperationActivity extends BaseActivity2 {

    String stockCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);
        setupToolbar((Toolbar) findViewById(R.id.toolbar),getString(R.string.page_buy_sell),true,"dark");
        stockCode = getIntent().getExtras().getString("code");
        c_2 pagerAdapter = new c_2(D(),d_2.f(this)
                .b(R.string.buyingOp, MarketOperationsFragment.class, new a_2().c("type","1").c("code",stockCode).a())
                .b(R.string.sellingOp, MarketOperationsFragment.class, new a_2().c("type","2").c("code",stockCode).a()).e());

        ViewPager myViewPager= findViewById(R.id.viewPager);
        myViewPager.setAdapter(pagerAdapter);
        SmartTabLayout mySmartTabLayout = findViewById(R.id.viewPagerTab);
        mySmartTabLayout.setViewPager(myViewPager);

    }


}
