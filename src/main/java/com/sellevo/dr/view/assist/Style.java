/*
 * Holds the parsed style of one view. Its package-private fields are filled by code in this
 * package and read through public getters; ImageView2 keeps one and applies it through DRUtil. The
 * children list holds nested styles, so styles form a tree that mirrors the view tree. Style does
 * not override equals, so the equality check in ImageView2.setStyle compares identity. Every field
 * has a default, so a style read before parsing gives a usable value.
 */
package com.sellevo.dr.view.assist;

import com.sellevo.dr.util.Bounds;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一个视图定义的样式，由ViewBuilder从布局解析
 */
public final class Style {
	/**
	 * Unlike the other fields, rtl is public and can be changed from any package.
	 */
	public boolean rtl = false;
	ViewType type = null;//视图类型
	/**
	 * setFrame replaces this object and getSize returns it, so both refer to the same field.
	 */
	Bounds size = new Bounds();//位置和大小
	boolean relative = false;//是否按父视图比例
	/**
	 * Starts empty, not null, so callers can iterate it without a null check.
	 */
	ArrayList children = new ArrayList();//子视图样式
	String name = null;//视图名
	Map actions = null;//事件 -> 命令列表
	Layer layer = new Layer(null);//图层
	String headerImage = null;//下拉刷新头部图片
	Align align = Align.DRAlignLeft;//对齐
	boolean singleLine = false;//单行
	float textSize = 14;//字号
	/**
	 * 0xFF000000 in ARGB is opaque black; a long keeps the value positive.
	 */
	long textColor = 0xFF000000L;//字体颜色
	/**
	 * Null means no font style is set.
	 */
	FontStyle fontStyle = null;//字体样式
	Insets padding = new Insets(0, 0, 0, 0);//内边距
	String format = null;//文本格式
	/**
	 * 0 in ARGB has alpha 0, which is fully transparent.
	 */
	long backgroundColor = 0;//背景色

	/**
	 * 获取视图类型
	 */
	public final ViewType getType() {
		return type;
	}

	/**
	 * 获取位置和大小
	 */
	public final Bounds getSize() {
		return size;
	}

	/**
	 * 设置位置和大小
	 */
	public final void setFrame(Bounds frame) {
		this.size = frame;
	}

	/**
	 * 是否按父视图比例
	 */
	public final boolean isRelative() {
		return relative;
	}

	/**
	 * 获取子视图样式
	 */
	public final ArrayList getChildren() {
		return children;
	}

	/**
	 * 获取视图名
	 */
	public final String getName() {
		return name;
	}

	/**
	 * 获取事件的命令列表
	 */
	public final Map getActions() {
		return actions;
	}

	/**
	 * 获取图层
	 */
	public final Layer getLayer() {
		return layer;
	}

	/**
	 * 获取下拉刷新头部图片
	 */
	public final String getHeaderImage() {
		return headerImage;
	}

	/**
	 * 获取对齐方式
	 */
	public final Align getAlign() {
		return align;
	}

	/**
	 * 是否单行
	 */
	public final boolean isSingleLine() {
		return singleLine;
	}

	/**
	 * 获取字号
	 */
	public final float getTextSize() {
		return textSize;
	}

	/**
	 * 获取字体颜色
	 */
	public final long getTextColor() {
		return textColor;
	}

	/**
	 * 获取字体样式
	 */
	public final FontStyle getFontStyle() {
		return fontStyle;
	}

	/**
	 * 获取内边距
	 */
	public final Insets getPadding() {
		return padding;
	}

	/**
	 * 获取文本格式
	 */
	public final String getFormat() {
		return format;
	}

	/**
	 * 获取背景色
	 */
	public final long getBackgroundColor() {
		return backgroundColor;
	}
}
