package com.umeng.socialize.controller;
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String s) { throw new UnsupportedOperationException("TODO"); }
}
