/*
 * Shows the replies to one comment, or in survey mode all comments of a survey, in a paged
 * RecyclerView. loadComments fetches a page through FeedApi, or hands off to loadSurveyComments in
 * survey mode. The callbacks read the results from the static fields FeedApi.replies and
 * FeedApi.hasMoreReplies. Page 0 replaces the list and adapter, while later pages append rows,
 * notify the inserted range and advance page. Swipe-to-refresh resets page to 0, the endless
 * scroll listener asks for the next page while hasMorePages is true, and onNewIntent reloads when
 * a different id arrives.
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

import com.renvovia.alarmkur.R;

import app.cell.EndlessScrollListener;
import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;

import java.util.ArrayList;

public class CommentDetailActivity extends BaseActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Copied from FeedApi.hasMoreReplies after each successful load; onLoadMore requests nothing
     * more while it is false.
     */
    boolean hasMorePages;
    /**
     * The next page to request. It is reset to 0 on refresh or when a new id arrives, and it
     * advances only after a successful load.
     */
    int page = 0;
    String commentId;

    /**
     * onCreate replaces this initial "asc" with the "sort" extra, or with "" when the extra is
     * missing.
     */
    String sort = "asc";

    ArrayList<CellItem> comments;
    FeedAdapter commentAdapter;
    EndlessScrollListener endlessScrollListener;
    /**
     * Chooses between FeedApi.loadReplies without sort and FeedApi.loadComments with sort.
     */
    boolean surveyMode;

    // load comments
    void loadComments() {
        // Survey mode uses its own path, which has no 50-item cap and sends no sort value.
        if (surveyMode) {
            loadSurveyComments();
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        FeedApi feedApi = new FeedApi(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        hasMorePages = FeedApi.hasMoreReplies;
                        // On a first load or a refresh, the list variable is pointed at
                        // FeedApi.replies itself and a new adapter is attached.
                        if (comments == null || page == 0) {
                            comments = FeedApi.replies;
                            commentAdapter = new FeedAdapter(CommentDetailActivity.this, comments);
                            recyclerView.setAdapter(commentAdapter);
                        } else {
                            // add to comments, at most 50 per page
                            ArrayList<CellItem> data = FeedApi.replies;
                            for (int i = 0; i < data.size(); i++) {
                                // Only the first 50 items of a page are appended: if a page
                                // returns 60, 50 are added and the other 10 are dropped.
                                if (i < 50) {
                                    comments.add(data.get(i));
                                }
                            }
                            // Example: with 100 rows and 30 new items, the list grows to 130 and
                            // the notified range starts at 130 - 30 = 100 with a count of 30.
                            commentAdapter.notifyItemRangeInserted(comments.size() - Math.min(data.size(), 50), Math.min(data.size(), 50));
                        }
                        // onError does not change page, so the next attempt asks for the same page
                        // again.
                        page++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        feedApi.loadComments(commentId, page, sort);
    }

    void loadSurveyComments() {
        swipeRefreshLayout.setRefreshing(true);
        FeedApi feedApi = new FeedApi(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        hasMorePages = FeedApi.hasMoreReplies;
                        if (comments == null || page == 0) {
                            comments = FeedApi.replies;
                            commentAdapter = new FeedAdapter(CommentDetailActivity.this, comments);
                            recyclerView.setAdapter(commentAdapter);
                        } else {
                            // add to comments
                            ArrayList<CellItem> data = FeedApi.replies;
                            for (int i = 0; i < data.size(); i++) {
                                comments.add(data.get(i));
                            }
                            // Here the whole page is appended; the inserted range starts at the
                            // new size minus the page size.
                            commentAdapter.notifyItemRangeInserted(comments.size() - data.size(), data.size());
                        }
                        page++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        feedApi.loadReplies(commentId, page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // This assumes the new intent carries extras; the "id" extra may be null, which is handled
        // below.
        String id = extras.getString("id");
        // The same id is ignored; a different id also brings in new survey and sort values and
        // restarts at page 0.
        if (id != null && !id.equals(commentId)) {
            // set id, and the mode and order that come with it
            commentId = id;
            surveyMode = extras.getBoolean("survey", false);
            // When the extra is missing, sort becomes "" here, the same default onCreate uses.
            sort = extras.getString("sort", "");
            page = 0;
            loadComments();
        }
    }

    EndlessScrollListener connectRecyclerView(LinearLayoutManager layoutManager) {
        EndlessScrollListener scroll = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasMorePages) {
                    loadComments();
                }
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scroll);
        // onCreate keeps this listener in endlessScrollListener.
        return scroll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adapter);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.listView);
        // The id, survey flag and sort order come from the extras of the intent that started the
        // screen.
        commentId = getIntent().getExtras().getString("id");
        surveyMode = getIntent().getExtras().getBoolean("survey", false);
        sort = getIntent().getExtras().getString("sort");
        if (sort == null) {
            sort = "";
        }
        if (surveyMode) {
            setupToolbar(toolbar, getString(R.string.page_comment_all), true, "dark");
        } else {
            setupToolbar(toolbar, getString(R.string.page_comment_detail), true, "dark");
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener is attached before the first load, so reaching the end of the list
        // can request page 1.
        endlessScrollListener = connectRecyclerView(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 0, which replaces the list and adapter instead of
                // appending.
                page = 0;
                loadComments();
            }
        });
        loadComments();
    }

    @Override
    public void onBackPressed() {
        // A request code below 4 opens MainActivity and closes this screen instead of going back
        // normally.
        int requestCode = this.getRequestCode();
        if (requestCode < 4) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_empty; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

}
