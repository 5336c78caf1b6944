// 广告SDK的替身（stand-in，不重建该SDK）：记下积分栏是否显示
package net.youmi.android.offers;

public class OffersBrowserConfig {
	public static boolean pointsLayoutVisible = true;

	public static void setPointsLayoutVisibility(boolean v) {
		pointsLayoutVisible = v;
	}
}
