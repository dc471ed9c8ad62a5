/*
 * Parses a summary with title, prev, next and buy and sell totals, plus a ranges array whose
 * elements each become a RangeItem with its own CellItem list. All keys are required; an empty
 * ranges array gives an empty list.
 */
package app.data;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RangeSummary {
    public String title, prev, next;
    public int totalBuy, totalSell;
    public ArrayList<RangeItem> ranges;

    @SneakyThrows
    public RangeSummary(JSONObject o) {
        title=o.getString("title");
        prev=o.getString("prev");
        next=o.getString("next");
        totalBuy=o.getInt("totalBuy");
        totalSell=o.getInt("totalSell");
        ranges=new ArrayList<>();
        JSONArray a=o.getJSONArray("ranges");
        for (int i=0; i<a.length(); i++)
            ranges.add(new RangeItem(a.getJSONObject(i)));
    }

}
