package com.pelremex.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class integralData {
	public IntegralBarView IntegralBar;
	public int INTEGRALWALL_CODE;
	public String INTEGRALWALL_APP_ID;

	public integralData(Context context, int iconRes, String title, String maxMoney, String points,
			int wallCode, String appId, View.OnClickListener listener) {
		throw new UnsupportedOperationException("TODO");
	}

	public static class IntegralBarView extends LinearLayout {
		public IntegralBarView(Context context) {
			super(context);
		}

		public void setPointTextViewText(String text) { throw new UnsupportedOperationException("TODO"); }
	}
}
