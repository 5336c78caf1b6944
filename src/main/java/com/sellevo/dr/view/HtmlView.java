package com.sellevo.dr.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.JSInterface;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

/**
 * 网页视图，drsdk://开头的链接交给JSInterface执行
 */
public class HtmlView extends WebView implements DrView {

	private Bounds frame = new Bounds();
	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;

	public HtmlView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the custom scheme, and a new
				// JSInterface is created for each such link.
				if (url.startsWith("drsdk://")) {
					new JSInterface(HtmlView.this).exec(url);
					return true;
				}
				// Returning false lets the WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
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
	}

	@Override
	public final void setStyle(Style style) {
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
			DRUtil.applyStyle(this, style);
		}
	}

	@Override
	public final void setData(Object data) {
		if (this.data == null || data == null || !(this.data.equals(data))) {
			this.data = data;
			// The page loads only when the data changes, so setting the same url again does not
			// reload it.
			loadUrl(this.data.toString());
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
		// Returns the last url that was set, not the page the user may have navigated to since.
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
