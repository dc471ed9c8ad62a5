/*
 * Renders the detail screen of one quoted item: price bounds, a line chart with range buttons, a
 * vote bar, a portfolio toggle, buy and sell price dialogs, and links to related screens. The
 * starting data is the host's static ActivityDetail.detailData. After a successful refresh, vote
 * or order, market is replaced by MarketRepository.detail and updateView redraws everything. Each
 * network call takes a LoadCallback, which posts its work to the UI thread only while the fragment
 * still has an activity. updateView ends by clicking one range button, so every redraw also
 * requests chart data through loadChart, and loadChart writes MarketRepository.operations into
 * market.values.
 */
package app.bank.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.ActivityDetail;
import com.renvovia.ActivityItemGraph;
import com.renvovia.AddAlarmActivity;
import com.renvovia.MarketOperationActivity;
import com.renvovia.alarmkur.R;
import com.github.mikephil.charting.charts.LineChart;

import app.cell.NumpadAmountDialog;
import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.IntentNavigator;
import app.core.UiHelper;
import app.data.Quote;
import app.feed.FeedAdapter;
import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import java.util.HashMap;

public class MarketDetailFragment extends BaseFragment implements View.OnClickListener {

    Button upButton;
    Button downButton;
    TextView maxValue;
    TextView minValue;
    TextView previousValue;
    TextView voteTitle;
    TextView voteCount;
    TextView votePercentage;
    ProgressBar voteProgress;
    ImageButton alarmButton;
    LineChart chart;
    /**
     * type and code come from the fragment arguments and drive loadDetail, loadChart and the alarm
     * screen. Votes and orders instead send market.code and market.type.
     */
    String type;
    String code;
    Quote market;
    ImageButton portfolioButton;
    Button dailyButton, weeklyButton, monthlyButton, yearlyButton;
    TextView transactionTitle;
    SwipeRefreshLayout swipeLayout;
    FeedAdapter adapter;
    private RecyclerView recyclerView;
    ImageButton graphButton;
    TextView valueLabel;
    Button marketOpButton;
    RelativeLayout bannerLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView = view.findViewById(R.id.recycler_bank);
        type = getArguments().getString("type");
        code = getArguments().getString("code");
        market = ActivityDetail.detailData;


        upButton = view.findViewById(R.id.upBtn);
        marketOpButton = view.findViewById(R.id.marketOpButtton);
        downButton = view.findViewById(R.id.downBtn);
        valueLabel = view.findViewById(R.id.textView2);
        graphButton = view.findViewById(R.id.btnGraph);
        maxValue = view.findViewById(R.id.maxValue);
        minValue = view.findViewById(R.id.minValue);
        alarmButton = view.findViewById(R.id.alarmBtn);
        previousValue = view.findViewById(R.id.previousValue);
        portfolioButton = view.findViewById(R.id.portfolioBtn);
        voteProgress = view.findViewById(R.id.voteProgress);
        voteCount = view.findViewById(R.id.voteCount);
        votePercentage = view.findViewById(R.id.votePercentage);
        voteTitle = view.findViewById(R.id.voteTitle);
        chart = view.findViewById(R.id.chart);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        transactionTitle = view.findViewById(R.id.transactonTitle);
        dailyButton = view.findViewById(R.id.dailyBtn);
        weeklyButton = view.findViewById(R.id.weeklyBtn);
        yearlyButton = view.findViewById(R.id.yearlyBtn);
        monthlyButton = view.findViewById(R.id.monthlyBtn);
        bannerLayout = view.findViewById(R.id.noktaBanner);
        // Monthly is marked before any click listener is attached, so no chart load starts here.
        // updateView later picks the range from market.graph.
        monthlyButton.setSelected(true);

