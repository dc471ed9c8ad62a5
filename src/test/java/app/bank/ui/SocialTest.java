/*
 * Robolectric tests for the social tab of MainActivity and the screens its rows open: comment
 * detail, search, likers and dislikers, writing a comment, news and web pages. Each test seeds
 * users and posts in the in-process backend from AppTestSupport, logs in or out through shared
 * preferences, builds activities, taps views and then waits with AppTestSupport.waitUntil for the
 * asynchronous loads to finish. It asserts both on the row texts the lists lay out and on the
 * backend's own state: posts, likes, followers, feedback and its request log. The helpers share
 * the be, activity and social fields, so openSocial must run before any helper that reads activity
 * or social. A screen started by a tap is only recorded as an intent until follow or tap reads it.
 */
package app.bank.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.AppTestSupport;
import com.renvovia.CommentDetailActivity;
import com.renvovia.LikeDislikersActivity;
import com.renvovia.MainActivity;
import com.renvovia.SearchActivity;
import com.renvovia.WriteCommentActivity;
import com.renvovia.alarmkur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.data.CellItem;
import backend.BackendServer;
import backend.Social;

/** The Social tab (bottom item 3) and the comment screens its rows open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Set before each test and never replaced, so the seeding in a test and the state the app
     * changes through requests are read from the same social model.
     */
    BackendServer be;
    /**
     * Replaced on every openSocial call, so tap, pageWhile and the toolbar actions always act on
     * the most recently opened MainActivity.
     */
    MainActivity activity;
    /**
     * The tab fragment of the current activity; its posts, hasMore, feedType and swipeRefresh are
     * read directly to know when a load has finished.
     */
    SocialFragment social;

    @Before
    public void start() {
        be = AppTestSupport.backend();
    }

    /** A user of this test alone, so that follows and blocks leave the seeded users as they are. */
    Social.User author(String name) {
        // The user exists only in be.social.users, which is the only place the feed reads author
        // names from in these tests.
        Social.User u = new Social.User();
        // The nanoTime suffix keeps two authors with the same name apart; without it a second put
        // under the same key would replace the first user.
        u.auid = "t-" + name + System.nanoTime();
        u.username = name;
        // Takes the upper-cased first letter, so "linker" gives "L", which is the first row text
        // the like test expects; an empty name would throw here.
        u.symbol = name.substring(0, 1).toUpperCase();
        be.social.users.put(u.auid, u);
        return u;
    }

    String auid(String email) {
        // Throws a NullPointerException if no seeded user has this email.
        return be.social.byEmail(email).auid;
    }

    SocialFragment openSocial(String email) {
        // With a null email the login state already in preferences is kept, so a second call
        // reopens the tab for the same member or, after FC_LOGIN is set to "no", for a guest.
        if (email != null) AppTestSupport.logIn(email);
        // setup() takes a new MainActivity through create, start and resume, so each call starts a
        // fresh first feed load.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setCurrentItem(3);
        // Switching tabs posts a fragment transaction to the main looper; without idling,
        // getCurrentFragment could still return the previous tab and the cast would fail.
        shadowOf(activity.getMainLooper()).idle();
        social = (SocialFragment) activity.getCurrentFragment();
        // Blocks until the first page is in, so callers can count social.posts right away.
        waitLoaded(social.swipeRefresh);
        return social;
    }

    static void waitLoaded(SwipeRefreshLayout swipe) {
        // Ends as soon as the layout stops refreshing, which the screens do when a load either
        // succeeds or fails.
        AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
    }

    /** The texts of the rows the list has laid out. */
    static List<String> rows(RecyclerView list) {
        // A width of 1080 and a height of 40000 exactly let the layout manager place as many rows
        // as fit in 40000 pixels, not only a phone screen's worth, so rows after the first few can
        // be found by text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<String> out = new ArrayList<>();
        // Each row becomes its visible texts joined by " | ", for example "Volume note | 0 kişi |
        // 0 kişi | Tüm Cevaplar (1)", which is the shape substring assertions match against.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" | ", AppTestSupport.texts(list.getChildAt(i))));
        return out;
    }

    /** Scrolls the row to the top and lays the screen out at its own small size, as its next frame does; the row stays on screen. */
    static View onTop(RecyclerView list, View row) {
        // Uses the adapter position rather than the view, because the view can be rebound to
        // another item after the next layout.
        int at = list.getChildAdapterPosition(row);
        ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(at, 0);
        View root = list.getRootView();
        // Lays the root out at its real window size instead of the tall size rows() uses, so the
        // row gets the bounds it would have on a device.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The row is looked up again after layout because the layout manager may have put the item
        // into another child view.
        return list.getLayoutManager().findViewByPosition(at);
    }

    /** The laid-out row whose texts contain the text. */
    static View row(RecyclerView list, String text) {
        // Lays out first so that child i and text entry i describe the same row.
        List<String> rows = rows(list);
        // The first row whose joined text contains the substring wins, so callers pass text unique
        // to one row.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + rows);
    }

    static void swipe(SwipeRefreshLayout layout) throws Exception {
        // The private listener that the screen registered with the layout; setRefreshing does not
        // call it, so a pull gesture is imitated by calling it directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Sets the spinner on first, as a real pull does, so that waitLoaded afterwards waits for
        // the reload rather than passing at once.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Starts the activity that the last tap asked for, with the intent the app built. */
    <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // start rather than this one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the target with the app's own intent so that its extras (id, keyword, url) reach
        // the new screen.
        return Robolectric.buildActivity(type, next).setup();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    static SwipeRefreshLayout swipeOf(Activity a) {
        return a.findViewById(R.id.swipeLayout);
    }

    static int count(Activity a) {
        // Returns -1 while no adapter is set, so a wait for a count of 10 or for a count of at
        // least 0 cannot pass before the list exists.
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getItemCount();
    }

    static android.widget.TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Taps the entry of the row's overflow menu. */
    static void menu(View row, int entry) {
        // The overflow button opens a PopupWindow whose entries are read back from its ListView
        // content.
        row.findViewById(R.id.dotsBtn).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Matches entries by their displayed title resolved from the string resource, not by
        // position, so the order of the menu does not matter.
        String title = row.getContext().getString(entry);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                // Calls the item listener with position i; a null view is enough because only the
                // position is used to pick the entry.
                list.performItemClick(null, i, 0);
                return;
            }
        // Reached when the row's menu has no such entry, for example a follow entry on one's own
        // comment.
        throw new AssertionError(title + " not in the menu");
    }

    /** The shown dialog with this message. */
    static AlertDialog shown(String text) {
        // Searches every dialog shown so far, not only the latest, because another dialog can open
        // on top of the one being looked for.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && text.equals(message((AlertDialog) d))) return (AlertDialog) d;
        throw new AssertionError("no dialog says " + text);
    }

    /** Whether the latest dialog shows this message: the app has handled the server's answer. */
    static boolean says(String text) {
        // Looks at the latest alert dialog only; tests poll this inside waitUntil as the sign that
        // the server's reply has been handled.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && text.equals(message(d));
    }

    /** Taps a dialog button; the platform hands the tap to its listener through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the click message the button posted, so the listener's effects such as
        // dismissing or finishing can be seen right after this call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so equals() comparisons fail cleanly
        // instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void feedPagesByCursorAndReloads() throws Exception {
        Social.User writer = author("pager");
        // Twelve notes, together with the seeded items, give the feed more than one page.
        for (int i = 0; i < 12; i++) be.social.addComment(writer.auid, "", "", "page note " + i);
        openSocial("mehmet@example.com");
        // The first page holds 10 items, and the newest note, number 11, is among them.
        assertEquals(10, social.postsAdapter.getItemCount());
        String all = String.join("\n", rows(social.recyclerView));
        assertTrue(all, all.contains("page note 11"));

        // Stops when the server reports no more pages or after 30 pages, so a feed that never
        // reports its end cannot loop forever.
        for (int i = 0; i < 30 && social.hasMore; i++) {
            int before = social.posts.size();
            social.recyclerView.scrollBy(0, 200);
            // The scroll near the end triggers the next page; waiting for both the larger list and
            // the stopped spinner avoids reading half-applied results.
            AppTestSupport.waitUntil(() -> social.posts.size() > before && !social.swipeRefresh.isRefreshing());
            // Laying out again places the new rows, so the next scroll starts from the new end of
            // the list.
            rows(social.recyclerView);
        }
        all = String.join("\n", rows(social.recyclerView));
        // the seeded poll, news card and comments come after the new notes
        assertTrue(all, all.contains("Where will the dollar close this week?") && all.contains("Inflation data announced")
                && all.contains("Dollar looks strong this week."));

        // A pull to refresh throws away the pages loaded so far and goes back to the first 10
        // items.
        swipe(social.swipeRefresh);
        waitLoaded(social.swipeRefresh);
        assertEquals(10, social.posts.size());
        rows(social.recyclerView);
        // Loads a second page again so the toolbar refresh below also has something more than the
        // first page to discard.
        social.recyclerView.scrollBy(0, 200);
        AppTestSupport.waitUntil(() -> social.posts.size() > 10 && !social.swipeRefresh.isRefreshing());
        // The toolbar refresh action must reset the list to 10 items as the pull does, not add
        // another page.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        waitLoaded(social.swipeRefresh);
        assertEquals(10, social.posts.size());
    }

    /** Chooses a filter as the user does in the spinner. */
    void pick(int position) {
        // The screen's own spinner wrapper exposes the platform Spinner whose selection listener
        // the fragment set.
        android.widget.Spinner spinner = social.filterSpinner.getSpinner();
        spinner.setSelection(position);
        // setSelection alone does not reach the listener until a later layout, so the listener is
        // called directly with the position also used as the id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void theFilterIsKeptAndReloadsTheFeed() {
        openSocial("zeynep@example.com");
        // Position 3 chooses the feed with only the logged-in user's posts, whose feedType is
        // "onlyme".
        pick(3);
        waitLoaded(social.swipeRefresh);
        assertEquals("onlyme", social.feedType);
        assertFalse(social.posts.isEmpty());
        for (CellItem item : social.posts) assertEquals(auid("zeynep@example.com"), item.comment.authorId);

        // Reopens the tab with the same session; the chosen filter must come back both as the
        // activity's filter label and as the spinner position.
        openSocial(null);
        assertEquals("Bana Özel", activity.getFilter());
        assertEquals(3, social.filterSpinner.getSpinner().getSelectedItemPosition());
        assertEquals("onlyme", social.feedType);
        pick(1);
        waitLoaded(social.swipeRefresh);
        // Under filter 1, every item whose cell is 1 must have an author marked verified on the
        // server.
        for (CellItem item : social.posts) if (item.cell == 1) assertTrue(be.social.user(item.comment.authorId).verified);
        // Position 0 is chosen again and its load awaited, so the test does not end while a feed
        // request is still in flight.
        pick(0);
        waitLoaded(social.swipeRefresh);
    }

    @Test
    public void aFilterChosenWhileTheFeedLoadsShowsItsOwnPosts() {
        openSocial("zeynep@example.com");
        pick(1);
        // Picks a second filter before the first one's load finishes; the list must end up with
        // the second filter's posts only, not a late answer for the first.
        pick(3);
        waitLoaded(social.swipeRefresh);
        assertEquals("onlyme", social.feedType);
        assertFalse(social.posts.isEmpty());
        for (CellItem item : social.posts) assertEquals(auid("zeynep@example.com"), item.comment.authorId);
    }

    @Test
    public void searchOpensResultsThatPageAndSearchAgain() {
        Social.User writer = author("finder");
        // Thirteen matches make one full page of 10 and a second page of 3.
        for (int i = 0; i < 13; i++) be.social.addComment(writer.auid, "", "", "kiwi fruit " + i);
        openSocial("mehmet@example.com");
        social.keywordInput.setText("");
        // An empty keyword starts no search screen.
        social.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(activity).getNextStartedActivity());

        social.keywordInput.setText("kiwi");
        social.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActivityController<SearchActivity> controller = follow(activity, SearchActivity.class);
        SearchActivity search = controller.get();
        AppTestSupport.waitUntil(() -> count(search) == 10 && !swipeOf(search).isRefreshing());
        rows(list(search));
        list(search).scrollBy(0, 200);
        // Scrolling loads the remaining 3; "kiwi fruit 0", the oldest match, only comes with that
        // second page.
        AppTestSupport.waitUntil(() -> count(search) == 13 && !swipeOf(search).isRefreshing());
        assertTrue(String.join("", rows(list(search))).contains("kiwi fruit 0"));

        // A new intent on the running search screen must replace the results with the new
        // keyword's single hit, not append to the old 13.
        controller.newIntent(new Intent().putExtra("keyword", "Bitcoin"));
        AppTestSupport.waitUntil(() -> count(search) == 1 && !swipeOf(search).isRefreshing());
        assertTrue(String.join("", rows(list(search))).contains("Bitcoin is back above support."));
    }

    @Test
    public void aReplyWithLinkAndPhotoIsSentAndTheFeedShowsIt() {
        // The parent comment carries the code "THYAO" and the type "stock", which the reply must
        // copy.
        Social.Post target = be.social.addComment(author("writer").auid, "THYAO", "stock", "Volume note");
        openSocial("mehmet@example.com");
        // Rows with a code show it before the text, as "THYAO - Volume note".
        row(social.recyclerView, "THYAO - Volume note").findViewById(R.id.commentBtn).performClick();
        ActivityController<WriteCommentActivity> controller = follow(activity, WriteCommentActivity.class);
        WriteCommentActivity write = controller.get();
        android.widget.TextView message = field(write, R.id.message);
        View send = write.findViewById(R.id.sendBtn);

        message.setText("");
        // Sending an empty message only shows the enter_message dialog, and nothing is sent.
        send.performClick();
        assertEquals(write.getString(R.string.enter_message), message(ShadowAlertDialog.getLatestAlertDialog()));

        message.setText("Volume keeps rising");
        send.performClick();
        // Without accepting the terms, the send shows missing_legal instead.
        assertEquals(write.getString(R.string.missing_legal), message(ShadowAlertDialog.getLatestAlertDialog()));
        write.findViewById(R.id.termsOfUseBtn).performClick();
        // Confirming the terms dialog marks the accept button as selected, which the next send
        // needs.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(write.findViewById(R.id.acceptBtn).isSelected());

        // the draft is kept when the screen is left and restored when it comes back
        controller.pause().stop();
        // The field is cleared while the screen is stopped; coming back must put the saved draft
        // in again.
        message.setText("");
        controller.restart().start().resume();
        assertEquals("Volume keeps rising", message.getText().toString());

        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        write.uploadImage(photo);
        // Waits until the upload request has reached the server so that the image path is known
        // before sending.
        AppTestSupport.waitUntil(() -> be.log.contains("POST uploadnotifimage"));
        field(write, R.id.link).setText("http://example.com/thy");
        // The next post the server stores will sit at this index, so the sent reply is read from
        // there.
        int before = be.social.posts.size();
        send.performClick();
        AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).equals(write.getString(R.string.success_comment)));
        Social.Post sent = be.social.posts.get(before);
        assertEquals("Volume keeps rising", sent.text);
        assertEquals("THYAO", sent.code);
        assertEquals("stock", sent.type);
        assertEquals("http://example.com/thy", sent.link);
        assertTrue(sent.image.contains("/images/"));
        // The reply's parent is the target's numeric id as a string.
        assertEquals(Integer.toString(target.id), sent.parent);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes the write screen.
        assertTrue(write.isFinishing());

        // back on the feed, it reloads and the comment shows its reply count
        social.onResume();
        waitLoaded(social.swipeRefresh);
        assertTrue(String.join("\n", rows(social.recyclerView)).contains("Volume note | 0 kişi | 0 kişi | Tüm Cevaplar (1)"));
    }

    @Test
    public void writingNeedsALoginAndTheMenuItemWritesATopLevelComment() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WriteCommentActivity.class)
                .putExtra("poll", true).putExtra("id", "1");
        // Setting FC_LOGIN to "no" makes the app treat the user as a guest.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).edit().putString("FC_LOGIN", "no").commit();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
        AlertDialog login = shown(write.getString(R.string.login_must));
        // Declining the login prompt closes the write screen instead of leaving an empty form.
        press(login, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(write.isFinishing());

        // the Social tab's menu item asks a guest to log in, and opens the item-picking step for a member
        openSocial(null);
        // The toolbar's write action for a guest only shows the login prompt and starts nothing.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_comment, 0));
        shown(activity.getString(R.string.login_must));
        assertNull(shadowOf(activity).getNextStartedActivity());
        openSocial("mehmet@example.com");
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_comment, 0));
        WriteCommentActivity top = follow(activity, WriteCommentActivity.class).get();
        RecyclerView items = top.findViewById(R.id.recycler_view);
        // The write screen opened from the menu first lists items to comment on; the list is
        // filled asynchronously.
        AppTestSupport.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        top.findViewById(R.id.continueBtn).performClick();
        // Continuing without choosing an item shows choose_item and stays on the picking step.
        assertEquals(top.getString(R.string.choose_item), message(ShadowAlertDialog.getLatestAlertDialog()));
        row(items, "EUR").performClick();
        top.findViewById(R.id.continueBtn).performClick();
        field(top, R.id.message).setText("Euro looks tired");
        top.findViewById(R.id.acceptBtn).performClick();
        int before = be.social.posts.size();
        top.findViewById(R.id.sendBtn).performClick();
        AppTestSupport.waitUntil(() -> be.social.posts.size() > before);
        Social.Post sent = be.social.posts.get(before);
        assertEquals("Euro looks tired", sent.text);
        assertEquals("EUR", sent.code);
        assertEquals("currency", sent.type);
        // A comment written from the menu is top level, so it has no parent.
        assertNull(sent.parent);
    }

    /** Scrolls the feed a page further while the condition holds and the server has more. */
    void pageWhile(java.util.function.BooleanSupplier condition) {
        // The condition is checked again before each page, so paging stops as soon as the wanted
        // row has appeared.
        for (int i = 0; i < 30 && social.hasMore && condition.getAsBoolean(); i++) {
            int before = social.posts.size();
            // Lays out the current rows first so the scroll starts from the real end of the list.
            rows(social.recyclerView);
            social.recyclerView.scrollBy(0, 200);
            AppTestSupport.waitUntil(() -> social.posts.size() > before && !social.swipeRefresh.isRefreshing());
        }
    }

    /** Taps the view and returns what it started. */
    Intent tap(View v) {
        v.performClick();
        // The intent is taken from the current activity's queue, so each tap reads exactly the
        // start it caused.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void repliesPageAndRefresh() throws Exception {
        Social.User writer = author("asker");
        Social.Post top = be.social.addComment(writer.auid, "", "", "Which way for gold?");
        // Twelve replies from another user, each with the parent set to the top comment's id.
        for (int i = 0; i < 12; i++) be.social.addComment(auid("zeynep@example.com"), "", "", "answer " + i).parent = Integer.toString(top.id);
        openSocial("mehmet@example.com");
        row(social.recyclerView, "Which way for gold?").findViewById(R.id.viewAllCommentsBtn).performClick();
        CommentDetailActivity detail = follow(activity, CommentDetailActivity.class).get();
        // 11 rows are the top comment plus the first 10 replies; after the next page, 13 are the
        // top comment plus all 12.
        AppTestSupport.waitUntil(() -> count(detail) == 11 && !swipeOf(detail).isRefreshing());
        rows(list(detail));
        list(detail).scrollBy(0, 200);
        AppTestSupport.waitUntil(() -> count(detail) == 13 && !swipeOf(detail).isRefreshing());
        String all = String.join("\n", rows(list(detail)));
        // The top comment comes first, shown with its author's symbol "A" and name, and each reply
        // is shown addressed to that author, such as "@asker answer 0".
        assertTrue(all, all.startsWith("A | asker") && all.contains("@asker answer 0") && all.contains("@asker answer 11"));
        // A refresh returns to the top comment plus the first page of replies.
        swipe(swipeOf(detail));
        AppTestSupport.waitUntil(() -> count(detail) == 11 && !swipeOf(detail).isRefreshing());
    }

    @Test
    public void surveyCommentsPageWhereTheyLand() {
        // Uses the first seeded post whose kind is "poll".
        Social.Post poll = be.social.posts.stream().filter(p -> p.kind.equals("poll")).findFirst().get();
        for (int i = 0; i < 12; i++) be.social.addComment(auid("zeynep@example.com"), "", "", "poll view " + i).parent = Integer.toString(poll.id);
        CommentDetailActivity all = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtra("id", Integer.toString(poll.id)).putExtra("survey", true)).setup().get();
        // Unlike the reply screen, the first page here holds 10 comments and no extra header row.
        AppTestSupport.waitUntil(() -> count(all) == 10 && !swipeOf(all).isRefreshing());
        List<String> inserted = new ArrayList<>();
        // Registered after the first page, so it records only the inserts made by the next page.
        list(all).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        rows(list(all));
        list(all).scrollBy(0, 200);
        AppTestSupport.waitUntil(() -> count(all) == 12 && !swipeOf(all).isRefreshing());
        // Exactly one insert of 2 items at position 10: the second page is appended where the
        // first ended, without reloading the whole list.
        assertEquals(List.of("10+2"), inserted);
    }

    @Test
    public void rowActionsVoteAndOpenTheirScreens() {
        Social.User writer = author("linker");
        Social.Post post = be.social.addComment(writer.auid, "", "", "Read this");
        post.link = "http://example.com/read";
        // A scheme-relative URL to the backend's own port, so loading the image goes to the local
        // server.
        post.image = "//127.0.0.1:" + java.net.URI.create(be.baseUrl()).getPort() + "/images/none.jpg";
        openSocial("mehmet@example.com");
        // The returned row stays laid out on screen, so its texts can be read again while the
        // votes update.
        View r = onTop(social.recyclerView, row(social.recyclerView, "Read this"));
        r.findViewById(R.id.likeBtn).performClick();
        // Waits for the server to record the like before checking the redrawn count.
        AppTestSupport.waitUntil(() -> post.likes.contains(auid("mehmet@example.com")));
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(r).contains("1 kişi"));
        r.findViewById(R.id.dislikeBtn).performClick();
        AppTestSupport.waitUntil(() -> post.dislikes.contains(auid("mehmet@example.com")) && post.likes.isEmpty());
        // A dislike moves the vote: the like list empties, and the row shows, in order, symbol,
        // name, date, text, link, 0 likes and 1 dislike.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(r).equals(List.of("L", "linker", post.date, "Read this", "http://example.com/read", "0 kişi", "1 kişi")));

        // likers are for pro members: the others get the package offer
        r.findViewById(R.id.likersBtn).performClick();
        // For a user who is not a member, the likers button starts nothing and only shows a
        // dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Social.User me = be.social.byEmail("mehmet@example.com");
        // The flag is changed on the backend's user object and restored in finally, so a failing
        // assertion cannot leave the user as a member.
        me.purchased = true;
        try {
            // The app only learns the new membership after fetching the profile again.
            activity.refreshProfile();
            AppTestSupport.waitUntil(activity::isMember);
            r.findViewById(R.id.dislikersBtn).performClick();
            LikeDislikersActivity dislikers = follow(activity, LikeDislikersActivity.class).get();
            AppTestSupport.waitUntil(() -> count(dislikers) == 1);
            assertTrue(String.join("", rows(list(dislikers))).contains("mehmet"));
        } finally {
            me.purchased = false;
        }

        r.findViewById(R.id.commentBtn).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        // Replying from the row passes the post's id to the write screen.
        assertEquals(Integer.toString(post.id), reply.getStringExtra("id"));
        r.findViewById(R.id.avatar).performClick();
        // The avatar opens a screen with the author's id.
        assertEquals(writer.auid, shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        r.findViewById(R.id.link).performClick();
        com.renvovia.ActivityWebView web = follow(activity, com.renvovia.ActivityWebView.class).get();
        // The link opens the in-app web view, which loads the post's link.
        assertEquals("http://example.com/read", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        r.findViewById(R.id.notifImage).performClick();
        // Tapping the photo shows a dialog containing an image view.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeLiking() {
        Social.Post post = be.social.addComment(author("liked").auid, "", "", "Like me");
        // A guest session, as in the writing test above.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).edit().putString("FC_LOGIN", "no").commit();
        openSocial(null);
        row(social.recyclerView, "Like me").findViewById(R.id.likeBtn).performClick();
        press(shown(activity.getString(R.string.login_must)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(com.renvovia.LoginSignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The like request is never sent for a guest.
        assertTrue(post.likes.isEmpty());
    }

    @Test
    public void theCommentMenuActsOnTheRowAndTheServer() {
        Social.User other = author("other");
        Social.Post theirs = be.social.addComment(other.auid, "", "", "Their words");
        Social.Post mine = be.social.addComment(auid("zeynep@example.com"), "", "", "My words");
        String me = auid("zeynep@example.com");
        openSocial("zeynep@example.com");

        // Each menu call finds the row again, since after every server reply the list may bind the
        // item to another view.
        menu(row(social.recyclerView, "My words"), R.string.popup_fix);
        AppTestSupport.waitUntil(() -> mine.fixed && says(activity.getString(R.string.title_success)));
        menu(row(social.recyclerView, "My words"), R.string.popup_fix_cancel);
        AppTestSupport.waitUntil(() -> !mine.fixed);
        menu(row(social.recyclerView, "My words"), R.string.popup_delete);
        // Deleting asks for confirmation first; the row only disappears after the server marks the
        // post deleted.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> mine.deleted);
        AppTestSupport.waitUntil(() -> !String.join("", rows(social.recyclerView)).contains("My words"));

        menu(row(social.recyclerView, "Their words"), R.string.popup_follow);
        AppTestSupport.waitUntil(() -> other.followers.contains(me) && says(activity.getString(R.string.success_follow)));
        menu(row(social.recyclerView, "Their words"), R.string.popup_unfollow);
        AppTestSupport.waitUntil(() -> !other.followers.contains(me));

        menu(row(social.recyclerView, "Their words"), R.string.popup_report);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // Sending a report with no reason chosen only shows report_error.
        report.findViewById(R.id.sendBtn).performClick();
        assertEquals(activity.getString(R.string.report_error), message(ShadowAlertDialog.getLatestAlertDialog()));
        ((android.widget.RadioButton) report.findViewById(R.id.choice2)).setChecked(true);
        report.findViewById(R.id.sendBtn).performClick();
        AppTestSupport.waitUntil(() -> theirs.reports.contains(me));
        // The chosen reason is sent as "2" and stored as the newest feedback entry.
        assertEquals("2", be.social.feedback.get(be.social.feedback.size() - 1).get("reason"));

        menu(row(social.recyclerView, "Their words"), R.string.popup_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing hands the post's text to the system with an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Their words"));

        menu(row(social.recyclerView, "Their words"), R.string.popup_block);
        // Blocking adds the author to the user's blocked list on the server and then removes the
        // author's rows from the feed.
        AppTestSupport.waitUntil(() -> be.social.user(me).blocked.contains(other.auid));
        AppTestSupport.waitUntil(() -> !String.join("", rows(social.recyclerView)).contains("Their words"));
    }

    @Test
    public void votingInAPollRedrawsItsPercentages() {
        openSocial("zeynep@example.com");
        // Pages on until the poll row has been laid out.
        pageWhile(() -> !String.join("", rows(social.recyclerView)).contains("Where will the dollar"));
        View poll = onTop(social.recyclerView, row(social.recyclerView, "Where will the dollar close this week?"));
        android.view.ViewGroup choices = poll.findViewById(R.id.choices);
        ((android.widget.RadioButton) choices.getChildAt(1).findViewById(R.id.choiceBtn)).setChecked(true);
        // After the vote the poll redraws with "%50" and "2 oy" among its texts.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(poll).contains("%50"));
        assertTrue(AppTestSupport.texts(poll).toString(), AppTestSupport.texts(poll).contains("2 oy"));

        poll.findViewById(R.id.commentBtn).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        // A comment on a poll is marked with the "poll" extra.
        assertTrue(write.getBooleanExtra("poll", false));
        poll.findViewById(R.id.viewAllCommentsBtn).performClick();
        CommentDetailActivity all = follow(activity, CommentDetailActivity.class).get();
        // A count of 0 or more only means the adapter exists; the request log proves that the
        // comments were asked for.
        AppTestSupport.waitUntil(() -> count(all) >= 0 && !swipeOf(all).isRefreshing());
        assertTrue(be.log.contains("GET notif/comments"));
    }

    @Test
    public void theNewsPageIsLoadedOverHttpsWithoutALocalHost() {
        // With no FC_API saved, the article URL must use the fixed https host and not the local
        // backend's address.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).edit().remove("FC_API").commit();
        com.renvovia.NewsDetailActivity article = Robolectric.buildActivity(com.renvovia.NewsDetailActivity.class,
                new Intent().putExtra("id", "7")).setup().get();
        assertEquals("https://news.example/index/newsdetail/7",
                shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theNewsAndTheServersCardsOpenTheirScreens() {
        openSocial("mehmet@example.com");
        pageWhile(() -> !String.join("", rows(social.recyclerView)).contains("Inflation data announced"));
        View news = row(social.recyclerView, "Inflation data announced");
        // A news card from the server shows the "Devamı" button.
        assertTrue(AppTestSupport.texts(news).contains("Devamı"));
        news.findViewById(R.id.btn).performClick();
        com.renvovia.NewsDetailActivity article = follow(activity, com.renvovia.NewsDetailActivity.class).get();
        // The article id comes from the first item whose cell is 3, which is how the news card is
        // found in the feed data.
        String id = social.posts.stream().filter(c -> c.cell == 3).findFirst().get().advertisement.id;
        assertEquals(be.baseUrl() + "/index/newsdetail/" + id,
                shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());

        Social.Post linked = be.social.addComment(auid("ayse@example.com"), "", "", "Rates explained");
        // A post of kind "news" with a link is shown as a card whose button opens the link in the
        // web view instead of the news screen.
        linked.kind = "news";
        linked.title = "Rates explained";
        linked.link = "http://example.com/rates";
        openSocial("mehmet@example.com");
        View card = row(social.recyclerView, "Rates explained");
        assertTrue(AppTestSupport.texts(card).contains("Detayını Tarayıcıda Aç"));
        card.findViewById(R.id.btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.renvovia.ActivityWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/rates", next.getStringExtra("url"));

        // every other kind of card the server mixes into the whole feed
        Social.User me = be.social.byEmail("mehmet@example.com");
        // An inbox entry on the server adds the card "1 new notifications" to this user's feed.
        me.inbox.add(java.util.Map.of("cell", 26));
        openSocial("mehmet@example.com");
        // Pages to the end, so every card type the server mixes in has been loaded.
        pageWhile(() -> true);
        RecyclerView l = social.recyclerView;
        // The first item of the whole feed must have the cell value 36.
        assertEquals(36, social.posts.get(0).cell);
        assertEquals(com.renvovia.ActivityNotifs.class.getName(), tap(row(l, "1 new notifications").findViewById(R.id.button)).getComponent().getClassName());
        assertEquals(com.renvovia.NewsDetailActivity.class.getName(), tap(row(l, "USD - ayse").findViewById(R.id.btn)).getComponent().getClassName());
        // Some cards open a screen whose "content" extra carries the explanatory text.
        assertTrue(tap(row(l, "Price alarms").findViewById(R.id.btn)).getStringExtra("content").contains("choose a price"));
        assertEquals(be.serviceUrl() + "/apps/calendar", tap(row(l, "New in the app").findViewById(R.id.btn)).getStringExtra("url"));
        // These two cards have no button; row() only checks that they are laid out.
        row(l, "USD closed above its weekly average.");
        row(l, "Markets were calm this week.");
        assertTrue(tap(row(l, "Parity").findViewById(R.id.btn)).getStringExtra("content").contains("exchange ratio"));
        assertEquals(com.renvovia.BuyPackageActivity.class.getName(), tap(row(l, "Go pro").findViewById(R.id.btn)).getComponent().getClassName());
        assertEquals(com.renvovia.CreditActivity.class.getName(), tap(row(l, "Loan rates").findViewById(R.id.btn)).getComponent().getClassName());
        assertEquals(com.renvovia.EconomicCalendarActivity.class.getName(), tap(row(l, "Economic calendar").findViewById(R.id.btn)).getComponent().getClassName());
        View banner = null, imageAd = null;
        // The banner and the image ad are found by view class, because they have no text for row()
        // to match.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (l.getChildAt(i) instanceof app.cell.BannerCell) banner = l.getChildAt(i);
            if (l.getChildAt(i) instanceof app.cell.AdBannerView) imageAd = l.getChildAt(i);
        }
        assertNotNull(banner);
        assertEquals(com.renvovia.CreditActivity.class.getName(), tap(imageAd.findViewById(R.id.adImage)).getComponent().getClassName());
        row(l, "Get the verified badge").findViewById(R.id.btn).performClick();
        // The badge card asks the server directly; verifyAsked is set on the user by that request.
        AppTestSupport.waitUntil(() -> me.verifyAsked);
    }

    @Test
    public void theLegalWarningShowsOnceAndOnTheButton() {
        openSocial("mehmet@example.com");
        String legal = activity.getString(R.string.legal_warning_menu);
        // The legal warning is shown on the first visit to the tab and confirmed here.
        press(shown(legal), DialogInterface.BUTTON_POSITIVE);
        activity.bottomNavigation.setCurrentItem(0);
        activity.bottomNavigation.setCurrentItem(3);
        shadowOf(activity.getMainLooper()).idle();
        // Coming back to the tab after leaving it does not show the warning again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.findViewById(R.id.legalWarning).performClick();
        // The legal warning button shows it again on demand.
        shown(legal);
    }

    @Test
    public void aFailedFeedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        openSocial("mehmet@example.com");
        // Adding "notif" to be.down makes the feed request fail; finally clears it so the error
        // cannot reach later steps.
        be.down.add("notif");
        try {
            swipe(social.swipeRefresh);
            AppTestSupport.waitUntil(() -> says(activity.getString(R.string.error_unknown)));
        } finally {
            be.down.clear();
        }
        // The spinner must stop even though the load failed.
        assertFalse(social.swipeRefresh.isRefreshing());
    }

    @Test
    public void aDislikersLoadThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        Social.Post post = be.social.addComment(author("disliked").auid, "", "", "Much disliked");
        post.dislikes.add(author("critic").auid);
        AppTestSupport.logIn("mehmet@example.com");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LikeDislikersActivity.class)
                .putExtra("type", "dislikes").putExtra("id", Integer.toString(post.id));
        LikeDislikersActivity dislikers = Robolectric.buildActivity(LikeDislikersActivity.class, intent).setup().get();
        // One dislike exists, so the first load shows one row before the failing reload.
        AppTestSupport.waitUntil(() -> count(dislikers) == 1 && !swipeOf(dislikers).isRefreshing());
        be.down.add("notif/dislikes");
        try {
            swipe(swipeOf(dislikers));
            AppTestSupport.waitUntil(() -> says(dislikers.getString(R.string.error_unknown)));
            // After the failed reload the spinner is off and the error_unknown message is shown.
            assertFalse(swipeOf(dislikers).isRefreshing());
        } finally {
            be.down.clear();
        }
    }

    @Test
    public void theItemPickerTakesTheFirstGroupAgainAndAnItemWithoutATitle() {
        openSocial("mehmet@example.com");
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_comment, 0));
        WriteCommentActivity write = follow(activity, WriteCommentActivity.class).get();
        RecyclerView items = write.findViewById(R.id.recycler_view);
        AppTestSupport.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        android.widget.Spinner groups = ((com.renvovia.elements.Spinner) write.findViewById(R.id.codeSpinner)).getSpinner();
        // Switching to the second group and back to the first must load the first group's items
        // again.
        for (int position : new int[]{1, 0}) { // gold, then currency again
            groups.setSelection(position);
            groups.getOnItemSelectedListener().onItemSelected(groups, null, position, position);
        }
        app.data.Quote eur = app.feed2.FeedApi.pollItems.get(0).subitems.stream().filter(q -> q.code.equals("EUR")).findFirst().get();
        // With no title, the item is still listed and matched by its code alone.
        eur.title = null; // listed by its code alone
        row(items, "EUR").performClick();
        write.findViewById(R.id.continueBtn).performClick();
        field(write, R.id.message).setText("Euro again");
        write.findViewById(R.id.acceptBtn).performClick();
        int before = be.social.posts.size();
        write.findViewById(R.id.sendBtn).performClick();
        AppTestSupport.waitUntil(() -> be.social.posts.size() > before);
        // The sent comment takes its code and type from the chosen item even though the item had
        // no title.
        assertEquals(List.of("EUR", "currency"), List.of(be.social.posts.get(before).code, be.social.posts.get(before).type));
    }

    @Test
    public void aPhotoThatFailsToUploadIsReported() {
        AppTestSupport.logIn("mehmet@example.com");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WriteCommentActivity.class).putExtra("id", "1");
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
        // Only the image upload fails; the rest of the server keeps answering.
        be.down.add("uploadnotifimage");
        try {
            write.uploadImage(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
            AppTestSupport.waitUntil(() -> says(write.getString(R.string.error_unknown)));
            // After the failure no showing dialog is of the plain Dialog class itself, while the
            // error is shown in an alert dialog.
            assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == android.app.Dialog.class && d.isShowing()));
        } finally {
            be.down.clear();
        }
    }
}
