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
    EndlessScrollListener scrollListener;


    void hideKeyboard() {
        inputManager = (InputMethodManager) this.getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = this.getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getUserAuid() {
        return getBaseActivity().getUserName();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Any subclass that calls super in onResume hides the keyboard there.
        this.hideKeyboard();
    }


    /**
     * Throws ClassCastException if getActivity() is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return ((BaseActivity) getActivity());
    }



    /**
     * The app name shows the app title and blanks the toolbar text. Any other title hides the app
     * title and shows the text. Nothing happens when getSupportActionBar() is null.
     */
    void setToolbarTitle(String title){

        if (this.getBaseActivity().getSupportActionBar()!=null) {
            if (title.equals(getString(R.string.app_name))) {
                getBaseActivity().getSupportActionBar().setTitle("");

                getBaseActivity().showOverlay();
            } else {
                getBaseActivity().hideOverlay();
                this.getBaseActivity().getSupportActionBar().setTitle(title);
            }
        }


    }

    void setLoading(boolean loading) {

        // No effect when getSupportActionBar() is null.
        if (this.getBaseActivity().getSupportActionBar() != null) {

            this.getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(loading);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

}
