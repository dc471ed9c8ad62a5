/*
 * Supplies the popup MPAndroidChart shows for a highlighted point: refreshContent writes the
 * point's formatted value into tvContent, and getOffset places the popup above the point.
 */
package app.cell;

import android.content.Context;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.core.FormatUtils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ChartInfoWindow extends MarkerView {

    private TextView contentView;

    public ChartInfoWindow(Context context, int layoutResource) {
        super(context, layoutResource);

        contentView =  findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry entry, Highlight item) {

        // Candle entries display getHigh() in place of getY().
        if (entry instanceof CandleEntry) {
            CandleEntry candleEntry = (CandleEntry) entry;
            this.contentView.setText(FormatUtils.formatTrNumber(candleEntry.getHigh(), 0));
        }
        else {
            this.contentView.setText(FormatUtils.formatTrNumber(entry.getY(),0));
        }
        // Runs after the text changes so the marker is measured and laid out with the new content.
        super.refreshContent(entry, item);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally and lifts it by its full height, e.g. a 200 by 80 view
        // gives (-100, -80); integer division drops half a pixel on odd widths.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