        dailyButton.setOnClickListener(this);
        weeklyButton.setOnClickListener(this);
        yearlyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        portfolioButton.setOnClickListener(this);
        graphButton.setOnClickListener(this);
        view.findViewById(R.id.buyBtn).setOnClickListener(this);
        view.findViewById(R.id.sellBtn).setOnClickListener(this);
        // The buy/sell title opens the item's buy and sell operations by price range.
        transactionTitle.setOnClickListener(v -> startActivity(new Intent(getActivity(), MarketOperationActivity.class).putExtra("code", code)));
        // The screen is drawn here only when detailData is already set. Otherwise the views keep
        // their layout contents until an updateView call from a later successful load.
        market = ActivityDetail.detailData;
        if (market != null)
            updateView();


        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe reloads both this fragment's detail and the host activity's data. The
                // spinner is cleared by loadDetail's answer.
                loadDetail();
                if(getActivity() != null) {
                    ((ActivityDetail) getActivity()).loadData(true);
                }

            }
        });


    }

    void updateView() {

        // Items whose type is "stock" label the third value as the session opening. All other
        // types label it as the previous value.
        if (market.type.equals("stock")) {
            valueLabel.setText(getString(R.string.seance_opening));
        } else {
            valueLabel.setText(getString(R.string.previous_value));
        }

        maxValue.setText(FormatUtils.formatTrNumber(market.max, 0));
        minValue.setText(FormatUtils.formatTrNumber(market.min, 0));
        previousValue.setText(FormatUtils.formatTrNumber(market.latest, 0));
        // The portfolio button's selected state mirrors market.already.
        if (market.already)
            portfolioButton.setSelected(true);
        else
            portfolioButton.setSelected(false);
        // The list adapter is replaced only when extraItems has rows. With a null or empty list,
        // any adapter set by an earlier render stays.
        if (market.extraItems != null && market.extraItems.size() > 0) {
            adapter = new FeedAdapter(getBaseActivity(), market.extraItems);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        }


        // The chart is first drawn from the detail's own values. The range click at the end of
        // this method then redraws it with the data for the chosen range.
        UiHelper.setupChart(getBaseActivity(), chart, market);
        // Only the larger side is shown, and a tie goes to the up side. With up 55 and down 45,
        // the text is "%55" followed by the up label, the bar turns green_blue and progress is 55.
        // The text colour changes only for users without a subscription, while the bar is tinted
        // in both cases.
        if (market.vote.up >= market.vote.down) {
            votePercentage.setText("%" + market.vote.up + " Artar");
            if (!getBaseActivity().hasSubscription()) {
                votePercentage.setTextColor(getResources().getColor(R.color.green_blue));
            }
            voteProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_blue), PorterDuff.Mode.SRC_IN);
            voteProgress.setProgress(market.vote.up);
        } else {
            votePercentage.setText("%" + market.vote.down + " Azalır");
            if (!getBaseActivity().hasSubscription()) {
                votePercentage.setTextColor(getResources().getColor(R.color.coral));
            }
            voteProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.coral), PorterDuff.Mode.SRC_IN);

            voteProgress.setProgress(market.vote.down);
        }
        voteCount.setText(market.vote.total + " Oy");
        voteTitle.setText(market.vote.title);


        // performClick runs onClick, which sets the button selection and loads that range's chart.
        // "threeweekly" selects the yearly button, whose click requests "threemonthly". Any other
        // value, including "daily", falls to the daily button.
        if (market.graph.equals("monthly")) {
            monthlyButton.performClick();
        } else if (market.graph.equals("weekly")) {
            weeklyButton.performClick();
        } else if (market.graph.equals("threeweekly")) {
            yearlyButton.performClick();
        } else
            dailyButton.performClick();

        marketOpButton.setText(market.marketOp.title);
        transactionTitle.setText(market.fullName + " Al / Sat");

        // The listener reads the market field when clicked, so it opens the link of the latest
        // data, not the data from this render.
        marketOpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market.marketOp.link));
                startActivity(browserIntent);

            }
        });
    }


    /**
     * The type parameter is "buy" or "sell" and hides the field of the same name. The price is
     * passed through UiHelper.normalizeNumber before sending. On success the screen is redrawn
     * from the server's detail, and members see a different success message. Failures are only
     * logged here.
     */
    void submitOrder(String type, String value) {
        HashMap<String, String> data = new HashMap<>();
        data.put("code", market.code);
        data.put("type", market.type);
        data.put("price", UiHelper.normalizeNumber(value));
        MarketRepository repo = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        market = MarketRepository.detail;
                        updateView();
                        if (getBaseActivity().isMember()) {
                            new DialogHelper().showSuccessDialog(getBaseActivity(), getString(R.string.success_market_op2), null);
                        } else {
                            new DialogHelper().showSuccessDialog(getBaseActivity(), getString(R.string.success_market_op), null);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        repo.submitBuySell(data, type);
    }


    /**
     * Loads the detail for the argument type and code. On success the swipe spinner is cleared
     * before the new data is drawn. On error only the spinner is cleared.
     */
    void loadDetail() {
        MarketRepository repo = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeLayout.setRefreshing(false);
                        market = MarketRepository.detail;
                        updateView();

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // MarketRepository shows the failure with its retry dialog.
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        });
        repo.loadDetail(type, code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables options-menu participation for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_detail, container, false);
    }

    /**
     * graph is the range key sent to the server, such as "daily", "weekly", "monthly" or
     * "threemonthly". The result overwrites market.values in place, so it stays in use until a new
     * detail object replaces market.
     */
    protected void loadChart(String graph) {
        MarketRepository repo = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // Results that arrive while the activity is gone or finishing are dropped.
                if (getActivity() == null || getActivity().isFinishing()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A range click can come before any market is loaded, and there is then no
                        // object to hold the values.
                        if (market == null) return;
                        market.values = MarketRepository.operations;

                        UiHelper.setupChart(getBaseActivity(), chart, market);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        repo.loadOperations(type, code, graph);
    }

    /**
     * direction is "1" for up and "2" for down, as sent from onClick. Nothing is sent without a
     * market, because code and type come from it.
     */
    void changeDirection(String direction) {
        if (market == null) return;
        HashMap<String, String> data = new HashMap<>();
        data.put("code", market.code);
        data.put("type", market.type);
        data.put("direction", direction);
        // The server's answer replaces market, so the vote counts, percentage and bar are redrawn
        // from it.
        MarketRepository repo = new MarketRepository(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        market = MarketRepository.detail;
                        updateView();

                    }
                });

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        repo.submitVote(data);
    }

    @Override
    public void onClick(View v) {
        // A return in this switch ends the handler just as a break would, since nothing follows
        // the switch.
        switch (v.getId()) {
            case R.id.upBtn:
                changeDirection("1");
                break;
            case R.id.dailyBtn:
                // Each range case selects only its own button, so exactly one of the four stays
                // selected, and then it loads that range.
                dailyButton.setSelected(true);
                weeklyButton.setSelected(false);
                yearlyButton.setSelected(false);
                monthlyButton.setSelected(false);
                loadChart("daily");
                break;
            case R.id.weeklyBtn:
                dailyButton.setSelected(false);
                weeklyButton.setSelected(true);
                yearlyButton.setSelected(false);
                monthlyButton.setSelected(false);
                loadChart("weekly");
                break;
            case R.id.monthlyBtn:
                dailyButton.setSelected(false);
                weeklyButton.setSelected(false);
                yearlyButton.setSelected(false);
                monthlyButton.setSelected(true);
                loadChart("monthly");
                break;
            case R.id.yearlyBtn:
                dailyButton.setSelected(false);
                weeklyButton.setSelected(false);
                yearlyButton.setSelected(true);
                monthlyButton.setSelected(false);
                loadChart("threemonthly");
                break;
            case R.id.downBtn:
                changeDirection("2");
                break;
            case R.id.portfolioBtn:
                if (market == null) return;
                // Toggles whether the item is in the portfolio. On success the button takes the
                // state from AlarmRepository2.selectedItem.already rather than from market.
                AlarmRepository2 repo = new AlarmRepository2(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                portfolioButton.setSelected(AlarmRepository2.selectedItem.already);


                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });
                repo.togglePortfolio(market);

                break;
            case R.id.btnGraph:
                if (market == null) return;
                // The full graph screen is given the market's code and type, and it is started
                // through IntentNavigator.
                Intent intent = new Intent(getActivity(), ActivityItemGraph.class);
                intent.putExtra("code", market.code);
                intent.putExtra("type", market.type);
                IntentNavigator.startActivityIntent(getBaseActivity(), intent);
                break;
            case R.id.alarmBtn:
                if (market == null) return;
                // The alarm screen gets the argument code and type, plus the market's subtitle,
                // buying price, bank, and the min, max and step bounds from alarmProps.
                Intent intentAlarm = new Intent(getActivity(), AddAlarmActivity.class);
                intentAlarm.putExtra("subtitle", market.subtitle);
                intentAlarm.putExtra("code", code);
                intentAlarm.putExtra("type", type);
                intentAlarm.putExtra("buying", market.buying);
                intentAlarm.putExtra("min", market.alarmProps.min);
                intentAlarm.putExtra("max", market.alarmProps.max);
                intentAlarm.putExtra("step", market.alarmProps.step);
                intentAlarm.putExtra("bank", market.bank);
                startActivity(intentAlarm);
                break;
            case R.id.buyBtn:
                // The login check runs before the market check. When requireLogin returns false,
                // no dialog opens.
                if (new UiHelper().requireLogin(getBaseActivity(), false, "itemBuyOrSell") == false) return;
                if (market == null) return;

                // The dialog starts with the formatted buying price. The value it later confirms,
                // not the formatted text, is sent as the order price.
                NumpadAmountDialog buyDialog = new NumpadAmountDialog(getContext(), FormatUtils.formatTrNumber(market.buying, 0), "perc");
                buyDialog.setWindowSize(getActivity().getWindowManager().getDefaultDisplay());
                buyDialog.initViews();
                buyDialog.show();
                buyDialog.setTitleText(getString(R.string.buying_value));
                buyDialog.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountConfirmed(String key, String formatted) {
                        // Confirming sends a buy order at the entered value. onAmountSubmitted
                        // does nothing.
                        submitOrder("buy", key);
                    }

                    @Override
                    public void onAmountSubmitted(String key, String formatted) {

                    }
                });

                break;
            case R.id.sellBtn:
                if (new UiHelper().requireLogin(getBaseActivity(), false, "itemBuyOrSell") == false) return;
                if (market == null) return;

                // Same flow as buying, but the dialog starts with the selling price and confirming
                // sends a sell order.
                NumpadAmountDialog sellDialog = new NumpadAmountDialog(getContext(), FormatUtils.formatTrNumber(market.selling, 0), "perc");
                sellDialog.setWindowSize(getActivity().getWindowManager().getDefaultDisplay());
                sellDialog.initViews();
                sellDialog.show();
                sellDialog.setTitleText(getString(R.string.selling_value));
                sellDialog.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountConfirmed(String key, String formatted) {
                        submitOrder("sell", key);
                    }

                    @Override
                    public void onAmountSubmitted(String key, String formatted) {

                    }
                });

                break;
        }
    }
}
