package com.sellevo.dr.view.assist;

import java.util.ArrayList;
import java.util.Map;

public final class ActionItem {
	public final String getType() { throw new UnsupportedOperationException("TODO"); }

	public final ArrayList getParams() { throw new UnsupportedOperationException("TODO"); }

	public final Map getAttributes() { throw new UnsupportedOperationException("TODO"); }
}
