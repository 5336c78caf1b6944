// 广告SDK的替身（stand-in，不重建该SDK）：记下用户id，打开墙时记录为谁打开
package cn.dow.android;

import android.content.Context;

import com.pelremex.stub.StubLog;

public class DOW {
	private static DOW instance;
	public String userId;

	public static DOW getInstance(Context c) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void show(Context c) {
		// Logs only; the SDK opens its wall.
		StubLog.calls.add("domob wall " + userId);
	}
}
