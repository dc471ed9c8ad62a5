/*
 * Reads title, sortby and dir as required strings, while super(o) keeps the object for JsonBase
 * lookups.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SortOptions extends JsonBase {
    public String title, sortBy, dir;

    @SneakyThrows
    public SortOptions(JSONObject o) {
        super(o);
        title=o.getString("title");
        sortBy=o.getString("sortby");
        dir=o.getString("dir");
    }

}
