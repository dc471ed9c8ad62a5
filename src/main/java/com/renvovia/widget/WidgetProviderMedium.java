/*
 * Drives a home-screen widget that shows a list of profile cards fetched from a web API. A system
 * update or the refresh button reaches onUpdate, which starts one asynchronous fetch per widget
 * id; the response is filtered into ProfileService.profiles and announced with a DATA_FETCHED
 * broadcast, and onReceive then rebuilds every instance's RemoteViews. Each rebuild points the
 * list at WidgetService through a fresh adapter intent, sets the background colour saved for that
 * id, and wires the whole-widget, refresh and row clicks. The static requestCodeBase is
 * overwritten by every build, so all instances share it.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class WidgetProviderMedium extends AppWidgetProvider {
    public static int requestCodeBase;
    /**
     * Used for the last-update stamp, in 24-hour time.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into calls such as onUpdate; the
        // custom actions below are handled here.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The id comes from the intent and is INVALID_APPWIDGET_ID when absent, so these views
        // only matter when the sender attached one.
        RemoteViews views = buildViews(context, appWidgetId);

        if (intent.getAction().equals("com.renvovia.alarmkur.DATA_FETCHED")) {
            // refresh all your widgets
            Log.i("RECEIVED",intent.getAction());
            // Every instance of this provider is then rebuilt, each with its own id and colour.
            appWidgetManager.updateAppWidget(appWidgetId,views);
            ComponentName widget = new ComponentName(context, WidgetProviderMedium.class);
            for (int id : appWidgetManager.getAppWidgetIds(widget)) appWidgetManager.updateAppWidget(id, buildViews(context, id));

        } else if ("APPLY".equals(intent.getAction())) {
            // Asks each instance's list to reload from its factory without rebuilding the views
            // around it.
            Log.i("RECEIVED",intent.getAction());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,WidgetProviderMedium.class));
            for (int id : ids) {
                appWidgetManager.notifyAppWidgetViewDataChanged(id,R.id.list);
            }
        } else if ("UPDATE_DATA".equals(intent.getAction())) {
            // Sent by the refresh button, which carries the id of the widget that was tapped.
            Log.i("WIDGET_UPDATE_DATA",Integer.toString(appWidgetId));
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Without a connected, available network nothing happens and the widget keeps its last
            // content.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                onUpdate(context,AppWidgetManager.getInstance(context),new int[]{appWidgetId});
            }
        }
    }
    private void fetchWidgetData(final Context context, final int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FCEPTE",Context.MODE_PRIVATE);
        // "misafir2" is used whenever no user has been stored.
        String userId = sharedPreferences.getString("FC_USER","misafir2");

        String url = "https://api.example/json/v5/personal?widget=1&auid="+userId;
        // The app's own API setting (FC_API) points the widget at another server, as ApiClient does.
        String apiUrl = sharedPreferences.getString("FC_API", "");
        // Only a stored value longer than five characters replaces the base of the URL; the path
        // and query after it are kept.
        if (apiUrl.length() > 5) url = url.replace("https://api.example/json/v5", apiUrl);
        final ArrayList profiles = new ArrayList<>();
        ApiClient client = new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onRequestError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    profiles.clear();
                    JSONArray items = js.getJSONObject("response").getJSONArray("items");
                    for (int i =0; i<items.length(); i++) {
                        JSONObject json = items.getJSONObject(i);
                        CellItem item = new CellItem(json);
                        // Only cells of type 21 reach the widget; their cardItem is what the list
                        // holds.
                        if (item.cell == 21) {
                            profiles.add(item.cardItem);
                        }
                    }
                    // Static hand-off: whatever builds the list rows reads the newest result from
                    // here, shared by all widget ids.
                    ProfileService.profiles = profiles;

                    // notify the receivers that the data was fetched
                    Intent responseIntent = new Intent();
                    responseIntent.setAction("com.renvovia.alarmkur.DATA_FETCHED");
                    responseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);


                    PackageManager manager = context.getPackageManager();
                    // Sent as an explicit copy to each receiver that matches the action, because
                    // Android 8 and later do not deliver implicit broadcasts to most manifest
                    // receivers.
                    List<ResolveInfo> receivers = manager.queryBroadcastReceivers(responseIntent,0);

                    for (ResolveInfo info : receivers) {
                        Intent explicitIntent = new Intent(responseIntent);
                        explicitIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));

                        context.sendBroadcast(explicitIntent);
                    }

                } catch (Throwable e) {
                    // The unchecked cast is erased, so the original Throwable, checked or not,
                    // leaves onResponse unchanged.
                    throw rethrow(e);
                }
            }

            // rethrows the exception unchanged, checked ones included
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, context);
        client.get(url);
    }
    private RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.activity_widget);
        // The background chosen in ConfigActivity for this widget (kept by ProfileService).
        String bgColor = context.getSharedPreferences("FCEPTE", Context.MODE_PRIVATE).getString("FC_WIDGET_BG_" + appWidgetId, null);
        // Color.parseColor throws IllegalArgumentException on a value it cannot read.
        if (bgColor != null) views.setInt(R.id.layout, "setBackgroundColor", android.graphics.Color.parseColor(bgColor));
        Intent intent;

        intent = new Intent( context, MainActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.layout, pendingIntent);

        intent = new Intent(context, WidgetService.class);
        // A random 0–999 offset plus the id becomes the intent's data, e.g. id 42 and offset 317
        // give "content:359". Intents that differ only in extras count as equal, so changing the
        // data makes the service bind a new factory on each rebuild.
        requestCodeBase = (int) (Math.random()*1000);
        intent.setData(Uri.fromParts("content",String.valueOf(requestCodeBase + appWidgetId),null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setRemoteAdapter(R.id.list, intent);

        String time = timeFormat.format(new Date());
        views.setTextViewText(R.id.txtUpdateTime,time);

        // Using the widget id as request code keeps one refresh PendingIntent per widget instead
        // of one shared by all.
        PendingIntent updateIntent = createActionPendingIntent(context,"UPDATE_DATA",appWidgetId);
        views.setOnClickPendingIntent(R.id.refresh,updateIntent);


        intent = new Intent(context, ActivityDetail.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Must be mutable: the platform merges each row's fill-in intent into this template to
        // open ActivityDetail.
        views.setPendingIntentTemplate(R.id.list, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE));

        return views;
    }
    protected PendingIntent createActionPendingIntent(Context context,String action, int appWidgetId) {
        // getClass() makes the broadcast return to the runtime class, so a subclass receives its
        // own actions.
        Intent intent = new Intent(context,getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        return PendingIntent.getBroadcast(context,appWidgetId,intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Only starts the fetch; the views are rebuilt later, when DATA_FETCHED arrives.
            fetchWidgetData(context, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

}
