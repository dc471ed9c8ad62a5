/*
 * Shows a single button whose label combines a count and a title from a SectionHeader; tapping it
 * opens ActivityNotifs from the activity passed to setBaseActivity.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvovia.ActivityNotifs;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.data.SectionHeader;

public class NotifWarningCell extends LinearLayout {

    Button button;

    SectionHeader notifWarning;

    public NotifWarningCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_notif_warning, this, true);

        button =  view.findViewById(R.id.button);
    }

    public void setBaseActivity(final BaseActivity activity) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras.
                Intent notifIntent = new Intent(activity, ActivityNotifs.class);
                activity.startActivity(notifIntent);
            }
        });

    }


    public void setNotifWarning(SectionHeader notifWarning) {

        this.notifWarning = notifWarning;
        // The label is the count, a space, then the title, e.g. count 3 and title "new alerts"
        // give "3 new alerts"; the header itself is kept in notifWarning.
        button.setText(this.notifWarning.count + " " + this.notifWarning.title);
    }

}
