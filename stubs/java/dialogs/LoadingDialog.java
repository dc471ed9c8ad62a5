// Stand-in for the unserved dialog library's loading (progress) dialog: a platform
// android.app.Dialog showing the app logo above a spinning progress bar.
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingDialog {
    private final Dialog dialog;
    private final ImageView logo;

    public LoadingDialog(Context context, int theme) {
        dialog = new Dialog(context, theme);
        LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        logo = new ImageView(dialog.getContext());
        layout.addView(logo);
        layout.addView(new ProgressBar(dialog.getContext()));
        dialog.setContentView(layout);
    }

    public LoadingDialog setLogo(int drawableRes) {
        logo.setImageResource(drawableRes);
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
