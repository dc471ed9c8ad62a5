/*
 * Copies the position picked in the swap dialog's spinner into the adapter's selectedIndex, which
 * SwapConfirmListener later reads as the target index.
 */
package app.feed;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final SwapDialogInitializer swapDialogInitializer;

    SpinnerSelectionListener(SwapDialogInitializer swapDialogInitializer) {
        this.swapDialogInitializer = swapDialogInitializer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        swapDialogInitializer.menuItemListener.rowMenuClickListener.adapter.selectedIndex = position;
    }

    /**
     * The previous selectedIndex is kept unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
