/*
 * Shows a paged, swipe-refreshable list of feed cells for the "type" argument, loaded through
 * ProfileService.loadInbox. onViewCreated only binds the views, the scroll listener and the
 * refresh gesture; loading starts from onResume, which restarts at page 0 every time the fragment
 * resumes. The success callback reads the page from ProfileService.itemsByType and whether more
 * pages exist from ProfileService.moreByType, both keyed by type, and stores the latter in hasMore
 * for the scroll listener. pageIndex decides whether the adapter is rebuilt or cells are appended.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.cell.EndlessScrollListener;
import app.core.DialogHelper;
import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;

import java.util.ArrayList;

/**
 * Paged list of ProfileService.itemsByType for the "type" value read from getArguments().
 */
public class BankTypeFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    FeedAdapter adapter;

    int pageIndex = 0;
    /**
     * After page 0 this is the list stored under type in itemsByType.
     */
    ArrayList<CellItem> items;
    String type;
    /**
     * Starts false, so scrolling requests nothing until a successful load has set it from
     * moreByType.
     */
    boolean hasMore;

    public BankTypeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every onResume call restarts from page 0. onViewCreated itself starts no fetch.
        pageIndex = 0;
        // onResume follows onViewCreated in the fragment lifecycle, so the views that fetchPage
        // uses are already bound.
        fetchPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_bank);
        refreshLayout = view.findViewById(R.id.swipeLayout);


        // Requires non-null arguments; "type" is both the request key for loadInbox and the key
        // the callback reads from the two maps.
        type = getArguments().getString("type");
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessScrollListener(layoutManager) {


            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging is gated by this fragment's own flag rather than a static ProfileService
                // flag, so each type pages independently.
                if( hasMore )
                    fetchPage();
            }

            // Both scroll hooks are empty, so, unlike the other lists, this one never jumps back
            // to the top.
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageIndex = 0;
                        // Back to page 0 so the callback rebuilds the adapter instead of appending
                        // the first page again.
                        fetchPage();
                    }
                }
        );

    }

    protected void fetchPage() {
        // Shown for each request and cleared in both callbacks.
        refreshLayout.setRefreshing(true);
        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // Updated on every success, so paging stops as soon as the latest page
                        // reports no more for this type.
                        hasMore = ProfileService.moreByType.get(type);
                        if( pageIndex==0 ) {
                            items = ProfileService.itemsByType.get(type);

                            // The adapter is built around the same mapped list that items now
                            // refers to.
                            adapter = new FeedAdapter(getBaseActivity(), ProfileService.itemsByType.get(type));
                            recyclerView.setAdapter(adapter);
                        } else {
                           for (int i = 0; i < ProfileService.itemsByType.get(type).size(); i++) {
                                    items.add(ProfileService.itemsByType.get(type).get(i));
                                // One notice per cell at the new last index; with 15 cells shown,
                                // the first appended one is position 15.
                                adapter.notifyItemInserted(items.size() - 1);
                            }
                        }
                        // Advanced only on success, so a failed page is requested again with the
                        // same number.
                        pageIndex++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                    }
                });
            }
        });


        // pageIndex is 0 after onResume or a refresh, and higher after each successful
        // scroll-triggered page.
        profileService.loadInbox(type, pageIndex);
    }

}
