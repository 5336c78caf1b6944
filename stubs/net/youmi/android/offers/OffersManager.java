package net.youmi.android.offers;
import android.content.Context;
import net.youmi.android.listener.Interface_ActivityListener;
public class OffersManager {
	public static OffersManager getInstance(Context c) { throw new UnsupportedOperationException("TODO"); }
	public void setCustomUserId(String id) { throw new UnsupportedOperationException("TODO"); }
	public void onAppLaunch() { throw new UnsupportedOperationException("TODO"); }
	public void showOffersWall(Interface_ActivityListener l) { throw new UnsupportedOperationException("TODO"); }
	public void onAppExit() { throw new UnsupportedOperationException("TODO"); }
}
