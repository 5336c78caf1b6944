// 广告SDK的替身（stand-in，不重建该SDK）：记下用户id、监听器和调用顺序
package net.youmi.android.offers;

import android.content.Context;

import com.pelremex.stub.StubLog;

import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {
	private static OffersManager instance;
	public String userId;
	/** 积分墙关闭时要调用的监听器 */
	public Interface_ActivityListener listener;

	public static OffersManager getInstance(Context c) {
		if (instance == null) {
			instance = new OffersManager();
		}
		return instance;
	}

	public void setCustomUserId(String id) {
		userId = id;
	}

	public void onAppLaunch() {
		StubLog.calls.add("youmi launch");
	}

	/**
	 * Unlike Youmi's SDK, this opens no offers wall and never calls the saved listener.
	 */
	public void showOffersWall(Interface_ActivityListener l) {
		listener = l;
		StubLog.calls.add("youmi wall " + userId);
	}

	public void onAppExit() {
		StubLog.calls.add("youmi exit");
	}
}
