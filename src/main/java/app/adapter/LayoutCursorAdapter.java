/*
 * Abstract CursorAdapter that inflates list rows and drop-down rows from a layout resource,
 * leaving subclasses to bind cursor data onto them. The constructor caches a LayoutInflater from
 * the context and uses the single given layout for both kinds of view.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
    private int dropDownLayoutRes;
    private int layoutRes;
    private LayoutInflater inflater;

    @Deprecated
    public LayoutCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        layoutRes = layout;
        dropDownLayoutRes = layout;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false so the row gets the parent's layout params but is added by the
        // list, not by this call.
        return inflater.inflate(layoutRes, viewGroup, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(dropDownLayoutRes, viewGroup, false);
    }
}
