/*
 * Shows an icon notification from a MessageItem: the date, an optional title, a comment or HTML
 * text, a cell-specific icon and an action button. setNotifIcon fills the texts and the button
 * label. setBaseActivity must be called after it, because it reads notif; it sets the icon and the
 * button's action. buttonType 2 and 3 drive both the label and the tap target.
 */
package app.cell;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.IntentNavigator;
import app.data.MessageItem;

public class NotifIconView extends LinearLayout {
    TextView date, title, comment;
    ImageView icon;
    Button button;
    MessageItem notif;

    public NotifIconView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cell_notif_icon, this, true);
        icon = view.findViewById(R.id.icon);
        button = view.findViewById(R.id.btn);
        date = view.findViewById(R.id.date);
        title = view.findViewById(R.id.title);
        comment = view.findViewById(R.id.comment);
    }

    public void setBaseActivity(BaseActivity activity){
        // Only cells 2, 4 and 45 set a drawable. For other cells the icon keeps whatever image it
        // already had, but it is still made visible below.
        switch (notif.cell) {
            case 2:
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.alarm_icon));
                break;
            case 4:
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.announce_icon));
                break;
            case 45:
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.signal_icon));
                break;
        }
        icon.setVisibility(VISIBLE);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens the item's own content in a web view tagged "dictionary"; type 3
                // opens notif.link tagged "regular".
                if (notif.buttonType == 2) {
                    new IntentNavigator().openWebViewContent(activity, notif.content, "dictionary");
                } else if (notif.buttonType == 3) {
                   new IntentNavigator().openWebViewUrl(activity, notif.link, "regular");
                }
            }
        });
    }

    public void setNotifIcon(MessageItem messageItem) {
        this.notif = messageItem;

        date.setText(this.notif.date);

        if(notif.name != null){
            title.setText(notif.name);
            title.setVisibility(VISIBLE);
        }else {
            title.setVisibility(GONE);
        }

        if (notif.buttonType == 3) {
            button.setVisibility(VISIBLE);
            button.setText("Detayını Tarayıcıda Aç");
        } else if (notif.buttonType == 2) {
            button.setVisibility(VISIBLE);
            button.setText("Devamı");
        } else {
            button.setVisibility(GONE);
        }

        // Cell 45 renders text as HTML, using the flags overload from API 24 (N) on and the
        // one-argument form below it. Other cells show comment as plain text and hide it when it
        // is null or empty.
        if(notif.cell == 45){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                comment.setText(Html.fromHtml(notif.text,Html.FROM_HTML_MODE_LEGACY));
            }else{
                comment.setText(Html.fromHtml(notif.text));
            }
        }else{
            comment.setText(notif.comment);
            if (notif.comment == null || notif.comment.equals(""))
                comment.setVisibility(GONE);
        }

        // Together with the check above, the title shows only for a name that is neither null nor
        // empty.
        if (notif.name == null || notif.name.equals(""))
            title.setVisibility(GONE);
    }
}
