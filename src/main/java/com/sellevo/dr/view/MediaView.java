/*
 * A video player that plays whatever its data names: setData passes the data's string form to
 * setVideoPath and starts playback at once. Setting equal data again does nothing, so playback
 * does not restart. The style is stored but not applied, and setFrame only positions the view.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.widget.VideoView;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

public final class MediaView extends VideoView implements DrView {
	
	public MediaView(Context context) {
		super(context);
	}
	
	private Bounds frame = new Bounds();

	@Override
	public final void loadScript() {
		ActionRunner runner = null;
		if (actions != null) {
			runner = (ActionRunner) actions.get("loadscript");
			if (runner!=null) {
				runner.restart();
			}
		}
	}

	@Override
	public final void setLoader(ViewContext loader) {
		this.loader = loader;
	}

	@Override
	public final void setFrame(Bounds frame) {
		this.frame = frame;
		DRUtil.applyPosition(this, frame);
	}

	@Override
	public final void setStyle(Style style) {
		// The style is stored only when it differs; no visual attribute is taken from it here.
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
	    }
	}

	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;

	@Override
	public final void setData(Object data) {
		if (this.data == null || data == null || !(this.data.equals(data))) {
			// Null data clears the stored value but leaves the current video as it is. For any
			// other object, its toString is used as the path.
			this.data = data;
			if (this.data != null) {
				setVideoPath(this.data.toString());
				this.start();
			}
		}
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final void setActions(Map actions) {
		this.actions = actions;
	}

	@Override
	public final Object getData() {
		return data;
	}

	@Override
	public final void refresh() {
		DRUtil.fireOrientationEvent(this);
	}

	@Override
	public final Style getStyle() {
		return style;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final ViewContext getLoader() {
		return loader;
	}

	@Override
	public final Map getActions() {
		return actions;
	}

	@Override
	public final Bounds getFrame() {
		return frame;
	}

}
