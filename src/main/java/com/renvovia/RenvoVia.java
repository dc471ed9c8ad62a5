/*
 * Runs before any activity. It installs MultiDex when the base context is attached. In onCreate it
 * then enables AppCompat vector resources and updates the security provider through Google Play
 * services. Last, it sets up OneSignal push, asks the user for permission and sends opened
 * notifications to PushNotificationHandler.
 */
package com.renvovia;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.onesignal.OneSignal;

import app.core.PushNotificationHandler;

import java.util.ArrayList;

public class RenvoVia extends Application {

    ArrayList<String> items = new ArrayList<String>();
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must happen here, before classes in secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        try {

            // A failure is only logged; startup goes on with the device's existing provider.
            ProviderInstaller.installIfNeeded(getBaseContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Initialising with the context comes before setting the app id, the permission prompt and
        // the handler.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.promptForPushNotifications();
        OneSignal.setNotificationOpenedHandler(new PushNotificationHandler(this));
    }
}
