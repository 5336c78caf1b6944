/*
 * Font style choices, each carrying a distinct bit value: 1, 2 and 4.
 */
package com.sellevo.dr.view.assist;

public enum FontStyle {
	DRFontUnderLine(1), DRFontDELETE(2), DRFontBold(4);

	private int value;

	FontStyle(int value) {
		this.value = value;
	}

	/**
	 * 获取字体样式的位值
	 */
	public int getValue() {
		return value;
	}
}
