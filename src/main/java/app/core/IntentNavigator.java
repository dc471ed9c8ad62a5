/*
 * Helpers that start the app's screens: item detail and web view activities through intents, and a
 * web view fragment pushed onto the activity's fragment back stack.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bank.ui.WebViewFragment;
import app.data.Quote;

import com.renvovia.ActivityDetail;
import com.renvovia.ActivityWebView;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

public class IntentNavigator {
    public static void startActivityIntent(Activity activityFrom, Intent intentTo) {
        activityFrom.startActivity(intentTo);
    }

    public static void openItemDetail(Activity act, Quote quote) {
        Intent i = new Intent(act, ActivityDetail.class);
        // CLEAR_TOP removes activities above an existing ActivityDetail in the task, so repeated
        // opens don't pile up detail screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("type", quote.type);
        i.putExtra("code", quote.code);
        i.putExtra("direction", quote.changeRate);
        act.startActivity(i);
    }

    public void openFragment(BaseActivity act, String url) {
        Fragment fragment = WebViewFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // On the back stack, the back button removes the fragment with the reverse slide animation
        // instead of leaving the activity.
        transaction.addToBackStack(null);
        // Using add rather than replace keeps the current content of frame_layout underneath the
        // fragment.
        transaction.add(R.id.frame_layout, fragment).commit();
    }

    /**
     * The content and URL variants share ActivityWebView and differ only in the extra key; the
     * title travels under the key type.
     */
    public void openWebViewContent(BaseActivity act, String content, String title) {
        Intent i = new Intent(act, ActivityWebView.class);
        i.putExtra("content", content);
        i.putExtra("type", title);
        act.startActivity(i);
    }

    public void openWebViewUrl(BaseActivity act, String url, String title) {
        Intent i = new Intent(act, ActivityWebView.class);
        i.putExtra("url", url);
        i.putExtra("type", title);
        act.startActivity(i);
    }
}
