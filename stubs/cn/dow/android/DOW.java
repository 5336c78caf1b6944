package cn.dow.android;
import android.content.Context;
public class DOW {
	public static DOW getInstance(Context c) { throw new UnsupportedOperationException("TODO"); }
	public void setUserId(String id) { throw new UnsupportedOperationException("TODO"); }
	public void show(Context c) { throw new UnsupportedOperationException("TODO"); }
}
