/*
 * Handles a choice from a row's popup menu by matching the item's title against string resources.
 * Set-alarm opens AddAlarmActivity with the quote's fields as extras, and detail opens the quote's
 * detail screen. Move-sort builds a dialog whose spinner, confirm and cancel handlers all reach
 * back to the row through this listener. Any other title toggles the quote's portfolio membership
 * behind a loading dialog. All state comes through the rowMenuClickListener field, which supplies
 * the adapter, activity, quote and row position.
 */
package app.feed;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.renvovia.AddAlarmActivity;
import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.core.IntentNavigator;
import app.data.CellItem;
import dialog.DialogBuilder;
import dialogs.LoadingDialog;
import app.feed2.AlarmRepository2;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final RowMenuClickListener rowMenuClickListener;

    MenuItemListener(RowMenuClickListener rowMenuClickListener) {
        this.rowMenuClickListener = rowMenuClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Items are told apart only by their title text, so each branch depends on the menu having
        // been filled with these same string resources.
        if (item.getTitle().equals(rowMenuClickListener.adapter.activity.getResources().getString(R.string.popup_set_alarm))) {
            Intent myIntent = new Intent(rowMenuClickListener.adapter.activity, AddAlarmActivity.class);
            myIntent.putExtra("subtitle", rowMenuClickListener.quote.subtitle);
            myIntent.putExtra("code", rowMenuClickListener.quote.code);
            myIntent.putExtra("type", rowMenuClickListener.quote.type);
            myIntent.putExtra("buying", rowMenuClickListener.quote.buying);
            myIntent.putExtra("min", rowMenuClickListener.quote.alarmProps.min);
            myIntent.putExtra("max", rowMenuClickListener.quote.alarmProps.max);
            myIntent.putExtra("step", rowMenuClickListener.quote.alarmProps.step);
            myIntent.putExtra("bank", rowMenuClickListener.quote.bank);

            rowMenuClickListener.adapter.activity.startActivity(myIntent);
        } else if (item.getTitle().equals(rowMenuClickListener.adapter.activity.getResources().getString(R.string.item_detail))) {
            IntentNavigator.openItemDetail(rowMenuClickListener.adapter.activity, rowMenuClickListener.quote);
        } else if (item.getTitle().equals(rowMenuClickListener.adapter.activity.getResources().getString(R.string.popup_movesort))) {
            // One option per row, numbered from 1
            String[] options = new String[rowMenuClickListener.adapter.items.size()];
            // The array index is taken before i is incremented and the label after it, so
            // options[0] is "1" and a five-row list yields the labels "1" to "5".
            int i = 0;
            for (CellItem card : rowMenuClickListener.adapter.items) {
                options[i++] = Integer.toString(i);
            }
            final DialogBuilder dialog = new DialogBuilder(rowMenuClickListener.adapter.activity, R.style.LoadingDialog).setLayout(R.layout.dialog_swap).setTitle(R.string.change_order).setViewInitializer(new SwapDialogInitializer(this, options));

            // Cancel is registered with a true flag and confirm with false; the confirm path
            // closes the dialog itself through SwapRefreshRunnable.
            dialog.
                    setButtonListener(R.id.cancel, true, new SwapCancelListener(this)).
                    setButtonListener(R.id.sendBtn, false, new SwapConfirmListener(this, dialog));
            dialog.show();

        } else {
            // The loading dialog is closed by PortfolioToggleCallback whether the toggle succeeds or
            // fails.
            LoadingDialog dialogLoading = new DialogHelper().createLoadingDialog(rowMenuClickListener.adapter.activity);
            new AlarmRepository2(rowMenuClickListener.adapter.activity, new PortfolioToggleCallback(this, dialogLoading)).togglePortfolio(rowMenuClickListener.quote);
        }

        // Every branch reports the click as consumed.
        return true;
    }
}
