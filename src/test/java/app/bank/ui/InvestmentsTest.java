/*
 * Robolectric tests of the Investments tab, run against an in-process BackendServer. freshUser
 * logs the account in and clears its holdings, logs, alarms, realized entries and passcode
 * settings. Tests seed holdings with hold, open MainActivity through openTab or
 * openTabWithProfile, and drive each child screen by building it from the intent that was fired.
 * waitUntil polls until asynchronous loads land, and assertions check both the views and the
 * backend's maps. unpaid resets the purchase flag and passcode after each test, because buyPro
 * turns the account pro.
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
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.AppTestSupport;
import com.renvovia.BuyPackageActivity;
import com.renvovia.InvestmentAddActivity;
import com.renvovia.InvestmentAddAlarmActivity;
import com.renvovia.InvestmentExchangeActivity;
import com.renvovia.InvestmentSellActivity;
import com.renvovia.MainActivity;
import com.renvovia.PassLockActivity;
import com.renvovia.SettingsActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.FormatUtils;
import app.core.UiHelper;
import backend.BackendServer;
import backend.PlayBilling;

/** The Investments tab (bottom item 2): totals, holdings, buy/sell/exchange entries, alarms, history, passcode. */
@RunWith(RobolectricTestRunner.class)
public class InvestmentsTest {
    /**
     * The account every test signs in with; backend records are looked up by it.
     */
    private static final String EMAIL = "mehmet@example.com";
    private BackendServer be;
    /**
     * Key of this user's entries in the backend's per-user maps.
     */
    private String auid;
    private ActivityController<MainActivity> mc;
    private MainActivity main;

    @Before
    public void freshUser() {
        be = AppTestSupport.backend();
        AppTestSupport.logIn(EMAIL);
        auid = be.social.byEmail(EMAIL).auid;
        // Removes this user from all four per-user stores, so each test starts with no holdings,
        // history, alarms or realized totals.
        for (Map<String, ?> m : List.of(be.market.holdings, be.market.logs, be.market.invAlarms, be.market.realized)) m.remove(auid);
        // Passcode off and no stored key, so the tab opens without the lock screen.
        be.social.byEmail(EMAIL).settings.put("passcode", "off");
        be.social.byEmail(EMAIL).settings.remove("passkey");
    }

    @After
    public void unpaid() {
        // buyPro marks the account purchased; resetting it keeps the pro dialogs appearing in
        // later tests.
        be.social.byEmail(EMAIL).purchased = false;
        be.social.byEmail(EMAIL).settings.put("passcode", "off");
    }

