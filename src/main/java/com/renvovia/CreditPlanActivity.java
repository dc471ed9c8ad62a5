/*
 * Shows a credit plan that is already held in the static ContentLoader.plan. onCreate binds the
 * views, and populatePlan writes the total, amount, taxes and interest rate into text views and
 * hands the fee rows to a FeedAdapter. The send button opens an e-mail dialog. Pressing Done there
 * stores the address in ContentLoader.formData and in saved settings, then submits the form
 * through a new ContentLoader while a loading dialog is shown. Pulling to refresh runs
 * populatePlan again, which reads the same static plan.
 */
package com.renvovia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.feed2.ApiCallbacks;
import app.feed2.ContentLoader;
import app.core.DialogHelper;
import app.core.UiHelper;
import app.feed.FeedAdapter;

import dialog.DialogBuilder;
import dialogs.LoadingDialog;

public class CreditPlanActivity extends BaseActivity {

    RecyclerView recyclerView;
    FeedAdapter adapter;
    Button sendPlanButton;
    SwipeRefreshLayout refreshLayout;
    /**
     * Plan figure views, found in onCreate; populatePlan writes into them, so they must be bound
     * before it runs.
     */
    TextView amountText, bsmvText, kkdfText, interestRateText, totalAmountText;

    /**
     * Reads ContentLoader.plan on every call, so the plan must be non-null before this screen is
     * created. It stops the refresh spinner first, which is how a pull to refresh ends. Money
     * fields go through UiHelper as TRY currency. Tax and fee use two decimals in the default
     * locale, so 18.5 shows as "18.50", or "18,50" under a comma locale. Interest gets a leading
     * percent sign, so 3.5 becomes "%3.50".
     */
    @SuppressLint("LongLogTag")
    void populatePlan() {
        refreshLayout.setRefreshing(false);
        totalAmountText.setText(UiHelper.formatCurrency(ContentLoader.plan.total, "TRY"));
        amountText.setText(UiHelper.formatCurrency(ContentLoader.plan.amount, "TRY"));
        bsmvText.setText(String.format("%.2f", ContentLoader.plan.bsmvTax));
        kkdfText.setText(String.format("%.2f", ContentLoader.plan.kkdfFee));
        interestRateText.setText("%" + String.format("%.2f", ContentLoader.plan.interest));

        // A fresh adapter on each call replaces the previous list contents.
        adapter = new FeedAdapter(this, ContentLoader.plan.fees);
        recyclerView.setAdapter(adapter);

        // Set again on every refresh; setOnClickListener replaces the previous listener, so clicks
        // never open more than one dialog.
        sendPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dialog asking for the e-mail address the plan is sent to
                        final DialogBuilder dialog = new DialogBuilder(CreditPlanActivity.this, R.style.CustomDialog).setLayout(R.layout.dialog_email)
                                .setTopColorRes(isDarkTheme() ? R.color.dark_bg_color : R.color.white)
                                .setTopTitleColor(isDarkTheme() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black))
                                .setTopTitle(getString(R.string.enter_your_email));
                        // Runs once the dialog layout exists and prefills the input with the saved
                        // e-mail, so an address typed earlier is offered again.
                        dialog.setViewInitializer(new DialogBuilder.ViewInitializer() {
                                    @Override
                                    public void initialize(final View v) {
                                        final EditText text = v.findViewById(R.id.input);
                                        text.setText(getEmail());
                                        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                // Only the Done action submits; any other editor
                                                // action falls through to return false with nothing
                                                // sent.
                                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                    // With formData null, the address is only saved
                                                    // locally and submitPlan receives null.
                                                    if (ContentLoader.formData != null) {
                                                        ContentLoader.formData.put("email", text.getText().toString());
                                                    }
                                                    // Saving here is what lets getEmail prefill both
                                                    // this dialog and the info screen later.
                                                    saveEmail(text.getText().toString());

                                                    DialogHelper dialogHelper = new DialogHelper();
                                                    // The loading dialog is created before the request.
                                                    // onSuccess closes it together with the e-mail
                                                    // dialog; onError closes it and warns, leaving the
                                                    // e-mail dialog open for another try.
                                                    final LoadingDialog loadingDialog = dialogHelper.createLoadingDialog(CreditPlanActivity.this);
                                                    // The load callbacks may arrive off the main thread,
                                                    // so each one posts its dialog work through
                                                    // runOnUiThread.
                                                    new ContentLoader(CreditPlanActivity.this, new ApiCallbacks.LoadCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Both dialogs close only on success; the user then
                                                                    // sees the confirmation alone.
                                                                    dialog.dismiss();
                                                                    loadingDialog.dismiss();
                                                                    DialogHelper dialogHelper = new DialogHelper();
                                                                    dialogHelper.showSuccessDialog(CreditPlanActivity.this, getString(R.string.credit_plan_sent), null);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            e.printStackTrace();
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    loadingDialog.dismiss();
                                                                    new DialogHelper().showWarningDialog(CreditPlanActivity.this, getString(R.string.error_unknown), null);
                                                                }
                                                            });
                                                        }
                                                    }).submitPlan(ContentLoader.formData);
                                                }
                                                // Returning false lets the keyboard's default Done
                                                // handling run as well, even after a submit.
                                                return false;
                                            }
                                        });
                                    }
                                });
                        dialog.show();
                    }
                });
            }
        });

    }

    /**
     * Views are found before populatePlan because it writes into them at once. The layout manager
     * is set before the first adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_plan);

        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeLayout);
        amountText = findViewById(R.id.amount);
        totalAmountText = findViewById(R.id.totalAmount);
        interestRateText = findViewById(R.id.interestRate);
        kkdfText = findViewById(R.id.kkdf);
        bsmvText = findViewById(R.id.bsmv);

        sendPlanButton = findViewById(R.id.sendPlan);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_title_credit_plan), true, "dark");


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        populatePlan();
        // The refresh listener is added after the first fill; each pull simply repeats it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {@Override public void onRefresh() {populatePlan();}});
    }
}
