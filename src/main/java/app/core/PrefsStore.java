/*
 * Wraps the private "Prefs" SharedPreferences file with typed getters and single-key setters. Each
 * setter applies its change at once and in the background, so reads made after a put see the new
 * value in memory while the disk write happens later.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsStore {
    /**
     * Static, so every construction replaces the file and editor used by all existing instances,
     * and a method called before any construction finds them null.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void remove(String key) {
        // One editor is shared by every write. apply commits it asynchronously, without returning
        // a success result.
        editor.remove(key).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }
}
