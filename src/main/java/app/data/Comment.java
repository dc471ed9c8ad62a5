/*
 * Maps a comment JSON object onto fields, reading eight required keys; a missing key or wrong type
 * throws a JSONException, which @SneakyThrows lets escape unchecked from the constructor.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Comment {
    public String date, link, name, id, comment, html;
    public int ntype, buttonType;

    @SneakyThrows
    public Comment(JSONObject o) {
        date=o.getString("date");
        name=o.getString("name");
        comment=o.getString("comment");
        ntype=o.getInt("ntype");
        id=o.getString("id");
        link=o.getString("link");
        buttonType=o.getInt("buttontype");
        html=o.getString("html");

    }
}
