// 广告SDK的替身（stand-in，不重建该SDK）：按配置打开墙，记录为哪个应用、哪个用户打开
package com.datouniao.AdPublisher;

import com.pelremex.stub.StubLog;

public class AppConnect {
	private final AppConfig config;

	private AppConnect(AppConfig c) {
		config = c;
	}

	public static AppConnect getInstance(AppConfig c) {
		return new AppConnect(c);
	}

	public void ShowAdsOffers() {
		// Logs; the SDK opens its wall.
		StubLog.calls.add("datouniao wall " + config.clientUserID + " " + config.appID);
	}
}
