/*
 * Hosts the investment screen: a header of portfolio totals with a currency switcher, an options
 * menu, and a ViewPager of three tabs for items, alarms and logs. onViewCreated binds the views
 * and calls loadInvestments. Its TabsLoadCallback posts a SetupTabsRunnable that refreshes the
 * totals from InvestmentRepository.investment and, on a load that is not a refresh, builds the
 * tabs. Child fragments reach updateTotals or loadInvestments through getParentFragment. The app
 * bar listener writes the static isAppBarCollapsed flag, and InvestmentItemsFragment reads it in
 * its scroll handling.
 */
package app.bank.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.InvestmentAddActivity;
import com.renvovia.PassLockActivity;
import com.renvovia.alarmkur.R;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.Portfolio;
import app.data.UserProfile2;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;
import app.feed2.ProfileService;
import dialog.DialogBuilder;

import java.util.HashMap;

@SuppressWarnings("ConstantConditions")
public class InvestmentFragment extends BaseFragment implements View.OnClickListener {

    ViewPager viewPager;
    SmartTabLayout tabLayout;
    TextView totalValue;
    TextView realValue;
    TextView changeValue;
    TextView selectedCurrency;

    Button currencyBtn1;
    Button currencyBtn2;

    /**
     * Holds the button label that is moving into the selected-currency slot during a single
     * onClick.
     */
    String previousCurrency;
    FragmentPagerItemAdapter pagerAdapter;
    MenuItem passLockItem;

    /**
     * Set from InvestmentRepository.investment by updateTotals and SetupTabsRunnable.
     */
    Portfolio summary;

    /**
     * Static, so every instance shares it and it keeps its last value after the view is destroyed;
     * it is true once the bar has scrolled through its full scroll range.
     */
    public static boolean isAppBarCollapsed;

    public static InvestmentFragment newInstance() {

        return new InvestmentFragment();
    }

    public InvestmentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This first inflation is replaced below; only the themed inflation is returned.
        View rootView = inflater.inflate(R.layout.tab_fragment_investment, container, false);

