/*
 * Hosts five bottom-navigation tabs (portfolio, market, investment, social, profile) and swaps in
 * a fragment through showFragment each time a tab is selected. onCreate builds the navigation only
 * when the inherited bottomNavigation field is null, then selects the page named by the
 * "selectedPage" extra. It then starts background work: migrating a legacy id, fetching the API
 * URL, initializing ads, recording a visit after two seconds, and saving the OneSignal and
 * Firebase installation ids. onNewIntent lets a running instance switch tabs. onStart sets
 * analytics user properties, and onStop schedules a reset of passLockShown.
 */
package com.renvovia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.renvovia.alarmkur.R;
import com.onesignal.OneSignal;
import com.onesignal.OSDeviceState;

import app.bank.ui.BaseFragment;
import app.bank.ui.InvestmentFragment;
import app.bank.ui.MarketTabsFragment;
import app.bank.ui.PortfolioTabsFragment;
import app.bank.ui.ProfileFragment;
import app.bank.ui.SocialFragment;
import app.promo.ApiVersionFetcher;
import app.promo.LegacyAuidMigrator;
import app.promo.VisitTracker;

import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.core.content.ContextCompat;

public class MainActivity extends BaseActivity  {

    Toolbar mainToolbar, investmentToolbar;
    TextView titleView;

    public void setSelectedPage(int selectedPage) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // overlayView is an inherited field; here it is pointed at the logo view.
        overlayView = findViewById(R.id.logo);

        mainToolbar = findViewById(R.id.toolbar);
        investmentToolbar = findViewById(R.id.toolbarInvestment);
        titleView = findViewById(R.id.title);


        initToolbar(mainToolbar,false);
        // The profile is refreshed only when one is already stored.
        if (getProfile() != null) refreshProfile();

