package com.sellevo.dr.view.assist;

import com.sellevo.dr.util.Bounds;

import java.util.ArrayList;
import java.util.Map;

public final class Style {
	public boolean rtl = false;

	public final ViewType getType() { throw new UnsupportedOperationException("TODO"); }
	public final Bounds getSize() { throw new UnsupportedOperationException("TODO"); }
	public final void setFrame(Bounds frame) { throw new UnsupportedOperationException("TODO"); }
	public final boolean isRelative() { throw new UnsupportedOperationException("TODO"); }
	public final ArrayList getChildren() { throw new UnsupportedOperationException("TODO"); }
	public final String getName() { throw new UnsupportedOperationException("TODO"); }
	public final Map getActions() { throw new UnsupportedOperationException("TODO"); }
	public final Layer getLayer() { throw new UnsupportedOperationException("TODO"); }
	public final String getHeaderImage() { throw new UnsupportedOperationException("TODO"); }
	public final Align getAlign() { throw new UnsupportedOperationException("TODO"); }
	public final boolean isSingleLine() { throw new UnsupportedOperationException("TODO"); }
	public final float getTextSize() { throw new UnsupportedOperationException("TODO"); }
	public final long getTextColor() { throw new UnsupportedOperationException("TODO"); }
	public final FontStyle getFontStyle() { throw new UnsupportedOperationException("TODO"); }
	public final Insets getPadding() { throw new UnsupportedOperationException("TODO"); }
	public final String getFormat() { throw new UnsupportedOperationException("TODO"); }
	public final long getBackgroundColor() { throw new UnsupportedOperationException("TODO"); }
}
