/*
 * Shows the user's portfolio, splits the loaded rows into a reorderable watchlist and other feed
 * rows, and keeps watchlist prices live over a socket.io connection. loadItems asks
 * AlarmRepository2 for the portfolio, then reads the static portfolioItems list and rebuilds the
 * watchlist adapter on the UI thread. While the fragment is resumed, the socket delivers quote
 * batches on the "all" event, and each batch is stored by type in quotesByCode. updateQuotes then
 * copies matching prices into the watchlist rows and refreshes the list and time label only when
 * something changed. The items list is shared by the adapter, the quote updater and reordering,
 * and each load replaces it rather than editing it.
 */
package app.bank.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.CellItem;
import app.data.Quote;
import app.feed.FeedAdapter;
import app.feed.WatchlistAdapter;
import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;
import app.core.DialogHelper;

import com.renvovia.alarmkur.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.appcompat.app.AppCompatActivity;

public class PortfolioFragment extends BaseFragment {

    /**
     * Watchlist rows with cell 21 from the last load; the adapter shows them, and updateQuotes
     * changes their prices in place.
     */
    ArrayList<CellItem> items;
    RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest quote batch for each type, keyed by the type of the batch's first quote; it is
     * recreated empty on every resume.
     */
    HashMap<String, ArrayList<Quote>> quotesByCode;
    WatchlistAdapter portfolioAdapter;
    FeedAdapter listAdapter;
    /**
     * Live quote connection; connectSocket disconnects the previous one before opening another, so
     * only one is kept.
     */
    Socket socket;
    RelativeLayout bannerLayout;
    TextView timeText;
    boolean initialized = true;
    /**
     * Set once the user reorders the watchlist.
     */
    boolean dataChanged = false;
    ArrayList<String> subscribedCodes = new ArrayList<String>();

