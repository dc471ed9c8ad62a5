/*
 * Collects credit query inputs into the requestParams map: the "type" and "ctype" arguments, the
 * amount, an optional percentage, a term and an amount type. On continue it either calls
 * findCredits or loadCreditPlan on ContentLoader and opens FindCreditActivity or
 * CreditPlanActivity. onViewCreated builds the term options from ContentLoader's limits for the
 * "ctype" value (120 and 6 when no case matches) and wires the radios and numpad inputs so that
 * each change writes straight into requestParams. onClick makes each radio pair exclusive and
 * checks the amount before choosing a submit path, and the home button brings back the query form
 * when it has been hidden.
 */
package app.bank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.CreditPlanActivity;
import com.renvovia.FindCreditActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import app.core.UiHelper;
import app.feed2.ApiCallbacks;
import app.feed2.ContentLoader;
import app.cell.NumpadAmountDialog;
import app.core.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CreditFragment extends BaseFragment  implements  View.OnClickListener{

    LinearLayout promptArea;
    Spinner timeSpinner;
    EditText amountInput;
    EditText percentageInput;

    RecyclerView resultsList;


    LinearLayout queryLayout;

    Button continueButton;
    RadioButton totalRadio;

    RadioButton payingRadio;

    RadioButton findCreditRadio;
    RadioButton manualPromptRadio;



    /**
     * Sent as "type" by submitFindCredit; submitCreditPlan overwrites "type" with creditType in
     * its copy.
     */
    int calcType;

    String creditType;

    /**
     * Each entry is {label, month count as a string}, in the same order as the spinner options, so
     * a selected position maps back to its numeric value.
     */
    ArrayList<String[]> timeSlots;
    HashMap<String,String> requestParams;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // While the results are showing, home restores the query view and consumes the event;
            // otherwise the default handling runs.
            if (queryLayout.getVisibility() == View.GONE) {
                queryLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
                return true;
            }else {
                return super.onOptionsItemSelected(item);
            }

        }else{
            return super.onOptionsItemSelected(item);

        }


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        amountInput = view.findViewById(R.id.value);

        timeSpinner = view.findViewById(R.id.prompt);

        totalRadio = view.findViewById(R.id.forTotal);

        payingRadio = view.findViewById(R.id.forPaying);
        percentageInput = view.findViewById(R.id.promptValue);
        findCreditRadio = view.findViewById(R.id.findCredit);
        manualPromptRadio = view.findViewById(R.id.manuelPrompt);
        promptArea = view.findViewById(R.id.promptArea);
        queryLayout = view.findViewById(R.id.layoutQuery);

        resultsList = view.findViewById(R.id.recycler_view);

        continueButton = view.findViewById(R.id.continueBtn);



        totalRadio.setOnClickListener(this);
        payingRadio.setOnClickListener(this);
        findCreditRadio.setOnClickListener(this);
        manualPromptRadio.setOnClickListener(this);
        continueButton.setOnClickListener(this);


        requestParams = new HashMap<String,String>();


        // creditType must not be null, because a switch on a null String throws
        // NullPointerException.
        this.calcType = this.getArguments().getInt("type");
        this.creditType = this.getArguments().getString("ctype");

        // Defaults for a creditType that matches none of the three cases.
        int timeMax = 120, timeStep = 6;
        timeSlots = new ArrayList<String[]>();

        resultsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));


        switch (creditType) {
            case "home":

                timeMax = ContentLoader.homeLimits.timeMax;
                timeStep = ContentLoader.homeLimits.timeStep;
                break;
            case "car":

                timeMax = ContentLoader.carLimits.timeMax;
                timeStep = ContentLoader.carLimits.timeStep;
                break;
            case "need":

                timeMax = ContentLoader.needLimits.timeMax;
                timeStep = ContentLoader.needLimits.timeStep;
                break;
        }

        // Example: timeStep 6 and timeMax 120 give 20 slots, 6, 12, ... 120. A timeStep of zero or
        // less would keep this loop running, and timeMax below timeStep gives no slots.
        for (int i = timeStep; i <= timeMax; i += timeStep) {
            String[] timeSlot = {i + " Ay", Integer.toString(i)};
            timeSlots.add(timeSlot);
        }

        String[] timeStrings = new String[timeSlots.size()];
        for (int i = 0; i < timeSlots.size(); i++) {
            timeStrings[i] = timeSlots.get(i)[0];

        }

        timeSpinner.setOptions(timeStrings);


        // Amount type starts at "1"; the paying radio's listener sets "2" while it is checked and
        // "1" when it is cleared.
        requestParams.put("type", Integer.toString(this.calcType));

        requestParams.put("amounttype", "1");


        // No "time" entry exists until the spinner reports a selection; submitCreditPlan copies it
        // to "timeslot" only when it is present.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                requestParams.put("time", timeSlots.get(position)[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The percentage area is visible only while the manual prompt radio is checked.
        manualPromptRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    promptArea.setVisibility(View.VISIBLE);
                } else {

                    promptArea.setVisibility(View.GONE);



                }

            }
        });

        payingRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    requestParams.put("amounttype", "2");
                } else {

                    requestParams.put("amounttype", "1");


                }

            }
        });


        new UiHelper().bindNumberInput(this.getBaseActivity(), amountInput, "TRY", new NumpadAmountDialog.AmountListener() {
            @Override
            public void onAmountConfirmed(String key, String formatted) {

                // The amount is stored in normalized form; the continue check below tests this
                // stored string.
                requestParams.put("amount", UiHelper.normalizeNumber(key));
            }

            @Override
            public void onAmountSubmitted(String key, String formatted) {

            }
        });

        new UiHelper().bindNumberInput(this.getBaseActivity(), percentageInput, "percentage", new NumpadAmountDialog.AmountListener() {
            @Override
            public void onAmountConfirmed(String key, String formatted) {

                requestParams.put("perc", UiHelper.normalizeNumber(key));
            }

            @Override
            public void onAmountSubmitted(String key, String formatted) {

            }
        });

    }


    void submitCreditPlan() {
        // Works on a shallow copy, so "aver", "interest", "timeslot" and the replaced "type" never
        // reach requestParams. The copy still carries the raw "perc" and "time" keys as well.
        HashMap<String,String> params = (HashMap<String,String>) requestParams.clone();


        params.put("type", creditType);
        params.put("aver", "2");
        // Sent whenever a percentage has been confirmed, whatever the manual prompt radio now
        // shows.
        if (requestParams.get("perc") != null) {


            params.put("interest", requestParams.get("perc"));
        }

        if (requestParams.get("time") != null) {

            params.put("timeslot", requestParams.get("time"));

        }

        ContentLoader creditContent = new ContentLoader(this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

                // The intent carries no extras.
                Intent intent = new Intent(getActivity(), CreditPlanActivity.class);

                startActivity(intent);


            }

            @Override
            public void onError(Exception e) {

            }
        });

        creditContent.loadCreditPlan(params);


    }

    /**
     * Sends requestParams itself, so "type" here is calcType and the keys stay "perc" and "time"
     * as stored.
     */
    void submitFindCredit() {
        ContentLoader creditContent = new ContentLoader(this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {

                Intent intent = new Intent(getActivity(), FindCreditActivity.class);

                startActivity(intent);


            }

            @Override
            public void onError(Exception e) {

            }
        });

        creditContent.findCredits(requestParams);

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Each radio click checks the tapped button and unchecks its partner, which keeps each
            // pair exclusive.
            case R.id.manuelPrompt:
                findCreditRadio.setChecked(false);
                manualPromptRadio.setChecked(true);
                break;
            case R.id.findCredit:
                findCreditRadio.setChecked(true);
                manualPromptRadio.setChecked(false);
                break;
            case R.id.continueBtn:

                // A missing amount or the exact string "0" stops the submit with a warning; only
                // that exact string counts as zero.
                if (requestParams.get("amount") == null || requestParams.get("amount").equals("0")) {
                    new DialogHelper().showWarningDialog(this.getBaseActivity(), "Miktar boş olamaz", new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    return;
                }

                // The find request runs when its radio is checked; otherwise the plan request
                // runs, whatever the manual prompt state.
                if (findCreditRadio.isChecked()) {

                    submitFindCredit();
                } else {
                    submitCreditPlan();
                }
                break;

            case R.id.forTotal:
                totalRadio.setChecked(true);
                payingRadio.setChecked(false);
                break;

            case R.id.forPaying:
                totalRadio.setChecked(false);
                payingRadio.setChecked(true);
                break;


        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_credit, container, false);
    }
}
