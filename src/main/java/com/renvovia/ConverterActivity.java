/*
 * Runs a currency, coin and gold converter screen with its own keypad. Digit, separator and
 * backspace keys edit the amount text. Every edit, mode switch, spinner pick or buy/sell toggle
 * then calls process(), which multiplies the amount by the selected quotes and writes the result.
 * onCreate wires the views and starts three loads, one each for the "currency", "gold" and "coin"
 * groups of MarketRepository. Each load fills its spinners on the UI thread and sets the default
 * quotes. Until the active mode's quotes arrive, process() leaves the result as it was.
 */
package com.renvovia;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvovia.alarmkur.R;

import app.data.Quote;

import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity behind the converter screen. It is also the click listener for every keypad, mode and
 * buy/sell button registered in onCreate.
 */
public class ConverterActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Keypad buttons. bcoma is the decimal separator key and maps to key 10 in onClick.
     */
    Button b1, b0, b2, b3, b4, b5, b6, b7, b8, b9, bcoma;
    Button goldBtn, coinBtn, currencyBtn;
    TextView resultVal;
    TextView amount1Val;
    ImageButton backBtn, exchangeButton;
    /**
     * Holds the last plain amount text read by processInput and removeLast; process() reads
     * amount1Val, not this field.
     */
    String input = "0";
    RadioButton buyBtn, sellBtn;
    RelativeLayout goldBtnView, coinBtnView, currencyBtnView;
    LinearLayout selectionView;

    /**
     * Exactly one of these three flags is true. Each select*Mode method sets all three. process()
     * tests currency first, then coin, and treats the remaining case as gold.
     */
    Boolean isCurrencyMode = true;
    Boolean isCoinMode = false;
    Boolean isGoldMode = false;

    /**
     * Quotes picked on each side of the converter. They stay null until the matching load
     * succeeds, which keeps process() returning early.
     */
    Quote rightCurrencyItem, leftCurrencyItem;
    Quote rightCoinItem, leftCoinItem;
    Quote goldItem;
    Spinner listCurrency, listCurrency2, listGold, listCoin, listCoin2;
    TextView listGold2, updateTime;
    int defaultBgColor;
    ArrayList<Quote> currencyItems = new ArrayList<>();
    ArrayList<Quote> goldItems = new ArrayList<>();
    ArrayList<Quote> coinItems = new ArrayList<>();
    /**
     * Set false whenever a left or right quote is replaced; the coin and currency setters share
     * them.
     */
    boolean currencyStaled, currencyStaled2;
    LinearLayout curencylayer;

    // selected positions, shared by the currency and the coin spinners
    int leftCurrencySelected = 0;
    /**
     * Starts at 1 so the right spinner opens on the second quote, matching the setRight* call with
     * index 1 in each load.
     */
    int rightCurrencySelected = 1;

    /**
     * Turkish number format: grouping with '.' and decimal with ','. The maximum fraction digits
     * are set to 4 in onCreate.
     */
    Locale locale = new Locale ("TR");
    NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
    /**
     * These must match what numberFormat prints, because getPlainText strips groupingSeparator and
     * processInput counts decimalSeparator in the displayed text.
     */
    char decimalSeparator = ',';
    char groupingSeparator = '.';

    /**
     * Reparses the displayed text and writes it back in canonical form. Example: "12345" becomes
     * "12.345". If the parse fails, the text is left unchanged.
     */
    private void formatAmount(TextView textView) {
        try {
            final double parsed = numberFormat.parse(textView.getText().toString()).doubleValue();
            textView.setText(numberFormat.format(parsed));
        } catch (ParseException e) {
            System.out.println("EXCEPTION");
            System.out.print(e);
        }
    }

    /**
     * Removes grouping dots so digits can be appended or removed. Example: "12.345" gives "12345";
     * the decimal comma is kept.
     */
    private String getPlainText(TextView textView) {
        String text = textView.getText().toString();
        return text.replace("" + groupingSeparator, "");
    }

    /**
     * Reads the displayed amount as a double. Example: "12,5" gives 12.5. Unparsable text counts
     * as 0.
     */
    private double parseAmount(TextView textView) {
        try {
            return numberFormat.parse(textView.getText().toString()).doubleValue();
        } catch (ParseException e) {
            return 0D;
        }
    }

    /**
     * key is 0–9 for a digit or 10 for the decimal key. The display is reformatted only while no
     * separator is present. After that the raw text is kept, so "1,50" keeps its zero. Example:
     * "0" + 5 = "05", which formats to "5".
     */
    private void processInput(int key) {

        String oldInput = getPlainText(amount1Val);
        input = oldInput;
        // A count of 1 means a separator is already present. Further separator presses are then
        // ignored, and appended digits are no longer reformatted.
        int cnt = countChar(input, decimalSeparator);

        // 10 stands for the decimal separator key
        if (key == 10 && cnt < 1) {
            amount1Val.setText(oldInput + decimalSeparator);
        } else if (key != 10) {
            // Digits are appended to the ungrouped text. Reformatting then regroups it. Example:
            // "1.234" plus 5 becomes "12345", displayed as "12.345".
            amount1Val.setText(oldInput + key);
            if(cnt < 1) {
                formatAmount(amount1Val);
            }
        }
        process();
    }

    /**
     * Backspace. A single remaining character becomes "0" instead of empty text. The text is
     * always reformatted afterwards, so "12,5" becomes "12," and then "12", dropping the separator
     * too.
     */
    private void removeLast() {

        String oldInput = getPlainText(amount1Val);
        input = oldInput;
        if (oldInput.length() > 0) {
            String val = oldInput.substring(0, oldInput.length() - 1);
            if (val.equals(""))
                val = "0";

            amount1Val.setText(val);
            formatAmount(amount1Val);
            process();
        }
    }

    /**
     * Formats with the same TR number format, so the result shows at most 4 fraction digits.
     */
    private void setResult(TextView target, double result) {
        target.setText(numberFormat.format(result));
    }

    /**
     * Returns early, leaving the result unchanged, until the active mode's quotes are set. Buy mode
     * uses buying rates and sell mode uses selling rates.
     */
    public void process() {
        // Checks only the quotes needed by the active mode. Gold needs goldItem alone; currency
        // and coin each need both sides.
        if (isCurrencyMode ? leftCurrencyItem == null || rightCurrencyItem == null : isCoinMode ? leftCoinItem == null || rightCoinItem == null : goldItem == null)
            return;

        double result = 0;
        // Currency and coin convert through both rates: left rate times amount, divided by the
        // right rate. Example: rates 30 and 35 with amount 7 give 30 * 7 / 35 = 6. Gold multiplies
        // one rate by the amount. Example: rate 2000 with amount 1,5 gives 3000.
        if (buyBtn.isChecked()) {
            if(isCurrencyMode)
                result = leftCurrencyItem.buying * parseAmount(amount1Val) / rightCurrencyItem.buying;
            else if(!isCoinMode)
                result = goldItem.buying * parseAmount(amount1Val);
            else
                result = leftCoinItem.buying * parseAmount(amount1Val) / rightCoinItem.buying;

        } else {
            if(isCurrencyMode)
                result = leftCurrencyItem.selling * parseAmount(amount1Val) / rightCurrencyItem.selling;
            else if(!isCoinMode)
                result = goldItem.selling * parseAmount(amount1Val);
            else
                result = leftCoinItem.selling * parseAmount(amount1Val) / rightCoinItem.selling;
        }

        setResult(resultVal, result);
    }

    /**
     * Counts occurrences of ch in str and returns -1 for null. processInput treats -1 like zero,
     * since both are below 1.
     */
    public int countChar(String str, char ch) {
        if (str == null) {
            return -1;
        }
        int stringLength = str.length();
        int counts = 0;
        for (int i = 0; i < stringLength; i++) {
            if (str.charAt(i) == ch) {
                counts++;
            }
        }
        return counts;
    }

    /**
     * Requests the "coin" group and fills both coin spinners when it arrives. The default quotes
     * use indexes 0 and 1, so the group needs at least two quotes.
     */
    protected void loadCoins() {

        MarketRepository itemRepo = new MarketRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // The repository exposes loaded groups through the static itemsByGroup map. This
                // replaces the list that the spinner listeners index into.
                ConverterActivity.this.coinItems = MarketRepository.itemsByGroup.get("coin");
                // Spinner and text updates are posted to the UI thread because views may only be
                // touched there.
                ConverterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Setting defaults before the spinners exist lets process() run as soon as
                        // both coin quotes are present.
                        ConverterActivity.this.setLeftCoin(ConverterActivity.this.coinItems.get(0));
                        ConverterActivity.this.setRightCoin(ConverterActivity.this.coinItems.get(1));

                        List<String> categories = new ArrayList<String>();
                        for(Quote item: coinItems){
                            categories.add(item.code);
                        }

                        // The currency load writes the same label, so the time shown comes from
                        // whichever load finishes last.
                        ConverterActivity.this.updateTime.setText(getString(R.string.update_time)+" : "+coinItems.get(0).utime);

                        // Each spinner gets its own adapter over the same code list, so the left
                        // and right spinners share indexes into coinItems.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ConverterActivity.this.getApplicationContext(), R.layout.spinner_converter, categories);
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(ConverterActivity.this.getApplicationContext(), R.layout.spinner_converter, categories);

                        ConverterActivity.this.listCoin.setAdapter(dataAdapter);
                        ConverterActivity.this.listCoin2.setAdapter(dataAdapter2);
                        ConverterActivity.this.listCoin2.setSelection(rightCurrencySelected);

                        ConverterActivity.this.listCoin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Shared with the currency spinners. swapSides sets these fields
                                // from whichever mode is active.
                                ConverterActivity.this.leftCurrencySelected = position;
                                ConverterActivity.this.setLeftCoin(coinItems.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {
                            }
                        });
                        ConverterActivity.this.listCoin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Also shared with the currency spinners, like the left index
                                // above.
                                ConverterActivity.this.rightCurrencySelected = position;
                                ConverterActivity.this.setRightCoin(coinItems.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {
                            }
                        });
                    }
                });
            }


            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        itemRepo.loadItemsByKey("coin");
    }

    /**
     * Same flow as loadCoins, but for the "currency" group and the currency spinners. It likewise
     * needs at least two quotes for the defaults.
     */
    protected void loadCurrencies() {

        MarketRepository itemRepo = new MarketRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                ConverterActivity.this.currencyItems = MarketRepository.itemsByGroup.get("currency");
                ConverterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ConverterActivity.this.setLeftCurrency(ConverterActivity.this.currencyItems.get(0));
                        ConverterActivity.this.setRightCurrency(ConverterActivity.this.currencyItems.get(1));

                        List<String> categories = new ArrayList<String>();
                        for(Quote item: currencyItems){
                            categories.add(item.code);
                        }

                        // Shows the update time of the first currency quote. The coin load writes
                        // the same label.
                        ConverterActivity.this.updateTime.setText(getString(R.string.update_time)+" : "+currencyItems.get(0).utime);

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ConverterActivity.this.getApplicationContext(), R.layout.spinner_converter, categories);
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(ConverterActivity.this.getApplicationContext(), R.layout.spinner_converter, categories);

                        ConverterActivity.this.listCurrency.setAdapter(dataAdapter);
                        ConverterActivity.this.listCurrency2.setAdapter(dataAdapter2);
                        // Uses the shared right index, which at this point is still the initial 1,
                        // unless a spinner has already changed it.
                        ConverterActivity.this.listCurrency2.setSelection(rightCurrencySelected);

                        ConverterActivity.this.listCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Spinner positions map one-to-one to currencyItems, because the
                                // adapter was built from that list in the same order.
                                ConverterActivity.this.leftCurrencySelected = position;
                                ConverterActivity.this.setLeftCurrency(currencyItems.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {
                            }
                        });
                        ConverterActivity.this.listCurrency2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                ConverterActivity.this.rightCurrencySelected = position;
                                ConverterActivity.this.setRightCurrency(currencyItems.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        itemRepo.loadItemsByKey("currency");
    }

    /**
     * Requests the "gold" group and fills the single gold spinner. Gold mode has no right-hand
     * quote; listGold2 is a text label, not a spinner.
     */
    protected void loadGold() {

        MarketRepository itemRepo = new MarketRepository(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                ConverterActivity.this.goldItems = MarketRepository.itemsByGroup.get("gold");
                ConverterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        List<String> categories = new ArrayList<String>();
                        for(Quote item: goldItems){
                            categories.add(item.code);
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ConverterActivity.this.getApplicationContext(), R.layout.spinner_converter, categories);
                        ConverterActivity.this.listGold.setAdapter(dataAdapter);

                        // The default gold quote is the first one. Unlike the other loads,
                        // process() is not called here; it runs on the next selection or input.
                        goldItem = goldItems.get(0);

                        ConverterActivity.this.listGold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                goldItem = goldItems.get(position);
                                // The quote with code "ons" gets a "USD" label beside it; every
                                // other gold quote gets "TRY".
                                if(goldItem.code.equals("ons")){
                                    ConverterActivity.this.listGold2.setText("USD");
                                }else{
                                    ConverterActivity.this.listGold2.setText("TRY");
                                }
                                process();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView)
                            {
                            }
                        });
                    }
                });
            }

            // Load errors are ignored here, so goldItem stays null and process() keeps returning
            // early in gold mode.
            @Override
            public void onError(Exception e) {
            }
        });
        itemRepo.loadItemsByKey("gold");
    }

    /**
     * Exchanges the left and right selections of the visible pair. Gold mode hides the exchange
     * button, so the else branch serves currency mode.
     */
    protected void swapSides() {
        if(this.isCoinMode){
            // Swaps the two indexes by sum and difference, without a temp variable. Example: left
            // 0, right 1 gives 1, 0. Spinner positions are small, so the sum cannot overflow. The
            // selection listeners then load the matching quotes and recompute. The indexes are
            // shared with the other mode's spinners, so they are first read from this mode's.
            this.leftCurrencySelected = this.listCoin.getSelectedItemPosition();
            this.rightCurrencySelected = this.listCoin2.getSelectedItemPosition();
            this.leftCurrencySelected = this.rightCurrencySelected + this.leftCurrencySelected;
            this.rightCurrencySelected = this.leftCurrencySelected - this.rightCurrencySelected;
            this.leftCurrencySelected = this.leftCurrencySelected - this.rightCurrencySelected;
            this.listCoin.setSelection(this.leftCurrencySelected);
            this.listCoin2.setSelection(this.rightCurrencySelected);
        }
        else {
            // Currency branch of the same swap, read from the currency spinners.
            this.leftCurrencySelected = this.listCurrency.getSelectedItemPosition();
            this.rightCurrencySelected = this.listCurrency2.getSelectedItemPosition();
            this.leftCurrencySelected = this.rightCurrencySelected + this.leftCurrencySelected;
            this.rightCurrencySelected = this.leftCurrencySelected - this.rightCurrencySelected;
            this.leftCurrencySelected = this.leftCurrencySelected - this.rightCurrencySelected;
            this.listCurrency.setSelection(this.leftCurrencySelected);
            this.listCurrency2.setSelection(this.rightCurrencySelected);
        }
    }

    /**
     * Switches to coin conversion. process() runs before the views change, using the coin quotes
     * if they have loaded. The rest highlights the coin tab and shows only the coin spinners.
     */
    public void selectCoinMode() {
        isCurrencyMode = false;
        isCoinMode = true;
        isGoldMode = false;

        process();

        selectionView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        goldBtn.setTextColor(getResources().getColor(R.color.cool_grey));
        coinBtn.setTextColor(getResources().getColor(R.color.windows_blue));
        currencyBtn.setTextColor(getResources().getColor(R.color.cool_grey));

        goldBtnView.setBackgroundColor(defaultBgColor);
        coinBtnView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        currencyBtnView.setBackgroundColor(defaultBgColor);

        listGold.setVisibility(View.GONE);
        listGold2.setVisibility(View.GONE);
        listCoin.setVisibility(View.VISIBLE);
        listCoin2.setVisibility(View.VISIBLE);
        listCurrency.setVisibility(View.GONE);
        listCurrency2.setVisibility(View.GONE);
        curencylayer.setVisibility(View.VISIBLE);
        exchangeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to currency conversion. It mirrors selectCoinMode, but shows the currency spinners
     * instead of the coin ones.
     */
    public void selectCurrencyMode() {
        isCurrencyMode = true;
        isCoinMode = false;
        isGoldMode = false;

        process();

        selectionView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        goldBtn.setTextColor(getResources().getColor(R.color.cool_grey));
        coinBtn.setTextColor(getResources().getColor(R.color.cool_grey));
        currencyBtn.setTextColor(getResources().getColor(R.color.windows_blue));

        goldBtnView.setBackgroundColor(defaultBgColor);
        currencyBtnView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        coinBtnView.setBackgroundColor(defaultBgColor);

        listGold.setVisibility(View.GONE);
        listGold2.setVisibility(View.GONE);
        listCoin.setVisibility(View.GONE);
        listCoin2.setVisibility(View.GONE);
        listCurrency.setVisibility(View.VISIBLE);
        listCurrency2.setVisibility(View.VISIBLE);
        curencylayer.setVisibility(View.VISIBLE);
        exchangeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each of the four setters stores one side's quote, clears that side's stale flag and
     * recomputes. The spinner listeners and the load callbacks reach process() through them.
     */
    protected void setLeftCoin(Quote leftCoin) {
        this.leftCoinItem = leftCoin;
        this.currencyStaled = false;
        this.process();
    }

    protected void setRightCoin(Quote rightCoin) {
        this.rightCoinItem = rightCoin;
        this.currencyStaled2 = false;
        this.process();
    }

    protected void setLeftCurrency(Quote leftCurrency) {
        this.leftCurrencyItem = leftCurrency;
        this.currencyStaled = false;
        this.process();
    }

    protected void setRightCurrency(Quote rightCurrency) {
        this.rightCurrencyItem = rightCurrency;
        this.currencyStaled2 = false;
        this.process();
    }

    public void selectGoldMode() {
        // Clears both other mode flags in one chained assignment.
        isCurrencyMode = isCoinMode = false;
        isGoldMode = true;

        process();

        // Only this mode sets the selected state of the gold and currency buttons; the other two
        // modes change only colours.
        goldBtn.setSelected(true);
        currencyBtn.setSelected(false);
        selectionView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        goldBtn.setTextColor(getResources().getColor(R.color.windows_blue));
        coinBtn.setTextColor(getResources().getColor(R.color.cool_grey));
        currencyBtn.setTextColor(getResources().getColor(R.color.cool_grey));

        coinBtnView.setBackgroundColor(defaultBgColor);
        goldBtnView.setBackgroundColor(getResources().getColor(R.color.windows_blue));
        currencyBtnView.setBackgroundColor(defaultBgColor);


        listCurrency.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the right spinner's space in the layout, while the gold
        // spinner and its label take over. curencylayer is left as it was.
        listCurrency2.setVisibility(View.INVISIBLE);
        listGold.setVisibility(View.VISIBLE);
        listGold2.setVisibility(View.VISIBLE);
        listCoin.setVisibility(View.GONE);
        listCoin2.setVisibility(View.GONE);
        exchangeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes every registered click by view id. Digits 0–9 map to their own values and the
     * separator key maps to 10.
     */
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.b1:
                processInput(1);
                break;
            case R.id.b2:
                processInput(2);
                break;
            case R.id.b3:
                processInput(3);
                break;
            case R.id.b4:
                processInput(4);
                break;
            case R.id.b5:
                processInput(5);
                break;
            case R.id.b6:
                processInput(6);
                break;
            case R.id.b7:
                processInput(7);
                break;
            case R.id.b8:
                processInput(8);
                break;
            case R.id.b9:
                processInput(9);
                break;
            case R.id.b0:
                processInput(0);
                break;
            case R.id.back:
                removeLast();
                break;
            case R.id.bcoma:
                processInput(10);
                break;
            case R.id.goldBtnIcon:
                selectGoldMode();
                break;
            case R.id.coinBtnIcon:
                selectCoinMode();
                break;
            case R.id.currencyBtnIcon:
                selectCurrencyMode();
                break;
            case R.id.buttonRotate:
                swapSides();
                break;
            case R.id.buyBtn:
                // The buy and sell buttons are kept mutually exclusive here by hand, and then the
                // result is recomputed with the other rate set.
                buyBtn.setChecked(true);
                sellBtn.setChecked(false);
                process();
                break;
            case R.id.sellBtn:
                buyBtn.setChecked(false);
                sellBtn.setChecked(true);
                process();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_converter);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setupToolbar(toolbar, getString(R.string.page_converter), true, "dark");

        listCurrency = findViewById(R.id.listCurrency);
        listCurrency2 = findViewById(R.id.listCurrency2);
        listGold = findViewById(R.id.listGold);
        listGold2 = findViewById(R.id.listGold2);
        updateTime = findViewById(R.id.updateTime);
        curencylayer = findViewById(R.id.curencylayer);
        listCoin = findViewById(R.id.listCoin);
        listCoin2 = findViewById(R.id.listCoin2);

        // Resolves the theme's bgColor attribute. The mode selectors use it to reset the
        // backgrounds of the unselected tabs.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.bgColor, typedValue, true);
        defaultBgColor = typedValue.data;

        b0 = findViewById(R.id.b0);
        b1 = findViewById(R.id.b1);
        b2 = findViewById(R.id.b2);
        b3 = findViewById(R.id.b3);
        b4 = findViewById(R.id.b4);
        b5 = findViewById(R.id.b5);
        b6 = findViewById(R.id.b6);
        b7 = findViewById(R.id.b7);
        b8 = findViewById(R.id.b8);
        b9 = findViewById(R.id.b9);

        bcoma = findViewById(R.id.bcoma);

        buyBtn = findViewById(R.id.buyBtn);
        backBtn = findViewById(R.id.back);
        exchangeButton = findViewById(R.id.buttonRotate);

        sellBtn = findViewById(R.id.sellBtn);

        amount1Val = findViewById(R.id.amount1);
        resultVal = findViewById(R.id.amount2);
        goldBtnView = findViewById(R.id.goldBtnView);
        coinBtnView = findViewById(R.id.coinBtnView);
        currencyBtnView = findViewById(R.id.currencyBtnView);
        selectionView = findViewById(R.id.selectionView);

        goldBtn = findViewById(R.id.goldBtnIcon);
        coinBtn = findViewById(R.id.coinBtnIcon);
        currencyBtn = findViewById(R.id.currencyBtnIcon);

        // Buy is checked by default, so the first results use buying rates.
        buyBtn.setChecked(true);


        b0.setOnClickListener(this);
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        b3.setOnClickListener(this);
        b4.setOnClickListener(this);
        b5.setOnClickListener(this);
        b6.setOnClickListener(this);
        b7.setOnClickListener(this);
        b8.setOnClickListener(this);
        b9.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);

        // Set before the loads start, so every formatted amount and result keeps at most 4
        // fraction digits.
        numberFormat.setMaximumFractionDigits(4);
        bcoma.setOnClickListener(this);

        backBtn.setOnClickListener(this);

        buyBtn.setOnClickListener(this);
        sellBtn.setOnClickListener(this);

        goldBtn.setOnClickListener(this);
        coinBtn.setOnClickListener(this);
        currencyBtn.setOnClickListener(this);


        // The three loads run independently, and each fills only its own mode's spinners and
        // quotes.
        loadCurrencies();
        loadGold();
        loadCoins();
    }

    /**
     * Inflates an empty menu and records the "converter" tip as shown through BaseActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_empty, menu);
        this.markTipShown("converter");
        return true;
    }
}
