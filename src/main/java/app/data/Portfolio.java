/*
 * Builds a portfolio from a JSON root. It reads three currency summaries from "summary" (keys
 * "eur", "try" and "usd"), then one PortfolioItem for each entry of "items", and each item builds
 * its own PortfolioSubitem list from "subitems". Parsing is all or nothing: a missing required key
 * or a wrong type anywhere in this tree propagates unchanged through sneakyThrow out of the
 * outermost constructor, so no partly built Portfolio is returned. PortfolioItem exposes its
 * subitems through the ExpandableItem interface.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ExpandableItem;

public class Portfolio {
    public Summary eurSummary;
    public Summary trySummary;
    public Summary usdSummary;
    public ArrayList<PortfolioItem> items;
    public AlertMessage details;

    public Portfolio(JSONObject root) {
        try {
            // "summary" is looked up once for each currency. Both it and every currency object
            // must exist, or construction fails before "items" is read.
            this.eurSummary = new Summary(root.getJSONObject("summary").getJSONObject("eur"));
            this.trySummary = new Summary(root.getJSONObject("summary").getJSONObject("try"));
            this.usdSummary = new Summary(root.getJSONObject("summary").getJSONObject("usd"));
            // Items keep the order of the JSON array. An empty array gives an empty list, not
            // null.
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
     * As an inner class, Summary can only be created with an enclosing Portfolio, as this
     * constructor does. It reuses the outer sneakyThrow.
     */
    public class Summary {
        public double total;
        public double realChange;
        public double totalChange;
        public Summary(JSONObject summary) {
            try {
                this.total = summary.getDouble("total");
                this.realChange = summary.getDouble("realChange");
                this.totalChange = summary.getDouble("totalChange");
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }
    }

    /**
     * A static nested class, so items can be built without a Portfolio, yet they still reach the
     * outer private sneakyThrow. Every scalar key read below is required.
     */
    public static class PortfolioItem implements ExpandableItem {

        public String code;
        public ArrayList<PortfolioSubitem> subitems;
        public double count;
        public double totalValue;
        public double changeRate;
        public double changeValue;
        public double buyingValue;

        public PortfolioItem(JSONObject item) {
            try {
                this.code = item.getString("code");
                this.count = item.getDouble("count");
                this.totalValue = item.getDouble("totalValue");
                this.changeRate = item.getDouble("changeRate");
                this.changeValue = item.getDouble("changeValue");
                this.buyingValue = item.getDouble("buyingValue");
                // "subitems" is required. An empty array leaves an empty, non-null list.
                JSONArray subitems = item.getJSONArray("subitems");
                this.subitems = new ArrayList<>();
                for (int i = 0; i < subitems.length(); i++) {
                    this.subitems.add(new PortfolioSubitem(subitems.getJSONObject(i)));
                }
            } catch (Throwable tr) {
                throw sneakyThrow(tr);
            }
        }

        @Override
        public boolean isExpandable() {
            // Returns false whatever the number of subitems.
            return false;
        }

        @Override
        public List<?> getSubitems() {
            // Returns the field itself, so a caller that changes the list changes this item.
            return subitems;
        }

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
             * Leaves every field at its default: null strings and info, zero numbers and false
             * flags.
             */
            public PortfolioSubitem() {}
            public PortfolioSubitem(JSONObject subitem) {
                try {
                    this.id = subitem.getString("id");
                    this.code = subitem.getString("code");
                    this.type = subitem.getString("type");
                    this.date = subitem.getString("date");
                    this.bank = subitem.getString("bank");
                    this.count = subitem.getDouble("count");
                    this.extra = subitem.getDouble("extra");
                    this.totalValue = subitem.getDouble("totalValue");
                    // This key is spelled "change_rate", unlike the camelCase keys around it.
                    this.changeRate = subitem.getDouble("change_rate");
                    this.buyingValue = subitem.getDouble("buyingValue");
                    this.changeValue = subitem.getDouble("changeValue");
                    this.exchangeable = subitem.getBoolean("exchangeable");
                    this.sellable = subitem.getBoolean("sellable");
                    // Defaults to an empty Quote, so info is non-null even when "info" is absent.
                    // It is replaced below only when the key is present.
                    this.info = new Quote();
                    // An absent "include" counts as 0. Only exactly 1 maps to true, so 0 and 2
                    // both give false.
                    int include = 0;
                    if (subitem.has("include")) {
                        include = subitem.getInt("include");
                    }
                    this.include = (include == 1) ? true : false;
                    if (subitem.has("info")) {
                        this.info = new Quote(subitem.getJSONObject("info"));
                    }
                    // notes stays null when the key is absent.
                    if (subitem.has("notes")) {
                        this.notes = subitem.getString("notes");
                    }
                } catch (Throwable tr) {
                    throw sneakyThrow(tr);
                }
            }
        }
    }
}
