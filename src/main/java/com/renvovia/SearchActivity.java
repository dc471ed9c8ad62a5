/*
 * Shows search results for a keyword from the launching intent, loading them one page at a time
 * through FeedApi.searchComments. loadPage is the single entry point: the first load,
 * pull-to-refresh, a new intent and the endless-scroll listener all call it, and page and hasMore
 * carry state between calls. Results are read from FeedApi's static feedPages and feedHasMore maps
 * under the search key. Page 0 replaces the list and adapter, and later pages are appended.
 */
package com.renvovia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;
import app.cell.EndlessScrollListener;

import com.renvovia.alarmkur.R;

import app.data.CellItem;
import app.feed.FeedAdapter;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    ArrayList<CellItem> items;
    FeedAdapter adapter;
    EndlessScrollListener scrollListener;
    /**
     * The next page to request. It is reset to 0 to start over and advanced only after a
     * successful load.
     */
    int page = 0;
    /**
     * Copied from FeedApi after each load. The scroll listener asks for more only while it is
     * true.
     */
    boolean hasMore = false;
    String searchKeyword = "";

    void loadPage() {
        // Both callbacks turn the spinner off again.
        refreshLayout.setRefreshing(true);

        FeedApi api = new FeedApi(SearchActivity.this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        hasMore = FeedApi.feedHasMore.get("search");

                        // At page 0 the list and adapter are rebuilt, so a refresh or a new
                        // keyword replaces the old results instead of adding to them.
                        if (items == null || page == 0) {
                            items = FeedApi.feedPages.get("search");
                            adapter = new FeedAdapter(SearchActivity.this, items);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            ArrayList<CellItem> newItems = FeedApi.feedPages.get("search");
                            // New rows are appended, at most 50 per page, and announced as one
                            // range. With 50 rows shown and 20 arriving, the range starts at the
                            // adapter's previous count and covers 20 rows.
                            int insertStart = adapter.getItemCount();
                            int previousSize = items.size();
                            for (int i = 0; i < newItems.size() && i < 50; i++) {
                                CellItem newItem = newItems.get(i);
                                items.add(newItem);
                            }
                            adapter.notifyItemRangeInserted(insertStart, items.size() - previousSize);
                        }
                        // page advances only on success. After an error it stays the same, so the
                        // next load requests the same page again.
                        page++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        api.searchComments(searchKeyword, page);
    }

    @Override
    public void onBackPressed() {
        // When getRequestCode() is below 4, back opens MainActivity and closes this screen;
        // otherwise the default back handling runs.
        if (getRequestCode() < 4) {
            Intent intent = new Intent(SearchActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_search), true, "dark");

        refreshLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.listView);

        Bundle bundle = getIntent().getExtras();
        // The keyword comes from the starting intent's extras, and onNewIntent may replace it
        // later.
        searchKeyword = bundle.getString("keyword");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrollDown() {
            }

            @Override
            public void onLoadMore(int totalItemsCount, final int currentScrollPosition, final RecyclerView recyclerView) {
                // Scroll-triggered loads stop once the last result reported that no more pages
                // exist.
                if (hasMore) {
                    loadPage();
                }
            }

            @Override
            public void onScrollUp() {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0, which makes loadPage replace the list.
                page = 0;
                loadPage();
            }
        });

        loadPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Paging restarts at page 0 with the new intent's keyword, if it has one.
        if (intent.getStringExtra("keyword") != null) searchKeyword = intent.getStringExtra("keyword");
        page = 0;
        loadPage();
    }
}
