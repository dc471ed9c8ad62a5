package app.list;

import java.util.List;

/**
 * A source of list entries that may come in pages.
 */
public interface ListSource {
    boolean isPaged();

    List<?> getPages();
}
