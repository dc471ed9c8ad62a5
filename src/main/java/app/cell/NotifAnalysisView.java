/*
 * Notification cell that renders a Comment's HTML body with remote images and an optional action
 * button. setNotifAnalysis stores the comment and parses its HTML with this view as the image
 * getter. Each img tag therefore calls getDrawable, which returns a placeholder at once and starts
 * an ImageLoadTask that later swaps in the downloaded bitmap. setBaseActivity installs the button
 * listener, which reads the stored comment only when clicked.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.IntentNavigator;
import app.data.Comment;

import com.renvovia.BaseActivity;
import com.renvovia.NewsDetailActivity;
import com.renvovia.alarmkur.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NotifAnalysisView extends LinearLayout implements Html.ImageGetter {
    Button button;
    TextView dateView;
    TextView titleView;
    TextView commentView;
    Comment notif;

    public NotifAnalysisView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_notif_analysis, this, true);

        button = view.findViewById(R.id.btn);
        dateView = view.findViewById(R.id.date);
        titleView = view.findViewById(R.id.title);
        commentView = view.findViewById(R.id.comment);
    }
    /**
     * The returned LevelListDrawable starts at level 0, showing the placeholder at its intrinsic
     * size. The task later adds level 1, and because the drawable object stays the same, the text
     * already laid out picks up the change.
     */
    public Drawable getDrawable(String source){

        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.take_photo);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        new ImageLoadTask().execute(source, d);
        return d;

    }
    public void setBaseActivity(BaseActivity activity) {
        // notif is read at click time, so setNotifAnalysis must have run before the first click.
        // Type 3 opens the news detail screen with the comment id, type 2 passes the link to
        // IntentNavigator, and other types do nothing.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notif.buttonType == 3) {
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("id", notif.id);
                    activity.startActivity(intent);
                } else if (notif.buttonType == 2) {
                    new IntentNavigator().openFragment(activity, notif.link);
                }
            }
        });
    }
    public void setNotifAnalysis(Comment notif) {
        this.notif = notif;
        dateView.setText(notif.date);
        titleView.setText(notif.name);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            commentView.setText(Html.fromHtml(notif.html,this,null));
        } else {
            commentView.setText(Html.fromHtml(notif.html,this,null));
        }
        // Button visibility and label follow the same buttonType codes as the click handler; any
        // code other than 2 or 3 hides the button.
        if (notif.buttonType == 2) {
            button.setVisibility(VISIBLE);
            button.setText("Detayını Tarayıcıda Aç");
        } else if (notif.buttonType == 3) {
            button.setVisibility(VISIBLE);
            button.setText("Devamı");
        } else {
            button.setVisibility(GONE);
        }
    }

    class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

        /**
         * Set from the task arguments in doInBackground and used in onPostExecute, which AsyncTask
         * runs on the UI thread.
         */
        private LevelListDrawable levelDrawable;
        @Override
        protected Bitmap doInBackground(Object... args) {

            String source = (String) args[0];
            levelDrawable = (LevelListDrawable) args[1];
            try {
                // Any failure to open the URL returns null, as does an undecodable stream, and a
                // null result leaves the placeholder in place.
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                levelDrawable.addLevel(1, 1, d);
                levelDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                levelDrawable.setLevel(1);
                // Setting the same text again makes the TextView lay out anew, so the bitmap's new
                // bounds take effect.
                commentView.setText(commentView.getText());
            }

        }
    }
}
