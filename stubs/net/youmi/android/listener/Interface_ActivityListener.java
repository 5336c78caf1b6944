package net.youmi.android.listener;
import android.content.Context;
public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
