/*
 * Click listener for an alert dialog button; it dismisses the dialog whatever button index is
 * passed.
 */
package com.sellevo.dr.command;

import android.content.DialogInterface;

/**
 * 弹窗的确定按钮：关闭弹窗
 */
final class AlertButtonListener implements DialogInterface.OnClickListener {
    AlertButtonListener(AlertAction action) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
