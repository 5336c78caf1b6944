/*
 * Command that ignores every argument and always returns true, changing nothing.
 */
package com.sellevo.dr.command;

import java.util.ArrayList;
import java.util.Map;

public final class NoOpCommand extends BaseAction {

	@Override
	public final boolean execute(ArrayList arraylist, ActionRunner actionrunner, Map map) {
		return true;
	}
}