    /**
     * Adds one holding map straight into the backend, in the field shape the app reads: an id made
     * unique by nanoTime, count units bought at unit each, included in the totals. For example,
     * hold("currency", "USD", 100, 30) costs 3000, the figure subtracted in the totals test.
     */
    private void hold(String type, String code, double count, double unit) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", "h" + System.nanoTime());
        h.put("type", type);
        h.put("code", code);
        h.put("count", count);
        h.put("buyingValue", unit);
        h.put("date", "01-02-2026");
        h.put("bank", "");
        h.put("extra", 0.0);
        h.put("include", 1);
        h.put("notes", "");
        be.market.holdings.computeIfAbsent(auid, k -> new ArrayList<>()).add(h);
    }

    /**
     * Today's USD selling price from the backend; expected totals multiply counts by it.
     */
    private double usd() {
        return be.market.quote("currency", "USD").selling;
    }

    /** Starts the app as it starts itself and opens bottom item 2 with its tabs built. */
    private InvestmentFragment openTab() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        // Bottom item 2 is the Investments tab. The wait covers the asynchronous load that builds
        // its pager adapter.
        main.bottomNavigation.setCurrentItem(2);
        AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof InvestmentFragment
                && ((InvestmentFragment) main.getCurrentFragment()).pagerAdapter != null);
        return (InvestmentFragment) main.getCurrentFragment();
    }

    /** Opens the investment tab once the settings screen has loaded and saved the profile. */
    private InvestmentFragment openTabWithProfile() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        shadowOf(main).clickMenuItem(R.id.action_settings); // the settings screen saves the profile it loads
        // The menu click only records an intent. Building SettingsActivity from it runs that
        // screen, so its load can store the profile.
        Robolectric.buildActivity(SettingsActivity.class, nextStarted(main, SettingsActivity.class)).setup();
        AppTestSupport.waitUntil(() -> main.getProfile() != null);
        main.bottomNavigation.setCurrentItem(2);
        // Idles the main looper so the tab switch is committed before the current fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (InvestmentFragment) main.getCurrentFragment();
    }

    /**
     * Returns the first child fragment of the given class inside the tab, or null before the pager
     * has created it.
     */
    private <T extends Fragment> T tab(InvestmentFragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private RecyclerView holdings(InvestmentFragment host) {
        InvestmentItemsFragment items = tab(host, InvestmentItemsFragment.class);
        // Stays null until the items fragment exists and has a view, so waits can poll it without
        // a NullPointerException.
        return items == null || items.getView() == null ? null : items.getView().findViewById(R.id.recycler_view);
    }

    /** The holdings list once it shows this many rows. */
    private RecyclerView holdingRows(InvestmentFragment host, int rows) {
        // Child count is the number of laid-out rows: a collapsed group shows 1, and that group
        // expanded with one holding shows 2.
        AppTestSupport.waitUntil(() -> holdings(host) != null && holdings(host).getChildCount() == rows);
        return holdings(host);
    }

    /** Opens the popup of the first holding of the first group and picks an entry. */
    private void holdingAction(InvestmentFragment host, String title) throws Exception {
        RecyclerView list = holdingRows(host, 1);
        list.getChildAt(0).performClick(); // expands the group
        // After expanding, row 1 is the group's first holding. Its dots button opens the popup
        // that PortfolioTest.clickPopupItem picks from by title.
        holdingRows(host, 2).getChildAt(1).findViewById(R.id.dotsBtn).performClick();
        PortfolioTest.clickPopupItem(title);
    }

    /** Leaves the screen for another and comes back to it. */
    private void returnToMain() {
        // Later waits expect the lists to show saved changes after this pause and resume.
        mc.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pro dialog of a screen behind the pro check leads to the packages; a paid order makes the profile pro. */
    private void buyPro(Activity screen, int proText) {
        latestDialog(); // the error dialog of the absent Play services may stand above the pro dialog
        // Keeps the last showing dialog whose texts include the screen's pro message, since other
        // dialogs may be open.
        Dialog pro = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppTestSupport.texts(d.getWindow().getDecorView()).contains(screen.getString(proText))) pro = d;
        assertNotNull(pro);
        pro.findViewById(R.id.buttonOk).performClick();
        // The OK button starts BuyPackageActivity; it is built from that intent and polled until
        // its product buttons load.
        BuyPackageActivity buy = Robolectric.buildActivity(BuyPackageActivity.class, nextStarted(screen, BuyPackageActivity.class)).setup().get();
        AppTestSupport.waitUntil(() -> !PortfolioTest.find(buy.findViewById(R.id.products), Button.class, new ArrayList<>()).isEmpty());
        String order = "GPA.inv" + System.nanoTime();
        // The order is registered with PlayBilling and in the backend's paid orders before the
        // product button is clicked. The purchase then completes with this order, and the profile
        // turns pro.
        PlayBilling.pay(order);
        be.social.paidOrders.add(order);
        PortfolioTest.find(buy.findViewById(R.id.products), Button.class, new ArrayList<>()).get(0).performClick();
        AppTestSupport.waitUntil(() -> buy.getProfile() != null && buy.getProfile().purchased);
    }

    /**
     * Taps the keypad button whose id is "b" followed by each digit, so "1234" presses b1, b2, b3
     * and b4, then idles so the lock screen handles the input.
     */
    private static void type(Activity lock, String digits) {
        for (char c : digits.toCharArray())
            lock.findViewById(lock.getResources().getIdentifier("b" + c, "id", lock.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles first, so dialogs posted to the main looper are shown before the latest one is taken.
     */
    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> dialogTexts() {
        return AppTestSupport.texts(latestDialog().getWindow().getDecorView());
    }

    /**
     * Takes the next intent the activity fired and asserts that it targets the expected screen.
     * Robolectric only records the start, so the caller builds the screen from this intent.
     */
    private static Intent nextStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void totalsSwitchCurrencyAndTheMenuReloadsAndHelps() {
        // 100 USD bought at 30: cost 3000, value 100 × usd().
        hold("currency", "USD", 100, 30);
        InvestmentFragment inv = openTab();
        View root = inv.getView();
        double total = 100 * usd();
        assertEquals(UiHelper.formatCurrency(total, "TRY"), text(root, R.id.totalValue));
        // The change is value minus cost. The colour check expects a profit, so it relies on the
        // backend's USD price being above 30.
        assertEquals(UiHelper.formatCurrency(total - 3000, "TRY"), text(root, R.id.changeValue));
        assertEquals(UiHelper.profitColor(1, main), ((TextView) root.findViewById(R.id.changeValue)).getCurrentTextColor());
        // Three pager tabs; the third is history.
        assertEquals(3, inv.pagerAdapter.getCount());
        assertEquals(main.getString(R.string.tab_investmentHistory), inv.pagerAdapter.getPageTitle(2));

        root.findViewById(R.id.currencyBtn1).performClick();
        assertEquals("USD", text(root, R.id.selectedCurrency));
        // In USD the total is the TRY total divided by the USD price and rounded to four decimals,
        // so 100 × p / p gives 100.
        assertEquals(UiHelper.formatCurrency(Math.round(total / usd() * 10000) / 10000.0, "USD"), text(root, R.id.totalValue));
        // Picking EUR turns the second button into USD, so the buttons offer the currencies that
        // are not selected.
        root.findViewById(R.id.currencyBtn2).performClick();
        assertEquals("EUR", text(root, R.id.selectedCurrency));
        assertEquals("USD", text(root, R.id.currencyBtn2));

        hold("gold", "GA", 1, 5000); // bought dear: the change turns to a loss after the refresh
        // Refresh reloads the totals with the gold holding included.
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AppTestSupport.waitUntil(() -> ((TextView) root.findViewById(R.id.changeValue)).getCurrentTextColor() == UiHelper.profitColor(-1, main));

        // The tip item opens a dialog that contains the help text.
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_tip));
        assertTrue(dialogTexts().contains(main.getString(R.string.help)));
    }

    @Test
    public void holdingsShowGroupsOrTheEmptyStateAndDeleteAsks() throws Exception {
        InvestmentFragment inv = openTab();
        // Waits until the items fragment has its loaded list before checking the empty state.
        AppTestSupport.waitUntil(() -> tab(inv, InvestmentItemsFragment.class) != null && tab(inv, InvestmentItemsFragment.class).items != null);
        View items = tab(inv, InvestmentItemsFragment.class).getView();
        // With no holdings, the empty layout and its message show.
        assertEquals(View.VISIBLE, items.findViewById(R.id.empyLayout).getVisibility());
        assertTrue(AppTestSupport.texts(items).contains("Henüz yatırım eklenmemiş"));

        // Two USD holdings form one group row holding 15 units.
        hold("currency", "USD", 10, 30);
        hold("currency", "USD", 5, 31);
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AppTestSupport.waitUntil(() -> holdings(inv) != null && holdings(inv).getChildCount() == 1); // the refresh rebuilds the tabs
        RecyclerView list = holdings(inv);
        assertEquals("USD", text(list.getChildAt(0), R.id.code));
        assertEquals(UiHelper.formatCurrency(15 * usd(), "TRY"), text(list.getChildAt(0), R.id.totalValue));

        list.getChildAt(0).performClick(); // expands the group
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3); // the small screen lays out fewer rows
        list.getChildAt(1).findViewById(R.id.dotsBtn).performClick();
        PortfolioTest.clickPopupItem(main.getString(R.string.popup_delete));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // asks first
        // The negative button cancels, so both holdings stay.
        assertEquals(2, be.market.holdings.get(auid).size());
        list.getChildAt(1).findViewById(R.id.dotsBtn).performClick();
        PortfolioTest.clickPopupItem(main.getString(R.string.popup_delete));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button deletes. The group then totals the 5 remaining units, so the 10-unit
        // holding listed first was removed.
        AppTestSupport.waitUntil(() -> be.market.holdings.get(auid).size() == 1);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.totalValue)
                .equals(UiHelper.formatCurrency(5 * usd(), "TRY")));
    }

    @Test
    public void aBuyEntryIsAddedFromTheMenuAndEditedFromItsHolding() throws Exception {
        InvestmentFragment inv = openTab();
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        InvestmentAddActivity add = Robolectric.buildActivity(InvestmentAddActivity.class, nextStarted(main, InvestmentAddActivity.class)).setup().get();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        AppTestSupport.waitUntil(() -> found.getChildCount() > 0);
        add.findViewById(R.id.continueBtn).performClick(); // no item picked yet
        assertTrue(dialogTexts().contains(add.getString(R.string.choose_item)));
        ((Spinner) add.findViewById(R.id.type)).setSelection(1);
        // Idles so the gold items load before the type is switched back.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) add.findViewById(R.id.type)).setSelection(0); // back to the first type: its items again
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(found).contains("USD"));

        ((Spinner) add.findViewById(R.id.type)).setSelection(1); // gold
        ((EditText) add.findViewById(R.id.keyword)).setText("ga");
        // The keyword "ga" narrows the gold list to one row.
        AppTestSupport.waitUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        add.findViewById(R.id.continueBtn).performClick();
        // Continue opens step two; the wait lasts until the buying value is prefilled.
        AppTestSupport.waitUntil(() -> !text(add.getWindow().getDecorView(), R.id.buyingValue).isEmpty());
        add.findViewById(R.id.buttonSave).performClick(); // no amount yet
        // Saving without an amount shows the count error.
        assertTrue(dialogTexts().contains(add.getString(R.string.investment_error_count)));
        ((EditText) add.findViewById(R.id.countBuying)).setText("2");
        ((EditText) add.findViewById(R.id.buyingValue)).setText("12000,25");
        ((Spinner) add.findViewById(R.id.source)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.layout2).performClick(); // include in the totals
        ((EditText) add.findViewById(R.id.note)).setText("gift");
        add.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.waitUntil(add::isFinishing);
        // The stored holding has code GA, count 2.0 as a double, the chosen source's bank name,
        // include 1 and the note.
        Map<String, Object> h = be.market.holdings.get(auid).get(0);
        assertEquals(List.of("GA", 2.0, "Garanti", 1, "gift"), List.of(h.get("code"), h.get("count"), h.get("bank"), h.get("include"), h.get("notes")));

        returnToMain();
        holdingAction(inv, main.getString(R.string.popup_edit));
        InvestmentAddActivity edit = Robolectric.buildActivity(InvestmentAddActivity.class, nextStarted(main, InvestmentAddActivity.class)).setup().get();
        AppTestSupport.waitUntil(() -> !text(edit.getWindow().getDecorView(), R.id.buyingValue).isEmpty());
        assertEquals("gift", text(edit.getWindow().getDecorView(), R.id.note));
        assertEquals("12.000,25", text(edit.getWindow().getDecorView(), R.id.buyingValue)); // the stored price, not today's
        ((EditText) edit.findViewById(R.id.countBuying)).setText("3");
        edit.findViewById(R.id.buttonSave).performClick();
        // The edit updates the same holding map in place: count 3.0, buying value unchanged, and
        // no second holding added.
        AppTestSupport.waitUntil(() -> Double.valueOf(3.0).equals(h.get("count")));
        assertEquals(12000.25, h.get("buyingValue"));
        assertEquals(1, be.market.holdings.get(auid).size());
        returnToMain();
        // Back on the tab, the group row shows the new count of 3.
        AppTestSupport.waitUntil(() -> "3".equals(text(holdings(inv).getChildAt(0), R.id.count)));
    }

    @Test
    public void aBuyEntryIsNotSavedWhileItsItemIsMissing() {
        InvestmentFragment inv = openTab();
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        InvestmentAddActivity add = Robolectric.buildActivity(InvestmentAddActivity.class, nextStarted(main, InvestmentAddActivity.class)).setup().get();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        AppTestSupport.waitUntil(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        be.down.add("options/investment2"); // the item of step two does not load
        try {
            add.findViewById(R.id.continueBtn).performClick();
            ((EditText) add.findViewById(R.id.countBuying)).setText("2");
            add.findViewById(R.id.buttonSave).performClick();
            // Saving then shows the unknown error instead of sending anything.
            assertTrue(dialogTexts().contains(add.getString(R.string.error_unknown)));
            assertTrue(be.market.holdings.getOrDefault(auid, new ArrayList<>()).isEmpty()); // nothing sent
        } finally {
            // Clearing the outage in finally lets later tests load normally even when an assertion
            // fails.
            be.down.clear();
        }
    }

    @Test
    public void aSaleIsSavedAndTheHoldingsAndHistoryFollow() throws Exception {
        hold("currency", "USD", 10, 30);
        InvestmentFragment inv = openTab();
        // Picks the popup's sell entry by its title.
        holdingAction(inv, "Sat");
        InvestmentSellActivity sell = Robolectric.buildActivity(InvestmentSellActivity.class, nextStarted(main, InvestmentSellActivity.class)).setup().get();
        assertEquals("USD", text(sell.getWindow().getDecorView(), R.id.title));
        EditText count = sell.findViewById(R.id.count);
        count.setText("0");
        sell.findViewById(R.id.buttonSave).performClick();
        // A zero count is refused with message 1.
        assertTrue(dialogTexts().contains(sell.getString(R.string.investment_message_1)));
        count.setText("4");
        ((EditText) sell.findViewById(R.id.note)).setText("rent");
        sell.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.waitUntil(sell::isFinishing);
        // Selling 4 of 10 leaves a count of 6.0.
        assertEquals(6.0, be.market.holdings.get(auid).get(0).get("count"));

        returnToMain();
        AppTestSupport.waitUntil(() -> "6".equals(text(holdings(inv).getChildAt(0), R.id.count)));
        // Page 2 is the history tab.
        inv.viewPager.setCurrentItem(2);
        AppTestSupport.waitUntil(() -> tab(inv, InvestmentLogsFragment.class) != null && tab(inv, InvestmentLogsFragment.class).items != null);
        View history = tab(inv, InvestmentLogsFragment.class).getView();
        // One transaction is listed, and the sale's note appears in it.
        assertEquals("1 İşlem", text(history, R.id.transactionCount));
        assertTrue(AppTestSupport.texts(history).contains("rent"));
    }

    @Test
    public void aSaleSavedAsPrefilledKeepsTheFractionsOfPriceAndCount() throws Exception {
        // Price and count both have fractions, so the save has to keep them.
        be.market.setPrice("coin", "BTC", 64000.37);
        hold("coin", "BTC", 10000.25, 60000);
        InvestmentFragment inv = openTab();
        holdingAction(inv, "Sat");
        Intent start = nextStarted(main, InvestmentSellActivity.class);
        InvestmentSellActivity sell = Robolectric.buildActivity(InvestmentSellActivity.class, start).setup().get();
        // Saves with the prefilled fields untouched.
        sell.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.waitUntil(sell::isFinishing);
        Map<String, Object> log = be.market.logs.get(auid).get(0);
        // The logged count is the full 10000.25, and the selling price matches the intent's
        // sellingValue extra within 0.000001.
        assertEquals(10000.25, (Double) log.get("count"), 0);
        assertEquals(start.getDoubleExtra("sellingValue", 0), (Double) log.get("selling"), 0.000001);
        // Selling every unit removes the holding.
        assertTrue(be.market.holdings.get(auid).isEmpty());
    }

    @Test
    public void anExchangeNeedsProAndIsSaved() throws Exception {
        hold("currency", "USD", 100, 30);
        InvestmentFragment inv = openTab();
        holdingAction(inv, "Dönüştür");
        Intent start = nextStarted(main, InvestmentExchangeActivity.class);
        // The first build shows the pro dialog, and buyPro turns the account pro.
        InvestmentExchangeActivity unpaid = Robolectric.buildActivity(InvestmentExchangeActivity.class, start).setup().get();
        buyPro(unpaid, R.string.pro_exchange);

        // A second build from the same intent passes the pro check.
        InvestmentExchangeActivity ex = Robolectric.buildActivity(InvestmentExchangeActivity.class, start).setup().get();
        Spinner pair = ex.findViewById(R.id.exchange);
        // Waits until the pair spinner offers three pairs.
        AppTestSupport.waitUntil(() -> pair.getSpinner().getAdapter() != null && pair.getSpinner().getAdapter().getCount() == 3);
        pair.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("USD", "EUR"), List.of(text(ex.getWindow().getDecorView(), R.id.sellingCurrency),
                text(ex.getWindow().getDecorView(), R.id.buyingCurrency)));
        ((EditText) ex.findViewById(R.id.countSelling)).setText("100");
        ((EditText) ex.findViewById(R.id.countBuying)).setText("80");
        // Rate 100 / 80 = 1.25.
        assertEquals(FormatUtils.formatTrNumber(1.25, 0), text(ex.getWindow().getDecorView(), R.id.exchangeValue));
        ex.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.waitUntil(ex::isFinishing);
        List<Map<String, Object>> now = be.market.holdings.get(auid);
        // The exchange replaces the USD holding with 80 EUR.
        assertEquals(List.of("EUR", 80.0), List.of(now.get(0).get("code"), now.get(0).get("count")));
    }

    @Test
    public void anInvestmentAlarmNeedsProIsSavedSwitchedAndDeleted() throws Exception {
        hold("currency", "USD", 10, 30);
        InvestmentFragment inv = openTab();
        AppTestSupport.waitUntil(() -> tab(inv, InvestmentAlarmsFragment.class) != null && tab(inv, InvestmentAlarmsFragment.class).items != null);
        tab(inv, InvestmentAlarmsFragment.class).getView().findViewById(R.id.alarmBtn).performClick();
        Intent start = nextStarted(main, InvestmentAddAlarmActivity.class);
        // The total extra is the profit: 10 × usd() minus the 300 cost.
        assertEquals(10 * usd() - 300, start.getDoubleExtra("total", 0), 0.001);
        buyPro(Robolectric.buildActivity(InvestmentAddAlarmActivity.class, start).setup().get(), R.string.pro_investment_alarm);

        InvestmentAddAlarmActivity add = Robolectric.buildActivity(InvestmentAddAlarmActivity.class, start).setup().get();
        assertEquals(FormatUtils.formatTryCurrency(10 * usd() - 300, 2, "TRY"), text(add.getWindow().getDecorView(), R.id.totalValue));
        ((Spinner) add.findViewById(R.id.profitDamage)).setSelection(1); // loss
        // The rate button selects the percentage mode. The value field opens a keypad dialog,
        // where 5 is entered and confirmed.
        add.findViewById(R.id.rateBtn).performClick();
        add.findViewById(R.id.value).performClick();
        Dialog pad = latestDialog();
        pad.findViewById(R.id.btn5).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        add.findViewById(R.id.saveBtn).performClick();
        AppTestSupport.waitUntil(add::isFinishing);
        Map<String, Object> alarm = be.market.invAlarms.get(auid).get(0);
        // Stored value 5.0, direction 2.0 for the loss choice, and status on.
        assertEquals(List.of(5.0, 2.0, true), List.of(alarm.get("value"), alarm.get("direction"), alarm.get("status")));

        returnToMain();
        AppTestSupport.waitUntil(() -> {
            RecyclerView rows = tab(inv, InvestmentAlarmsFragment.class).getView().findViewById(R.id.recycler_view);
            return rows.getChildCount() == 1;
        });
        View row = ((RecyclerView) tab(inv, InvestmentAlarmsFragment.class).getView().findViewById(R.id.recycler_view)).getChildAt(0);
        // The row shows the percent sign before 5 formatted with two decimals in the default
        // locale. The texts are the failure message.
        assertTrue(AppTestSupport.texts(row).toString(), AppTestSupport.texts(row).contains("%" + String.format("%.2f", 5.0)));
        // Toggling switches the alarm's status off on the server.
        row.findViewById(R.id.btn).performClick();
        AppTestSupport.waitUntil(() -> Boolean.FALSE.equals(alarm.get("status")));
        be.down.add("investment/alarm"); // a failed toggle is undone and told
        try {
            row.findViewById(R.id.btn).performClick();
            AppTestSupport.waitUntil(() -> PortfolioTest.errorShown(main));
            // After the failed toggle the switch stays unchecked, matching the off status.
            assertFalse(((CompoundButton) row.findViewById(R.id.btn)).isChecked());
        } finally {
            be.down.clear();
        }
        row.findViewById(R.id.dotsBtn).performClick();
        PortfolioTest.clickPopupItem(main.getString(R.string.popup_delete));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion empties both the backend's alarms and the list.
        AppTestSupport.waitUntil(() -> be.market.invAlarms.get(auid).isEmpty()
                && ((RecyclerView) tab(inv, InvestmentAlarmsFragment.class).getView().findViewById(R.id.recycler_view)).getChildCount() == 0);
    }

    @Test
    public void historyShowsCountAndVolumeAndDeletesTheOfferedEntry() {
        // Two identical buy logs of 300 volume each, L1 first.
        for (String id : new String[]{"L1", "L2"}) {
            Map<String, Object> log = new LinkedHashMap<>();
            for (Object[] kv : new Object[][]{{"cell", 16}, {"id", id}, {"date", "01-02-2026"}, {"code", "USD"}, {"otype", "buy"},
                    {"count", 10.0}, {"notes", ""}, {"volume", 300.0}, {"total", 300.0}, {"bank", ""}, {"value", 30.0}})
                log.put((String) kv[0], kv[1]);
            be.market.logs.computeIfAbsent(auid, k -> new ArrayList<>()).add(log);
        }
        InvestmentFragment inv = openTab();
        inv.viewPager.setCurrentItem(2);
        AppTestSupport.waitUntil(() -> tab(inv, InvestmentLogsFragment.class) != null && tab(inv, InvestmentLogsFragment.class).items != null);
        View history = tab(inv, InvestmentLogsFragment.class).getView();
        assertEquals("2 İşlem", text(history, R.id.transactionCount));
        // Volume 300 + 300 = 600.
        assertEquals(UiHelper.formatCurrency(600, "TRY"), text(history, R.id.totalTransactionVolume));

        history.findViewById(R.id.buttonDelete).performClick();
        AlertDialog ask = (AlertDialog) latestDialog();
        // The question is the string resource joined with the text asking about the last record.
        assertTrue(AppTestSupport.texts(ask.getWindow().getDecorView()).contains(main.getString(R.string.investment_log_delete) + "Delete the last record?"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> "1 İşlem".equals(text(history, R.id.transactionCount)));
        // Deleting removes L1, leaving L2 first.
        assertEquals("L2", be.market.logs.get(auid).get(0).get("id"));
    }

    @Test
    public void historyThatDoesNotLoadStopsItsSpinner() {
        // With the logs endpoint down, the test passes once the swipe spinner stops despite the
        // failure.
        be.down.add("investment/logs");
        try {
            InvestmentFragment inv = openTab();
            inv.viewPager.setCurrentItem(2);
            AppTestSupport.waitUntil(() -> tab(inv, InvestmentLogsFragment.class) != null && tab(inv, InvestmentLogsFragment.class).getView() != null);
            InvestmentLogsFragment history = tab(inv, InvestmentLogsFragment.class);
            AppTestSupport.waitUntil(() -> !history.swipeLayout.isRefreshing());
        } finally {
            be.down.clear();
        }
    }

    @Test
    public void aPasscodeIsSetTwiceThenGuardsTheTabRemindsAndIsRemoved() throws Exception {
        // Opens with the profile saved, which the passcode tests read through main.getProfile().
        InvestmentFragment inv = openTabWithProfile();
        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_passlock));
        PassLockActivity lock = Robolectric.buildActivity(PassLockActivity.class, nextStarted(main, PassLockActivity.class)).setup().get();
        assertEquals(lock.getString(R.string.define_passcode), text(lock.getWindow().getDecorView(), R.id.title));
        // A new code is typed twice. Entering 1234 and then 1235 shows the mismatch error.
        type(lock, "1234");
        type(lock, "1235");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.error).getVisibility());
        assertEquals(lock.getString(R.string.error_passcode_match), text(lock.getWindow().getDecorView(), R.id.error));
        type(lock, "1234");
        type(lock, "1234");
        // Matching entries store the key on the server, and the saved dialog follows.
        AppTestSupport.waitUntil(() -> "1234".equals(be.social.byEmail(EMAIL).settings.get("passkey")));
        AppTestSupport.waitUntil(() -> dialogTexts().contains(lock.getString(R.string.passcode_saved)));

        // leaving the app for longer than the lock's grace time: the tab asks for the code
        mc.pause().stop();
        // Waits 5.5 seconds of real time before restarting, starting and resuming the activity,
        // which then starts the lock screen.
        Thread.sleep(5500);
        mc.restart().start().resume();
        PassLockActivity gate = Robolectric.buildActivity(PassLockActivity.class, nextStarted(main, PassLockActivity.class)).setup().get();
        // Forget sends a reminder that shows in a dialog with the account's address and arrives as
        // the first inbox entry.
        gate.findViewById(R.id.forget).performClick();
        AppTestSupport.waitUntil(() -> dialogTexts().contains(gate.getString(R.string.forgot_info) + " - " + EMAIL));
        assertEquals("Passcode reminder sent", be.social.byEmail(EMAIL).inbox.get(0).get("subject"));
        // A wrong code shows the error and the lock stays open.
        type(gate, "9999");
        assertEquals(View.VISIBLE, gate.findViewById(R.id.error).getVisibility());
        assertFalse(gate.isFinishing());
        type(gate, "1234");
        assertTrue(gate.isFinishing());
        // The right code finishes the lock and reopens MainActivity on page 2.
        assertEquals(2, nextStarted(gate, MainActivity.class).getIntExtra("selectedPage", -1));

        inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_passlock)); // set: the item removes it
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> "off".equals(be.social.byEmail(EMAIL).settings.get("passcode")));
        // The local profile also turns the passcode off.
        assertFalse(main.getProfile().passcodeOn);
    }

    @Test
    public void aPasscodeStaysOnWhenTheServerDoesNotTakeItsRemoval() {
        // Starts with the passcode on and the key 1234.
        be.social.byEmail(EMAIL).settings.put("passcode", "on");
        be.social.byEmail(EMAIL).settings.put("passkey", "1234");
        InvestmentFragment inv = openTabWithProfile();
        AppTestSupport.waitUntil(() -> main.getProfile().passcodeOn);
        // With the settings endpoint down, removal shows the unknown error, and the local profile
        // keeps both the passcode and the key.
        be.down.add("profile/settings");
        try {
            inv.onOptionsItemSelected(new RoboMenuItem(R.id.action_passlock));
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestSupport.waitUntil(() -> dialogTexts().contains(main.getString(R.string.error_unknown)));
        } finally {
            be.down.clear();
        }
        assertTrue(main.getProfile().passcodeOn);
        assertEquals("1234", main.getProfile().passkey);
    }

    @Test
    public void aPasscodeThatCannotBeSavedIsReportedAndCanBeSentAgain() {
        openTabWithProfile().onOptionsItemSelected(new RoboMenuItem(R.id.action_passlock));
        PassLockActivity lock = Robolectric.buildActivity(PassLockActivity.class, nextStarted(main, PassLockActivity.class)).setup().get();
        be.down.add("profile/settings");
        try {
            type(lock, "1234");
            type(lock, "1234");
            AppTestSupport.waitUntil(() -> dialogTexts().contains(lock.getString(R.string.error_unknown)));
            // No dialog of the base Dialog class is left showing after the error.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        } finally {
            be.down.clear();
        }
        // Back and then the digit 4 complete the code as 1234 again, and this time it reaches the
        // server.
        lock.findViewById(R.id.back).performClick();
        type(lock, "4");
        AppTestSupport.waitUntil(() -> "1234".equals(be.social.byEmail(EMAIL).settings.get("passkey")));
    }
}
