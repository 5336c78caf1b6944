/*
 * Carries out view sub-commands named by the first argument: hide, enable, close, bind, script,
 * show, loadani, content and frame. Each branch first checks its exact argument count, then
 * resolves its target through findView, which passes the name to the engine's findViewByPath
 * either relative to the runner's current view or from the engine's top-level view map. The
 * branches then change visibility, clickability or parent membership, set bound data, restart a
 * named script, add a child view or spinner, or recompute the runner view's frame. The engine is
 * cast to ViewLoader wherever a Context or view factory is needed.
 */
package com.sellevo.dr.command;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.download.DownloadManager;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.assist.ViewBuilder;

import java.util.ArrayList;
import java.util.Map;

public final class ViewCommand extends BaseAction {

	/**
	 * 'self' returns the view's own data; any other path is read as a '$' variable path through
	 * the view's loader, so the view is used only to reach its data and loader.
	 */
	private static Object resolveBindTarget(String targetPath, View view) {
		if ("self".equals(targetPath)) {
			return ((DrView) view).getData();
		} else {
			return ((DrView) view).getLoader().resolveExpression(targetPath, '$', null);
		}
	}

	/**
	 * Detaches the resolved view from its parent; a view that is not found or has no parent is
	 * left as it is.
	 */
	private void removeView(String viewPath, ActionRunner actionRunner) {
		View view = findView(viewPath, actionRunner);
		if (view == null) {
			return;
		}
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(view);
		}
	}

	/**
	 * Nothing is set when the target view or the resolved value is missing, so this never clears a
	 * view's data to null.
	 */
	private void bindData(String targetPath, String sourcePath, ActionRunner actionRunner) {
		View targetView = findView(targetPath, actionRunner);
		Object value = actionRunner.getEngine().resolveExpression(sourcePath, '$', targetView);
		if (targetView != null && value != null) {
			((DrView) targetView).setData(value);
		}
	}

	/**
	 * The data reference is resolved from the runner's current view, not from the container, and a
	 * Map with a ptype entry picks the view type; a missing container means nothing is created.
	 */
	private void addItem(String containerPath, String defaultType, String dataRef, ActionRunner actionRunner) {
		ViewLoader viewLoader = ((ViewLoader) actionRunner.getEngine());
		View currentView = actionRunner.getView();
		Object data = null;		
		if ("self".equals(dataRef)) {
			data = ((DrView) currentView).getData();
		} else if (dataRef != null) {
			data = ((DrView) currentView).getLoader().resolveExpression(dataRef, '$', null);
		}
		String ptype = data instanceof Map ? (String) ((Map) data).get("ptype") : null;
		if (ptype != null) {
			defaultType = ptype;
		}
		View containerView = findView(containerPath, actionRunner);
		if (containerView != null) {
			DrView newView = (DrView) viewLoader.getViewFactory().createView(defaultType, containerView, false);
			newView.setData(data);
			((View) newView).setTag(Integer.valueOf(18));
			((ViewGroup) containerView).addView((View) newView);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
	 */
	private void setHidden(String viewPath, boolean hidden, ActionRunner actionRunner) {
		View view = findView(viewPath, actionRunner);
		if (view == null) {
			return;
		}
		int visibility;
		if (hidden) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		view.setVisibility(visibility);
	}

	// 以v开头的名称相对当前视图查找
	private static View findView(String viewId, ActionRunner actionRunner) {
		View resolvedView;
		// Only the first character is stripped, e.g. 'vparent.title' is walked as 'parent.title'
		// from the runner's view; a name without the prefix starts from the top-level view map,
		// and an empty name throws from charAt.
		if (viewId.charAt(0) == 'v') {
			viewId = viewId.substring(1);
			resolvedView = actionRunner.getEngine().findViewByPath(viewId, actionRunner.getView());
		} else {
			resolvedView = actionRunner.getEngine().findViewByPath(viewId, null);
		}
		return resolvedView;
	}

	/**
	 * Restarts the ActionRunner stored under scriptName in the view's actions map; a missing view,
	 * map or script does nothing.
	 */
	private void runScript(String scriptName, String viewPath, ActionRunner actionRunner) {
		View view = findView(viewPath, actionRunner);
		if (view == null) {
			return;
		}
		if (((DrView) view).getActions() != null) {
			ActionRunner scriptRunner = (ActionRunner) ((DrView) view).getActions().get(scriptName);
			if (scriptRunner != null) {
				scriptRunner.restart();
			}
		}
	}

	private void setClickable(String s, boolean flag, ActionRunner actionRunner) {
		View view = findView(s, actionRunner);
		if (view == null) {
			return;
		}
		view.setClickable(flag);
	}

	/**
	 * Adds a centered ProgressBar with id 1111 to a ViewGroup target, or removes it; the id check
	 * keeps repeated show calls from stacking spinners, and targets that are not ViewGroups are
	 * ignored.
	 */
	private void setLoading(String s, boolean flag, ActionRunner actionRunner) {
		View view = findView(s, actionRunner);
		if (view != null && (view instanceof ViewGroup)) {
			View spinner;
			if (flag) {
				if (((ViewGroup) view).findViewById(1111) == null) {
					ViewLoader viewLoader = (ViewLoader) ((DrView) view).getLoader();
					ProgressBar progressbar = new ProgressBar(viewLoader.getContext());
					RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The rule takes effect only if the container is a RelativeLayout.
					layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					progressbar.setLayoutParams(layoutparams);
					progressbar.setId(1111);
					((ViewGroup) view).addView(progressbar);
				}
			} else if ((spinner = ((ViewGroup) view).findViewById(1111)) != null) {
				((ViewGroup) spinner.getParent()).removeView(spinner);
			}

		}
	}

	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map map) {
		// Stays false when args is empty, a sub-command gets the wrong argument count or script
		// names no view; any other accepted command, known or unknown, returns true.
		boolean flag = false;
		if (args.size() > 0) {
			String action = (String) args.get(0);
			if ("hide".equals(action)) { // hide:视图:true/false
				if (args.size() != 3) {
					return flag;
				}
				String name = (String) args.get(1);
				Log.d("drsdk", "显示窗口：" + name);				
				// parseBoolean treats anything other than a case-insensitive 'true' as false, so a
				// malformed flag shows the view.
				boolean isHidden = Boolean.parseBoolean((String) args.get(2));
				View view = findView(name, runner);
				if (view != null) {
					view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
				}
				
			} else if ("enable".equals(action)) { // enable:视图:true/false
				if (args.size() != 3) {
					return flag;
				}
				String name = (String) args.get(1);
				boolean clickable = Boolean.parseBoolean((String) args.get(2));
				View view = findView(name, runner);
				if (view != null) {
					view.setClickable(clickable);
				}
				
			} else if ("close".equals(action)) { // close:视图
				// A third argument is accepted but not read.
				if (args.size() != 2 && args.size() != 3) {
					return flag;
				}
				
				String name = (String) args.get(1);
				// 'main' first disposes the engine, closes the loader's view and releases the
				// DownloadManager, then still falls through to look up and detach a view named
				// 'main' like any other name.
				if (name.equals("main")) {//关闭主窗口
					runner.getEngine().dispose();
					ViewLoader viewLoader = (ViewLoader) runner.getEngine();
					viewLoader.closeView();
					DownloadManager.getInstance(viewLoader.getContext()).release();
				}
				Log.d("drsdk", "关闭窗口：" + name);				
				View view = findView(name, runner);
				if (view != null) {
					ViewGroup viewgroup = (ViewGroup) view.getParent();
					if (viewgroup != null) {
						viewgroup.removeView(view);
					}
				}

			} else if ("bind".equals(action)) { // bind:目标视图:数据表达式
				if (args.size() != 3) {
					return flag;
				}
				String targetPath = (String) args.get(1);
				String sourcePath = (String) args.get(2);
				View view = findView(targetPath, runner);
				// In ViewContext.resolveExpression the '$' symbol reads the variables map without
				// consulting the view, so the source path does not depend on the target; a null
				// result leaves the view's data unchanged.
				Object value = runner.getEngine().resolveExpression(sourcePath, '$', view);
				if (view != null && value != null) {
					((DrView) view).setData(value);
				}
				
			} else if ("script".equals(action)) { // script:视图:脚本名
				if (args.size() != 3) {
					return flag;
				}
				String path = (String) args.get(1);
				String scriptName = (String) args.get(2);				
				View view = findView(path, runner);
				if (view == null) {
					return flag;
				}
				if (((DrView) view).getActions() != null) {
					// Scripts are looked up by name in the view's actions map; an unknown name
					// leaves the command successful with nothing restarted.
					ActionRunner scriptRunner = (ActionRunner) ((DrView) view).getActions().get(scriptName);
					if (scriptRunner != null) {
						scriptRunner.restart();
					}
				}
				
			} else if ("show".equals(action)) { // show:容器视图:默认类型[:数据]
				if (args.size() != 3 && args.size() != 4) {
					return flag;
				}
				// With only three args, dataRef is null and the new view gets no data.
				String dataRef;
				String name = (String) args.get(1);
				String defaultType = (String) args.get(2);
				if (args.size() == 4) {
					dataRef = (String) args.get(3);
				} else {
					dataRef = null;
				}
				Log.d("drsdk", "展示窗口：" + name);
				ViewLoader viewLoader = ((ViewLoader) runner.getEngine());
				// Data comes from the runner's own view, not the container, e.g. args [show, list,
				// row, self] puts the runner view's data into a new 'row' view inside 'list'.
				View view = runner.getView();
				Object data = null;
				if ("self".equals(dataRef)) {					
					data = ((DrView) view).getData();
				} else if (dataRef != null) {
					data = ((DrView) view).getLoader().resolveExpression(dataRef, '$', null);
				}
				// When the resolved data is a Map, its "ptype" entry, when present, overrides the
				// default view type passed in args.
				String ptype = data instanceof Map ? (String) ((Map) data).get("ptype") : null;
				if (ptype != null) {
					defaultType = ptype;
				}
				View viewContainer = findView(name, runner);
				// When the container is not found the resolved data is discarded and nothing is
				// added; the container must be a ViewGroup, otherwise the cast for addView throws.
				if (viewContainer != null) {
					DrView drview = (DrView) viewLoader.getViewFactory().createView(defaultType, viewContainer, false);
					drview.setData(data);
					((View) drview).setTag(Integer.valueOf(18));
					((ViewGroup) viewContainer).addView((View) drview);
				}				
				
			} else if ("loadani".equals(action)) { // loadani:视图:true/false
				if (args.size() != 3) {
					return flag;
				}
				String name = (String) args.get(1);
				boolean bshow = Boolean.parseBoolean((String) args.get(2));
				View view = findView(name, runner);
				if (view != null && (view instanceof ViewGroup)) {
					if (bshow) {
						if (((ViewGroup) view).findViewById(1111) == null) {
							ViewLoader viewLoader = (ViewLoader) ((DrView) view).getLoader();
							ProgressBar progressbar = new ProgressBar(viewLoader.getContext());
							RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
							progressbar.setLayoutParams(layoutparams);
							progressbar.setId(1111);
							((ViewGroup) view).addView(progressbar);
						}
					} else {						
						// findViewById also searches nested descendants, so the spinner is removed
						// through its own parent rather than through the target view.
						View spinner = ((ViewGroup) view).findViewById(1111);
						if (spinner != null) {
							((ViewGroup) spinner.getParent()).removeView(spinner);
						}
					}
				}
				
			} else if ("content".equals(action)) { // content:内容模板
				if (args.size() != 2) {
					return flag;
				}
				String content = (String) args.get(1);
				View view = runner.getView();
				// Template expressions are filled from the runner's view, e.g. 'score:
				// ${game.score}' with variables game={score:7} becomes 'score: 7', and the string
				// replaces that view's data.
				String s1 = runner.getEngine().interpolate(content, runner.getView());
				Log.d("drsdk", "设置内容：" + s1);				
				((DrView) view).setData(s1);
				
			} else if ("frame".equals(action)) { // frame:x:y:w:h

				if (args.size() != 5) {
					return flag;
				}
				// Each of x, y, w and h is turned into a string with String.valueOf, so arguments
				// that are not strings reach parseBounds as text.
				ArrayList arraylist = new ArrayList();
				String val_x = String.valueOf(args.get(1));
				String val_y = String.valueOf(args.get(2));
				String val_w = String.valueOf(args.get(3));
				String val_h = String.valueOf(args.get(4));				
				arraylist.add(val_x);
				arraylist.add(val_y);
				arraylist.add(val_w);
				arraylist.add(val_h);
				Bounds bounds = ViewBuilder.parseBounds(arraylist);				
				DrView view = (DrView) runner.view;
				// The parsed bounds go into the style first because the frame is then recomputed
				// from the style's size and relative flag, against the parent's frame or, when the
				// runner view has no parent, the screen rect; a parent that is not a DrView makes
				// the cast throw.
				view.getStyle().setFrame(bounds);
				view.setFrame(DRUtil.resolveLayoutRect(runner.view.getParent() != null ? Bounds.copyOf(((DrView) runner.view.getParent()).getFrame()) : Bounds
						.copyOf(DRUtil.getScreenRect(((ViewLoader) runner.getEngine()).getContext())), view.getStyle().getSize(), view.getStyle().isRelative()));
			}

			flag = true;
		}
		return flag;
	}
}
