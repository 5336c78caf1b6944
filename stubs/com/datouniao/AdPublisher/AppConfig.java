package com.datouniao.AdPublisher;
import android.content.Context;
public class AppConfig {
	public void setAppID(String s) { throw new UnsupportedOperationException("TODO"); }
	public void setSecretKey(String s) { throw new UnsupportedOperationException("TODO"); }
	public void setCtx(Context c) { throw new UnsupportedOperationException("TODO"); }
	public void setClientUserID(String s) { throw new UnsupportedOperationException("TODO"); }
}
