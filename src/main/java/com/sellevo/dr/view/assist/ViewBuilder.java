package com.sellevo.dr.view.assist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.AnimatedContainer;
import com.sellevo.dr.view.AnimationView;
import com.sellevo.dr.view.DrTextView;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.EditTextView;
import com.sellevo.dr.view.HtmlView;
import com.sellevo.dr.view.ImageView2;
import com.sellevo.dr.view.MediaView;
import com.sellevo.dr.view.PullRefreshListView;
import com.sellevo.dr.view.SimpleView;

public final class ViewBuilder {
	private ViewContext host = null;

	public ViewBuilder(ViewContext host) {
		this.host = host;
	}

	public static Bounds parseBounds(ArrayList list) { throw new UnsupportedOperationException("TODO"); }

	public static ActionItem toActionItem(ArrayList list) { throw new UnsupportedOperationException("TODO"); }

	public static Style parseStyle(String name, java.util.Map definition) { throw new UnsupportedOperationException("TODO"); }

	private View buildView(Style style) {
		return buildTree(style, new Bounds());
	}

	private View attachChild(Style style, View host, boolean render) {
		Bounds bounds = null;
		if (host instanceof DrView) {
			bounds = Bounds.copyOf(((DrView) host).getFrame());
		} else {
			bounds = new Bounds(0, 0, SdkConfig.offsetX, SdkConfig.offsetY);
		}

		View view = createView(style, bounds);
		if (render) {
			if (view != null) {
				((ViewGroup) host).addView(view);

				DrView drview = (DrView) view;
				if (drview.getActions() != null) {
					ActionRunner runner = (ActionRunner) drview.getActions()
							.get("viewload");
					if (runner != null) {
						runner.restart();
					}		
				}
			}
		}

		if (style.getChildren() != null && style.getChildren().size() != 0) {
			for (Style child : (ArrayList<Style>) style.getChildren()) {
				attachChild(child, view, true);
			}
		}

		return view;
	}

	private View buildTree(Style style, Bounds frame) {
		View host = createView(style, frame);
		if (host != null) {
			for (Style child : (ArrayList<Style>) style.getChildren()) {
				attachChild(child, host, true);
			}
			return host;
		}
		return host;
	}

	private View attachSubtree(Style style, View host, boolean render) {
		Bounds bounds = null;
		if (host instanceof DrView) {
			bounds = Bounds.copyOf(((DrView) host).getFrame());
		} else {
			bounds = new Bounds(0, 0, SdkConfig.offsetX, SdkConfig.offsetY);
		}

		View view = createView(style, bounds);
		if (render) {
			if (view != null) {
				((ViewGroup) host).addView(view);

				DrView drview = (DrView) view;
				if (drview.getActions() != null) {
					ActionRunner runner = (ActionRunner) drview.getActions()
							.get("viewload");
					if (runner != null) {
						runner.restart();
					}
				}
			}
		}

		if (style.getChildren() != null && style.getChildren().size() != 0) {
			for (Style child : (ArrayList<Style>) style.getChildren()) {
				attachChild(child, view, true);
			}
		}

		return view;
	}

	private View createView(Style style, Bounds base) {

		Bounds frame = DRUtil.resolveLayoutRect(base, style.getSize(),
                style.isRelative());
		View view = null;
		Context ctx = ((ViewLoader) this.host).getContext();
		switch (style.getType()) {
		case DRViewHtml:
			view = new HtmlView(ctx);
			break;
		case DRViewImage:
			view = new ImageView2(ctx);
			break;
		case DRViewInterstitial:
			view = new AnimatedContainer(ctx);
			break;
		case DRViewSimple:
			view = new SimpleView(ctx);
			break;
		case DREditText:
			view = new EditTextView(ctx);
			break;
		case DRViewMedia:
			view = new MediaView(ctx);
			break;
		case DRViewText:
			view = new DrTextView(ctx);
			break;
		case DRViewTable:
			view = new PullRefreshListView(ctx);
			break;
		case DRViewAnimation:
			view = new AnimationView(ctx);
			break;
		case DRViewCell:
		case DRViewSection:
		case DRViewRoot:
		case DRViewUnknow:
			break;
		default:
			break;
		}
		if (view != null) {
			((DrView) view).setLoader(this.host);
			((DrView) view).setStyle(style);
			((DrView) view).setFrame(frame);

			if (style.getName() != null) {
				((DrView) view).setName(style.getName());
			}

			if (style.getActions() != null) {
				((DrView) view).setActions(style.getActions());
			}
		}
		return view;
	}

	public final View createView(String name, View view, boolean flag) {
		Style style = (Style) this.host.getAttributes().get(name);
		view = attachChild(style, view, false);
		if (view != null) {
			this.host.getViews().put(name, view);
		}
		return view;
	}

	public final View createView(String id, Bounds bounds) {
		View view = null;
		Style attrStyle = (Style) this.host.getAttributes().get(id);
		if (attrStyle != null) {
			view = buildTree(attrStyle, bounds);
		} else {
			view = null;
		}
		if (view != null) {
			this.host.getViews().put(id, view);
		}
		return view;
	}
}
