package com.renvovia;

import android.os.Bundle;

import com.renvovia.alarmkur.R;

import app.bank.ui.ProfileFragment;

/**
 * Another user's profile: a ProfileFragment for the user in the extra "id". Without an id the
 * fragment shows the signed-in user's own profile.
 */
public class ActivityProfile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupToolbar(findViewById(R.id.toolbar), "", true, "dark");

        if (savedInstanceState == null) {
            ProfileFragment fragment = ProfileFragment.newInstance(getIntent().getStringExtra("id"));
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }
}
