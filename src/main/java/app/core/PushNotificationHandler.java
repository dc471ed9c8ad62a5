/*
 * Turns a tapped OneSignal notification into a screen launch. notificationOpened reads the
 * notification's additional data, takes its page value as a key and passes both to navigateToPage.
 * That method maps the key to an intent, adds extras from the same data and starts it, and unknown
 * keys fall back to MainActivity. Every intent carries FLAG_ACTIVITY_NEW_TASK because the stored
 * context need not be an activity, and starting an activity from a non-activity context requires
 * it.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvovia.ActivityDetail;
import com.renvovia.ActivityNotifs;
import com.renvovia.ActivityProfile;
import com.renvovia.ActivityWebView;
import com.renvovia.BuyPackageActivity;
import com.renvovia.CommentDetailActivity;
import com.renvovia.CreditActivity;
import com.renvovia.EconomicCalendarActivity;
import com.renvovia.InfoActivity;
import com.renvovia.LoginSignupActivity;
import com.renvovia.MainActivity;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class PushNotificationHandler implements OneSignal.OSNotificationOpenedHandler {

    /**
     * Context used to start activities; the reference passed in is kept as is, not swapped for its
     * application context.
     */
    Context context;

    public PushNotificationHandler(Context context) {
        super();
        this.context = context;
    }

    /**
     * pageKey must be non-null, since a switch on a null String throws NullPointerException; data
     * must be non-null for the keys that read from it.
     */
    public static void navigateToPage(Context context, String pageKey, JSONObject data) {
        Intent intent = null;

        switch (pageKey) {
            case "Notifications":
                // Navigate to Notifications page
                intent = new Intent(context, ActivityNotifs.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity to the top
                // of the task instead of creating another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;

            case "BuyPackage":
                // Navigate to BuyPackage page
                intent = new Intent(context, BuyPackageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;

            case "Calendar":
                // Navigate to Calendar page
                intent = new Intent(context, EconomicCalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;

            case "Investments":
                // Navigate to Investments page
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // MainActivity serves three keys and gets selectedPage 2 here, 3 for Social and 0
                // for Personal.
                intent.putExtra("selectedPage", 2);
                break;

            case "Credit":
                // Navigate to Credit page
                intent = new Intent(context, CreditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;

            case "Social":
                // Navigate to Social page
                intent = new Intent(context, MainActivity.class);
                // Unlike the other MainActivity cases, Social sets no REORDER_TO_FRONT flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selectedPage", 3);
                break;


            case "Personal":
                // Navigate to Personal page
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("selectedPage", 0);
                break;

            case "Browser":
                // Open external browser
                String url = data.optString("url", "");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case "ItemDetail":
                // Navigate to ItemDetail
                intent = new Intent(context, ActivityDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Detail extras are added only when code is present; type may still be null and
                // direction defaults to 0.0. Without code, ActivityDetail starts with no extras.
                String code = data.optString("code", null);
                String type = data.optString("type", null);
                double direction = data.optDouble("direction", 0.0);
                if (code != null) {
                    intent.putExtra("code", code);
                    intent.putExtra("type", type);
                    intent.putExtra("direction", direction);
                }
                break;


            case "WebView":
                // Navigate to WebView
                intent = new Intent(context, ActivityWebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("url", data.optString("url", ""));
                break;
            case "Profile":
                // Navigate to ActivityProfile
                String userName = data.optString("id", null);
                intent = new Intent(context, ActivityProfile.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (userName != null) {
                    intent.putExtra("id", userName);
                }
                break;
            case "Comment":
                // Navigate to CommentDetailActivity with id from data
                intent = new Intent(context, CommentDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                String commentId = data.optString("id", null);
                // Comment and Profile both read the id key; a comment id also adds a fixed
                // descending sort extra.
                if (commentId != null) {
                    intent.putExtra("id", commentId);
                    intent.putExtra("sort", "desc");
                }
                break;
            case "Login":
                // Navigate to Login/Signup
                intent = new Intent(context, LoginSignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            case "Info":
                // Navigate to InfoActivity
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
        }

        // Reached for any key not matched above; for example, a page value of Settings opens
        // MainActivity with no selectedPage extra.
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        context.startActivity(intent);
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        try {
            // Notifications without additional data or without a page value are ignored and open
            // nothing from here.
            JSONObject additionalData = result.getNotification().getAdditionalData();
            if (additionalData == null)
                return;

            String pageKey = additionalData.optString("page", null);
            if (pageKey == null)
                return;

            navigateToPage(context,pageKey, additionalData);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
