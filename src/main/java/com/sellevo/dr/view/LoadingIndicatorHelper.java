/*
 * Shows and hides one centered spinner inside a container view and finds it again by a fixed id.
 * The container must be a DrView whose loader is a ViewLoader, since the spinner's context comes
 * from that loader.
 */
package com.sellevo.dr.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellevo.dr.context.ViewLoader;

public final class LoadingIndicatorHelper {

	private static int PROGRESS_ID = 1111;
	
	public static void showLoading(ViewGroup containerView){
		// If a spinner is already present, a repeated call does not add a second one.
		if (containerView.findViewById(PROGRESS_ID) == null){
			ViewLoader loader = (ViewLoader)((DrView)containerView).getLoader();
			ProgressBar proView = new ProgressBar(loader.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			proView.setLayoutParams(params);
			proView.setId(PROGRESS_ID);
			containerView.addView(proView);
		}
	}
	
	public static void hideLoading(ViewGroup containerView){
		View findView = containerView.findViewById(PROGRESS_ID);
		if (findView != null){
			((ViewGroup)findView.getParent()).removeView(findView);
		}
	}
}
