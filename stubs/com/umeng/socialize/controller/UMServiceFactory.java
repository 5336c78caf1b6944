// 分享SDK的替身（stand-in，不重建该SDK）：按描述符给出分享服务
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String s) {
		return new UMSocialService(s);
	}
}
