/*
 * Lists the portfolio's holdings in the first investment tab. loadItems turns on the swipe spinner
 * and asks InvestmentRepository for the summary. On the UI thread it refreshes the parent's
 * totals, then either shows an empty-state cell built from the summary's details message or builds
 * an InvestmentAdapter over the items. Loads start from onViewCreated, onResume, a swipe refresh
 * and the adapter's action listener. A scroll listener keeps the list at the top while the
 * parent's app bar is expanded, using InvestmentFragment's static flag.
 */
package app.bank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.InvestmentAddAlarmActivity;
import com.renvovia.alarmkur.R;

import app.cell.EmptyCell;
import app.cell.EndlessScrollListener;
import app.data.AlertMessage;
import app.data.Portfolio;
import app.feed.InvestmentAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;
import app.list.ExpandableRecyclerAdapter;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class InvestmentItemsFragment extends BaseFragment implements View.OnClickListener {

    InvestmentAdapter adapter;
    ArrayList<Portfolio.PortfolioItem> items;
    /**
     * Rebuilt each time a load returns an empty list.
     */
    EmptyCell emptyView;

    private SwipeRefreshLayout swipeLayout;
    private LinearLayout emptyLayout;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investment_items, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        emptyLayout = view.findViewById(R.id.empyLayout);

        // onViewCreated calls this, and so does onResume, so opening the tab starts two summary
        // loads.
        loadItems();

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });

        // Page loading is left empty; the listener is used only for its scroll-direction
        // callbacks.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
            }

            @Override
            public void onScrollUp() {
                // While the investment app bar is not collapsed, a scroll in either direction snaps
                // the list back to the top.
                if(!InvestmentFragment.isAppBarCollapsed){
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onScrollDown() {
                if(!InvestmentFragment.isAppBarCollapsed) {
                    recyclerView.scrollToPosition(0);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    /**
     * Uses loadSummary, the same request the parent screen makes, and reads
     * InvestmentRepository.investment once it succeeds.
     */
    protected void loadItems(){

        // The spinner is turned off in the success path after the isAdded() check, and in onError.
        swipeLayout.setRefreshing(true);

        InvestmentRepository api = new InvestmentRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

                // Returns before anything is posted when the activity is gone, so the spinner is
                // left as it is.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // When isAdded() is false the run stops here and the refresh spinner stays
                        // on.
                        if(!isAdded()) return;

                        swipeLayout.setRefreshing(false);

                        // Header totals are updated before the list. Any exception, such as a
                        // failed cast of getParentFragment(), is swallowed so the list still
                        // renders.
                        try {
                            InvestmentFragment investFragment = (InvestmentFragment)getParentFragment();
                            investFragment.updateTotals();
                        }catch (Exception e){
                            
                        }

                        items = InvestmentRepository.investment.items;
                        // An empty list swaps swipeLayout for emptyLayout. The empty cell is added
                        // only when details is non-null; otherwise emptyLayout keeps whatever
                        // views it held before.
                        if(items.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);

                            emptyView = new EmptyCell(emptyLayout.getContext());
                            AlertMessage alert = InvestmentRepository.investment.details;
                            if(alert != null) {
                                emptyView.setEmptyItem(alert);
                                emptyLayout.removeAllViews();
                                emptyLayout.addView(emptyView);
                            }
                        }else {
                            swipeLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            // A new adapter is built on each load and replaces the previous one.
                            adapter = new InvestmentAdapter(getBaseActivity(), items);
                            adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener(){
                                @Override
                                public void onListItemExpanded(int position) {
                                }

                                @Override
                                public void onListItemCollapsed(int position) {
                                }
                            });

                            recyclerView.setAdapter(adapter);
                            // When the adapter reports a finished action, the whole list is
                            // reloaded, and that reload refreshes the parent's totals through the
                            // code above.
                            adapter.listener = new InvestmentAdapter.ActionListener() {
                                @Override
                                public void onActionDone() {

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadItems();
                                        }
                                    });
                                }
                            };
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {

                // The spinner is cleared only when isAdded() passes.
                if(!isAdded()) return;

                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });

                // The trace is printed whether or not the spinner was cleared.
                e.printStackTrace();
            }
        });

        api.loadSummary();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.alarmBtn: {

                // The same "total" extra as the alarms tab passes.
                Intent myIntent = new Intent(getContext(), InvestmentAddAlarmActivity.class);
                myIntent.putExtra("total", InvestmentRepository.investment.trySummary.totalChange);
                getContext().startActivity(myIntent);

            }
            break;
        }
    }
}
