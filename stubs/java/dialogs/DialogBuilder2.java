// Stand-in for the unserved dialog library's standard dialog (icon, title, message, up to two
// buttons), shown as a platform android.app.AlertDialog.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogBuilder2 extends BaseDialogBuilder {

    public DialogBuilder2(Context context, int theme) {
        super(context, theme);
    }

    public DialogBuilder2 setIcon(int iconRes) {
        icon(iconRes);
        return this;
    }

    public DialogBuilder2 setTitle(String title) {
        title(title);
        return this;
    }

    public DialogBuilder2 setTitleColor(int colorRes) {
        titleColor(color(colorRes));
        return this;
    }

    public DialogBuilder2 setMessage(String message) {
        message(message);
        return this;
    }

    public DialogBuilder2 setMessageColor(int colorRes) {
        messageColor(color(colorRes));
        return this;
    }

    public DialogBuilder2 setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public DialogBuilder2 setPositiveButton(String text, View.OnClickListener listener) {
        button(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public DialogBuilder2 setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    public DialogBuilder2 setNegativeButton(String text, View.OnClickListener listener) {
        button(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public DialogBuilder2 setButtonColor(int colorRes) {
        buttonColor(color(colorRes));
        return this;
    }

    public DialogBuilder2 setAccentColor(int colorRes) {
        return setButtonColor(colorRes);
    }

    public DialogBuilder2 setCancelable(boolean cancelable) {
        cancelable(cancelable);
        return this;
    }
}
