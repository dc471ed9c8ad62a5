/*
 * Shows one price alert as a row with its threshold value and an on/off switch, and sends switch
 * changes to the server. setInvestmentAlarm binds the alert with the switch listener detached, so
 * restoring the stored state sends nothing. setBaseActivity attaches the listener, which posts an
 * "alarm" update with the alert id through InvestmentRepository. On failure the switch is reverted
 * on the UI thread and a warning dialog appears.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.PriceAlert;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import java.util.HashMap;

public class InvestmentAlarmCell extends LinearLayout {

	PriceAlert investmentAlarm;
    TextView valueText;
	SwitchCompat alarmSwitch;
	ImageButton dotsButton;
    
    public InvestmentAlarmCell(Context context) {
        super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.cell_investment_alarm, this,true);

        valueText = myView.findViewById(R.id.value);
		alarmSwitch = myView.findViewById(R.id.btn);
		dotsButton = myView.findViewById(R.id.dotsBtn);
        
    }

    public void setBaseActivity(final BaseActivity activity) {


        // This listener also fires when setChecked changes the state in code, so
        // setInvestmentAlarm detaches it; bind the item first, then call this.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps a reference to this listener so the error handler can reattach it after
                // reverting the switch.
                final CompoundButton.OnCheckedChangeListener listener = this;

                HashMap<String, String> params= new HashMap<String, String>();
                // The request carries only the alert id under "id". The action name "alarm" is
                // passed separately to updateInvestment.
                params.put("id", investmentAlarm.alertId);

                InvestmentRepository investmentRepository = new InvestmentRepository(activity, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new java.lang.Runnable() {
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(new java.lang.Runnable() {
                            public void run() {
                                // The switch goes back without firing this listener again.
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.setChecked(!isChecked);
                                buttonView.setOnCheckedChangeListener(listener);
                                new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);
                            }
                        });
                    }
                });

                investmentRepository.updateInvestment("alarm", params);

            }  
        });
        
    }

    
    /**
     * Replaces any earlier listener. The cell attaches no action of its own to this button.
     */
    public void setDotsButtonClickListener(OnClickListener onClickListener)
    {
    	dotsButton.setOnClickListener(onClickListener);
    }


    public void setInvestmentAlarm(PriceAlert investmentAlarm) {

    	this.investmentAlarm=investmentAlarm;
    	// The listener stays detached after this method returns, so until setBaseActivity runs
    	// again the switch only changes locally.
    	alarmSwitch.setOnCheckedChangeListener(null);
        
        valueText.setText(String.valueOf(investmentAlarm.direction));

        if(investmentAlarm.active){
        	alarmSwitch.setChecked(true);
        }else{
        	alarmSwitch.setChecked(false);
        }
        
        // alertType 1.0 shows a percent sign and two decimals, e.g. 5.0 becomes "%5.00". Every
        // other type is formatted as a lira amount.
        if(investmentAlarm.alertType==1.0)//yuzde
	        valueText.setText("%"+String.format("%.2f",investmentAlarm.value));
        else//TRY
	        valueText.setText(UiHelper.formatCurrency(investmentAlarm.value, "TRY"));

		// direction 1.0 colors the value green-blue. Every other direction, including 0, uses
		// coral.
		if(investmentAlarm.direction==1.0)
			valueText.setTextColor(getResources().getColor(R.color.green_blue));
		else
			valueText.setTextColor(getResources().getColor(R.color.coral));

    }
    

}
