package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a child row of an ExpandableRecyclerAdapter.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
