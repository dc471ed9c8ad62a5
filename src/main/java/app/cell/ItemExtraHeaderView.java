/*
 * Section header cell that inflates its layout into itself, keeps the name text view, and shows a
 * TitledItem's title there when setItemExtraHeader is called.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.TitledItem;

import com.renvovia.alarmkur.R;

public class ItemExtraHeaderView extends LinearLayout {
    TextView nameView;

    public ItemExtraHeaderView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_detail_extra_header, this, true);

        nameView = view.findViewById(R.id.name);
    }
    /**
     * Only the title is read, and item must be non-null.
     */
    public void setItemExtraHeader(TitledItem item) {
        nameView.setText(item.title);
    }
}
