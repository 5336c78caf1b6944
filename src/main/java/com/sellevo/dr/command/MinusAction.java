/*
 * Decrements each variable named by a parameter and stores the result back as a decimal string.
 */
package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数字减命令
 */
public final class MinusAction extends BaseAction {
    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        if (parameter.size() > 0) {

            for (Object o : parameter) {
                Object obj = runner.getEngine().getVariables().get(o.toString());

                if (obj != null) {
                    // Values must parse as int, so "0" becomes "-1" while a non-numeric value
                    // throws; names with no variable are skipped.
                    int number = Integer.parseInt(obj.toString());
                    number -= 1;
                    runner.getEngine().getVariables().put(o.toString(), "" + number);
                }
            }
            return true;
        }
        return false;
    }
}
