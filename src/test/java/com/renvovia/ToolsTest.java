/*
 * Tests the options-menu screens against BackendServer: each screen is reached by clicking its
 * item in one MainActivity and building the activity from the started intent, and its numbers and
 * texts are compared with the data the backend holds in be.market and be.social. A failing request
 * is made by adding a path to be.down, which each such test clears in a finally block so later
 * tests meet a working backend. Helpers wrap clicks, the app's keypad dialog and dialog lookups;
 * clicks are followed by idling the main looper, and waitUntil covers answers that come from
 * background threads.
 */
package com.renvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.BankOffer;
import app.data.TransferLimits;
import app.feed2.ContentLoader;
import app.feed2.TermRepository;
import backend.BackendServer;
import backend.Market;

/** The screens of the options menu: converter, calendar, credit, dictionary, contact, legal warning and share. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Set before each test from AppTestSupport.backend(), which starts the server only once for
     * the whole run.
     */
    BackendServer be;
    /**
     * Built lazily by fromMenu; JUnit makes a new test instance per test, so each test starts with
     * null and then reuses one activity for all its menu clicks.
     */
    MainActivity main;

    @Before
    public void start() {
        be = AppTestSupport.backend();
    }

    /** Opens MainActivity (once) and starts the screen of an options-menu item the way the app does. */
    <T extends Activity> T fromMenu(int item, Class<T> screen) {
        // Reusing the same activity lets a test open a screen twice, as the contact test does, and
        // still read each start in order.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return next(main, screen);
    }

    /** Builds the activity that `from` started last, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start, or null if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The activity is built from the app's own intent, so it gets the extras the app set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click queued on the main thread before the caller reads the
        // views.
        shadowOf(a.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** Whether a shown dialog says the text. */
    static boolean shows(String text) {
        // String.valueOf turns a missing message into "null", so a dialog without a message simply
        // fails to match.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
    }

    /** How many loading dialogs are shown. */
    static long loaders() {
        // Compares the exact class, so only plain Dialog instances count; AlertDialog and other
        // subclasses are left out, which is how loaders are told apart from warnings.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class && d.isShowing()).count();
    }

    /** Types an amount on the app's keypad dialog that the field opens, and confirms it. */
    static void keypad(Activity a, EditText field, String digits) {
        field.performClick();
        // The keypad opened by the click above is the latest dialog.
        Dialog pad = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        // c - '0' turns a digit character into the index of its key, e.g. '7' gives 7 and clicks
        // btn7; only digits may be passed.
        for (char c : digits.toCharArray()) pad.findViewById(keys[c - '0']).performClick();
        // imgbtnSelect confirms the typed amount into the field.
        pad.findViewById(R.id.imgbtnSelect).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    /** The content type that an address the app was handed answers with. */
    static String contentType(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request; a status other than 200 fails the test before the
        // type is read.
        assertEquals(200, c.getResponseCode());
        return c.getContentType();
    }

    @Test
    public void converterComputesFromTheLoadedRates() {
        ConverterActivity c = fromMenu(R.id.action_converter, ConverterActivity.class);
        // Tapping the gold tab before any rates are loaded must neither crash nor show a result.
        click(c, R.id.goldBtnIcon); // before the gold rates arrive: no result yet, no crash
        click(c, R.id.currencyBtnIcon);
        // All three items are filled by background answers, so the check waits until every one is
        // set.
        AppTestSupport.waitUntil(() -> c.goldItem != null && c.leftCoinItem != null && c.leftCurrencyItem != null);
        List<Market.Q> cur = be.market.quotes.get("currency");
        // The expected values assume the converter picks the first two currency quotes and the
        // first gold quote by default.
        Market.Q left = cur.get(0), right = cur.get(1), gold = be.market.quotes.get("gold").get(0);
        // Turkish formatting uses a comma as the decimal separator, with up to four fraction
        // digits.
        NumberFormat tr = NumberFormat.getNumberInstance(new Locale("TR"));
        tr.setMaximumFractionDigits(4);

        // Clicking 1 then 2 builds the amount 12.
        click(c, R.id.b1);
        click(c, R.id.b2);
        assertEquals("12", text(c, R.id.amount1));
        // In buying mode the result is left.buying * 12 / right.buying; with rates 30 and 32.5
        // that is 11.076923..., shown as "11,0769".
        assertEquals(tr.format(left.buying * 12 / right.buying), text(c, R.id.amount2));
        assertTrue(text(c, R.id.updateTime).matches(c.getString(R.string.update_time) + " : \\d.+"));

        click(c, R.id.sellBtn);
        // sellBtn switches both sides to selling rates.
        assertEquals(tr.format(left.selling * 12 / right.selling), text(c, R.id.amount2));
        click(c, R.id.buttonRotate);
        // After the rotation the sides swap, so the division is inverted.
        assertEquals(tr.format(right.selling * 12 / left.selling), text(c, R.id.amount2));

        click(c, R.id.goldBtnIcon);
        // Gold has no second side: the result is just 12 times its selling rate.
        assertEquals(tr.format(gold.selling * 12), text(c, R.id.amount2));
    }

    @Test
    public void converterSwapsTheCoinsShown() {
        ConverterActivity c = fromMenu(R.id.action_converter, ConverterActivity.class);
        AppTestSupport.waitUntil(() -> c.leftCoinItem != null && c.leftCurrencyItem != null);
        click(c, R.id.currencyBtnIcon);
        // Picks currencies 2 and 3 before switching to coins, to show those picks do not carry
        // into the coin result.
        c.listCurrency.setSelection(2);
        c.listCurrency2.setSelection(3);
        click(c, R.id.coinBtnIcon);
        click(c, R.id.b2);
        click(c, R.id.buttonRotate); // swaps the coins shown, not the currencies picked
        List<Market.Q> coin = be.market.quotes.get("coin");
        NumberFormat tr = NumberFormat.getNumberInstance(new Locale("TR"));
        tr.setMaximumFractionDigits(4);
        // After the rotation the second coin is on the left: 2 * coin[1].buying / coin[0].buying.
        assertEquals(tr.format(coin.get(1).buying * 2 / coin.get(0).buying), text(c, R.id.amount2));
    }

    @Test
    public void calendarShowsTheDayPagesAndGuardsTheAlarm() {
        // This seeded user is a member without a package, which the alarm check below relies on.
        AppTestSupport.logIn("mehmet@example.com");
        EconomicCalendarActivity cal = fromMenu(R.id.action_calendar, EconomicCalendarActivity.class);
        String today = LocalDate.now().toString();
        // The date label shows ISO dates, so reaching today's date means the first page has
        // loaded.
        AppTestSupport.waitUntil(() -> today.equals(text(cal, R.id.date)));
        List<String> shown = AppTestSupport.texts(cal.recyclerView);
        assertTrue(shown.toString(), shown.contains("Inflation rate") && shown.contains("ECB rate decision"));
        Map<String, Object> inflation = be.social.events.stream().filter(e -> "Inflation rate".equals(e.get("title"))).findFirst().get();
        // The forecast and previous values are shown with two decimals, formatted in the default
        // locale.
        assertTrue(shown.contains(String.format("%.2f", (Double) inflation.get("forecast"))));
        assertTrue(shown.contains(String.format("%.2f", (Double) inflation.get("previous"))));
        View first = cal.recyclerView.getChildAt(0);
        assertEquals("Inflation rate", ((TextView) first.findViewById(R.id.desc)).getText().toString());
        // The first row is expected to carry the red dot drawable.
        assertEquals(R.drawable.reddot, shadowOf(((ImageView) first.findViewById(R.id.valueDot)).getDrawable()).getCreatedFromResId());

        // an alarm is a pro feature: a member without a package gets the offer, nothing is sent
        ImageButton alarm = cal.recyclerView.getChildAt(0).findViewById(R.id.alarmBtn);
        alarm.performClick();
        assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(cal.getString(R.string.pro_economic_alarm)));
        // be.log records the requests the backend received; no alarm request proves the offer
        // dialog took its place.
        assertFalse(be.log.contains("POST calendar/alarm"));

        click(cal, R.id.previousBtn);
        AppTestSupport.waitUntil(() -> LocalDate.now().minusDays(1).toString().equals(text(cal, R.id.date)));
        assertTrue(AppTestSupport.texts(cal.recyclerView).contains("Non-farm payrolls"));
        // Two more pages back reach today minus three days, the earliest page the backend offers.
        for (int i = 2; i <= 3; i++) {
            String day = LocalDate.now().minusDays(i).toString();
            click(cal, R.id.previousBtn);
            AppTestSupport.waitUntil(() -> day.equals(text(cal, R.id.date)));
        }
        // On the earliest page the previous arrow switches to its disabled drawable.
        assertEquals(R.drawable.left_arrow_disabled, shadowOf(cal.previousButton.getDrawable()).getCreatedFromResId());
        click(cal, R.id.previousBtn); // no earlier page: nothing is asked
        // The date is unchanged, so the click made no request for an earlier day.
        assertEquals(LocalDate.now().minusDays(3).toString(), text(cal, R.id.date));
    }

    @Test
    public void aCalendarPageThatFailsToLoadStopsTheSpinnerAndSaysSo() {
        // Every calendar request now fails on the backend.
        be.down.add("calendar");
        try {
            EconomicCalendarActivity cal = fromMenu(R.id.action_calendar, EconomicCalendarActivity.class);
            AppTestSupport.waitUntil(() -> shows(cal.getString(R.string.error_unknown)));
            // A failed load must also end the pull-to-refresh spinner, not just show the error.
            assertFalse(cal.refreshLayout.isRefreshing());
        } finally {
            be.down.clear();
        }
    }

    @Test
    public void calendarAlarmOfAPaidMemberReachesTheBackend() {
        AppTestSupport.logIn("zeynep@example.com");
        // Marks the package as bought on the backend only; the app learns of it only after loading
        // the profile.
        be.social.byEmail("zeynep@example.com").purchased = true; // the package bought at the backend
        fromMenu(R.id.action_settings, SettingsActivity.class); // settings load and save the profile
        // Opening settings loads and saves the profile, after which isMember must report true.
        AppTestSupport.waitUntil(() -> main.isMember());

        EconomicCalendarActivity cal = fromMenu(R.id.action_calendar, EconomicCalendarActivity.class);
        AppTestSupport.waitUntil(() -> cal.recyclerView.getChildCount() > 0);
        ImageButton alarm = cal.recyclerView.getChildAt(0).findViewById(R.id.alarmBtn);
        alarm.performClick();
        // Waits until the backend has stored the alarm from the first toggle.
        AppTestSupport.waitUntil(() -> !be.social.byEmail("zeynep@example.com").calendarAlarms.isEmpty());

        be.down.add("calendar/alarm"); // a failed toggle is undone and told
        try {
            alarm.performClick();
            AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && message(ShadowDialog.getLatestDialog()).equals(cal.getString(R.string.error_unknown)));
            // The drawable is still the one set by the first toggle, so the failed second toggle
            // was undone.
            assertEquals(R.drawable.calendar_alarm_delete, shadowOf(alarm.getDrawable()).getCreatedFromResId());
        } finally {
            be.down.clear();
        }
    }

    @Test
    public void creditFindsOffersAndSendsAPlan() throws Exception {
        AppTestSupport.logIn("ayse@example.com");
        CreditActivity credit = fromMenu(R.id.action_credit, CreditActivity.class);
        ViewPager pager = credit.findViewById(R.id.viewPager);
        // The credit screen holds three pages, created once its data has loaded.
        AppTestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(1); // car
        // Waits until the pager has created the car page's view, which the form lookup below
        // needs.
        AppTestSupport.waitUntil(() -> pager.getChildCount() > 1);
        View form = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();

        form.findViewById(R.id.continueBtn).performClick(); // no amount yet: the code's warning
        // The warning text is the literal that the credit screen shows.
        assertEquals("Miktar boş olamaz", message(ShadowDialog.getLatestDialog()));

        keypad(credit, form.findViewById(R.id.value), "100000");
        Spinner term = form.findViewById(R.id.prompt);
        // Picks the last term in the list, longer than any bank allows, so each offer shows its
        // bank's own cap.
        term.setSelection(term.getSpinner().getCount() - 1); // the longest term: each bank caps it
        shadowOf(credit.getMainLooper()).idle();
        form.findViewById(R.id.continueBtn).performClick();
        // peekNextStartedActivity leaves the intent in place, so next() can still take it.
        AppTestSupport.waitUntil(() -> shadowOf(credit).peekNextStartedActivity() != null);
        FindCreditActivity offers = next(credit, FindCreditActivity.class);
        RecyclerView list = offers.findViewById(R.id.listView);
        shadowOf(offers.getMainLooper()).idle();
        assertTrue(list.getChildCount() > 0);
        assertTrue(AppTestSupport.texts(list).contains(app.feed2.ContentLoader.credits.get(0).bankOffer.bank));
        for (TransferLimits.BankLimit bank : ContentLoader.carLimits.banks) { // each bank at its car rate and term cap
            BankOffer offer = ContentLoader.credits.stream().map(c -> c.bankOffer).filter(o -> o.bank.equals(bank.bankName)).findFirst().get();
            // Each bank's offer must use that bank's car rate exactly, hence the zero tolerance.
            assertEquals(bank.percent, offer.interest, 0);
            // Total over monthly payment gives the number of months; e.g. 150000 over 2500 rounds
            // to 60, which must equal the bank's timeMax.
            assertEquals(bank.timeMax, Math.round(offer.totalAmount / offer.monthlyAmount));
        }
        list.getChildAt(0).findViewById(R.id.btn).performClick();
        ActivityWebView detail = next(offers, ActivityWebView.class);
        // The detail page is told by its type extra which kind of content to show.
        assertEquals("findcredit", detail.getIntent().getStringExtra("type"));
        String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The address handed to the WebView must answer with an HTML page.
        assertTrue(contentType(page).startsWith("text/html"));

        // own rate: the payment plan
        form.findViewById(R.id.manuelPrompt).performClick();
        // Types a 2 into the own-rate field, so the plan is computed at 2 percent on the same
        // 100000 amount.
        keypad(credit, form.findViewById(R.id.promptValue), "2");
        form.findViewById(R.id.continueBtn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(credit).peekNextStartedActivity() != null);
        CreditPlanActivity plan = next(credit, CreditPlanActivity.class);
        // The rate is shown as a percent sign followed by two decimals in the default locale.
        assertEquals("%" + String.format("%.2f", 2.0), text(plan, R.id.interestRate));
        assertEquals(app.core.UiHelper.formatCurrency(100000, "TRY"), text(plan, R.id.amount));
        // The plan lists at least one payment row.
        assertTrue(((RecyclerView) plan.findViewById(R.id.listView)).getAdapter().getItemCount() > 0);

        click(plan, R.id.sendPlan);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText email = ask.findViewById(R.id.input);
        email.setText("plan@example.com");
        // Counts loaders before the send so the check below sees whether the send's loader closed.
        long loading = loaders();
        be.down.add("api/calculation/credit"); // a send that fails: the loader closes, a warning shows, the e-mail dialog stays
        try {
            email.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppTestSupport.waitUntil(() -> shows(plan.getString(R.string.error_unknown)));
            // The count is back to its earlier value, so the loader opened by the failed send has
            // closed.
            assertEquals(loading, loaders());
            assertTrue(ask.isShowing());
        } finally {
            be.down.clear();
        }
        // The same dialog sends again after the failure path is cleared, this time reaching the
        // backend.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(ShadowDialog.getLatestDialog()).equals(plan.getString(R.string.credit_plan_sent)));
        // The backend stores each sent plan in order; the newest one must carry the entered
        // address.
        assertEquals("plan@example.com", be.market.creditPlansSent.get(be.market.creditPlansSent.size() - 1).get("email"));
    }

    @Test
    public void creditAmountFieldFollowsTypingAndTheKeypad() {
        CreditActivity credit = fromMenu(R.id.action_credit, CreditActivity.class);
        ViewPager pager = credit.findViewById(R.id.viewPager);
        AppTestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        EditText amount = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.value);
        amount.setText("5");
        amount.setText("12"); // typed a second time
        // Setting "5" and then "12" gives "₺12,00", so the field reformats into lira text and the
        // second entry replaces the first instead of appending.
        assertEquals("₺12,00", amount.getText().toString());
        keypad(credit, amount, "0"); // the keypad goes on from the shown whole amount
        // The keypad goes on from the whole amount 12, so adding 0 gives 120.
        assertEquals("₺120,00", amount.getText().toString());
    }

    @Test
    public void dictionaryGroupsFiltersAndOpensATerm() {
        // Clears the static term list so the dictionary loads it from the backend in this test.
        TermRepository.terms = null;
        DictionaryActivity dict = fromMenu(R.id.action_dictionary, DictionaryActivity.class);
        // Typing before the terms arrive must not crash; the search is emptied again so the full
        // list shows.
        dict.searchInput.setText("x"); // before the terms arrive
        dict.searchInput.setText("");
        AppTestSupport.waitUntil(() -> dict.recyclerView.getAdapter() != null && dict.recyclerView.getChildCount() > 0);
        List<String> all = AppTestSupport.texts(dict.recyclerView);
        // Rows are grouped under a letter header that comes before its terms.
        assertEquals("A", all.get(0));
        assertEquals("Arbitrage", all.get(1));
        assertTrue(all.toString(), all.contains("B") && all.contains("Bond"));

        dict.searchInput.setText("BON");
        shadowOf(dict.getMainLooper()).idle();
        // Uppercase "BON" still matches "Bond", so the filter ignores case and keeps the header of
        // the term's letter.
        assertEquals(List.of("B", "Bond"), AppTestSupport.texts(dict.recyclerView));

        // Child 0 is the B header, so child 1 is the Bond row.
        dict.recyclerView.getChildAt(1).performClick();
        ActivityWebView page = next(dict, ActivityWebView.class);
        WebView web = page.findViewById(R.id.webView);
        AppTestSupport.waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        // The term page is loaded as data, not from an address, and carries the term's definition.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("debt security"));
    }

    @Test
    public void contactLoadsAppsAndSurveyAndSendsFeedback() throws Exception {
        InfoActivity info = fromMenu(R.id.action_contact, InfoActivity.class);
        // The apps list is filled from the backend with two rows.
        AppTestSupport.waitUntil(() -> info.otherAppsLayout.getChildCount() == 2);
        assertTrue(text(info, R.id.choice1).startsWith("Which feature should come next"));
        assertEquals("Credit Calculator", ((TextView) info.otherAppsLayout.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The app row's icon address must answer with an image.
        assertTrue(contentType(info.info.links.get(1).icon).startsWith("image/")); // the row's icon
        String question = text(info, R.id.choice1);
        info.otherAppsLayout.getChildAt(1).findViewById(R.id.button).performClick();
        // The row's button opens the app's address under the backend's service URL.
        assertEquals(be.serviceUrl() + "/apps/credit", shadowOf(info).getNextStartedActivity().getDataString());

        int before = be.social.feedback.size();
        info.emailInput.setText("not-an-email");
        info.messageInput.setText("Please add more alarms");
        click(info, R.id.sendBtn);
        // An address without a valid form is refused locally, so nothing reaches the backend.
        assertEquals(info.getString(R.string.enter_your_email), message(ShadowDialog.getLatestDialog()));

        info.emailInput.setText("reader@example.com");
        // Picks the first survey answer so it is counted with the feedback.
        info.choice1Radio.setChecked(true);
        click(info, R.id.sendBtn);
        AppTestSupport.waitUntil(() -> info.getString(R.string.feedback_ok).equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(before + 1, be.social.feedback.size());
        // The new entry is stored at the old size, as the list only grows by appending.
        Map<String, Object> sent = be.social.feedback.get(before);
        assertEquals("reader@example.com", sent.get("email"));
        assertEquals("Please add more alarms", sent.get("text"));
        InfoActivity again = fromMenu(R.id.action_contact, InfoActivity.class); // the next load counts the answer
        // After the answer is counted, the choice text gains its count in brackets.
        AppTestSupport.waitUntil(() -> (question + " (1)").equals(text(again, R.id.choice1)));

        // The first contact screen is still usable after the second one was opened.
        click(info, R.id.helpBtn);
        ActivityWebView help = next(info, ActivityWebView.class);
        WebView web = help.findViewById(R.id.webView);
        // Help is a page on the backend's base address, not on the service URL.
        assertEquals(be.baseUrl() + "/yardim.html", shadowOf(web).getLastLoadedUrl());
        click(info, R.id.rateBtn);
        // Rating opens the store listing of the app's own package.
        assertTrue(shadowOf(info).getNextStartedActivity().getDataString().contains("details?id=com.renvovia.alarmkur"));
    }

    @Test
    public void legalWarningShowsItsTextAndShareOffersTheShareText() {
        LegalWarningActivity legal = fromMenu(R.id.action_legal, LegalWarningActivity.class);
        assertTrue(AppTestSupport.texts(legal.getWindow().getDecorView()).contains(legal.getString(R.string.legal_warning_menu)));

        // Share is taken from the same main activity that opened the legal screen.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_string), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTermThatCannotLoadSaysSo() {
        // Clears the static term list so it is loaded from the backend before the failure is set.
        TermRepository.terms = null;
        DictionaryActivity dict = fromMenu(R.id.action_dictionary, DictionaryActivity.class);
        AppTestSupport.waitUntil(() -> dict.recyclerView.getAdapter() != null && dict.recyclerView.getChildCount() > 1);
        // Set only after the list has loaded, so only the single term's page fails.
        be.down.add("terms");
        try {
            dict.recyclerView.getChildAt(1).performClick();
            // The page is built so its load runs and meets the failing backend path.
            next(dict, ActivityWebView.class);
            // the loader (a plain dialog) gives way to the error
            AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog))
                    && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && message(d).equals(dict.getString(R.string.error_unknown))));
        } finally {
            // Clears the failure so later tests meet a working backend.
            be.down.clear();
        }
    }
}
