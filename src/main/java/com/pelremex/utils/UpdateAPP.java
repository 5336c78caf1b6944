package com.pelremex.utils;

public class UpdateAPP {
	public static String postServerQueryIntegral(String userId, int wallCode, String appId) { throw new UnsupportedOperationException("TODO"); }

	public static Boolean postServerQueryTotalMoney(String userId) { throw new UnsupportedOperationException("TODO"); }
}
