// Stand-in for the unserved dialog library's custom-layout dialog: a platform
// android.app.AlertDialog showing an inflated layout, set up by a ViewInitializer, whose buttons
// (found by id in the layout) call their listeners and may close the dialog.
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import dialogs.BaseDialogBuilder;

public class DialogBuilder extends BaseDialogBuilder {
    private View view;

    public interface ViewInitializer {
        void initialize(View view);
    }

    public DialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public DialogBuilder setLayout(int layoutRes) {
        view = LayoutInflater.from(themedContext()).inflate(layoutRes, null);
        builder.setView(view);
        return this;
    }

    public DialogBuilder setTitle(int titleRes) {
        title(context.getString(titleRes));
        return this;
    }

    public DialogBuilder setTopTitle(CharSequence title) {
        title(title);
        return this;
    }

    public DialogBuilder setTopColorRes(int colorRes) {
        headerColor(color(colorRes));
        return this;
    }

    public DialogBuilder setTopTitleColor(int color) {
        titleColor(color);
        return this;
    }

    /** Runs the initializer on the layout set before by setLayout. */
    public DialogBuilder setViewInitializer(ViewInitializer initializer) {
        initializer.initialize(view);
        return this;
    }

    /** The view with this id in the layout calls the listener, then closes the dialog if dismiss is true. */
    public DialogBuilder setButtonListener(int viewId, final boolean dismiss, final View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                if (dismiss) dismiss();
            }
        });
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        cancelable(cancelable);
        return this;
    }
}
