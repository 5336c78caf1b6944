package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

/**
 * Default command: ignores its arguments and returns true; ActionRunner discards the return value.
 */
public class BaseAction {

    public boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        return true;
    }
}
