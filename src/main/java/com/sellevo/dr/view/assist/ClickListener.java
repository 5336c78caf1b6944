/*
 * Routes a click on a built view to the ActionRunner stored under its "click" event, and does
 * nothing if the view has no actions or no such runner.
 */
package com.sellevo.dr.view.assist;

import android.view.View;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.view.DrView;

import java.util.Map;

final class ClickListener implements View.OnClickListener {

	private ViewBuilder owner;

	ClickListener(ViewBuilder owner) {
	}

	@Override
	public final void onClick(View view) {
		Map actions = ((DrView) view).getActions();
		if (actions != null) {
			ActionRunner runner = (ActionRunner) actions.get("click");
			if (runner != null) {
				runner.restart();
			}
		}
	}
}
