package com.renvovia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renvovia.ActivityDetail;
import com.renvovia.AppTestSupport;
import com.renvovia.MainActivity;
import com.renvovia.alarmkur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.FormatUtils;
import backend.BackendServer;

/** The home-screen widgets as the host drives them: placed, configured, refreshed and tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetsTest.Host.class, WidgetsTest.Rows.class})
public class WidgetsTest {
    /**
     * A launcher applies each update on its own turn, after the provider's broadcast has ended (applied
     * inside onReceive, binding the list's service would run the other queued broadcasts nested in it).
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Posting defers the real update to a later main-looper turn, so nothing shows until
            // the looper is idled, which waitUntil does on each pass.
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
        }

        /** The widgets whose list the host was told to reload. */
        static final List<Integer> reloaded = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only reloads of the R.id.list view are recorded, keyed by widget id and in call
            // order, for the last test's comparison.
            if (viewId == R.id.list) reloaded.add(appWidgetId);
        }
    }

    /** RemoteViewsService hands the launcher each row marked as an item of a collection. */
    @Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
    public static class Rows extends ShadowRemoteViewsAdapter {
        @Implementation
        @Override
        protected View getView(int position, View convertView, ViewGroup parent) {
            RemoteViews row = (RemoteViews) getItem(position);
            // Marking the row as a collection child lets the fill-in intent that WidgetListFactory
            // sets take effect on click; the first test's item tap depends on it.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            return row.apply(parent.getContext(), parent);
        }
    }

    private BackendServer be;
    private Application app;
    private ShadowAppWidgetManager host;
    // Entries take the form "type|code|". The first test appends to this list after putting it in
    // the backend, and then expects the widget to show the added quote.
    private List<String> portfolio;

    @Before
    public void setUp() {
        be = AppTestSupport.backend();
        AppTestSupport.logIn("zeynep@example.com");
        portfolio = new ArrayList<>(List.of("currency|USD|", "gold|GA|"));
        be.market.portfolio.put(be.social.byEmail("zeynep@example.com").auid, portfolio);
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
        // A host applies each update inside its AppWidgetHostView, where remote adapters bind.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** The texts of each row the host's list shows (none before the list is bound). */
    private List<String> rows(int widgetId) {
        ListView list = host.getViewFor(widgetId).findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass because the list has none until the widget's
        // service binds, giving an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // Each direct child is cast to TextView, so a row text is its child texts joined by
            // spaces, e.g. "USD 34 35 %0.12".
            for (int c = 0; c < row.getChildCount(); c++) text.append(((TextView) row.getChildAt(c)).getText()).append(' ');
            out.add(text.toString().trim());
        }
        return out;
    }

    @Test
    public void eachSizeListsTheUsersQuotesRefreshesAndOpensTheTappedScreen() {
        for (Class<? extends AppWidgetProvider> size : List.of(WidgetProvider.class, WidgetProviderMedium.class, WidgetProviderBig.class)) {
            // Removes anything past the two seeded entries, such as the BTC added by the previous
            // size's pass, so every size starts at two rows.
            portfolio.subList(2, portfolio.size()).clear();
            int id = host.createWidget(size, R.layout.activity_widget);
            AppTestSupport.waitUntil(() -> rows(id).size() == 2);
            assertEquals("USD " + FormatUtils.formatTrNumber(be.market.quote("currency", "USD").buying, 0) + " "
                    + FormatUtils.formatTrNumber(be.market.quote("currency", "USD").selling, 0), rows(id).get(0).replaceAll(" %.*", ""));
            assertTrue(((TextView) host.getViewFor(id).findViewById(R.id.txtUpdateTime)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

            portfolio.add("coin|BTC|");
            host.getViewFor(id).findViewById(R.id.refresh).performClick();
            // The refresh click must fetch again and show the entry added since, as a third row.
            AppTestSupport.waitUntil(() -> rows(id).size() == 3 && rows(id).get(2).startsWith("BTC "));

            host.getViewFor(id).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            ListView list = host.getViewFor(id).findViewById(R.id.list);
            // Without a measure and layout the ListView has no child views, and getChildAt(1)
            // would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 470);
            // The gold row is at position 1. Its extras come from the row's fill-in intent, which
            // supplies the code and type asserted next.
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals(size.getSimpleName(), ActivityDetail.class.getName(), detail.getComponent().getClassName());
            assertEquals("GA", detail.getStringExtra("code"));
            assertEquals("gold", detail.getStringExtra("type"));
        }
    }

    /** The host starts ConfigActivity for a new widget; the choice comes back with the id and starts the fetch. */
    private ServiceController<ProfileService> configure(int widgetId, int choice) {
        Intent start = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, ConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure intent carries the widget id, which ConfigActivity must return with
        // RESULT_OK once the choice is clicked.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, start).setup().get();
        config.findViewById(choice).performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(ProfileService.class.getName(), fetch.getComponent().getClassName());
        // The intent ConfigActivity started is handed to the service, which runs with start id 1.
        // The controller is returned so callers can wait until the service stops itself.
        return Robolectric.buildService(ProfileService.class, fetch).create().startCommand(0, 1);
    }

    private int background(int widgetId) {
        return ((ColorDrawable) host.getViewFor(widgetId).getBackground()).getColor();
    }

    @Test
    public void theChosenBackgroundShowsOnItsOwnWidget() {
        int clear = host.createWidget(WidgetProviderMedium.class, R.layout.activity_widget);
        int dark = host.createWidget(WidgetProviderMedium.class, R.layout.activity_widget);
        AppTestSupport.waitUntil(() -> rows(clear).size() == 2 && rows(dark).size() == 2);

        configure(clear, R.id.transparent);
        // The transparent choice must reach its own widget before the second widget is configured.
        AppTestSupport.waitUntil(() -> background(clear) == Color.parseColor("#66152333"));
        ServiceController<ProfileService> fetch = configure(dark, R.id.black);
        AppTestSupport.waitUntil(() -> shadowOf(fetch.get()).isStoppedBySelf());
        // Stopping the service can come before its posted widget update is applied, so the looper
        // is idled once more before the colours are read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(Color.parseColor("#193046"), background(dark));
        assertEquals(Color.parseColor("#66152333"), background(clear));
        // A background change must not clear the list the widget already shows.
        assertEquals(2, rows(dark).size());
    }

    @Test
    public void aFailedFetchStillStopsTheService() {
        int id = host.createWidget(WidgetProviderMedium.class, R.layout.activity_widget);
        AppTestSupport.waitUntil(() -> rows(id).size() == 2);
        be.down.add("personal");
        try {
            ServiceController<ProfileService> fetch = configure(id, R.id.black);
            AppTestSupport.waitUntil(() -> shadowOf(fetch.get()).isStoppedBySelf());
        } finally {
            // The backend lives in a static field of AppTestSupport and is reused by later tests,
            // so the down entry is removed even if the wait fails.
            be.down.clear();
        }
    }

    @Test
    public void applyReloadsEachProvidersOwnWidgetsList() {
        int big = host.createWidget(WidgetProviderBig.class, R.layout.activity_widget);
        int small = host.createWidget(WidgetProvider.class, R.layout.activity_widget);
        AppTestSupport.waitUntil(() -> rows(big).size() == 2 && rows(small).size() == 2);
        // Widget creation above also triggers reloads, so the list is emptied and only the two
        // APPLY broadcasts count.
        Host.reloaded.clear();
        app.sendBroadcast(new Intent("APPLY").setClass(app, WidgetProviderBig.class));
        app.sendBroadcast(new Intent("APPLY").setClass(app, WidgetProvider.class));
        shadowOf(app.getMainLooper()).idle();
        // Each provider must reload only its own widget, in the order the broadcasts were sent:
        // the big one first, then the small one.
        assertEquals(List.of(big, small), Host.reloaded);
    }
}
