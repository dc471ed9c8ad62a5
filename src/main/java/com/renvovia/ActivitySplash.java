package com.renvovia;

import android.content.Intent;
import android.os.Bundle;

/**
 * Entry used to restart the app (after logout or a theme change): it clears the task and opens
 * MainActivity again, passing on its extras (such as "new"), so every screen is rebuilt with the
 * current session and theme.
 */
public class ActivitySplash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
