/*
 * Home-screen widget provider that shows a list of profile items, an update time and a refresh
 * button. onUpdate calls refreshWidget for each id, which fetches the personal endpoint and keeps
 * items whose cell is 21. It stores them as ProfileService.profiles and sends DATA_FETCHED
 * explicitly to each resolved receiver. onReceive answers that broadcast by rebuilding the views
 * for the given id and then for every instance of this provider. APPLY only makes the lists
 * reload, and UPDATE_DATA from the refresh button refetches one widget when a network is
 * connected.
 */
package com.renvovia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.renvovia.ActivityDetail;
import com.renvovia.MainActivity;
import com.renvovia.alarmkur.R;

import app.core.ApiClient;

import app.data.CellItem;
import app.data.Quote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Formats the update time shown in txtUpdateTime, e.g. 14:05:09, using 24-hour HH and the
     * default time zone.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Static and overwritten on every view build with a value from 0 to 999; it only varies the
     * list service intent's data URI.
     */
    public static int requestCode = 0;
    private void refreshWidget(final Context context, final int widgetId) {
        String endPoint = "https://api.markets.example/json/v5/personal?widget=1&auid=";

        // The same preference file that ConfigActivity's colour choice and ProfileService use;
        // FC_USER falls back to a fixed default id.
        SharedPreferences sharedData = context.getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String userId = sharedData.getString("FC_USER", "misafir2");
        // The app's own API setting (FC_API) points the widget at another server, as ApiClient does.
        String apiUrl = sharedData.getString("FC_API", "");
        if (apiUrl.length() > 5) endPoint = endPoint.replace("https://api.markets.example/json/v5", apiUrl);

        // Appending after the base swap keeps the user id whichever server FC_API selects.
        endPoint += userId;

        // A fresh list per refresh. After parsing, ProfileService.profiles is replaced by this
        // very list rather than refilled.
        final List<Quote> profiles = new ArrayList<>();

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());

                    profiles.clear();
                    JSONArray itemArray = obj.getJSONObject("response").getJSONArray("items");

                    for(int x = 0; x < itemArray.length(); x++) {
                        JSONObject item = itemArray.getJSONObject(x);

                        CellItem cellItem = new CellItem(item);

                        if(cellItem.cell == 21) {
                            profiles.add(cellItem.cardItem);
                        }
                    }

                    // The cast holds because the list was created as an ArrayList.
                    ProfileService.profiles = (ArrayList<Quote>)profiles;

                    Intent intent = new Intent();
                    intent.setAction("com.renvovia.alarmkur.DATA_FETCHED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                    // Each receiver whose filter matches the action gets its own explicit copy
                    // carrying this widget id, the same delivery ProfileService uses.
                    PackageManager manager = context.getPackageManager();
                    List<ResolveInfo> infos = manager.queryBroadcastReceivers(intent, 0);

                    for (ResolveInfo info : infos) {
                        Intent broadcastIntent = new Intent(intent);
                        broadcastIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                        context.sendBroadcast(broadcastIntent);
                    }

                } catch (Throwable thrown) {
                    // Parsing errors leave the callback unchanged, so that refresh neither
                    // replaces ProfileService.profiles nor broadcasts.
                    throw rethrow(thrown);
                }
            }

            // Request errors and failures are ignored: the widget keeps its previous views and no
            // broadcast follows.
            @Override
            public void onRequestError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Exception e) {

            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, context).get(endPoint);
    }

    /**
     * Builds a complete set of views for one widget id. Each call reads the stored background,
     * creates fresh pending intents and stamps the current time.
     */
    private RemoteViews buildRemoteViews(Context context, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.activity_widget);
        // The background chosen in ConfigActivity for this widget (kept by ProfileService).
        String bgColor = context.getSharedPreferences("FCEPTE", Context.MODE_PRIVATE).getString("FC_WIDGET_BG_" + appWidgetId, null);
        // With no colour stored, the layout's own background stays. A stored string that
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (bgColor != null) widgetView.setInt(R.id.layout, "setBackgroundColor", android.graphics.Color.parseColor(bgColor));

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the widget body opens MainActivity in a new task.
        widgetView.setOnClickPendingIntent(R.id.layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));


        Intent serviceIntent = new Intent(context, WidgetService.class);
        // The random offset plus the widget id makes the data URI differ between builds; e.g. 412
        // + 7 gives content:419. Intents that differ only in extras compare as equal. Without
        // distinct data, the host could reuse one list factory for several widgets.
        requestCode = (int)(Math.random() * 1000);
        serviceIntent.setData(Uri.fromParts("content", String.valueOf(requestCode + appWidgetId), null));
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The list's rows come from WidgetService, which receives the widget id as an extra.
        widgetView.setRemoteAdapter(R.id.list, serviceIntent);

        widgetView.setTextViewText(R.id.txtUpdateTime, timeFormat.format(new Date()));

        // The refresh button broadcasts UPDATE_DATA back to this provider with the widget id.
        widgetView.setOnClickPendingIntent(R.id.refresh,
                createActionIntent(context, "UPDATE_DATA", appWidgetId));

        Intent templateIntent = new Intent(context, ActivityDetail.class);
        templateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_MUTABLE lets each list row's fill-in intent add its own extras to this
        // ActivityDetail template.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, templateIntent, PendingIntent.FLAG_MUTABLE);
        widgetView.setPendingIntentTemplate(R.id.list, pendingIntent);

        return widgetView;
    }

    protected PendingIntent createActionIntent(Context context, String action, int widgetId) {
        // getClass() targets the runtime class, so the action returns to whichever provider built
        // the views.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // Using the widget id as request code gives each widget its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.getBroadcast(context, widgetId, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts such as APPWIDGET_UPDATE to
        // onUpdate before the custom actions are checked.
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // INVALID_APPWIDGET_ID when the extra is missing.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Built before the action is checked; only the DATA_FETCHED branch applies these views.
        RemoteViews widgetView = buildRemoteViews(context, widgetId);

        if(intent.getAction().equals("com.renvovia.alarmkur.DATA_FETCHED")) {
            Log.i("RECEIVED", intent.getAction());
            appWidgetManager.updateAppWidget(widgetId, widgetView);
            // Also rebuilds every instance of this provider, each with its own id and colour.
            for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class))) appWidgetManager.updateAppWidget(id, buildRemoteViews(context, id));
        } else if ("APPLY".equals(intent.getAction())) {
            Log.i("RECEIVED", intent.getAction());
            // APPLY leaves the views as they are and only tells each instance's list to reload its
            // data through its factory.
            int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            for (final int id : ids) {
                appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.list);
            }
        } else if ("UPDATE_DATA".equals(intent.getAction())) {
            Log.i("WIDGET_UPDATE_DATA", Integer.toString(widgetId));
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A refresh needs an active network that is both connected and available; otherwise
            // the tap does nothing.
            boolean connected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
            if (connected) {
                // Only the tapped widget is refetched, but its DATA_FETCHED broadcast then redraws
                // every instance.
                onUpdate(context, AppWidgetManager.getInstance(context),
                        new int[]{widgetId});
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One request per id, each broadcasting its own DATA_FETCHED. For example, three widgets
        // cause three fetches and three rounds of redrawing every instance.
        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
