package net.youmi.android.offers;
public class OffersBrowserConfig {
	public static void setPointsLayoutVisibility(boolean v) { throw new UnsupportedOperationException("TODO"); }
}
