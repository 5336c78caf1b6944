// 广告SDK的替身（stand-in，不重建该SDK）：记下用户名，打开墙时记录为谁、哪个广告位打开
package com.baidu.mobads.appoffers;

import android.content.Context;

import com.pelremex.stub.StubLog;

public class OffersManager {
	public static String userName;

	public static void setUserName(Context c, String n) {
		userName = n;
	}

	public static void showOffersWithPlaceId(Context c, String p) {
		// Logs; the SDK opens its wall.
		StubLog.calls.add("baidu wall " + userName + " " + p);
	}
}
