/*
 * Flattens a list of groups into one list of rows for a RecyclerView: each group is a parent row,
 * followed by its child rows while it is expanded. Parent view holders report clicks back to this
 * adapter, which inserts or removes the child rows, notifies the RecyclerView of that range and
 * passes the group's index to an optional ExpandCollapseListener. Subclasses create and bind the
 * two kinds of holders.
 */
package app.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of parent rows (ExpandableGroup) that expand into their child rows. A parent
 * starts expanded when its isExpandable() is true.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected List<? extends ExpandableGroup> parentItemList;
    /**
     * Rows currently shown, in display order, with a parent's children directly after it, so
     * adapter positions index this list.
     */
    private List<Row> rows;
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(List<? extends ExpandableGroup> parentItemList) {
        this.parentItemList = parentItemList;
        rows = new ArrayList<>();
        for (ExpandableGroup parent : parentItemList) {
            // A parent row stores its group both as group and as item.
            Row row = new Row(parent, parent, true);
            row.expanded = parent.isExpandable();
            rows.add(row);
            if (row.expanded)
                rows.addAll(childRows(parent));
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ExpandableGroup parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH parentViewHolder = onCreateParentViewHolder(viewGroup);
            // Only parent holders get the adapter as their listener, so only parent rows can
            // expand or collapse groups.
            parentViewHolder.setParentListItemExpandCollapseListener(this);
            return parentViewHolder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (row.parent) {
            PVH parentViewHolder = (PVH) holder;
            // The holder's flag is reset from the row on every bind, because a recycled holder may
            // still carry another group's state.
            parentViewHolder.setExpanded(row.expanded);
            onBindParentViewHolder(parentViewHolder, position, row.group);
        } else {
            onBindChildViewHolder((CVH) holder, position, row.item);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).parent ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public void onParentListItemExpanded(int position) {
        // Ignores positions outside the list, such as RecyclerView.NO_POSITION (-1) from a holder
        // not yet laid out, as well as child rows and groups that are already expanded.
        if (position < 0 || position >= rows.size())
            return;
        Row row = rows.get(position);
        if (!row.parent || row.expanded)
            return;
        row.expanded = true;
        List<Row> children = childRows(row.group);
        // Children go right after their parent: for rows [P0, P1], expanding P0 with two items
        // gives [P0, c, c, P1] and notifies an insert at 1 with a count of 2.
        rows.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
        if (expandCollapseListener != null)
            expandCollapseListener.onListItemExpanded(parentIndex(position));
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        if (position < 0 || position >= rows.size())
            return;
        Row row = rows.get(position);
        if (!row.parent || !row.expanded)
            return;
        row.expanded = false;
        int count = 0;
        // Removes the run of child rows after the parent, stopping at the next parent row or at
        // the end of the list, so the count is however many children are shown.
        while (position + 1 < rows.size() && !rows.get(position + 1).parent) {
            rows.remove(position + 1);
            count++;
        }
        notifyItemRangeRemoved(position + 1, count);
        if (expandCollapseListener != null)
            expandCollapseListener.onListItemCollapsed(parentIndex(position));
    }

    /**
     * Converts an adapter position to the group's index in parentItemList by counting parent rows
     * up to and including it; for rows [P0, c, c, P1], position 3 gives 1.
     */
    private int parentIndex(int position) {
        int index = -1;
        for (int i = 0; i <= position; i++) {
            if (rows.get(i).parent)
                index++;
        }
        return index;
    }

    private List<Row> childRows(ExpandableGroup parent) {
        List<Row> children = new ArrayList<>();
        List<?> items = parent.getItems();
        // A group whose item list is null gets no child rows.
        if (items != null) {
            for (Object item : items)
                children.add(new Row(parent, item, false));
        }
        return children;
    }

    private static class Row {
        ExpandableGroup group;
        Object item;
        boolean parent;
        boolean expanded;

        Row(ExpandableGroup group, Object item, boolean parent) {
            this.group = group;
            this.item = item;
            this.parent = parent;
        }
    }

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }
}
