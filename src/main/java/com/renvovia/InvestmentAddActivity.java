/*
 * Runs a two-step form that records a "buy" entry in a portfolio, or edits one when the launching
 * intent carries an "id" extra. onCreate copies the intent extras into investmentData, sets the
 * date and then calls loadTypes. investmentData is the state that every later step reads and
 * writes. For a new entry, loadTypes shows step one: the type spinner and keyword narrow that
 * type's codes through filterItems, and tapping a row stores its code. Continue then requires a
 * code before calling showSecondStep. For an edit, loadTypes goes straight to showSecondStep,
 * which loads the single item into selectedType and fills the fields and source spinner. save
 * sends the fields as a string map to updateInvestment or createInvestment, depending on whether
 * an id is present.
 */
package com.renvovia;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.feed.ItemAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;
import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.UiHelper;
import app.data.Portfolio;
import app.data.Quote;

import dialogs.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InvestmentAddActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    Button continueButton;
    Button saveButton;
    EditText buyingValueField;
    EditText countField;
    EditText dateField;
    EditText extrasField;
    EditText noteField;
    Spinner typeSpinner;
    Spinner sourceSpinner;
    ImageButton addToInvestmentButton;
    TextView addToInvestmentText;
    LinearLayout firstOptionsLayout;
    EditText keywordField;
    RecyclerView recyclerView;
    LinearLayout toggleLayout;
    /**
     * Types returned by loadItems, in the same order as the type spinner's options, so spinner
     * position i is types.get(i).
     */
    ArrayList<Quote> types;
    /**
     * Stays null until showSecondStep's load succeeds.
     */
    Quote selectedType;
    /**
     * Set only by the source spinner's listener; while it is null, save sends no "bank" key.
     */
    String selectedBank;
    /**
     * The entry being built: info.type, info.code and info.id select what is loaded, and date is
     * always set by setDate before loadTypes runs.
     */
    Portfolio.PortfolioItem.PortfolioSubitem investmentData;
    ScrollView secondStepScrollView;
    LinearLayout firstStepLayout;
    /**
     * Backs the source spinner; its listener reads the chosen bank from this array by position.
     */
    String[] sourceNames;
    /**
     * The display format spells out the month name in Turkish; the storage format is all digits
     * with dashes, the same pattern onCreate parses.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("tr"));
    SimpleDateFormat storageDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Recreated by every setDate call so that the picker opens on that call's date.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Only the count is required, once step two's item has loaded. If either is missing, a warning
     * is shown and nothing is sent. On success the activity finishes. On error it stays open and
     * the exception is only printed.
     */
    public void save(){
        if(countField.getText().toString().equals("")){
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showWarningDialog(this, getString(R.string.investment_error_count), null);
            return;
        }
        if(selectedType == null){
            new DialogHelper().showWarningDialog(this, getString(R.string.error_unknown), null);
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();

        // The account comes from getUserName; every value in the map is a String.
        hashMap.put("auid", getUserName());

        // selectedType is assigned only when showSecondStep's load succeeds, so save shows an error
        // until that load has finished (checked above).
        hashMap.put("type", selectedType.type);
        hashMap.put("code", selectedType.code);

        // "include" is sent only when the toggle is selected; otherwise the key is left out rather
        // than sent as "0".
        if(addToInvestmentButton.isSelected()){
            hashMap.put("include", "1");
        }

        // All three numeric fields pass through normalizeNumber, while notes go out as typed.
        hashMap.put("count", UiHelper.normalizeNumber(countField.getText().toString()));
        hashMap.put("extra", UiHelper.normalizeNumber(extrasField.getText().toString()));
        hashMap.put("date", investmentData.date);
        if(selectedBank != null){
            hashMap.put("bank", selectedBank);
        }
        hashMap.put("buyingValue", UiHelper.normalizeNumber(buyingValueField.getText().toString()));
        hashMap.put("notes", noteField.getText().toString());

        if(investmentData.id != null){
            hashMap.put("id", investmentData.id);
            InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
                @Override
                public void onSuccess() {
                    // finish is posted with runOnUiThread so it runs on the main thread whichever
                    // thread calls onSuccess.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
            investmentRepository.updateInvestment("buy", hashMap);
        }
        else{
            InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
            investmentRepository.createInvestment("buy", hashMap);
        }
    }

    /**
     * Shows or hides the same five views as hideOptionalFields; showSecondStep picks between them
     * by the item's code.
     */
    void showOptionalFields(){
        firstOptionsLayout.setVisibility(View.VISIBLE);
        toggleLayout.setVisibility(View.VISIBLE);
        sourceSpinner.setVisibility(View.VISIBLE);
        addToInvestmentButton.setVisibility(View.VISIBLE);
        addToInvestmentText.setVisibility(View.VISIBLE);
    }

    void hideOptionalFields(){
        firstOptionsLayout.setVisibility(View.GONE);
        toggleLayout.setVisibility(View.GONE);
        sourceSpinner.setVisibility(View.GONE);
        addToInvestmentButton.setVisibility(View.GONE);
        addToInvestmentText.setVisibility(View.GONE);
    }

    /**
     * Loads one item using info.type, info.code and info.id. On success it copies the repository's
     * static investmentItem into selectedType and fills step two from it.
     */
    protected void showSecondStep(){
        DialogHelper dialogHelper = new DialogHelper();
        LoadingDialog loadingDialog = dialogHelper.createLoadingDialog(this);

        InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed 300 ms later, while the fields are
                        // filled immediately.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        }, 300);

                        // Read from a static field on InvestmentRepository, set by the loadItem
                        // call below.
                        selectedType = InvestmentRepository.investmentItem;

                        if(investmentData.id != null){
                            // The count is shown with up to 6 decimals and the extra with 2, the same as
                            // in loadTypes.
                            countField.setText(FormatUtils.formatTrNumber(investmentData.count, 6));
                            extrasField.setText(FormatUtils.formatTrNumber(investmentData.extra, 2));
                            noteField.setText(investmentData.notes);
                        }

                        // bankNames is copied into an array so that the spinner and its listener
                        // share the same positions.
                        sourceNames = new String[selectedType.bankNames.size()];
                        sourceNames = selectedType.bankNames.toArray(sourceNames);
                        sourceSpinner.setOptions(sourceNames);

                        // Checks code for null before comparing; a "TRY" item hides the optional
                        // fields and any other code shows them.
                        if(selectedType.code != null && selectedType.code.equals("TRY")){
                            hideOptionalFields();
                        }
                        else{
                            showOptionalFields();
                        }

                        sourceNames = new String[selectedType.bankNames.size()];
                        sourceNames = selectedType.bankNames.toArray(sourceNames);
                        sourceSpinner.setOptions(sourceNames);

                        // A new entry's buying value is prefilled from the item's selling value,
                        // an edited one keeps its stored value, with up to 6 decimals.
                        buyingValueField.setText(FormatUtils.formatTrNumber(investmentData.id != null ? investmentData.buyingValue : selectedType.selling, 6));

                        // indexOf gives -1 when the stored bank is null (a new entry) or is not in
                        // bankNames. For example, bank "X" with bankNames ["A","B"] gives -1, so
                        // the first source is selected.
                        int index = selectedType.bankNames.indexOf(investmentData.bank);
                        if(index < 0){
                            index = 0;
                        }
                        sourceSpinner.setSelection(index);
                        // The listener is attached after setSelection and stores the chosen name
                        // in selectedBank.
                        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                selectedBank = sourceNames[i];
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                // On failure the dialog closes at once. selectedType stays null, so save keeps
                // showing its error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
                e.printStackTrace();
            }
        });

        investmentRepository.loadItem(investmentData.info.type, investmentData.info.code, investmentData.info.id);
    }

    /**
     * A null calendar means today. The method writes the same instant to the visible field in
     * display form and to investmentData.date in storage form.
     */
    protected void setDate(Calendar calendar){
        if(calendar == null){
            calendar = Calendar.getInstance(new Locale("tr"));
        }
        dateField.setText(displayDateFormat.format(new Date(calendar.getTimeInMillis())));
        investmentData.date = storageDateFormat.format(new Date(calendar.getTimeInMillis()));

        // The month goes in as Calendar's zero-based value, and onDateSet puts monthOfYear back
        // into Calendar.MONTH unchanged, so both ends use the same numbering.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSetListener(this);
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show(getSupportFragmentManager(), "date1");
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment and replaces only year, month and day, so the time of day
        // is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateField.setText(displayDateFormat.format(new Date(calendar.getTimeInMillis())));

        investmentData.date = storageDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Fetches all types and their codes, keyed by info.id, which is null for a new entry. It then
     * fills the type spinner and either jumps to step two for an edit or sets up step one's
     * search.
     */
    protected void loadTypes(){
        DialogHelper dialogHelper = new DialogHelper();
        LoadingDialog loadingDialog = dialogHelper.createLoadingDialog(this);

        InvestmentRepository investmentRepository = new InvestmentRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        }, 300);

                        types = InvestmentRepository.investmentItems;
                        // typeItems is filled in the same order as types, so spinner positions and
                        // list indexes line up.
                        String[] typeItems = new String[types.size()];
                        int i = 0;
                        for (Quote quote : types) {
                            typeItems[i] = quote.title;
                            i++;
                        }
                        typeSpinner.setOptions(typeItems);

                        if(investmentData.id != null) {
                            // editing an existing entry: skip the item selection step
                            countField.setText(FormatUtils.formatTrNumber(investmentData.count, 6));
                            extrasField.setText(FormatUtils.formatTrNumber(investmentData.extra, 2));
                            noteField.setText(investmentData.notes);

                            firstStepLayout.setVisibility(View.GONE);
                            secondStepScrollView.setVisibility(View.VISIBLE);
                            showSecondStep();
                        }
                        else{
                            firstStepLayout.setVisibility(View.VISIBLE);
                            secondStepScrollView.setVisibility(View.GONE);

                            // The first type is selected and filtered before the listener is
                            // attached. The listener re-filters only when the type changes.
                            typeSpinner.setSelection(0);
                            // Storing the first type here lets the listener below ignore the first
                            // selection event for that same type, instead of filtering twice.
                            investmentData.info.type = types.get(0).type;
                            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Compares type strings, so choosing a different spinner row
                                    // that has the same type does not clear the chosen code.
                                    if(!types.get(i).type.equals(investmentData.info.type)) {
                                        investmentData.info.type = types.get(i).type;
                                        filterItems();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // Builds the list once for type 0 with the current keyword.
                            filterItems();
                        }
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

        investmentRepository.loadItems(investmentData.info.id);
    }

    /**
     * Rebuilds the item list for the selected type from the keyword. It clears info.code first, so
     * any keyword or type change drops the earlier choice until a row is tapped again.
     */
    public void filterItems(){
        investmentData.info.code = "";
        // types is null until loadTypes succeeds, and the keyword watcher can fire before that.
        if(types == null){
            return;
        }
        try {
            ArrayList<Quote> filteredItems = new ArrayList<>();
            // Matching ignores case using Turkish rules. For example, key "ab" matches title "Cab"
            // or code "ABC", and an empty key matches every item whose title or code is non-null.
            String key = keywordField.getText().toString().toLowerCase(new Locale("tr"));
            // The spinner position indexes types, and that type's codes are the pool to search.
            Quote typeQuote = types.get(typeSpinner.getSpinner().getSelectedItemPosition());
            ArrayList<Quote> allItems = typeQuote.codes;
            for(Quote item: allItems){
                if(item.title != null && item.title.toLowerCase(new Locale("tr")).contains(key)){
                    filteredItems.add(item);
                }
                else if(item.code != null && item.code.toLowerCase(new Locale("tr")).contains(key)){
                    filteredItems.add(item);
                }
            }

            // A new layout manager and adapter are attached on every call, replacing the previous
            // list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            ItemAdapter searchAdapter = new ItemAdapter(filteredItems, new ItemAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Quote item) {
                    // setText triggers the watcher, and filterItems clears info.code. The code is
                    // assigned after setText returns, so it survives; reversing these two lines
                    // would leave it empty.
                    keywordField.setText(item.title);
                    investmentData.info.code = item.code;
                }
            });
            recyclerView.setAdapter(searchAdapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.continueBtn:
                // Continue requires a code, which is set only by tapping a list row, because
                // loadTypes and filterItems reset it to empty.
                if(investmentData.info.code == null || investmentData.info.code.equals("")){
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showWarningDialog(this, getString(R.string.choose_item), null);
                    return;
                }

                firstStepLayout.setVisibility(View.GONE);
                secondStepScrollView.setVisibility(View.VISIBLE);

                showSecondStep();

                break;
            case R.id.layout2:
                // The toggle's selected state is the only record of "include"; save reads it
                // directly from the button.
                addToInvestmentButton.setSelected(!addToInvestmentButton.isSelected());

                break;
            case R.id.buttonSave:
                save();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_add);

        continueButton = findViewById(R.id.continueBtn);
        saveButton = findViewById(R.id.buttonSave);
        buyingValueField = findViewById(R.id.buyingValue);
        countField = findViewById(R.id.countBuying);
        dateField = findViewById(R.id.date);
        extrasField = findViewById(R.id.extras);
        noteField = findViewById(R.id.note);
        typeSpinner = findViewById(R.id.type);
        sourceSpinner = findViewById(R.id.source);
        addToInvestmentButton = findViewById(R.id.addToInvestmentBtn);
        addToInvestmentText = findViewById(R.id.addToInvestmentTxt);
        keywordField = findViewById(R.id.keyword);
        // Re-filters on every keystroke.
        keywordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                filterItems();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        firstOptionsLayout = findViewById(R.id.layout1);
        toggleLayout = findViewById(R.id.layout2);
        firstStepLayout = findViewById(R.id.firstStep);
        secondStepScrollView = findViewById(R.id.secondStep);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_investment_add), true, "dark");

        saveButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // Starts unselected; an edit whose "include" extra is true selects it below.
        addToInvestmentButton.setSelected(false);
        toggleLayout.setOnClickListener(this);

        investmentData = new Portfolio.PortfolioItem.PortfolioSubitem();
        // info is created here so that every later info.type, info.code and info.id access has an
        // object, even for a new entry.
        investmentData.info = new Quote();
        if(getIntent().getExtras() != null){
            // An "id" extra marks an edit; the remaining extras are read only in that case.
            if(getIntent().getStringExtra("id") != null){
                investmentData.id = getIntent().getStringExtra("id");
                investmentData.info.code = getIntent().getStringExtra("code");
                investmentData.info.type = getIntent().getStringExtra("type");
                // Numeric extras that are missing default to 0.
                investmentData.buyingValue = getIntent().getDoubleExtra("buyingValue", 0);
                investmentData.count = getIntent().getDoubleExtra("count", 0);
                investmentData.bank = getIntent().getStringExtra("bank");
                investmentData.extra = getIntent().getDoubleExtra("extra", 0);
                investmentData.date = getIntent().getStringExtra("idate");
                investmentData.notes = getIntent().getStringExtra("note");
                investmentData.include = getIntent().getBooleanExtra("include", false);

                if(investmentData.info.code.equals("TRY")){
                    hideOptionalFields();
                }

                if(investmentData.include){
                    addToInvestmentButton.setSelected(true);
                }
            }
        }

        UiHelper uiHelper = new UiHelper();
        uiHelper.bindPercentInput(this, buyingValueField);
        uiHelper.bindPercentInput(this, countField);
        uiHelper.bindPercentInput(this, extrasField);

        // A stored date is parsed with the same pattern used for storage. If it is missing or
        // fails to parse, the date falls back to today.
        if(investmentData.date != null && !investmentData.date.equals("")){
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
                Date storedDate = simpleDateFormat.parse(investmentData.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(storedDate.getTime());
                setDate(calendar);
            }
            catch (ParseException e){
                e.printStackTrace();
                setDate(null);
            }
        }
        else{
            setDate(null);
        }

        // Called last because its callback reads the id, count, extra and notes filled in above.
        loadTypes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiHelper uiHelper = new UiHelper();
        // Runs on every resume, not only on first creation.
        uiHelper.requireLogin(this, true, "investmentAdd");
    }
}
