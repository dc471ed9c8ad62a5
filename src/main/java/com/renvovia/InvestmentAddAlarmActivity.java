/*
 * Collects an alarm's kind, value, profit or loss direction and a toggled flag into alarmData,
 * then sends them as strings. onCreate wires the views, shows the passed total as currency and
 * binds the value field to amount input. Each radio click re-binds the field to amount or
 * percentage input and resets its text. The toggle flips both the button's selected state and
 * alarmData.flag so the two stay in step. Save closes the activity only on success; on error it
 * dismisses the loading dialog and stays open.
 */
package com.renvovia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import app.cell.NumpadAmountDialog;
import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.UiHelper;
import app.data.Order;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;

import dialogs.LoadingDialog;

import java.util.HashMap;

/**
 * Sets a profit or loss alarm on an investment and shows the total passed in. Saving sends alarm
 * type 1 for a percentage, 2 for an amount, through createInvestment("alarm").
 */
public class InvestmentAddAlarmActivity extends BaseActivity implements View.OnClickListener {
    EditText valueField;
    Button saveButton;
    TextView totalValueText;
    TextView typeText;
    Spinner profitLossSpinner;
    RadioButton rateRadio;
    RadioButton valueRadio;
    ImageButton typeButton;
    /**
     * Holder for the alarm: flag starts true, value is set only by the numpad listeners, and
     * direction is set by the spinner.
     */
    Order alarmData;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ttype:
            case R.id.ttext:
                // The button state and the flag are flipped together; both start true in onCreate,
                // so they always agree.
                typeButton.setSelected(!typeButton.isSelected());
                alarmData.flag = !alarmData.flag;

                break;
            case R.id.valueBtn:
                rateRadio.setChecked(false);
                valueRadio.setChecked(true);

                UiHelper uiHelper = new UiHelper();
                // Re-binds the field to amount input; confirming an amount parses it with
                // parseTrNumber into alarmData.value.
                uiHelper.bindNumberInput(this, valueField, "TRY", new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountConfirmed(String amount, String previewText) {
                        alarmData.value = FormatUtils.parseTrNumber(amount);
                    }

                    @Override
                    public void onAmountSubmitted(String amount, String previewText) {

                    }
                });

                // Amount mode resets the visible text to "0", while rate mode below clears it to
                // "".
                valueField.setText("0");

                break;
            case R.id.rateBtn:
                rateRadio.setChecked(true);
                valueRadio.setChecked(false);
                valueField.setText("");

                UiHelper uiHelper2 = new UiHelper();
                uiHelper2.bindNumberInput(this, valueField, "percentage", new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountConfirmed(String amount, String previewText) {
                        alarmData.value = FormatUtils.parseTrNumber(amount);
                    }

                    @Override
                    public void onAmountSubmitted(String amount, String previewText) {

                    }
                });

                break;
            case R.id.saveBtn:
                // The kind is read from the rate radio at save time, not stored when a radio is
                // clicked.
                alarmData.type = rateRadio.isChecked() ? 1 : 2;

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("atype", Integer.toString(alarmData.type));
                // Sent as "true" or "false".
                hashMap.put("ttype", Boolean.toString(alarmData.flag));
                // Double.toString uses a dot decimal separator whatever the field shows; for
                // example, 12.5 is sent as "12.5".
                hashMap.put("value", Double.toString(alarmData.value));
                hashMap.put("direction", Integer.toString(alarmData.direction));

                DialogHelper dialogHelper = new DialogHelper();
                LoadingDialog loadingDialog = dialogHelper.createLoadingDialog(this);

                InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });

                investmentRepository.createInvestment("alarm", hashMap);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_add_alarm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_investment_alarm), true, "dark");

        valueField = findViewById(R.id.value);
        saveButton = findViewById(R.id.saveBtn);
        totalValueText = findViewById(R.id.totalValue);
        typeText = findViewById(R.id.ttext);
        profitLossSpinner = findViewById(R.id.profitDamage);
        rateRadio = findViewById(R.id.rateBtn);
        valueRadio = findViewById(R.id.valueBtn);
        typeButton = findViewById(R.id.ttype);

        saveButton.setOnClickListener(this);
        rateRadio.setOnClickListener(this);
        valueRadio.setOnClickListener(this);
        typeText.setOnClickListener(this);

        // A missing "total" extra shows 0, formatted with 2 decimals.
        double totalValue = getIntent().getExtras().getDouble("total", 0);
        totalValueText.setText(FormatUtils.formatTryCurrency(totalValue, 2, "TRY"));

        alarmData = new Order();
        // Matches typeButton being selected just below, so the flag and the button start in step.
        alarmData.flag = true;

        typeButton.setSelected(true);
        typeButton.setOnClickListener(this);

        String[] profitLossItems = {
            getString(R.string.profit),
            getString(R.string.loss)
        };
        profitLossSpinner.setOptions(profitLossItems);

        UiHelper uiHelper = new UiHelper();
        // The default binding is amount input; clicking a radio replaces it.
        uiHelper.bindNumberInput(this, valueField, "TRY", new NumpadAmountDialog.AmountListener() {
            @Override
            public void onAmountConfirmed(String amount, String previewText) {
                alarmData.value = FormatUtils.parseTrNumber(amount);
            }

            @Override
            public void onAmountSubmitted(String amount, String previewText) {

            }
        });

        profitLossSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is profit and 1 is loss, matching the order of profitLossItems.
                alarmData.direction = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Set after setupToolbar has configured the toolbar.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiHelper uiHelper = new UiHelper();
        // Checked again on every resume, using the alarm-specific message resource.
        uiHelper.requirePro(this, true, R.string.pro_investment_alarm);
    }
}
