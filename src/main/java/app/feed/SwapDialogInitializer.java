/*
 * Fills the swap dialog's spinner with the 1-based position labels and preselects the row's
 * current position. Spinner index and list index therefore match. Later picks are forwarded
 * through SpinnerSelectionListener.
 */
package app.feed;

import android.view.View;

import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import dialog.DialogBuilder;

class SwapDialogInitializer implements DialogBuilder.ViewInitializer {
    final MenuItemListener menuItemListener;
    final String[] options;

    SwapDialogInitializer(MenuItemListener menuItemListener, String[] options) {
        this.menuItemListener = menuItemListener;
        this.options = options;
    }

    @Override
    public void initialize(View view) {
        Spinner spinner = view.findViewById(R.id.itemSpinneer);
        spinner.setOptions(options);
        spinner.setSelection(menuItemListener.rowMenuClickListener.position);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    }
}
