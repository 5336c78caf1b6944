package com.sellevo.dr.context;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellevo.dr.view.assist.ViewBuilder;

public class ViewLoader extends ViewContext {
	public ViewLoader(Context context, ViewGroup container) {
		throw new UnsupportedOperationException("TODO");
	}

	public void load(String url) { throw new UnsupportedOperationException("TODO"); }

	public final Context getContext() { throw new UnsupportedOperationException("TODO"); }

	public final View getView() { throw new UnsupportedOperationException("TODO"); }

	public final void closeView() { throw new UnsupportedOperationException("TODO"); }

	public final ViewBuilder getViewFactory() { throw new UnsupportedOperationException("TODO"); }
}
