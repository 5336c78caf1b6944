package com.baidu.mobads.appoffers;
import android.content.Context;
public class OffersManager {
	public static void setUserName(Context c, String n) { throw new UnsupportedOperationException("TODO"); }
	public static void showOffersWithPlaceId(Context c, String p) { throw new UnsupportedOperationException("TODO"); }
}
