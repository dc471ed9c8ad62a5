/*
 * Inflates an ad cell with a title, subtitle, image and button. setAdItem fills the texts from an
 * ActionBanner, then setBaseActivity loads the image and wires taps. Call setAdItem first, because
 * setBaseActivity reads the stored ad. Taps go to the button, or to the image when the button is
 * hidden.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;

import app.core.PushNotificationHandler;
import app.data.ActionBanner;
import app.image.CommentImageTransform;

public class AdItemView extends LinearLayout {
    TextView title,subtitle;
    ImageView image;
    Button button;
    ActionBanner ad;

    public AdItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cell_ad, this, true);
        button = view.findViewById(R.id.btn);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.adImage);
        subtitle = view.findViewById(R.id.subtitle);
    }

    public void setAdItem(ActionBanner item){
        this.ad = item;

        // The button appears only when the ad asks for it and has an action link to follow, which
        // is the same test setBaseActivity uses to attach its listener.
        if (ad.buttonShow && ad.actionLink != null) {
            button.setVisibility(VISIBLE);
            button.setText(ad.button);
        }else {
            button.setVisibility(GONE);
        }

        title.setText(ad.title);

        // A null or empty description hides the subtitle so that it takes no space.
        if(ad.desc == null || ad.desc.equals("")) {
            subtitle.setVisibility(GONE);
        }else {
            subtitle.setVisibility(VISIBLE);
            subtitle.setText(ad.desc);
        }
    }

    public void setBaseActivity(BaseActivity activity){

        if(this.ad.img != null) {
            image.setVisibility(View.VISIBLE);
            CommentImageTransform transformation =
                    new CommentImageTransform(activity, this.ad.id);
            Picasso.with(getContext()).load(this.ad.img.url)
                    .transform(transformation).into(image);
        }else {
            image.setVisibility(View.GONE);
        }

        if (ad.buttonShow && ad.actionLink != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushNotificationHandler.navigateToPage(activity, ad.actionLink.page, ad.action);
                }
            });
        }else {
            // This branch covers a hidden button, which includes buttonShow being true with a null
            // actionLink, so the image handler has to check actionLink itself.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ad.actionLink != null){
                        PushNotificationHandler.navigateToPage(activity, ad.actionLink.page, ad.action);

                        // The tap is logged under ADIMAGE only after navigating, and only when the
                        // link carries a URL.
                        if (ad.actionLink.url != null)
                            activity.logEvent("ADIMAGE", ad.actionLink.url);
                    }
                }
            });
        }
    }
}
