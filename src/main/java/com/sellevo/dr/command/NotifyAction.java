/*
 * Reports an event named by the first parameter to the engine's DRSdkInterface, passing the
 * engine's view and, for some events, a value taken from the second parameter.
 */
package com.sellevo.dr.command;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.sdk.DRSdkInterface;

import java.util.ArrayList;
import java.util.Map;

/**
 * 自定义回调命令
 */
public final class NotifyAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {

        //至少需要一个参数
        if (parameter != null && parameter.size() > 0) {
            // 事件名字
            String jumptype = (String) parameter.get(0);
            //事件参数
            String jumpValue = null;
            // The value is read only when there are exactly two parameters; with three or more it
            // stays null.
            if (parameter.size() == 2) {
                jumpValue = String.valueOf(parameter.get(1));
            }
            //说明传递过来的是一个key，变量名字。然后解析该变量
            if (jumpValue != null) {
                String varaibleValue = runner.getEngine().interpolate(jumpValue, runner.getView());
                // If interpolation yields null or an empty string, the raw second parameter is
                // passed on instead.
                if (varaibleValue != null && !varaibleValue.equals("")) {
                    jumpValue = varaibleValue;
                }
            }

            //回调给外部
            DRSdkInterface sdk = runner.getEngine().getSdk();
            // With no SDK attached nothing happens, including for exit, yet the command still
            // returns true.
            if (sdk != null) {

                //跳转action
                if ("jump".equals(jumptype)) {
                    sdk.didJumped(((ViewLoader) runner.getEngine()).getView(), jumpValue);
                }
                // 点击事件
                else if ("click".equals(jumptype)) {
                    sdk.didClicked(((ViewLoader) runner.getEngine()).getView(), jumpValue);
                }
                //没有items
                else if ("noitem".equals(jumptype)) {
                    // noitem and hasitem report -1 and 0 to didDataReceived and ignore the value.
                    sdk.didDataReceived(((ViewLoader) runner.getEngine()).getView(), -1);
                }
                //有items
                else if ("hasitem".equals(jumptype)) {
                    sdk.didDataReceived(((ViewLoader) runner.getEngine()).getView(), 0);
                }
                //上报
                else if ("report".equals(jumptype)) {
                    sdk.didReported(((ViewLoader) runner.getEngine()).getView(), jumpValue);
                }
                //退出
                else if ("exit".equals(jumptype)) {
                    ((ViewLoader) runner.getEngine()).closeView();
                }
            }

            // Unknown event names fall through every branch and also return true.
            return true;
        }
        return false;
    }
}
