package com.renvovia;

import android.os.Bundle;

import com.renvovia.alarmkur.R;

import app.bank.ui.WebViewFragment;

/**
 * Shows a web page, inline HTML or a dictionary term in a WebViewFragment, which reads the
 * starting intent's extras url, content and type as its arguments.
 */
public class ActivityWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.app_name), true, "dark");

        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance();
            Bundle arguments = getIntent().getExtras();
            fragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }
}
