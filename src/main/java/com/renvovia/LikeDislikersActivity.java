/*
 * Lists the users who liked or disliked an item, one page at a time. The intent's type and id
 * select the list; loadItems requests page number page from FeedApi and reads the result from the
 * static FeedApi.threadPages keyed by type. Scrolling near the end loads the next page while
 * FeedApi.threadHasMore reports more, and a swipe-down resets page to 0 so the list is rebuilt.
 */
package com.renvovia;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.feed.FeedAdapter;

import app.feed2.FeedApi;
import app.feed2.ApiCallbacks;

import app.cell.EndlessScrollListener;

import app.data.CellItem;

import java.util.ArrayList;

public class LikeDislikersActivity extends BaseActivity {
    RecyclerView listView;
    SwipeRefreshLayout swipeLayout;
    ArrayList<CellItem> items;
    FeedAdapter adapter;
    EndlessScrollListener scrollListener;

    String type, id;
    /**
     * Next page to request; it advances only after a successful load, so a failed page is
     * requested again next time.
     */
    int page=0;

    void loadItems() {
        // The swipe spinner doubles as the loading indicator for every page, not only
        // pull-to-refresh.
        swipeLayout.setRefreshing(true);
        FeedApi feedAPI = new FeedApi(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        // the first page replaces the list, later pages are appended
                        if (page==0) {
                            items=FeedApi.threadPages.get(type);
                            adapter= new FeedAdapter(LikeDislikersActivity.this, items);
                            listView.setAdapter(adapter);
                        }
                        else {
                            for (int n=0; n<FeedApi.threadPages.get(type).size(); n++) {
                                items.add(FeedApi.threadPages.get(type).get(n));
                            }
                            // The inserted range starts at the new size minus the page size, e.g.
                            // 20 existing items plus a page of 10 notify positions 20 to 29.
                            adapter.notifyItemRangeInserted(items.size() - FeedApi.threadPages.get(type).size(), FeedApi.threadPages.get(type).size());
                        }
                        page++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // The spinner stops and the user is told; page stays unchanged.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(LikeDislikersActivity.this, getString(R.string.error_unknown), null);
                    }
                });
            }
        });
        feedAPI.loadThreadPage(type,id,page);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adapter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        listView= findViewById(R.id.listView);
        swipeLayout= findViewById(R.id.swipeLayout);

        type=getIntent().getExtras().getString("type");
        id=getIntent().getExtras().getString("id");

        // Only "likes" selects the likers title; any other type gets the dislikers title.
        if (type.equals("likes")) {
            setupToolbar (toolbar,getString(R.string.page_likers),true,"dark");
        }
        else {
            setupToolbar (toolbar,getString(R.string.page_dislikers),true,"dark");
        }



        // The first page is requested before the layout manager is set; its result is applied
        // later on the UI thread.
        loadItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        scrollListener= new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemCount, int lastVisibleItemPosition, RecyclerView recyclerView) {
                // Further pages load only while FeedApi reports more for this type.
                if (FeedApi.threadHasMore.get(type)) {
                    loadItems();
                }
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };

        listView.addOnScrollListener(scrollListener);
        listView.setItemAnimator(new DefaultItemAnimator());

        swipeLayout.setOnRefreshListener(new SwipeDownListener());
    }

    private class SwipeDownListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Resetting to 0 before loading sends the refresh down the replacing branch of
            // loadItems.
            page = 0;
            loadItems();
        }
    }
}
