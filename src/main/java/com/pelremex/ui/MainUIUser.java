/*
 * Static holder for the user id, which MainActivity fills from ANDROID_ID.
 */
package com.pelremex.ui;

public class MainUIUser {
	public static String useruid;
}
