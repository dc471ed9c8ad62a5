/*
 * Shows a credit screen with three tabs, each a CreditFragment. The tabs are built only after
 * ContentLoader reports success. A loading dialog stays up during the load and is dismissed on the
 * UI thread whether the load succeeds or fails. A request code below 4 makes the back key open
 * MainActivity instead of the default back behaviour.
 */
package com.renvovia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.alarmkur.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.bank.ui.CreditFragment;

import app.core.DialogHelper;

import app.feed2.ApiCallbacks;
import app.feed2.ContentLoader;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import dialogs.LoadingDialog;

public class CreditActivity extends BaseActivity {
    /**
     * Created in loadTabs before the load starts, then dismissed from either callback.
     */
    LoadingDialog loadingDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_empty, menu);
        this.markTipShown("credit");
        return true;
    }

    @Override
    public void onBackPressed() {
        // Request codes below 4 start MainActivity and close this screen; any other value uses the
        // default back behaviour.
        int requestCode = getRequestCode();
        if (requestCode < 4) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_title_credit), true, "dark");

        loadTabs();
    }

    /**
     * Creates the loading dialog first, so both callbacks can dismiss it, and then starts the
     * content load.
     */
    void loadTabs() {
        this.loadingDialog = new DialogHelper().createLoadingDialog(CreditActivity.this);
        ContentLoader contentLoader = new ContentLoader(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                CreditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        CreditActivity.this.loadingDialog.dismiss();

                        // Each tab passes the fragment an integer "type" and a string "ctype": 2
                        // with "home", 3 with "car", and 1 with "need", in that tab order.
                        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                                FragmentPagerItems.with(getApplicationContext())
                                        .add(R.string.home, CreditFragment.class,
                                                new Bundler().putInt("type", 2).putString("ctype", "home").get())
                                        .add(R.string.car, CreditFragment.class,
                                                new Bundler().putInt("type", 3).putString("ctype", "car").get())
                                        .add(R.string.need, CreditFragment.class,
                                                new Bundler().putInt("type", 1).putString("ctype", "need").get())
                                        .create());

                        ViewPager viewPager = findViewById(R.id.viewPager);
                        viewPager.setAdapter(pagerAdapter);

                        SmartTabLayout viewPagerTab = findViewById(R.id.viewPagerTab);
                        viewPagerTab.setViewPager(viewPager);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // On error only the dialog is dismissed, so no tabs are built.
                CreditActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        CreditActivity.this.loadingDialog.dismiss();
                    }
                });
            }
        });
        contentLoader.load();
    }

}
