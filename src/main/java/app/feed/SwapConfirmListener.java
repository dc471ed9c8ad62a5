/*
 * Applies the move chosen in the swap dialog. It takes the row at the menu's position out of the
 * adapter's list and reinserts it at selectedIndex. It then refreshes the rows and closes the
 * dialog on the UI thread, and reports the new order.
 */
package app.feed;

import android.view.View;

import app.data.CellItem;
import dialog.DialogBuilder;

class SwapConfirmListener implements View.OnClickListener {
    final MenuItemListener menuItemListener;
    final DialogBuilder dialog;

    SwapConfirmListener(MenuItemListener menuItemListener, DialogBuilder dialog) {
        this.menuItemListener = menuItemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Move the row to the index chosen in the spinner
        CellItem item = menuItemListener.rowMenuClickListener.adapter.items.get(menuItemListener.rowMenuClickListener.position);
        // Removing first shifts later rows down, so selectedIndex indexes the shortened list;
        // moving b (index 1) to 3 in [a,b,c,d,e] gives [a,c,d,b,e].
        menuItemListener.rowMenuClickListener.adapter.items.remove(menuItemListener.rowMenuClickListener.position);
        menuItemListener.rowMenuClickListener.adapter.items.add(menuItemListener.rowMenuClickListener.adapter.selectedIndex, item);
        menuItemListener.rowMenuClickListener.adapter.activity.runOnUiThread(new SwapRefreshRunnable(this));
        // onOrderChanged receives the adapter's own list object.
        menuItemListener.rowMenuClickListener.adapter.changeListener.
                onOrderChanged(menuItemListener.rowMenuClickListener.adapter.items);
    }
}
