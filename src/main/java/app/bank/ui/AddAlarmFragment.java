/*
 * Builds an alarm Order from the fragment arguments and the host activity's intent extras, lets
 * the user type a target value or pick one from a list, and saves it through AlarmRepository2.
 * onViewCreated fills the form: the "type" argument chooses between a numpad-bound input (type 2)
 * and a percent-bound input, and then the extras supply code, bank, starting value, the edited
 * alarm's id and side, and the min/max/step range for the suggestion list. onClick settles the
 * value and side, saves the alarm, and after a successful save forces a reload of the alarm list
 * before a success dialog closes the activity. The alarm field carries state between these two
 * steps, so onClick relies on onViewCreated having run first.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.cell.NumpadAmountDialog;
import app.core.DialogHelper;
import app.core.FormatUtils;
import app.core.UiHelper;
import app.data.Order;
import app.feed.ValuesAdapter;
import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;
import dialogs.LoadingDialog;

import java.util.ArrayList;

public class AddAlarmFragment extends BaseFragment  implements  View.OnClickListener{

    EditText valueInput;
    Button  saveButton;

    TextView nameText;
    TextView subNameText;
    TextView hintText;
    RadioButton buyingRadio;
    RadioButton sellingRadio;
    private ListView valuesList;

    /**
     * The Order being edited; onViewCreated replaces it with a new instance and onClick updates
     * and saves it.
     */
    Order alarm;



    /**
     * Formatted suggestions shown in valuesList, in the same order as the rows, so the click
     * handler can copy values.get(position) into valueInput; onViewCreated replaces the list.
     */
    ArrayList<String> values= new ArrayList<String>();

    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText=view.findViewById(R.id.name);
        valueInput=view.findViewById(R.id.value);
        subNameText=view.findViewById(R.id.subname);
        buyingRadio = view.findViewById(R.id.buying);
        sellingRadio=view.findViewById(R.id.selling);
        valuesList=view.findViewById(R.id.listValues);
        saveButton=view.findViewById(R.id.saveAlarm);
        hintText=view.findViewById(R.id.hintText);
        // A new Order is built each time the view is created. Its int type comes from getArguments()
        // under "type", while alarm.kind below reads an extra of the same key as a string.
        alarm=new Order();
        // Needs arguments to be set; a missing "type" reads as 0 and takes the else branch below.
        alarm.type=this.getArguments().getInt("type");
        // Type 2 hides the suggestion list and writes the confirmed numpad key straight into
        // alarm.value, because onClick reads valueInput again only for type 1.
        if (alarm.type==2) {
            hintText.setText(this.getString(R.string.add_percentage_info));
            valuesList.setVisibility(View.GONE);
            new UiHelper().bindNumberInput(this.getBaseActivity(), valueInput, "percentage", new NumpadAmountDialog.AmountListener() {
                @Override
                public void onAmountConfirmed(String key, String formatted) {
                    alarm.value = FormatUtils.parseTrNumber(key);
                }

                @Override
                public void onAmountSubmitted(String key, String formatted) {

                }
            });
        }else{
            new UiHelper().bindPercentInput(this.getBaseActivity(),  valueInput);
        }
        // When the fragment is not added, none of the extras below are read and the form stays
        // unfilled.
        if (isAdded()) {




            // The activity must have been started with extras; every field below is read from this
            // bundle.
            Bundle bundle = this.getActivity().getIntent().getExtras();

            alarm.kind = bundle.getString("type");
            alarm.code = bundle.getString("code");
            // Missing keys read as 0.0, which leaves the suggestion list empty because the loop
            // needs step > 0.
            double min = bundle.getDouble("min");
            double max = bundle.getDouble("max");
            double step = bundle.getDouble("step");
            alarm.bank = bundle.getString("bank");
            // A new alarm starts from the "buying" extra; an edited alarm may replace it below.
            alarm.value = bundle.getDouble("buying");


            nameText.setText(alarm.code);

            String subname = bundle.getString("subtitle");
            if (subname != null && !subname.equals("")) {

                subNameText.setText(" / " + subname);

            }

            // An "id" extra means an existing alarm is being edited.
            if (bundle.getString("id") != null) {

                alarm.id = bundle.getString("id");
                alarm.sellBuy = bundle.getString("sellbuy");
                // The saved value is kept only if the stored alarm type ("atype") matches this
                // form's type; for example, a type 1 alarm opened in the type 2 form starts at 0.
                if (alarm.type == bundle.getInt("atype")) {

                    alarm.value = bundle.getDouble("value");

                } else {

                    alarm.value = 0;


                }
                valueInput.setText(FormatUtils.formatTrNumber(alarm.value, 0));
                // Only "sell" checks the selling radio; any other or null side leaves the layout's
                // default selection.
                if (alarm.sellBuy != null && alarm.sellBuy.equals("sell")) {
                    sellingRadio.setChecked(true);
                }

            }
            valueInput.setText(FormatUtils.formatTrNumber(alarm.value, 0));

            values = new ArrayList<String>();
            // Example: min 10, max 10.5 and step 0.25 add entries for 10, 10.25 and 10.5. The step
            // > 0 test stops the loop from running forever when step is 0 or negative.
            while (step > 0 && min <= max) {

                values.add(FormatUtils.formatTrDecimal(min, 0, true));

                min += step;
            }
            valuesList.setAdapter(new ValuesAdapter(getContext(), values));
            valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    valueInput.setText(values.get(position));
                }
            });

            // The save listener is attached only when isAdded() holds.
            saveButton.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {

        LoadingDialog loadingDialog = new DialogHelper().createLoadingDialog(this.getActivity());
        if (v.getId()== R.id.saveAlarm) {

            // Only type 1 takes its value from the text field at save time. Other types keep the
            // numpad value and must pass requirePro; when it returns false, the save stops and the
            // loading dialog is closed.
            if (alarm.type==1) {
                alarm.value = FormatUtils.parseTrNumber(valueInput.getText().toString());
            }else {
                if (!new UiHelper().requirePro(this.getBaseActivity(),false,R.string.pro_economic_alarm)){
                    loadingDialog.dismiss();
                    return;
                }
            }

            // The side always follows the buying radio at save time and overrides any "sellbuy"
            // extra read during editing.
            alarm.sellBuy = (buyingRadio.isChecked()) ? "buy" : "sell";


            // The two requests run in a chain: saveAlarm first, and only after it succeeds a
            // forced loadAlarms, so the repository's alarm list is refreshed before the success
            // dialog appears.
            AlarmRepository2 alarmContent = new AlarmRepository2(this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
                @Override
                public void onSuccess() {

                    // Results are posted to the UI thread. A null getActivity() means the fragment
                    // is no longer attached, and the chain stops there.
                    if (AddAlarmFragment.this.getActivity() == null) return;
                    AddAlarmFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlarmRepository2 alarmContent = new AlarmRepository2(AddAlarmFragment.this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    // Runs before the activity check, so the dialog closes even
                                    // when the fragment has been detached.
                                    loadingDialog.dismiss();

                                    if (AddAlarmFragment.this.getActivity() == null) return;
                                    AddAlarmFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            new DialogHelper().showSuccessDialog(AddAlarmFragment.this.getActivity(), AddAlarmFragment.this.getString(R.string.alarm_success), new DialogHelper.DialogCallback() {
                                                @Override
                                                public void onConfirm() {

                                                    // Both confirm and cancel close the host activity.
                                                    AddAlarmFragment.this.getActivity().finish();
                                                }

                                                @Override
                                                public void onCancel() {

                                                    AddAlarmFragment.this.getActivity().finish();
                                                }
                                            });
                                        }
                                    });

                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    if (AddAlarmFragment.this.getActivity() == null) return;
                                    AddAlarmFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            // The alarm is saved; only the list reload failed.
                                            new DialogHelper().showWarningDialog(AddAlarmFragment.this.getBaseActivity(), AddAlarmFragment.this.getString(R.string.error_unknown), new DialogHelper.DialogCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    AddAlarmFragment.this.getActivity().finish();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            alarmContent.loadAlarms(true);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // A failed save only closes the loading dialog; no message appears, and the
                    // form stays open for another try.
                    if (AddAlarmFragment.this.getActivity() == null) return;
                    AddAlarmFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });



                }
            });

            // Starts the save; everything after this happens in the callbacks above.
            alarmContent.saveAlarm(alarm, false, "");


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_alarm, container, false);
    }
}
