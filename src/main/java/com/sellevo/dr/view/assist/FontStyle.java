package com.sellevo.dr.view.assist;

public enum FontStyle {
	DRFontUnderLine, DRFontDELETE, DRFontBold;

	public int getValue() { throw new UnsupportedOperationException("TODO"); }
}
