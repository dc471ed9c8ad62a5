package app.promo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the app's visits on this device: the number of starts of each installed version and the
 * time of the latest one, kept in the app's preferences.
 */
public class VisitTracker {

    private final Context context;
    private final String packageName;
    private final int versionCode;

    public VisitTracker(Context context, String packageName, int versionCode) {
        this.context = context;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public void recordVisit() {
        SharedPreferences preferences = context.getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String key = "FC_VISITS_" + packageName + "_" + versionCode;
        preferences.edit()
                .putInt(key, preferences.getInt(key, 0) + 1)
                .putLong("FC_LAST_VISIT", System.currentTimeMillis())
                .commit();
    }
}
