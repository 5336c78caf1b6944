package com.datouniao.AdPublisher;
public class AppConnect {
	public static AppConnect getInstance(AppConfig c) { throw new UnsupportedOperationException("TODO"); }
	public void ShowAdsOffers() { throw new UnsupportedOperationException("TODO"); }
}
