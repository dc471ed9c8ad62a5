package app.promo;

import com.renvovia.BaseActivity;

import app.core.PrefsStore;

/**
 * Moves a user id ("auid") left in the old "Prefs" store into the current session (FC_USER) and
 * removes it from the old store, so it is adopted once and no longer overrides a newer user id.
 */
public class LegacyAuidMigrator {

    private final BaseActivity activity;

    public LegacyAuidMigrator(BaseActivity activity) {
        this.activity = activity;
    }

    public void migrate() {
        PrefsStore oldPreferences = new PrefsStore(activity);
        String uid = oldPreferences.getString("auid", "");
        if (!uid.equals("")) {
            activity.saveUser(uid);
            oldPreferences.remove("auid");
        }
    }
}
