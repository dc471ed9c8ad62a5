/*
 * Holds one fee breakdown row, read from "ind", "fee", "main", "left" and "interest"; LoanOffer
 * produces these through CellItem code 61.
 */
package app.data;

import org.json.JSONObject;

public class LoanSummary {
    public double indicator;
    public double fee;
    public double mainAmount;
    public double remaining;
    public double interest;


    /**
     * All five keys are required numbers; any missing one aborts construction with the original
     * exception.
     */
    public LoanSummary(JSONObject json) {
        try {
            this.indicator = json.getDouble("ind");
            this.fee = json.getDouble("fee");
            this.mainAmount = json.getDouble("main");
            this.remaining = json.getDouble("left");
            this.interest = json.getDouble("interest");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
