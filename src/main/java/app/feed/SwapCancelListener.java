/*
 * Cancel handler for the swap dialog; it does nothing itself and leaves the row order untouched.
 */
package app.feed;

import android.view.View;

class SwapCancelListener implements View.OnClickListener {
    final MenuItemListener menuItemListener;

    SwapCancelListener(MenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClick(View view) {
    }
}
