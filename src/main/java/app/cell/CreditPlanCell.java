/*
 * Shows one row of a loan payment plan inflated from cell_credit_plan: setCreditPlanItem writes
 * the instalment number and four money amounts from a LoanSummary.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.core.UiHelper;
import app.data.LoanSummary;

public class CreditPlanCell extends LinearLayout {

    TextView indexText, fee, mainAmount, leftAmount, interest;

    public CreditPlanCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_credit_plan, this, true);

        indexText = view.findViewById(R.id.ind);
        fee = view.findViewById(R.id.fee);
        mainAmount = view.findViewById(R.id.main);
        leftAmount = view.findViewById(R.id.left);
        interest = view.findViewById(R.id.interest);
    }

    public void setCreditPlanItem(LoanSummary item) {

        // The cast to long prints a whole number followed by a dot, so instalment 3 shows as "3.".
        indexText.setText((long) item.indicator + ".");
        // All four amounts go through UiHelper.formatCurrency with the fixed currency code TRY, so
        // every column uses the same currency.
        fee.setText(UiHelper.formatCurrency(item.fee, "TRY"));
        mainAmount.setText(UiHelper.formatCurrency(item.mainAmount, "TRY"));
        leftAmount.setText(UiHelper.formatCurrency(item.remaining, "TRY"));
        interest.setText(UiHelper.formatCurrency(item.interest, "TRY"));
    }
}
