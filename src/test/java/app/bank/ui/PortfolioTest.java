/*
 * Robolectric tests that start MainActivity against the backend from AppTestSupport. They change
 * its market lists, its "down" set and its account flags, then check the watchlist, alarm and
 * detail screens and what the server stored. startOnWatchlist sets the shared controller and
 * activity fields, and tab() and nextStarted read them, so it must run before either. Popup
 * entries are picked by reaching the newest window through reflection. Each test that adds to the
 * down set or sets an account's purchased flag undoes it in a finally block, so later tests see
 * the server up and the account unpaid.
 */
package app.bank.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.ActivityDetail;
import com.renvovia.AddAlarmActivity;
import com.renvovia.AppTestSupport;
import com.renvovia.BuyPackageActivity;
import com.renvovia.MainActivity;
import com.renvovia.alarmkur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cell.SwitchCell;
import app.core.FormatUtils;
import backend.BackendServer;

/** The Portfolio tab (bottom item 0): watchlist, live prices, reorder, row menu, pivot switch, price alarms. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
    /**
     * Backend handle fetched before each test; tests edit its market maps, down set and accounts
     * and read its request log.
     */
    private BackendServer be;
    /**
     * Set by startOnWatchlist, or by the alarm-list test itself; the pause/resume steps drive the
     * activity through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before every test, so be is always set before a test touches the backend.
     */
    @Before
    public void pointAtBackend() {
        be = AppTestSupport.backend();
    }

    /**
     * The app's preferences file, opened with mode 0 (MODE_PRIVATE).
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0);
    }

    /**
     * The stored user id, or the default when none is stored; read it only after login or loading,
     * because it is the key into the backend's per-user maps and the app replaces it.
     */
    private String auid() {
        return prefs().getString("FC_USER", "misafir2");
    }

    /**
     * Returns the first child fragment of the current top fragment that has the given type, or
     * null while none is attached; the wait conditions treat null as not ready yet.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : activity.getCurrentFragment().getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Starts the app as it starts itself and waits for the watchlist rows on screen. */
    private PortfolioFragment startOnWatchlist() {
        // setup() takes the activity through create, start and resume, as a real launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waiting until the laid-out row count equals the fragment's item count keeps later
        // assertions off a half-filled list.
        AppTestSupport.waitUntil(() -> tab(PortfolioFragment.class) != null && tab(PortfolioFragment.class).portfolioAdapter != null
                && titles(tab(PortfolioFragment.class).recyclerView).size() == tab(PortfolioFragment.class).items.size());
        return tab(PortfolioFragment.class);
    }

    /** The rows' titles, after laying the list out tall enough for all of its rows (the default screen shows 3). */
    private static List<String> titles(RecyclerView list) {
        // Width is exactly 1080 and height at most 4000, so the RecyclerView lays out every row as
        // a child instead of only the three that fit by default.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        // A row's title is taken as the first text that AppTestSupport.texts reports for it.
        for (int i = 0; i < list.getChildCount(); i++) out.add(AppTestSupport.texts(list.getChildAt(i)).get(0));
        return out;
    }

    private static View rowOf(RecyclerView list, String text) {
        // Called for its layout side effect, so rows below the default screen exist as children
        // before the search.
        titles(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // The failure message lists the titles that were present, to show what the screen held.
        throw new AssertionError("no row " + text + " in " + titles(list));
    }

    /**
     * Depth-first, pre-order search that adds v itself when it matches; it returns the same list
     * it was given, so calls can be chained.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    private static void clickPopupItem(int titleRes) throws Exception {
        clickPopupItem(RuntimeEnvironment.getApplication().getString(titleRes));
    }

    /** Picks an entry of the popup menu that is open now (an appcompat PopupMenu window). */
    @SuppressWarnings("unchecked")
    static void clickPopupItem(String title) throws Exception {
        // Idling the main looper first lets the popup window attach before the window list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the private list of root views held by the process-wide WindowManagerGlobal; the
        // popup is the window added last.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> windows = (List<View>) field.get(global);
        // The menu entries live in the first ListView of that window; get(0) throws when the
        // window has none.
        ListView list = find(windows.get(windows.size() - 1), ListView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()).equals(title)) {
                // Clicks with a null view and position and id both i; the idle afterwards lets the
                // chosen action run before returning.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    private static Intent nextStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so two checks for one
        // start fail on the second.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        // Compares the full class name of the started component, not the simple name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aGuestsWatchlistLoadsAdoptsTheServerAuidRefreshesAndOpensTheDetail() {
        PortfolioFragment portfolio = startOnWatchlist();
        String guest = auid();
        // The id adopted from the server for a guest starts with "g".
        assertTrue(guest, guest.startsWith("g"));
        // The guest starts with four rows on the server's watchlist.
        assertEquals(4, titles(portfolio.recyclerView).size());
        View usd = rowOf(portfolio.recyclerView, "USD");
        // The row must show the server's selling price, formatted with formatTrNumber and a second
        // argument of 0.
        String selling = FormatUtils.formatTrNumber(be.market.quote("currency", "USD").selling, 0);
        assertTrue(AppTestSupport.texts(usd).toString(), AppTestSupport.texts(usd).contains(selling));

        // Server entries use the form "type|code|"; this adds a fifth entry, which only a refresh
        // brings on screen.
        be.market.portfolio.get(guest).add("coin|BTC|");
        portfolio.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AppTestSupport.waitUntil(() -> titles(portfolio.recyclerView).size() == 5);
        // The refresh keeps the id that was adopted on load.
        assertEquals(guest, auid());

        rowOf(portfolio.recyclerView, "USD").performClick();
        Intent detail = nextStarted(activity, ActivityDetail.class);
        // A row click sends the code and the type as extras.
        assertEquals("USD", detail.getStringExtra("code"));
        assertEquals("currency", detail.getStringExtra("type"));
    }

    @Test
    public void aRefreshThatDoesNotLoadStopsTheSpinner() {
        PortfolioFragment portfolio = startOnWatchlist();
        // Putting "personal" in the down set makes the watchlist requests fail, so the refresh
        // gets no data.
        be.down.add("personal");
        try {
            portfolio.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = portfolio.getView().findViewById(R.id.swipeLayout);
            // The spinner shows right after the refresh call, before any answer arrives.
            assertTrue(swipe.isRefreshing());
            AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
        } finally {
            // Cleared in finally so a failed assertion cannot leave the server down for later
            // tests.
            be.down.clear();
        }
    }

    @Test
    public void feedQuotesUpdateTheRowsAndLeavingTheTabDisconnects() {
        PortfolioFragment portfolio = startOnWatchlist();
        // Quotes arrive over the socket, so the test waits for it to connect before changing a
        // price.
        AppTestSupport.waitUntil(() -> portfolio.socket.connected());
        io.socket.client.Socket first = portfolio.socket;

        // A server price change reaches the row through the feed alone, with no refresh.
        be.market.setPrice("currency", "USD", 40.5);
        String selling = FormatUtils.formatTrNumber(40.5, 0);
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(rowOf(portfolio.recyclerView, "USD")).contains(selling));
        // The time label is two digits, a colon and two digits.
        assertTrue(portfolio.timeText.getText().toString().matches("\\d\\d:\\d\\d"));

        // Pause then resume must drop the first socket and open a new one; the wait checks both.
        controller.pause().resume();
        AppTestSupport.waitUntil(() -> !first.connected() && portfolio.socket != first && portfolio.socket.connected());
        io.socket.client.Socket second = portfolio.socket;
        // Switching the bottom navigation to item 1 leaves the tab, which disconnects the second
        // socket.
        activity.bottomNavigation.setCurrentItem(1);
        AppTestSupport.waitUntil(() -> !second.connected());
    }

    @Test
    public void theMoveDialogReordersTheRowsAndTheSavedOrderSurvivesAReload() throws Exception {
        PortfolioFragment portfolio = startOnWatchlist();
        // The worked example below assumes USD is the first row: [USD, A, B, C].
        List<String> before = titles(portfolio.recyclerView);
        // The dots button on a row opens that row's popup menu.
        rowOf(portfolio.recyclerView, "USD").findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_movesort);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog holds the app's Spinner wrapper; the platform spinner inside it is what gets
        // driven.
        android.widget.Spinner spinner = ((com.renvovia.elements.Spinner) dialog.findViewById(R.id.itemSpinneer)).getSpinner();
        // One choice for each of the four rows.
        assertEquals(4, spinner.getCount());
        spinner.setSelection(2);
        // The listener is also called directly, so the dialog gets position 2 at once.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        dialog.findViewById(R.id.sendBtn).performClick();
        AppTestSupport.waitUntil(() -> titles(portfolio.recyclerView).get(2).equals("USD"));
        // Moving USD from index 0 to index 2 turns [USD, A, B, C] into [A, B, USD, C].
        assertEquals(List.of(before.get(1), before.get(2), "USD", before.get(3)), titles(portfolio.recyclerView));
        // The server's saved order has the entry at index 2 as well.
        AppTestSupport.waitUntil(() -> be.market.portfolio.get(auid()).get(2).equals("currency|USD|"));

        portfolio.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // At least two GETs of personal (the load and the refresh) show the rows were reloaded
        // from the server's saved order.
        AppTestSupport.waitUntil(() -> be.log.stream().filter(l -> l.startsWith("GET personal")).count() >= 2
                && titles(portfolio.recyclerView).size() == 4);
        assertEquals(List.of(before.get(1), before.get(2), "USD", before.get(3)), titles(portfolio.recyclerView));
    }

    @Test
    public void theRowMenuRemovesOpensTheDetailAndSetsAnAlarm() throws Exception {
        PortfolioFragment portfolio = startOnWatchlist();
        rowOf(portfolio.recyclerView, "USD").findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.item_detail);
        // The detail entry starts ActivityDetail with the row's code.
        assertEquals("USD", nextStarted(activity, ActivityDetail.class).getStringExtra("code"));

        rowOf(portfolio.recyclerView, "USD").findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_set_alarm);
        Intent alarm = nextStarted(activity, AddAlarmActivity.class);
        assertEquals("USD", alarm.getStringExtra("code"));
        // The alarm entry passes a max above its min.
        assertTrue(alarm.getDoubleExtra("max", 0) > alarm.getDoubleExtra("min", 0));

        rowOf(portfolio.recyclerView, "USD").findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_remove_portfolio);
        // Removing leaves three of the four rows, and the server list loses the entry too.
        AppTestSupport.waitUntil(() -> titles(portfolio.recyclerView).size() == 3);
        assertFalse(titles(portfolio.recyclerView).contains("USD"));
        assertFalse(be.market.portfolio.get(auid()).contains("currency|USD|"));
    }

    @Test
    public void thePivotAlarmSwitchNeedsProAndAMembersToggleReachesTheServer() {
        // Logs in a member account that has not purchased.
        AppTestSupport.logIn("mehmet@example.com");
        PortfolioFragment portfolio = startOnWatchlist();
        rowOf(portfolio.recyclerView, "USD").performClick();
        // Robolectric only records the started intent, so the test builds the detail activity from
        // it.
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, nextStarted(activity, ActivityDetail.class)).setup().get();
        AppTestSupport.waitUntil(() -> !find(detail.getWindow().getDecorView(), SwitchCell.class, new ArrayList<>()).isEmpty());
        // The toggle is the first CompoundButton inside the first SwitchCell of the detail screen.
        CompoundButton sw = find(find(detail.getWindow().getDecorView(), SwitchCell.class, new ArrayList<>()).get(0),
                CompoundButton.class, new ArrayList<>()).get(0);
        sw.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without purchase the switch stays off, a dialog with an OK button shows, and the
        // server's pivot list is unchanged.
        assertFalse(sw.isChecked());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertFalse(be.market.pivots.getOrDefault(auid(), List.of()).contains("currency|USD"));

        // Marks the account as purchased on the server; refreshProfile then reloads the profile
        // until the screen sees a member.
        be.social.byEmail("mehmet@example.com").purchased = true;
        try {
            detail.refreshProfile();
            AppTestSupport.waitUntil(detail::isMember);
            sw.performClick();
            AppTestSupport.waitUntil(() -> be.market.pivots.get(auid()).contains("currency|USD"));
            assertTrue(sw.isChecked());

            // With the pivot endpoint down, the switch stays checked after the click.
            be.down.add("pivotAlarm"); // a failed toggle is undone and told
            sw.performClick();
            AppTestSupport.waitUntil(() -> errorShown(detail));
            assertTrue(sw.isChecked());
        } finally {
            be.down.clear();
            // Restores the account so later tests start unpaid.
            be.social.byEmail("mehmet@example.com").purchased = false;
        }
    }

    @Test
    public void theAlarmListTogglesEditsAndDeletesAnAlarm() throws Exception {
        AppTestSupport.logIn("zeynep@example.com");
        String me = auid();
        // Clearing this user's alarms on the server makes the list start empty, with the header
        // hidden.
        be.market.alarms.remove(me);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppTestSupport.waitUntil(() -> tab(AlarmsFragment.class) != null && tab(AlarmsFragment.class).adapter != null);
        AlarmsFragment alarms = tab(AlarmsFragment.class);
        assertEquals(View.GONE, alarms.headerLayout.getVisibility());

        // A mutable map, because the backend keeps this same object and the wait below watches its
        // "stat" value change.
        Map<String, Object> a = new java.util.HashMap<>(Map.of("id", "77", "cell", 10, "stat", "on", "code", "EUR", "type", "currency",
                "title", "EUR", "value", 36.5, "atype", 1, "sellbuy", "sell"));
        a.put("bank", "");
        be.market.alarms.computeIfAbsent(me, k -> new ArrayList<>()).add(a);
        ((ViewPager) activity.getCurrentFragment().getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        alarms.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh shows the header and exactly one row.
        AppTestSupport.waitUntil(() -> alarms.headerLayout.getVisibility() == View.VISIBLE && alarms.recyclerView.getChildCount() == 1);
        View row = alarms.recyclerView.getChildAt(0);
        assertTrue(AppTestSupport.texts(row).toString(), AppTestSupport.texts(row).contains("EUR"));

        find(row, CompoundButton.class, new ArrayList<>()).get(0).performClick();
        // The first toggle turns the alarm off on the server.
        AppTestSupport.waitUntil(() -> "off".equals(a.get("stat")));
        be.down.add("alarm"); // a failed toggle is undone and told
        try {
            find(row, CompoundButton.class, new ArrayList<>()).get(0).performClick();
            AppTestSupport.waitUntil(() -> errorShown(activity));
            // With the alarm endpoint down, the second toggle is undone and the switch stays off.
            assertFalse(find(row, CompoundButton.class, new ArrayList<>()).get(0).isChecked());
        } finally {
            be.down.clear();
        }

        row.findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_edit);
        Intent edit = nextStarted(activity, AddAlarmActivity.class);
        // Edit passes the alarm's id, side and value to AddAlarmActivity.
        assertEquals("77", edit.getStringExtra("id"));
        assertEquals("sell", edit.getStringExtra("sellbuy"));
        assertEquals(36.5, edit.getDoubleExtra("value", 0), 0);

        row.findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> be.market.alarms.get(me).isEmpty() && alarms.headerLayout.getVisibility() == View.GONE);
        // An empty list shows the "No alarms" text and hides the header again.
        assertTrue(AppTestSupport.texts(alarms.recyclerView).contains("No alarms"));
    }

    /** Opens AddAlarmActivity with the extras the row menu gives, on the tab of the given alarm type. */
    private AddAlarmActivity openAddAlarm(int atype) throws Exception {
        // The popup's set-alarm entry gives the extras that AddAlarmActivity is then built from.
        PortfolioFragment portfolio = startOnWatchlist();
        rowOf(portfolio.recyclerView, "USD").findViewById(R.id.dotsBtn).performClick();
        clickPopupItem(R.string.popup_set_alarm);
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, nextStarted(activity, AddAlarmActivity.class)).setup().get();
        ((ViewPager) add.findViewById(R.id.viewPager)).setCurrentItem(atype - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** Whether the latest dialog is the app's warning of an unknown error. */
    static boolean errorShown(Activity a) {
        // False when the latest dialog is not an AlertDialog, including when none has shown.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && a.getString(R.string.error_unknown)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    /**
     * The pager can hold several forms, so the one whose alarm type matches is chosen.
     */
    private static AddAlarmFragment form(AddAlarmActivity add, int atype) {
        for (Fragment f : add.getSupportFragmentManager().getFragments())
            if (f instanceof AddAlarmFragment && ((AddAlarmFragment) f).alarm.type == atype) return (AddAlarmFragment) f;
        throw new AssertionError("no form of type " + atype);
    }

    @Test
    public void aValueAlarmIsPickedFromTheListSavedAndShownInTheAlarmList() throws Exception {
        AppTestSupport.logIn("mehmet@example.com");
        be.market.alarms.remove(auid());
        AddAlarmActivity add = openAddAlarm(1);
        AddAlarmFragment form = form(add, 1);
        // The form is filled with the row's code.
        assertEquals("USD", form.nameText.getText().toString());

        ListView values = add.findViewById(R.id.listValues);
        // The value list offers more than ten choices.
        assertTrue(values.getAdapter().getCount() > 10);
        String picked = (String) values.getAdapter().getItem(3);
        values.performItemClick(null, 3, 3);
        // Picking an entry copies its text into the value field unchanged.
        assertEquals(picked, form.valueInput.getText().toString());
        form.sellingRadio.setChecked(true);
        form.saveButton.performClick();
        // Saving shows the success dialog only after the server answers.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(add.getString(R.string.alarm_success)));
        Map<String, Object> saved = be.market.alarms.get(auid()).get(0);
        assertEquals("sell", saved.get("sellbuy"));
        // The stored value is the picked text parsed back with parseTrNumber, within 1e-9.
        assertEquals(FormatUtils.parseTrNumber(picked), (Double) saved.get("value"), 1e-9);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the screen.
        AppTestSupport.waitUntil(add::isFinishing);

        // Pause and resume reload the alarm list, which then shows the new USD alarm.
        controller.pause().resume();
        AlarmsFragment alarms = tab(AlarmsFragment.class);
        AppTestSupport.waitUntil(() -> alarms.recyclerView.getChildCount() == 1
                && AppTestSupport.texts(alarms.recyclerView).contains("USD"));
    }

    @Test
    public void aPercentageAlarmNeedsProAndAMembersAlarmIsSaved() throws Exception {
        AppTestSupport.logIn("mehmet@example.com");
        AddAlarmActivity add = openAddAlarm(2);
        AddAlarmFragment form = form(add, 2);
        // The percentage is set directly on the form's alarm model.
        form.alarm.value = 5;
        form.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without purchase, saving shows a dialog whose OK button opens BuyPackageActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        nextStarted(add, BuyPackageActivity.class);

        be.social.byEmail("mehmet@example.com").purchased = true;
        try {
            // Clearing the server's alarms lets the wait below match only the alarm saved here.
            be.market.alarms.remove(auid());
            add.refreshProfile();
            AppTestSupport.waitUntil(add::isMember);
            form.saveButton.performClick();
            AppTestSupport.waitUntil(() -> be.market.alarms.containsKey(auid()) && !be.market.alarms.get(auid()).isEmpty());
            // The saved alarm keeps type 2, the percentage form.
            assertEquals(2, be.market.alarms.get(auid()).get(0).get("atype"));
        } finally {
            be.social.byEmail("mehmet@example.com").purchased = false;
        }
    }

    @Test
    public void anAlarmSavedWhileTheListCannotReloadSaysSoAndCloses() throws Exception {
        AppTestSupport.logIn("mehmet@example.com");
        AddAlarmActivity add = openAddAlarm(1);
        // Counts the saves logged so far, so the loop can tell when this save reaches the server.
        long saves = MarketsTest.count(be.log, "POST alarm");
        form(add, 1).saveButton.performClick();
        // the list reload leaves from the main thread once the save is answered; it gets no answer
        for (int n = 0; n < 500 && MarketsTest.count(be.log, "POST alarm") == saves; n++) Thread.sleep(20);
        // Once the save is logged, marking "alarm" down makes the list reload fail.
        be.down.add("alarm");
        try {
            AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && AppTestSupport.texts(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(add.getString(R.string.error_unknown)));
        } finally {
            be.down.clear();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the error dialog still closes the screen.
        AppTestSupport.waitUntil(add::isFinishing);
    }
}
