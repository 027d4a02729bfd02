/*
 * A plain ProgressDialog plus a static cancel that dismisses a dialog only when it is non-null and
 * showing, so callers need no checks of their own.
 */
package com.android.gwi.healthbase.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static void cancel(CustomProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
