/*
 * Pool task that performs one request in the mode chosen at construction: GET as text, form POST
 * as text, or GET as bitmap. It hands the result back through the handler created in its
 * constructor. Callbacks accumulate in callbacks because ResourceLoader attaches later callers for
 * the same key with addCallback, and SuccessNotifier or FailureNotifier then deliver to each
 * through the loader. A null result can come from an unknown mode, a non-200 status or an entity
 * of the wrong type; it still goes through SuccessNotifier and ends as onFailure in deliver.
 */
package com.sellevo.dr.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.sellevo.dr.download.ProgressNotifier;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class RequestTask implements Runnable {
	private static final String TAG = "DRHttpRunnable";

	public static final int MODE_STRING = 1;

	public static final int MODE_POST = 2;

	public static final int MODE_BITMAP = 3;

	private int mode = MODE_STRING;

	RequestSpec request;

	ResponseCallback callback;

	/**
	 * Starts with the constructor's callback. The notifiers iterate this list, so each entry
	 * present when a notifier runs receives one outcome.
	 */
	ArrayList<ResponseCallback> callbacks = new ArrayList<ResponseCallback>();

	private Handler handler;

	ResourceLoader loader;

	public RequestTask(RequestSpec req, ResourceLoader loader, ResponseCallback callback) {
		super();
		// new Handler() binds to the looper of the constructing thread, so the task must be built
		// on a thread that has a looper, and results come back on that thread.
		this.handler = new Handler();
		this.loader = loader;
		this.request = req;
		this.callback = callback;
		this.callbacks.add(callback);
	}

	public RequestTask(RequestSpec req, int mode, ResourceLoader loader, ResponseCallback callback) {
		this(req, loader, callback);
		this.mode = mode;
	}

	private void postToMain(Runnable action) {
		if (handler == null) {
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}
		handler.post(action);
	}

	@Override
	public final void run() {
		ProgressNotifier.logInfo(TAG, "" + request.getUrl());
		Object result = null;
		try {
			if (MODE_STRING == mode) {
				Object entity = HttpUtil.executeGet(request);
				if (entity != null) {
					if (entity instanceof HttpEntity) {
						result = EntityUtils.toString((HttpEntity) entity, "UTF-8");
					}
				}
			} else if (MODE_POST == mode) {
				List<BasicNameValuePair> params = request.getParams();
				Object entity = HttpUtil.postRequest(request, params);
				if (entity != null) {
					if (entity instanceof HttpEntity) {
						result = EntityUtils.toString((HttpEntity) entity, "UTF-8");
					}
				}
			} else if (MODE_BITMAP == mode) {
				Object entity = HttpUtil.executeGet(request);

				if (entity != null) {
					if (entity instanceof HttpEntity) {
						// decodeStream returns null for data it cannot decode, and deliver reports
						// that as failure.
						result = BitmapFactory.decodeStream(((HttpEntity) entity).getContent());
					} else if (entity instanceof Bitmap) {
						result = entity;
					}
				}
			}
			// Posted even when result is null; deliver then reports failure.
			postToMain(new SuccessNotifier(this, result));
		} catch (Exception e) {
			// Any exception, including an IOException passed through by HttpUtil, is logged and
			// routed to FailureNotifier.
			ProgressNotifier.logError(TAG, "" + request.getUrl() + "" + e);
			postToMain(new FailureNotifier(this));
		}
	}

	public final void addCallback(ResponseCallback callback) {
		callbacks.add(callback);
	}
}
