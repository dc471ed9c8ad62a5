/*
 * Runs the account settings screen: it loads the user's profile and option lists through
 * ProfileService, fills the views, and sends each later change back to the server. onCreate binds
 * the views and starts loadSettings, and listeners are attached only once that load succeeds. The
 * ignoreChanges flag keeps view updates made by the code from being sent as user edits. A password
 * dialog must succeed before password edits are accepted and before a data reset runs. Avatar
 * upload goes through the camera or gallery and onActivityResult, and phone numbers get a code
 * check. Each request reassigns the inherited loadingDialog field, and its callbacks dismiss that
 * field.
 */
package com.renvovia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.cell.ProPackageCell;
import app.core.ApiUrls;
import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.UserProfile2;
import app.feed2.ApiCallbacks;
import services.PasswordService;
import app.feed2.ProfileService;

import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import dialogs.ListDialogBuilder;
import dialogs.ModalDialogBuilder;
import dialogs.LoadingDialog;

/**
 * Also acts as the click listener for the buttons registered in onCreate; onClick dispatches on
 * the view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references stay null until onCreate binds them, so loadSettings and the click handlers
     * depend on onCreate having run first.
     */
    Button saveButton, uploadButton, gsmSaveButton, filterCommentButton, blocksButton, deleteAccountButton, resetInvestmentsButton, addLinkButton, logoutButton;
    Avatar avatarView;
    Spinner privacySpinner, notifPortfolioSpinner, notifTimeSpinner, notifInvestmentSpinner;
    /**
     * Raw ArrayAdapter types; each successful load replaces them with new ArrayAdapter<String>
     * instances built from the option titles the service returns.
     */
    ArrayAdapter privacyAdapter, investmentAdapter, portfolioAdapter, notifTimeAdapter;
    EditText link, email, phone, password, username;
    AlertDialog.Builder alertBuilder;
    SwitchCompat blindSwitch, darkThemeSwitch, notifEmailSwitch, notifNewsSwitch, notifSignalSwitch, notifSmsSwitch, commentGroupSwitch, notifFollowerSwitch, verifiedProtectSwitch;
    /**
     * Starts as an empty UserProfile2 from onCreate and is replaced by ProfileService.userProfile
     * after each successful load; saveAccountChanges compares the edit fields against it, and the
     * filter dialog changes its sfilterFlags in place.
     */
    UserProfile2 userSettings;
    LinearLayout addLinkView, proCell;
    ProPackageCell proPackageView;
    /**
     * passwordConfirmed stops the password field from reopening the confirm dialog once a check
     * has passed; ignoreChanges starts true so nothing is sent before loading finishes;
     * deleteAfterConfirm tells the confirm callback to run resetData after a valid password.
     */
    boolean passwordConfirmed = false, ignoreChanges = true, deleteAfterConfirm = false;
    /**
     * Holds the reset action for resetData until the password check succeeds; it is only read when
     * deleteAfterConfirm is true.
     */
    String pendingAction;

    /**
     * Request code 1 is matched in onActivityResult, which reads the small preview bitmap that the
     * capture intent returns in its extras.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can handle the capture intent, startActivityForResult would throw,
        // so the tap does nothing in that case.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }

    /**
     * Request code 2001 routes the picked image's content Uri to the gallery branch of
     * onActivityResult.
     */
    public void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), 2001);
    }

    /**
     * Shows a modal that asks for the current password, checks it with PasswordService, and on
     * success either just unlocks the password field or continues with a pending data reset. The
     * modal cannot be cancelled, so it only closes through its positive button.
     */
    void confirmPassword() {
        ModalDialogBuilder dialog = (ModalDialogBuilder) new ModalDialogBuilder(this, R.style.EditTextTintTheme)
                .setHeaderColor(R.color.white)
                .setTitle(R.string.confirm_pass_title)
                .setDescription(R.string.confirm_pass_desc)
                .setIcon(R.drawable.settings)
                .setHeight(224)
                .setCancelable(false);

        dialog.setPositiveButton(getString(R.string.modal_message_ok), new ModalDialogBuilder.InputCallback() {
            @Override
            public void onInput(String input) {
                // An empty entry counts as giving up: the typed new password is cleared and any
                // pending reset is dropped, so focusing or typing in the password field asks
                // again.
                if (input == null || input.length() == 0) {
                    password.setText("");
                    deleteAfterConfirm = false;
                } else {
                    // The loading dialog goes into the shared field, so the callbacks below
                    // dismiss this one unless another request replaces it first.
                    loadingDialog = new DialogHelper().createLoadingDialog(SettingsActivity.this);

                    PasswordService passwordService = new PasswordService(SettingsActivity.this, new ApiCallbacks.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            // The result is read from a static field on PasswordService after
                            // onSuccess, not passed to the callback, so onSuccess means the
                            // request finished, not that the password matched.
                            if (!PasswordService.passwordValid) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();

                                        DialogHelper dialogHelper = new DialogHelper();
                                        dialogHelper.showWarningDialog(SettingsActivity.this, getString(R.string.invalid_pass), new DialogHelper.DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                hideKeyboard();
                                            }

                                            @Override
                                            public void onCancel() {
                                                hideKeyboard();
                                            }
                                        });
                                        // After a wrong password the new-password text and the
                                        // reset request are both discarded, so the user has to
                                        // start the action again.
                                        password.setText("");
                                        deleteAfterConfirm = false;
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        hideKeyboard();
                                    }
                                });
                                // From here on the focus and text listeners set up in onCreate no
                                // longer open this dialog for the rest of this activity's life.
                                passwordConfirmed = true;

                                // Only requestDataReset sets this flag, so opening the dialog from
                                // the password field never triggers resetData.
                                if (deleteAfterConfirm) {
                                    // The service reports only success or failure; on success the
                                    // flag is cleared so a later password check does not repeat
                                    // the reset.
                                    ProfileService profileService = new ProfileService(SettingsActivity.this, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            deleteAfterConfirm = false;
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new DialogHelper().showWarningDialog(SettingsActivity.this, getString(R.string.error_unknown), null);
                                                }
                                            });
                                        }
                                    });

                                    // Sends the stored action, "all" or "investments", which
                                    // requestDataReset set before opening the dialog.
                                    profileService.resetData(pendingAction);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            // A failed check request also clears deleteAfterConfirm, so a network
                            // error never leaves a reset waiting for the next successful check.
                            error.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    deleteAfterConfirm = false;
                                    new DialogHelper().showWarningDialog(SettingsActivity.this, getString(R.string.error_unknown), null);
                                }
                            });
                        }
                    });

                    passwordService.verifyPassword(input);
                }
            }
        }).show();
    }

    /**
     * The action string is kept until the password is confirmed and is then passed to
     * resetData. It is "all" from the delete-account button and "investments" from the reset
     * button.
     */
    public void requestDataReset(String actionToDelete) {
        pendingAction = actionToDelete;
        // Both fields must be set before confirmPassword runs, because its success callback reads
        // them; the dialog opens even when passwordConfirmed is already true, so every reset asks
        // for the password again.
        deleteAfterConfirm = true;
        confirmPassword();
    }

    /**
     * Loads the profile and option lists, then, on the UI thread, fills every view and attaches
     * the change listeners. It can run several times (onCreate, onResume, after a failed spinner
     * save or an avatar upload), and each run builds new adapters and listeners that replace the
     * old ones.
     */
    public void loadSettings() {
        final LoadingDialog dialog = new DialogHelper().createLoadingDialog(this);
        // Set before the request so that views updated during the load, while listeners from an
        // earlier load are still attached, do not send their values back to the server.
        ignoreChanges = true;

        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        // The profile comes from a static field that ProfileService fills before
                        // calling onSuccess; it is handed to saveProfile at once so other screens
                        // can see the fresh values.
                        userSettings = ProfileService.userProfile;
                        saveProfile(userSettings);

                        // A new ProPackageCell is built each time and the container is cleared
                        // first, so repeated loads do not stack several cells.
                        proPackageView = new ProPackageCell(proCell.getContext());
                        proPackageView.setProPackageItem(ProfileService.proCellInfo);
                        proPackageView.setBaseActivity(SettingsActivity.this);
                        proCell.removeAllViews();
                        proCell.addView(proPackageView);

                        // Only accounts with purchased set see the link editor; others get the
                        // add-link button, which leads to the pro prompt in onClick.
                        if (userSettings.purchased) {
                            addLinkView.setVisibility(View.VISIBLE);
                            addLinkButton.setVisibility(View.GONE);

                            // An empty stored link leaves whatever text the field already has
                            // instead of setting an empty string.
                            if (userSettings.link.length() > 0) {
                                link.setText(userSettings.link);
                            }
                        } else {
                            addLinkView.setVisibility(View.GONE);
                            addLinkButton.setVisibility(View.VISIBLE);
                        }

                        // An empty avatar string means no uploaded image, so the bundled profile
                        // drawable is shown.
                        if (userSettings.avatar.equals("")) {
                            avatarView.setAvatarDefault(getResources().getDrawable(R.drawable.profil));
                        } else {
                            avatarView.setAvatarImage(userSettings.avatar);
                        }

                        // Shows the blocked count followed by the localized word and two trailing
                        // spaces, for example 3 becomes "3 " plus that word plus two spaces.
                        blocksButton.setText(userSettings.block + " " + getString(R.string.person) + "  ");
                        email.setText(userSettings.email);
                        username.setText(userSettings.username);

                        // Each option list is copied into a String array of titles in server
                        // order; the array position is what the spinners later turn into the saved
                        // value.
                        String[] privacyOptions = new String[ProfileService.privacySettings.size()];
                        for (int i = 0; i < ProfileService.privacySettings.size(); i++) {
                            privacyOptions[i] = ProfileService.privacySettings.get(i).title;
                        }

                        String[] reportOptions = new String[ProfileService.reportSettings.size()];
                        for (int i = 0; i < ProfileService.reportSettings.size(); i++) {
                            reportOptions[i] = ProfileService.reportSettings.get(i).title;
                        }

                        String[] timeOptions = new String[ProfileService.timeSettings.size()];
                        for (int i = 0; i < ProfileService.timeSettings.size(); i++) {
                            timeOptions[i] = ProfileService.timeSettings.get(i).title;
                        }

                        privacyAdapter = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_text, privacyOptions);

                        privacySpinner.setAdapter(privacyAdapter);
                        // On finger lift, requirePro is asked whether the user may change this
                        // option; returning true consumes the touch so the spinner does not open
                        // for users it rejects.
                        privacySpinner.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (!new UiHelper().requirePro(SettingsActivity.this, false, 0))
                                        return true;
                                }

                                return false;
                            }
                        });

                        privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Spinner positions start at 0 while the stored values start at 1,
                                // so position 0 is saved as "1" and position 2 as "3".
                                if (!ignoreChanges) {
                                    saveSetting("privacy", Integer.toString(i + 1));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // The investment and portfolio spinners get separate adapters over the
                        // same reportOptions array, so both offer the same choices.
                        investmentAdapter = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_text, reportOptions);

                        notifInvestmentSpinner.setAdapter(investmentAdapter);

                        notifInvestmentSpinner.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    // Same gate as the privacy spinner, but a string resource is
                                    // passed here, while the privacy check passes 0.
                                    if (!new UiHelper().requirePro(SettingsActivity.this, false, R.string.pro_notif_investment))
                                        return true;
                                }

                                return false;
                            }
                        });

                        notifInvestmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (!ignoreChanges) {
                                    saveSetting("reportInvestment", Integer.toString(i + 1));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        portfolioAdapter = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_text, reportOptions);

                        notifPortfolioSpinner.setAdapter(portfolioAdapter);

                        notifPortfolioSpinner.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    if (!new UiHelper().requirePro(SettingsActivity.this, false, R.string.pro_notif_portfolio))
                                        return true;
                                }

                                return false;
                            }
                        });

                        notifPortfolioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (!ignoreChanges) {
                                    saveSetting("reportPortfolio", Integer.toString(i + 1));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // The time spinner has no touch gate, so any user can change it.
                        notifTimeAdapter = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_text, timeOptions);

                        notifTimeSpinner.setAdapter(notifTimeAdapter);

                        notifTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (!ignoreChanges) {
                                    saveSetting("notifTime", Integer.toString(i + 1));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Stored values are 1-based, so a privacy value of 2 selects position 1.
                        // Selection changes that arrive while ignoreChanges is still true are not
                        // saved.
                        privacySpinner.setSelection(userSettings.privacy - 1);
                        notifPortfolioSpinner.setSelection(userSettings.reportPortfolio - 1);
                        notifInvestmentSpinner.setSelection(userSettings.reportInvestment - 1);
                        notifTimeSpinner.setSelection(userSettings.notifTime - 1);
                        notifEmailSwitch.setChecked(userSettings.notifEmail);
                        notifFollowerSwitch.setChecked(userSettings.notifFollower);
                        verifiedProtectSwitch.setChecked(userSettings.verifiedProtect);
                        notifSmsSwitch.setChecked(userSettings.notifSms);
                        notifSignalSwitch.setChecked(userSettings.notifSignal);
                        notifNewsSwitch.setChecked(userSettings.notifNews);
                        commentGroupSwitch.setChecked(userSettings.sgroup);
                        phone.setText(userSettings.phone);

                        // A missing or empty stored phone shows the prefix "+90" so the user only
                        // types the rest of the number.
                        if (userSettings.phone == null || userSettings.phone.equals(""))
                            phone.setText("+90");

                        blindSwitch.setChecked(userSettings.cblind);
                        darkThemeSwitch.setChecked(userSettings.nightMode);

                        // Switch listeners are attached only after setChecked has set the loaded
                        // values, so that first setting does not call them; on a reload the old
                        // listeners are still attached, and ignoreChanges keeps them from saving.
                        notifEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(notifEmailSwitch, "notifEmail", value);
                            }
                        });

                        notifSmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(notifSmsSwitch, "notifSMS", value);
                            }
                        });

                        notifSignalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(notifSignalSwitch, "notifSignal", value);
                            }
                        });

                        notifNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(notifNewsSwitch, "notifNews", value);
                            }
                        });

                        commentGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(commentGroupSwitch, "sgroup", value);
                            }
                        });

                        notifFollowerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(notifFollowerSwitch, "notifFollower", value);
                            }
                        });

                        // This gate runs on every touch event, not only on finger lift, and
                        // consuming all of them keeps users that requirePro rejects from toggling
                        // the switch.
                        verifiedProtectSwitch.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (!new UiHelper().requirePro(SettingsActivity.this, false, R.string.pro_verify))
                                    return true;

                                return false;
                            }
                        });

                        verifiedProtectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                saveSwitchSetting(verifiedProtectSwitch, "verifiedProtect", value);
                            }
                        });

                        blindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                // The local profile is updated and saved even when
                                // saveSwitchSetting returned early because ignoreChanges was set.
                                saveSwitchSetting(blindSwitch, "cblind", value);
                                userSettings.cblind = value;
                                saveProfile(userSettings);
                            }
                        });

                        darkThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                                // Switching the theme sends the change, stores nightMode locally,
                                // then starts ActivitySplash and finishes this screen so the app
                                // is rebuilt with the new theme.
                                saveSwitchSetting(darkThemeSwitch, "nmode", value);

                                userSettings.nightMode = value;
                                saveProfile(userSettings);

                                // The restart is not tied to the server response, so it happens
                                // even if the request later fails.
                                Intent i = new Intent(SettingsActivity.this, ActivitySplash.class);
                                startActivity(i);
                                finish();
                            }
                        });

                        // Short delay to prevent call server when onCheckedChanged() fires
                        // during initialization.
                        final Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Until this runs, spinner and switch changes are not sent, so a
                                // change the user makes in the first 1500 ms after loading shows
                                // on screen but is never saved.
                                ignoreChanges = false;
                            }
                        }, 1500);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // A failed load only closes the loading dialog; the views keep their old values
                // and ignoreChanges stays true, so later spinner and switch changes are not sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                error.printStackTrace();
            }
        });

        profileService.loadSettings();
    }

    /**
     * Sends one on/off setting and, if the request fails, flips the switch back without sending
     * that flip. Called from every switch listener, so the ignoreChanges check here covers all of
     * them.
     */
    void saveSwitchSetting(final SwitchCompat switchCompat, String key, boolean value) {
        if (ignoreChanges)
            return;

        // Kept as a final copy so the error callback can restore the state the switch had before
        // this change.
        final boolean originalValue = value;
        // The server gets the words "on" and "off", not true and false: turning news on sends
        // notifNews=on.
        String stringValue = value ? "on" : "off";

        HashMap<String, String> data = new HashMap<>();
        data.put(key, stringValue);

        loadingDialog = new DialogHelper().createLoadingDialog(this);

        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may be finishing after the dark-theme switch restarts the
                        // app, so the dialog is only dismissed while the activity is still alive.
                        if (!isFinishing())
                            loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                loadingDialog.dismiss();
                // ignoreChanges is set before the revert so that the listener, which fires again
                // on setChecked, returns early instead of sending the old value.
                ignoreChanges = true;
                switchCompat.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the user turns SMS notifications on (true), the request fails,
                        // and the switch is set back to off (false).
                        switchCompat.setChecked(!originalValue);
                    }
                });

                final Handler handler = new Handler(Looper.getMainLooper());

                // Changes are accepted again after 500 ms, which gives the posted revert time to
                // run while the flag still blocks it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreChanges = false;
                    }
                }, 500);

                error.printStackTrace();
            }
        });

        profileService.updateSettings(data);
    }

    /**
     * Builds a map of only the account fields that differ from the loaded profile, plus the
     * password when one was typed, and sends it in one updateSettings call.
     */
    void saveAccountChanges() {
        HashMap<String, String> data = new HashMap<>();

        // A null stored value counts as changed, so the field is sent. If the stored email matches
        // the field, it is left out; an edited username is sent.
        if (userSettings.email == null || !userSettings.email.equals(email.getText().toString()))
            data.put("email", email.getText().toString());

        if (userSettings.username == null || !userSettings.username.equals(username.getText().toString()))
            data.put("username", username.getText().toString());

        if (userSettings.link == null || !userSettings.link.equals(link.getText().toString()))
            data.put("link", link.getText().toString());

        // The password is sent only when non-empty; editing it first requires a passed
        // confirmPassword, which the field's listeners enforce.
        if (!password.getText().toString().equals(""))
            data.put("password", password.getText().toString());

        // Even when no field differs, the empty map is still passed to updateSettings and the
        // success dialog is shown.
        loadingDialog = new DialogHelper().createLoadingDialog(this);
        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        try {
                            DialogHelper dialogHelper = new DialogHelper();
                            // Any exception while showing the success dialog is caught and only
                            // printed, so a failure here does not crash the screen.
                            dialogHelper.showSuccessDialog(SettingsActivity.this, getString(R.string.success_settings), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        });

        profileService.updateSettings(data);
    }

    /**
     * Stores the comment filter as one JSON string: a map like k1 to "true" and k2 to "false" is
     * sent as the single sfilter value.
     */
    void saveFilter(Map filterMap) {
        HashMap<String, String> data = new HashMap<>();
        data.put("sfilter", new Gson().toJson(filterMap));

        loadingDialog = new DialogHelper().createLoadingDialog(this);

        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showSuccessDialog(SettingsActivity.this, getString(R.string.success_settings), null);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                loadingDialog.dismiss();
            }
        });

        profileService.updateSettings(data);
    }

    /**
     * Sends one key/value setting from the spinners; on failure it reloads all settings so the
     * spinners go back to what the server holds.
     */
    void saveSetting(String key, String value) {
        HashMap<String, String> data = new HashMap<>();
        data.put(key, value);

        loadingDialog = new DialogHelper().createLoadingDialog(this);
        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                loadingDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadSettings sets ignoreChanges before rebuilding, so resetting the
                        // spinner selections does not send them again.
                        loadSettings();
                    }
                });
                error.printStackTrace();
            }
        });

        profileService.updateSettings(data);
    }

    /**
     * Sends the phone number to the SMS URL, then either shows the server's message or asks for
     * the code that was sent and checks it with verifyPhone. An empty field sends nothing.
     */
    void savePhone() {
        if (phone.getText().toString().equals(""))
            return;

        HashMap<String, String> data = new HashMap<>();
        data.put("phone", phone.getText().toString());

        loadingDialog = new DialogHelper().createLoadingDialog(this);

        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        try {
                            // The server's update response has an already field; a value of 1
                            // means only its message is shown and no code is asked for.
                            if (ProfileService.updateResponse.getInt("already") == 1) {
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showInfoDialog(SettingsActivity.this, ProfileService.updateResponse.getString("message"), null);
                            } else {
                                // This modal asks for the code; it is final because its own error
                                // callback changes its message and shows it again.
                                final ModalDialogBuilder dialog = (ModalDialogBuilder) ((ModalDialogBuilder) new ModalDialogBuilder(SettingsActivity.this, R.style.EditTextTintTheme)
                                        .setHeaderColor(R.color.white)
                                        .setMessageText(ProfileService.updateResponse.getString("message"))
                                        .setHint("")
                                        .setIcon(R.drawable.settings))
                                        .setHeight(224)
                                        .setCancelable(false);

                                dialog.setPositiveButton(getString(R.string.modal_message_ok), new ModalDialogBuilder.InputCallback() {
                                    @Override
                                    public void onInput(String input) {
                                        // An empty entry clears the password field and shows the
                                        // invalid-password warning rather than a phone message.
                                        if (input == null || input.length() == 0) {
                                            password.setText("");
                                            DialogHelper dialogHelper = new DialogHelper();
                                            dialogHelper.showWarningDialog(SettingsActivity.this, getString(R.string.invalid_pass), null);
                                        } else {
                                            loadingDialog = new DialogHelper().createLoadingDialog(SettingsActivity.this);

                                            ProfileService verifyProfileService =
                                                    new ProfileService(SettingsActivity.this, new ApiCallbacks.LoadCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    loadingDialog.dismiss();
                                                                    try {
                                                                        DialogHelper dialogHelper = new DialogHelper();
                                                                        // The success text comes from
                                                                        // ProfileService.verifiedResponse; if it has no
                                                                        // message, the exception is printed and only the
                                                                        // keyboard is hidden.
                                                                        dialogHelper.showSuccessDialog(SettingsActivity.this, ProfileService.verifiedResponse.getString("message"), null);
                                                                    } catch (JSONException je) {
                                                                        je.printStackTrace();
                                                                    }

                                                                    hideKeyboard();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(final Exception error) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On failure the same modal is shown again with the
                                                                    // error's message, so the user can retry the code
                                                                    // without a new SMS request.
                                                                    dialog.setMessageText(error.getMessage());
                                                                    loadingDialog.dismiss();
                                                                    hideKeyboard();
                                                                    dialog.show();
                                                                }
                                                            });
                                                        }
                                                    });

                                            // The entered code and the number still in the phone
                                            // field are sent together, so editing the field in
                                            // between changes which number is checked.
                                            verifyProfileService.verifyPhone(input, phone.getText().toString());
                                        }
                                    }
                                });

                                dialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                loadingDialog.dismiss();
                error.printStackTrace();
            }
        });

        profileService.updateProfile(data, ApiUrls.smsSendUrl);
    }

    /**
     * Uploads the chosen bitmap and, on success, reloads the settings so the avatar view shows the
     * new image.
     */
    public void uploadAvatar(Bitmap bitmap) {
        loadingDialog = new DialogHelper().createLoadingDialog(this);

        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadSettings creates its own local loading dialog, so dismissing the
                        // shared field here closes only the upload dialog.
                        loadSettings();

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showSuccessDialog(SettingsActivity.this, getString(R.string.title_success), null);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        new DialogHelper().showWarningDialog(SettingsActivity.this, getString(R.string.error_unknown), null);
                    }
                });
            }
        });

        profileService.uploadAvatar(bitmap);
    }

    /**
     * Offers gallery or camera; the item positions decide the branch, so changing the list order
     * means changing the index checks below.
     */
    void showPhotoChooser() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.upload_myphoto));
        items.add(getString(R.string.upload_camera));

        final ListDialogBuilder dialog = (ListDialogBuilder) new ListDialogBuilder(this, R.style.CustomDialog)
                .setHeaderColor(R.color.white)
                .setTitle(R.string.upload_choose)
                .setTitleColor(R.color.dark_blue_grey);

        dialog.setItems(items, new ListDialogBuilder.ItemCallback<String>() {
            @Override
            public void onSelect(int index, String item) {
                if (index == 0) {
                    openGallery();
                } else if (index == 1) {
                    openCamera();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The capture intent without an output Uri returns only a small preview bitmap under
            // the extras key "data".
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            try {
                Bitmap scaledBitmap = scaleImage(bitmap);
                // scaleImage may return null, and then the unscaled bitmap is uploaded.
                uploadAvatar(scaledBitmap != null ? scaledBitmap : bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;

            try {
                // The picked image is read through the content resolver from its Uri; a missing
                // file is caught and printed, and no upload is made.
                Uri imageUri = data.getData();
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(imageStream);
                Bitmap scaledBitmap = scaleImage(bitmap);
                uploadAvatar(scaledBitmap != null ? scaledBitmap : bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case matches a button registered in onCreate; both the delete and the reset button
        // go through requestDataReset, which asks for the password first.
        switch (view.getId()) {
            case R.id.saveBtn:
                saveAccountChanges();
                break;
            case R.id.uploadBtn:
                showPhotoChooser();
                break;
            case R.id.logoutBtn:
                // The logout button calls restartApp.
                restartApp();
                break;
            case R.id.gsmSaveBtn:
                savePhone();
                break;
            case R.id.deleteAccountBtn:
                requestDataReset("all");
                break;
            case R.id.addLinkBtn:
                // The add-link button only shows the pro prompt; passing true here differs from
                // the gates in loadSettings, which pass false.
                new UiHelper().requirePro(SettingsActivity.this, true, R.string.pro_add_link);
                break;
            case R.id.blocks:
                Intent blockListIntent = new Intent(this, BlockedsActivity.class);
                startActivity(blockListIntent);
                break;
            case R.id.filterCommentBtn:
                // Shows the comment filter choices as a checklist built from the loaded profile,
                // then on OK sends them to saveFilter.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);

                // The dialog starts from the flags in userSettings, and each tap writes straight
                // back into that array, so the choice is held in memory until OK.
                builder.setMultiChoiceItems(userSettings.sfilterLabels.toArray(new String[userSettings.sfilterJson.length()]), userSettings.sfilterFlags, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean selected) {
                        // Because the array is changed in place, choices made before Cancel stay
                        // in userSettings and show again the next time the dialog opens.
                        userSettings.sfilterFlags[which] = selected;
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(R.string.filter_title);
                builder.setPositiveButton(R.string.modal_message_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keys are looked up by the same index as the flags, so sfilterKeys
                        // and sfilterFlags must stay in the same order and have the same length.
                        Map filterMap = new HashMap<String, String>();

                        for (int i = 0; i < userSettings.sfilterFlags.length; i++) {
                            boolean selected = userSettings.sfilterFlags[i];
                            filterMap.put(userSettings.sfilterKeys.get(i), Boolean.toString(selected));
                        }

                        // Each flag is turned into the string "true" or "false" before saveFilter
                        // serializes the map.
                        saveFilter(filterMap);
                    }
                });
                builder.setNegativeButton(R.string.modal_message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            case R.id.resetInvestmentsBtn:
                requestDataReset("investments");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_settings), true, "dark");

        // An empty profile is set so userSettings is not null before the first load finishes; the
        // filter dialog reads its lists until then.
        userSettings = new UserProfile2();

        blocksButton = findViewById(R.id.blocks);
        resetInvestmentsButton = findViewById(R.id.resetInvestmentsBtn);
        filterCommentButton = findViewById(R.id.filterCommentBtn);
        proCell = findViewById(R.id.proCell);
        addLinkView = findViewById(R.id.addLinkView);
        link = findViewById(R.id.link);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        avatarView = findViewById(R.id.avatar);
        privacySpinner = findViewById(R.id.privacy);
        password = findViewById(R.id.password);
        username = findViewById(R.id.username);
        alertBuilder = new AlertDialog.Builder(this);
        saveButton = findViewById(R.id.saveBtn);
        blindSwitch = findViewById(R.id.blind);
        darkThemeSwitch = findViewById(R.id.darkTheme);
        uploadButton = findViewById(R.id.uploadBtn);
        logoutButton = findViewById(R.id.logoutBtn);
        notifTimeSpinner = findViewById(R.id.notifTime);
        gsmSaveButton = findViewById(R.id.gsmSaveBtn);
        addLinkButton = findViewById(R.id.addLinkBtn);
        notifSmsSwitch = findViewById(R.id.notifSMS);
        notifNewsSwitch = findViewById(R.id.notifNews);
        notifEmailSwitch = findViewById(R.id.notifEmail);
        notifPortfolioSpinner = findViewById(R.id.notifPortfolio);
        notifSignalSwitch = findViewById(R.id.notifSignal);
        commentGroupSwitch = findViewById(R.id.commentGroup);
        notifInvestmentSpinner = findViewById(R.id.notifInvetsment);
        notifFollowerSwitch = findViewById(R.id.notifFollower);
        deleteAccountButton = findViewById(R.id.deleteAccountBtn);
        verifiedProtectSwitch = findViewById(R.id.verifiedProtect);
        resetInvestmentsButton = findViewById(R.id.resetInvestmentsBtn);

        blocksButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        gsmSaveButton.setOnClickListener(this);
        addLinkButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        filterCommentButton.setOnClickListener(this);
        resetInvestmentsButton.setOnClickListener(this);

        // Focusing the password field opens the confirm dialog until a check has passed; losing
        // focus also calls this, so the dialog can open on either focus change.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!passwordConfirmed)
                    confirmPassword();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing also opens the dialog, but only when there is text, so clearing the field
                // after a wrong password does not reopen it.
                if (!passwordConfirmed && s.length() > 0) {
                    confirmPassword();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This load starts with the listeners from onCreate already in place, while the spinner
        // and switch listeners are attached inside the load.
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An empty menu is inflated; returning true keeps the options menu enabled.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on a fresh start two loads are started when
        // the login check passes; each one sets ignoreChanges and rebuilds the adapters and
        // listeners.
        super.onResume();

        // Reload the settings once the login check passes.
        if (new UiHelper().requireLogin(this, true, null)) {
            loadSettings();
        }
    }
}
