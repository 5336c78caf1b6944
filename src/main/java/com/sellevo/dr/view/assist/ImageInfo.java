/*
 * Holds a bitmap together with an integer index.
 */
package com.sellevo.dr.view.assist;

import android.graphics.Bitmap;

public final class ImageInfo {

	public int index;
	public Bitmap image = null;

	public ImageInfo() {
	}
}
