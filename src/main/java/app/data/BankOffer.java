/*
 * Parses a bank loan offer into a bank name, cost, interest, total and monthly amounts, plus an
 * optional link; CellItem builds it for cell code 15.
 */
package app.data;

import org.json.JSONObject;

public class BankOffer {
    public String bank;
    public double cost;
    public double interest;
    public double totalAmount;
    public double monthlyAmount;
    public String link;


    /**
     * The four numeric keys are read with getDouble, so each must be present and numeric. Only
     * link may be absent, in which case it stays null.
     */
    public BankOffer(JSONObject json) {
        try {
            this.bank = json.getString("bank");
            this.cost = json.getDouble("cost");
            this.interest = json.getDouble("interest");
            this.totalAmount = json.getDouble("total_amount");
            this.monthlyAmount = json.getDouble("monthly_amount");
            if (json.has("link")) {
                this.link = json.getString("link");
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
