/*
 * Binds a titled toggle to a StatusItem and saves changes through
 * MarketRepository.updateAlarmStat. setSwitchItem sets the saved state while no listener is
 * attached, and setBaseActivity then installs the listener that reacts to user toggles; keeping
 * that order stops binding from triggering a save. A toggle first checks Pro access. With access
 * the item goes to the repository, and a failure re-binds the saved state; without access the
 * switch is forced off. The listening flag is set on bind and on success, and cleared on tap.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.StatusItem;
import app.feed2.ApiCallbacks;
import app.feed2.MarketRepository;

public class SwitchCell extends LinearLayout {

    TextView name;

    SwitchCompat stateSwitch;

    boolean listening = false;
    StatusItem switchItem;

    public SwitchCell(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_switch, this, true);

        name =  view.findViewById(R.id.name);
        stateSwitch =  view.findViewById(R.id.stateSwitch);
    }

    public void setBaseActivity(final BaseActivity activity) {

        stateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping clears listening; the checked-change listener below does the saving.
                listening = false;
            }
        });


        // Android also fires this listener for setChecked calls that change the state, so
        // setSwitchItem detaches it before binding; bind first, then call this.
        stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

                UiHelper uiHelper = new UiHelper();
                // requirePro decides the branch: false means the user lacks Pro access, and the
                // toggle is undone.
                boolean ok = uiHelper.requirePro(activity, false, R.string.pro_pivot_alarm);


                if (ok) {
                    MarketRepository service = new MarketRepository(activity, new ApiCallbacks.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            // The flag is written on the UI thread, the same thread the click
                            // handlers run on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listening = true;
                                }
                            });
                        }

                        @Override
                        public void onError(Exception err) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the saved state again, then listens as the adapter's bind does.
                                    setSwitchItem(switchItem);
                                    setBaseActivity(activity);
                                    new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);
                                }
                            });
                        }
                    });

                    // The whole item plus its type and code are passed; the new checked value
                    // itself is not read here.
                    service.updateAlarmStat(
                            switchItem, switchItem.type, switchItem.code);
                }
                else {
                    // Turns the switch back off for non-pro users. Because the state changes, this
                    // listener is detached meanwhile so the Pro dialog shows once.
                    compoundButton.setOnCheckedChangeListener(null);
                    stateSwitch.setChecked(false);
                    compoundButton.setOnCheckedChangeListener(this);
                }
            }
        });
    }


    public void setOnCheckForStateSwitch(CompoundButton.OnCheckedChangeListener onChecked) {
        // Replaces the listener that setBaseActivity installs, so the last call wins;
        // setSwitchItem still detaches whichever listener is present before it sets the state.
        stateSwitch.setOnCheckedChangeListener(onChecked);
    }

    public void setSwitchItem(StatusItem item) {

        this.switchItem = item;
        this.name.setText(this.switchItem.title);

        this.listening = true;
        // Detaching before setChecked means a bind that changes the state sends no update, e.g. a
        // recycled cell going from on to off for a new item.
        this.stateSwitch.setOnCheckedChangeListener(null);
        this.stateSwitch.setChecked(this.switchItem.status);

    }
}
