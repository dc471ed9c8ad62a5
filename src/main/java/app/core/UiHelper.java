/*
 * Gathers UI helpers used across activities: currency and number text, profit colors, line-chart
 * setup from a quote's price history, one-time tips, login and membership gates, and numpad-backed
 * input fields. The instance methods keep no state of their own and work through the BaseActivity
 * passed in, reading its theme, login, membership and tip flags. The gates return at once and
 * leave the outcome to dialog callbacks, so a false result means a dialog was shown rather than
 * that the user declined. The input binders send each edit through a NumpadAmountDialog, whose
 * preview text is then written back into the field.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.BuyPackageActivity;
import com.renvovia.LoginSignupActivity;
import com.renvovia.alarmkur.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.onesignal.OneSignal;

import app.cell.ChartInfoWindow;
import app.cell.NumpadAmountDialog;

import app.data.Quote;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import androidx.core.content.ContextCompat;

import dialog.DialogBuilder;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class UiHelper {
    /**
     * The device locale decides symbol placement and separators, while the given ISO code picks
     * the currency. Currency.getInstance throws IllegalArgumentException for an unknown code.
     */
    public static String formatCurrency(double value, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(value);
    }

    public static String normalizeNumber(String num) {
        // Turns Turkish-format text into Java's decimal form, so "1.234,5" becomes "1234.5" and
        // unparseable text becomes "0.0".
        return Double.toString(FormatUtils.parseTrNumber(num));
    }

    public static int blueThemeColor(Context context) {
        return ContextCompat.getColor(context, R.color.blue_theme);
    }

    public static int profitColor(double amount, Context context) {
        // NaN fails both comparisons and therefore gets the same orange as zero.
        if (amount < 0) {
            return ContextCompat.getColor(context, R.color.red_theme);
        } else if (amount > 0) {
            return ContextCompat.getColor(context, R.color.green_theme);
        }
        return ContextCompat.getColor(context, R.color.orange_theme);
    }

    /**
     * Resets and reuses the given chart, then rebuilds its styling, labels and single data set
     * from quote.values. It returns the same chart object it was given.
     */
    public static LineChart setupChart(final BaseActivity activity, LineChart chart, Quote quote) {
        // Clearing the drawing cache at the start keeps a reused chart from showing its previous
        // data until the final invalidate.
        chart.invalidate();
        chart.destroyDrawingCache();
        chart.setNoDataText(activity.getString(R.string.chart_data_no));
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // Pinch zoom is off while drag stays on, so a user can pan across the points but not
        // rescale them.
        chart.setScaleEnabled(false);
        MarkerView markerView = new ChartInfoWindow(activity, R.layout.marker_view);
        markerView.setChartView(chart);
        chart.setMarker(markerView);
        Description chartDescription = new Description();
        chartDescription.setText("");
        chartDescription.setTextColor(activity.getResources().getColor(R.color.green_blue));
        chart.setDescription(chartDescription);

        final YAxis yAxis = chart.getAxisLeft();
        // Limit lines left over from an earlier setup on the same chart would otherwise stay on
        // the axis.
        yAxis.removeAllLimitLines();

        yAxis.setDrawZeroLine(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);

        // Dark and light themes differ only in the background and the axis text colors set here.
        // The line and fill colors are shared by both.
        if (activity.isDarkTheme()) {
            chart.setBackgroundColor(activity.getResources().getColor(R.color.dark_bg_dark_color));
            chart.setGridBackgroundColor(activity.getResources().getColor(R.color.dark_bg_dark_color));
            chart.getXAxis().setTextColor(Color.WHITE);
            chart.getAxisLeft().setTextColor(Color.WHITE);
        } else {
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            chart.getXAxis().setTextColor(Color.BLACK);
            chart.getAxisLeft().setTextColor(Color.BLACK);
        }
        chart.setDrawGridBackground(false);
        chart.setBorderColor(activity.getResources().getColor(R.color.windows_blue));

        // Long series are thinned out to about 60 points
        final ArrayList<String> xLabels = new ArrayList<>();
        // The sampling step is computed by integer division. 300 values give step 5 and 60
        // points. From 31 to 119 values the step is 0 or 1, and a step of 0 becomes 1, so every
        // point is kept.
        int step = 1;
        if (quote.values.size() > 30) step = quote.values.size() / 60;
        if (step == 0) step = 1;
        // Labels and entries must use the same step, so that entry x position c lines up with
        // xLabels index c.
        for (int i = 0; i < quote.values.size(); i++)
            if (i % step == 0) xLabels.add(quote.values.get(i).updateDate);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0, c = 0; i < quote.values.size(); i++)
            if (i % step == 0) {
                // The price is narrowed to float for the chart, so very large or very precise
                // values lose trailing digits.
                entries.add(new Entry(c++, (float) quote.values.get(i).selling));
            }
        // The x value is used as an index into xLabels. Positions past the end reuse the last label.
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                if (xLabels.size() > (int) v) return xLabels.get((int) v);
                return xLabels.get(xLabels.size() - 1);
            }
        });
        chart.setDrawBorders(false);
        chart.setBorderWidth(0);

        LineDataSet set = new LineDataSet(entries, "...");
        // Entries are created with x values that rise one by one, so this sort keeps the order
        // they already have.
        Collections.sort(entries, new EntryXComparator());
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setCubicIntensity(0.2f);
        set.setColor(activity.getResources().getColor(R.color.windows_blue));
        set.setCircleColor(activity.getResources().getColor(R.color.windows_blue));
        set.setLineWidth(1f);
        set.setDrawCircles(true);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(true);
        set.setValueTextSize(9f);
        set.setFillAlpha(65);
        set.setFillColor(activity.getResources().getColor(R.color.windows_blue));
        set.setDrawFilled(true);
        // The fill drawable is chosen per theme, so the fade under the line matches the chart
        // background.
        set.setFillDrawable(ContextCompat.getDrawable(activity, activity.isDarkTheme() ? R.drawable.fade_chart_dark : R.drawable.fade_chart));

        ChartData<ILineDataSet> dataSets = new LineData(set);

        // Point values are hidden, and the marker view set above shows a point's details on touch
        // instead.
        dataSets.setDrawValues(false);
        chart.setData(dataSets);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setForm(Legend.LegendForm.LINE);
        chart.invalidate();

        return chart;
    }

    /**
     * Shows the prompt only while the tip is not yet marked. Only a press on the target or outside
     * it records the tip, so other outcomes let it appear again later.
     */
    public static void showTipOnce(final String tipKey, final BaseActivity activity, int targetId, String primaryText, String secondaryText) {
        if (!activity.isTipShown(tipKey))
            new MaterialTapTargetPrompt.Builder(activity).setTarget(targetId).setPrimaryText(primaryText).setSecondaryText(secondaryText).setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    // Only these two states call markTipShown. A dismissal through any other state
                    // leaves the tip unmarked, so it is shown again on the next call.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED)
                        activity.markTipShown(tipKey);
                }
            }).show();
    }

    /**
     * Returns true only when already logged in. Otherwise it shows the dialog and returns false at
     * once, before the user answers.
     */
    public boolean requireLogin(final BaseActivity activity, final boolean finish, String report) {
        // The tag is sent whenever a report is given, even if the user is already logged in.
        if (report != null) OneSignal.sendTag("login", report);

        if (!activity.isLoggedIn()) {
            // Confirming opens the login screen without finishing this activity, and only
            // cancelling honours the finish flag.
            new DialogHelper().showInfoDialogWithCancel(activity, R.string.login_must, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    activity.startActivity(new Intent(activity, LoginSignupActivity.class));
                }

                @Override
                public void onCancel() {
                    if (finish) activity.finish();
                }
            });
            return false;
        }
        return true;
    }

    public boolean requirePro(final BaseActivity activity, final boolean finish, final int resId) {
        // Each known message resource maps to one tag value, and any other resId, including 0,
        // sends no tag.
        if (resId == R.string.pro_investment_alarm) OneSignal.sendTag("pro", "investmentAlarm");
        else if (resId == R.string.pro_likers) OneSignal.sendTag("pro", "commentLikerList");
        else if (resId == R.string.pro_dislikers) OneSignal.sendTag("pro", "commentDislikerList");
        else if (resId == R.string.pro_exchange) OneSignal.sendTag("pro", "investmentExchange");
        else if (resId == R.string.pro_economic_alarm) OneSignal.sendTag("pro", "calendarAlarm");
        else if (resId == R.string.pro_market_ops) OneSignal.sendTag("pro", "transactionList");
        else if (resId == R.string.pro_notif_portfolio) OneSignal.sendTag("pro", "portfolioReport");
        else if (resId == R.string.pro_notif_investment) OneSignal.sendTag("pro", "investmentReport");
        else if (resId == R.string.pro_add_link) OneSignal.sendTag("pro", "addLink");
        else if (resId == R.string.pro_pivot_alarm) OneSignal.sendTag("pro", "proAlarm");

        // A null report skips the login tag. If the user is not logged in, only the login dialog
        // appears and the pro dialog is not shown.
        if (requireLogin(activity, finish, null)) {
            // Members pass straight through. Every other path falls to the final return false,
            // whether or not a dialog was shown.
            if (activity.isMember()) return true;
            DialogBuilder dialog;
            dialog = new DialogBuilder(activity, R.style.BlueDialog).setLayout(R.layout.dialog_pro).setTopTitle(activity.getString(R.string.pro_package_title)).setTopColorRes(R.color.windows_blue)
                .setViewInitializer(new DialogBuilder.ViewInitializer() {
                    @Override
                    public void initialize(View view) {
                        // A resId of 0 keeps the text the dialog layout already has.
                        if (resId != 0)
                            ((TextView) view.findViewById(R.id.text)).setText(activity.getString(resId));
                    }
                }).setButtonListener(R.id.buttonOk, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BuyPackageActivity.class);
                        // NO_HISTORY keeps the purchase screen off the back stack, so leaving it
                        // returns to this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        activity.startActivity(intent);
                    }
                }).setButtonListener(R.id.buttonCancel, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finish) activity.finish();
                    }
                });

            // Blocking back-press and outside-tap cancellation forces a choice between the two
            // buttons, so the finish flag is applied only through the cancel button.
            dialog.setCancelable(false);
            dialog.show();
        }
        return false;
    }

    /**
     * Each click builds a new percent-mode dialog seeded with the field's current text. Only the
     * submitted preview is written back, and confirmation does nothing here.
     */
    public void bindPercentInput(final BaseActivity activity, final EditText et) {
        if (et.getText().toString().equals(""))
            et.setHint("0,00");

        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on every click rather than once, so its state comes from
                // the field text each time and nothing carries over between clicks.
                NumpadAmountDialog numpadAmountDialog = new NumpadAmountDialog(activity, et.getText().toString(), "perc");
                numpadAmountDialog.setWindowSize(activity.getWindowManager().getDefaultDisplay());
                numpadAmountDialog.initViews();
                numpadAmountDialog.show();
                numpadAmountDialog.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountSubmitted(String submittedAmount, final String previewText) {
                        // Posting to the UI thread lets the EditText be changed safely whichever
                        // thread delivers the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et.setText(previewText);
                                et.setSelection(et.length());
                            }
                        });
                    }

                    @Override
                    public void onAmountConfirmed(String submittedAmount, String previewText) {

                    }
                });
            }
        });
    }


    /**
     * Unlike bindPercentInput, one dialog lives for the whole binding, so typed edits and numpad
     * edits share one amount. amountListener is called without a null check and must be non-null.
     */
    public void bindNumberInput(final BaseActivity activity, final EditText et, String key, final NumpadAmountDialog.AmountListener amountListener) {
        // A field bound again drops its earlier dialog's watcher, which would feed that dialog's
        // preview back into the new one.
        if (et.getTag() instanceof TextWatcher)
            et.removeTextChangedListener((TextWatcher) et.getTag());
        if (et.getText().toString().equals(""))
            et.setHint("0,00");
        // The dialog is built before the watcher exists, so formatting the initial text below runs
        // only once and does not trigger the watcher.
        final NumpadAmountDialog numpadAmountDialog = new NumpadAmountDialog(activity, et.getText().toString(), key);
        numpadAmountDialog.setWindowSize(activity.getWindowManager().getDefaultDisplay());
        numpadAmountDialog.initViews();
        // The field shows the dialog's formatted form of its starting text right away, before any
        // click or edit.
        et.setText(numpadAmountDialog.getPreviewText());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself first, because the setText below would otherwise
                // call afterTextChanged again and loop without end.
                et.removeTextChangedListener(this);
                numpadAmountDialog.setAmount(et.getText().toString());
                // The field is rewritten with the dialog's preview, so typed text such as "1234"
                // is shown in the dialog's format rather than as typed.
                et.setText(numpadAmountDialog.getPreviewText());
                et.setSelection(et.length());
                et.addTextChangedListener(this);
            }

        };
        // The tag holds the watcher so that a later bindNumberInput on the same field can find and
        // remove it.
        et.addTextChangedListener(watcher);
        et.setTag(watcher);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numpadAmountDialog.show();
                // This setText passes through the watcher, which feeds the preview back into the
                // dialog unchanged in form.
                et.setText(numpadAmountDialog.getPreviewText());
                // The listener is replaced on each click, so only the latest forwarding wrapper
                // receives callbacks.
                numpadAmountDialog.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountConfirmed(String submittedAmount, String previewText) {
                        amountListener.onAmountConfirmed(submittedAmount, previewText);
                    }

                    @Override
                    public void onAmountSubmitted(final String submittedAmount, final String previewText) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                et.setText(previewText);
                                et.setSelection(et.length());
                                // The caller is notified only after the field text and caret are
                                // updated, so the field already shows the new preview when it
                                // reads it.
                                amountListener.onAmountSubmitted(submittedAmount, previewText);
                            }
                        });
                    }
                });
            }
        });
    }
}
