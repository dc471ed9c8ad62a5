// Stand-in for the unserved dialog library's choice (list) dialog: a platform
// android.app.AlertDialog listing the items; the chosen item is handed to the ItemCallback.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class ListDialogBuilder extends BaseDialogBuilder {

    public interface ItemCallback<T> {
        void onSelect(int index, T item);
    }

    public ListDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public ListDialogBuilder setHeaderColor(int colorRes) {
        headerColor(color(colorRes));
        return this;
    }

    public ListDialogBuilder setTitle(int titleRes) {
        title(context.getString(titleRes));
        return this;
    }

    public ListDialogBuilder setTitleColor(int colorRes) {
        titleColor(color(colorRes));
        return this;
    }

    public <T> ListDialogBuilder setItems(final List<T> items, final ItemCallback<T> callback) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) callback.onSelect(which, items.get(which));
            }
        });
        return this;
    }
}
