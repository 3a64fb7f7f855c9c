/*
 * Shows an undecorated dialog holding only a spinner over the given activity, and dismisses it
 * again. show and hideDialog share the one dialog field, so hideDialog closes the dialog shown
 * last and can be called again harmlessly.
 */
package com.calderio.colorful.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinning progress dialog, shown while devices connect.
 */
public class CircleProgressDialogUtil {
    private Dialog dialog;

    public void show(Activity activity) {
        // A window can't be shown for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
