/*
 * Shows one item's price chart full screen. onCreate builds a bare Quote from the code and type
 * extras, and loadChart asks MarketRepository for that item's series over the given period. On the
 * UI thread it then copies MarketRepository.operations into the Quote and hands the Quote to
 * UiHelper.setupChart. The series arrives through the repository's static field, so it is read
 * only inside onSuccess.
 */
package com.renvovia;

import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.renvovia.alarmkur.R;

import app.core.UiHelper;
import app.data.Quote;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

/**
 * Full-screen chart of one item, started from the detail screen's graph button with the extras
 * code and type. It loads the item's monthly series, the detail screen's default period.
 */
public class ActivityItemGraph extends BaseActivity {

    LineChart chart;
    Quote item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_graph);
        chart = findViewById(R.id.chart);

        item = new Quote();
        item.code = getIntent().getStringExtra("code");
        item.type = getIntent().getStringExtra("type");
        setupToolbar(findViewById(R.id.toolbar), item.code == null ? "" : item.code, true, "dark");
        loadChart("monthly");
    }

    void loadChart(String time) {
        new MarketRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load that finishes after the user has left skips the chart set-up on
                        // the closing screen.
                        if (isFinishing()) return;
                        item.values = MarketRepository.operations;
                        UiHelper.setupChart(ActivityItemGraph.this, chart, item);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // A failed load is only logged, and the chart stays empty.
                e.printStackTrace();
            }
        }).loadOperations(item.type, item.code, time);
    }
}
