/*
 * Field initializers run after super(o) stores the object, so each field reads its key through the
 * JsonBase defaults.
 */
package app.data;

import org.json.JSONObject;

public class LinkEntry extends JsonBase {
    public boolean show=optBoolean("show");
    public String type=optString("type"), title=optString("title"), link=optString("link");
    public int cell=optInt("cell");

    public LinkEntry(JSONObject o) {
        super(o);
    }
}
