/*
 * Shows a paged post feed in a RecyclerView with pull-to-refresh, endless scrolling, a filter
 * spinner that picks the feed type, and a search field that opens SearchActivity. loadPosts starts
 * a FeedApi request for a type from pageCursor with a PostsLoadCallback. The PostsLoadRunnable
 * that callback posts writes back into posts, postsAdapter, pageCursor and hasMore here. An empty
 * pageCursor makes the next load start over and replace the list, and the swipeRefresh refreshing
 * state also serves as the in-flight flag that blocks automatic loads.
 */
package app.bank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.BaseActivity;
import com.renvovia.SearchActivity;
import com.renvovia.WriteCommentActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import app.cell.EndlessScrollListener;
import app.core.UiHelper;
import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.FeedApi;

import java.util.ArrayList;
import java.util.Arrays;

public class SocialFragment extends BaseFragment {
    RecyclerView recyclerView;
    ArrayList<CellItem> posts;
    FeedAdapter postsAdapter;
    SwipeRefreshLayout swipeRefresh;
    EditText keywordInput;
    RelativeLayout banner;
    Button legalWarningButton;
    LinearLayout searchBar;
    View borderSearch;
    ImageView searchButton, filterButton;
    String pageCursor = "";
    int searchPage = 0;
    Spinner filterSpinner;

    /**
     * hasMore comes from the last applied reply and gates onLoadMore; every loadPosts call clears
     * isSearching.
     */
    boolean isSearching = false, hasMore;
    /**
     * feedType is "all", "followings", "onlyme" or "verified" as set by updateFeedType, or the
     * value of the "type" argument.
     */
    String feedType = "all", initialType = "all";
    /**
     * These labels must match the cases in updateFeedType and the saved filter, because the saved
     * label is looked up here by indexOf.
     */
    private String[] filterOptions = {"Tüm Yorumlar", "Doğrulanmış Kullanıcılar", "Takip Ettiklerim", "Bana Özel"};

