/*
 * Holds one command: its name, its parameter list and its attribute map. Only code in this package
 * can create one, and there are no setters. The getters return the stored list and map themselves,
 * so a change made through them is seen by every reader.
 */
package com.sellevo.dr.view.assist;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一条命令：命令名、参数和属性
 */
public final class ActionItem {
	private String type = null;//命令名
	private ArrayList params = null;//参数
	private Map attributes = null;//属性

	ActionItem(String type, ArrayList params, Map attributes) {
		this.type = type;
		this.params = params;
		this.attributes = attributes;
	}

	/**
	 * 获取命令名
	 */
	public final String getType() {
		return type;
	}

	/**
	 * 获取参数
	 */
	public final ArrayList getParams() {
		return params;
	}

	/**
	 * 获取属性
	 */
	public final Map getAttributes() {
		return attributes;
	}
}
