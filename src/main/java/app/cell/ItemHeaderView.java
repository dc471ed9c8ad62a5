/*
 * Detail header cell that inflates its layout into itself and, through setItemHeader, shows a
 * TimedTitle's time and title in two cached text views.
 */
package app.cell;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.TimedTitle;

import com.renvovia.alarmkur.R;

public class ItemHeaderView extends LinearLayout {
    TextView timeView;
    TextView titleView;
    public ItemHeaderView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_detail_header, this, true);

        timeView = view.findViewById(R.id.time);
        titleView = view.findViewById(R.id.title);
    }
    public void setItemHeader(TimedTitle item) {
        // On every call the item's toString output is logged at error level before binding.
        Log.e("aaaa",item.toString());

        timeView.setText(item.time);
        titleView.setText(item.title);
    }
}
