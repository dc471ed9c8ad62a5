/*
 * Shows blocked users in a RecyclerView with paging. loadBlockedUsers asks ProfileService for page
 * pageIndex; on success it replaces the list for page 0 or appends the new users, then advances
 * pageIndex. Scrolling to the end loads the next page while ProfileService.hasMoreBlocked is true,
 * and pull-to-refresh resets to page 0. Results are read from static ProfileService fields on the
 * UI thread.
 */
package com.renvovia;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.feed.FeedAdapter;

import app.core.DialogHelper;

import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;

import app.cell.EndlessScrollListener;

import app.data.CellItem;

import java.util.ArrayList;

public class BlockedsActivity extends BaseActivity {

    RecyclerView recyclerView;
    ArrayList<CellItem> items;
    FeedAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Next page to request. 0 means the next result replaces the list instead of extending it.
     */
    int pageIndex = 0;
    EndlessScrollListener scrollListener;

    void loadBlockedUsers()
    {
        swipeRefresh.setRefreshing(true);
        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        if(pageIndex == 0) {
                            // items now refers to the same list object as
                            // ProfileService.blockedUsers.
                            items = ProfileService.blockedUsers;
                            adapter = new FeedAdapter(BlockedsActivity.this, items);
                            recyclerView.setAdapter(adapter);
                        }
                        else{
                            for(int i = 0; i < ProfileService.blockedUsers.size(); i++)
                            {
                                items.add(ProfileService.blockedUsers.get(i));
                            }
                            // The inserted range starts at the old size. For example, 20 existing
                            // items plus 10 new ones give 30, so the range starts at 20 with a
                            // count of 10.
                            adapter.notifyItemRangeInserted(items.size() - ProfileService.blockedUsers.size(), ProfileService.blockedUsers.size());
                        }
                        pageIndex++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        new DialogHelper().showWarningDialog(BlockedsActivity.this, getString(R.string.error_unknown), null);
                    }
                });
            }
        });
        profileService.loadBlockedUsers(pageIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adapter);

        recyclerView = findViewById(R.id.listView);
        swipeRefresh = findViewById(R.id.swipeLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setupToolbar(toolbar, getString(R.string.page_blockeds), true, "dark");

        // Requests the first page at once; the adapter is attached only when that request
        // succeeds.
        loadBlockedUsers();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // The page argument is ignored because pageIndex already tracks paging.
                if(ProfileService.hasMoreBlocked)
                    loadBlockedUsers();
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes the result replace the list instead of being appended.
                pageIndex = 0;
                loadBlockedUsers();
            }
        });
    }
}
