/*
 * Pages through an economic calendar one date at a time. loadEvents starts the spinner and asks
 * AlarmRepository for the page of currentDate. EventsCallback and UpdateViewsRunnable then fill
 * the list, the date label and the arrow images from AlarmRepository's static fields. The arrows
 * move currentDate to AlarmRepository.next or prev, where "0" marks that there is no page that
 * way.
 */
package com.renvovia;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.feed2.AlarmRepository;
import app.data.CellItem;
import app.feed.FeedAdapter;

import java.util.ArrayList;

public class EconomicCalendarActivity extends BaseActivity implements View.OnClickListener {

    ArrayList<CellItem> events;
    FeedAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    ImageButton previousButton, nextButton;
    TextView dateText;
    /**
     * Null until an arrow is pressed; loads before that pass null as the date.
     */
    String currentDate;

    /**
     * Starts the spinner. EventsCallback stops it, on success through UpdateViewsRunnable.
     */
    protected void loadEvents(boolean useCache, final Context context) {
        refreshLayout.setRefreshing(true);
        new AlarmRepository(this, new EventsCallback(this, context)).loadPage(useCache, currentDate);
    }

    @Override
    public void onClick(View v) {
        // Both arrows share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.nextBtn:
                // The value "0" means no next page, so a click on a greyed arrow does nothing.
                // AlarmRepository.next must already have been set by a completed load, since
                // equals is called on it.
                if (!AlarmRepository.next.equals("0")) {
                    currentDate = AlarmRepository.next;
                    loadEvents(true, this);
                }
                break;
            case R.id.previousBtn:
                // Same rule as the next arrow, using AlarmRepository.prev.
                if (!AlarmRepository.prev.equals("0")) {
                    currentDate = AlarmRepository.prev;
                    loadEvents(true, this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_economic_calendar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        refreshLayout = findViewById(R.id.swipeLayout);
        dateText = findViewById(R.id.date);
        nextButton = findViewById(R.id.nextBtn);
        previousButton = findViewById(R.id.previousBtn);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        setupToolbar(toolbar, getString(R.string.title_economic_calendar_activity), true, "dark");

        // A pull reloads the current date with the same cache flag as the first load.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadEvents(true, EconomicCalendarActivity.this);
                    }
                }
        );

        // The first load uses the null currentDate.
        loadEvents(true, EconomicCalendarActivity.this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
