/*
 * Renders a promotional card from a Notice, with a button that opens CreditActivity. setCredit
 * fills the title, description and button label, and setBaseActivity wires the button. The two
 * calls are independent, so either may run first, and a click needs only the activity captured
 * when the button was wired.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.CreditActivity;
import com.renvovia.alarmkur.R;

import app.data.Notice;

public class CreditCell extends LinearLayout {

    Button button;
    TextView title, desc;

    public CreditCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_credit, this, true);

        button =  view.findViewById(R.id.btn);
        title =  view.findViewById(R.id.title);
        desc =  view.findViewById(R.id.desc);
    }

    public void setBaseActivity(final BaseActivity activity) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explicit intent starts CreditActivity on top of the given activity and
                // carries no extras.
                Intent creditIntent = new Intent(activity, CreditActivity.class);
                activity.startActivity(creditIntent);
            }
        });
    }


    public void setCredit(Notice notice) {
        title.setText(notice.title);
        desc.setText(notice.desc);
        button.setText(notice.buttonTitle);

    }

}
