/*
 * Turns a click on a parent row into an expand or a collapse. It flips its own flag first, calls
 * the onExpansionToggled hook with the previous state, then reports the holder's adapter position
 * to the listener, which ExpandableRecyclerAdapter sets to itself.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a parent row of an ExpandableRecyclerAdapter. A click on the row expands or collapses
 * its children.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * This row's state as this holder sees it; the adapter overwrites it on each bind.
     */
    private boolean expanded;
    private ParentListItemExpandCollapseListener parentListItemExpandCollapseListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Called when the row is toggled, with the state it had before the toggle.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        this.parentListItemExpandCollapseListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click on an expanded row collapses it and a click on a collapsed row expands it,
        // judged by the flag the adapter set at bind.
        if (expanded)
            collapseView();
        else
            expandView();
    }

    public void expandView() {
        setExpanded(true);
        onExpansionToggled(false);
        // Without a listener the flag still flips, but no rows are inserted or removed.
        if (parentListItemExpandCollapseListener != null)
            parentListItemExpandCollapseListener.onParentListItemExpanded(getAdapterPosition());
    }

    public void collapseView() {
        setExpanded(false);
        onExpansionToggled(true);
        if (parentListItemExpandCollapseListener != null)
            parentListItemExpandCollapseListener.onParentListItemCollapsed(getAdapterPosition());
    }

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }
}
