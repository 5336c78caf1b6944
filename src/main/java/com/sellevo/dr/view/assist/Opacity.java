/*
 * Holds start and end alpha, both defaulting to fully opaque, plus a scale and a mode. The alpha
 * and scale getters are private, so outside code can set these values but can read only the mode.
 */
package com.sellevo.dr.view.assist;

public final class Opacity {

	private long fromAlpha = 255;// 0:透明 255:不透明
	private long toAlpha = 255;
	private float scale = 0;
	private int mode;

	private long getFromAlpha() {
		return fromAlpha;
	}

	private long getToAlpha() {
		return toAlpha;
	}

	private float getScale() {
		return scale;
	}

	public final int getMode() {
		return mode;
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setFromAlpha(long fromAlpha) {
		this.fromAlpha = fromAlpha;
	}

	public final void setToAlpha(long toAlpha) {
		this.toAlpha = toAlpha;
	}
}
