/*
 * Stores the interpolated second parameter as a string under the name in the first parameter,
 * replacing any earlier value; extra parameters are ignored.
 */
package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数据存储命令
 */
public final class SetAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        //至少为两个参数，否则命令不执行
        if (parameter.size() < 2) {
            return false;
        }

        String key = parameter.get(0).toString();
        Object rawValue = parameter.get(1);
        //解析值
        String value = runner.getEngine().interpolate(rawValue.toString(), runner.view);
        //不为空就进行保存
        if (value != null) {
            // A null interpolation result leaves the existing variable untouched.
            runner.getEngine().getVariables().put(key, value);
        }
        return true;
    }
}
