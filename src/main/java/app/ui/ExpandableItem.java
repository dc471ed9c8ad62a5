package app.ui;

import java.util.List;

import app.list.ExpandableGroup;

/**
 * A parent row whose children are its subitems.
 */
public interface ExpandableItem extends ExpandableGroup {
    List<?> getSubitems();

    @Override
    default List<?> getItems() {
        return getSubitems();
    }
}
