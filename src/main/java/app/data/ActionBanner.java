/*
 * Builds a banner from a JSON object where title, desc, button, buttonshow and id are required and
 * action and img are optional. An image whose url is the empty string is dropped, so img ends up
 * null in that case.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ActionBanner {
    public String id, title, desc, button;
    public ImageInfo img;
    public boolean buttonShow;
    public JSONObject action;
    public PageLink actionLink;

    @SneakyThrows
    public ActionBanner(JSONObject o) {
        if (o.has("action"))
            action=o.getJSONObject("action");
        if (o.has("img"))
            img=new ImageInfo(o.getJSONObject("img"));
        if (img!=null&&img.url.equals("")) img=null;
        title=o.getString("title");
        desc=o.getString("desc");
        button=o.getString("button");
        buttonShow=o.getBoolean("buttonshow");
        // The same action object is kept raw in action and also parsed into actionLink.
        if (o.has("action"))
            actionLink=new PageLink(o.getJSONObject("action"));
        id=o.getString("id");
    }
}
