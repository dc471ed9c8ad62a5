package com.renvovia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in once and points the app at it through its own settings. */
public final class AppTestSupport {
    private static BackendServer backend;

    private AppTestSupport() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        backend.pointApp();
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            // The host starts the providers of the merged manifest; Robolectric leaves that to the test.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.renvovia.alarmkur.firebaseinitprovider");
        }
        context.getSharedPreferences("FCEPTE", 0).edit().putString("FC_API", backend.baseUrl())
                .putString("FC_SOCKET", backend.feedUrl()).commit();
        return backend;
    }

    /** Saves the session of a seeded user of the backend stand-in, as a login does. */
    public static void logIn(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("FCEPTE", 0).edit()
                .putString("FC_USER", backend().social.byEmail(email).auid).putString("FC_LOGIN", "yes").commit();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView below the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
