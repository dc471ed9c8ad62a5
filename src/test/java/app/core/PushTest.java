/*
 * Opens push messages the way the two push libraries deliver them, then checks which screen each
 * one starts or what it logs. OneSignal notification data goes through OneSignal.openNotification.
 * The helper open then takes the intent that this start queued on the application's shadow, so
 * each call consumes one start. The Firebase case resolves the messaging service from the
 * manifest, hands it a raw receive intent and reads the debug log.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.onesignal.OneSignal;
import com.renvovia.ActivityDetail;
import com.renvovia.ActivityNotifs;
import com.renvovia.ActivityProfile;
import com.renvovia.ActivityWebView;
import com.renvovia.AppTestSupport;
import com.renvovia.BuyPackageActivity;
import com.renvovia.CommentDetailActivity;
import com.renvovia.CreditActivity;
import com.renvovia.EconomicCalendarActivity;
import com.renvovia.InfoActivity;
import com.renvovia.LoginSignupActivity;
import com.renvovia.MainActivity;
import com.renvovia.helpers.HelperNotifService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Push messages as the push services hand them to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The user opens a OneSignal notification with this data; returns the screen the app starts. */
    private static Intent open(String data) throws Exception {
        OneSignal.openNotification(new JSONObject(data));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // On Android, a start from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so every routed screen must carry it. The data string serves as
        // the failure message.
        assertTrue(data, (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void eachPageOpensItsScreenWithItsExtras() throws Exception {
        // The tab pages all open MainActivity and differ only in selectedPage: Personal is 0,
        // Investments 2 and Social 3. The -1 is only the default for a missing extra.
        Intent tab = open("{page: 'Personal'}");
        assertOpens(MainActivity.class, tab);
        assertEquals(0, tab.getIntExtra("selectedPage", -1));
        assertEquals(2, open("{page: 'Investments'}").getIntExtra("selectedPage", -1));
        assertEquals(3, open("{page: 'Social'}").getIntExtra("selectedPage", -1));

        // direction arrives in the data as the string -0.4 and must be read back as a double
        // extra.
        Intent detail = open("{page: 'ItemDetail', code: 'USD', type: 'currency', direction: '-0.4'}");
        assertOpens(ActivityDetail.class, detail);
        assertEquals("USD", detail.getStringExtra("code"));
        assertEquals("currency", detail.getStringExtra("type"));
        assertEquals(-0.4, detail.getDoubleExtra("direction", 0), 1e-9);

        Intent profile = open("{page: 'Profile', id: 'mehmet'}");
        assertOpens(ActivityProfile.class, profile);
        assertEquals("mehmet", profile.getStringExtra("id"));

        // Besides the id taken from the data, the comment screen gets a sort of desc, which the
        // data never carries.
        Intent replies = open("{page: 'Comment', id: '42'}");
        assertOpens(CommentDetailActivity.class, replies);
        assertEquals("42", replies.getStringExtra("id"));
        assertEquals("desc", replies.getStringExtra("sort"));

        Intent web = open("{page: 'WebView', url: 'http://127.0.0.1/help'}");
        assertOpens(ActivityWebView.class, web);
        assertEquals("http://127.0.0.1/help", web.getStringExtra("url"));

        // Browser hands the url to an ACTION_VIEW intent instead of to a screen of the app.
        Intent browser = open("{page: 'Browser', url: 'https://www.example.org/news'}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news", browser.getDataString());

        // Pages pair with screens by index, and the unknown page name falls back to MainActivity.
        Class<?>[] screens = {ActivityNotifs.class, InfoActivity.class, CreditActivity.class, EconomicCalendarActivity.class,
                BuyPackageActivity.class, LoginSignupActivity.class, MainActivity.class};
        String[] pages = {"Notifications", "Info", "Credit", "Calendar", "BuyPackage", "Login", "Unknown"};
        for (int i = 0; i < pages.length; i++) assertOpens(screens[i], open("{page: '" + pages[i] + "'}"));

        // Data without a page key starts nothing, even when it carries a url.
        OneSignal.openNotification(new JSONObject("{url: 'https://www.example.org'}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFirebaseMessageReachesHelperNotifServiceAndIsLogged() {
        AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        // HelperNotifService must be registered in the manifest for the Firebase messaging event
        // of this package. The collected service names form the failure message.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<String> services = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) services.add(info.serviceInfo.name);
        assertTrue(services.toString(), services.contains(HelperNotifService.class.getName()));

        // gcm.n.e set to 1 marks the message as carrying a notification whose body is gcm.n.body.
        // from and google.message_id route the message, which leaves price as the only data entry.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/markets").putExtra("google.message_id", "m1").putExtra("price", "USD")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "Dolar 40 TL");
        FirebaseMessagingService service = Robolectric.setupService(HelperNotifService.class);
        // The log is cleared after the service is set up, so only lines logged while handling this
        // message are compared.
        ShadowLog.clear();
        service.handleIntent(message);
        List<String> logged = new ArrayList<>();
        // Only DEBUG entries under NOTIFREC are kept, in logging order: the sender, the data map
        // and the notification body.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NOTIFREC")) if (item.type == Log.DEBUG) logged.add(item.msg);
        assertEquals(List.of("From: /topics/markets", "Message data payload: {price=USD}", "Message Notification Body: Dolar 40 TL"), logged);
    }
}
