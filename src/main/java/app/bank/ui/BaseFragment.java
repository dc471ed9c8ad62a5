package app.bank.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.cell.EndlessScrollListener;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shared base for the bank fragments. It provides keyboard hiding, the toolbar title, the toolbar
 * loading state and currency formatters.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Each fragment instance creates its own formatters.
     */
    public NumberFormat turkishCurrency = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
    public NumberFormat usCurrency = NumberFormat.getCurrencyInstance(new Locale("us", "US"));
    public NumberFormat germanCurrency = NumberFormat.getCurrencyInstance(new Locale("de", "DE"));
    InputMethodManager inputManager;
    EndlessScrollListener sessionManager;


    void hideKeyboard() {
        inputManager = (InputMethodManager) this.t()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = this.t().getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(this.t().getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getSessionKey() {
        return getBaseActivity().getSessionKey();
    }

    @Override
    public void O0(){
        super.O0();
        // Any subclass that calls super in O0 hides the keyboard there.
        this.hideKeyboard();
    }


    /**
     * Throws ClassCastException if t() is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return ((BaseActivity) t());
    }



    /**
     * The app name shows the app title and blanks the toolbar text. Any other title hides the app
     * title and shows the text. Nothing happens when N() is null.
     */
    void setToolbarTitle(String title){

        if (this.getBaseActivity().N()!=null) {
            if (title.equals(T(R.string.app_name))) {
                getBaseActivity().N().w("");

                getBaseActivity().showAppTitle();
            } else {
                getBaseActivity().hideAppTitle();
                this.getBaseActivity().N().w(title);
            }
        }


    }

    void setLoading(boolean loading) {

        // No effect when N() is null.
        if (this.getBaseActivity().N() != null) {

            this.getBaseActivity().N().r(loading);
        }


    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        this.z1(true);
    }

}
