/*
 * Parses a page link from JSON: page is required, and url stays null when absent.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PageLink {
    public String page, url;

    @SneakyThrows
    public PageLink(JSONObject o) {
        page=o.getString("page");
        if (o.has("url"))
            url=o.getString("url");
    }

}