        // The theme follows the activity's dark-theme flag, and cloneInContext makes every view in
        // the layout resolve attributes from InvestmentTheme or InvestmentThemeDark.
        Context contextThemeWrapper;
        if (getBaseActivity().isDarkTheme()) {
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.InvestmentThemeDark);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.InvestmentTheme);

        }
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        // With a null parent, the root element's layout_ attributes are not turned into layout
        // params at inflation time.
        rootView = localInflater.inflate(R.layout.tab_fragment_investment, null, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttachFragment(Fragment childFragment){
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.viewPagerTab);
        viewPager = view.findViewById(R.id.viewPager);
        realValue = view.findViewById(R.id.realValue);
        totalValue = view.findViewById(R.id.totalValue);
        changeValue = view.findViewById(R.id.changeValue);

        currencyBtn1 = view.findViewById(R.id.currencyBtn1);
        currencyBtn2 = view.findViewById(R.id.currencyBtn2);
        selectedCurrency = view.findViewById(R.id.selectedCurrency);

        currencyBtn1.setOnClickListener(this);
        currencyBtn2.setOnClickListener(this);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is 0 when the bar is fully expanded and falls to minus the
                    // scroll range when it is collapsed. For a range of 300, an offset of -300
                    // sets the flag true and -299 sets it false.
                    isAppBarCollapsed = (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange());
            }
        });

        setToolbarTitle(getString(R.string.app_name));

        if(isAdded()) {
            // Passing false is what makes SetupTabsRunnable build the tab adapter once the summary
            // arrives.
            loadInvestments(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLoading(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items added earlier, so only menu_investment's items show.
        menu.clear();
        menuInflater.inflate(R.menu.menu_investment, menu);
        UserProfile2 profile = getBaseActivity().getProfile();

        passLockItem = menu.findItem(R.id.action_passlock);
        // A profile with the passcode on shows the unlock icon; otherwise the icon from the menu
        // resource stays.
        if (profile != null && profile.passcodeOn) {
            passLockItem.setIcon(getResources().getDrawable(R.drawable.unlock_dark));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_add) {
            Intent myIntent = new Intent(getActivity(), InvestmentAddActivity.class);
            getActivity().startActivity(myIntent);
            return true;
        }

        if (id == R.id.action_tip) {

            new DialogBuilder(getActivity(), R.style.LoadingDialog)
                    .setTitle(R.string.help)
                    .setLayout(R.layout.dialog_investment_help)
                    .setButtonListener(R.id.buttonCancel, true, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return true;
        }

        if (id == R.id.action_refresh) {

            // Refresh passes false, so the tab adapter is rebuilt along with the totals.
            loadInvestments(false);
            return true;
        }

        if (id == R.id.action_passlock) {

            final UserProfile2 profile = getBaseActivity().getProfile();

            // With a passcode on, the item offers to remove it; with no passcode or no profile, it
            // opens PassLockActivity to set one.
            if (profile != null && profile.passcodeOn) {
                new DialogHelper().showConfirmDialog(getBaseActivity(), R.string.passcode_delete, new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The local profile is switched off and saved before the server call.
                        // If updateSettings fails, onError switches it on again and says so.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("passcode", "off");
                        params.put("passkey", "");
                        // The old passkey is captured before it is cleared so that onError can
                        // restore it.
                        final String passkey = profile.passkey;
                        profile.passcodeOn = false;
                        profile.passkey = "";

                        getBaseActivity().saveProfile(profile);

                        if (passLockItem != null) {
                            passLockItem.setIcon(getResources().getDrawable(R.drawable.passlock_dark));
                        }

                        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                            @Override
                            public void onSuccess() {

                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {

                                        new DialogHelper().showSuccessDialog(getContext(),
                                                getString(R.string.title_success),null);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        profile.passcodeOn = true;
                                        profile.passkey = passkey;
                                        getBaseActivity().saveProfile(profile);
                                        if (passLockItem != null) {
                                            passLockItem.setIcon(getResources().getDrawable(R.drawable.unlock_dark));
                                        }
                                        new DialogHelper().showWarningDialog(getBaseActivity(), getString(R.string.error_unknown), null);
                                    }
                                });
                            }
                        });

                        profileService.updateSettings(params);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {
                Intent myIntent = new Intent(getActivity(), PassLockActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps PassLockActivity off the back stack once the user
                // leaves it.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                getActivity().startActivity(myIntent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadInvestments(boolean showLoading) {

        // TabsLoadCallback carries this fragment and the flag. The tabs are set up only when
        // showLoading is false, and the totals are refreshed in both cases.
        InvestmentRepository api = new InvestmentRepository(getBaseActivity(), new TabsLoadCallback(this, showLoading));
        api.loadSummary();
    }

    public void updateTotals(){

        // Reads the static repository value. It is null until a summary load has stored one, and
        // in that case the header is left unchanged.
        summary = InvestmentRepository.investment;

        if(summary == null){
            return;
        }

        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }

        // TRY is the default. A label of exactly "USD" or "EUR" selects that summary, and any
        // other label keeps TRY.
        Portfolio.Summary displaySummary = summary.trySummary;
        if (selectedCurrency.getText().toString().equals("USD")) {
            displaySummary = summary.usdSummary;
        }
        if (selectedCurrency.getText().toString().equals("EUR")) {
            displaySummary = summary.eurSummary;
        }

        // Amounts are shown without sign, and profitColor conveys the sign through colour. For
        // example, a totalChange of -150 shows as 150 in the selected currency, in the colour
        // profitColor gives for -150.
        totalValue.setText(UiHelper.formatCurrency(Math.abs(displaySummary.total), selectedCurrency.getText().toString()));
        realValue.setText(UiHelper.formatCurrency(Math.abs(displaySummary.realChange), selectedCurrency.getText().toString()));
        changeValue.setText(UiHelper.formatCurrency(Math.abs(displaySummary.totalChange), selectedCurrency.getText().toString()));

        totalValue.setTextColor(UiHelper.profitColor(displaySummary.total, getActivity()));
        realValue.setTextColor(UiHelper.profitColor(displaySummary.realChange, getActivity()));
        changeValue.setTextColor(UiHelper.profitColor(displaySummary.totalChange, getActivity()));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.currencyBtn1: {

                // Swaps the button and the label. With the label TRY and button 1 USD, a press
                // leaves the label USD and button 1 TRY, and updateTotals then shows usdSummary.
                // The three currencies rotate among the label and the two buttons.
                previousCurrency = currencyBtn1.getText().toString();
                currencyBtn1.setText(selectedCurrency.getText().toString());
                selectedCurrency.setText(previousCurrency);

                updateTotals();
            }
            break;
            case R.id.currencyBtn2: {

                previousCurrency = currencyBtn2.getText().toString();
                currencyBtn2.setText(selectedCurrency.getText().toString());
                selectedCurrency.setText(previousCurrency);

                updateTotals();
            }
            break;
        }
    }
}
