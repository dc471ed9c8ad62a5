/*
 * Status row that inflates its layout into itself and shows a TextStatus as text plus an open or
 * closed icon.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.TextStatus;

import com.renvovia.alarmkur.R;

public class MarketStatusView extends LinearLayout {
    TextView textView;
    ImageView iconView;
    public MarketStatusView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_market_status, this, true);
        textView = view.findViewById(R.id.txt);
        iconView = view.findViewById(R.id.icon);
    }
    public void setMarketStatus(TextStatus textStatus) {
        // Concatenating with an empty string turns a null text into the word "null" instead of
        // failing.
        textView.setText("" + textStatus.text);
        // status must be non-null; only the exact value "on" shows the open icon, and anything
        // else shows the closed one.
        if (textStatus.status.equals("on")) {
            iconView.setImageResource(R.drawable.fcopen);
        } else {
            iconView.setImageResource(R.drawable.fcclose);
        }
    }
}
