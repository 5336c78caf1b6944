/*
 * Shows a short toast whose text is the one argument interpolated against the runner's view; null
 * or empty args return false.
 */
package com.sellevo.dr.command;

import android.content.Context;
import android.widget.Toast;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

public final class ToastCommand extends BaseAction {

	@Override
	public final boolean execute(ArrayList args, ActionRunner actionrunner, Map map) {
		if (args == null || args.size() <= 0) {
			return false;
		}
		Context context = ((ViewLoader) actionrunner.getEngine()).getContext();
		String s = "";
		// With two or more arguments s stays empty, so no toast shows but true is still returned.
		if (args.size() == 1) {
			s = actionrunner.getEngine().interpolate(args.get(0).toString(), actionrunner.getView());
		}
		if (!DRUtil.isEmpty(s)) {			
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

}
