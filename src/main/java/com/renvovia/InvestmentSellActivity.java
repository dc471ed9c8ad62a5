/*
 * Sells part of an investment: the launching intent supplies the holding's id, code, buying and
 * selling values, count, extra and date, which onCreate copies into sellData and uses to prefill
 * the form. Tapping the selling value, count or extra field opens a NumpadAmountDialog whose
 * submitted, formatted value is written back into that field. The layout2 row toggles the selected
 * state of addToInvestmentButton. Saving goes through sell(), which refuses a zero count and
 * otherwise posts the form with type "sell" through InvestmentRepository.createInvestment,
 * finishing the screen on success.
 */
package com.renvovia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.renvovia.alarmkur.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.cell.NumpadAmountDialog;

import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.UiHelper;

import app.feed2.InvestmentRepository;
import app.feed2.ApiCallbacks;

import app.data.MoneyValues;
import app.data.Quote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import dialogs.LoadingDialog;

public class InvestmentSellActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    EditText sellingValueInput, countInput, dateInput, noteInput, extraInput;
    Button saveButton;
    DatePickerDialog datePickerDialog;
    ProgressBar loadingBar;
    LinearLayout mainLayout;
    TextView titleText, titleText2, addToInvestmentText;
    ImageButton addToInvestmentButton;
    LinearLayout toggleLayout;



    /**
     * Holds the sale being edited; id and date are what sell() sends from it, with date kept in
     * storage format by setDate and onDateSet.
     */
    MoneyValues sellData;

    /**
     * Raw values last submitted from each numpad; extraText starts at "0" while the other two
     * start empty.
     */
    String sellingValueText = "", countText = "", extraText = "0";
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy",new Locale("tr"));
    SimpleDateFormat storageDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Rebuilds the picked day on a calendar of the current moment, then updates both the field
     * text and sellData.date so they match.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        dateInput.setText(displayDateFormat.format(new Date(cal.getTimeInMillis())));
        sellData.date=storageDateFormat.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Shows the day in the date field, stores it in sellData in storage format and builds a picker
     * preselected to it, which the field's click handler opens; a null date means today in the
     * Turkish locale.
     */
    protected void setDate(Calendar date) {
        if (date==null) {
            date=Calendar.getInstance(new Locale("tr"));
        }

        dateInput.setText(displayDateFormat.format(new Date(date.getTimeInMillis())));
        sellData.date=storageDateFormat.format(new Date(date.getTimeInMillis()));

        // Calendar.MONTH is zero-based, the convention the picker also uses, so no adjustment is
        // needed.
        datePickerDialog = DatePickerDialog.newInstance(this, date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSetListener(this);
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show(getSupportFragmentManager(), "date1");
            }
        });
    }

    /**
     * Validates the count and posts the sale; the loading dialog appears before validation, so the
     * zero-count path must dismiss it itself.
     */
    void sell(){

        final LoadingDialog loadingDialog=new DialogHelper().createLoadingDialog(this);

        double countValue = FormatUtils.parseTrNumber(countInput.getText().toString());
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", sellData.id);
        postData.put("auid", getUserName());
        postData.put("count", UiHelper.normalizeNumber(countInput.getText().toString()));
        // A count that parses to 0 stops here with a warning and no request; the partly built map
        // is discarded.
        if (countValue == 0) {
            loadingDialog.dismiss();
            new DialogHelper().showWarningDialog(InvestmentSellActivity.this, getString(R.string.investment_message_1), null);

            return;
        }

        // The include key is sent only when the toggle is selected; when it is not, the key is
        // absent rather than set to 0.
        if(addToInvestmentButton.isSelected()) {
            postData.put("include", "1");
        }
        postData.put("notes", noteInput.getText().toString());
        // Money fields are sent through UiHelper.normalizeNumber while the note goes as typed; the
        // date comes from sellData, not the field text.
        postData.put("sellingValue", UiHelper.normalizeNumber(sellingValueInput.getText().toString()));
        postData.put("extra", UiHelper.normalizeNumber(extraInput.getText().toString()));
        postData.put("date", sellData.date);

        // Success closes the screen; failure only dismisses the dialog, leaving the form for
        // another try.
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
                e.printStackTrace();
            }
        });

        investmentRepository.createInvestment( "sell",  postData);
    }

    @Override
    public void onClick(View v) {
        // The three numeric fields share one pattern: open a numpad seeded with the field's
        // current text, and on submit keep the raw value and show the formatted one.
        switch (v.getId()) {
            case R.id.sellingValue:
                sellingValueText = sellingValueInput.getText().toString();
                NumpadAmountDialog sellingValueNumpad = new NumpadAmountDialog(this, sellingValueText, "perc");
                sellingValueNumpad.setWindowSize(getWindowManager().getDefaultDisplay());
                sellingValueNumpad.initViews();
                sellingValueNumpad.show();
                // The listener is attached after show(); only submission updates the field,
                // confirmation is ignored.
                sellingValueNumpad.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountSubmitted(String value, String formattedValue) {
                        sellingValueText = value;
                        sellingValueInput.setText(formattedValue);
                    }

                    @Override
                    public void onAmountConfirmed(String value, String formattedValue) {

                    }
                });
                break;
            case R.id.count:
                countText= countInput.getText().toString();
                NumpadAmountDialog countNumpad = new NumpadAmountDialog(this, countText, "perc");
                countNumpad.setWindowSize(getWindowManager().getDefaultDisplay());
                countNumpad.initViews();
                countNumpad.show();
                countNumpad.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountSubmitted(String value, String formattedValue) {
                        countText = value;
                        countInput.setText(formattedValue);
                    }

                    @Override
                    public void onAmountConfirmed(String value, String formattedValue) {

                    }
                });
                break;

            case R.id.extra:
                extraText= extraInput.getText().toString();
                NumpadAmountDialog extraNumpad = new NumpadAmountDialog(this, extraText, "perc");
                extraNumpad.setWindowSize(getWindowManager().getDefaultDisplay());
                extraNumpad.initViews();
                extraNumpad.show();
                extraNumpad.setListener(new NumpadAmountDialog.AmountListener() {
                    @Override
                    public void onAmountSubmitted(String value, String formattedValue) {
                        extraText = value;
                        extraInput.setText(formattedValue);
                    }

                    @Override
                    public void onAmountConfirmed(String value, String formattedValue) {

                    }
                });
                break;

            case R.id.buttonSave:
                sell();
                break;

            case R.id.layout2:
                // Flips the toggle that sell() reads to decide whether to send include.
                addToInvestmentButton.setSelected(!addToInvestmentButton.isSelected());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_sell);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setupToolbar(toolbar, getString(R.string.page_investment_sell), true,"dark");

        saveButton= findViewById(R.id.buttonSave);
        mainLayout= findViewById(R.id.layoutMain);
        loadingBar= findViewById(R.id.progbarLoading);
        countInput= findViewById(R.id.count);
        dateInput= findViewById(R.id.date);
        extraInput= findViewById(R.id.extra);
        noteInput= findViewById(R.id.note);
        sellingValueInput= findViewById(R.id.sellingValue);
        titleText= findViewById(R.id.title);
        titleText2= findViewById(R.id.title2);
        addToInvestmentButton= findViewById(R.id.addToInvestmentBtn);
        addToInvestmentText= findViewById(R.id.addToInvestmentTxt);
        toggleLayout= findViewById(R.id.layout2);

        // The three numeric fields, the save button and the toggle row all route to onClick, which
        // dispatches on view id.
        sellingValueInput.setOnClickListener(this);
        countInput.setOnClickListener(this);
        extraInput.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        toggleLayout.setOnClickListener(this);

        // The toggle starts unselected, so include is not sent unless the user taps the row.
        addToInvestmentButton.setSelected(false);

        // Intent extras are copied into sellData under different field names: buyingValue into
        // change, sellingValue into total, count into amount and extra into rate; missing doubles
        // default to 0.
        sellData = new MoneyValues();
        sellData.info = new Quote();
        sellData.id = getIntent().getStringExtra("id");
        sellData.info.code = getIntent().getStringExtra("code");
        sellData.info.type = getIntent().getStringExtra("type");
        sellData.change = getIntent().getDoubleExtra("buyingValue",0);
        sellData.total = getIntent().getDoubleExtra("sellingValue",0);
        sellData.amount = getIntent().getDoubleExtra("count",0);
        sellData.bank = getIntent().getStringExtra("bank");
        sellData.rate = getIntent().getDoubleExtra("extra",0);

        sellData.date =getIntent().getStringExtra("idate");

        titleText.setText(sellData.info.code);
        // The subtitle shows the buying value with four decimals.
        titleText2.setText(getString(R.string.buying_value) + ":" + FormatUtils.formatTrNumber(sellData.change,4));
        // Selling value and count are prefilled with six decimals only when a positive selling
        // value was passed; with the default 0 both fields stay empty.
        if (sellData.total>0) {
            sellingValueInput.setText(FormatUtils.formatTrNumber(sellData.total,6));
            countInput.setText(FormatUtils.formatTrNumber(sellData.amount,6));
        }

        // idate decides the start day: empty or missing means today, otherwise it is parsed as
        // day-month-year, and a parse failure also falls back to today.
        if (sellData.date==null || sellData.date.equals("")) {
            setDate(null);
        }
        else{
            try {
                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
                Date date = defaultDateFormat.parse(sellData.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                setDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
                setDate(null);
            }
        }

    }

}
