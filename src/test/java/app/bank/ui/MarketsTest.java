/*
 * Robolectric tests that drive the Markets tab of MainActivity and the item detail screen it
 * opens, and check what they show against the data and request log of the BackendServer from
 * AppTestSupport. Before each test, setUp clears static caches on ActivityDetail and
 * MarketRepository, so every screen loads from the backend again. The helpers open a tab, lay out
 * a RecyclerView so its rows exist, find a fragment that has a view, tap a popup menu item and
 * fire a swipe refresh. Loads finish asynchronously, so the tests poll with
 * AppTestSupport.waitUntil. Some tests put endpoint names into be.down to make those requests
 * fail, and clear it in a finally block.
 */
package app.bank.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.renvovia.ActivityDetail;
import com.renvovia.ActivityItemGraph;
import com.renvovia.AddAlarmActivity;
import com.renvovia.AppTestSupport;
import com.renvovia.MainActivity;
import com.renvovia.MarketOperationActivity;
import com.renvovia.alarmkur.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.FormatUtils;
import app.core.PushNotificationHandler;
import app.feed2.MarketRepository;
import backend.BackendServer;
import backend.Market;
import backend.Social;

/** The Markets tab (bottom item 1) and the item detail screen its rows open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
    /**
     * Backend handle for the current test; tests read its quotes, portfolio, operations and
     * request log, and also change its data and its set of failing endpoints.
     */
    BackendServer be;

    @Before
    public void setUp() {
        be = AppTestSupport.backend();
        // These are static fields, so data loaded in an earlier test would otherwise still be
        // there; clearing them makes each screen fetch again.
        ActivityDetail.detailData = null;
        MarketRepository.listsByKey = null;
        MarketRepository.filters = null;
    }

    // ---- helpers -------------------------------------------------------------------------------

    MarketListFragment openTab(int position) {
        // setup() takes the activity through create, start and resume, so the bottom navigation is
        // ready to switch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNavigation.setCurrentItem(1);
        // The fragment swap does not complete inside the call, so the test polls until the current
        // fragment is the tab container.
        AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof MarketTabsFragment);
        MarketTabsFragment tabs = (MarketTabsFragment) main.getCurrentFragment();
        tabs.viewPager.setCurrentItem(position);
        // Pages are created when the pager reaches them; waiting for a non-null adapter means the
        // list fragment has bound its list, not merely been created.
        AppTestSupport.waitUntil(() -> tabs.pagerAdapter.getPage(position) != null
                && ((MarketListFragment) tabs.pagerAdapter.getPage(position)).adapter != null);
        // The cast assumes every page of this pager is a MarketListFragment.
        return (MarketListFragment) tabs.pagerAdapter.getPage(position);
    }

    static RecyclerView list(Fragment f, int id) {
        // Throws NullPointerException if the fragment has no view yet; callers obtain fragments
        // only after waiting for that.
        RecyclerView rv = f.getView().findViewById(id);
        // The RecyclerView is measured at exactly 1080 pixels wide and at most 4000 high, then
        // laid out, so its view holders are bound; rows that fall below that height get no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // which ends here in a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so the next call sees only
        // activities started after it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity was started", i);
        return i;
    }

    /** The detail screen as the push route opens it. */
    ActivityDetail detail(String type, String code) throws Exception {
        // The detail screen is opened through the same navigation call a push message uses, with a
        // JSON payload of type, code and direction.
        PushNotificationHandler.navigateToPage(RuntimeEnvironment.getApplication(), "ItemDetail",
                new JSONObject().put("type", type).put("code", code).put("direction", 1.5));
        // That navigation starts the activity from the application context, so the intent is read
        // from the application's shadow, not from an activity's.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), i.getComponent().getClassName());
        return detail(i);
    }

    static ActivityDetail detail(Intent i) {
        ActivityDetail d = Robolectric.buildActivity(ActivityDetail.class, i).setup().get();
        // The detail counts as ready only when a MarketDetailFragment has a view and its market
        // field is set.
        AppTestSupport.waitUntil(() -> page(d, MarketDetailFragment.class) != null && page(d, MarketDetailFragment.class).market != null);
        return d;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(androidx.fragment.app.FragmentActivity a, Class<T> c) {
        // Fragments without a view are skipped, and the first match in the fragment manager's
        // order is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f) && f.getView() != null) return (T) f;
        return null;
    }

    static String dialogText() {
        // Only the most recently created dialog is read; its visible texts are joined with single
        // spaces, so callers test with contains.
        Dialog d = ShadowDialog.getLatestDialog();
        return String.join(" ", AppTestSupport.texts(d.getWindow().getDecorView()));
    }

    /** Taps the item of the row menu (an androidx PopupMenu, shown as a list in its own window). */
    static void pick(Activity a, int titleRes) {
        // Idles the main looper first, so the popup window the tap posted is attached before the
        // windows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow window manager lists every view added as a window, the popup's own window
        // among them, which the activity's view tree would not contain.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        String title = a.getString(titleRes);
        for (View v : wm.getViews()) {
            ListView lv = listIn(v);
            // Windows that hold no ListView give a null list, and the loop condition then skips
            // them.
            for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
                if (title.equals(String.valueOf(((MenuItem) lv.getAdapter().getItem(i)).getTitle()))) {
                    // A null view is passed because the click handler is matched by position and
                    // id here.
                    lv.performItemClick(null, i, lv.getAdapter().getItemId(i));
                    return;
                }
        }
        // The search reaching this point means no attached window listed the title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found in a view tree, or null.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listIn(((ViewGroup) v).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }

    static void swipe(SwipeRefreshLayout layout) throws Exception {
        // Reads the layout's private listener field by reflection and calls onRefresh directly,
        // which runs the same code a pull gesture would, without a touch sequence.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** How many shown dialogs say the text. */
    static long saying(String text) {
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // counted, and the text must equal one of their texts exactly.
        return ShadowDialog.getShownDialogs().stream().filter(x -> x.isShowing()
                && AppTestSupport.texts(x.getWindow().getDecorView()).contains(text)).count();
    }

    static long count(List<String> log, String entry) {
        // The count runs while holding the list's monitor, so appends made under the same lock
        // cannot change the list in the middle of the stream.
        synchronized (log) {
            return log.stream().filter(entry::equals).count();
        }
    }

    // ---- 1. market lists -----------------------------------------------------------------------

    @Test
    public void listsShowRowsAndTimeSearchFiltersAndRefreshReloads() throws Exception {
        // Position 0 is the currency list.
        MarketListFragment currency = openTab(0);
        List<Market.Q> quotes = be.market.quotes.get("currency");
        RecyclerView rv = list(currency, R.id.recycler_view);
        // With no search text, every backend quote for the type is a row.
        assertEquals(quotes.size(), rv.getAdapter().getItemCount());
        assertTrue(AppTestSupport.texts(row(rv, 0)).contains(quotes.get(0).code));
        // The header time is the utime of the first cached list item, so it comes from the same
        // response as the rows.
        assertEquals(MarketRepository.listsByKey.get("currency").get(0).cardItem.utime, currency.timeText.getText().toString());

        // The assertion runs right after setText with no wait, so search filtering is applied
        // synchronously to the data already loaded.
        currency.searchInput.setText("euro");
        assertEquals(1, currency.adapter.getItemCount());
        // The list is laid out again, because the filtered rows need new view holders.
        assertTrue(AppTestSupport.texts(row(list(currency, R.id.recycler_view), 0)).contains("EUR"));
        currency.searchInput.setText("zzz");
        // A term that matches nothing leaves zero rows.
        assertEquals(0, currency.adapter.getItemCount());

        // Baseline count of list requests; each refresh path must add exactly one.
        long loads = count(be.log, "GET market");
        // The refresh menu action and the swipe gesture are checked one after the other, each
        // waiting for its own extra request.
        currency.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AppTestSupport.waitUntil(() -> count(be.log, "GET market") == loads + 1);
        swipe(currency.getView().findViewById(R.id.swipeLayout));
        AppTestSupport.waitUntil(() -> count(be.log, "GET market") == loads + 2);
    }

    @Test
    public void theStockSortSpinnerReloadsSorted() {
        // Position 2 is the stock list.
        MarketListFragment stock = openTab(2);
        assertEquals(4, stock.filterSpinner.getAdapter().getCount());
        stock.filterSpinner.setSelection(1); // "Rising": change rate, descending
        // The expected top row is computed from backend data as (selling - close) / close; for
        // example selling 110 with close 100 gives 0.10 and beats selling 52 with close 50, which
        // gives 0.04.
        String top = be.market.quotes.get("stock").stream()
                .max((a, b) -> Double.compare((a.selling - a.close) / a.close, (b.selling - b.close) / b.close)).get().code;
        // The wait covers the title change, the new adapter and the new first item, since the
        // sorted list arrives with a new request.
        AppTestSupport.waitUntil(() -> "Rising".equals(stock.titleText.getText().toString())
                && stock.adapter != null && stock.items.get(0).cardItem.code.equals(top));
        assertTrue(AppTestSupport.texts(row(list(stock, R.id.recycler_view), 0)).contains(top));
    }

    // ---- 2. item detail ------------------------------------------------------------------------

    @Test
    public void aRowTapOpensTheDetailWithValuesExtrasStatusAndVotes() {
        MarketListFragment currency = openTab(0);
        // The click goes to the inner view with id row, which carries the handler, not to the
        // holder's root view.
        row(list(currency, R.id.recycler_view), 0).findViewById(R.id.row).performClick();
        Intent i = started(currency.getActivity());
        // The first currency row is expected to be USD, so this depends on the order of the
        // backend's quote list.
        assertEquals("USD", i.getStringExtra("code"));
        assertEquals("currency", i.getStringExtra("type"));
        ActivityDetail d = detail(i);
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        Market.Q q = be.market.quote("currency", "USD");
        // Previous value and label are checked against the quote's close, formatted with the app's
        // own formatter and the same argument.
        assertEquals(FormatUtils.formatTrNumber(q.close, 0), f.previousValue.getText().toString());
        assertEquals(d.getString(R.string.previous_value), f.valueLabel.getText().toString());
        // The vote count is the sum of up and down votes followed by a fixed suffix.
        assertEquals((q.up + q.down) + " Oy", f.voteCount.getText().toString());
        assertEquals("Trade USD at a broker", f.marketOpButton.getText().toString());
        List<String> extras = AppTestSupport.texts(list(f, R.id.recycler_bank));
        // One list holds the market status, section headers, bank rows and extra fields, so all of
        // them are looked up in its texts.
        assertTrue(extras.toString(), extras.contains("Market open") && extras.contains("Bank rates") && extras.contains("Ziraat")
                && extras.contains("Previous close"));
        // Portfolio entries are strings of the form type|code|bank; an empty last part means the
        // item itself rather than one bank's price.
        assertTrue(f.portfolioButton.isSelected() == be.market.portfolio.getOrDefault(d.getUserName(), List.of("currency|USD|")).contains("currency|USD|"));

        long loads = count(be.log, "GET currency");
        // The spinner is started by hand, because loadDetail is called directly here and not
        // through a swipe.
        f.swipeLayout.setRefreshing(true);
        f.loadDetail();
        // Passes only when a new detail request reached the backend and the spinner was turned off
        // afterwards.
        AppTestSupport.waitUntil(() -> count(be.log, "GET currency") > loads && !f.swipeLayout.isRefreshing());
    }

    // ---- 3. votes ------------------------------------------------------------------------------

    @Test
    public void votesChangeTheCountsAndThePercentage() throws Exception {
        // A vote is sent in the name of the logged-in user, so a login comes first.
        AppTestSupport.logIn("mehmet@example.com");
        MarketDetailFragment f = page(detail("currency", "GBP"), MarketDetailFragment.class);
        Market.Q q = be.market.quote("currency", "GBP");
        // Saved so both steps can compare with the count from before the test.
        int up = q.up;
        f.upButton.performClick();
        // Waits for the backend's count to go up by one and for the screen to show the new total.
        AppTestSupport.waitUntil(() -> q.up == up + 1 && f.voteCount.getText().toString().equals((q.up + q.down) + " Oy"));
        // Percentage of up votes, rounded: for example 7 up and 3 down gives round(100 * 7 / 10) =
        // 70, shown as "%70" followed by the suffix.
        assertEquals("%" + Math.round(100f * q.up / (q.up + q.down)) + " Artar", f.votePercentage.getText().toString());
        f.downButton.performClick();
        // After the down vote, the up count is back to the saved value, so the user's earlier up
        // vote no longer counts, and the suffix changes.
        AppTestSupport.waitUntil(() -> q.up == up && f.votePercentage.getText().toString().endsWith("Azalır"));
    }

    // ---- 4. chart ------------------------------------------------------------------------------

    @Test
    public void chartPeriodsLoadTheirPointsAndTheMarkerShowsAValue() throws Exception {
        ActivityDetail d = detail("gold", "GA");
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        Market.Q q = be.market.quote("gold", "GA");
        LocalDateTime from = LocalDateTime.now().minusDays(1);
        // Each history entry is an array whose first element is its LocalDateTime; only the points
        // from the last 24 hours are counted.
        long daily = q.history.stream().filter(h -> !((LocalDateTime) h[0]).isBefore(from)).count();
        f.dailyButton.performClick();
        // The daily chart must have exactly that many points, which ties the period button to the
        // range the backend filters.
        AppTestSupport.waitUntil(() -> f.dailyButton.isSelected() && f.chart.getData() != null
                && f.chart.getData().getDataSetByIndex(0).getEntryCount() == daily);
        f.yearlyButton.performClick();
        // The yearly range must have more points than the daily one.
        AppTestSupport.waitUntil(() -> f.chart.getData().getDataSetByIndex(0).getEntryCount() > daily);

        // Index 3 requires at least four points in the yearly data.
        Entry e = f.chart.getData().getDataSetByIndex(0).getEntryForIndex(3);
        f.chart.highlightValue(e.getX(), 0);
        // Highlighting a point updates the marker view, whose text is the point's Y value
        // formatted like the detail values.
        assertEquals(FormatUtils.formatTrNumber(e.getY(), 0), ((TextView) f.chart.getMarker().findViewById(R.id.tvContent)).getText().toString());

        // The graph button opens the full-screen chart, which must load its own points.
        f.graphButton.performClick();
        Intent i = started(d);
        assertEquals(ActivityItemGraph.class.getName(), i.getComponent().getClassName());
        ActivityItemGraph g = Robolectric.buildActivity(ActivityItemGraph.class, i).setup().get();
        LineChart chart = g.findViewById(R.id.chart);
        AppTestSupport.waitUntil(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() > 0);
    }

    // ---- 5. portfolio --------------------------------------------------------------------------

    @Test
    public void portfolioTogglesFromDetailRowAndBankRow() throws Exception {
        AppTestSupport.logIn("zeynep@example.com");
        // Portfolio entries are keyed by the user's auid, looked up from the account used to log
        // in.
        String auid = be.social.byEmail("zeynep@example.com").auid;
        ActivityDetail d = detail("currency", "CHF");
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        // The CHF item starts outside this user's portfolio.
        assertFalse(f.portfolioButton.isSelected());
        f.portfolioButton.performClick();
        // Each click toggles the entry on the backend, and the button follows the result.
        AppTestSupport.waitUntil(() -> f.portfolioButton.isSelected());
        assertTrue(be.market.portfolio.get(auid).contains("currency|CHF|"));
        f.portfolioButton.performClick();
        AppTestSupport.waitUntil(() -> !f.portfolioButton.isSelected());
        assertFalse(be.market.portfolio.get(auid).contains("currency|CHF|"));

        // a bank row's menu adds that bank's price
        RecyclerView extras = list(f, R.id.recycler_bank);
        int bankRow = 2; // status, header, then the first bank
        // The dots button opens the row's popup menu, which pick then searches among the windows.
        row(extras, bankRow).findViewById(R.id.dotsBtn).performClick();
        pick(d, R.string.popup_add_portfolio);
        // A bank row adds the bank's name as the third part of the entry.
        AppTestSupport.waitUntil(() -> be.market.portfolio.get(auid).contains("currency|CHF|Ziraat"));
        // A dialog confirms the addition.
        assertTrue(dialogText().contains(d.getString(R.string.add_personal_success)));

        // a market row's menu
        MarketListFragment gold = openTab(1);
        // Row 1 of the gold list is expected to be code C, added with an empty bank part.
        row(list(gold, R.id.recycler_view), 1).findViewById(R.id.dotsBtn).performClick();
        pick(gold.getActivity(), R.string.popup_add_portfolio);
        AppTestSupport.waitUntil(() -> be.market.portfolio.get(auid).contains("gold|C|"));
    }

    // ---- 6. alarm, 7. broker link --------------------------------------------------------------

    @Test
    public void alarmButtonsOpenTheAlarmScreenAndTheBrokerLinkABrowser() throws Exception {
        ActivityDetail d = detail("currency", "EUR");
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        f.alarmButton.performClick();
        Intent i = started(d);
        assertEquals(AddAlarmActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("EUR", i.getStringExtra("code"));
        assertEquals("currency", i.getStringExtra("type"));
        // The alarm screen receives bounds around the current value, with max above min.
        assertTrue(i.getDoubleExtra("max", 0) > i.getDoubleExtra("min", 0));

        f.marketOpButton.performClick();
        i = started(d);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The broker button opens a browser on the service URL followed by /broker/ and the code.
        assertEquals(be.serviceUrl() + "/broker/EUR", i.getDataString());

        MarketListFragment stock = openTab(2);
        // The first stock row's menu sets an alarm for that row's code, as shown by the code it
        // passes.
        row(list(stock, R.id.recycler_view), 0).findViewById(R.id.dotsBtn).performClick();
        pick(stock.getActivity(), R.string.popup_set_alarm);
        i = started(stock.getActivity());
        assertEquals(AddAlarmActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(stock.items.get(0).cardItem.code, i.getStringExtra("code"));
    }

    // ---- 8. buy / sell -------------------------------------------------------------------------

    @Test
    public void buyAndSellOrdersReachTheBackendAfterLogin() throws Exception {
        // No login has happened yet in this test, so the buy button must refuse.
        MarketDetailFragment guest = page(detail("coin", "ETH"), MarketDetailFragment.class);
        guest.getView().findViewById(R.id.buyBtn).performClick();
        // The refusal is a dialog that shows the login-required text.
        assertTrue(dialogText().contains(guest.getString(R.string.login_must)));

        AppTestSupport.logIn("mehmet@example.com");
        MarketDetailFragment f = page(detail("coin", "ETH"), MarketDetailFragment.class);
        // Baseline size, so the new order is the element appended at that index.
        int before = be.market.ops.size();
        f.getView().findViewById(R.id.sellBtn).performClick();
        // The sell button opens an amount pad as a dialog; 7 is entered and then confirmed.
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.btn7).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        // Waits both for the stored order and for a different latest dialog, the one that confirms
        // success.
        AppTestSupport.waitUntil(() -> be.market.ops.size() == before + 1 && ShadowDialog.getLatestDialog() != pad);
        Map<String, Object> op = be.market.ops.get(before);
        assertEquals("sell", op.get("side"));
        assertEquals("ETH", op.get("code"));
        assertTrue(dialogText().contains(f.getString(R.string.success_market_op)));
    }

    // ---- 9. comments and analyses --------------------------------------------------------------

    @Test
    public void itemCommentsPageByCursorAndAnalysesByPage() throws Exception {
        String author = be.social.byEmail("ayse@example.com").auid;
        // Adds 14 posts for the XU030 index by one author: numbers 0 to 11 are comments and 12 and
        // 13 are analyses.
        for (int n = 0; n < 14; n++) {
            Social.Post p = new Social.Post();
            p.id = 90000 + n; p.auid = author; p.code = "XU030"; p.type = "endex"; p.text = "XU030 comment " + n;
            // The date is copied from an existing post, so the new posts carry a date the backend
            // already uses.
            p.date = be.social.posts.get(0).date;
            p.analysis = n >= 12; // twelve comments, two analyses
            be.social.posts.add(p);
        }
        ActivityDetail d = detail("endex", "XU030");
        AppTestSupport.waitUntil(() -> page(d, CommentsFragment.class) != null && page(d, CommentsFragment.class).adapter != null);
        CommentsFragment comments = page(d, CommentsFragment.class);
        // The first comments page holds ten items.
        assertEquals(10, comments.adapter.getItemCount());
        RecyclerView rv = list(comments, R.id.recycler_bank);
        rv.scrollToPosition(9);
        // The scroll listener is called directly after scrolling to the last row; it asks for the
        // next page by cursor, which returns the remaining two.
        comments.scrollListener.onScrolled(rv, 0, 100);
        AppTestSupport.waitUntil(() -> comments.adapter.getItemCount() == 12);

        ((androidx.viewpager.widget.ViewPager) d.findViewById(R.id.viewPager)).setCurrentItem(2);
        AppTestSupport.waitUntil(() -> page(d, MarketCommentsFragment.class) != null && page(d, MarketCommentsFragment.class).adapter != null);
        MarketCommentsFragment analyses = page(d, MarketCommentsFragment.class);
        // Only the two posts marked as analyses are shown.
        assertEquals(2, analyses.adapter.getItemCount());
        long loads = count(be.log, "GET notif");
        swipe(analyses.getView().findViewById(R.id.swipeLayout));
        AppTestSupport.waitUntil(() -> count(be.log, "GET notif") > loads && !((SwipeRefreshLayout) analyses.getView().findViewById(R.id.swipeLayout)).isRefreshing());
        // After a refresh the page still holds two, so reloading replaces the items instead of
        // appending them.
        assertEquals(2, analyses.adapter.getItemCount());
    }

    @Test
    public void aMarketListOrAnalysesPageThatDoesNotLoadStopsItsSpinner() throws Exception {
        try {
            // Requests to the market endpoint fail until the name is removed from be.down.
            be.down.add("market");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.bottomNavigation.setCurrentItem(1);
            AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof MarketTabsFragment
                    && ((MarketTabsFragment) main.getCurrentFragment()).pagerAdapter.getPage(0) != null
                    && ((MarketTabsFragment) main.getCurrentFragment()).pagerAdapter.getPage(0).getView() != null);
            SwipeRefreshLayout currency = ((MarketTabsFragment) main.getCurrentFragment()).pagerAdapter.getPage(0).getView().findViewById(R.id.swipeLayout);
            // Even with the list request failing, the refresh spinner must stop.
            AppTestSupport.waitUntil(() -> !currency.isRefreshing());
            // Cleared so the detail screen below can load.
            be.down.clear();

            ActivityDetail d = detail("endex", "XU030");
            // Only the analyses request fails, because the detail has already loaded.
            be.down.add("notif");
            ((androidx.viewpager.widget.ViewPager) d.findViewById(R.id.viewPager)).setCurrentItem(2);
            AppTestSupport.waitUntil(() -> page(d, MarketCommentsFragment.class) != null);
            SwipeRefreshLayout analyses = page(d, MarketCommentsFragment.class).getView().findViewById(R.id.swipeLayout);
            // The page stops its spinner and shows a dialog with the unknown-error text.
            AppTestSupport.waitUntil(() -> !analyses.isRefreshing() && saying(d.getString(R.string.error_unknown)) > 0);
        } finally {
            // Runs even when an assertion fails, so a failing endpoint does not remain in be.down.
            be.down.clear();
        }
    }

    // ---- 10. operations by range ---------------------------------------------------------------

    @Test
    public void theBuySellTitleOpensOperationsByRangeAndTheDateSteps() throws Exception {
        // An order by a known user's auid, timed now, so today's list of buyers contains it.
        Map<String, Object> op = new HashMap<>(Map.of("auid", be.social.byEmail("zeynep@example.com").auid, "code", "BTC", "type", "coin",
                "price", 64000.0, "side", "buy", "time", LocalDateTime.now()));
        be.market.ops.add(op);
        ActivityDetail d = detail("coin", "BTC");
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        f.transactionTitle.performClick();
        Intent i = started(d);
        assertEquals(MarketOperationActivity.class.getName(), i.getComponent().getClassName());
        MarketOperationActivity ops = Robolectric.buildActivity(MarketOperationActivity.class, i).setup().get();
        AppTestSupport.waitUntil(() -> page(ops, MarketOperationsFragment.class) != null
                && page(ops, MarketOperationsFragment.class).operations != null);
        MarketOperationsFragment buyers = page(ops, MarketOperationsFragment.class);
        String today = java.time.LocalDate.now().toString();
        // The header is the code, the side label and the ISO date of the shown day.
        assertEquals("BTC buyers " + today, buyers.dateText.getText().toString());
        assertTrue(AppTestSupport.texts(list(buyers, R.id.listView)).toString(), AppTestSupport.texts(list(buyers, R.id.listView)).contains("zeynep"));

        // Previous goes back one day and next returns to today, each with a new load.
        buyers.previousButton.performClick();
        String yesterday = java.time.LocalDate.now().minusDays(1).toString();
        AppTestSupport.waitUntil(() -> buyers.dateText.getText().toString().equals("BTC buyers " + yesterday));
        buyers.nextButton.performClick();
        AppTestSupport.waitUntil(() -> buyers.dateText.getText().toString().equals("BTC buyers " + today));
    }

    // ---- 11. no detail data, failed loads ------------------------------------------------------

    @Test
    public void aDetailRebuiltWithoutItsDataIgnoresTheGraphAndPortfolioButtons() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("type", "currency").putExtra("code", "USD");
        org.robolectric.android.controller.ActivityController<ActivityDetail> c = Robolectric.buildActivity(ActivityDetail.class, i).setup();
        AppTestSupport.waitUntil(() -> page(c.get(), MarketDetailFragment.class) != null);
        ActivityDetail.detailData = null; // the process was gone, so the screen comes back without its data
        // recreate rebuilds the activity while the static data is null, as after the process was
        // killed.
        c.recreate();
        MarketDetailFragment f = page(c.get(), MarketDetailFragment.class);
        f.graphButton.performClick();
        f.portfolioButton.performClick();
        // Neither button starts an activity when the detail has no data.
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void failedLoadsOfTheOperationsAndCommentsStopTheSpinnersAndSaySo() throws Exception {
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_unknown);
        ActivityDetail d = detail("currency", "USD");
        AppTestSupport.waitUntil(() -> page(d, CommentsFragment.class) != null && page(d, CommentsFragment.class).adapter != null);
        SwipeRefreshLayout comments = page(d, CommentsFragment.class).getView().findViewById(R.id.swipeLayout);
        MarketDetailFragment f = page(d, MarketDetailFragment.class);
        // Comments, detail and operations requests all fail from here until the finally block.
        be.down.add("notif");
        be.down.add("currency");
        be.down.add("market/ops");
        try {
            swipe(comments);
            // The spinner is set first, as a real pull would show it, before the listener is
            // called.
            f.swipeLayout.setRefreshing(true);
            swipe(f.swipeLayout);
            // Two loads fail, yet exactly one showing dialog has the error text.
            AppTestSupport.waitUntil(() -> !comments.isRefreshing() && !f.swipeLayout.isRefreshing() && saying(error) == 1);

            f.transactionTitle.performClick();
            MarketOperationActivity ops = Robolectric.buildActivity(MarketOperationActivity.class, started(d)).setup().get();
            MarketOperationsFragment buyers = page(ops, MarketOperationsFragment.class);
            buyers.nextButton.performClick(); // before any answer: no date to step from
            SwipeRefreshLayout spinner = buyers.getView().findViewById(R.id.swipeLayout);
            // The operations screen also fails, stops its spinner and adds another error dialog.
            AppTestSupport.waitUntil(() -> !spinner.isRefreshing() && saying(error) > 1);
        } finally {
            be.down.clear();
        }
    }
}
