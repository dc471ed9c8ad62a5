/*
 * Inflates a banner cell with one image and makes that image open the bound ActionItem's action
 * page when tapped. setAdItem must run before setBaseActivity, since the latter reads adItem right
 * away.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;

import app.core.PushNotificationHandler;
import app.data.ActionItem;
import app.image.CommentImageTransform;

public class AdBannerView extends LinearLayout {

    ActionItem adItem;
    ImageView image;

    public AdBannerView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this view, and the returned
        // view is this view itself.
        View view = layoutInflater.inflate(R.layout.cell_ad_banner, this, true);
        image = view.findViewById(R.id.adImage);
    }

    public void setAdItem(ActionItem adItem){
        this.adItem = adItem;

    }

    /**
     * The image is loaded from img.url, with a transform built from the item id. The click
     * listener is attached even when the image is hidden.
     */
    public void setBaseActivity(BaseActivity activity){

        if(adItem.img != null) {
            image.setVisibility(View.VISIBLE);
            CommentImageTransform transformation =
                    new CommentImageTransform(activity, adItem.id);
            Picasso.with(getContext()).load(adItem.img.url)
                    .transform(transformation).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adItem field at tap time, so a later setAdItem call redirects a
                // listener that was installed earlier.
                PushNotificationHandler.navigateToPage(activity, adItem.actionLink.page, adItem.action);
            }
        });
    }
}
