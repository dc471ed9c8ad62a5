/*
 * Shows the investment alarms list as one tab of the investment screen. Each onResume asks
 * InvestmentRepository to load alarms. The success callback moves to the UI thread, hides the
 * progress bar and builds a FeedAdapter over the repository's static alarms list. The alarm button
 * opens the add-alarm screen and passes the TRY total change from the repository's static
 * investment summary, so a summary must already have been loaded.
 */
package app.bank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.InvestmentAddAlarmActivity;
import com.renvovia.alarmkur.R;

import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;

import java.util.ArrayList;

public class InvestmentAlarmsFragment extends BaseFragment implements View.OnClickListener {

    FeedAdapter adapter;
    ArrayList<CellItem> items;
    TextView transactionCount;
    TextView totalVolume;
    LinearLayout headerLayout;
    ImageButton alarmButton;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investment_alarms, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alarmButton = view.findViewById(R.id.alarmBtn);
        alarmButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);

        transactionCount = view.findViewById(R.id.transactionCount);
        totalVolume = view.findViewById(R.id.totalTransactionVolume);
        headerLayout = view.findViewById(R.id.headerLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAlarms(false);
    }

    protected void loadAlarms(boolean showLoading) {

        // The callback reads InvestmentRepository.alarms, a static field, so it shows whatever the
        // repository stored for the last completed load rather than a value passed to onSuccess.
        InvestmentRepository api = new InvestmentRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

                // View updates are posted with runOnUiThread so they run on the main thread
                // whichever thread delivers onSuccess.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);
                        items = InvestmentRepository.alarms;
                        // A new adapter and layout manager are set on each load, replacing the
                        // previous ones instead of updating them in place.
                        adapter = new FeedAdapter(getBaseActivity(), items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        // The header is hidden only when the first cell has the value 28; an empty
                        // list or any other first cell leaves the header's visibility as it was.
                        if(items.size() > 0 && items.get(0).cell == 28){
                            headerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors are only printed, so the progress bar keeps its state and the list keeps
                // its previous contents.
                e.printStackTrace();
            }
        });

        api.loadAlarms();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.alarmBtn: {

                Intent myIntent = new Intent(getContext(), InvestmentAddAlarmActivity.class);
                // The extra comes from trySummary, so it is the TRY figure whatever currency the
                // parent screen currently shows.
                myIntent.putExtra("total", InvestmentRepository.investment.trySummary.totalChange);
                getContext().startActivity(myIntent);

            }
            break;
        }
    }
}
