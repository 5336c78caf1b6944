// 广告SDK的替身（stand-in，不重建该SDK）：积分墙关闭时的回调接口
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
