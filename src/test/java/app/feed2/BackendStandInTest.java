package app.feed2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvovia.AppTestSupport;
import com.renvovia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theMarketListComesFromTheStandInThroughTheApiSetting() {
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
        new ApiClient(activity, recorder).login("", "");
        AppTestSupport.waitUntil(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).startsWith("error: "));

        BackendServer other = BackendServer.start("another-key");
        try {
            activity.saveApiKey(other.baseUrl());
            new MarketRepository(activity, recorder).loadStockList("stock", null, true);
            AppTestSupport.waitUntil(() -> results.size() == 2);
            assertTrue(results.get(1), results.get(1).startsWith("error: "));
        } finally {
            other.stop();
        }
    }
}
