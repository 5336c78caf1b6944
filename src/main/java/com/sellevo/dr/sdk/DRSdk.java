/*
 * Initializes the SDK from a Context by storing, in static configuration, the manifest app key and
 * user id, the location switch and the screen metrics.
 */
package com.sellevo.dr.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.device.DeviceInfo;
import com.sellevo.dr.net.RequestSpec;

/**
 * SDK入口
 */
public final class DRSdk {

	/**
	 * 初始化：从Manifest读取appkey，保存用户id，设置定位开关和屏幕参数
	 */
	public static void initialize(Context context, boolean locationEnabled, String appUserId) {
		RequestSpec.setAppConfig(RequestSpec.getAppKey(context), appUserId);
		DeviceInfo.setLocationEnabled(locationEnabled);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SdkConfig.density = dm.density;
		// 设计宽度为320
		SdkConfig.scaleFactor = dm.widthPixels / 320.0F;
		SdkConfig.displayWidth = dm.widthPixels;
		SdkConfig.displayHeight = dm.heightPixels;
	}
}
