/*
 * Reads transfer bounds: integer minimum and maximum amounts, a maximum time and a time step. It
 * also turns the "banks" array into one BankLimit per entry, each holding a bank name, its own
 * time maximum and a percentage from "perc". Every key is required, and a failure in any bank
 * entry aborts the whole object.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferLimits {
    public int minAmount;
    public int maxAmount;
    public int timeMax;
    public int timeStep;
    public ArrayList<BankLimit> banks;

    public TransferLimits(JSONObject object) {
        try {
            this.minAmount = object.getInt("min");
            this.maxAmount = object.getInt("max");
            this.timeMax = object.getInt("timeMax");
            this.timeStep = object.getInt("timeStep");
            // Banks keep their array order. An empty array gives an empty list, never null.
            this.banks = new ArrayList<>();
            JSONArray banks = object.getJSONArray("banks");
            for (int i = 0; i < banks.length(); i++) {
                this.banks.add(new BankLimit(banks.getJSONObject(i)));
            }
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }

    /**
     * A static nested class, so a BankLimit can be built on its own while still calling the outer
     * private sneakyThrow.
     */
    public static class BankLimit {
        public String bankName;
        public int timeMax;
        public double percent;
        public BankLimit(JSONObject bank) {
            try {
                this.bankName = bank.getString("bank");
                // This per-bank timeMax is read independently of the outer timeMax; no relation
                // between the two is checked here.
                this.timeMax = bank.getInt("timeMax");
                this.percent = bank.getDouble("perc");
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }
    }
}
