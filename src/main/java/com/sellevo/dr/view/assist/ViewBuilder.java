/*
 * Turns layout definitions made of maps and lists into Style trees, and those into live Android
 * views. parseStyle reads one definition recursively and converts action lists into ActionItems.
 * The private createView picks the widget class by type and wires in the loader, style, frame,
 * name and per-event ActionRunners in that order. attachChild and buildTree walk the child styles,
 * add each child to its parent and fire that child's "viewload" runner. The public createView
 * overloads look up a Style by key in the host's attributes and record the built view in the
 * host's view map.
 */
package com.sellevo.dr.view.assist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

	/**
	 * 解析[x, y, w, h]为Bounds
	 */
	public static Bounds parseBounds(ArrayList list) {
		// Each entry goes through String.valueOf and Float.parseFloat, so numbers and numeric
		// strings both parse; fewer than four entries throws.
		return new Bounds(toFloat(list.get(0)), toFloat(list.get(1)),
				toFloat(list.get(2)), toFloat(list.get(3)));
	}

	/**
	 * 解析[命令, 参数..., {属性}]为ActionItem
	 */
	public static ActionItem toActionItem(ArrayList list) {
		// An empty list has no command and yields null.
		if (list.size() == 0) {
			return null;
		}
		ArrayList params = new ArrayList();
		Map attributes = new HashMap();
		// Example: ["move", 10, "x", {"delay": 2}] gives command "move", params ["10", "x"] and
		// attributes {delay: "2"}. A map in any position but the last becomes a param through its
		// string form.
		for (int i = 1; i < list.size(); i++) {
			Object value = list.get(i);
			// 最后一个对象为属性
			if (i == list.size() - 1 && value instanceof Map) {
				for (Object key : ((Map) value).keySet()) {
					attributes.put(key, String.valueOf(((Map) value).get(key)));
				}
			} else {
				params.add(String.valueOf(value));
			}
		}
		return new ActionItem(String.valueOf(list.get(0)), params, attributes);
	}

	/**
	 * 解析视图定义为Style
	 */
	public static Style parseStyle(Map definition) {
		Style style = new Style();
		// The type is required: a missing or unknown name makes valueOf throw.
		style.type = ViewType.valueOf((String) definition.get("type"));
		style.name = (String) definition.get("name");
		if (definition.get("frame") != null) {
			style.size = parseBounds((ArrayList) definition.get("frame"));
		}
		// Boolean flags default to false when absent, since String.valueOf(null) is "null".
		style.relative = Boolean.parseBoolean(String.valueOf(definition.get("relative")));
		if (definition.get("children") != null) {
			for (Object child : (ArrayList) definition.get("children")) {
				style.children.add(parseStyle((Map) child));
			}
		}
		if (definition.get("actions") != null) {
			Map events = (Map) definition.get("actions");
			style.actions = new HashMap();
			for (Object event : events.keySet()) {
				ArrayList items = new ArrayList();
				// An empty action list inside an event adds a null entry to items.
				for (Object item : (ArrayList) events.get(event)) {
					items.add(toActionItem((ArrayList) item));
				}
				style.actions.put(event, items);
			}
		}
		// Every parsed style gets a Layer, whose URL is null when there is no image key.
		style.layer = new Layer((String) definition.get("image"));
		style.headerImage = (String) definition.get("headerImage");
		if (definition.get("align") != null) {
			style.align = Align.valueOf((String) definition.get("align"));
		}
		style.rtl = Boolean.parseBoolean(String.valueOf(definition.get("rtl")));
		style.singleLine = Boolean.parseBoolean(String.valueOf(definition.get("singleLine")));
		if (definition.get("textSize") != null) {
			style.textSize = toFloat(definition.get("textSize"));
		}
		if (definition.get("textColor") != null) {
			// Color strings go through Color.parseColor, for example "#FF0000"; an invalid string
			// throws.
			style.textColor = Color.parseColor((String) definition.get("textColor"));
		}
		if (definition.get("fontStyle") != null) {
			style.fontStyle = FontStyle.valueOf((String) definition.get("fontStyle"));
		}
		if (definition.get("padding") != null) {
			ArrayList p = (ArrayList) definition.get("padding");
			// Padding is read in the order left, top, right, bottom, matching the Insets fields.
			style.padding = new Insets(toFloat(p.get(0)), toFloat(p.get(1)), toFloat(p.get(2)), toFloat(p.get(3)));
		}
		style.format = (String) definition.get("format");
		if (definition.get("background") != null) {
			style.backgroundColor = Color.parseColor((String) definition.get("background"));
		}
		return style;
	}

	private static float toFloat(Object value) {
		return Float.parseFloat(String.valueOf(value));
	}

	/**
	 * 为视图的每个事件创建它自己的ActionRunner
	 */
	private static Map createRunners(View view, Map actions) {
		// Keys are event names such as "click" or "viewload"; each value must be a list of
		// ActionItems.
		Map runners = new HashMap();
		for (Object event : actions.keySet()) {
			runners.put(event, ActionRunner.create(view, (ArrayList) actions.get(event)));
		}
		return runners;
	}

	private View buildView(Style style) {
		return buildTree(style, new Bounds());
	}

	private View attachChild(Style style, View parent, boolean render) {
		// The base rectangle is the parent's frame, taken through Bounds.copyOf, when the parent
		// is a DrView; otherwise it is the full display size.
		Bounds bounds = null;
		if (parent instanceof DrView) {
			bounds = Bounds.copyOf(((DrView) parent).getFrame());
		} else {
			bounds = new Bounds(0, 0, SdkConfig.displayWidth, SdkConfig.displayHeight);
		}

		View view = createView(style, bounds);
		// With render false, the view is built but neither attached nor sent viewload; its
		// children are still attached to it below, always with render true.
		if (render) {
			if (view != null) {
				((ViewGroup) parent).addView(view);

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
		// The root is not added to any parent and fires no viewload; only its descendants do.
		View root = createView(style, frame);
		if (root != null) {
			for (Style child : (ArrayList<Style>) style.getChildren()) {
				attachChild(child, root, true);
			}
			return root;
		}
		return root;
	}

	private View attachSubtree(Style style, View parent, boolean render) {
		Bounds bounds = null;
		if (parent instanceof DrView) {
			bounds = Bounds.copyOf(((DrView) parent).getFrame());
		} else {
			bounds = new Bounds(0, 0, SdkConfig.displayWidth, SdkConfig.displayHeight);
		}

		View view = createView(style, bounds);
		if (render) {
			if (view != null) {
				((ViewGroup) parent).addView(view);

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

		// Resolves the style's size against the base rectangle, as relative or absolute according
		// to the style's flag.
		Bounds frame = DRUtil.resolveLayoutRect(base, style.getSize(),
                style.isRelative());
		View view = null;
		// The host must be a ViewLoader to supply the Context.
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
		// These types produce no view, so the caller receives null.
		case DRViewCell:
		case DRViewSection:
		case DRViewRoot:
		case DRViewUnknow:
			break;
		default:
			break;
		}
		// The order matters: the style is set before the frame, because setFrame in views such as
		// DrTextView reads the style.
		if (view != null) {
			((DrView) view).setLoader(this.host);
			((DrView) view).setStyle(style);
			((DrView) view).setFrame(frame);

			if (style.getName() != null) {
				((DrView) view).setName(style.getName());
			}

			if (style.getActions() != null) {
				((DrView) view).setActions(createRunners(view, style.getActions()));
				// A listener is attached only when a click event exists; setOnClickListener also
				// makes the view clickable.
				if (style.getActions().get("click") != null) {
					view.setOnClickListener(new ClickListener(this));
				}
			}
		}
		return view;
	}

	public final View createView(String name, View view, boolean flag) {
		// Builds a stored style as a detached view whose frame is based on the passed view's
		// frame; render is false, so it is not added to that view.
		Style style = (Style) this.host.getAttributes().get(name);
		view = attachChild(style, view, false);
		if (view != null) {
			// The built view is recorded in the host's view map under the same name.
			this.host.getViews().put(name, view);
		}
		return view;
	}

	public final View createView(String id, Bounds bounds) {
		// An unknown id returns null and records nothing; otherwise the whole tree is built inside
		// the given bounds.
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
