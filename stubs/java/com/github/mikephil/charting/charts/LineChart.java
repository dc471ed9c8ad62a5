// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served here):
// a line chart view. It holds its data and draws it plainly (fill, line, circles, x labels,
// optional y labels and borders); a tap highlights the nearest point and shows the marker
// with that point's entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private ChartData<ILineDataSet> mData;
    private String mNoDataText = "No chart data available.";
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private MarkerView mMarker;
    private Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDrawGridBackground = false;
    private int mBorderColor = Color.BLACK;
    private boolean mDrawBorders = false;
    private float mBorderWidth = 1f;
    private Highlight mHighlight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMinX, mMaxX, mMinY, mMaxY;
    private float mLeft, mTop, mRight, mBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * Here this only decides whether moving a finger keeps re-highlighting the nearest point,
     * since this stub cannot pan, while in MPAndroidChart it turns dragging of a zoomed chart on
     * or off.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Stored but never read, since this stub cannot zoom, while in MPAndroidChart it turns pinch
     * and double-tap scaling on or off.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * This stub never draws the right axis, whatever its settings, whereas MPAndroidChart draws it
     * when it is enabled, which it is by default.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The legend's settings are kept but never drawn by this stub, while MPAndroidChart draws a
     * legend by default.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    /** Sets the data to show; any highlight is cleared. */
    public void setData(ChartData<ILineDataSet> data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public ChartData<ILineDataSet> getData() {
        return mData;
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** Highlights the entry of the data set nearest to x and refreshes the marker with it. */
    public void highlightValue(float x, int dataSetIndex) {
        mHighlight = null;
        if (mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSetCount()) {
            ILineDataSet set = mData.getDataSetByIndex(dataSetIndex);
            Entry nearest = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
            }
            if (nearest != null) {
                mHighlight = new Highlight(nearest.getX(), nearest.getY(), dataSetIndex);
                if (mMarker != null) mMarker.refreshContent(nearest, mHighlight);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getDataSetCount() == 0) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || (action == MotionEvent.ACTION_MOVE && mDragEnabled)) {
            computeBounds();
            float width = mRight - mLeft;
            float x = width <= 0 || mMaxX == mMinX ? mMinX
                    : mMinX + (event.getX() - mLeft) / width * (mMaxX - mMinX);
            highlightValue(x, 0);
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            if (action == MotionEvent.ACTION_UP) performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean hasEntries() {
        if (mData == null) return false;
        for (ILineDataSet set : mData.getDataSets()) if (set.getEntryCount() > 0) return true;
        return false;
    }

    /** The value range of the data and the pixel area the lines are drawn in. */
    private void computeBounds() {
        mMinX = Float.MAX_VALUE; mMaxX = -Float.MAX_VALUE; mMinY = Float.MAX_VALUE; mMaxY = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mMinX = Math.min(mMinX, e.getX()); mMaxX = Math.max(mMaxX, e.getX());
                mMinY = Math.min(mMinY, e.getY()); mMaxY = Math.max(mMaxY, e.getY());
            }
        float dp = getResources().getDisplayMetrics().density;
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean yLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        mLeft = getPaddingLeft() + (yLabels ? 40 * dp : 8 * dp);
        mTop = getPaddingTop() + 8 * dp;
        mRight = getWidth() - getPaddingRight() - 8 * dp;
        mBottom = getHeight() - getPaddingBottom() - (xLabels ? 20 * dp : 8 * dp);
    }

    private float px(float x) {
        return mMaxX == mMinX ? (mLeft + mRight) / 2 : mLeft + (x - mMinX) / (mMaxX - mMinX) * (mRight - mLeft);
    }

    private float py(float y) {
        return mMaxY == mMinY ? (mTop + mBottom) / 2 : mBottom - (y - mMinY) / (mMaxY - mMinY) * (mBottom - mTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * dp);
        if (!hasEntries()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeBounds();
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
        }
        for (ILineDataSet set : mData.getDataSets()) drawDataSet(canvas, set, dp);
        drawAxes(canvas, dp);
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth * dp);
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
        }
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText() != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mRight, mBottom - 4 * dp, mPaint);
        }
        if (mHighlight != null && mMarker != null)
            mMarker.draw(canvas, px(mHighlight.getX()), py(mHighlight.getY()));
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float dp) {
        int n = set.getEntryCount();
        if (n == 0) return;
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) line.moveTo(px(e.getX()), py(e.getY()));
            else line.lineTo(px(e.getX()), py(e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(set.getEntryForIndex(n - 1).getX()), mBottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), mBottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mLeft, (int) mTop, (int) mRight, (int) mBottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * dp);
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(x, y, set.getCircleRadius() * dp, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * dp / 2, mPaint);
                }
            }
            if (mData.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                mPaint.setTextSize(set.getValueTextSize() * dp);
                canvas.drawText(String.valueOf(e.getY()), x, y - 6 * dp, mPaint);
            }
        }
        mPaint.setTextSize(10 * dp);
    }

    private void drawAxes(Canvas canvas, float dp) {
        mPaint.setStrokeWidth(dp);
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
            }
            int steps = mMaxX == mMinX ? 0 : 4;
            for (int i = 0; i <= steps; i++) {
                float value = mMinX + (mMaxX - mMinX) * i / Math.max(1, steps);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(px(value), mTop, px(value), mBottom, mPaint);
                }
                if (mXAxis.isDrawLabelsEnabled()) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == steps ? Paint.Align.RIGHT : Paint.Align.CENTER);
                    canvas.drawText(mXAxis.getFormattedLabel(value), px(value), mBottom + 14 * dp, mPaint);
                }
            }
        }
        if (mAxisLeft.isEnabled()) {
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mLeft, mTop, mLeft, mBottom, mPaint);
            }
            if (mAxisLeft.isDrawZeroLineEnabled() && mMinY <= 0 && mMaxY >= 0) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(mLeft, py(0), mRight, py(0), mPaint);
            }
            // Labels and grid lines go only at the data's own minimum and maximum, whereas
            // MPAndroidChart spreads several rounded labels over an axis range padded beyond the
            // data.
            float[] values = {mMinY, mMaxY};
            for (float value : values) {
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawLine(mLeft, py(value), mRight, py(value), mPaint);
                }
                if (mAxisLeft.isDrawLabelsEnabled()) {
                    mPaint.setColor(mAxisLeft.getTextColor());
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(mAxisLeft.getFormattedLabel(value), mLeft - 4 * dp, py(value), mPaint);
                }
            }
        }
    }
}
