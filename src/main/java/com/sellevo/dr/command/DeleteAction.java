/*
 * Removes the variable named by the first parameter from the engine; further parameters are
 * ignored and a name with no variable changes nothing.
 */
package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

/**
 * 删除变量
 */
public final class DeleteAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {

        //参数长度不对，则不执行
        if (parameter.size() <= 0) {
            return false;
        }

        String key = parameter.get(0).toString();
        if (key != null) {
            runner.getEngine().getVariables().remove(key);
        }
        return true;
    }
}
