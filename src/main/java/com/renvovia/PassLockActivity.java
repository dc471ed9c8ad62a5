/*
 * Shows a passcode screen with two modes, chosen in onResume: unlock, where a four-digit entry is
 * checked against the stored profile passkey, and definition, where a new passcode is typed twice.
 * onResume loads the profile and calls setupKeypad, which wires the ten digit buttons and the back
 * button for the chosen mode. All of these handlers share enteredPasscode, confirmPasscode and
 * step, and show how many digits are entered by filling the four input boxes. A confirmed new
 * passcode is sent through ProfileService and is written to the profile only on success, while a
 * correct unlock opens MainActivity. The forget link asks PasscodeReminderService to send a
 * reminder to the profile's email.
 */
package com.renvovia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.feed2.ApiCallbacks;
import api.PasscodeReminderService;
import app.feed2.ProfileService;

import com.renvovia.alarmkur.R;
import com.onesignal.OneSignal;

import app.core.DialogHelper;
import app.data.UserProfile2;
import dialogs.LoadingDialog;

import java.util.HashMap;

public class PassLockActivity extends BaseActivity {


    /**
     * These are looked up by id in onCreate, but setupKeypad attaches its listeners through its
     * own getIdentifier lookups of the same b0 to b9 ids.
     */
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    ImageButton backButton;
    TextView errorText, titleText, forgetText;
    UserProfile2 profile;
    LoadingDialog requestDialog;
    /**
     * Set to true in onResume when the profile has no active passcode, and read by setupKeypad to
     * pick the definition or unlock handlers.
     */
    boolean isDefiningPasscode = false;
    /**
     * Holds the digits typed so far, at most four. In definition mode it is the first entry; in
     * unlock mode it is the current attempt.
     */
    String enteredPasscode = "";
    /**
     * The second entry during definition, compared with enteredPasscode once it reaches four
     * digits.
     */
    String confirmPasscode = "";
    // 1 = first entry, 2 = confirmation entry while defining a passcode
    int step = 1;

