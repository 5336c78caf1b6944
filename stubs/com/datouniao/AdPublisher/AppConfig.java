// 广告SDK的替身（stand-in，不重建该SDK）：保存应用和用户的配置
package com.datouniao.AdPublisher;

import android.content.Context;

public class AppConfig {
	public String appID;
	public String secretKey;
	public Context ctx;
	public String clientUserID;

	public void setAppID(String s) {
		appID = s;
	}

	public void setSecretKey(String s) {
		secretKey = s;
	}

	public void setCtx(Context c) {
		ctx = c;
	}

	public void setClientUserID(String s) {
		clientUserID = s;
	}
}