    /**
     * A new watchlist adapter is built over the current items on each load. Content changes
     * trigger a full reload, and a new order is passed to subscribeCodes and flagged in
     * dataChanged.
     */
    private void setupAdapter() {
        portfolioAdapter = new WatchlistAdapter(items, getBaseActivity(), R.layout.list_portfolio, R.id.row, false);
        portfolioAdapter.setListener(new WatchlistAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                loadItems(true);
            }

            @Override
            public void onOrderChanged(ArrayList<CellItem> items) {
                subscribeCodes(items);
                dataChanged = true;
            }


        });
        recyclerView.setAdapter(portfolioAdapter);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The menu refresh does the same full reload as a swipe.
            loadItems(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribedCodes.add("153573");
    }







    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disconnecting when the view is torn down stops socket callbacks from updating views that
        // no longer exist; any error here is ignored.
        if (socket != null) {
            try {
                socket.disconnect();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the portfolio and restarts the socket. The quote map is reset, so
        // prices update again only after a new batch arrives.
        loadItems(true);
        quotesByCode = new HashMap<>();
        try {
            // Connection setup errors are only printed; the list still loads, but without live
            // prices.
            connectSocket();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolio_swipe, container, false);
        // Views are looked up here rather than in onViewCreated, so they already exist when
        // onResume starts the first load.
        refreshLayout = view.findViewById(R.id.swipeLayout);
        timeText = view.findViewById(R.id.time);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        bannerLayout = view.findViewById(R.id.noktaBanner);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.dark_blue_grey));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems(true);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void loadItems(boolean refresh) {
        refreshLayout.setRefreshing(true);
        ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // UI work is skipped if the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                            // cell type 21 rows go to the watchlist, the rest to the feed adapter
                            items = new ArrayList<CellItem>();
                            ArrayList<CellItem> feedItems = new ArrayList<CellItem>();
                            for (CellItem item : AlarmRepository2.portfolioItems) {

                                // Each null entry shows its own warning dialog and is otherwise
                                // skipped, so the rest of the list still loads.
                                if (item == null) {
                                    new DialogHelper().showWarningDialog(getBaseActivity(), "Bir problem oluştu", null);
                                } else if (item.cell != 21) {
                                    feedItems.add(item);
                                } else {
                                    items.add(item);
                                }
                            }


                            // The time label starts with the first watchlist row's utime. Once a
                            // live quote changes a price, the clock time replaces it.
                            if (items.size() > 0) {
                                timeText.setText(items.get(0).cardItem.utime);
                            }

                            listAdapter = new FeedAdapter(getBaseActivity(), feedItems);

                            // The adapter is built only after items has been replaced, so it shows
                            // the new rows.
                            setupAdapter();



                        }
                    });

            }

            @Override
            public void onError(Exception e) {
                // Only the refresh indicator is stopped, so the rows from the last load stay on
                // screen.
                e.printStackTrace();
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().runOnUiThread(() -> refreshLayout.setRefreshing(false));
            }
        };

        new AlarmRepository2(getBaseActivity(), callback).loadPortfolio(refresh);

    }



    void connectSocket() throws URISyntaxException, NoSuchAlgorithmException, KeyManagementException {
        if (socket != null) socket.disconnect();
        // The server address is read from the app's private preferences, and a built-in default is
        // used when none is stored.
        socket = IO.socket(getActivity().getSharedPreferences("FCEPTE", Context.MODE_PRIVATE).getString("FC_SOCKET", "http://quotes.example:8094/"));
        socket.on("connect", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
            }

        });
        // Like the connect handler, this one has no effect, so a failed connection leaves the list
        // without live prices and shows nothing.
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        // Each "all" event carries a JSON array as a string. The batch replaces any earlier batch
        // with the same type, and an empty array leaves the map unchanged.
        socket.on("all", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                try {
                    JSONArray listData = new JSONArray((String) args[0]);

                    ArrayList<Quote> quotes = new ArrayList<>();
                    for (int i = 0; i < listData.length(); i++) {
                        quotes.add(new Quote(listData.getJSONObject(i)));
                    }
                    if (quotes.size() > 0) {
                        // The whole batch is filed under the first quote's type.
                        quotesByCode.put(quotes.get(0).type, quotes);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a parse error; it then matches rows against the batches
                // already stored.
                updateQuotes();

            }

        });
        socket.connect();
    }

    /**
     * For each watchlist row, it looks up the quote batch for the row's type and matches quotes on
     * code and bank, copying new prices into the row. Views are only touched through
     * runOnUiThread.
     */
    void updateQuotes() {
        if (getActivity() == null)
            return;
        boolean changed = false;
        if (quotesByCode != null && items != null)
            for (int j = 0; j < items.size(); j++) {
                CellItem item = items.get(j);

                ArrayList<Quote> quotes = quotesByCode.get(item.cardItem.type);
                if (quotes != null)
                    for (int i = 0; i < quotes.size(); i++) {
                        Quote quote = quotes.get(i);
                        if (quote.code.equals(item.cardItem.code)) {
                            // a missing bank arrives as null or "false"; treat both as empty
                            if (quote.bank == null || quote.bank.equals("false")) {
                                quote.bank = "";
                            }
                            if (item.cardItem.bank == null || item.cardItem.bank.equals("false")) {
                                item.cardItem.bank = "";
                            }
                            if (quote.bank.equals(item.cardItem.bank)) {
                                // Only a change in buying triggers an update; if buying is equal,
                                // the row is left alone even if selling moved. Example: a row with
                                // code USD, bank null and buying 30.10 meets quote USD with bank
                                // "false" and buying 30.25. Both banks become "", they match, and
                                // the row takes 30.25 and the quote's selling.
                                if (item.cardItem.buying != quote.buying) {
                                    item.cardItem.buying = quote.buying;
                                    item.cardItem.selling = quote.selling;
                                    // A zero change rate keeps the row's previous rate instead of
                                    // overwriting it.
                                    if (quote.changeRate != 0)
                                        item.cardItem.changeRate = quote.changeRate;
                                    changed = true;
                                }
                            }
                        }
                    }
            }





        // The adapter is refreshed only when at least one price changed, and the time label then
        // shows the local clock time as HH:mm.
        if (changed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    portfolioAdapter.notifyDataSetChanged();

                    Calendar now = Calendar.getInstance();
                    timeText.setText(new SimpleDateFormat("HH:mm").format(now.getTime()));
                }
            });
        }

    }

    /**
     * Joins the ids of the given rows in list order with commas and passes the string to
     * saveOrder, ignoring both success and failure. For example, ids 5, 9 and 12 give "5,9,12",
     * and an empty list gives "".
     */
    protected void subscribeCodes(List<CellItem> items) {
        String codes = "";
        for (int i = 0; i < items.size(); i++) {
            CellItem cItem = items.get(i);

            codes += cItem.cardItem.id;

            if(i < items.size() - 1) codes+=",";
        }
        new AlarmRepository2(getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        }).saveOrder(codes);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the host's action bar title once the activity is created; the cast requires an
        // AppCompatActivity host.
        super.onActivityCreated(savedInstanceState);
        //set the action bar title

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("List and Grid");
    }

}
