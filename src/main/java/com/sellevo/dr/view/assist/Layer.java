package com.sellevo.dr.view.assist;

public final class Layer {
	public final String getImageUrl() { throw new UnsupportedOperationException("TODO"); }
}
