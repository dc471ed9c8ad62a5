/*
 * Parses a coded page of glossary terms and exposes them through ListSource, reporting itself as
 * paged and returning its term list as the pages.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.list.ListSource;

public class PagedList implements ListSource {
    public String code;
    public ArrayList<GlossaryTerm> items;

    /**
     * Returns true for this type regardless of its content.
     */
    @Override
    public boolean isPaged() {
        return true;
    }

    /**
     * Leaves items null, so getPages returns null until items is set.
     */
    public PagedList() {
    }

    /**
     * Every element of "list" must be an object with GlossaryTerm's required keys, or construction
     * fails.
     */
    public PagedList(JSONObject json) {
        try {
            this.code = json.getString("code");
            this.items = new ArrayList();
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                this.items.add(new GlossaryTerm(list.getJSONObject(i)));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the items list itself, so a change made through either reference is visible through
     * the other.
     */
    @Override
    public List<?> getPages() {
        return this.items;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
