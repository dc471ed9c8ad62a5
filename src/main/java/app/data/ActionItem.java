/*
 * Parses an action item from JSON; unlike a banner, action is required here, and an img with an
 * empty url is dropped to null.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ActionItem {
    public String id;
    public ImageInfo img;
    public JSONObject action;
    public PageLink actionLink;

    @SneakyThrows
    public ActionItem(JSONObject o) {
        action=o.getJSONObject("action");
        if (o.has("img"))
            img=new ImageInfo(o.getJSONObject("img"));
        if (img!=null&&img.url.equals("")) img=null;
        // actionLink parses the same object that is stored raw in action.
        actionLink=new PageLink(o.getJSONObject("action"));
        id=o.getString("id");
    }
}
