/*
 * Reads a notice's title, buttontitle, desc and id strings from JSON; every key is required and a
 * missing one throws.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Notice {
    public String id, title, desc, buttonTitle;

    @SneakyThrows
    public Notice(JSONObject o) {
        title=o.getString("title");
        buttonTitle=o.getString("buttontitle");
        desc=o.getString("desc");
        id=o.getString("id");

    }
}
