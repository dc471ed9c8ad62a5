/*
 * Lists credit offers already held in the static ContentLoader.credits using a FeedAdapter.
 * onCreate binds the list and fills it once, and each pull to refresh repeats that fill from the
 * same static list without any request.
 */
package com.renvovia;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.feed2.ContentLoader;
import app.data.CellItem;
import app.feed.FeedAdapter;

import java.util.ArrayList;

public class FindCreditActivity extends BaseActivity {

    RecyclerView recyclerView;
    FeedAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    ArrayList<CellItem> credits;

    protected void loadCredits() {
        // Nothing here loads asynchronously, so the spinner is stopped right away and the refresh
        // ends as soon as the list is rebound.
        refreshLayout.setRefreshing(false);
        // The field and the adapter share one list object.
        credits = ContentLoader.credits;
        adapter = new FeedAdapter(this, ContentLoader.credits);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adapter);

        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeLayout);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_title_credit), true, "dark");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The layout manager is set before this first fill.
        loadCredits();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {@Override public void onRefresh() {loadCredits();}});
    }
}
