/*
 * Records a currency exchange against an existing investment: the user picks an exchange pair from
 * a spinner, enters selling and buying counts, a date and a note, then saves. onCreate binds the
 * views, seeds the date through setDate and then starts loadExchanges, whose success fills the
 * spinner from InvestmentRepository.codes. Typing in either count field recomputes the ratio shown
 * in exchangeValueText. Saving collects the form, the picked code and investmentData.date into a
 * map and posts it through InvestmentRepository.createInvestment with type "exchange", closing the
 * screen once the call succeeds.
 */
package com.renvovia;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.feed2.InvestmentRepository;
import app.feed2.ApiCallbacks;

import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.UiHelper;

import app.data.Portfolio;
import app.data.Quote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import dialogs.LoadingDialog;

public class InvestmentExchangeActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Replaced on every setDate call; the date field's click handler reads this field when
     * clicked, so it opens the latest instance.
     */
    DatePickerDialog datePickerDialog;
    EditText sellingInput, buyingInput, noteInput;
    Button saveButton;
    EditText dateInput;
    TextView sellingCurrencyText,buyingCurrencyText, exchangeValueText;

    Spinner exchangeSpinner;
    Quote selectedExchange;
    /**
     * Set from InvestmentRepository.codes when loading succeeds; each entry is read as index 0 the
     * spinner label and stored code, index 1 the selling currency label and index 2 the buying
     * currency label, and spinner positions index straight into it.
     */
    ArrayList<String[]> exchangeList;
    /**
     * Only its date is used on this screen: setDate and onDateSet keep it in storage format and
     * saveInvestment sends it.
     */
    Portfolio.PortfolioItem.PortfolioSubitem investmentData;
    String investmentId;
    /**
     * Formats the date shown to the user, with day, full Turkish month name and four-digit year.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy",new Locale("tr"));
    /**
     * Formats the numeric day-month-year string that is stored and sent; unlike the display format
     * it uses the device's default locale.
     */
    SimpleDateFormat storageDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Builds the request from the current form and posts it; the loading dialog created first
     * stays up until a callback dismisses it on the UI thread.
     */
    public void saveInvestment() {
        final LoadingDialog loadingDialog = new DialogHelper().createLoadingDialog(this);

        HashMap<String, String> postData = new HashMap<>();
        postData.put("auid", getUserName());
        postData.put("id", investmentId);
        // Reads selectedExchange, which is assigned in the spinner's item-selected listener set up
        // by loadExchanges.
        postData.put("code", selectedExchange.code);
        postData.put("countBuying", UiHelper.normalizeNumber(buyingInput.getText().toString()));
        postData.put("countSelling", UiHelper.normalizeNumber(sellingInput.getText().toString()));
        // The date comes from investmentData, not from the date field text, so it is already in
        // storage format.
        postData.put("date", investmentData.date);
        postData.put("notes", noteInput.getText().toString());
        // On success the screen closes; on failure only the dialog is dismissed, leaving the form
        // filled so the user can try again.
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
        // The first argument selects the kind of record; the sell screen makes the same call with
        // "sell".
        investmentRepository.createInvestment("exchange", postData);
    }

    /**
     * Shows selling divided by buying with zero decimals, e.g. selling 100 and buying 4 give 25;
     * both counts are parsed with FormatUtils.parseTrNumber.
     */
    void updateExchangeValue(){
        double selling = FormatUtils.parseTrNumber(sellingInput.getText().toString());
        double buying = FormatUtils.parseTrNumber(buyingInput.getText().toString());
        // Both counts must be positive, which avoids dividing by zero; otherwise the previously
        // shown value is left in place.
        if(selling > 0 && buying > 0){
            double exchangeValue = selling / buying;
            exchangeValueText.setText(FormatUtils.formatTrNumber(exchangeValue, 0));
        }
    }

    /**
     * Shows the given day in the date field, stores it in storage format and builds a date picker
     * preselected to it; onCreate calls it once.
     */
    protected void setDate(Calendar date) {
        if (date==null) {
            // A null date means today, taken from a calendar in the Turkish locale.
            date=Calendar.getInstance(new Locale("tr"));

        }

        dateInput.setText(displayDateFormat.format(new Date(date.getTimeInMillis())));
        investmentData.date=storageDateFormat.format(new Date(date.getTimeInMillis()));

        // Calendar.MONTH is zero-based, the same convention the picker's newInstance and onDateSet
        // use, so the month passes through without adjustment.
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
     * Fetches the exchange codes for investmentId and lists them in the spinner once they arrive;
     * a failure shows a warning and closes the screen.
     */
    protected void loadExchanges() {

        final LoadingDialog loadingDialog=new DialogHelper().createLoadingDialog(this);

        InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The codes are read from the static InvestmentRepository.codes rather
                        // than passed to the callback.
                        exchangeList = InvestmentRepository.codes;
                        // Only index 0 of each entry is listed, keeping spinner positions aligned
                        // with exchangeList.
                        String[] exchangeNames=new String[exchangeList.size()];
                        int n=0;
                        for(String[] codeItem : exchangeList) {
                            exchangeNames[n] = codeItem[0];
                            n++;
                        }
                        exchangeSpinner.setOptions(exchangeNames);
                        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes exchangeList directly because the option array
                                // was built from it in the same order.
                                String[] codeItem = exchangeList.get(position);
                                // A new Quote is made for each pick and only its code is set; that
                                // code is what saveInvestment sends.
                                selectedExchange = new Quote();
                                selectedExchange.code = codeItem[0];
                                sellingCurrencyText.setText(codeItem[1]);
                                buyingCurrencyText.setText(codeItem[2]);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Both confirming and cancelling the warning finish the activity, since no
                        // exchange can be picked without the codes.
                        new DialogHelper().showWarningDialog(InvestmentExchangeActivity.this, getString(R.string.error_general), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    }
                });
                e.printStackTrace();

            }
        });
        // investmentId comes from the launching intent, so onCreate must read it before calling
        // this.
        investmentRepository.loadCodes(investmentId );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSave) {
            saveInvestment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_exchange);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_investment_exchange), true,"dark");

        saveButton = findViewById(R.id.buttonSave);
        sellingInput = findViewById(R.id.countSelling);
        buyingInput = findViewById(R.id.countBuying);
        dateInput = findViewById(R.id.date);
        noteInput = findViewById(R.id.note);
        exchangeSpinner = findViewById(R.id.exchange);
        exchangeValueText = findViewById(R.id.exchangeValue);
        sellingCurrencyText = findViewById(R.id.sellingCurrency);
        buyingCurrencyText = findViewById(R.id.buyingCurrency);

        saveButton.setOnClickListener(this);
        UiHelper helper = new UiHelper();
        helper.bindPercentInput(this, sellingInput);
        helper.bindPercentInput(this, buyingInput);

        // Each keystroke in either count field recomputes the ratio through updateExchangeValue.
        buyingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateExchangeValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sellingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateExchangeValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // investmentData must exist before setDate runs, because setDate writes its date.
        investmentData = new Portfolio.PortfolioItem.PortfolioSubitem();
        investmentData.info = new Quote();

        investmentId=getIntent().getStringExtra("id");
        // An empty date falls back to today; otherwise the stored day-month-year string is parsed,
        // and a parse failure also falls back to today.
        if (investmentData.date==null || investmentData.date.equals("")) {
            setDate(null);
        }
        else{
            try {
                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr"));
                Date date = defaultDateFormat.parse(investmentData.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                setDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
                setDate(null);
            }
        }

        // Started last, after investmentId is set and all views are bound, since its callbacks
        // fill the spinner and currency labels.
        loadExchanges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UiHelper.requirePro runs on every resume with the exchange message resource, not only on
        // first creation.
        new UiHelper().requirePro(this, true, R.string.pro_exchange);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Takes year, zero-based month and day from the picker; the time of day stays that of the
        // current moment, which the storage format drops anyway.
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        dateInput.setText(displayDateFormat.format(new Date(cal.getTimeInMillis())));
        investmentData.date=storageDateFormat.format(new Date(cal.getTimeInMillis()));
    }
}
