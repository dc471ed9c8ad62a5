/*
 * Exercises the network classes of app.feed2 against the BackendServer that AppTestSupport
 * provides, using a fully started MainActivity as their context. Each call reports through one
 * shared recorder callback, which appends ok or error: plus the exception message to results. The
 * calls finish asynchronously, so each test polls results with AppTestSupport.waitUntil before
 * reading them. Paths added to the server's down set fail until the set is cleared.
 */
package app.feed2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvovia.AppTestSupport;
import com.renvovia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.CellItem;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {
    private MainActivity activity;
    private final List<String> results = new ArrayList<>();
    private final ApiCallbacks.LoadCallback recorder = new ApiCallbacks.LoadCallback() {
        @Override
        public void onSuccess() {
            results.add("ok");
        }

        @Override
        public void onError(Exception e) {
            results.add("error: " + e.getMessage());
        }
    };

    @Before
    public void startApp() {
        AppTestSupport.backend();
        // setup drives the activity through its full start, so it can serve as the context each
        // repository and client needs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theMarketListComesFromTheStandInThroughTheApiSetting() {
        // loadStockList stores its rows in the static map listsByKey under the given key and fills
        // the static filters. The first row must carry a cardItem.
        new MarketRepository(activity, recorder).loadStockList("stock", null, true);
        AppTestSupport.waitUntil(() -> !results.isEmpty());
        assertEquals("ok", results.get(0));
        ArrayList<CellItem> rows = MarketRepository.listsByKey.get("stock");
        assertFalse(rows.isEmpty());
        assertNotNull(rows.get(0).cardItem);
        assertNotNull(MarketRepository.filters);
    }

    @Test
    public void aBadTokenOrAnEmptyFieldReachesTheErrorCallback() {
        // Empty login fields must end in onError rather than onSuccess.
        new ApiClient(activity, recorder).login("", "");
        AppTestSupport.waitUntil(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).startsWith("error: "));

        // A second server with a different key, with the app pointed at its URL, makes the same
        // load fail. The finally block stops that server even when an assertion throws.
        BackendServer other = BackendServer.start("another-key");
        try {
            activity.saveApiUrl(other.baseUrl());
            new MarketRepository(activity, recorder).loadStockList("stock", null, true);
            AppTestSupport.waitUntil(() -> results.size() == 2);
            assertTrue(results.get(1), results.get(1).startsWith("error: "));
        } finally {
            other.stop();
        }
    }

    @Test
    public void failedUploadsAndAlarmsAndRefusedDeletesAndPinsReachTheErrorCallback() {
        BackendServer be = AppTestSupport.backend();
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        try {
            // Each call waits for its own result before the next one starts, so the order of
            // results follows the calls. down is cleared in finally because the backend is shared
            // with the steps below.
            be.down.add("upload"); // the avatar and the comment image
            be.down.add("calendar/alarm");
            new ProfileService(activity, recorder).uploadAvatar(image);
            AppTestSupport.waitUntil(() -> results.size() == 1);
            new FeedApi(activity, recorder).uploadImage(image);
            AppTestSupport.waitUntil(() -> results.size() == 2);
            new AlarmRepository(activity, recorder).postAlarm("1");
            AppTestSupport.waitUntil(() -> results.size() == 3);
        } finally {
            be.down.clear();
        }
        // With the backend working again, requests on ids that do not exist are refused and must
        // still reach onError, bringing the total to six errors.
        HashMap<String, String> gone = new HashMap<>();
        gone.put("id", "no-such-alarm");
        new InvestmentRepository(activity, recorder).deleteInvestment("alarm", gone);
        AppTestSupport.waitUntil(() -> results.size() == 4);
        new ProfileService(activity, recorder).reportIssue("no-such-comment");
        AppTestSupport.waitUntil(() -> results.size() == 5);
        new FeedApi(activity, recorder).deleteComment("no-such-comment");
        AppTestSupport.waitUntil(() -> results.size() == 6);
        for (String r : results) assertTrue(r, r.startsWith("error: "));
    }

    @Test
    public void aResetIsReportedOnceAndALaterInboxPageHoldsTheNextRows() throws Exception {
        new ProfileService(activity, recorder).resetData("investments");
        AppTestSupport.waitUntil(() -> !results.isEmpty());
        // A short sleep after the first result gives any second callback time to arrive, so a
        // duplicate report would make results longer than one entry.
        Thread.sleep(200);
        assertEquals(List.of("ok"), results);

        List<Map<String, Object>> inbox = AppTestSupport.backend().social.user(activity.getUserName()).inbox;
        inbox.clear();
        // With eleven rows in the inbox, loading page 1 must leave exactly one row in itemsByType
        // under the key all: the one beyond the first page.
        for (int i = 0; i < 11; i++) inbox.add(Map.of("cell", 26, "id", "n" + i, "auid", "a", "type", 1, "ago", "now", "subject", "row " + i));
        new ProfileService(activity, recorder).loadInbox("all", 1);
        AppTestSupport.waitUntil(() -> results.size() == 2);
        assertEquals(List.of("ok", "ok"), results);
        assertEquals(1, ProfileService.itemsByType.get("all").size());
    }
}
