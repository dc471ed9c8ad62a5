/*
 * Shows a paged list of entries for one item, chosen by the "type" and "code" arguments, in a
 * RecyclerView with pull-to-refresh and endless scrolling. Every load goes through loadComments,
 * which asks MarketRepository for the page after lastKey. The answer is read on the UI thread from
 * the repository's static secondaryItems, secondaryHasMore and lastCursor. An empty lastKey marks
 * a first-page load, which replaces the list, while later pages are appended. hasMore decides
 * whether scrolling asks for another page.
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

import com.renvovia.ActivityDetail;
import com.renvovia.alarmkur.R;

import app.cell.EndlessScrollListener;
import app.core.DialogHelper;
import app.data.CellItem;
import app.data.Quote;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import java.util.ArrayList;

public class CommentsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    FeedAdapter adapter;
    /**
     * Rows on screen. After a first-page load this is the repository's secondaryItems list object
     * itself, and later pages are added to it.
     */
    ArrayList<CellItem> items;
    String type;
    String code;

    Quote market;
    private SwipeRefreshLayout swipeLayout;
    int page = 0;
    /**
     * Cursor sent with each request. An empty string asks for the first page and makes onSuccess
     * rebuild the adapter. It is set from the repository's lastCursor after every successful load.
     */
    String lastKey = "";
    /**
     * Starts false, so scrolling cannot trigger a load until an answer reports that more pages
     * exist.
     */
    boolean hasMore;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_bank);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        type = getArguments().getString("type");
        code = getArguments().getString("code");
        market = ActivityDetail.detailData;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging is driven by lastKey rather than the listener's page number, so only the
                // hasMore flag gates the request here.
                if (hasMore) {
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
        scrollListener = endlessScrollListener;


        recyclerView.addOnScrollListener(endlessScrollListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor first makes the answer replace the whole list instead of
                // appending to it.
                lastKey = "";
                loadComments();
            }
        });
        lastKey = "";
        // The first load starts as soon as the view exists, and it is always a first-page load.
        loadComments();

    }

    protected void loadComments() {
        // The indicator is turned on for every load, including scroll-triggered ones, and is
        // cleared in onSuccess and onError.
        swipeLayout.setRefreshing(true);

        // A new repository and callback are made for each load. Both callbacks return early when
        // the fragment has no activity, and they post their UI changes to the main thread.
        MarketRepository repo = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        // An empty cursor means the first page: replace the list instead of appending
                        if (items == null || lastKey.equals("")) {
                            items = MarketRepository.secondaryItems;
                            adapter = new FeedAdapter(getBaseActivity(), MarketRepository.secondaryItems);
                            recyclerView.setAdapter(adapter);
                        } else {
                            for (int i = 0; i < MarketRepository.secondaryItems.size(); i++) {
                                items.add(MarketRepository.secondaryItems.get(i));
                            }
                            // The start index is computed after appending. With 20 rows and a
                            // batch of 10, items grows to 30, and rows 20 to 29 are announced as
                            // inserted.
                            adapter.notifyItemRangeInserted(items.size() - MarketRepository.secondaryItems.size(), MarketRepository.secondaryItems.size());
                        }
                        // Paging state is updated only after the rows are merged, because the
                        // branch above must see the cursor that the request was sent with.
                        hasMore = MarketRepository.secondaryHasMore;
                        lastKey = MarketRepository.lastCursor;

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // On failure lastKey and hasMore keep their values, so a later scroll asks for the
                // same page again.
                e.printStackTrace();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                    }
                });
            }
        });

        // The type, code and current cursor together select the page that the repository fetches.
        repo.loadMoreByCode(type, code, lastKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the recycler_bank and swipeLayout views that onViewCreated looks
        // up.
        return inflater.inflate(R.layout.fragment_market_comments, container, false);
    }
}
