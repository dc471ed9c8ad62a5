// Stand-in for the unserved dialog library's text input dialog: a platform
// android.app.AlertDialog with a message above an input field; its positive button hands the
// typed text to the InputCallback.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ModalDialogBuilder extends BaseDialogBuilder {
    private final LinearLayout content;
    private final TextView messageView;
    private final EditText input;

    public interface InputCallback {
        void onInput(String input);
    }

    public ModalDialogBuilder(Context context, int theme) {
        super(context, theme);
        Context c = themedContext();
        content = new LinearLayout(c);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        messageView = new TextView(c);
        messageView.setVisibility(View.GONE);
        input = new EditText(c);
        input.setSingleLine(true);
        content.addView(messageView);
        content.addView(input);
        builder.setView(content);
    }

    public ModalDialogBuilder setHeaderColor(int colorRes) {
        headerColor(color(colorRes));
        return this;
    }

    public ModalDialogBuilder setTitle(int titleRes) {
        title(context.getString(titleRes));
        return this;
    }

    public ModalDialogBuilder setDescription(int textRes) {
        return setMessageText(context.getString(textRes));
    }

    /** Sets the text above the input; also works while the dialog is shown again. */
    public ModalDialogBuilder setMessageText(String text) {
        messageView.setText(text);
        messageView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public ModalDialogBuilder setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public ModalDialogBuilder setIcon(int iconRes) {
        icon(iconRes);
        return this;
    }

    /** Minimum height of the dialog's content, in dp. */
    public ModalDialogBuilder setHeight(int heightDp) {
        content.setMinimumHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        return this;
    }

    public ModalDialogBuilder setCancelable(boolean cancelable) {
        cancelable(cancelable);
        return this;
    }

    public ModalDialogBuilder setPositiveButton(String text, final InputCallback callback) {
        button(DialogInterface.BUTTON_POSITIVE, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onInput(input.getText().toString());
            }
        });
        return this;
    }
}
