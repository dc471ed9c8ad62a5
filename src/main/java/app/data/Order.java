/*
 * Holds an order, either left empty by the no-argument constructor or parsed from JSON. In the
 * JSON constructor every key is optional, so absent keys leave null, 0 or false.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Order {
    public int type, direction;
    public String uid, code, bank, sellBuy, stat, kind, id, title;
    public double value;
    public int cell;
    public boolean flag;
    public AlarmRange alarm;
    public Quote info;

    public Order() {
    }

    @SneakyThrows
    public Order(JSONObject o) {
        // The key atype fills type while the key type fills kind, and auid fills uid, so field and
        // key names differ.
        if (o.has("atype")) type=o.getInt("atype");
        if (o.has("auid")) uid=o.getString("auid");
        if (o.has("code")) code=o.getString("code");
        if (o.has("direction")) direction=o.getInt("direction");
        if (o.has("cell")) cell=o.getInt("cell");
        if (o.has("sellbuy")) sellBuy=o.getString("sellbuy");
        if (o.has("stat")) stat=o.getString("stat");
        if (o.has("type")) kind=o.getString("type");
        if (o.has("value")) value=o.getDouble("value");
        if (o.has("id")) id=o.getString("id");
        if (o.has("alarmProps"))
            alarm=new AlarmRange(o.getJSONObject("alarmProps"));
        if (o.has("title")) title=o.getString("title");

        // After this constructor info is never null: an empty Quote is kept when the info key is
        // absent.
        info=new Quote();
        if (o.has("info"))
            info=new Quote(o.getJSONObject("info"));

        if (o.has("bank")) bank=o.getString("bank");

    }

}
