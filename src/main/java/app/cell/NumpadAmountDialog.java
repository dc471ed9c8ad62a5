/*
 * A keypad dialog for entering an amount. The entry is kept in amountText as raw digits with at
 * most one decimal separator. The constructor or setAmount turns an already formatted amount back
 * into that raw form according to the type: a currency code, "percentage" or "perc". setAmount
 * then calls initViews, which binds the buttons and renders the first formatted preview. Each key
 * press edits amountText and shows it raw. The select button formats the entry with updatePreview,
 * hands the raw and formatted text to the listener, and dismisses the dialog.
 */
package app.cell;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumpadAmountDialog extends Dialog implements View.OnClickListener {

    Button digitButton1, digitButton2, digitButton3;
    Button digitButton4, digitButton5, digitButton6;
    Button digitButton7, digitButton8, digitButton9;
    Button digitButton0, commaButton;
    TextView previewText, titleText;
    ImageButton deleteButton;
    ImageButton selectButton;
    LinearLayout titleLayout;
    AmountListener listener;
    
    /**
     * Selects both the parsing and the preview format. "GBP", "USD", "EUR", "percentage" and
     * "perc" are recognized, and anything else is treated as lira.
     */
    String inputType="try";
    
    /**
     * titleText and titleLayout are assigned in initViews, so this works only after initViews has
     * run.
     */
    public void setTitleText(String text){
        titleText.setText(text);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Raw entry such as "1234,5". "0" stands for nothing entered.
     */
    String amountText="";
    /**
     * A tr-TR format that updatePreview uses to parse amountText. Here ',' is the decimal
     * separator and '.' groups thousands, so "1234,5" parses to 1234.5.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
    /**
     * While false the comma key inserts ',', which matches the tr-TR parse format above.
     */
    boolean useDotSeparator=false;
    
    
    /**
     * The constructor stores the locale for the type here. updatePreview and setAmount work out
     * their own local copies from inputType.
     */
    String language="tr";
    String country="tr";
    
    
    /**
     * The pattern is a regex, so the dot is escaped. For example, "1.234,5" becomes "1234,5".
     */
    private String removeDots(String value)
    {
        return value.replaceAll("\\.", "");
    }
    
    /**
     * Returns -1 for null, otherwise how many times c occurs.
     */
    private int countChar(String target, char c)
    {    
        if(target == null)
            return -1;
    
        int count = 0;
    
        for(int i = 0; i < target.length(); i++)
                if(target.charAt(i) == c)
                        count++;
    
        return count;
    } 

    /**
     * An empty entry becomes "0", and an entry that parses to zero is reset to "0" before
     * formatting.
     */
    private void updatePreview() throws ParseException
    {
        if(amountText.equals(""))
        	amountText="0";

        // parse reads the longest valid prefix, so a trailing separator as in "12," still yields
        // 12. It throws only if nothing at the start parses.
        Number number = numberFormat.parse(amountText);
		double doubleValue = number.doubleValue();

		if(doubleValue==0.0)
			amountText="0";
		
		
        String language="tr";
        String country="tr";
        
        // GBP maps to en-GB, USD to en-US and EUR to de-DE. Every other type, including both
        // percentage kinds, maps to tr-TR.
        switch(inputType){
	        case "GBP":
	            language="en";
	            country="gb";
				break;
	        case "USD":
	            language="en";
	            country="us";
				break;
			case "EUR":
	            language="de";
	            country="de";
				break;
			default://TRY
	            language="tr";
	            country="tr";
		}

        
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale(language, country.toUpperCase()));
        // This local shadows the field and uses the type's locale, while parsing above always used
        // tr-TR.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale(language, country.toUpperCase()));
        NumberFormat percentFormat = NumberFormat.getPercentInstance(new Locale("tr", "TR"));
        percentFormat.setMaximumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(5);
        currencyFormat.setMaximumFractionDigits(4);
        
        if(inputType!=null && inputType.equals("percentage"))
        {
            // The percent format multiplies by 100, so the value is divided first: 12.5 becomes
            // 0.125 and is shown as "%12,5".
            previewText.setText(percentFormat.format(doubleValue/100.0));
        }
        else if(inputType!=null && inputType.equals("perc"))
        {
        	// The bare number without grouping, e.g. 1234.5 formats as "1.234,5" under tr-TR and
        	// is shown as "1234,5".
        	previewText.setText(removeDots(numberFormat.format(doubleValue)));
        }
        else
        {
	        // Up to four decimals, e.g. 1234.5 as USD shows "$1,234.50".
	        previewText.setText(currencyFormat.format(doubleValue));
        }
    }
    
    /**
     * The constructor parses amount into raw form but does not bind the views, so initViews still
     * has to run afterwards.
     */
    public NumpadAmountDialog(Context context, String amount, String type) {
        super(context,R.style.DialogSlideAnim);
        
        // A window feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_numpad_amount);

        language="tr";
        country="tr";
        
        inputType=type;
        
        // type must not be null, because switching on a null String throws.
        switch(type){
            case "GBP":
                language="en";
                country="gb";
    			break;
            case "USD":
                language="en";
                country="us";
    			break;
    		case "EUR":
                language="de";
                country="de";
    			break;
    		default://TRY
                language="tr";
                country="tr";
        }
        
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale(language, country.toUpperCase()));
        NumberFormat localeNumberFormat = NumberFormat.getNumberInstance(new Locale(language, country.toUpperCase()));
        NumberFormat percentFormat = NumberFormat.getPercentInstance(new Locale("tr", "TR"));
        localeNumberFormat.setMaximumFractionDigits(5);
        percentFormat.setMaximumFractionDigits(2);
        currencyFormat.setMaximumFractionDigits(4);
        
        try{
	        if(type.equals("percentage"))
	        {
	        	// Reverses the percent preview. "%12,5" parses to 0.125, times 100 is 12.5, and
	        	// Double.toString gives "12.5", which becomes "12,5". Whole numbers drop the trailing
	        	// ",0", so a next digit key extends the whole part.
	        	amountText=Double.toString(percentFormat.parse(amount).doubleValue()*100).replace(".", ",").replaceAll(",0$", "");
	        }
	        else if(type.equals("perc"))
	        {
	        	amountText=removeDots(amount);
	        }
	        else
			{
		    	// Reverses a currency preview. For USD, "$1,234.50" parses to 1234.5, which gives
		    	// "1234.5" and then "1234,5".
		    	amountText=Double.toString(currencyFormat.parse(amount).doubleValue()).replace(".", ",").replaceAll(",0$", "");
			}
        }catch(Exception e){
        	// Any exception during parsing falls back to the input with the dots stripped, e.g.
        	// "1.500" becomes "1500".
        	amountText=removeDots(amount);
        }
    	
    	inputType=type;
    	
        numberFormat.setMaximumFractionDigits(5);

    }
    
    /**
     * Shows the formatted value after updatePreview, or the raw entry after a key press.
     */
    public String getPreviewText()
    {
    	return previewText.getText().toString();
    }

    /**
     * Looks up views in the content set by the constructor. It also renders the initial preview,
     * so amountText should already be set.
     */
    public void initViews() {
        digitButton1 = findViewById(R.id.btn1);
        digitButton2 = findViewById(R.id.btn2);
        digitButton3 = findViewById(R.id.btn3);          
        digitButton4 = findViewById(R.id.btn4);
        digitButton5 = findViewById(R.id.btn5);
        digitButton6 = findViewById(R.id.btn6);
        digitButton7 = findViewById(R.id.btn7);
        digitButton8 = findViewById(R.id.btn8);
        digitButton9 = findViewById(R.id.btn9);
        digitButton0 = findViewById(R.id.btn0);
        commaButton = findViewById(R.id.btnComma);
        titleText = findViewById(R.id.title);
        titleLayout = findViewById(R.id.layoutTitle);
        deleteButton = findViewById(R.id.btnDelete);
        previewText = findViewById(R.id.amountPreview);
        selectButton = findViewById(R.id.imgbtnSelect);

        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        digitButton0.setOnClickListener(this);
        commaButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        
        // A ParseException is only logged, and previewText keeps its previous text.
        try {
			updatePreview();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }

    /**
     * Sizes the dialog to full screen width and half the display height, pins it to the bottom,
     * and clears the dim flag so the screen behind is not darkened.
     */
    public void setWindowSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        
        Window window = getWindow();
        window.setLayout(width, height/2);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }    
    
    /**
     * Uses the same reverse parsing as the constructor, but driven by the stored inputType. It
     * then calls initViews, which re-binds every button and refreshes the preview.
     */
    public void setAmount(String amount)
    {
        String language="tr";
        String country="tr";
        
        switch(inputType){
	        case "GBP":
	            language="en";
	            country="gb";
				break;
	        case "USD":
	            language="en";
	            country="us";
				break;
			case "EUR":
	            language="de";
	            country="de";
				break;
			default://TRY
	            language="tr";
	            country="tr";
		}
        
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale(language, country.toUpperCase()));
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale(language, country.toUpperCase()));
        NumberFormat percentFormat = NumberFormat.getPercentInstance(new Locale("tr", "TR"));
        numberFormat.setMaximumFractionDigits(5);
        percentFormat.setMaximumFractionDigits(2);
        currencyFormat.setMaximumFractionDigits(4);
        
        try{
	        if(inputType!=null && inputType.equals("percentage"))
	        {
	        	amountText=Double.toString(percentFormat.parse(amount).doubleValue()*100).replace(".", ",").replaceAll(",0$", "");
	        }
	        else if(inputType!=null && inputType.equals("perc"))
	        {
	        	amountText=removeDots(amount);
	        }
	        else
			{
		    	amountText=Double.toString(currencyFormat.parse(amount).doubleValue()).replace(".", ",").replaceAll(",0$", "");
			}
        }catch(Exception e){
        	amountText=removeDots(amount);
        }
        
        
    	initViews();
    }

    @Override
    public void onClick(View v) {
    	// A lone "0" is a placeholder. It is cleared so the first digit replaces it instead of
    	// producing "05".
    	if(amountText.equals("0"))
    		amountText="";

        switch (v.getId()) {
            case R.id.btnDelete:
            	// Removes the last character and then a separator left at the end, so "12,5"
            	// becomes "12," and then "12".
            	if(amountText.length()>0)
            	{
	                amountText=amountText.substring(0,amountText.length()-1);
	                if(amountText.length()>0 && amountText.substring(amountText.length()-1).equals(","))
	                	amountText=amountText.substring(0,amountText.length()-1);
	            	
            	}
                break;
            case R.id.btn0:
            	amountText=amountText.concat("0");
                break;
            case R.id.btn1:
            	amountText=amountText.concat("1");
                break;
            case R.id.btn2:
            	amountText=amountText.concat("2");
                break;
            case R.id.btn3:
            	amountText=amountText.concat("3");
                break;
            case R.id.btn4:
            	amountText=amountText.concat("4");
                break;
            case R.id.btn5:
            	amountText=amountText.concat("5");
                break;
            case R.id.btn6:
            	amountText=amountText.concat("6");
                break;
            case R.id.btn7:
            	amountText=amountText.concat("7");
                break;
            case R.id.btn8:
            	amountText=amountText.concat("8");
                break;
            case R.id.btn9:
            	amountText=amountText.concat("9");
                break;
            case R.id.btnComma:
            	char c;
            	if(useDotSeparator)
            		c='.';
                else
                	c=',';
                
            	// only one decimal separator is allowed
            	if(countChar(amountText,c)<1)
                    amountText=amountText+c;
                break;
            
            // Formats first so the listener receives the final preview text.
            case R.id.imgbtnSelect:
                try {
					updatePreview();
				} catch (ParseException e) {
					e.printStackTrace();
				}
                // Both methods get the same raw and formatted strings, submitted before confirmed.
                // listener must be set before select is pressed.
                listener.onAmountSubmitted(amountText,previewText.getText().toString());
                listener.onAmountConfirmed(amountText,previewText.getText().toString());
        		this.dismiss();
        		// Returns so the raw entry does not overwrite the formatted preview.
        		return;
            default:
            	break;
        }
        
        // Every other key shows the raw entry. It is formatted only on select.
        previewText.setText(amountText);
        
        
    }
    
    /**
     * Receives the raw entry, e.g. "1234,5", together with its formatted preview.
     */
    public interface AmountListener {
        void onAmountSubmitted(String amount, String previewText);
        void onAmountConfirmed(String amount, String previewText);
    }

    public void setListener(AmountListener listener) {
        this.listener = listener;
    }
}
