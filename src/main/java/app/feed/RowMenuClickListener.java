package app.feed;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.renvovia.alarmkur.R;

import app.data.Quote;

/**
 * Overflow menu for one row, holding its quote and its position in the list.
 */
class RowMenuClickListener implements View.OnClickListener {
    final WatchlistAdapter adapter;
    final Quote quote;
    int position;

    RowMenuClickListener(WatchlistAdapter adapter, Quote quote, int position) {
        this.adapter = adapter;
        this.quote = quote;
        this.position = position;
    }

    public void onClick(View v) {
        // A drag may have moved the row since it was bound: take the quote's current index.
        for (int i = 0; i < adapter.items.size(); i++) if (adapter.items.get(i).cardItem == quote) position = i;
        PopupMenu popup = new PopupMenu(adapter.activity, v);
        // The first entry toggles portfolio membership, so its title depends on quote.already.
        if (quote.already)
            popup.getMenu().add(R.string.popup_remove_portfolio);
        else
            popup.getMenu().add(R.string.popup_add_portfolio);
        popup.getMenu().add(R.string.item_detail);
        popup.getMenu().add(R.string.popup_set_alarm);
        popup.getMenu().add(R.string.popup_movesort);
        popup.show();
        // MenuItemListener picks the action by title text, so these titles must stay distinct.
        popup.setOnMenuItemClickListener(new MenuItemListener(this));
    }
}
