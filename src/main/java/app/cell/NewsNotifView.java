/*
 * Shows a news notification from an Advertisement: the date, comment, description, an optional
 * image and an action button. setNotifNews fills the texts and picks the button label by
 * buttonType. setBaseActivity must follow it, since it reads news; it loads the image and wires
 * the button. Both methods branch on buttonType 2 and 3, so the label shown matches what a tap
 * does.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.NewsDetailActivity;
import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;

import app.core.FormatUtils;
import app.core.IntentNavigator;
import app.data.Advertisement;
import app.image.CommentImageTransform;

public class NewsNotifView extends LinearLayout {
    TextView date, desc, comment;
    ImageView image;
    Button button;
    Advertisement news;

    public NewsNotifView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cell_notif_news, this, true);
        button = view.findViewById(R.id.btn);
        date = view.findViewById(R.id.date);
        comment = view.findViewById(R.id.comment);
        desc = view.findViewById(R.id.desc);
        image = view.findViewById(R.id.notifImage);
    }

    public void setBaseActivity(BaseActivity activity){
        // if news has image show image
        if (news.image != null && !news.image.equals("")){
            image.setVisibility(VISIBLE);
            CommentImageTransform transformation =
                    new CommentImageTransform(activity, news.id);
            // Picasso loads the image into the ImageView asynchronously, applying the transform
            // built from the news id.
            Picasso.with(getContext()).load(news.image)
                    .transform(transformation).into(image);
        }else {
            image.setVisibility(GONE);
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens the in-app detail screen with the news id. Type 3 opens news.link
                // in a web view tagged "news". Any other type does nothing, and setNotifNews hides
                // the button in that case.
                if (news.buttonType == 2) {
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("id", news.id);
                    activity.startActivity(intent);
                } else if (news.buttonType == 3) {
                    new IntentNavigator().openWebViewUrl(activity, news.link, "news");
                }
            }
        });
    }

    public void setNotifNews(Advertisement news) {
        this.news = news;

        date.setText(this.news.date);
        comment.setText(this.news.comment);
        desc.setText(FormatUtils.fromHtmlCompat(news.description));

        // Each label pairs with a click branch in setBaseActivity: the browser label goes with
        // type 3 and the continue label with type 2.
        if (news.buttonType == 3) {
            button.setVisibility(VISIBLE);
            button.setText("Detayını Tarayıcıda Aç");
        } else if (news.buttonType == 2) {
            button.setVisibility(VISIBLE);
            button.setText("Devamı");
        } else {
            button.setVisibility(GONE);
        }
    }
}
