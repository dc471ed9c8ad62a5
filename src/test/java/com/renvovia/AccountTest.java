/*
 * Runs the account screens end to end in Robolectric against a BackendServer that each test gets
 * fresh. The tests read the server's users, inbox, holdings and request log to check what reached
 * it. Screens are followed through the intents they queue, using started and open. Dialogs are
 * found by their visible text, and because backend calls finish asynchronously each step polls
 * with AppTestSupport.waitUntil. Login state is read straight from the FCEPTE shared preferences.
 * Paths added to the server's down set fail until cleared, which tests do in finally so that later
 * steps find a working server.
 */
package com.renvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.renvovia.alarmkur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import app.bank.ui.BankListFragment;
import app.bank.ui.ProfileFragment;
import app.feed2.ProfileService;
import backend.BackendServer;
import backend.PlayBilling;
import backend.Social;

/** The Profile tab and the account screens, each job from the app's own start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    BackendServer be;

    @Before
    public void setUp() throws Exception {
        // each job starts from the stand-in's seed, since jobs rename, delete and follow users
        java.lang.reflect.Field shared = AppTestSupport.class.getDeclaredField("backend");
        shared.setAccessible(true);
        if (shared.get(null) != null) ((BackendServer) shared.get(null)).stop();
        shared.set(null, null);
        be = AppTestSupport.backend();
        BaseActivity.isInitialized = false; // a login's one-shot reload flag, left by an earlier job
    }

    // ---- helpers -------------------------------------------------------------------------------

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The queued intent must name the expected screen before that screen is built and set up
        // from it, so a wrong route fails here with the class names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from) {
        // peek leaves the intent queued while polling; getNextStartedActivity then removes it, so
        // the next call sees the following start.
        AppTestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The shown dialog whose texts include the text, or null. */
    static Dialog dialogWith(String text) {
        // Only showing dialogs count. All their texts are joined by newlines, so a substring of
        // any title, message or button label matches.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && String.join("\n", AppTestSupport.texts(d.getWindow().getDecorView())).contains(text)) return d;
        return null;
    }

    static void waitForDialog(String text) {
        AppTestSupport.waitUntil(() -> dialogWith(text) != null);
    }

    /** Types into the shown input dialog and presses its OK button. */
    static void answer(String input) {
        // Waits until the latest dialog is a showing framework AlertDialog with its content in
        // place. It then types into the first EditText found depth-first and presses the positive
        // button.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(input);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static View find(View v, Class<?> type) {
        // Searches depth-first in child order, root included, and returns the first view of the
        // type, or null when none matches.
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    Social.User user(String email) {
        return be.social.byEmail(email);
    }

    static boolean loggedIn() {
        // Logged in means FC_LOGIN is exactly yes in the FCEPTE preferences; a missing key reads
        // as empty and counts as logged out.
        return "yes".equals(RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).getString("FC_LOGIN", ""));
    }

    static String currentUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).getString("FC_USER", "");
    }

    static MainActivity main() {
        // The wait needs at least one request in the server log and, for a logged-in user, a
        // loaded profile. A guest waits only for the request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a login also saves the profile (FC_PROFILE), which AppTestSupport.logIn leaves out
        if (loggedIn() && main.getProfile() == null) main.refreshProfile();
        AppTestSupport.waitUntil(() -> !AppTestSupport.backend().log.isEmpty() && (!loggedIn() || main.getProfile() != null));
        return main;
    }

    /** The profile tab of MainActivity once its profile has loaded. */
    static ProfileFragment profileTab(MainActivity main, String username) {
        AppTestSupport.waitUntil(() -> main.getProfile() != null);
        // Index 4 of the bottom navigation is the Profile tab. The wait also matches the shown
        // username, so a tab still showing another profile does not pass.
        main.bottomNavigation.setCurrentItem(4);
        AppTestSupport.waitUntil(() -> main.getCurrentFragment() instanceof ProfileFragment
                && username.equals(text(main.getCurrentFragment().getView(), R.id.username)));
        return (ProfileFragment) main.getCurrentFragment();
    }

    static ProfileFragment shownProfile(ActivityProfile a, String username) {
        // The profile screen places its ProfileFragment in frame_layout. Matching the username
        // makes sure that fragment shows the requested user.
        AppTestSupport.waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null
                && username.equals(text(a.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView(), R.id.username)));
        return (ProfileFragment) a.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The rows the tab at index shows, once it has loaded. */
    static RecyclerView tabList(Fragment profile, int index, int rows) {
        ViewPager pager = profile.getView().findViewById(R.id.viewPager);
        // read afresh each time: a reload of the profile (as after a login) sets a new adapter
        Supplier<RecyclerView> list = () -> {
            pager.setCurrentItem(index);
            Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index);
            return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recycler_bank);
        };
        // The wait needs the exact row count, so a list still loading or holding a different
        // number of rows keeps polling.
        AppTestSupport.waitUntil(() -> list.get() != null && list.get().getAdapter() != null && list.get().getAdapter().getItemCount() == rows);
        return list.get();
    }

    // ---- 1. login, sign-up, reminder, Google ---------------------------------------------------

    @Test
    public void aGuestSentToLoginLogsInWithTheRightPasswordOnly() {
        MainActivity main = main();
        // A guest selecting the Profile tab is sent to the login screen.
        main.bottomNavigation.setCurrentItem(4);
        LoginSignupActivity login = open(LoginSignupActivity.class, started(main));
        login.findViewById(R.id.alreadyMemberBtn).performClick();
        type(login, R.id.email, "mehmet@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password shows this dialog and leaves FC_LOGIN unset.
        waitForDialog("E-mail or password is wrong");
        assertFalse(loggedIn());

        type(login, R.id.password, "secret2");
        login.findViewById(R.id.loginBtn).performClick();
        // The right password ends by starting MainActivity. The saved FC_USER must equal the
        // server's auid for that account, and the profile must carry its username.
        MainActivity home = open(MainActivity.class, started(login));
        assertTrue(loggedIn());
        assertEquals(user("mehmet@example.com").auid, currentUser());
        assertEquals("mehmet", home.getProfile().username);
    }

    @Test
    public void signUpRefusesAnEmptyFieldThenRegistersAndTheReminderIsSent() {
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        type(login, R.id.email, "deniz@example.com");
        type(login, R.id.password, "secret9");
        login.findViewById(R.id.signupBtn).performClick();
        // Sign-up without a username is refused with a dialog naming the missing field.
        waitForDialog("Missing field: username");

        type(login, R.id.username, "deniz");
        login.findViewById(R.id.signupBtn).performClick();
        open(MainActivity.class, started(login));
        assertEquals(user("deniz@example.com").auid, currentUser());
        assertTrue(loggedIn());

        // The same login screen then sends a password reminder, and the dialog repeats the address
        // it went to.
        login.findViewById(R.id.forgotBtn).performClick();
        type(login, R.id.forgotEmail, "deniz@example.com");
        login.findViewById(R.id.forgotSendBtn).performClick();
        waitForDialog("Password reminder was sent to deniz@example.com");
    }

    @Test
    public void googleSignInLogsInWithTheAccountTheHostHandsBack() throws Exception {
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        login.findViewById(R.id.googleBtn).performClick();
        Intent signIn = started(login);
        // The account is built from JSON whose expirationTime is one hour past now, in seconds. It
        // is returned as the sign-in result under googleSignInAccount with a success status under
        // googleSignInStatus.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"obfuscatedIdentifier\":\"g1\",\"email\":\"ece@example.com\","
                + "\"displayName\":\"ece\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\"]}");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        open(MainActivity.class, started(login));
        assertEquals(user("ece@example.com").auid, currentUser());
        assertTrue(loggedIn());
    }

    // ---- 2-4. profiles, follow/block, inbox ----------------------------------------------------

    @Test
    public void theOwnProfileShowsTheHeaderAndTabsWithCounts() {
        AppTestSupport.logIn("ayse@example.com");
        Social.User ayse = user("ayse@example.com");
        // Twelve comments are added before the tab loads, so the count ending tab 0's title, after
        // a newline, includes them.
        for (int i = 0; i < 12; i++) be.social.addComment(ayse.auid, "USD", "currency", "note " + i);
        ProfileFragment profile = profileTab(main(), "ayse");
        View v = profile.getView();
        // The header of this seeded account shows the verified badge, no pro badge and an expert
        // score of %100.
        assertEquals(View.VISIBLE, v.findViewById(R.id.verifiedBadge).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.proBadge).getVisibility());
        assertEquals("%100", text(v, R.id.expertPerc));
        ViewPager pager = v.findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter().getPageTitle(0).toString().endsWith("\n17"));
        assertTrue(pager.getAdapter().getPageTitle(1).toString().endsWith("\n2"));
        assertEquals(2, tabList(profile, 1, 2).getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersProfileFollowsAndBlocksAtTheStandIn() {
        AppTestSupport.logIn("mehmet@example.com");
        Social.User mehmet = user("mehmet@example.com"), zeynep = user("zeynep@example.com");
        MainActivity main = main();
        // Another user's profile opens by that user's auid in the id extra.
        ActivityProfile screen = open(ActivityProfile.class, new Intent(main, ActivityProfile.class).putExtra("id", zeynep.auid));
        ProfileFragment profile = shownProfile(screen, "zeynep");
        profile.getView().findViewById(R.id.followBtn).performClick();
        // The wait needs both the server's follower set and the button's switch to the unfollow
        // label, so the screen must follow the server's answer.
        AppTestSupport.waitUntil(() -> zeynep.followers.contains(mehmet.auid)
                && screen.getString(R.string.popup_unfollow).equals(text(profile.getView(), R.id.followBtn)));
        // the followers tab of the profile opened again reads the shown user, not the viewer
        RecyclerView followers = tabList(shownProfile(open(ActivityProfile.class, screen.getIntent()), "zeynep"), 1, 1);
        assertTrue(AppTestSupport.texts(followers).contains("mehmet"));

        // The block button toggles. The first press blocks and shows success_block, and the second
        // unblocks and shows success_unblock, each checked in the viewer's blocked set at the
        // server.
        profile.getView().findViewById(R.id.blockBtn).performClick();
        waitForDialog(screen.getString(R.string.success_block));
        assertTrue(mehmet.blocked.contains(zeynep.auid));
        profile.getView().findViewById(R.id.blockBtn).performClick();
        waitForDialog(screen.getString(R.string.success_unblock));
        assertFalse(mehmet.blocked.contains(zeynep.auid));
    }

    @Test
    public void aFollowTabWhoseListDoesNotLoadStopsItsSpinner() {
        // With profile/follow down, both follow tabs, at indexes 1 and 2, must stop their refresh
        // spinner and show error_unknown.
        be.down.add("profile/follow");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("id", user("zeynep@example.com").auid);
            ViewPager pager = shownProfile(open(ActivityProfile.class, intent), "zeynep").getView().findViewById(R.id.viewPager);
            for (int tab = 1; tab <= 2; tab++) {
                pager.setCurrentItem(tab);
                // This is a copy because the lambdas below can only capture an effectively final
                // variable, and the loop counter is not one.
                int index = tab;
                AppTestSupport.waitUntil(() -> ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index) != null
                        && ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView() != null);
                androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index)
                        .getView().findViewById(R.id.swipeLayout);
                AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
                waitForDialog(RuntimeEnvironment.getApplication().getString(R.string.error_unknown));
                // The dialog is dismissed so the next tab's wait cannot match this tab's dialog.
                dialogWith(RuntimeEnvironment.getApplication().getString(R.string.error_unknown)).dismiss();
            }
        } finally {
            be.down.clear();
        }
    }

    @Test
    public void theInboxBadgeOpensTheInboxAndARowOpensTheActorsProfile() {
        Social.User mehmet = user("mehmet@example.com"), zeynep = user("zeynep@example.com");
        AppTestSupport.logIn("mehmet@example.com");
        ActivityProfile screen = open(ActivityProfile.class, new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("id", zeynep.auid));
        // The follow adds the first row to the followed user's inbox.
        shownProfile(screen, "zeynep").getView().findViewById(R.id.followBtn).performClick();
        AppTestSupport.waitUntil(() -> zeynep.inbox.size() == 1);
        // a like on her comment reaches her inbox as a row that leads to the comment
        RecyclerView comments = tabList(shownProfile(screen, "zeynep"), 0, 2);
        // The list is measured and laid out by hand at 1080 by 4000 pixels so that its rows exist
        // as child views the test can click.
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        comments.layout(0, 0, 1080, 4000);
        comments.getChildAt(1).findViewById(R.id.likeBtn).performClick(); // the older one, "Good volume on THYAO today."
        AppTestSupport.waitUntil(() -> zeynep.inbox.size() == 2);

        // The login switches to the followed user, whose toolbar badge must count the two inbox
        // rows.
        AppTestSupport.logIn("zeynep@example.com");
        MainActivity main = main();
        profileTab(main, "zeynep");
        AppTestSupport.waitUntil(() -> main.toolbar.getMenu().findItem(R.id.badge) != null);
        View badge = main.toolbar.getMenu().findItem(R.id.badge).getActionView();
        assertEquals("2", text(badge, R.id.count_badge));
        badge.performClick();
        ActivityNotifs inbox = open(ActivityNotifs.class, started(main));
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(inbox.findViewById(R.id.recycler_bank)).contains("mehmet"));
        RecyclerView rows = inbox.findViewById(R.id.recycler_bank);
        // In the first inbox row, the more button leads to the liked comment, and the avatar leads
        // to the profile of the user who acted.
        rows.getChildAt(0).findViewById(R.id.moreBtn).performClick();
        CommentDetailActivity detail = open(CommentDetailActivity.class, started(inbox));
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(detail.findViewById(R.id.listView)).contains("THYAO - Good volume on THYAO today."));
        rows.getChildAt(0).findViewById(R.id.avatar).performClick();
        Intent toProfile = started(inbox);
        assertEquals(ActivityProfile.class.getName(), toProfile.getComponent().getClassName());
        assertEquals(mehmet.auid, toProfile.getStringExtra("id"));
        // the inbox has been read: the Profile tab shown again counts nothing new
        MainActivity again = main();
        profileTab(again, "zeynep");
        again.invalidateOptionsMenu(); // the badge reads the count stored by the load the next time the menu is built
        assertEquals("0", text(again.toolbar.getMenu().findItem(R.id.badge).getActionView(), R.id.count_badge));
    }

    @Test
    public void thePostsTabLoadsWithoutAKeptProfileAndItAndTheInboxShowFailures() {
        AppTestSupport.logIn("mehmet@example.com");
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_unknown);
        ActivityController<ActivityProfile> screen = Robolectric.buildActivity(ActivityProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("id", user("zeynep@example.com").auid)).setup();
        // The posts tab first loads its two rows, so the failure below comes from the recreate and
        // not from the first load.
        tabList(shownProfile(screen.get(), "zeynep"), 0, 2);
        // the process was gone, so the screen comes back without the profile it kept
        be.down.add("profile");
        try {
            ProfileService.viewedProfile = null;
            screen.recreate();
            // The recreated screen must fetch the profile again, fail, show error_unknown and
            // leave no BankListFragment tab refreshing.
            waitForDialog(error);
            for (Fragment tab : screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout).getChildFragmentManager().getFragments())
                if (tab instanceof BankListFragment) assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipeLayout)).isRefreshing());
            dialogWith(error).dismiss();

            // The inbox, opened while the same path is down, must also show the error and stop its
            // spinner.
            ActivityNotifs inbox = open(ActivityNotifs.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNotifs.class));
            waitForDialog(error);
            assertFalse(((SwipeRefreshLayout) inbox.findViewById(R.id.swipeLayout)).isRefreshing());
        } finally {
            be.down.clear();
        }
        // With down cleared, the same recreate loads the profile and its two posts again.
        ProfileService.viewedProfile = null;
        screen.recreate();
        tabList(shownProfile(screen.get(), "zeynep"), 0, 2);
    }

    // ---- 5-12. settings ------------------------------------------------------------------------

    SettingsActivity settings(String email) {
        // Logs in, opens settings from the main menu and returns once the email field shows the
        // address, which means the profile has reached the form.
        AppTestSupport.logIn(email);
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity s = open(SettingsActivity.class, started(main));
        AppTestSupport.waitUntil(() -> email.equals(((EditText) s.findViewById(R.id.email)).getText().toString()));
        return s;
    }

    @Test
    public void settingsShowTheProfileAndTheProCardOpensThePackages() {
        SettingsActivity s = settings("zeynep@example.com");
        assertEquals("zeynep", ((EditText) s.findViewById(R.id.username)).getText().toString());
        assertTrue(AppTestSupport.texts(s.findViewById(R.id.proCell)).contains("Go pro"));
        // The privacy spinner offers three choices, and the first Button inside proCell opens the
        // packages screen.
        android.widget.Spinner privacy = s.findViewById(R.id.privacy);
        assertEquals(3, privacy.getAdapter().getCount());
        find(s.findViewById(R.id.proCell), android.widget.Button.class).performClick();
        assertEquals(BuyPackageActivity.class.getName(), started(s).getComponent().getClassName());
    }

    @Test
    public void aNewPasswordIsSavedOnlyAfterTheCurrentOneIsConfirmed() {
        SettingsActivity s = settings("zeynep@example.com");
        Social.User zeynep = user("zeynep@example.com");
        // Typing into the password field first asks for the current password. A wrong answer shows
        // invalid_pass and empties the field.
        type(s, R.id.password, "n");
        answer("wrong");
        waitForDialog(s.getString(R.string.invalid_pass));
        assertEquals("", ((EditText) s.findViewById(R.id.password)).getText().toString());

        type(s, R.id.password, "n");
        answer("secret3");
        AppTestSupport.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing() || true);
        // Once the right password is confirmed, the new password and username reach the server
        // when saveBtn is pressed.
        type(s, R.id.password, "newpass");
        type(s, R.id.username, "zeynep2");
        s.findViewById(R.id.saveBtn).performClick();
        AppTestSupport.waitUntil(() -> "newpass".equals(zeynep.password) && "zeynep2".equals(zeynep.username));
    }

    @Test
    public void theBlockedListUnblocksARow() {
        Social.User mehmet = user("mehmet@example.com"), zeynep = user("zeynep@example.com");
        mehmet.blocked.add(zeynep.auid);
        SettingsActivity s = settings("mehmet@example.com");
        // The blocks label starts with the count of blocked users, here the one added before
        // settings opened.
        assertTrue(text(s.getWindow().getDecorView(), R.id.blocks).startsWith("1 "));
        s.findViewById(R.id.blocks).performClick();
        BlockedsActivity blockeds = open(BlockedsActivity.class, started(s));
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(blockeds.getWindow().getDecorView()).contains("zeynep"));
        RecyclerView list = (RecyclerView) find(blockeds.getWindow().getDecorView(), RecyclerView.class);
        // The row's followBtn unblocks: the user must leave both the server's blocked set and the
        // list.
        list.getChildAt(0).findViewById(R.id.followBtn).performClick();
        AppTestSupport.waitUntil(() -> !mehmet.blocked.contains(zeynep.auid) && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theBlockedListShowsAFailedLoadAndPages() {
        Social.User mehmet = user("mehmet@example.com");
        for (int i = 0; i < 12; i++) mehmet.blocked.add(be.social.user("blocked" + i).auid);
        SettingsActivity s = settings("mehmet@example.com");
        s.findViewById(R.id.blocks).performClick();
        // down is added after the click but before the screen is built, so the blocked list's
        // first load fails.
        be.down.add("profile/blockeds");
        BlockedsActivity blockeds;
        try {
            blockeds = open(BlockedsActivity.class, started(s));
            waitForDialog(blockeds.getString(R.string.error_unknown));
            assertFalse(blockeds.swipeRefresh.isRefreshing());
        } finally {
            be.down.clear();
        }
        blockeds.loadBlockedUsers(); // as a pull to refresh does
        RecyclerView list = (RecyclerView) find(blockeds.getWindow().getDecorView(), RecyclerView.class);
        // The reload brings the first page, 10 of the 12 blocked users.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        List<String> inserted = new java.util.ArrayList<>();
        // The observer is registered after the first page, so it records only the next page's
        // insert.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Scrolling far past the end requests the next page. Its 2 rows must arrive as an insert
        // at position 10, which a full refresh would not record.
        list.scrollBy(0, 5000);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 12 && !blockeds.swipeRefresh.isRefreshing());
        assertEquals(List.of("10+2"), inserted); // the second page is announced where it lands
    }

    @Test
    public void deletingTheAccountLeavesAFreshGuest() {
        SettingsActivity s = settings("zeynep@example.com");
        String zeynep = user("zeynep@example.com").auid;
        // Deleting asks for the password. Afterwards the user is gone at the server, and the
        // current user is a guest account that exists there.
        s.findViewById(R.id.deleteAccountBtn).performClick();
        answer("secret3");
        waitForDialog("Your account was deleted");
        assertFalse(be.social.users.containsKey(zeynep));
        assertFalse(loggedIn());
        assertTrue(be.social.users.get(currentUser()).guest);
    }

    @Test
    public void aDeletionWhosePasswordCheckFailsIsNotRunByALaterConfirmation() {
        SettingsActivity s = settings("zeynep@example.com");
        String zeynep = user("zeynep@example.com").auid;
        // Waits until the settings loads have finished, so the dialogs checked below come from the
        // deletion.
        settled();
        // With auth/checkpass down, the password check fails: error_unknown shows and no plain
        // loading Dialog stays open.
        be.down.add("auth/checkpass");
        try {
            s.findViewById(R.id.deleteAccountBtn).performClick();
            answer("secret3");
            waitForDialog(s.getString(R.string.error_unknown));
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        } finally {
            be.down.clear();
        }
        // A later deletion answered wrongly is refused. The next confirmation, for a password
        // change typed into the field, only sets passwordConfirmed and must not run the earlier
        // deletion.
        s.findViewById(R.id.deleteAccountBtn).performClick();
        answer("wrong");
        waitForDialog(s.getString(R.string.invalid_pass));
        type(s, R.id.password, "n");
        answer("secret3");
        AppTestSupport.waitUntil(() -> s.passwordConfirmed);

        // On a fresh settings screen, the deletion prompt gets an empty answer, and then a
        // confirmed password change is saved while the user stays logged in.
        SettingsActivity again = settings("zeynep@example.com");
        again.findViewById(R.id.deleteAccountBtn).performClick();
        answer("");
        type(again, R.id.password, "n");
        answer("secret3");
        AppTestSupport.waitUntil(() -> again.passwordConfirmed);
        type(again, R.id.password, "newpass");
        again.findViewById(R.id.saveBtn).performClick();
        AppTestSupport.waitUntil(() -> "newpass".equals(be.social.users.get(zeynep).password));
        assertTrue(loggedIn());
    }

    @Test
    public void aDeletionThatFailsOnTheNetworkIsReported() {
        SettingsActivity s = settings("zeynep@example.com");
        settled();
        // With profile/cancel down, the deletion fails after the password check, and the user
        // stays logged in.
        be.down.add("profile/cancel");
        try {
            s.findViewById(R.id.deleteAccountBtn).performClick();
            answer("secret3");
            waitForDialog(s.getString(R.string.error_unknown));
        } finally {
            be.down.clear();
        }
        assertTrue(loggedIn());
    }

    @Test
    public void anAvatarUploadThatFailsIsReported() {
        SettingsActivity s = settings("zeynep@example.com");
        settled();
        be.down.add("upload");
        try {
            // uploadAvatar is called directly with a 4 by 4 bitmap. The failed upload must show
            // the error and close its loading Dialog.
            s.uploadAvatar(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
            waitForDialog(s.getString(R.string.error_unknown));
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        } finally {
            be.down.clear();
        }
    }

    /** Lets both loads of the settings (onCreate, onResume) apply and their 1.5 s guard against echoing them pass. */
    static void settled() {
        // the loading dialogs (plain Dialogs) close as the loads apply
        AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        // 1600 ms on the main looper's clock passes the 1.5 s guard with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void aPhoneNumberIsSavedOnlyWithTheRightSmsCode() {
        SettingsActivity s = settings("mehmet@example.com");
        Social.User mehmet = user("mehmet@example.com");
        settled();
        // Saving a number first sends an SMS code. The number is stored at the server only after
        // the dialog gets the code that the server keeps in smsCode.
        type(s, R.id.phone, "+905551112233");
        s.findViewById(R.id.gsmSaveBtn).performClick();
        waitForDialog("A code was sent to +905551112233");
        answer("wrong");
        waitForDialog("The code is wrong");
        assertEquals("", mehmet.phone);
        answer(mehmet.smsCode);
        waitForDialog("Your number +905551112233 is verified");
        assertEquals("+905551112233", mehmet.phone);
    }

    @Test
    public void aPickedImageIsScaledAndUploadedAsTheNewAvatar() throws Exception {
        SettingsActivity s = settings("zeynep@example.com");
        Social.User zeynep = user("zeynep@example.com");
        settled();
        // Item 0 of the upload choice starts a picker. Its result is a content Uri backed by a
        // 2400 by 1200 PNG registered with the shadow ContentResolver.
        s.findViewById(R.id.uploadBtn).performClick();
        waitForDialog(s.getString(R.string.upload_choose));
        shadowOf((AlertDialog) dialogWith(s.getString(R.string.upload_choose))).clickOnItem(0);
        Intent picker = started(s);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2400, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(s.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        waitForDialog(s.getString(R.string.title_success));
        // The avatar is stored under a name containing the user's auid. Its width of 600 shows
        // that the 2400-pixel image was scaled down, by a factor of 4, before upload.
        assertTrue(zeynep.avatar.contains("/images/avatar-" + zeynep.auid));
        byte[] sent = be.social.images.get(zeynep.avatar.substring(zeynep.avatar.lastIndexOf('/') + 1));
        assertEquals(600, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(sent)).getWidth());
        AppTestSupport.waitUntil(() -> zeynep.avatar.equals(s.getProfile().avatar));
        android.graphics.Bitmap square = s.scaleImage(android.graphics.Bitmap.createBitmap(900, 900, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals(square.getWidth(), square.getHeight()); // a square image stays square
    }

    @Test
    public void preferencesReachTheStandInAndTheDarkThemeTakesEffectAfterTheRestart() {
        SettingsActivity s = settings("mehmet@example.com");
        Social.User mehmet = user("mehmet@example.com");
        settled();
        ((android.widget.Spinner) s.findViewById(R.id.notifTime)).setSelection(2);
        // Selecting position 2 of notifTime reaches the server as 3, and the notifNews press saves
        // on.
        AppTestSupport.waitUntil(() -> "3".equals(mehmet.settings.get("notifTime")));
        s.findViewById(R.id.notifNews).performClick();
        AppTestSupport.waitUntil(() -> "on".equals(mehmet.settings.get("notifNews")));

        // The dark theme restarts the app through ActivitySplash. The MainActivity that the splash
        // starts must resolve bgColor to dark_bg_color.
        s.findViewById(R.id.darkTheme).performClick();
        Intent restart = started(s);
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
        AppTestSupport.waitUntil(() -> "on".equals(mehmet.settings.get("nmode")));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, restart).setup().get();
        MainActivity home = open(MainActivity.class, started(splash));
        android.util.TypedValue bg = new android.util.TypedValue();
        home.getTheme().resolveAttribute(R.attr.bgColor, bg, true);
        assertEquals(home.getResources().getColor(R.color.dark_bg_color), bg.data);
    }

    @Test
    public void theCommentFilterSavesTheChosenFlags() {
        SettingsActivity s = settings("zeynep@example.com");
        Social.User zeynep = user("zeynep@example.com");
        settled();
        s.findViewById(R.id.filterCommentBtn).performClick();
        waitForDialog("Tüm Yorumlar");
        // The filter dialog is an AppCompat AlertDialog found by its Tüm Yorumlar text. Clicking
        // item 0 turns all off while coin stays true, and the flags are saved as a JSON map of
        // strings under sfilter.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) dialogWith("Tüm Yorumlar");
        android.widget.ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // all off
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the wait for the
        // success dialog begins.
        shadowOf(Looper.getMainLooper()).idle();
        waitForDialog(s.getString(R.string.success_settings));
        java.util.Map<?, ?> saved = new com.google.gson.Gson().fromJson(zeynep.settings.get("sfilter"), java.util.Map.class);
        assertEquals("false", saved.get("all"));
        assertEquals("true", saved.get("coin"));
    }

    @Test
    public void resettingInvestmentsAfterThePasswordCheckEmptiesThemAtTheStandIn() {
        SettingsActivity s = settings("zeynep@example.com");
        Social.User zeynep = user("zeynep@example.com");
        // A holding is seeded for the user. The reset after the password check removes the user's
        // holdings key, while the account and the login stay.
        be.market.holdings.put(zeynep.auid, new java.util.ArrayList<>(List.of(new java.util.HashMap<>(java.util.Map.of("id", "1", "code", "USD")))));
        s.findViewById(R.id.resetInvestmentsBtn).performClick();
        answer("secret3");
        waitForDialog("Your investments were reset");
        assertFalse(be.market.holdings.containsKey(zeynep.auid));
        assertTrue(be.social.users.containsKey(zeynep.auid));
        assertEquals(zeynep.auid, currentUser());
    }

    @Test
    public void logOutRestartsTheAppAsAGuest() {
        SettingsActivity s = settings("zeynep@example.com");
        // Logging out restarts through ActivitySplash. After the splash starts MainActivity, the
        // current user id becomes one starting with g.
        s.findViewById(R.id.logoutBtn).performClick();
        Intent restart = started(s);
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
        assertFalse(loggedIn());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, restart).setup().get();
        open(MainActivity.class, started(splash));
        AppTestSupport.waitUntil(() -> currentUser().startsWith("g"));
    }

    // ---- 14. pro package -----------------------------------------------------------------------

    @Test
    public void aPurchaseTheTestSetsMakesTheProfilePro() {
        AppTestSupport.logIn("zeynep@example.com");
        Social.User zeynep = user("zeynep@example.com");
        BuyPackageActivity buy = Robolectric.buildActivity(BuyPackageActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(buy.findViewById(R.id.products)).contains("Yearly pro package"));
        // without a purchase the store answers unpaid and nothing reaches the server
        find(buy.findViewById(R.id.products), android.widget.Button.class).performClick();
        // Idling lets the store's answer arrive, and without a paid order no POST
        // profile/subscribe may appear in the server log.
        shadowOf(buy.getMainLooper()).idle();
        assertFalse(be.log.contains("POST profile/subscribe"));

        // PlayBilling.pay has the store report the order as bought, and paidOrders lets the server
        // accept it. The purchase then reaches the server, and the reloaded profile must show it.
        PlayBilling.pay("GPA.1");
        be.social.paidOrders.add("GPA.1");
        find(buy.findViewById(R.id.products), android.widget.Button.class).performClick();
        waitForDialog(buy.getString(R.string.success_purchase));
        assertTrue(zeynep.purchased);
        AppTestSupport.waitUntil(() -> buy.getProfile() != null && buy.getProfile().purchased);
    }

    @Test
    public void anUnpaidOrderIsRefusedByTheVerification() throws Exception {
        AppTestSupport.logIn("mehmet@example.com");
        BuyPackageActivity buy = Robolectric.buildActivity(BuyPackageActivity.class).setup().get();
        // A purchase fed directly to onPurchasesUpdated, with an OK code and an order id the
        // server never marked paid, must be refused with error_purchase.
        buy.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.forged\",\"productIds\":[\"yearly_pro_package\"]}", "")));
        waitForDialog(buy.getString(R.string.error_purchase));
        assertFalse(user("mehmet@example.com").purchased);
    }
}
