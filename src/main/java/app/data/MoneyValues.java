/*
 * Holds one money position and its display details; nothing is parsed here, so callers set every
 * field.
 */
package app.data;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyValues {
    public String code;
    public double amount;
    public double total;
    public double rate;
    public double change;
    /**
     * Starts as an empty string rather than null.
     */
    public String note = "";

    /**
     * One static instance is shared by every object and formats amounts in the currency style of
     * the tr-TR locale.
     */
    public static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));

    public Quote info;
    public String label;
    public String id;
    public String date;
    public String bank;
}
