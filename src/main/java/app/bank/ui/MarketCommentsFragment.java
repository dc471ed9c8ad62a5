/*
 * Shows a paged list of comments for one market item. The "type" and "code" arguments choose what
 * loadComments requests from MarketRepository. Each success rebuilds a FeedAdapter over
 * MarketRepository.pagedItems and advances page, and a swipe refresh resets page to 0 before
 * loading. Errors clear the spinner and show a warning dialog while the activity is alive.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.ActivityDetail;
import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.data.Quote;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

@SuppressWarnings("ConstantConditions")
public class MarketCommentsFragment extends BaseFragment {

    FeedAdapter adapter;
    String type;
    String code;
    Quote detail;
    /**
     * The next page to request. It starts at 0 and rises by one after each successful load, so
     * after the first load it is 1.
     */
    int page = 0;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_comments, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_bank);
        swipeLayout = view.findViewById(R.id.swipeLayout);

        // The arguments bundle must be set before the view is created, because getArguments() is
        // used without a null check.
        type = getArguments().getString("type");
        code = getArguments().getString("code");

        detail = ActivityDetail.detailData;

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadComments();
            }
        });

        loadComments();
    }

    /**
     * Each call requests the current page; a swipe refresh starts again at page 0. The adapter is rebuilt over
     * MarketRepository.pagedItems every time.
     */
    protected void loadComments() {
        swipeLayout.setRefreshing(true);

        MarketRepository api = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);

                        // The adapter always wraps the repository's static pagedItems, so what it
                        // shows depends on how MarketRepository fills that list for each page.
                        adapter = new FeedAdapter(getBaseActivity(), MarketRepository.pagedItems);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
                        // It rises only on success, so after a failure the next call asks for the
                        // same page again.
                        page ++;
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        swipeLayout.setRefreshing(false);
                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                    });
                }
            }
        });

        api.loadMoreByType(type, code, page);
    }
}
