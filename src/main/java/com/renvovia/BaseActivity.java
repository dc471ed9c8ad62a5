/*
 * Shared base for the app's activities: it keeps user, session, profile and settings values in the
 * private SharedPreferences file "FCEPTE" and builds the screen behaviour every subclass inherits
 * on top of them. onCreate picks the dark or light theme, sets up Firebase Analytics, a Google
 * sign-in client and a share intent, then reads the stored profile. onStart and showFragment show
 * a refresh dialog when no network is reported, and showFragment and onResume open
 * PassLockActivity for an InvestmentFragment when the profile has a passcode. getProfile parses
 * the stored profile JSON and feeds isDarkTheme, isMember, hasSubscription, requireLogin and the
 * pass-lock checks. Static flags carry state across all activity instances in the process.
 */
package com.renvovia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.renvovia.alarmkur.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import app.feed2.ApiCallbacks;
import feed2.LogoutTask;
import app.feed2.ProfileService;

import app.bank.ui.InvestmentFragment;
import app.bank.ui.ProfileFragment;

import app.core.FormatUtils;
import app.core.PrefsStore;

import app.data.UserProfile2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import dialogs.DialogBuilder2;
import dialogs.LoadingDialog;

public class BaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    public FirebaseAnalytics analytics;

    /**
     * Key of the last comment. It lives in PrefsStore, not in the FCEPTE file, and getLastComment,
     * saveLastComment and clearLastComment all use it.
     */
    public static String lastCommentKey = "lastcommend";
    RenvoVia app;
    InputMethodManager inputMethodManager;
    Intent shareIntent;

    private ArrayList<String> tags = new ArrayList<>();
    public GoogleApiClient googleApiClient;
    GoogleSignInOptions signInOptions;

    Timer timer;
    LoadingDialog loadingDialog;
    Menu optionsMenu;
    public Toolbar toolbar;
    ImageView overlayView;
    public AHBottomNavigation bottomNavigation;
    public static boolean isUpdateChecked;
    /**
     * Set in onCreate only when the created class is MainActivity. Being static, it stays true for
     * the rest of the process, and onBackPressed reads it.
     */
    public static boolean isMainActivityCreated;
    public static boolean isRefreshing;

    public static boolean isInitialized;
    /**
     * When true, showFragment and onResume do not open the pass lock screen again.
     */
    static boolean passLockShown;

    /**
     * enableAutoManage in onCreate registers this activity as the failure listener of
     * googleApiClient; a failed connection is ignored here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    static {
        // Loaded when the class loads, before any instance can call the native getPasyonisString
        // that buildSignature depends on.
        System.loadLibrary("pasyonis");
    }

    /**
     * Turns the checked NameNotFoundException into a RuntimeException, so callers need no try
     * block.
     */
    protected static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Implemented in the pasyonis native library
    private native String getPasyonisString();

    /**
     * Default request code of 10; subclasses may override it.
     */
    protected int getRequestCode()
    {
        return 10;
    }

    /**
     * Checks only that the system reports an active network. onStart and showFragment use it to
     * decide whether to show the offline dialog.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Sends a Firebase event whose one parameter is "value". analytics is set in onCreate, so this
     * must not run before it.
     */
    public void logEvent(String name, String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        this.analytics.logEvent(name, bundle);
    }

    /**
     * Writes the uid and the "yes" login marker in a single commit, which is what isLoggedIn
     * checks; saveUser writes only the uid.
     */
    public void saveLoggedInUser(String uid)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_USER", uid);
        editor.putString("FC_LOGIN", "yes");
        editor.commit();
    }

    /**
     * Logs out on the server through LogoutTask, then signs out of Google, and only once that
     * sign-out reports a status does it start ActivitySplash. googleApiClient must already be
     * built by onCreate. A logout error leaves the user on the current screen.
     */
    protected void restartApp()
    {
        new LogoutTask(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>()
                {
                    @Override
                    public void onResult(Status status)
                    {
                        // The "new" extra set to true is what ActivitySplash receives on this
                        // path.
                        Intent intent = new Intent(BaseActivity.this, ActivitySplash.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("new", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        }).execute();
    }

    public void openLoginScreen()
    {
        Intent intent = new Intent(this, LoginSignupActivity.class);
        startActivity(intent);
    }

    public void openMainScreen()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Asks ProfileService to reload settings. getProfile calls this when the stored profile JSON
     * fails to parse. On success it posts an empty runnable to the UI thread; on failure it only
     * prints the stack trace.
     */
    public void refreshProfile()
    {
        ProfileService profileService = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        profileService.loadSettings();
    }

    public Fragment getCurrentFragment()
    {
        // Fragment currently placed in R.id.frame_layout, or null. onResume uses it for its
        // pass-lock check.
        return  getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * When offline, shows a dialog whose refresh button recreates the activity, and the fragment
     * is not shown. Otherwise the guards run first: a ProfileFragment shown without back stack
     * opens the login screen if the user is not logged in, and an InvestmentFragment opens
     * PassLockActivity when the profile has passcodeOn and a nonempty passkey. In both cases the
     * fragment still replaces frame_layout afterwards.
     */
    public void showFragment(Fragment fragment, boolean addToStack) {
        if(!isNetworkAvailable())
        {
            DialogBuilder2 builder = new DialogBuilder2(this, R.style.CustomDialog)
                    .setTitleColor(R.color.white)
                    .setIcon(R.drawable.connection_warning)
                    .setAccentColor(R.color.windows_blue)
                    .setMessageColor(R.color.greyish_brown)
                    .setPositiveButton(R.string.modal_refresh, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recreate();
                        }
                    })
                    .setMessage(getString(R.string.error_connection));
            builder.show();
        }
        else
        {
            if(fragment.getClass().equals(ProfileFragment.class))
            {
                if(!addToStack)
                {
                    if(!isLoggedIn())
                    {
                        openLoginScreen();
                    }
                }
            }
            else if(fragment.getClass().equals(InvestmentFragment.class))
            {
                UserProfile2 profile = getProfile();
                if(profile != null && profile.passcodeOn)
                {
                    if(profile.passkey != null && !profile.passkey.equals("") && !passLockShown)
                    {
                        Intent intent = new Intent(this, PassLockActivity.class);
                        // NO_HISTORY keeps the lock screen off the back stack once the user leaves
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                }
            }

            if(getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // A back-stack entry is committed with commit(). Without a back stack, the replace is
            // skipped while the activity is finishing, and commitAllowingStateLoss avoids the
            // IllegalStateException that commit() throws after the state has been saved.
            if(addToStack)
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().addToBackStack(null);
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();
            }
            else if(!this.isFinishing())
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Fits the image within 1200 wide or 1600 high through resizeBitmap. Any exception is logged
     * and null is returned, so callers must handle null as well as the declared IOException.
     */
    Bitmap scaleImage(Bitmap source) throws IOException
    {
        Bitmap bitmap = null;
        try {
            bitmap = resizeBitmap(source, 1200, 1600);
        }
        catch(Exception e)
        {
            Log.e("Image", e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * Returns the literal "Tüm Yorumlar" when no filter has been saved under FC_FILTER.
     */
    public String getFilter()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_FILTER", "Tüm Yorumlar");
    }

    /**
     * Writes only FC_USER and leaves the FC_LOGIN marker untouched.
     */
    public void saveUser(String uid)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_USER", uid);
        editor.commit();
    }

    public void saveApiUrl(String url)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_API", url);
        editor.commit();
    }

    public void saveLastComment(String value)
    {
        PrefsStore store = new PrefsStore(this);
        store.putString(lastCommentKey, value);
    }

    public void saveEmail(String email)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_EMAIL", email);
        editor.commit();
    }

    public void saveFilter(String filter)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_FILTER", filter);
        editor.commit();
    }

    public void savePushToken(String token)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_PUSH_TOKEN", token);
        editor.commit();
    }

    public void saveOneSignalId(String id)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_ONESIGNAL", id);
        editor.commit();
    }

    /**
     * Stored under "tips" plus the tip name with the value "showed"; isTipShown treats any
     * nonempty value as shown.
     */
    public void markTipShown(String tipName)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tips"+tipName, "showed");
        editor.commit();
    }

    /**
     * Removes only FC_USER. FC_LOGIN and FC_PROFILE stay until clearSession runs.
     */
    public void clearUser()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("FC_USER");
        editor.commit();
    }

    public void clearLastComment()
    {
        PrefsStore preferences = new PrefsStore(this);
        preferences.remove(lastCommentKey);
    }

    /**
     * After this, isLoggedIn returns false and getProfile returns null. FC_USER remains, so
     * getUserName still returns the old uid.
     */
    public void clearSession()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("FC_LOGIN");
        editor.remove("FC_PROFILE");
        editor.commit();
    }

    /**
     * On every call it first reads "auid" from the older PrefsStore, then logs and removes each
     * entry of the map that getAll returned. A nonempty auid is copied into FC_USER through
     * saveUser. The result is FC_USER, or "misafir2" when nothing is stored. trackScreen and
     * buildSignature both go through this method.
     */
    public String getUserName()
    {
        // Adopt a user id left in the old preference store
        PrefsStore oldPreferences = new PrefsStore(this);
        String uid = oldPreferences.getString("auid", "");
        Map<String,?> keys = oldPreferences.getAll();

        Iterator<? extends Map.Entry<String,?>> iterator = keys.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,?> entry = iterator.next();
            Log.d("OLDD",entry.getKey() + " = " +
                    entry.getValue());
            iterator.remove();
        }
        if(!uid.equals(""))
            saveUser(uid);

        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_USER", "misafir2");
    }

    public String getApiUrl()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_API", "");
    }

    public String getLastComment()
    {
        PrefsStore preferences = new PrefsStore(this);
        return preferences.getString(lastCommentKey, "");
    }

    /**
     * Falls back to the stored profile's email when FC_EMAIL is empty. getProfile parses the JSON
     * on each call, so this path parses it twice.
     */
    public String getEmail()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String email = preferences.getString("FC_EMAIL", "");

        if(email.equals("") && getProfile() != null)
            email = getProfile().email;
        return email;
    }

    public String getPushToken()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_PUSH_TOKEN", "");
    }

    public String getOneSignalId()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_ONESIGNAL", "");
    }

    public String getSavedTheme()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        return preferences.getString("FC_THEME", "");
    }

    public void saveTheme(String theme)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_THEME", theme);
        editor.commit();
    }

    /**
     * Returns the stored FC_UUID. On first use createUuid generates and saves one, so later calls
     * return the same value.
     */
    public String getUuid()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String uuid = preferences.getString("FC_UUID", "");
        if(uuid.equals(""))
            uuid = createUuid();

        return uuid;
    }

    /**
     * Serialises the whole profile with Gson into FC_PROFILE, which getProfile parses back.
     */
    public void saveProfile(UserProfile2 profile)
    {
        String json = new Gson().toJson(profile);
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_PROFILE", json);
        editor.commit();
        Log.i("FULL", "SAVİNG");
    }

    /**
     * MD5 hex of the native string followed by the current user name, so the signature changes
     * whenever FC_USER changes.
     */
    public String buildSignature()
    {
        String signature = FormatUtils.md5Hex(getPasyonisString()+getUserName());
        return signature;
    }

    /**
     * Shows the dialog at most once unless force is true. FC_LEGAL is committed before the dialog
     * appears, so the warning counts as shown whichever button is pressed; both button handlers
     * are empty.
     */
    public void showLegalWarning(boolean force)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        boolean shown = preferences.getBoolean("FC_LEGAL", false);
        if(!shown || force) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("FC_LEGAL", true);
            editor.commit();

            DialogBuilder2 builder = new DialogBuilder2(BaseActivity.this, R.style.LoadingDialog)
                    .setTitle(getString(R.string.legal_warning))
                    .setMessage(getString(R.string.legal_warning_menu))
                    .setPositiveButton(getString(R.string.legal_accepted), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setNegativeButton(getString(R.string.modal_message_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            builder.show();
        }
    }

    public boolean isTipShown(String tipName)
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String shown = preferences.getString("tips"+tipName, "");
        return !shown.equals("");
    }

    /**
     * Hides the keyboard only when some view has focus, because its window token is needed.
     */
    void hideKeyboard()
    {
        inputMethodManager = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Keeps the aspect ratio by fitting the longer side to its limit. For a 3000x2000 landscape
     * image the ratio is 3000/1200=2.5, the height becomes 2000/2.5=800, and the result is
     * 1200x800. For a 1000x2000 portrait image the ratio is 2000/1600=1.25, the width becomes 800,
     * and the result is 800x1600. Smaller images are scaled up the same way.
     */
    Bitmap resizeBitmap(Bitmap source, int maxWidth, int maxHeight) {
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        Log.v("Pictures", "Width and height are " + originalWidth + "--" + originalHeight);
        if (originalWidth >= originalHeight) {
            float ratio = (float) originalWidth / maxWidth;
            float height = originalHeight / ratio;
            maxHeight = (int) height;
        } else if (originalHeight > originalWidth) {
            float ratio = (float) originalHeight / maxHeight;
            float width = originalWidth / ratio;
            maxWidth = (int) width;
        }
        Log.v("Pictures", "after scaling Width and height are " + maxWidth + "--" + maxHeight);

        return Bitmap.createScaledBitmap(source, maxWidth, maxHeight, true);
    }

    /**
     * System night mode takes precedence; otherwise the profile's nightMode decides. As a side
     * effect it stores FC_THEME as "dark" or "white", so getSavedTheme reflects the last check.
     * onCreate, onResume and setupToolbar call this method.
     */
    public boolean isDarkTheme()
    {
        int nightModeFlags =
                getResources().getConfiguration().uiMode&
                        Configuration.UI_MODE_NIGHT_MASK;
        if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
            return true;

        UserProfile2 profile = getProfile();
        if(profile != null)
        {
            if(profile.nightMode)
            {
                String theme = getSavedTheme();
                if(!theme.equals("dark"))
                {
                    saveTheme("dark");
                }
                return true;
            }
        }

        saveTheme("white");
        return false;
    }

    public void showOverlay()
    {
        if(overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setTheme runs here, after super.onCreate but before the setContentView that subclasses call,
     * so the chosen theme applies to their layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(this.getClass().equals(MainActivity.class))
            isMainActivityCreated = true;

        if(isDarkTheme()) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        analytics = FirebaseAnalytics.getInstance(this);

        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_string));

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this.getApplicationContext()).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();

        app = (RenvoVia) getApplication();

        // Must follow the analytics assignment above, because trackScreen uses analytics.
        this.trackScreen(this.getClass(), "ACTIVITY");

        // The result is discarded here, but a profile that fails to parse still triggers
        // refreshProfile.
        getProfile();
    }

    /**
     * Cancels any earlier timer. The splash screen skips the offline check; every other activity
     * shows the refresh dialog when no network is reported.
     */
    protected void onStart() {
        super.onStart();
        if (timer != null) {
            timer.cancel();
        }

        if (!this.getClass().equals(ActivitySplash.class)) {
            if(!isNetworkAvailable()) {
                DialogBuilder2 builder = new DialogBuilder2(BaseActivity.this, R.style.CustomDialog)
                        .setTitleColor(R.color.white)
                        .setIcon(R.drawable.connection_warning)
                        .setAccentColor(R.color.windows_blue)
                        .setMessageColor(R.color.greyish_brown)
                        .setPositiveButton(R.string.modal_refresh, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recreate();
                            }
                        })
                        .setMessage(getString(R.string.error_connection));

                builder.show();
            }
        }
    }

    /**
     * True only when a stored profile has purchased set; with no profile it returns false.
     */
    public boolean isMember()
    {
        UserProfile2 profile = getProfile();
        if(profile != null)
        {
            return profile.purchased;
        }

        return false;
    }

    /**
     * With no stored profile, opens the login screen and returns false, so the caller should stop
     * its own work.
     */
    protected boolean requireLogin() {
        UserProfile2 profile = getProfile();
        if(profile == null)
        {
            Intent intent = new Intent(this, LoginSignupActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    public void hideOverlay()
    {
        if(overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When this is the last activity in its task, is not MainActivity, and no MainActivity was
     * created in this process, MainActivity is started first so leaving lands there.
     * REORDER_TO_FRONT brings an existing instance forward rather than stacking a new one.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot() && !this.getClass().equals(MainActivity.class) && !isMainActivityCreated) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        // Hides the keyboard before super finishes or pops the screen.
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * The title colour follows isDarkTheme. setSupportActionBar runs first, so getSupportActionBar
     * is non-null for the lines after it.
     */
    public void setupToolbar(Toolbar toolbar, String title, boolean showBack, String theme)
    {
        if (this.isDarkTheme())
        {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.dark_blue_grey));
        }

        setSupportActionBar(toolbar);
        if(showBack)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(title);
    }

    /**
     * Keeps the toolbar in the field, shows the up button, clears the title and removes elevation.
     * showCredit also enables the home button.
     */
    protected void initToolbar(Toolbar toolbar, boolean showCredit)
    {
        this.toolbar = toolbar;
        setSupportActionBar(this.toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");

            actionBar.setElevation(0);
        }

        if (showCredit)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Same test as isMember: purchased on the stored profile, or false when there is none.
     */
    public boolean hasSubscription() {
        UserProfile2 profile = getProfile();
        if(profile != null)
        {
            return profile.purchased;
        }

        return false;
    }

    /**
     * Keeps the inflated menu in optionsMenu for later access.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        optionsMenu = menu;

        return true;
    }

    /**
     * Home goes through onBackPressed, so the MainActivity fallback and keyboard hiding apply to
     * it too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_contact) {
            startActivity(new Intent(this, InfoActivity.class));
        } else if (id == R.id.action_calendar) {
            startActivity(new Intent(this, EconomicCalendarActivity.class));
        } else if (id == R.id.action_converter) {
            startActivity(new Intent(this, ConverterActivity.class));
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_credit) {
            startActivity(new Intent(this, CreditActivity.class));
        } else if (id == R.id.action_dictionary) {
            startActivity(new Intent(this, DictionaryActivity.class));
        } else if (id == R.id.action_legal) {
            startActivity(new Intent(this, LegalWarningActivity.class));
        } else if (id == R.id.action_share) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
        }

        // Ids that open a screen here still fall through to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls the subclass hook with the simple class name and an empty map. Then it sets the
     * analytics user id to getUserName and reports the current screen.
     */
    public void trackScreen(Class screenClass, String wrapper) {

        if(screenClass != null) {
            HashMap<String, String> params = new HashMap<>();
            onTrackScreen(screenClass.getSimpleName(), params);
        }

        analytics.setUserId(getUserName());
        analytics.setAnalyticsCollectionEnabled(true);

        // The reported screen name is always this activity's class, whatever screenClass was
        // passed.
        analytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);
    }

    // Hook for subclasses; does nothing here
    public void onTrackScreen(String screenName, HashMap<String, String> map) {
    }

    /**
     * Repeats the InvestmentFragment pass-lock check, so returning to that fragment asks for the
     * passcode again unless passLockShown is set.
     */
    protected void onResume() {
        super.onResume();

        if(isDarkTheme()) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        Fragment currentFragment = getCurrentFragment();
        if(currentFragment != null && currentFragment.getClass().equals(InvestmentFragment.class))
        {
            UserProfile2 profile = getProfile();
            if(profile != null && profile.passcodeOn)
            {
                if(profile.passkey != null && !profile.passkey.equals("") && !passLockShown)
                {
                    Intent intent = new Intent(this, PassLockActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Parses FC_PROFILE with Gson on every call and returns null when it is absent.
     */
    public UserProfile2 getProfile() {

        UserProfile2 object = null;

        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);

        if (preferences.contains("FC_PROFILE")) {
            String jsonString = preferences.getString("FC_PROFILE", null);
            try {
                object = new Gson().fromJson(jsonString, UserProfile2.class);
            }
            catch (Exception e)
            {
                // A JSON parse failure starts a reload through refreshProfile, and this call still
                // returns null.
                refreshProfile();
            }
        }

        return object;
    }

    /**
     * True only when FC_LOGIN is exactly "yes", as saveLoggedInUser writes it.
     */
    public boolean isLoggedIn() {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        boolean loggedIn = false;
        String login = preferences.getString("FC_LOGIN", "");
        if (login.equals("yes")) {
            loggedIn = true;
        }
        return loggedIn;
    }

    /**
     * Always writes a new random UUID over FC_UUID; getUuid calls it only when none is stored.
     */
    public String createUuid()
    {
        SharedPreferences preferences = getSharedPreferences("FCEPTE", Context.MODE_PRIVATE);
        String uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FC_UUID", uuid);
        editor.commit();

        return uuid;
    }
}
