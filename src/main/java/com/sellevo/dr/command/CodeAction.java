/*
 * Evaluates a condition from five parameters, namely left operand, operator, right operand, true
 * label and false label, and jumps the runner to the matching block.
 */
package com.sellevo.dr.command;

import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 判断命令
 */
public final class CodeAction extends BaseAction {

    /**
     * Operands are interpolated into strings against the runner's view.
     */
    private static Object getValue(String key, ActionRunner runner) {
        return runner.engine.interpolate(key, runner.view);
    }

    @Override
    public final boolean execute(
            final ArrayList params,
            final ActionRunner runner,
            final Map attributes
    ) {
        if (params == null || params.size() != 5) {
            return false;
        }

        String leftName = params.get(0).toString();
        String con = params.get(1).toString();
        String rightName = params.get(2).toString();
        String trueblock = params.get(3).toString();
        String falseblock = params.get(4).toString();
        Object value1 = getValue(leftName, runner);
        Object value2 = getValue(rightName, runner);

        boolean success = false;
        // Equality compares strings, so "1" and "1.0" differ; the ordering operators parse floats
        // instead, so "2" < "10" holds, and a non-numeric operand throws.
        if (con.equals("==")) {
            success = !(value1 == null || value2 == null) && value1.equals(value2);
        } else if (con.equals("!=")) {
            success = !(value1 == null || value2 == null) && !value1.equals(value2);
        } else if (con.equals("<=")) {
            success = !(value1 == null || value2 == null) && Float.parseFloat(value1.toString()) <= Float.parseFloat(value2.toString());
        } else if (con.equals(">=")) {
            success = !(value1 == null || value2 == null) && Float.parseFloat(value1.toString()) >= Float.parseFloat(value2.toString());
        } else if (con.equals(">")) {
            success = !(value1 == null || value2 == null) && Float.parseFloat(value1.toString()) > Float.parseFloat(value2.toString());
        } else if (con.equals("<")) {
            success = !(value1 == null || value2 == null) && Float.parseFloat(value1.toString()) < Float.parseFloat(value2.toString());
        }
        //当有标记为true，说明实在判断该值是否为空来进行跳转的，非常特殊
        else if (con.equals("true")) {
            // The "true" operator only tests whether the left operand is non-empty; the right
            // operand is ignored.
            success = !DRUtil.isEmpty(value1);
        }

        // An unknown operator leaves success false and takes the false label; an unknown label
        // makes jumpTo do nothing, so the outer walk just continues.
        if (success) {
            runner.jumpTo(trueblock);
        } else {
            runner.jumpTo(falseblock);
        }
        return true;
    }
}
