/*
 * Reads an image's address and its pixel size from the JSON keys "url", "w" and "h"; if any key is
 * missing or has the wrong type, construction fails.
 */
package app.data;

import org.json.JSONObject;

public class ImageInfo {
    public String url;
    public int width;
    public int height;

    public ImageInfo(JSONObject image) {
        try {
            this.url = image.getString("url");
            this.width = image.getInt("w");
            this.height = image.getInt("h");
        } catch (Throwable tr) {
            // The caught throwable is rethrown as the same object. Writing "throw" here only
            // satisfies the compiler, because sneakyThrow never returns normally.
            throw sneakyThrow(tr);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        throw (T) tr;
    }
}