    ArrayList<String> topicIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicIds.add("153573");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social, container, false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_social, menu);
        UiHelper.showTipOnce("comment", getBaseActivity(), R.id.action_comment, "Yorum Yaz", getString(R.string.tip_comment));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resetting the cursor makes the load replace the list. The load is not manual, so it is
        // skipped while another load is running.
        if (item.getItemId() == R.id.action_refresh) {
            pageCursor = "";
            loadPosts(feedType, false);
            return true;
        }
        if (item.getItemId() == R.id.action_comment) {
            if (new UiHelper().requireLogin(getBaseActivity(), false, "commentNew"))
                startActivity(new Intent(getBaseActivity(), WriteCommentActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();
        // While searching, every resume reloads from the first page. Otherwise a reload happens
        // only when the static BaseActivity.isRefreshing is set, and the flag is cleared after
        // use.
        if (isSearching) {
            pageCursor = "";
            loadPosts(feedType, false);
        } else {
            if (getBaseActivity() != null) {
                if (BaseActivity.isRefreshing) {
                    pageCursor = "";
                    loadPosts(feedType, false);
                    BaseActivity.isRefreshing = false;
                }
            }
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipeLayout);
        searchButton = view.findViewById(R.id.btnSearch);
        filterButton = view.findViewById(R.id.btnFilter);
        legalWarningButton = view.findViewById(R.id.legalWarning);
        keywordInput = view.findViewById(R.id.keyword);
        searchBar = view.findViewById(R.id.searchBar);
        borderSearch = view.findViewById(R.id.borderSearch);
        filterSpinner = view.findViewById(R.id.filter);
        banner = view.findViewById(R.id.noktaBanner);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterSpinner.performClick();
            }
        });

        // The "type" argument replaces the default "all"; only the "all" feed keeps the search bar
        // and filter spinner.
        if (getArguments() != null) {
            feedType = getArguments().getString("type");
            initialType = getArguments().getString("type");

        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());

        recyclerView.setLayoutManager(layoutManager);

        final EndlessScrollListener endlessScrollListener = scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The next page loads only when the last reply reported more and no load is
                // running. pageCursor is not reset, so the result is appended.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    if (isSearching) openSearch(keywordInput.getText().toString());
                    else loadPosts(feedType, false);
                }

            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);

        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes manually=true because SwipeRefreshLayout is already refreshing when it
                // calls onRefresh, which would otherwise make loadPosts return at once.
                pageCursor = "";
                loadPosts(feedType, true);
            }
        });

        if (!feedType.equals("all")) {
            searchBar.setVisibility(View.GONE);
        } else {
            filterSpinner.setOptions(filterOptions);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen label is saved first, because updateFeedType reads the type back
                    // from the saved filter.
                    getBaseActivity().saveFilter(parent.getSelectedItem().toString());
                    String previousType = feedType;
                    updateFeedType();
                    // A new type loads even while the previous type's load is in flight.
                    loadPosts(feedType, !feedType.equals(previousType));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Restores the spinner to the position of the saved filter label in filterOptions.
            filterSpinner.setSelection(Arrays.asList(filterOptions).indexOf(getBaseActivity().getFilter()));
        }

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query reloads the feed from the first page; any other query resets
                    // searchPage and opens SearchActivity. Returning false leaves the editor's own
                    // handling of the action in place.
                    if (textView.getText().toString().equals("")) {
                        pageCursor = "";
                        loadPosts(feedType, false);
                    } else {
                        searchPage = 0;
                        openSearch(textView.getText().toString());
                    }
                }
                return false;
            }

        });

        // For the "all" feed the saved filter picks the real type before the first load.
        if (feedType.equals("all")) {
            updateFeedType();
        }

        pageCursor = "";

        loadPosts(feedType, false);

        // The first visit shows the legal warning once; the button shows it again.
        getBaseActivity().showLegalWarning(false);

        legalWarningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().showLegalWarning(true);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keywordInput.getVisibility() == View.GONE) {
                    keywordInput.setVisibility(View.VISIBLE);
                    legalWarningButton.setVisibility(View.GONE);
                    filterSpinner.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    borderSearch.setVisibility(View.VISIBLE);
                    keywordInput.requestFocus();
                } else {
                    keywordInput.setVisibility(View.GONE);
                    legalWarningButton.setVisibility(View.VISIBLE);
                    filterSpinner.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                    borderSearch.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * Maps the saved filter label to a feed type: "Takip Ettiklerim" gives "followings", and any
     * label not listed gives "all". It also clears pageCursor so the next load starts over.
     */
    void updateFeedType() {
        String currentFilter = getBaseActivity().getFilter();
        switch (currentFilter) {
            case "Takip Ettiklerim":
                feedType = "followings";
                break;
            case "Bana Özel":
                feedType = "onlyme";
                break;
            case "Doğrulanmış Kullanıcılar":
                feedType = "verified";
                break;
            default:
                feedType = "all";
                break;
        }
        pageCursor = "";
    }

    /**
     * manually=true bypasses the in-flight check. With false the call returns while the spinner
     * shows, so an endless-scroll trigger during a load does nothing.
     */
    protected void loadPosts(String type, boolean manually) {
        if (swipeRefresh.isRefreshing() && !manually) {
            return;
        }

        isSearching = false;

        // Set before the request so that later non-manual calls are blocked until the runnable or
        // onError clears it.
        swipeRefresh.setRefreshing(true);

        // The type goes into the callback, so results are read for the requested type, and
        // PostsLoadRunnable drops them if feedType changed before the reply arrived.
        FeedApi postListApi = new FeedApi(getBaseActivity(), new PostsLoadCallback(this, type));
        postListApi.loadFeed(type, pageCursor);
    }

    /**
     * The keyword is passed to SearchActivity as the "keyword" extra. onLoadMore also calls this
     * while isSearching is set.
     */
    protected void openSearch(String keyword) {
        Intent intent = new Intent(getBaseActivity(), SearchActivity.class);
        Bundle extras = new Bundle();
        extras.putString("keyword", keyword);
        intent.putExtras(extras);
        startActivity(intent);
    }

}
