/*
 * Binds watchlist rows in a drag-and-drop list. Each row shows a quote's title, optional subtitle,
 * buying and selling prices, change rate and trend icon, flashes its background when the shown
 * buying price changes, and opens the quote's detail on tap. Row ids come from each quote's sort
 * value. The items list and selectedIndex are package-visible state that the row-menu and
 * swap-dialog classes read and rewrite, and changeListener receives the reordered list after a
 * move.
 */
package app.feed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.woxthebox.draglistview.DragItemAdapter;

import app.core.FormatUtils;
import app.core.IntentNavigator;
import app.core.UiHelper;
import app.data.CellItem;
import app.data.Quote;

import java.util.ArrayList;

public class WatchlistAdapter extends DragItemAdapter<CellItem, WatchlistAdapter.ItemViewHolder> {
    BaseActivity activity;
    ChangeListener changeListener;
    /**
     * This is the list handed to setItemList in the constructor; the menu and swap classes index
     * into it and reorder it in place.
     */
    ArrayList<CellItem> items;
    /**
     * Target index for a move, written by SpinnerSelectionListener and read by
     * SwapConfirmListener; it stays on the adapter from one dialog to the next.
     */
    int selectedIndex = 0;
    private int layoutId;
    private int grabHandleId;
    private boolean dragOnLongPress = false;

    public WatchlistAdapter(ArrayList<CellItem> items, BaseActivity baseActivity, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        activity = baseActivity;
        this.items = items;
        // Stable ids come from getUniqueItemId, so every row's sort value must be unique or two rows
        // would share an id.
        setHasStableIds(true);
        setItemList(items);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The position indexes mItemList, the list last given to setItemList.
        return mItemList.get(position).cardItem.sort;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final Quote quote = mItemList.get(position).cardItem;

        // Currencies and stocks show their code, exchanges their name, and every other type its
        // fullName; type must be non-null or equals throws.
        if (quote.type.equals("currency") || quote.type.equals("stock"))
            holder.titleView.setText(quote.code);
        else if (quote.type.equals("exchange"))
            holder.titleView.setText(quote.name);
        else
            holder.titleView.setText(quote.fullName);
        if (quote.subtitle != null && quote.subtitle.length() > 0) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(quote.subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        double changeRate = quote.changeRate;

        // Prices are formatted first and compared as text below, so a price change that formats to
        // the same text does not trigger the flash.
        String buying = FormatUtils.formatTrNumber(quote.buying, 0);
        String selling = FormatUtils.formatTrNumber(quote.selling, 0);

        // Flash the row background when the buying price changes
        if (!holder.buyingView.getText().toString().equals(buying)) {
            // The colour runs from a highlight value to the theme's row colour over 700 ms and
            // plays once, leaving the row on the second colour.
            ValueAnimator colorAnimator = new ValueAnimator();
            if (activity.isDarkTheme())
                colorAnimator.setIntValues(Color.parseColor("#131f2d"), Color.parseColor("#1b2e43"));
            else
                colorAnimator.setIntValues(Color.parseColor("#E8F3FC"), Color.parseColor("#ffffff"));

            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    holder.rowView.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });

            colorAnimator.setDuration(700);
            colorAnimator.setRepeatCount(0);
            colorAnimator.start();
        }
        holder.buyingView.setText(buying);
        holder.sellingView.setText(selling);
        // The sign is dropped here and shown by the icon instead; -1.234 renders as "%1.23" with
        // the azalan icon, using the default locale's decimal separator.
        holder.changeRateView.setText(String.format("%%%.2f", Math.abs(changeRate)));
        if (changeRate < 0) {
            holder.statusView.setImageResource(R.drawable.azalan);
        } else if (changeRate > 0) {
            holder.statusView.setImageResource(R.drawable.artan);
        } else {
            holder.statusView.setImageResource(R.drawable.stable);
        }

        // All three price texts take the same colour, derived from the change rate.
        holder.buyingView.setTextColor(UiHelper.profitColor(quote.changeRate, activity));
        holder.sellingView.setTextColor(UiHelper.profitColor(quote.changeRate, activity));
        holder.changeRateView.setTextColor(UiHelper.profitColor(quote.changeRate, activity));

        // Each bind installs a fresh listener holding this row's quote, so a recycled holder opens
        // the quote last bound to it.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentNavigator.openItemDetail(activity, quote);
            }
        });
        // The menu is bound with this position; it looks up the quote's current index when opened.
        holder.menuButton.setOnClickListener(new RowMenuClickListener(this, quote, position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }


    public void setListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ChangeListener {
        void onChanged();

        void onOrderChanged(ArrayList<CellItem> items);
    }

    /**
     * Holder inflated from layoutId; grabHandleId and dragOnLongPress are passed to the library
     * holder, which uses them to start drags.
     */
    class ItemViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        TextView buyingView;
        TextView sellingView;
        TextView subtitleView;
        TextView changeRateView;
        ImageView menuButton;
        ImageView statusView;
        LinearLayout rowView;


        ItemViewHolder(final View itemView) {
            super(itemView, grabHandleId, dragOnLongPress);
            titleView = itemView.findViewById(R.id.title);
            buyingView = itemView.findViewById(R.id.buying);
            statusView = itemView.findViewById(R.id.status);
            sellingView = itemView.findViewById(R.id.selling);
            subtitleView = itemView.findViewById(R.id.subtitle);
            // The dotsBtn view is cast to ImageButton, so the layout must declare it as one.
            menuButton = (ImageButton) itemView.findViewById(R.id.dotsBtn);
            changeRateView = itemView.findViewById(R.id.change_rate);
            rowView = itemView.findViewById(R.id.row);
        }

        @Override
        public void onItemClicked(View view) {
            // The library's item click only shows a fixed toast here.
            Toast.makeText(view.getContext(), "Item clicked", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            Toast.makeText(view.getContext(), "Item long clicked", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

}
