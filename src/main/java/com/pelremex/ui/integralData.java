/*
 * Builds one clickable row of an integral wall and pairs it with the wall code and app id that the
 * row stands for. The row is a horizontal LinearLayout holding an icon, a title, a max-money label
 * and a points label. The points label is kept on the row view so that its text can be changed
 * later through setPointTextViewText.
 */
package com.pelremex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.R;

/**
 * 积分墙的一行：墙代码、appid，以及构造时就建好的行视图 IntegralBar。
 */
public class integralData {
	public IntegralBarView IntegralBar;
	public int INTEGRALWALL_CODE;
	public String INTEGRALWALL_APP_ID;

	public integralData(Context context, int iconRes, String title, String maxMoney, String points,
			int wallCode, String appId, View.OnClickListener listener) {
		INTEGRALWALL_CODE = wallCode;
		INTEGRALWALL_APP_ID = appId;
		IntegralBar = new IntegralBarView(context);
		IntegralBar.setGravity(Gravity.CENTER_VERTICAL);
		// These padding values are raw pixels, not dp.
		IntegralBar.setPadding(8, 8, 8, 8);

		// 图标、标题、最高金额、积分
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		IntegralBar.addView(icon);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setPadding(16, 0, 0, 0);
		// A width of 0 with weight 1 lets the title take whatever width the icon and the two
		// labels leave over.
		IntegralBar.addView(titleView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView maxView = new TextView(context);
		maxView.setText(context.getString(R.string.integral_max_money, maxMoney));
		maxView.setPadding(0, 0, 16, 0);
		IntegralBar.addView(maxView);
		// pointTextView must be assigned and added before setPointTextViewText is called, because
		// that method writes straight into it.
		IntegralBar.pointTextView = new TextView(context);
		IntegralBar.addView(IntegralBar.pointTextView);
		IntegralBar.setPointTextViewText(points);

		// 点击整行打开对应的积分墙
		IntegralBar.setOnClickListener(listener);
	}

	public static class IntegralBarView extends LinearLayout {
		TextView pointTextView;

		public IntegralBarView(Context context) {
			super(context);
		}

		/** 设置积分 */
		public void setPointTextViewText(String text) {
			pointTextView.setText(text);
		}
	}
}
