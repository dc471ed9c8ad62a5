/*
 * Two-column detail cell: the constructor inflates the layout into this LinearLayout and caches
 * the name and value views, and setItemExtra copies a LabeledValue's title and value into them.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.LabeledValue;

import com.renvovia.alarmkur.R;

public class ItemExtraView extends LinearLayout {
    TextView nameView;
    TextView valueView;

    public ItemExtraView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_detail_extra, this, true);

        nameView = view.findViewById(R.id.name);
        valueView = view.findViewById(R.id.value);
    }
    /**
     * Both views are overwritten on every call, so a reused cell never keeps the previous item's
     * text.
     */
    public void setItemExtra(LabeledValue item) {
        nameView.setText(item.title);
        valueView.setText(item.value);
    }
}
