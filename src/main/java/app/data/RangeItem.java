/*
 * A range group parsed from JSON with required range, count, code and items keys, where each items
 * element becomes a CellItem. As an ExpandableGroup it always reports itself expandable and
 * exposes items as its children.
 */
package app.data;

import app.list.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RangeItem implements ExpandableGroup {
    public String range;
    public int count;
    public String code;
    public ArrayList<CellItem> items;

    @SneakyThrows
    public RangeItem(JSONObject o) {
        range=o.getString("range");
        count=o.getInt("count");
        code=o.getString("code");
        items=new ArrayList<>();
        JSONArray a=o.getJSONArray("items");
        for (int i=0; i<a.length(); i++)
            items.add(new CellItem(a.getJSONObject(i)));

    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public List<?> getItems() {
        // Returns the live list held by this object, not a copy.
        return items;
    }

}
