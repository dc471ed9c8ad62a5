/*
 * Shows one dictionary notification. setNotifDictionary fills the date, title and comment texts
 * and picks the action button's label and visibility from buttonType. setBaseActivity wires that
 * button to open either the item's link or its content in the web view through IntentNavigator.
 * The handler reads the dictionary field at click time, so it follows whichever item was bound
 * last.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.IntentNavigator;
import app.data.NotificationItem;

public class DictionaryNotifView extends LinearLayout {

    NotificationItem dictionary;

    Button actionButton;
    TextView dateText;
    TextView titleText;
    TextView commentText;

    public DictionaryNotifView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_notif_dictionary, this, true);

        actionButton = view.findViewById(R.id.btn);
        dateText = view.findViewById(R.id.date);
        titleText = view.findViewById(R.id.title);
        commentText = view.findViewById(R.id.comment);

    }

    public void setBaseActivity(final BaseActivity activity) {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Type 3 opens the link URL and type 2 opens the inline content. Any other type
                // does nothing, which matches setNotifDictionary hiding the button for those
                // types.
                if(dictionary.buttonType == 3) { // DIŞ BAĞLANTI
                    new IntentNavigator().openWebViewUrl(activity, dictionary.link, "dictionary");
                    return;
                } else if(dictionary.buttonType == 2) { // DEVAMI
                    new IntentNavigator().openWebViewContent(activity, dictionary.content, "dictionary");
                    return;
                }

            }
        });
    }

    /**
     * Only types 3 and 2 get a visible button. For example, type 0 or 1 sets it to GONE, so no
     * empty button takes space.
     */
    public void setNotifDictionary(NotificationItem dictionary) {
        this.dictionary = dictionary;
        dateText.setText(dictionary.date);
        titleText.setText(dictionary.name);
        commentText.setText(dictionary.comment);

        if(dictionary.buttonType == 3) { // DIŞ BAĞLANTI
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("Detayını Tarayıcıda Aç");
        } else if(dictionary.buttonType == 2) { // DEVAMI
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("Devamı");
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }
}
