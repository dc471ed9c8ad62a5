/*
 * Displays the legal warning layout, with its toolbar set up through setupToolbar using the
 * legal_warning title, the flag true and the value "dark".
 */
package com.renvovia;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.renvovia.alarmkur.R;

public class LegalWarningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_legal_warning);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar (toolbar,getString(R.string.legal_warning),true,"dark");
    }
}
