/*
 * Four float edge insets, which views multiply by SdkConfig.scaleFactor before use.
 */
package com.sellevo.dr.view.assist;

public final class Insets {

	public float left, top, right, bottom;

	Insets(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
