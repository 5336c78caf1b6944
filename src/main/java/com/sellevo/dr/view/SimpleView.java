/*
 * A container that fans a map of data out to its children by name and can paint a background
 * texture from its style's image layer. setData gives each named child the map's value under that
 * name and gives the whole map to a child named "*". It then runs each updated child's
 * "loadscript" runner, and finally its own. The background image is requested once through the
 * loader's data store and drawn on later passes. A style change resets the bitmap and the loading
 * flag so that the new layer's image is requested.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

public class SimpleView extends RelativeLayout implements ResponseCallback, DrView {

	private static final String TAG = SimpleView.class.getCanonicalName();
	/**
	 * Set by onSuccess; while null, onDraw either requests the image or waits for it.
	 */
	private Bitmap bitmap = null;
	/**
	 * Stays true after a request, so each style's image is requested at most once.
	 */
	private boolean loading = false;

	public SimpleView(Context context) {
		super(context);
	}

	private Bounds frame = new Bounds();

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
		// Child layout runs again after this view moves.
		DRUtil.layoutChildren(this);
	}

	@Override
	public final void setStyle(Style style) {
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
			//换了样式，按新图层重新取图
			bitmap = null;
			loading = false;
			DRUtil.applyStyle(this, style);
		}
	}

	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;

	@SuppressWarnings("rawtypes")
	@Override
	public final void setData(Object data) {
		// Equal data does nothing, including not rerunning any scripts.
		if (this.data == null || data == null || !(this.data.equals(data))) {
			this.data = data;
			// Non-map data is stored and still runs this view's own loadscript, but the children
			// are left untouched.
			if (this.data instanceof Map) {
				Map map = (Map) this.data;
				for (int i = 0; i < getChildCount(); i++) {
					// Every child must implement DrView, or this cast fails.
					DrView item = (DrView) getChildAt(i);
					if (item.getName() != null) {
						Object valueObj = map.get(item.getName());
						// Missing or null entries leave that child's data unchanged: the map
						// {title: "A"} updates only a child named title.
						if (valueObj != null) {
							item.setData(valueObj);
							item.loadScript();
						}
					}
					// a child named "*" receives the whole map
					if ("*".equals(item.getName())) {
						// A child named "*" first receives map.get("*") if that entry exists, then
						// the whole map, so the whole map is what it keeps.
						item.setData(map);
						item.loadScript();
					}
				}
			}
			loadScript();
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

	@Override
	protected void onDraw(Canvas canvas) {
		// Unlike DrTextView, an image layer replaces the default drawing entirely: super.onDraw
		// runs only when there is no image URL, and nothing is drawn while the image is loading.
		if (style.getLayer() != null
				&& !TextUtils.isEmpty(style.getLayer().getImageUrl())) {
			try {
				if (bitmap == null) {
					if (!loading) {
						loader.getDataStore().load(
								style.getLayer().getImageUrl(), this);
						loading = true;
					}
				} else {
					// The texture is stretched over the full canvas size.
					DRUtil.drawTextureBitmap(
							style.getLayer(),
							canvas,
							new Bounds(0, 0, canvas.getWidth(), canvas
									.getHeight()), bitmap);
				}
			} catch (Exception e) {
				// Exceptions from the request or the drawing are logged and swallowed, so a draw
				// pass does not throw.
				ProgressNotifier.logError(TAG, e + "");
			}
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable e) {
		// Only logs the failure; loading stays true, so no new request is made until setStyle
		// resets it.
		ProgressNotifier.logError(TAG, "DRSimpleView request image failure:"
				+ e);
	}

	@Override
	public void onSuccess(int statusCode, String url, Object response) {
		// Non-200 or non-Bitmap responses are ignored, which also leaves loading set.
		if (statusCode == 200 && response != null && response instanceof Bitmap) {
			bitmap = (Bitmap) response;
			invalidate();
		}
	}

}
