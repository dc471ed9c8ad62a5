/*
 * Shows one bank's buying and selling rates in a row inflated from cell_bank, together with their
 * spread. The constructor looks up the views once, setBankItem fills them from a BankRate, and the
 * dots button gets whatever listener the caller passes in.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.core.FormatUtils;
import app.data.BankRate;

public class BankCell extends LinearLayout{
    
    TextView diff, buying, selling, bankName;
    ImageButton dotsButton;

    public BankCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_bank, this, true);

        diff = view.findViewById(R.id.diff);
        buying = view.findViewById(R.id.buying);
        selling = view.findViewById(R.id.selling);
        bankName = view.findViewById(R.id.bankname);
        dotsButton = view.findViewById(R.id.dotsBtn);
    }


    public void setBankItem(BankRate bank) {

        bankName.setText(bank.bank);

        double buyVal = bank.buying;
        double sellVal = bank.selling;

        // The spread is selling minus buying, e.g. buying 32.10 and selling 32.50 give 0.40 before
        // formatting; a buy above the sell gives a negative value.
        diff.setText(FormatUtils.formatTrNumber(sellVal - buyVal, 0));
        buying.setText(FormatUtils.formatTrNumber(buyVal, 0));
        selling.setText(FormatUtils.formatTrNumber(sellVal, 0));
    }
    
    public void setClickListenerForDots(View.OnClickListener clickListener){
        
        dotsButton.setOnClickListener(clickListener);
        
    }
}
