/*
 * Lets a user log in, sign up, request a password reminder or sign in with a Google account, all
 * on one screen whose panels onClick shows and hides. Each network action creates a loading dialog
 * and calls one ApiClient method with a LoadCallback. The callback moves to the UI thread,
 * dismisses the dialog and, on success, sets isInitialized and calls openMainScreen. Google
 * sign-in starts an activity for result with request code 9001, and onActivityResult passes a
 * successful account to loginWithGoogleAccount. onCreate sends a user who is already logged in
 * straight to MainActivity, and onResume picks the login or signup panel from the "login" intent
 * extra by simulating a button click.
 */
package com.renvovia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvovia.alarmkur.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import app.core.DialogHelper;
import app.feed2.ApiCallbacks;
import app.feed2.ApiClient;
import dialogs.LoadingDialog;

import java.util.HashMap;

/**
 * Registers itself as the click listener for every button and clickable container, so all taps are
 * routed through the single switch in onClick.
 */
public class LoginSignupActivity extends BaseActivity implements View.OnClickListener {

    EditText usernameField, passwordField, forgotEmailField, emailField;
    Button loginButton, signupButton, forgotButton, googleButton, newMemberButton, forgotSendButton, alreadyMemberButton;
    /**
     * loginView, signupView and forgotView are panels switched by visibility; newMemberView and
     * alreadyMemberView are containers that onClick handles the same way as their buttons.
     */
    LinearLayout loginView, alreadyMemberView, newMemberView, signupView, forgotView;


    /**
     * The email and display name always go into the map, but the ID token and photo URL are added
     * only when they are non-null, so those keys are missing rather than null. This uses its own
     * local dialog, not the shared loadingDialog field. Unlike the other calls it shows the
     * general error warning on failure.
     */
    private void loginWithGoogleAccount(GoogleSignInAccount acct) {
        final LoadingDialog dialog = new DialogHelper().createLoadingDialog(this);
        HashMap param = new HashMap();
        param.put("email", acct.getEmail());
        param.put("username", acct.getDisplayName());
        if (acct.getIdToken() != null)
            param.put("gToken", acct.getIdToken());
        if (acct.getPhotoUrl() != null)
            param.put("avatar", acct.getPhotoUrl().toString());

        new ApiClient(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // runOnUiThread makes the dialog dismissal and the screen change run on the main
                // thread, whichever thread ApiClient calls back on.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        isInitialized = true;
                        openMainScreen();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        new DialogHelper().showWarningDialog(LoginSignupActivity.this, getString(R.string.error_general), null);
                    }
                });
            }
        }).googleLogin(param);
    }

    /**
     * The request code 9001 must match the check in onActivityResult; if only one of them changes,
     * the sign-in result is dropped.
     */
    private void startGoogleSignIn() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient),9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result or an unsuccessful one, such as a cancelled sign-in, is ignored with no
        // message shown.
        if (requestCode== 9001 ){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result!=null) {
                if(result.isSuccess()){
                    loginWithGoogleAccount(result.getSignInAccount());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the forgot-password panel is visible, Back only hides it and the activity stays
        // open. The reminder's success path relies on this when it calls onBackPressed to close
        // the panel.
        if (forgotView.getVisibility() == View.VISIBLE) {
            forgotView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sends the contents of the email and password fields. On error the dialog is
            // dismissed and no message is shown.
            case R.id.loginBtn:
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // The inherited loadingDialog field is shared by the login, signup and reminder
                // branches, and each callback dismisses whatever dialog the field holds when it
                // runs.
                loadingDialog = new DialogHelper().createLoadingDialog(this);
                new ApiClient(this, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                                isInitialized = true;
                                openMainScreen();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });                    }
                }).login(email, password);

                break;

            case R.id.signupBtn:
                loadingDialog = new DialogHelper().createLoadingDialog(this);
                // Signup sends email, password and username as one map. All three values are read
                // from the fields at tap time.
                HashMap param = new HashMap();
                param.put("email", emailField.getText().toString());
                param.put("password", passwordField.getText().toString());
                param.put("username", usernameField.getText().toString());
                new ApiClient(this, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                isInitialized = true;
                                openMainScreen();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                        // The stack trace is printed on the callback's thread, after the dismissal
                        // has been queued to the UI thread.
                        e.printStackTrace();
                    }
                }).signup(param);
                break;
            case R.id.forgotBtn:
                forgotView.setVisibility(View.VISIBLE);
                break;

            case R.id.googleBtn:
                startGoogleSignIn();
                break;
            // The container and the button fall through to the same case. The login panel and "new
            // member" button are hidden, the signup panel and "already member" button are shown,
            // and the title is set to signup.
            case R.id.newMemberView:
            case R.id.newMemberBtn:

                loginView.setVisibility(View.GONE);
                newMemberButton.setVisibility(View.GONE);

                signupView.setVisibility(View.VISIBLE);
                alreadyMemberButton.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getString(R.string.page_signup));
                break;
            // This reverses the newMember case to return to the login panel. forgotView is not
            // touched by either case.
            case R.id.alreadyMemberView:
            case R.id.alreadyMemberBtn:

                signupView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);

                newMemberButton.setVisibility(View.VISIBLE);
                alreadyMemberButton.setVisibility(View.GONE);

                getSupportActionBar().setTitle(getString(R.string.page_login));
                break;
            // On success the dialog is closed, the keyboard hidden, the static
            // ApiClient.responseMessage is shown in a success dialog, and onBackPressed hides the
            // still-visible forgot panel.
            case R.id.forgotSendBtn:
                loadingDialog = new DialogHelper().createLoadingDialog(this);
                new ApiClient(this, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                                hideKeyboard();
                                new DialogHelper().showSuccessDialog(LoginSignupActivity.this, ApiClient.responseMessage, null);
                                onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }).remindPassword(forgotEmailField.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_singup);
        // The signup title set here is replaced in onResume, whose simulated click sets the title
        // of whichever panel it opens.
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_signup),true,"dark");

        emailField = findViewById(R.id.email);
        loginButton = findViewById(R.id.loginBtn);
        signupButton = findViewById(R.id.signupBtn);
        forgotButton = findViewById(R.id.forgotBtn);
        googleButton = findViewById(R.id.googleBtn);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        forgotEmailField = findViewById(R.id.forgotEmail);
        loginView = findViewById(R.id.loginView);
        newMemberButton = findViewById(R.id.newMemberBtn);
        signupView = findViewById(R.id.sigupView);
        forgotView = findViewById(R.id.forgotView);
        forgotSendButton = findViewById(R.id.forgotSendBtn);
        alreadyMemberButton = findViewById(R.id.alreadyMemberBtn);
        newMemberView = findViewById(R.id.newMemberView);
        alreadyMemberView = findViewById(R.id.alreadyMemberView);

        loginButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        newMemberButton.setOnClickListener(this);
        forgotSendButton.setOnClickListener(this);
        alreadyMemberButton.setOnClickListener(this);
        alreadyMemberView.setOnClickListener(this);
        newMemberView.setOnClickListener(this);


        // Users who are already logged in skip this screen. MainActivity opens with selectedPage
        // 4, the fifth bottom-tab position, which is the profile tab in MainActivity's item order,
        // and this activity is finished.
        if (isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("selectedPage", 4);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        // Returning true makes the inflated menu display in the toolbar.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the visible panel is reset each time the activity returns.
        // If the "login" extra is true, the login panel opens through alreadyMemberButton; if it
        // is absent or false, the signup panel opens through newMemberButton. Both go through
        // onClick.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("login", false)) {
            alreadyMemberButton.performClick();
        } else {
            newMemberButton.performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
