package app.data;

import org.json.JSONObject;

/**
 * id, date, code, otype, count, notes, volume and total are required. A missing one throws.
 */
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

    public Transaction(JSONObject brandedTransaction) {
        try {
            this.id = brandedTransaction.getString("id");
            this.date = brandedTransaction.getString("date");
            this.code = brandedTransaction.getString("code");
            this.orderType = brandedTransaction.getString("otype");
            this.count = brandedTransaction.getDouble("count");
            // Optional numeric keys default to 0. An absent value therefore cannot be told apart
            // from a real 0; for example, a sale without buying reads buying as 0.
            if (brandedTransaction.has("countBuying")) {
                this.countBuying = brandedTransaction.getDouble("countBuying");
            }
            this.countSelling = (brandedTransaction.has("countSelling")) ? brandedTransaction.getDouble("countSelling") : 0;
            this.buying = (brandedTransaction.has("buying")) ? brandedTransaction.getDouble("buying") : 0;
            this.selling = (brandedTransaction.has("selling")) ? brandedTransaction.getDouble("selling") : 0;
            this.value = (brandedTransaction.has("value")) ? brandedTransaction.getDouble("value") : 0;
            // bank stays null when absent, while notes is required and throws if missing.
            if (brandedTransaction.has("bank")) {
                this.bank = brandedTransaction.getString("bank");
            }
            this.notes = brandedTransaction.getString("notes");
            this.volume = brandedTransaction.getDouble("volume");
            this.total = brandedTransaction.getDouble("total");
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
