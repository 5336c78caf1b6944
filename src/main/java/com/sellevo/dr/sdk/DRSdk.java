package com.sellevo.dr.sdk;

import android.content.Context;

public final class DRSdk {
	public static void initialize(Context context, boolean locationEnabled, String appUserId) {
		throw new UnsupportedOperationException("TODO");
	}
}
