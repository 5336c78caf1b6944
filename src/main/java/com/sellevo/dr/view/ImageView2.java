/*
 * An ImageView that shows the picture named by its data. setData hands the data's string form to
 * the loader's data store, with this view as the callback. onSuccess shows the result only when it
 * is a Bitmap that came with status 200. setStyle and setFrame apply their values through DRUtil.
 * setLoader must be called before setData gets non-null data, because setData reads the loader
 * without checking it.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

/**
 * 图片视图，数据为图片地址
 */
public class ImageView2 extends ImageView implements ResponseCallback, DrView {

	private static final String TAG = ImageView2.class.getSimpleName();
	/**
	 * Starts as a new Bounds rather than null, so getFrame returns an object even before setFrame
	 * is called.
	 */
	private Bounds frame = new Bounds();
	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;

	public ImageView2(Context context) {
		super(context);
	}

	@Override
	public final void loadScript() {
		ActionRunner runner = null;
		if (actions != null) {
			// Only the runner stored under the key "loadscript" is restarted; a null map or a
			// missing entry does nothing.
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
	}

	@Override
	public final void setStyle(Style style) {
		// The style is applied again whenever either side is null or the two differ by equals; an
		// equal style is skipped, so repeated calls do not re-run applyStyle.
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
			DRUtil.applyStyle(this, style);
		}
	}

	@Override
	public final void setData(Object data) {
		// Equal data causes no new request. Null data is stored but starts no load, so the picture
		// already shown stays.
		if (this.data == null || data == null || !(this.data.equals(data))) {
			this.data = data;
			// 加载图片
			if (this.data != null) {
				// The data's toString() is what the store loads, for example a URL string.
				loader.getDataStore().load(this.data.toString(), this);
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

	@Override
	public void onFailure(int statusCode, Throwable e) {
		// A failure is only logged; the current picture is kept.
		ProgressNotifier.logError(TAG, "DRImageView request image failure:" + e);
	}

	@Override
	public void onSuccess(int statusCode, String url, Object response) {
		// Any status other than 200, or a result that is not a Bitmap, is ignored; the instanceof
		// test already rejects null.
		if (statusCode == 200 && response != null && response instanceof Bitmap) {
			setImageBitmap((Bitmap) response);
		}
	}
}
