/*
 * Shows the investment transaction history in the third tab. loadLogs asks InvestmentRepository
 * for the logs. On the UI thread it builds a FeedAdapter over the static logs list, fills the
 * count and TRY volume header, and shows a delete button only when logCount is non-zero. Deleting
 * asks for confirmation with the repository's deleteMessage and sends deleteId to
 * deleteInvestment. On success it reloads the logs and asks the parent InvestmentFragment to
 * reload its summary.
 */
package app.bank.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.core.UiHelper;
import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("ConstantConditions")
public class InvestmentLogsFragment extends BaseFragment {

    FeedAdapter adapter;
    ArrayList<CellItem> items;
    TextView transactionCount;
    TextView totalVolume;

    Button deleteButton;
    SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investment_logs, container, false);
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

        transactionCount = view.findViewById(R.id.transactionCount);
        totalVolume = view.findViewById(R.id.totalTransactionVolume);
        deleteButton = view.findViewById(R.id.buttonDelete);

        // The first load happens here, and a swipe refresh repeats it.
        loadLogs(false);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadLogs(true);
            }
        });
    }

    protected void loadLogs(boolean showLoading){

        // The spinner is cleared at the start of the success runnable, or on an error.
        swipeLayout.setRefreshing(true);

        // The success runnable reads logs, logCount, totalVolume, deleteId and deleteMessage from
        // static repository fields, so all of them reflect the latest completed log load.
        InvestmentRepository api = new InvestmentRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

                getActivity().runOnUiThread(new Runnable() {

                    public void run() {

                        swipeLayout.setRefreshing(false);

                        items = InvestmentRepository.logs;
                        adapter = new FeedAdapter(getBaseActivity(), items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                        // For example, a logCount of 5 shows "5 İşlem". The volume is always
                        // formatted as TRY.
                        transactionCount.setText(InvestmentRepository.logCount + " İşlem");
                        totalVolume.setText(UiHelper.formatCurrency(InvestmentRepository.totalVolume, "TRY"));

                        // The button is hidden at zero. Otherwise a listener is set again on each
                        // load and replaces the earlier one.
                        if(InvestmentRepository.logCount == 0) {
                            deleteButton.setVisibility(View.GONE);
                        } else {
                            deleteButton.setVisibility(View.VISIBLE);
                            deleteButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    final DialogInterface.OnClickListener dialogClickListenerYesNo = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            HashMap<String, String> request = new HashMap<>();
                                            // The id is read from the static deleteId when the
                                            // user confirms, not when the button was shown.
                                            request.put("id", InvestmentRepository.deleteId);

                                            InvestmentRepository api = new InvestmentRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                                @Override
                                                public void onSuccess() {

                                                    getActivity().runOnUiThread(new Runnable() {

                                                        public void run() {

                                                            loadLogs(true);

                                                            InvestmentFragment investmentFragment = (InvestmentFragment) getParentFragment();
                                                            // Passing true refreshes the parent's totals but
                                                            // keeps its existing tab adapter, so this tab is not
                                                            // rebuilt.
                                                            investmentFragment.loadInvestments(true);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });

                                            api.deleteInvestment("log", request);
                                        }
                                    };

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                                    // The message is the string resource followed directly by
                                    // deleteMessage, with no separator. setCancelable(false) keeps
                                    // back presses and outside touches from dismissing it, and the
                                    // cancel button only closes it.
                                    builder.setMessage(getString(R.string.investment_log_delete) + InvestmentRepository.deleteMessage)
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.modal_message_ok), dialogClickListenerYesNo)
                                            .setNegativeButton(getString(R.string.modal_message_cancel), null).show();
                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> swipeLayout.setRefreshing(false));
                }
            }
        });

        api.loadLogs();
    }
}
