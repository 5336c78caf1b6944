/*
 * Holds a layer's background image URL; Style starts with one whose URL is null.
 */
package com.sellevo.dr.view.assist;

/**
 * 视图的图层：背景图片
 */
public final class Layer {
	private String imageUrl = null;//图片地址

	Layer(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 获取图片地址
	 */
	public final String getImageUrl() {
		return imageUrl;
	}
}
