/*
 * Shows a paged, swipe-refreshable list of feed cells for the category in the "auid" argument,
 * loaded through ProfileService.loadFollowers. onViewCreated binds the views, installs an
 * endless-scroll listener and a refresh gesture, and requests page 0. fetchPage passes pageIndex
 * to the service; the callback then reads the page from the static ProfileService.followers on the
 * UI thread. On page 0 the adapter is rebuilt around that list; on later pages up to 20 cells are
 * appended one by one. pageIndex is advanced only by a successful load and reset to 0 by a
 * refresh.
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
 * Paged feed list backed by ProfileService.followers, filtered by the category taken from
 * the "auid" argument.
 */
public class BankCommentsFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    /**
     * Replaced on each page-0 success; later pages only send it insertion notices.
     */
    FeedAdapter adapter;

    /**
     * Page number sent with the next request; 0 selects the rebuild branch in the callback.
     */
    int pageIndex = 0;
    ArrayList<CellItem> items;

    String category;

    public BankCommentsFragment() {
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

        // Requires non-null arguments; the "auid" string is the category sent with every page
        // request.
        category = getArguments().getString("auid");

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        // The inherited scrollListener field is assigned here and then registered with the
        // RecyclerView.
        scrollListener = new EndlessScrollListener(layoutManager) {


            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Further pages are requested only while ProfileService.hasMoreFollowers is true.
                if (ProfileService.hasMoreFollowers)
                    fetchPage();
            }

            @Override
            public void onScrollUp() {
                // While the static ProfileFragment.appBarCollapsed is false, any scroll jumps back
                // to position 0.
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
                        // Back to page 0 so the callback swaps in a new adapter instead of
                        // appending the first page again.
                        pageIndex = 0;
                        fetchPage();
                    }
                }
        );

        pageIndex = 0;
        fetchPage();
    }

    protected void fetchPage() {
        // Shown for every request and cleared in both callbacks.
        refreshLayout.setRefreshing(true);
        // One ProfileService per request; results come back through static ProfileService fields,
        // which onSuccess reads.
        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // Nothing is updated once getActivity() is null or finishing.
                if (getActivity() == null || getActivity().isFinishing()) return;

                // Views are changed only inside runOnUiThread, keeping that work on the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // Page 0 makes items the same list as ProfileService.followers, so later
                        // appends go into that shared list.
                        if (pageIndex == 0) {
                            items = ProfileService.followers;

                            adapter = new FeedAdapter(getBaseActivity(), ProfileService.followers);
                            recyclerView.setAdapter(adapter);

                        } else {
                            for (int i = 0; i < ProfileService.followers.size(); i++) {
                                // At most 20 cells are appended per page: with 35 entries, indices
                                // 0 to 19 are added and the loop stops when i reaches 20.
                                if (i > 19)
                                    break;
                                items.add(ProfileService.followers.get(i));
                                // Reports a single inserted position, the current last index; with
                                // 20 cells shown the first appended one is position 20.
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
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        refreshLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                    });
                }
            }
        });


        // Sends the "auid" category and the current pageIndex, which is 0 for the initial load and
        // after a refresh.
        profileService.loadFollowers(category, pageIndex);
    }

}
