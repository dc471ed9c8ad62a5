package app.list;

import java.util.List;

/**
 * A parent row of an ExpandableRecyclerAdapter: isExpandable tells whether it starts expanded,
 * getItems gives the child rows shown under it.
 */
public interface ExpandableGroup {
    boolean isExpandable();

    List<?> getItems();
}