        //setup bar items
        if (bottomNavigation == null) {
            // This block runs only while the inherited field is null. If the field already
            // references a view, no items or listener are added and that view is used below.
            bottomNavigation = findViewById(R.id.navigation);
            AHBottomNavigationItem portfolioItem = new AHBottomNavigationItem(R.string.menu_portfolio, R.drawable.portfoy, R.color.windows_blue);
            AHBottomNavigationItem marketItem = new AHBottomNavigationItem(R.string.menu_market, R.drawable.piyasa, R.color.windows_blue);
            AHBottomNavigationItem investmentItem = new AHBottomNavigationItem(R.string.menu_investment, R.drawable.yatirim, R.color.windows_blue);
            AHBottomNavigationItem socialItem = new AHBottomNavigationItem(R.string.menu_social, R.drawable.sosyal, R.color.windows_blue);
            AHBottomNavigationItem profileItem = new AHBottomNavigationItem(R.string.menu_profile, R.drawable.profil, R.color.windows_blue);
            // The order of the addItem calls fixes positions 0 to 4, which the listener switch and
            // the "selectedPage" extra both rely on; reordering them changes which fragment a page
            // number opens.
            bottomNavigation.addItem(portfolioItem);
            bottomNavigation.addItem(marketItem);
            bottomNavigation.addItem(investmentItem);
            bottomNavigation.addItem(socialItem);
            bottomNavigation.addItem(profileItem);

            bottomNavigation.setForceTint(true);
            bottomNavigation.setSelectedBackgroundVisible(false);
            // The background color follows the theme, while the accent and inactive colors stay
            // the same in both themes.
            if (isDarkTheme())
                bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.dark_bg_color));
            else
                bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.light_bg_color));

            bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.windows_blue));
            bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.cool_grey_three));
            bottomNavigation.setAlpha(1f);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

            // Set listeners
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    // Each position creates a fresh fragment, so reselecting a tab builds a new
                    // instance rather than reusing the previous one.
                    BaseFragment selectedFragment = null;
                    switch (position) {
                        case 0:
                            selectedFragment = PortfolioTabsFragment.newInstance();
                            break;
                        case 1:
                            selectedFragment = MarketTabsFragment.newInstance();
                            break;
                        case 2:

                            selectedFragment = InvestmentFragment.newInstance();
                            break;
                        case 3:
                            selectedFragment = new SocialFragment();
                            break;
                        case 4:
                            selectedFragment = ProfileFragment.newInstance(null);
                            break;
                    }
                    // Returning true lets the navigation mark the tapped tab as selected.
                    showFragment(selectedFragment, false);
                    return true;
                }

            });
        }
        //select the page requested by the intent extras
        int selectedPage = 0;
            if (getIntent().getExtras() != null) {
                // getInt returns 0 when the key is absent, so with no "selectedPage" extra the
                // portfolio tab opens. With the value 4 from LoginSignupActivity, the profile tab
                // opens.
                selectedPage = getIntent().getExtras().getInt("selectedPage");
            }
        bottomNavigation.setCurrentItem(selectedPage);

        bottomNavigation.restoreBottomNavigation();

        LegacyAuidMigrator migrator = new LegacyAuidMigrator(this);
        ApiVersionFetcher apiVersionFetcher = new ApiVersionFetcher(this);

        // If initialization throws, the exception is only logged. When it completes, the listener
        // sets the inherited isUpdateChecked flag.
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("ADS", "cucu inited");
                    isUpdateChecked = true;
                }
            });
        }catch (Exception e){
            Log.d("ADS", e.getMessage());
        }

        final VisitTracker visitTracker = new VisitTracker(this, getPackageName(), getVersionCode(this));
        Handler handler = new Handler();
        // The no-argument Handler posts to the looper of the thread running onCreate, so
        // recordVisit runs on the main thread 2000 ms after startup.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                visitTracker.recordVisit();
            }
        }, 2000);

        // Any exception from fetchApiUrl is swallowed so that the rest of startup still runs.
        try {
            apiVersionFetcher.fetchApiUrl();
        }catch (Exception e){

        }

        migrator.migrate();

        String oneSignalId = null;
        OSDeviceState userState = OneSignal.getDeviceState();
        // Device state can be null, in which case the id stays null and is not saved. When it is
        // present, the same id appears under both log headings.
        if(userState != null) {
            oneSignalId = userState.getUserId();
        }
        String pushIdLog ="";
        pushIdLog += "OneSignal UserID:\n" + oneSignalId + "\n\n";
        if (oneSignalId != null) {
            saveOneSignalId(oneSignalId);
            pushIdLog += "Google Registration Id:\n" + oneSignalId;
        }
        else {
            pushIdLog += "Google Registration Id:\nCould not subscribe for push";
        }
        Log.d("ONESIGNAL",pushIdLog);
        // The installation id arrives asynchronously and is passed to savePushToken only when the
        // task succeeds; a failure is just logged.
        com.google.firebase.installations.FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            Log.d("Installations", "Installation ID: " + task.getResult());
                            String token = task.getResult();
                            savePushToken(token);
                        } else {
                            Log.e("Installations", "Unable to get Installation ID");
                        }
                    }
                });

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A true "new" extra forces the first tab. Otherwise getInt with a default of -1 tells a
        // missing key apart from page 0, so only an explicit value of 0 or more switches tabs.
        if(intent.getExtras() != null && intent.getExtras().getBoolean("new")){
            bottomNavigation.setCurrentItem(0);
            intent.getExtras().clear();
        } else if(intent.getExtras() != null && intent.getExtras().getInt("selectedPage",-1) > -1){
            bottomNavigation.setCurrentItem(intent.getExtras().getInt("selectedPage"));
            intent.getExtras().clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The membership property is "member" or "nomember" depending on login state, and the auid
        // property takes the value of getUserName.
        if(isLoggedIn()) analytics.setUserProperty("membership","member");
        else analytics.setUserProperty("membership","nomember");
        analytics.setUserProperty("auid",getUserName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Assigns the inherited timer field and clears passLockShown on the Timer's background
        // thread 5000 ms after the activity stops.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                passLockShown = false;
            }
        }, 5000);
    }
}
