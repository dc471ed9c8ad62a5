/*
 * Info and feedback screen. loadInfo fetches survey settings from SupportRepository and puts the
 * first two questions on the radio buttons. It also builds one row per linked app, with its name,
 * an icon loaded by Picasso and a button that opens its URL. onClick opens help in a web view or
 * the store page for rating. It can also send the e-mail, message and chosen answers to
 * SupportRepository and report the result in a dialog.
 */
package com.renvovia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;

import app.feed2.ApiCallbacks;
import app.feed2.SupportRepository;
import app.core.DialogHelper;
import app.data.SurveyResponse;

import java.util.HashMap;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

    EditText emailInput, messageInput;
    Button sendButton, rateButton, helpButton;
    RadioButton choice1Radio, choice2Radio;
    LinearLayout otherAppsLayout;
    SurveyResponse info;

    void loadInfo() {
        new SupportRepository(this, new ApiCallbacks.LoadCallback() {@Override public void onSuccess() {

            // Assigned on the callback's thread before posting; the posted runnable reads the
            // field.
            info = SupportRepository.settings;
            runOnUiThread(new Runnable() {@Override public void run() {

                // Needs at least two questions, or get(1) throws IndexOutOfBoundsException.
                choice1Radio.setText(info.questions.get(0));
                choice2Radio.setText(info.questions.get(1));

                // Cleared first so that a repeated load does not add duplicate rows.
                otherAppsLayout.removeAllViews();
                for (final SurveyResponse.SurveyLink link: info.links) {

                    View v = getLayoutInflater().inflate(R.layout.row_other_app, null);
                    ((TextView)v.findViewById(R.id.title)).setText(link.name);
                    // fit() scales each icon to the ImageView's measured bounds.
                    Picasso.with(InfoActivity.this.getApplicationContext()).load(link.icon).fit().into((ImageView) v.findViewById(R.id.image));

                    v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button captures its own link through the final loop variable,
                            // so it opens that row's URL.
                            Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(link.url));
                            InfoActivity.this.startActivity(browse);
                        }
                    });

                    otherAppsLayout.addView(v);
                }
                // Width and visibility are set only after all rows are added.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                otherAppsLayout.setLayoutParams(lp);
                otherAppsLayout.invalidate();
                otherAppsLayout.setVisibility(View.VISIBLE);
            }});
        }
        // On error nothing changes and the links section is not made visible.
        @Override public void onError(Exception e) {}
        }).loadSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpBtn:
                // The help page path is added to the API base. A base of five characters or fewer
                // counts as unset, and a built-in default base is used instead.
                startActivity(new Intent(this, ActivityWebView.class).putExtra("url", (getApiUrl().length() > 5 ? getApiUrl() : "http://api.example") + "/yardim.html"));
                break;
            case R.id.rateBtn:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvovia.alarmkur")));
                break;
            case R.id.sendBtn:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", emailInput.getText().toString());
                params.put("text", messageInput.getText().toString());
                // Each checked answer is added with a leading space. Only "Yes" checked gives "
                // Yes", both give " Yes No", and none gives an empty string.
                String question = "";
                if (choice1Radio.isChecked()) {
                    question = " " + choice1Radio.getText().toString();
                }
                if (choice2Radio.isChecked()) {
                    question = question + " " + choice2Radio.getText().toString();
                }
                params.put("question", question);

                // Both results post to the UI thread before touching views or dialogs.
                new SupportRepository(InfoActivity.this, new ApiCallbacks.LoadCallback() {@Override public void onSuccess() {runOnUiThread(new Runnable() {@Override public void run() {
                    hideKeyboard();
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showSuccessDialog(InfoActivity.this, getString(R.string.feedback_ok), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // The message is cleared whether the dialog is confirmed or cancelled;
                            // the e-mail stays.
                            messageInput.setText("");
                        }

                        @Override
                        public void onCancel() {
                            messageInput.setText("");
                        }
                    });
                }});
                }@Override public void onError(final Exception e) {runOnUiThread(new Runnable() {@Override public void run() {
                    DialogHelper dialogHelper = new DialogHelper();
                    // The warning shows the exception's own message text.
                    dialogHelper.showWarningDialog(InfoActivity.this, e.getMessage(), null);
                }});
                }}).submitMessage(params);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_info), true, "dark");

        emailInput = findViewById(R.id.email);
        sendButton = findViewById(R.id.sendBtn);
        rateButton = findViewById(R.id.rateBtn);
        helpButton = findViewById(R.id.helpBtn);
        messageInput = findViewById(R.id.message);
        choice1Radio = findViewById(R.id.choice1);
        choice2Radio = findViewById(R.id.choice2);
        otherAppsLayout = findViewById(R.id.otherApps);
        sendButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        // Prefilled with the address that the credit plan dialog saves.
        emailInput.setText(getEmail());
        loadInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }
}
