/*
 * Callbacks the host passes in to hear of jumps, clicks, data arrival state and reports from SDK
 * views.
 */
package com.sellevo.dr.sdk;

import android.view.View;

/**
 * 外部回调接口，由调用者通过ViewContext.setSdk传入
 */
public interface DRSdkInterface {
	void didJumped(View view, String value);

	void didClicked(View view, String value);

	void didDataReceived(View view, int state);

	void didReported(View view, String value);
}
