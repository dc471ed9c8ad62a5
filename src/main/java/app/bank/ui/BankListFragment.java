/*
 * Shows the feed items of a viewed profile, for the category in the "auid" argument, as a paged,
 * swipe-refreshable list. The first page is taken from the already loaded
 * ProfileService.viewedProfile when one exists and no refresh has been forced; otherwise fetchPage
 * calls ProfileService.loadProfile and its callback reads the page back from viewedProfile.items.
 * A swipe refresh and the adapter's changeListener both reset pageIndex to 0 and set forceRefresh,
 * so the reload goes to the network. pageIndex and items are shared between fetchPage and its
 * callbacks and decide whether the adapter is rebuilt or a page is appended.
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
import app.data.UserProfile2;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;

import java.util.ArrayList;

public class BankListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    FeedAdapter adapter;

    int pageIndex = 0;
    /**
     * After page 0 this is the viewed profile's own items list, so later pages are appended into
     * that list.
     */
    ArrayList<CellItem> items;

    String category;
    String type;
    String code;

    /**
     * Set by a swipe refresh or by the adapter's change listener; nothing in this class clears it,
     * so once true, every later page-0 fetch skips the cached profile.
     */
    boolean forceRefresh;

    public BankListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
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

        // getArguments() has to be non-null; "auid" is the category passed to loadProfile.
        category = getArguments().getString("auid");

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        // The inherited scrollListener field is assigned here and registered below.
        scrollListener = new EndlessScrollListener(layoutManager) {


            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging continues only while the static ProfileService.hasMoreProfiles is true.
                if (ProfileService.hasMoreProfiles)
                    fetchPage();
            }

            @Override
            public void onScrollUp() {
                // Both scroll directions return to the top while ProfileFragment.appBarCollapsed
                // is false.
                if (!ProfileFragment.appBarCollapsed)
                    recyclerView.scrollToPosition(0);
            }

            @Override
            public void onScrollDown() {
                if (!ProfileFragment.appBarCollapsed)
                    recyclerView.scrollToPosition(0);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageIndex = 0;
                        // forceRefresh makes fetchPage skip the cached viewedProfile and request
                        // page 0 again.
                        forceRefresh = true;
                        fetchPage();
                    }
                }
        );

        type = getArguments().getString("type");
        code = getArguments().getString("code");

        pageIndex = 0;
        fetchPage();
    }

    protected void fetchPage() {
        // Shown for both the cached and the network path, and cleared in every branch that posts
        // UI work.
        refreshLayout.setRefreshing(true);
        // First page: reuse the profile that is already loaded
        if (pageIndex <= 0 && !forceRefresh && ProfileService.viewedProfile != null) {
            // When viewedProfile is null, the first page is requested from the network below.
            items = new ArrayList<>();
            UserProfile2 profile = ProfileService.viewedProfile;
            if( profile != null ) {
                // The adapter displays the profile's list directly, with no copy made here.
                items = profile.items;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new FeedAdapter(getBaseActivity(), items);
                        // When the adapter reports an action as done, the list is reloaded from
                        // page 0 over the network, since forceRefresh is set first.
                        adapter.changeListener = new FeedAdapter.OnActionDoneListener() {
                            @Override
                            public void onDone() {
                                pageIndex = 0;
                                forceRefresh = true;
                                fetchPage();
                            }
                        };
                        recyclerView.setAdapter(adapter);
                        refreshLayout.setRefreshing(false);
                    }
                });

                // Advancing to 1 makes the next scroll-triggered fetch fail the cached-profile
                // test and request page 1 from loadProfile.
                pageIndex++;
            }
            // The cached path returns before any ProfileService is created, so no request is sent
            // for it.
            return;
        }
        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // Only a null activity stops the update here; unlike the other list fragments, a
                // finishing activity is not checked.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pageIndex == 0) {
                            // A network page 0 again adopts viewedProfile.items as the displayed
                            // list and gets the same reload listener as the cached path.
                            items = ProfileService.viewedProfile.items;

                            adapter = new FeedAdapter(getBaseActivity(), items);
                            adapter.changeListener = new FeedAdapter.OnActionDoneListener() {
                                @Override
                                public void onDone() {
                                    pageIndex = 0;
                                    forceRefresh = true;
                                    fetchPage();
                                }
                            };
                            recyclerView.setAdapter(adapter);
                            refreshLayout.setRefreshing(false);
                        } else {
                            for (int i = 0; i < ProfileService.viewedProfile.items.size(); i++) {
                                items.add(ProfileService.viewedProfile.items.get(i));
                            }
                            // The inserted range starts at the old size: with 20 items shown and a
                            // page of 10, items grows to 30 and positions 20 to 29 are reported in
                            // one call.
                            adapter.notifyItemRangeInserted(items.size() - ProfileService.viewedProfile.items.size(), ProfileService.viewedProfile.items.size());
                            refreshLayout.setRefreshing(false);
                        }

                        // Advanced only on success; after an error the same page number is
                        // requested again.
                        pageIndex++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors clear the spinner and show a generic warning dialog; the
                        // exception itself is not logged here.
                        refreshLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                    }
                });
            }
        });


        // Page 0 reaches this call only when no profile was cached or a refresh was forced.
        profileService.loadProfile(category, pageIndex);
    }

}
