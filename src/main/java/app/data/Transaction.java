/*
 * Reads one transaction record from JSON. "id", "date", "code", "otype", "count", "notes",
 * "volume" and "total" are required. countBuying, countSelling, buying, selling and value default
 * to 0, and bank defaults to null, when their keys are absent. Any failure propagates unchanged
 * through sneakyThrow.
 */
package app.data;

import org.json.JSONObject;

public class Transaction {

    public String id;
    public String date;
    public String code;
    public String orderType;
    public double count;
    public double countBuying;
    public double countSelling;
    public double buying;
    public double selling;
    public double value;
    public String bank;
    public String notes;
    public double volume;
    public double total;

    public Transaction(JSONObject transaction) {
        try {
            this.id = transaction.getString("id");
            this.date = transaction.getString("date");
            this.code = transaction.getString("code");
            this.orderType = transaction.getString("otype");
            this.count = transaction.getDouble("count");
            // If the key is absent, the field keeps its default 0, which gives the same result as
            // the ternary form on the following lines.
            if (transaction.has("countBuying")) {
                this.countBuying = transaction.getDouble("countBuying");
            }
            this.countSelling = (transaction.has("countSelling")) ? transaction.getDouble("countSelling") : 0;
            this.buying = (transaction.has("buying")) ? transaction.getDouble("buying") : 0;
            this.selling = (transaction.has("selling")) ? transaction.getDouble("selling") : 0;
            this.value = (transaction.has("value")) ? transaction.getDouble("value") : 0;
            // bank stays null when absent, so readers must allow for a missing bank.
            if (transaction.has("bank")) {
                this.bank = transaction.getString("bank");
            }
            // Unlike the optional values above, "notes" is required, so a record without it fails
            // even after every optional read has succeeded.
            this.notes = transaction.getString("notes");
            this.volume = transaction.getDouble("volume");
            this.total = transaction.getDouble("total");
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
