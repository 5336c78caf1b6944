package com.sellevo.dr.command;

import android.content.DialogInterface;

final class AlertButtonListener implements DialogInterface.OnClickListener {
    AlertButtonListener(AlertAction action) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        throw new UnsupportedOperationException("TODO");
    }
}
