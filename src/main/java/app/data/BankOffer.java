package app.data;

import org.json.JSONObject;

/**
 * One bank's loan offer. Every key except "link" is required. "link" stays null when absent.
 */
public class BankOffer {
    public String bank;
    public double cost;
    public double interest;
    public double totalAmount;
    public double monthlyAmount;
    public String link;


    public BankOffer(JSONObject jSONObject) {
        try {
            this.bank = jSONObject.getString("bank");
            this.cost = jSONObject.getDouble("cost");
            this.interest = jSONObject.getDouble("interest");
            this.totalAmount = jSONObject.getDouble("total_amount");
            this.monthlyAmount = jSONObject.getDouble("monthly_amount");
            if (jSONObject.has("link")) {
                this.link = jSONObject.getString("link");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
