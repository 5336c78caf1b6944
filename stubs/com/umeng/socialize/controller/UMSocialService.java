// 分享SDK的替身（stand-in，不重建该SDK）：只保存创建时的描述符
package com.umeng.socialize.controller;

public class UMSocialService {
	public final String descriptor;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}
}
