/*
 * Fetches the user's personal items for a home-screen widget and announces when they are ready.
 * onStartCommand records the widget id, stores any background colour under FC_WIDGET_BG_ plus the
 * id, then calls fetchProfiles for the stored user. On a response, items whose cell is 21 replace
 * the contents of the static profiles list, which the widget providers also assign. A DATA_FETCHED
 * broadcast then goes explicitly to each matching receiver and the service stops itself, as it
 * also does on request errors or failures. From Android O, onCreate puts the service in the
 * foreground.
 */
package com.renvovia.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.core.ApiClient;

import app.data.CellItem;
import app.data.Quote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class ProfileService  extends Service {
    Intent intent;
    private Context appContext;
    /**
     * Stays INVALID_APPWIDGET_ID while no start intent carries a widget id, and keeps the last id
     * across later starts that omit it.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Static so it outlives any service instance; each successful fetch clears and refills it.
     */
    public static ArrayList<Quote> profiles = new ArrayList<>();
    String bgColor;

    private void broadcastDataFetched() {
        Log.i("WIDGET", "POPULATE");
        Intent intent = new Intent();
        intent.setAction("com.renvovia.alarmkur.DATA_FETCHED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        sendToReceivers(appContext, intent);

        stopSelf();
    }

    /**
     * Each resolved receiver gets its own explicit copy of the intent. From Android 8, explicit
     * broadcasts still reach manifest receivers, while most implicit ones do not. With no matching
     * receiver nothing is sent.
     */
    private static void sendToReceivers(Context context, Intent original) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryBroadcastReceivers(original, 0);

        for (ResolveInfo info : infos) {
            Intent broadcastIntent = new Intent(original);
            broadcastIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(broadcastIntent);
        }
    }

    public void fetchProfiles(Intent intent) {
        // The stored user id is appended here. When FC_API is longer than five characters, it
        // replaces only the fixed base, so /personal?widget=1&auid= and the id remain.
        String endPoint = "https://api.markets.example/json/v5/personal?widget=1&auid=" + getStoredUserId();
        // The app's own API setting (FC_API) points the widget at another server, as ApiClient does.
        String apiUrl = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE).getString("FC_API", "");
        if (apiUrl.length() > 5) endPoint = endPoint.replace("https://api.markets.example/json/v5", apiUrl);

        new ApiClient(new ApiClient.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());

                    // Clearing comes after the body parses as JSON. A body that is not JSON leaves
                    // the list untouched, while a missing response or items key leaves it empty.
                    profiles.clear();
                    JSONArray itemArray = obj.getJSONObject("response").getJSONArray("items");

                    for(int x = 0; x < itemArray.length(); x++) {
                        JSONObject item = itemArray.getJSONObject(x);

                        CellItem cellItem = new CellItem(item);

                        // Only items with cell 21 are kept, as their cardItem; every other item is
                        // skipped.
                        if(cellItem.cell == 21) {
                            profiles.add(cellItem.cardItem);
                        }
                    }

                    broadcastDataFetched();

                } catch (Throwable thrown) {
                    // Any failure, including checked JSON and IO exceptions, leaves the listener
                    // unchanged through rethrow. On this path no broadcast is sent and stopSelf is
                    // not called.
                    throw rethrow(thrown);
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {
                stopSelf();
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf();
            }

            // Rethrows checked exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, appContext).get(endPoint);
    }

    public String getStoredUserId() {
        SharedPreferences sharedData = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        // Falls back to the fixed default id when no FC_USER has been stored.
        return sharedData.getString("FC_USER", "misafir2");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Android O and later require a channel for every notification, so the channel is created
        // before the notification that startForeground needs. Earlier versions skip both steps.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            // The notification id passed to startForeground must be non-zero.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;

        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            bgColor = intent.getStringExtra("bgcolor");
            // A missing bgcolor extra stores null, which SharedPreferences treats as removing the
            // key, so the providers then leave the layout's own background.
            getSharedPreferences("FCEPTE", Context.MODE_PRIVATE).edit().putString("FC_WIDGET_BG_" + widgetId, bgColor).apply();
            Log.i("WIDGET_PROFILE", Integer.toString(widgetId));
        }

        // appContext must be set before fetchProfiles, which passes it to ApiClient and later uses
        // it to resolve and reach receivers.
        appContext = getApplicationContext();
        fetchProfiles(intent);

        // Service's default result is START_STICKY, so a killed service may be restarted with a
        // null intent, which the null check above tolerates.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
