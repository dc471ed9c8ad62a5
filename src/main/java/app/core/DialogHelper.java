/*
 * Builds and shows the app's modal dialogs. These are a loading dialog whose logo matches the
 * theme background, and an OK/Cancel confirmation on the platform AlertDialog. There are also
 * warning, info and success messages built with DialogBuilder2 in the LoadingDialog style. Button
 * clicks are reported through DialogCallback, each method shows its dialog at once, and only the
 * loading dialog is returned to the caller.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import dialogs.DialogBuilder2;
import dialogs.LoadingDialog;

public class DialogHelper {

    /**
     * Returns the dialog already shown so the caller can dismiss it when its work ends; it is
     * cancelable, so the user can also close it with back.
     */
    public LoadingDialog createLoadingDialog(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a color attribute is followed to its final value, so
        // typedValue.data holds the ARGB color compared below.
        context.getTheme().resolveAttribute(R.attr.bgColor, typedValue, true);
        // Light logo on the dark theme background
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.LoadingDialog)
                .setLogo(typedValue.data == context.getResources().getColor(R.color.dark_bg_color) ? R.drawable.logo_light : R.drawable.logo)
                .setCancelable(true);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Not cancelable, so the dialog closes only through its two buttons; callback is not
     * null-checked here and must be non-null.
     */
    public void showConfirmDialog(BaseActivity act, int messageResId, DialogCallback callback) {
        new AlertDialog.Builder(act)
                .setMessage(act.getString(messageResId))
                .setCancelable(false)
                .setPositiveButton(act.getString(R.string.modal_message_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(act.getString(R.string.modal_message_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void showWarningDialog(BaseActivity act, String msg, DialogCallback callback) {
        // Showing a dialog for a finishing activity can fail because its window is going away, so
        // nothing is shown and the callback is never called.
        if (act.isFinishing())
            return;
        new DialogBuilder2(act, R.style.LoadingDialog)
                .setIcon(R.drawable.warning_icon)
                .setTitleColor(R.color.green_blue)
                .setMessageColor(R.color.greyish_brown)
                .setPositiveButton(R.string.modal_message_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onConfirm();
                    }
                })
                .setMessage(msg)
                .show();
    }

    /**
     * Not cancelable: the user must choose OK or Cancel, which map to onConfirm and onCancel;
     * callback may be null.
     */
    public void showInfoDialogWithCancel(Context context, int messageResId, DialogCallback callback) {
        new DialogBuilder2(context, R.style.LoadingDialog)
                .setIcon(R.drawable.info_icon)
                .setTitleColor(R.color.green_blue)
                .setMessageColor(R.color.greyish_brown)
                .setPositiveButton(R.string.modal_message_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.modal_message_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onCancel();
                    }
                })
                .setCancelable(false)
                .setMessage(context.getString(messageResId))
                .show();
    }

    public void showInfoDialog(Context context, String msg, DialogCallback callback) {
        // Same layout as the success dialog but with the info icon and a different title color;
        // only onConfirm is ever called.
        new DialogBuilder2(context, R.style.LoadingDialog)
        .setIcon(R.drawable.info_icon)
        .setTitleColor(R.color.piss_yellow)
        .setMessageColor(R.color.greyish_brown)
                .setPositiveButton(R.string.modal_message_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onConfirm();
                    }
                })
                .setMessage(msg)
                .show();
    }

    public void showSuccessDialog(Context context, String msg, DialogCallback callback) {
        // Success variant with the success icon and an OK button only; callback may be null.
        new DialogBuilder2(context, R.style.LoadingDialog)
                .setIcon(R.drawable.success_icon)
            .setMessageColor(R.color.greyish_brown)
                .setTitleColor(R.color.green_blue)
                .setPositiveButton(R.string.modal_message_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null)
                            callback.onConfirm();
                    }
                })
                .setMessage(msg)
                .show();
    }

    /**
     * Of the methods above, only showConfirmDialog and showInfoDialogWithCancel call onCancel.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
