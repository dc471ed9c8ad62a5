/*
 * Binds a list of quotes to search result rows, each showing the quote's title and code, and
 * passes the tapped quote to an ItemClickListener. The list is stored as given, so changes its
 * owner makes appear only after the adapter is notified.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.alarmkur.R;

import app.data.Quote;

import java.util.List;

/**
 * Search result list of quotes: each row shows the title and the code, and a tap hands the quote
 * to the listener.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private final List<Quote> items;
    private final ItemClickListener listener;

    public ItemAdapter(List<Quote> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The click handler captures this row's quote, not its position, so a tap reports the
        // quote that was bound even if the holder's position later shifts.
        final Quote item = items.get(position);
        holder.titleView.setText(item.title);
        holder.codeView.setText(item.code);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any results arrive.
        return items != null ? items.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(Quote item);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView codeView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            codeView = itemView.findViewById(R.id.code);
        }
    }
}
