/*
 * Shows a light-themed dialog whose title and message come from the parameters, with a single
 * confirm button.
 */
package com.sellevo.dr.command;

import android.app.AlertDialog;
import android.content.Context;

import com.sellevo.dr.context.ViewLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 弹窗命令
 */
public final class AlertAction extends BaseAction {
    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        //没有参数就不弹窗了
        if (parameter == null || parameter.size() <= 0) {
            return false;
        }

        // With three or more parameters neither branch below matches, so the dialog keeps this
        // default title and an empty message.
        String title = "温馨提示";
        String message = "";

        //参数长度为1，则此参数为内容
        if (parameter.size() == 1) {
            message = parameter.get(0).toString();
        }
        //参数长度为2，第一个是标题，第二个是内容
        else if (parameter.size() == 2) {
            title = parameter.get(0).toString();
            message = parameter.get(1).toString();
        }

        // The engine must also be a ViewLoader, whose context hosts the dialog.
        Context context = ((ViewLoader) runner.getEngine()).getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("确定", new AlertButtonListener(this));
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        return true;
    }
}
