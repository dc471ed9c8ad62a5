/*
 * Widget configuration screen offering two background choices. onCreate reads the widget id from
 * the launching intent. Each button click then calls finishWithColor, which returns RESULT_OK with
 * that id to the host, starts ProfileService with the id and chosen colour string, and closes.
 * ProfileService stores the colour per widget, and the widget providers read it from there when
 * building views.
 */
package com.renvovia.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvovia.alarmkur.R;

public class ConfigActivity extends Activity implements View.OnClickListener {
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private void readWidgetId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    private void finishWithColor(String bgcolor) {
        Intent resultValue = new Intent();

        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host expects the same widget id back in the result; an activity that finishes
        // without RESULT_OK reports a cancelled configuration.
        setResult(RESULT_OK, resultValue);

        Intent intent = new Intent(this, ProfileService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("bgcolor", bgcolor);
        startService(intent);

        finish();
    }

    @Override
    public void onClick(View view) {
        // Any view other than black, i.e. the transparent button, gets the eight-digit colour,
        // which Color.parseColor reads with a leading alpha byte.
        if(view.getId() == R.id.black)
            finishWithColor("#193046");
        else
            finishWithColor("#66152333");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_config_activity);

        readWidgetId();

        findViewById(R.id.black).setOnClickListener(this);
        findViewById(R.id.transparent).setOnClickListener(this);
    }
}