    /**
     * Called from onResume after profile is loaded, so the handlers can read it. Calling it again
     * replaces the listeners on the same views, because setOnClickListener keeps only one listener
     * per view.
     */
    void setupKeypad(){
        if (isDefiningPasscode) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits whichever entry belongs to the current step.
                    String currentPasscode = enteredPasscode;
                    if (step == 2) {
                        currentPasscode = confirmPasscode;
                    }

                    int length = currentPasscode.length();
                    // There is nothing to erase, and returning here also avoids looking up an
                    // input0 box.
                    if (length == 0) {
                        return;
                    }
                    // The box to clear is the one holding the last digit. With "73" entered,
                    // length 2 clears input2 and the entry becomes "7".
                    int inputResId = getResources().getIdentifier("input" + length, "id", getPackageName());
                    EditText passcodeInput = findViewById(inputResId);
                    passcodeInput.setText("");

                    currentPasscode = currentPasscode.substring(0, currentPasscode.length() - 1);
                    if (step == 2) {
                        confirmPasscode = currentPasscode;
                    } else {
                        enteredPasscode = currentPasscode;
                    }

                    errorText.setVisibility(View.GONE);
                }
            });

            for (int i = 0; i < 10; i++) {
                final int digit = i;
                // The buttons use ids b0 to b9, so the loop index is both the lookup suffix and
                // the digit that the button appends.
                int buttonResID = getResources().getIdentifier("b" + i, "id", getPackageName());
                View button = findViewById(buttonResID);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentPasscode = enteredPasscode;
                        if (step == 2) {
                            currentPasscode = confirmPasscode;
                        }

                        // length is the number of the box this digit will fill. A fifth press
                        // gives 5 and is ignored, which keeps each entry at four digits.
                        int length = currentPasscode.length() + 1;
                        if (length > 4) {
                            return;
                        }
                        errorText.setVisibility(View.GONE);

                        int inputResId = getResources().getIdentifier("input" + length, "id", getPackageName());
                        EditText passcodeInput = findViewById(inputResId);
                        passcodeInput.setText("*");

                        currentPasscode = currentPasscode + Integer.toString(digit);
                        if (step == 2) {
                            confirmPasscode = currentPasscode;
                        } else {
                            enteredPasscode = currentPasscode;
                        }

                        // The fourth digit completes an entry. After the first entry the screen
                        // switches to confirmation; after the second, the two entries are
                        // compared.
                        if (length == 4) {
                            if (step == 1) {
                                // Moving to step 2 makes later digit and back presses edit
                                // confirmPasscode, while enteredPasscode is kept for the
                                // comparison.
                                step++;
                                titleText.setText(getString(R.string.enter_passcode2));

                                for (int i = 1; i < 5; i++) {
                                    inputResId = getResources().getIdentifier("input" + i, "id", getPackageName());
                                    passcodeInput = findViewById(inputResId);
                                    passcodeInput.setText("");
                                }
                            }
                            else {
                                // On a mismatch, such as 1234 followed by 1243, both entries are
                                // discarded and entry restarts at step 1 with the error shown.
                                if (!enteredPasscode.equals(confirmPasscode)) {
                                    errorText.setText(getString(R.string.error_passcode_match));
                                    titleText.setText(getString(R.string.enter_passcode));
                                    errorText.setVisibility(View.VISIBLE);

                                    step = 1;
                                    enteredPasscode = "";
                                    confirmPasscode = "";

                                    for (int i = 1; i < 5; i++) {
                                        inputResId = getResources().getIdentifier("input" + i, "id", getPackageName());
                                        passcodeInput = findViewById(inputResId);
                                        passcodeInput.setText("");
                                    }
                                }
                                else {

                                    // The new passcode is sent to the server first. The local
                                    // profile changes only in onSuccess.
                                    HashMap<String, String> postDataParams = new HashMap<>();
                                    postDataParams.put("passkey", enteredPasscode);
                                    postDataParams.put("passcode", "on");

                                    requestDialog = new DialogHelper().createLoadingDialog(PassLockActivity.this);
                                    // Both callbacks wrap their work in runOnUiThread, so the
                                    // dialog and view updates run on the UI thread whichever
                                    // thread the callback arrives on.
                                    ProfileService profileService = new ProfileService(PassLockActivity.this, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestDialog.dismiss();
                                                    // Copies the server update into the local profile
                                                    // and saves it. The next onResume then sees
                                                    // passcodeOn set with a non-empty passkey and opens
                                                    // in unlock mode.
                                                    profile.passkey = enteredPasscode;
                                                    profile.passcodeOn = true;
                                                    passLockShown = true;

                                                    saveProfile(profile);

                                                    DialogHelper dialogHelper = new DialogHelper();
                                                    // Confirming and cancelling both close the screen.
                                                    dialogHelper.showSuccessDialog(PassLockActivity.this, getString(R.string.passcode_saved), new DialogHelper.DialogCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            finish();
                                                        }
                                                    });

                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // After a failure both entries keep their four
                                                    // digits, so digit presses are ignored until the
                                                    // back button removes one. Retyping that digit then
                                                    // repeats the comparison and the request.
                                                    requestDialog.dismiss();
                                                    new DialogHelper().showWarningDialog(PassLockActivity.this, getString(R.string.error_unknown), null);
                                                }
                                            });
                                        }
                                    });
                                    profileService.updateSettings(postDataParams);
                                }
                            }
                        }
                    }
                });
            }
        }
        else {
            // Unlock mode has a single entry, so this handler has no step handling.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentPasscode = enteredPasscode;

                    int length = currentPasscode.length();
                    if (length == 0) {
                        return;
                    }
                    int inputResId = getResources().getIdentifier("input" + length, "id", getPackageName());
                    EditText passcodeInput = findViewById(inputResId);
                    passcodeInput.setText("");

                    enteredPasscode = currentPasscode.substring(0, currentPasscode.length() - 1);
                    errorText.setVisibility(View.GONE);
                }
            });

            for (int i = 0; i < 10; i++) {
                final int digit = i;
                int buttonResID = getResources().getIdentifier("b" + i, "id", getPackageName());
                View button = findViewById(buttonResID);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentPasscode = enteredPasscode;

                        // As in definition mode, length is the box to fill, and any press beyond
                        // the fourth digit is ignored.
                        int length = currentPasscode.length() + 1;
                        if (length > 4) {
                            return;
                        }
                        errorText.setVisibility(View.GONE);

                        int inputResId = getResources().getIdentifier("input" + length, "id", getPackageName());
                        EditText passcodeInput = findViewById(inputResId);
                        passcodeInput.setText("*");

                        currentPasscode = currentPasscode + Integer.toString(digit);
                        enteredPasscode = currentPasscode;

                        if (length == 4) {
                            // The entry is compared with the locally stored passkey. With passkey
                            // "1234", pressing 1, 2, 3 and 4 opens MainActivity on selectedPage 2;
                            // any other four digits clear the boxes and show the error for a new
                            // attempt.
                            if (enteredPasscode.equals(profile.passkey)) {
                                passLockShown = true;

                                Intent intent = new Intent(PassLockActivity.this, MainActivity.class);
                                intent.putExtra("selectedPage", 2);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                enteredPasscode = "";

                                for (int i = 1; i < 5; i++) {
                                    inputResId = getResources().getIdentifier("input" + i, "id", getPackageName());
                                    passcodeInput = findViewById(inputResId);
                                    passcodeInput.setText("");
                                }
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with selectedPage 0 instead of the default back
        // handling, and finish removes this screen.
        Intent intent = new Intent(PassLockActivity.this, MainActivity.class);
        intent.putExtra("selectedPage", 0);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passlock);

        button0 = findViewById(R.id.b0);
        button1 = findViewById(R.id.b1);
        button2 = findViewById(R.id.b2);
        button3 = findViewById(R.id.b3);
        button4 = findViewById(R.id.b4);
        button5 = findViewById(R.id.b5);
        button6 = findViewById(R.id.b6);
        button7 = findViewById(R.id.b7);
        button8 = findViewById(R.id.b8);
        button9 = findViewById(R.id.b9);
        backButton = findViewById(R.id.back);
        errorText = findViewById(R.id.error);
        titleText = findViewById(R.id.title);
        forgetText = findViewById(R.id.forget);

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // profile is assigned only in onResume when requireLogin() is true, so it can
                // still be null here.
                if (profile == null) {
                    return;
                }
                requestDialog = new DialogHelper().createLoadingDialog(PassLockActivity.this);
                PasscodeReminderService reminderService = new PasscodeReminderService(PassLockActivity.this, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestDialog.dismiss();
                                DialogHelper dialogHelper = new DialogHelper();
                                // The success message appends the profile's email, which is the
                                // address the reminder was requested for.
                                dialogHelper.showSuccessDialog(PassLockActivity.this, getString(R.string.forgot_info) + " - " + profile.email, null);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure only closes the loading dialog and shows no message.
                                requestDialog.dismiss();
                            }
                        });
                    }
                });
                reminderService.sendReminder(profile.email);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The keypad is wired only when requireLogin() returns true. Otherwise this call sends
        // just a OneSignal tag under the key login.
        if (requireLogin()) {
            profile = getProfile();
            // Definition mode is chosen when the passcode is switched off or the passkey is null
            // or empty. The null check comes before equals, so a null passkey cannot throw here.
            if (!profile.passcodeOn || profile.passkey == null || profile.passkey.equals("")) {
                isDefiningPasscode = true;
                titleText.setText(getString(R.string.define_passcode));
            }
            setupKeypad();
        }
        else {
            OneSignal.sendTag("login", "investmentPasscode");
        }
    }
}
