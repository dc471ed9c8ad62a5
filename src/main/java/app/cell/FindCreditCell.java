/*
 * Displays one bank credit offer (bank, interest, cost, total and monthly amount) and opens its
 * link in ActivityWebView. setFindCreditItem must run before setBaseActivity, because
 * setBaseActivity reads creditItem.link to decide whether to wire the detail button.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.UiHelper;
import app.data.BankOffer;
import com.renvovia.ActivityWebView;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

public class FindCreditCell extends LinearLayout {

    BankOffer creditItem;
    TextView totalAmountText;
    TextView monthlyAmountText;
    TextView bankText;
	TextView costText;
    TextView interestText;
	Button detailButton;

	public FindCreditCell(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.cell_find_credit, this,true);

        detailButton = myView.findViewById(R.id.btn);
		
		bankText = myView.findViewById(R.id.bank);
        interestText = myView.findViewById(R.id.interest);
		costText = myView.findViewById(R.id.cost);
        totalAmountText = myView.findViewById(R.id.totalAmount);
		monthlyAmountText = myView.findViewById(R.id.monthlyAmount);


	}


    public void setBaseActivity(final BaseActivity activity) {
    	
    	// With an empty link no listener is attached here, and setFindCreditItem has already
    	// hidden the button.
    	if(creditItem.link.length()>0)
    	{
	    	detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// creditItem is read at click time, so the intent carries the link of
					// whichever offer the cell holds then.
					Intent i = new Intent(activity, ActivityWebView.class);
					i.putExtra("url", creditItem.link);
					i.putExtra("type", "findcredit");
					activity.startActivity(i);
				}
			});
    	}
		
    }
    

    public void setFindCreditItem(BankOffer findCreditItem) {

        creditItem=findCreditItem;
        bankText.setText(findCreditItem.bank);
		// A leading percent sign plus two decimals, e.g. 12.5 shows as "%12.50" under an English
		// default locale.
		interestText.setText("%"+String.format("%.2f",creditItem.interest));
        // All three money values are formatted as Turkish lira.
        costText.setText(UiHelper.formatCurrency(findCreditItem.cost, "TRY"));
        totalAmountText.setText(UiHelper.formatCurrency(findCreditItem.totalAmount, "TRY"));
        monthlyAmountText.setText(UiHelper.formatCurrency(findCreditItem.monthlyAmount, "TRY"));

		// INVISIBLE hides the button but, unlike GONE, keeps its space in the row.
		if(creditItem.link.length()>0)
			detailButton.setVisibility(View.VISIBLE);
    	else
    		detailButton.setVisibility(View.INVISIBLE);
			
    }

}
