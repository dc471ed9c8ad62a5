package app.cell;

import android.content.Context;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.core.FormatUtils;
import p2.MarkerView;
import q2.Entry;
import q2.g_2;
import s2.Highlight;
import x2.MPPointF;

/**
 * Chart marker showing the value of the highlighted entry.
 */
public class ChartInfoWindow extends MarkerView {

    private TextView contentView;

    public ChartInfoWindow(Context context, int layoutResource) {
        super(context, layoutResource);

        contentView =  findViewById(R.id.tvContent);
    }

    @Override
    public void b(Entry entry, Highlight item) {

        // g_2 entries display h() in place of c().
        if (entry instanceof g_2) {
            g_2 gevEntry = (g_2) entry;
            this.contentView.setText(FormatUtils.formatTrNumber(gevEntry.h(), 0));
        }
        else {
            this.contentView.setText(FormatUtils.formatTrNumber(entry.c(),0));
        }
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker horizontally above the point. A 120x40 view gives (-60, -40). Integer
        // division makes a width of 121 also give -60.
        return new MPPointF((float) (-(getWidth() / 2)), (float) (-getHeight()));
    }
}
