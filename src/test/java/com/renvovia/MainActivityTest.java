/*
 * Drives MainActivity under Robolectric against the BackendServer that AppTestSupport starts and
 * writes into the app's preferences before each test. The tests cover the bottom navigation with
 * and without a saved session, the selectedPage extra at launch and through onNewIntent, the
 * options-menu items that start other screens, and the dialog shown when no active network is
 * reported. Each step that queues work on the main thread is followed by idling the main looper,
 * so the assertions see the fragment or intent that the step produced.
 */
package com.renvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renvovia.alarmkur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.bank.ui.InvestmentFragment;
import app.bank.ui.MarketTabsFragment;
import app.bank.ui.PortfolioTabsFragment;
import app.bank.ui.ProfileFragment;
import app.bank.ui.SocialFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void pointAtBackend() {
        // Must run before any activity is built, since the activity reads the backend addresses
        // from the preferences this call writes.
        AppTestSupport.backend();
    }

    @Test
    public void eachBottomItemShowsItsFragment() {
        // The session has to be saved before the activity is built, so it starts as a logged-in
        // user.
        AppTestSupport.logIn("ayse@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The portfolio tabs can depend on answers from background threads, so waitUntil keeps
        // idling the looper until they are current.
        AppTestSupport.waitUntil(() -> activity.getCurrentFragment() instanceof PortfolioTabsFragment);

        Class<?>[] expected = {PortfolioTabsFragment.class, MarketTabsFragment.class, InvestmentFragment.class,
                SocialFragment.class, ProfileFragment.class};
        // Walks from the last item down to index 0, so every selection is a real change; the last
        // step moves back to the portfolio item that was already current at start.
        for (int i = expected.length - 1; i >= 0; i--) {
            activity.bottomNavigation.setCurrentItem(i);
            // Runs whatever the selection queued on the main thread before the fragment class is
            // compared.
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(expected[i], activity.getCurrentFragment().getClass());
        }
    }

    @Test
    public void aGuestOnTheProfileItemIsSentToLogin() {
        // No session is saved in this test, so the user is a guest.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setCurrentItem(4);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(LoginSignupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the login screen, the navigation is expected to fall back to item 0
        // rather than stay on the profile item.
        assertEquals(0, activity.bottomNavigation.getCurrentItem());
    }

    @Test
    public void theSelectedPageExtraAndNewIntentsPickTheItem() {
        AppTestSupport.logIn("ayse@example.com");
        // Page 3 is the fourth entry of the bottom order checked above, so SocialFragment must be
        // current right after setup.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectedPage", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof SocialFragment);

        // Calls onNewIntent on the live activity as a repeated start would; page 1 maps to
        // MarketTabsFragment.
        activity.onNewIntent(new Intent().putExtra("selectedPage", 1));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof MarketTabsFragment);
    }

    @Test
    public void theOptionsMenuOpensItsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and screens are parallel arrays: each index pairs a menu id with the activity
        // class its click must start.
        int[] items = {R.id.action_contact, R.id.action_calendar, R.id.action_converter, R.id.action_settings,
                R.id.action_credit, R.id.action_dictionary, R.id.action_legal};
        Class<?>[] screens = {InfoActivity.class, EconomicCalendarActivity.class, ConverterActivity.class,
                SettingsActivity.class, CreditActivity.class, DictionaryActivity.class, LegalWarningActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts no screen of the app; it is checked only as a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutNetworkTheOfflineDialogOffersARefresh() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network info makes the device look offline before the activity is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog offline = null;
        // Scans every dialog shown so far for one whose visible texts include the connection
        // error; if several match, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppTestSupport.texts(dialog.getWindow().getDecorView())
                    .contains(activity.getString(R.string.error_connection))) offline = (AlertDialog) dialog;
        }
        assertTrue(offline != null);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The refresh is expected to leave the controller holding a new activity instance.
        assertTrue(controller.get() != activity);
    }
}
