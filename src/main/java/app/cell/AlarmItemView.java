/*
 * Shows one alarm from an Order in a cell with a code, value, title, buying price and an on/off
 * switch, using two layouts chosen by alarm.cell (10 or 47). setAlarmItem fills the views.
 * setBaseActivity then installs a switch listener that saves the new on/off state through
 * AlarmRepository2 and rolls it back on error. setOnCheckForStateSwitch replaces that listener,
 * since a switch holds only one.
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

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.data.Order;
import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;

public class AlarmItemView extends LinearLayout {

    TextView code,info,value,title,buying, bankName;
    SwitchCompat stateSwitch;
    Order alarm;
    ImageButton dotsButton;

    public AlarmItemView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cell_alarm, this, true);

        code = view.findViewById(R.id.code);
        info = view.findViewById(R.id.info);
        value = view.findViewById(R.id.value);
        title = view.findViewById(R.id.title);
        buying = view.findViewById(R.id.buying);
        bankName = view.findViewById(R.id.bankname);
        dotsButton = view.findViewById(R.id.dotsBtn);
        stateSwitch = view.findViewById(R.id.stateSwitch);
    }

    public void setAlarmItem(Order alarmItem) {
        this.alarm = alarmItem;
        double val = alarm.value;

        code.setText(alarm.code);
        // Only the exact string "on" checks the switch; any other stat unchecks it.
        if (alarm.stat.equals("on")) {
            stateSwitch.setChecked(true);
        }else {
            stateSwitch.setChecked(false);
        }

        // Cell 10 picks the precision per alarm. Type 2 gives a percent with two decimals, so 3.5
        // shows as "%3.50". Gold or emtia give two decimals. Others get four, so 1.23456 shows as
        // "1.2346". String.format uses the default locale, so the decimal mark follows it.
        if (alarm.cell == 10) {
            if (alarm.type == 2)
                value.setText("%" + String.format("%.2f",val));
            else if (alarm.kind.equals("gold") || alarm.kind.equals("emtia")) {
                value.setText(String.format("%.2f",val));
            } else {
                value.setText(String.format("%.4f", val));
            }
            title.setText(alarm.title);
            buying.setText(String.format("%.4f", alarm.info.buying));
            dotsButton.setVisibility(VISIBLE);
            title.setVisibility(VISIBLE);
        }

        // Cell 47 moves the title text into the buying view and makes the dots button INVISIBLE,
        // which keeps its space. Cells other than 10 and 47 leave the value, title, buying and
        // dots views as they were.
        if (alarm.cell == 47) {
            title.setVisibility(GONE);
            buying.setText(alarm.title);
            dotsButton.setVisibility(INVISIBLE);
        }
    }

    public void setBaseActivity(BaseActivity activity){
        stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String newState;
                if(isChecked){
                    newState = "on";
                }else {
                    newState = "off";
                }

                // When setAlarmItem sets the switch from alarm.stat, hadStateOn already equals
                // isChecked, so only a real toggle reaches saveAlarm.
                boolean hadStateOn = alarm.stat.equals("on");
                // stat is updated before the request, so the item shows the new state while the
                // request is in flight.
                alarm.stat =  newState;
                if(hadStateOn != isChecked) {
                    AlarmRepository2 repository2 = new AlarmRepository2(activity, new ApiCallbacks.LoadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception error) {
                            // runOnUiThread keeps the switch and dialog changes on the UI thread,
                            // whichever thread reports the error.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // stat goes back first, so the listener sees no change and sends nothing.
                                    alarm.stat = hadStateOn ? "on" : "off";
                                    stateSwitch.setChecked(hadStateOn);
                                    new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);
                                }
                            });
                        }
                    });
                    repository2.saveAlarm(alarm, true, newState);
                }
            }
        });
    }

    public void setClickListenerForDots(OnClickListener listener) {
        dotsButton.setOnClickListener(listener);
    }

    public void setOnCheckForStateSwitch(CompoundButton.OnCheckedChangeListener listener) {
        stateSwitch.setOnCheckedChangeListener(listener);
    }
}
