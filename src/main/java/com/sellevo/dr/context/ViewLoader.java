/*
 * Fetches a layout description through the data store of its ViewContext. Each named entry of the
 * JSON object is parsed into a style and stored in the attributes, and then ViewBuilder builds the
 * view named main at screen size, which is added to the container. After adding it, the loader
 * restarts the main view's viewload action if there is one. The loader also gives access to the
 * Android Context, the root view and the view factory.
 */
package com.sellevo.dr.context;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.assist.ViewBuilder;

import java.util.Iterator;
import java.util.Map;

/**
 * 加载服务器下发的布局，在容器中显示"main"视图
 */
public class ViewLoader extends ViewContext implements ResponseCallback {

	private static final String TAG = "DRViewLoader";
	private Context context = null;
	private ViewGroup container = null;//容器
	private View view = null;//根视图
	private ViewBuilder viewFactory = null;

	public ViewLoader(Context context, ViewGroup container) {
		super();
		this.context = context;
		this.container = container;
		this.viewFactory = new ViewBuilder(this);
	}

	/**
	 * 加载布局
	 */
	public void load(String url) {
		getDataStore().fetch(url, this);
	}

	/**
	 * 解析布局，显示main并执行它的viewload
	 */
	@Override
	public void onSuccess(int code, String url, Object result) {
		// The result must be JSON object text, and each of its values must itself be an object of
		// style properties, because both are cast to Map.
		Map layout = (Map) DRUtil.parseJson((String) result);
		for (Iterator iterator = layout.keySet().iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			// All styles are parsed into the attributes before main is created.
			getAttributes().put(name, ViewBuilder.parseStyle((Map) layout.get(name)));
		}
		view = viewFactory.createView("main", DRUtil.getScreenRect(context));
		// createView may return null, and then nothing is added and no action runs.
		if (view != null) {
			container.addView(view);
			// The cast requires the root view to implement DrView.
			Map actions = ((DrView) view).getActions();
			if (actions != null) {
				ActionRunner runner = (ActionRunner) actions.get("viewload");
				if (runner != null) {
					runner.restart();
				}
			}
		}
	}

	@Override
	public void onFailure(int code, Throwable error) {
		// A failure is only logged, and the container stays empty.
		ProgressNotifier.logError(TAG, "layout request failure:" + error);
	}

	/**
	 * 获取上下文
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * 获取根视图
	 */
	public final View getView() {
		return view;
	}

	/**
	 * 从容器中移除根视图
	 */
	public final void closeView() {
		container.removeView(view);
	}

	/**
	 * 获取视图工厂
	 */
	public final ViewBuilder getViewFactory() {
		return viewFactory;
	}
}
