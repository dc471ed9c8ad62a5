package app.image;

import android.graphics.Bitmap;

import com.renvovia.BaseActivity;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for feed images (comments, posts, news, ads): scales the bitmap to the
 * width of the screen, keeping its aspect ratio. The key carries the item id, so each item's
 * image is cached on its own.
 */
public class CommentImageTransform implements Transformation {

    private final BaseActivity activity;
    private final String id;

    public CommentImageTransform(BaseActivity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (targetWidth <= 0 || source.getWidth() <= 0 || source.getWidth() == targetWidth) {
            return source;
        }
        int targetHeight = Math.max(1, (int) ((long) source.getHeight() * targetWidth / source.getWidth()));
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "comment-image-" + id;
    }
}
