// Stand-in for the unserved dialog library (the builders behind dialogs.DialogBuilder2,
// dialogs.ModalDialogBuilder, dialogs.ListDialogBuilder and dialog.DialogBuilder): the shared part.
// It collects title, message, icon, colours, buttons and content, and shows them in a platform
// android.app.AlertDialog (so Robolectric's ShadowAlertDialog finds it).
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public abstract class BaseDialogBuilder {
    protected final Context context;
    protected final AlertDialog.Builder builder;
    protected AlertDialog dialog;
    private CharSequence title;
    private CharSequence message;
    private Integer titleColor, messageColor, headerColor, buttonColor;
    private boolean cancelable = true;
    private int iconRes;

    protected BaseDialogBuilder(Context context, int theme) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context, theme);
    }

    /** The themed context the dialog's views are made with. */
    protected Context themedContext() {
        return builder.getContext();
    }

    protected void title(CharSequence title) { this.title = title; }

    protected void message(CharSequence message) { this.message = message; }

    protected void icon(int iconRes) {
        this.iconRes = iconRes;
        builder.setIcon(iconRes);
    }

    protected void titleColor(int color) { titleColor = color; }

    protected void messageColor(int color) { messageColor = color; }

    protected void headerColor(int color) { headerColor = color; }

    protected void buttonColor(int color) { buttonColor = color; }

    protected void cancelable(boolean cancelable) { this.cancelable = cancelable; }

    protected int color(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /** Adds a platform button that hands its click to a View listener; the dialog then closes. */
    protected void button(int which, CharSequence text, final View.OnClickListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) listener.onClick(dialog.getButton(w));
            }
        };
        if (which == DialogInterface.BUTTON_POSITIVE) builder.setPositiveButton(text, click);
        else builder.setNegativeButton(text, click);
    }

    private static CharSequence tint(CharSequence text, Integer color) {
        if (text == null || color == null) return text;
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public void show() {
        if (dialog == null) {
            if (title != null) builder.setTitle(tint(title, titleColor));
            else if (iconRes != 0) {
                // The platform hides the icon of an untitled dialog: show it alone as the header.
                ImageView header = new ImageView(builder.getContext());
                int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
                header.setPadding(pad, pad, pad, 0);
                header.setImageResource(iconRes);
                builder.setCustomTitle(header);
            }
            if (message != null) builder.setMessage(tint(message, messageColor));
            builder.setCancelable(cancelable);
            dialog = builder.create();
        }
        dialog.show();
        if (headerColor != null) {
            int id = context.getResources().getIdentifier("topPanel", "id", "android");
            View top = id == 0 ? null : dialog.findViewById(id);
            if (top != null) top.setBackgroundColor(headerColor);
        }
        if (buttonColor != null) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button b = dialog.getButton(which);
                if (b != null) b.setTextColor(buttonColor);
            }
        }
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
