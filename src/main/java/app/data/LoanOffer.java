/*
 * Parses a loan calculation result with its amounts and a list of fee rows. Each fee object is
 * stamped with cell code 61 and wrapped in a CellItem, so every entry of fees carries a
 * LoanSummary in its loanSummary field.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanOffer {
    public double amount;
    public double kkdfFee;
    public double bsmvTax;
    public double interest;
    public int timeSlot;
    public double total;
    public double monthly;
    public ArrayList<CellItem> fees;


    public LoanOffer(JSONObject json) {
        try {
            // Read first, so a missing "fees" array aborts construction before any scalar is
            // parsed.
            JSONArray fees = json.getJSONArray("fees");
            this.amount = json.getDouble("amount");
            this.kkdfFee = json.getDouble("kkdf");
            this.bsmvTax = json.getDouble("bsmv");
            this.interest = json.getDouble("interest");
            this.timeSlot = json.getInt("timeslot");
            this.total = json.getDouble("total");
            this.monthly = json.getDouble("monthly");
            this.fees = new ArrayList();
            for (int i = 0; i < fees.length(); i++) {
                JSONObject fee = fees.getJSONObject(i);
                // Overwrites any existing "cell" in the fee and changes the caller's JSON in
                // place; without it, CellItem would leave the fee unparsed with cell 0.
                fee.put("cell", 61);
                this.fees.add(new CellItem(fee));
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
