/*
 * Row view for one investment transaction. The constructor inflates the cell layout into this view
 * and caches its child views. setInvestmentLog then fills them from a Transaction, using one of
 * two layouts: an exchange layout with bought and sold counts, or a buy/sell layout with bank and
 * count. The owner attaches the dots button's handler separately through setClickListenerForDots.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FormatUtils;
import app.data.Transaction;

import com.renvovia.alarmkur.R;

public class InvestmentLogView extends LinearLayout {
    TextView codeText;
    TextView bankText;
    TextView dateText;
    TextView typeText;
    TextView valueText;
    TextView noteText;
    TextView countText;
    TextView valueTitleText;
    TextView buyingText;
    TextView sellingText;
    ImageView iconView;
    LinearLayout noteLayout;
    ImageButton dotsButton;

    public InvestmentLogView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this LinearLayout the parent and returns it, so
        // the lookups below search this view's own children.
        View view = mInflater.inflate(R.layout.cell_investment_log, this, true);

        codeText = view.findViewById(R.id.code);
        bankText = view.findViewById(R.id.bank);
        dateText = view.findViewById(R.id.date);
        typeText = view.findViewById(R.id.type);
        noteText = view.findViewById(R.id.note);
        valueText = view.findViewById(R.id.value);
        countText = view.findViewById(R.id.count);
        valueTitleText = view.findViewById(R.id.vaueTitle);
        buyingText = view.findViewById(R.id.buyingValue);
        sellingText = view.findViewById(R.id.sellingValue);

        iconView = view.findViewById(R.id.icon);
        noteLayout = view.findViewById(R.id.noteView);
        dotsButton = view.findViewById(R.id.dotsBtn);
    }

    public void setClickListenerForDots(OnClickListener listener) {
        dotsButton.setOnClickListener(listener);
    }

    public void setInvestmentLog(Transaction log) {
        codeText.setText(log.code);
        dateText.setText(log.date);

        // orderType has equals called on it, so it must be non-null. "exchange" selects the
        // arbitrage layout, "sell" the sell layout, and any other value falls through to the buy
        // layout.
        if (log.orderType.equals("exchange")) {
            typeText.setText("Alınan/Satılan");
            valueTitleText.setText("Arbitraj Değeri");
            bankText.setVisibility(GONE);
            countText.setVisibility(GONE);
            buyingText.setVisibility(VISIBLE);
            sellingText.setVisibility(VISIBLE);
            buyingText.setText(FormatUtils.formatTrNumber(log.countBuying, 0));
            sellingText.setText(FormatUtils.formatTrNumber(log.countSelling, 0));
            iconView.setBackground(getResources().getDrawable(R.drawable.arbitraj));
        } else {
            if (log.orderType.equals("sell")) {
                typeText.setText("Satış");
                iconView.setBackground(getResources().getDrawable(R.drawable.sell));
            } else {
                typeText.setText("Alış");
                iconView.setBackground(getResources().getDrawable(R.drawable.buy));
            }
            // Each branch sets the visibility of both the bought/sold pair and the bank and count
            // views, so a cell bound earlier to the other kind of transaction is restored
            // correctly.
            buyingText.setVisibility(GONE);
            sellingText.setVisibility(GONE);

            countText.setVisibility(VISIBLE);
            valueTitleText.setText("Tutar");
            bankText.setVisibility(VISIBLE);
            bankText.setText(log.bank);
            countText.setText(FormatUtils.formatTrNumber(log.count, 0));

        }
        // notes must be non-null; an empty string hides the whole note container instead of
        // showing an empty line.
        if (log.notes.length() > 0) {
            noteLayout.setVisibility(VISIBLE);
            noteText.setText(log.notes);
        } else {
            noteLayout.setVisibility(GONE);
        }
        valueText.setText(FormatUtils.formatTrNumber(log.value, 0));
    }
}
