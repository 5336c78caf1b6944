/*
 * The contract every view made by ViewBuilder is cast to: the builder injects loader, style,
 * frame, name and per-event runners, and containers push data and rerun "loadscript" through it.
 */
package com.sellevo.dr.view;

import java.util.Map;

import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.view.assist.Style;

public interface DrView {

	public void loadScript();

	public void setLoader(ViewContext loader);

	public void setFrame(Bounds frame);

	public void setStyle(Style style);

	public void setData(Object data);

	public void setName(String name);

	public void setActions(Map actions);

    public Object getData();

	public void refresh();

	public Style getStyle();

	public String getName();

	public ViewContext getLoader();

	public Map getActions();

	public Bounds getFrame();

}
