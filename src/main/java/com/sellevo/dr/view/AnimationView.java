/*
 * An ImageView2 whose reset clears any running view animation.
 */
package com.sellevo.dr.view;

import android.content.Context;

/**
 * 动画图片视图
 */
public class AnimationView extends ImageView2 {

	public AnimationView(Context context) {
		super(context);
	}

	/**
	 * 停止动画并回到起始状态
	 */
	public void reset() {
		clearAnimation();
	}
}
