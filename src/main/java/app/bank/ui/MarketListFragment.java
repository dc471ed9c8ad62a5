/*
 * Shows one market category as a swipe-refreshable list, with a text search and, on the stock tab,
 * a sort filter. The category key comes from the "type" argument. It is used both to request data
 * and to read the loaded list back from the static MarketRepository.listsByKey map, so the
 * repository must fill that map before onSuccess fires. Every load goes through loadItems, which
 * rebuilds the adapter on the UI thread, whether it comes from view creation, a swipe, the refresh
 * menu item or a spinner choice. Search never reloads; it filters the last cached list for the
 * same key and swaps in a new adapter.
 */
package app.bank.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.CellItem;
import app.data.SortOptions;
import app.feed.FeedAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import com.renvovia.alarmkur.R;

import java.util.ArrayList;

public class MarketListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Category key from the fragment arguments; MarketTabsFragment passes one of currency, gold,
     * stock, exchange, coin, endex or emtia.
     */
    String type;
    FeedAdapter adapter;
    TextView timeText;
    ImageView filterButton;
    TextView titleText;
    EditText searchInput;
    LinearLayout filterLayout;
    /**
     * Last list read from MarketRepository.listsByKey for this type; both the search watcher and a
     * successful load overwrite it.
     */
    ArrayList<CellItem> items;
    private SwipeRefreshLayout refreshLayout;
    Spinner filterSpinner;
    /**
     * Filter chosen in the spinner, null until one is picked; later swipe and menu reloads reuse
     * it, and once it is non-null the spinner is no longer rebuilt.
     */
    SortOptions selectedFilter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reloads with the current filter rather than resetting to none.
        if (item.getItemId() == R.id.action_refresh) {
            loadItems(selectedFilter);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_item, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timeText = view.findViewById(R.id.time);

        recyclerView = view.findViewById(R.id.recycler_view);

        refreshLayout = view.findViewById(R.id.swipeLayout);
        searchInput = view.findViewById(R.id.searchInput);
        filterSpinner = view.findViewById(R.id.spinneerFilter);
        filterButton = view.findViewById(R.id.searchFilter);
        filterLayout = view.findViewById(R.id.title);
        titleText = view.findViewById(R.id.titleText);

        // Must be read before loadItems runs, since type is sent with the request and used as the
        // map key on success.
        type = getArguments().getString("type");

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);

        // the filter is only offered on the stock tab
        if(type != null && !type.equals("stock")){
            // A null type keeps the filter controls visible, because only a non-null, non-stock
            // type hides them.
            filterButton.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems(selectedFilter);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Typing before any load has filled the repository map does nothing.
                if (MarketRepository.listsByKey == null) return;

                items = MarketRepository.listsByKey.get(type);

                String text = s.toString();
                // The match list is rebuilt from the cached list on every keystroke, so deleting
                // characters widens the results again.
                if (items != null)
                    try {
                        ArrayList<CellItem> matchingItems = new ArrayList<CellItem>();
                        for (int i = 0; i < items.size(); i++) {

                            CellItem item = items.get(i);
                            // Only rows with cell 21 can match; every other row drops out of
                            // search results whatever the text.
                            if (item.cell == 21) {
                                // Case-insensitive substring match on either the name or the code:
                                // typing "us" keeps a row whose code is "USD". With empty text,
                                // contains("") is true, so every cell-21 row with a non-null name
                                // or code is shown.
                                if ((item.cardItem.fullName != null
                                        && item.cardItem.fullName.toLowerCase().contains(text.toLowerCase()))
                                        || (item.cardItem.code != null
                                                && item.cardItem.code.toLowerCase().contains(text.toLowerCase()))) {

                                    matchingItems.add(item);
                                }
                            }
                        }

                        // The unfiltered list, including its non-21 rows, comes back only after
                        // the next load.
                        adapter = new FeedAdapter(getBaseActivity(), matchingItems);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                        // Any failure while filtering is printed, and the adapter that was already
                        // set stays in place.
                        e.printStackTrace();
                    }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }
        });

        // The first load always goes out without a filter, so its success is the one that fills
        // the spinner.
        loadItems(null);

    }

    /**
     * Starts the refresh indicator and asks MarketRepository for this type's list with the given
     * option, where null means no filter; the result is handled in the callback below.
     */
    protected void loadItems(SortOptions option) {
        refreshLayout.setRefreshing(true);
        ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // Skips all UI work when the fragment is no longer attached to an activity.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                            // The result is read from the shared static map, not from the
                            // callback, under the same type that was requested.
                            items = MarketRepository.listsByKey.get(type);

                            if (items.size() > 0) {
                                // The update time shown is the first row's utime.
                                timeText.setText(items.get(0).cardItem.utime);
                            }

                            adapter = new FeedAdapter(getBaseActivity(), items);

                            recyclerView.setAdapter(adapter);

                            // the filter spinner is filled only once, before any filter is chosen
                            ArrayList<String> titles = new ArrayList<>();
                            if (MarketRepository.filters != null && selectedFilter == null) {
                                for (SortOptions filter : MarketRepository.filters) {
                                    titles.add(filter.title);
                                }
                                // Titles are added in the order of MarketRepository.filters, so a
                                // spinner position is also an index into that list.
                                ArrayAdapter<String> titlesAdapter = new ArrayAdapter<> (getContext(), R.layout.spinner_filter, titles);
                                filterSpinner.setAdapter(titlesAdapter);

                                filterButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The filter icon only opens the spinner's dropdown.
                                        filterSpinner.performClick();
                                    }
                                });

                                filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        SortOptions option = MarketRepository.filters.get(pos);
                                        titleText.setText(option.title);
                                        // The option is stored before reloading, so later swipe
                                        // and menu refreshes keep this filter and the spinner is
                                        // not rebuilt on their success.
                                        selectedFilter = option;
                                        loadItems(option);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
                            }

                        }
                    });
            }

            @Override
            public void onError(Exception e) {
                // The refresh indicator is stopped only while the activity is alive. The error is
                // logged in either case, and String.valueOf turns a null message into the text
                // "null".
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(() -> refreshLayout.setRefreshing(false));
                }
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
        };

        new MarketRepository(getBaseActivity(), callback)
                .loadStockList(type, option, true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first removes any items already in the menu, so only the market menu shows.
        menu.clear();
        menuInflater.inflate(R.menu.menu_market, menu);
        menu.findItem(R.id.action_search);
    }

}
