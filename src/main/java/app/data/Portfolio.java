package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ExpandableItem;

/**
 * A portfolio is a summary in three currencies plus one row per held code. summary with eur, try
 * and usd, and items, are required.
 */
public class Portfolio {
    public Summary eurSummary;
    public Summary trySummary;
    public Summary usdSummary;
    public ArrayList<PortfolioItem> items;
    public AlertMessage details;

    public Portfolio(JSONObject root) {
        try {
            // The three summaries are parsed in order. A failure in any one aborts construction
            // before items is read.
            this.eurSummary = new Summary(root.getJSONObject("summary").getJSONObject("eur"));
            this.trySummary = new Summary(root.getJSONObject("summary").getJSONObject("try"));
            this.usdSummary = new Summary(root.getJSONObject("summary").getJSONObject("usd"));
            this.items = new ArrayList<>();
            JSONArray items = root.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                PortfolioItem item = new PortfolioItem(items.getJSONObject(i));
                this.items.add(item);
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
     * Non-static inner class, so an instance needs an enclosing Portfolio. total, realChange and
     * totalChange are all required.
     */
    public class Summary {
        public double total;
        public double realChange;
        public double totalChange;
        public Summary(JSONObject portfolio) {
            try {
                this.total = portfolio.getDouble("total");
                this.realChange = portfolio.getDouble("realChange");
                this.totalChange = portfolio.getDouble("totalChange");
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }
    }

    /**
     * One held code with its individual holdings as subitems. All scalar keys and the subitems
     * array are required.
     */
    public static class PortfolioItem implements ExpandableItem {

        public String code;
        public ArrayList<PortfolioSubitem> subitems;
        public double count;
        public double totalValue;
        public double changeRate;
        public double changeValue;
        public double buyingValue;

        public PortfolioItem(JSONObject rows) {
            try {
                this.code = rows.getString("code");
                this.count = rows.getDouble("count");
                this.totalValue = rows.getDouble("totalValue");
                this.changeRate = rows.getDouble("changeRate");
                this.changeValue = rows.getDouble("changeValue");
                this.buyingValue = rows.getDouble("buyingValue");
                JSONArray subitems = rows.getJSONArray("subitems");
                this.subitems = new ArrayList<>();
                for (int i = 0; i < subitems.length(); i++) {
                    this.subitems.add(new PortfolioSubitem(subitems.getJSONObject(i)));
                }
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }

        /**
         * Always reports not expandable, even though getSubitems returns the parsed list.
         */
        @Override
        public boolean isExpandable() {
            return false;
        }

        @Override
        public List<?> getSubitems() {
            return subitems;
        }

        /**
         * One holding within a code. Note the parent uses changeRate, but this JSON key is
         * change_rate.
         */
        public static class PortfolioSubitem {
            public String id;
            public String code;
            public String type;
            public String date;
            public String bank;
            public double count;
            public double extra;
            public double totalValue;
            public double changeRate;
            public double buyingValue;
            public double changeValue;
            public boolean exchangeable;
            public boolean sellable;
            public Quote info;
            public boolean include;
            public String notes;

            /**
             * Leaves every field null or zero, including info, unlike the JSON constructor.
             */
            public PortfolioSubitem() {}
            public PortfolioSubitem(JSONObject rows) {
                try {
                    this.id = rows.getString("id");
                    this.code = rows.getString("code");
                    this.type = rows.getString("type");
                    this.date = rows.getString("date");
                    this.bank = rows.getString("bank");
                    this.count = rows.getDouble("count");
                    this.extra = rows.getDouble("extra");
                    this.totalValue = rows.getDouble("totalValue");
                    this.changeRate = rows.getDouble("change_rate");
                    this.buyingValue = rows.getDouble("buyingValue");
                    this.changeValue = rows.getDouble("changeValue");
                    this.exchangeable = rows.getBoolean("exchangeable");
                    this.sellable = rows.getBoolean("sellable");
                    // info is preset to an empty Quote, so after this constructor it is never null
                    // even when the info key is absent.
                    this.info = new Quote();
                    int include = 0;
                    if (rows.has("include")) {
                        include = rows.getInt("include");
                    }
                    // Only include == 1 counts as true; 0, 2 or an absent key all give false.
                    this.include = (include == 1) ? true : false;
                    if (rows.has("info")) {
                        this.info = new Quote(rows.getJSONObject("info"));
                    }
                    if (rows.has("notes")) {
                        this.notes = rows.getString("notes");
                    }
                } catch (Throwable tr) {
                    throw sneakyThrow(tr);
                }
            }
        }
    }
}
