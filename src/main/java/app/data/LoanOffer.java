package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loan offer with its fee breakdown. All scalar keys and the "fees" array are required.
 */
public class LoanOffer {
    public double amount;
    public double kkdfFee;
    public double bsmvTax;
    public double interest;
    public int timeSlot;
    public double total;
    public double monthly;
    public ArrayList<CellItem> fees;


    public LoanOffer(JSONObject jSONObject) {
        try {
            JSONArray jSONArray = jSONObject.getJSONArray("fees");
            this.amount = jSONObject.getDouble("amount");
            this.kkdfFee = jSONObject.getDouble("kkdf");
            this.bsmvTax = jSONObject.getDouble("bsmv");
            this.interest = jSONObject.getDouble("interest");
            this.timeSlot = jSONObject.getInt("timeslot");
            this.total = jSONObject.getDouble("total");
            this.monthly = jSONObject.getDouble("monthly");
            this.fees = new ArrayList();
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                // Overwrites any "cell" in the caller's fee object with 61, so CellItem parses
                // each fee as a LoanSummary. Without a "cell" key, CellItem would parse nothing.
                jSONObject2.put("cell", 61);
                this.fees.add(new CellItem(jSONObject2));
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
