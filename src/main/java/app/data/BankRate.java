package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class BankRate {
    public String bank;
    public double buying, selling;
    public int sort;
    public String code, id;
    public boolean already;

    @SneakyThrows
    public BankRate(JSONObject o) {
        bank=o.getString("bank");
        buying=o.getDouble("buying");
        selling=o.getDouble("selling");
        // Only "sort" is optional and defaults to 0. The "id" key fills id.
        if (o.has("sort")) sort=o.getInt("sort");
        already=o.getBoolean("already");
        code=o.getString("code");
        id=o.getString("id");
    }
}
