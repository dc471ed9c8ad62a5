/*
 * A lazily created shared instance writes debug lines with Log.d, and createTag shortens tags to
 * 23 characters.
 */
package logging;

import android.util.Log;

/**
 * Debug logging with tags that fit the platform's tag length.
 */
public class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static Logger logger;

    public static synchronized Logger get() {
        if (logger == null)
            logger = new Logger();
        return logger;
    }

    public static String createTag(String tag) {
        // A 30-character tag keeps its first 23 characters; shorter tags are returned unchanged.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * Only the first throwable is logged.
     */
    public void debug(String tag, String message, Throwable... throwables) {
        if (throwables != null && throwables.length > 0)
            Log.d(tag, message, throwables[0]);
        else
            Log.d(tag, message);
    }
}
