/*
 * Maps a post JSON object onto fields, treating every key as required. lcount and dlcount are read
 * as strings, while cell, ntype and buttontype are ints and liked and disliked are booleans.
 */
package app.data;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Post {
    public String id, date, link, image, name, avatar, desc, content, lcount, dlcount, comment;
    public int ntype, buttonType, cell;
    public boolean liked, disliked;

    @SneakyThrows
    public Post(JSONObject o) {
        id=o.getString("id");
        cell=o.getInt("cell");
        ntype=o.getInt("ntype");
        link=o.getString("link");
        date=o.getString("date");
        name=o.getString("name");
        desc=o.getString("desc");
        lcount=o.getString("lcount");
        avatar=o.getString("avatar");
        dlcount=o.getString("dlcount");
        comment=o.getString("comment");
        content=o.getString("content");
        // The lowercase key buttontype fills buttonType; a missing or mistyped key throws through
        // @SneakyThrows.
        buttonType=o.getInt("buttontype");
        liked=o.getBoolean("liked");
        disliked=o.getBoolean("disliked");
        image=o.getString("image");
    }
}
