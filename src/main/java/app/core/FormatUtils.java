/*
 * Stateless static helpers for Turkish-locale number and currency text, email checks,
 * JSON-to-TitleEntry lists, MD5 hex digests and HTML parsing across Android versions. Each
 * formatter builds a fresh NumberFormat for tr-TR, which groups thousands with a dot and uses a
 * comma as the decimal separator, so all formatted output and parsed input follow that convention.
 */
package app.core;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import app.data.TitleEntry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class FormatUtils {
    public static String formatTryCurrency(double amount, int floatSize, String currency) {
        // A floatSize of 0 asks for automatic precision based on size: 150.5 gets at most 2
        // digits, 42.1234 gets 3 and 7.12345 gets 4. Negative amounts always fall to the 4-digit
        // branch.
        if (floatSize == 0) {
            if (amount > 100.0) {
                floatSize = 2;
            } else if (amount > 10.00) {
                floatSize = 3;
            } else {
                floatSize = 4;
            }
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
        formatter.setMaximumFractionDigits(floatSize);
        return formatter.format(amount);
    }

    public static String formatTrNumber(double amount, int floatSize) {
        // Larger values get fewer decimals. 12345.67 gets 0 decimals and prints as "12.346",
        // 1500.123 gets 2, 0.5 gets 5, and anything at or below 0.1, including negatives, gets 6.
        if (floatSize == 0) {
            if (amount > 10000.0) {
                floatSize = 0;
            } else if (amount > 1000.0) {
                floatSize = 2;
            } else if (amount > 100.0) {
                floatSize = 3;
            } else if (amount > 1) {
                floatSize = 4;
            } else if (amount > 0.1) {
                floatSize = 5;
            } else {
                floatSize = 6;
            }
        }

        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));

        formatter.setMaximumFractionDigits(floatSize);
        return formatter.format(amount);
    }

    public static String formatTrDecimal(double amount, int floatSize, boolean setDec) {
        if (floatSize == 0) {
            if (amount > 100.0) {
                floatSize = 2;
            } else if (amount > 10.00) {
                floatSize = 3;
            } else {
                floatSize = 4;
            }
        }

        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
        // Forcing a minimum keeps trailing zeros, so 5 with floatSize 2 prints as "5,00" rather
        // than "5".
        if (setDec)
            formatter.setMinimumFractionDigits(floatSize);
        formatter.setMaximumFractionDigits(floatSize);
        return formatter.format(amount);
    }

    public static String formatTrInteger(int num) {
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
        formatter.setMaximumFractionDigits(0);

        return formatter.format(num);
    }

    public static double parseTrNumber(String num) {
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
        try {
            // Parsing reads from the start and stops at the first character it cannot use, so
            // "1.234,5" gives 1234.5 and "12abc" gives 12.
            return formatter.parse(num).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that cannot be parsed at all yields 0, so a caller cannot tell it apart from an
        // input of "0".
        return 0;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static ArrayList<TitleEntry> parseItems(JSONArray data) {
        try {
            ArrayList<TitleEntry> items = new ArrayList<>();

            // Any element that is not a JSON object throws, and the whole call fails rather than
            // returning a partial list.
            for (int i = 0; i < data.length(); ++i)
                items.add(new TitleEntry(data.getJSONObject(i)));

            return items;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public final static String md5Hex(String message) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            messageDigest.update(message.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads to
                // two digits so byte 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2) h = "0" + h;
                sb.append(h);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned only if the runtime has no MD5 provider.
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtmlCompat(String html) {
        // From API 24 on, the flag-taking overload is used, and legacy mode keeps block elements
        // separated as the old single-argument call did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased at runtime, so the cast performs no check and the checked exception passes
        // through undeclared. The RuntimeException return type only lets callers write "throw
        // rethrowUnchecked(e)".
        throw (T) thrown;
    }
}
