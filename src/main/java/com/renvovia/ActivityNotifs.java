/*
 * Hosts the inbox list in the frame layout under a toolbar titled with the notifications page
 * name, and passes the fragment the type "all".
 */
package com.renvovia;

import android.os.Bundle;

import com.renvovia.alarmkur.R;

import app.bank.ui.BankTypeFragment;

/**
 * The notification inbox: a BankTypeFragment listing the user's inbox entries of every type
 * (ProfileService.loadInbox with type "all").
 */
public class ActivityNotifs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_notifs), true, "dark");

        // With saved state the fragment manager restores the fragment itself, so adding one here
        // again would stack a second list.
        if (savedInstanceState == null) {
            BankTypeFragment fragment = new BankTypeFragment();
            Bundle arguments = new Bundle();
            arguments.putString("type", "all");
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }
}
