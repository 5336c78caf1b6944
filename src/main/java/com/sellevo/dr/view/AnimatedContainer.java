/*
 * A ViewFlipper that acts as a DrView. It stores the frame, style, data, name, actions and loader
 * that the SDK sets, and positions itself through DRUtil. When its data is a list, it hands the
 * i-th item to the i-th child. setFrame also recomputes the frame of every DrView child from the
 * new frame, and play starts the flipper's automatic cycling between children.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.widget.ViewFlipper;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Style;

import java.util.ArrayList;
import java.util.Map;

/**
 * 轮播容器，数据列表的第i项交给第i个子视图
 */
public class AnimatedContainer extends ViewFlipper implements DrView {

	private Bounds frame = new Bounds();
	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;

	public AnimatedContainer(Context context) {
		super(context);
	}

	@Override
	public final void loadScript() {
		ActionRunner runner = null;
		if (actions != null) {
			runner = (ActionRunner) actions.get("loadscript");
			if (runner != null) {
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
		// The order matters: layoutChildren reads the parent frame through getFrame, so the field
		// must already hold the new frame.
		DRUtil.layoutChildren(this);
	}

	@Override
	public final void setStyle(Style style) {
		// An equal style is skipped, which avoids applying it again.
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
			DRUtil.applyStyle(this, style);
		}
	}

	@Override
	public final void setData(Object data) {
		if (this.data == null || data == null || !(this.data.equals(data))) {
			this.data = data;
			// The data must be an ArrayList, and each child must implement DrView.
			ArrayList list = (ArrayList) this.data;
			// The loop stops at the shorter of the two: with three children and two items, only
			// the first two children get data.
			for (int i = 0; i < getChildCount() && i < list.size(); i++) {
				((DrView) getChildAt(i)).setData(list.get(i));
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
		// Recomputes the frame from the parent or the screen, and setFrame then lays out the
		// children again.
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

	/**
	 * 开始轮播
	 */
	public final void play() {
		// The flipper then cycles through its children at its flip interval.
		startFlipping();
	}
}
