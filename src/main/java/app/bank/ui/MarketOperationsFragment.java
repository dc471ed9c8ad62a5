/*
 * Shows a summary of operations for one code and type, one date range at a time, with buttons that
 * step to the next or previous range. The code and type come from the fragment arguments. The
 * requested date starts null and is afterwards taken from the last loaded summary's next or prev
 * value. Every load goes through loadOperations, which asks MarketRepository for the summary and
 * then reads it back from the static summaryByType map under the same type. Loads run on every
 * resume, on swipe and on each step button.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.DialogHelper;
import app.data.RangeSummary;
import app.feed.FeedAdapter;
import app.feed.TransactionAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import com.renvovia.alarmkur.R;

public class MarketOperationsFragment extends BaseFragment  implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    TransactionAdapter groupAdapter;
    FeedAdapter itemAdapter;
    ImageButton nextButton;
    ImageButton previousButton;
    TextView dateText;
    /**
     * Last successfully loaded summary; it supplies the header title and the next and prev dates
     * for the step buttons.
     */
    RangeSummary operations;
      String code;
    String type;
    /**
     * Date sent with the request; it is null on the first load and is then set only by the step
     * buttons.
     */
    String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_market_operations, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, using whatever date was last stepped to. This
        // relies on onViewCreated having already found refreshLayout and the list.
        loadOperations();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle  savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.swipeLayout);

        // Read here, before the first onResume load needs them.
        code = getArguments().getString("code");
        type = getArguments().getString("type");

        dateText = view.findViewById(R.id.date);
        nextButton = view.findViewById(R.id.nextBtn);
        previousButton = view.findViewById(R.id.previousBtn);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOperations();
            }
        });
    }


    protected void loadOperations() {
        refreshLayout.setRefreshing(true);

      new MarketRepository(getBaseActivity(),
                new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {

                        // If the fragment has been detached by the time data arrives, the result
                        // is dropped.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                operations = MarketRepository.summaryByType.get(type);
                                // cell type 28 is shown as a flat list, anything else as grouped ranges
                                if(operations.ranges.size() > 0 && operations.ranges.get(0).items.size() > 0 && operations.ranges.get(0).items.get(0).cell == 28){
                                    // In this mode only the first range's items are shown, and any
                                    // further ranges are not displayed.
                                    itemAdapter = new FeedAdapter(getBaseActivity(), operations.ranges.get(0).items);
                                    recyclerView.setAdapter(itemAdapter);
                                }else{
                                    // This branch also handles an empty ranges list or a first
                                    // range with no items, because the flat-list test fails then.
                                    groupAdapter = new TransactionAdapter(getBaseActivity(), operations.ranges);
                                    recyclerView.setAdapter(groupAdapter);
                                }

                                // The header shows the summary's own title, not the date that was
                                // requested.
                                dateText.setText(operations.title);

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
                                // Every failure shows the same generic error dialog, whatever the
                                // exception was.
                                new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                            }
                        });
                    }
                }
        ).loadSummary(code, type, date);
    }

    @Override
    public void onClick(View v) {
        // Before the first load there is no date to step from.
        if (operations == null) return;
        switch (v.getId()) {
            case R.id.nextBtn:
                // If the summary has no next value, date becomes null and the request goes out as
                // it did on the first load.
                date = operations.next;
                loadOperations();
                break;
            case R.id.previousBtn:
                date = operations.prev;
                loadOperations();
                break;

        }
    }

}
