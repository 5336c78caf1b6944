package com.sellevo.dr.view;

import android.content.Context;
import android.widget.*;
import android.webkit.WebView;

import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

public class AnimatedContainer extends ViewFlipper implements DrView {
	public AnimatedContainer(Context context) {
		super(context);
	}

	public void loadScript() { throw new UnsupportedOperationException("TODO"); }
	public void setLoader(ViewContext loader) { throw new UnsupportedOperationException("TODO"); }
	public void setFrame(Bounds frame) { throw new UnsupportedOperationException("TODO"); }
	public void setStyle(Style style) { throw new UnsupportedOperationException("TODO"); }
	public void setData(Object data) { throw new UnsupportedOperationException("TODO"); }
	public void setName(String name) { throw new UnsupportedOperationException("TODO"); }
	public void setActions(Map actions) { throw new UnsupportedOperationException("TODO"); }
	public Object getData() { throw new UnsupportedOperationException("TODO"); }
	public void refresh() { throw new UnsupportedOperationException("TODO"); }
	public Style getStyle() { throw new UnsupportedOperationException("TODO"); }
	public String getName() { throw new UnsupportedOperationException("TODO"); }
	public ViewContext getLoader() { throw new UnsupportedOperationException("TODO"); }
	public Map getActions() { throw new UnsupportedOperationException("TODO"); }
	public Bounds getFrame() { throw new UnsupportedOperationException("TODO"); }
	public void play() { throw new UnsupportedOperationException("TODO"); }
}
