/*
 * Holds the state expressions resolve against: variables, named top-level views, attributes, a
 * ResourceLoader store, an SDK interface and named Timers. resolveExpression dispatches on a
 * symbol: '$' reads a dotted path through variables, '@' reads view data reached along a view
 * path, '#' reads device and SDK values and 'v' returns a view, while interpolate scans text for
 * ${...}, @{...} and #{...} and splices in each result. A view path is dot-separated: 'self' stays
 * put, 'parent' climbs and any other segment picks the first DrView child of that name, or any
 * DrView for '*'. dispose clears the store and cancels the timers.
 */
package com.sellevo.dr.context;

import android.view.View;
import android.view.ViewGroup;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.device.DeviceInfo;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.net.ResourceLoader;
import com.sellevo.dr.sdk.DRSdkInterface;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DrView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class ViewContext {

	private Map attributes = null;
	private Map variables = null;//变量
	private Map views = null;//view
	private ResourceLoader dataStore = null;//数据
	private DRSdkInterface sdk = null;//sdk
	/**
	 * Maps timer names to Timer objects; dispose casts each key to String and each value to Timer,
	 * so other types make it throw.
	 */
	private Map timers = new HashMap();//定时器

	/**
	 * 构造变量
	 */
	public ViewContext() {
		this.variables = new HashMap();
		this.attributes = new HashMap();
		this.views = new HashMap();
		this.dataStore = new ResourceLoader();
	}

	/**
	 * 获取views
	 */
	public final Map getViews() {
		return this.views;
	}

	/**
	 * 设置views
	 */
	private void setViews(Map value) {
		this.views = value;
	}

	/**
	 * 获取数据
	 */
	public final ResourceLoader getDataStore() {
		return dataStore;
	}

	/**
	 * 设置数据
	 */
	private void setDataStore(ResourceLoader value) {
		this.dataStore = value;
	}

	/**
	 * 获取变量
	 */
	public final Map getVariables() {
		// The live map is returned, so entries put here are what '$' paths and interpolate read.
		return variables;
	}

	/**
	 * 设置变量
	 */
	private void setVariables(Map value) {
		this.variables = value;
	}

	/**
	 * 获取属性
	 */
	public final Map getAttributes() {
		return attributes;
	}

	/**
	 * 设置属性
	 */
	private void setAttributes(Map value) {
		this.attributes = value;
	}

	/**
	 * 获取sdk接口
	 */
	public final DRSdkInterface getSdk() {
		return this.sdk;
	}

	/**
	 * 设置sdk接口
	 */
	public final void setSdk(DRSdkInterface value) {
		this.sdk = value;
	}
	
	/**
	 * 设置定时器
	 */
	private void setTimers(Map value) {
		this.timers = value;
	}
	
	/**
	 * 获取定时器
	 */
	public final Map getTimers() {
		return this.timers;
	}

	/**
	 * 按符号解析表达式
	 */
	public final Object resolveExpression(String expression, char symbol, View path) {
		// Symbols other than '$', '@', '#' and 'v' return null.
		Object obj = null;
		if (symbol == '$') { // $ 变量
			obj = resolvePath(expression, null);
		} else if (symbol == '@') { // @ 视图数据
			String[] parts = expression.split("\\.");
			View view;
			int index;
			// Without a start view the first segment names a top-level view, e.g. '@list.row'
			// starts at views['list'] and walks to its child 'row'; with a start view every
			// segment is walked from it.
			if (path == null) {
				view = (View) this.views.get(parts[0]);
				if (view == null) {
					return null;
				}
				index = 1;
			} else {
				index = 0;
				view = path;
			}
			for (; index < parts.length; index++) {
				String segment = parts[index];
				if ("self".equals(segment)) {
					continue;
				}
				if ("parent".equals(segment)) {
					view = (View) view.getParent();
				} else {
					ArrayList arraylist = new ArrayList();
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						arraylist.add(((ViewGroup) view).getChildAt(i));
					}
					View child = findViewIn(segment, arraylist);
					// When no child matches and the current view's data is a Map, the rest of the
					// path from this segment on becomes a key path into that data, e.g.
					// '@card.price' with card's data {price:9} gives 9; with data that is not a
					// Map the segment is skipped and the walk stays on the same view.
					if (child == null) {
						DrView drView = (DrView) view;
						if (drView.getData() instanceof Map) {
							int to = parts.length;
							int originalLength = parts.length;
							// These range checks always pass because index stays below parts.length
							// inside the loop.
							if (index > to) {
								throw new IllegalArgumentException();
							}
							if (index < 0 || index > originalLength) {
								throw new ArrayIndexOutOfBoundsException();
							}
							int newLength = to - index;
							int copyLength = Math.min(newLength, originalLength - index);
							Object rest = Array.newInstance(parts.getClass().getComponentType(), newLength);
							System.arraycopy(parts, index, rest, 0, copyLength);
							String restPath = DRUtil.joinDotted((String[]) rest, '.');								
							return resolvePath(restPath, drView.getData());
						}
					} else {
						view = child;
					}
				}
			}

			// The result is the data of the last view reached; a 'parent' step past the root
			// leaves null here and yields null.
			if (view != null) {
				obj = ((DrView) view).getData();
			}
		} else if (symbol == '#') { // # 设备及sdk信息
			String as[] = expression.split("\\.");
			// Only one or two segments are accepted: 'device' returns all device info and
			// 'device.key' one value, 'sdk' the base request params and 'sdk.appid', 'sdk.uid' or
			// 'sdk.appuserid' one value; anything else stays null. The cast means device lookups
			// need this context to be a ViewLoader.
			if (as.length == 1 || as.length == 2) {
				String fl = as[0];
				if (fl.equals("device")) {
					obj = as.length == 1 ? DeviceInfo.buildDeviceInfo(((ViewLoader) this).getContext())
							: DeviceInfo.getDeviceInfoValue(as[1], ((ViewLoader) this).getContext());
				} else {
					if (fl.equals("sdk")) {
						if (as.length == 1) {
							obj = RequestSpec.getBaseParams();
						} else {
							String s1 = as[1];
							if ("appid".equals(s1)) {
								obj = RequestSpec.getAppId();
							} else if ("uid".equals(s1)) {
								obj = RequestSpec.getUid();
							} else if ("appuserid".equals(s1)) {
								obj = SdkConfig.appUserId;
							}
						}
					}
				}
			}
		} else if (symbol == 'v') { // v 视图
			obj = findViewByPath(expression, path);
		}
		return obj;
	}

	/**
	 * 解析路径获取数据
	 */
	private Object resolvePath(String dataPath, Object parentData) {
		// Walks a dotted key path through nested Maps; without parentData the first key is read
		// from variables, e.g. 'user.address.city' gives variables['user']['address']['city'], and
		// a missing key or a value that is not a Map partway returns null.
		String[] paths = dataPath.split("\\.");
		Object value;
		int i = 0;
		if (parentData == null) {
			value = variables.get(paths[0]);
			if (value == null) {
				return null;
			}
			i = 1;
		} else {
			value = parentData;
		}
		while (i < paths.length) {
			if (value == null) {
				return null;
			}
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map) value).get(paths[i]);
			i++;
		}
		return value;
	}

	/**
	 * 解析视图数据
	 */
	private Object resolveValue(String dataPath, View path) {
		// Returns the data of the view reached by a view path, switching to a key path into Map
		// data once no child matches, the same walk as the '@' branch of resolveExpression.
		String[] apath = dataPath.split("\\.");
		Object value = path;
		int i = 0;
		if (value == null) {
			value = views.get(apath[0]);
			if (value == null) {
				return null;
			} else {
				i = 1;
			}
		}
		while (i < apath.length) {
			String path2 = apath[i];
			if ("self".equals(path2)) {
				i++;
				continue;
			} else if ("parent".equals(path2)) {
				value = ((View) value).getParent();
				i++;
				continue;
			} else {
				ArrayList arraylist = new ArrayList();
				for (int j = 0; j < ((ViewGroup) value).getChildCount(); j++) {
					arraylist.add(((ViewGroup) value).getChildAt(j));
				}
				Object value2 = findViewIn(path2, arraylist);
				if (value2 == null) {
					if (((DrView) value).getData() instanceof Map) {
						int k = apath.length;
						int l = apath.length;
						if (i > k) {
							throw new IllegalArgumentException();
						}
						if (i < 0 || i > l) {
							throw new ArrayIndexOutOfBoundsException();
						}
						int i1 = k - i;
						int j1 = Math.min(i1, l - i);
						Object aobj = Array.newInstance(apath.getClass().getComponentType(), i1);
						System.arraycopy(apath, i, aobj, 0, j1);
						String s1 = DRUtil.joinDotted((String[]) aobj, '.');						
						return resolvePath(s1, ((DrView) value).getData());
					}
				} else {
					value = value2;
				}
				i++;
			}
		}
		if (value != null) {
			return ((DrView) value).getData();
		} else {
			return null;
		}
	}

	/**
	 * 查找view
	 */
	public final View findViewByPath(String viewPath, View rootView) {
		String[] apath = viewPath.split("\\.");		
		Object value = rootView;
		int i = 0;
		if (value == null) {
			// With no root a dotless path is a direct key into views, e.g. 'main'; otherwise the
			// first segment picks the top-level view and later segments are walked.
			if (!viewPath.contains(".")) {
				return (View) views.get(viewPath);
			} else {
				value = views.get(apath[0]);
			}
			if (value == null) {
				return null;
			} else {
				i = 1;
			}
		}
		while (i < apath.length) {
			String path = apath[i];
			if ("self".equals(path)) {
				i++;
				continue;
			} else if ("parent".equals(path)) {
				value = ((View) value).getParent();
				i++;
				continue;
			} else {
				ArrayList arraylist = new ArrayList();
				for (int j = 0; j < ((ViewGroup) value).getChildCount(); j++) {
					arraylist.add(((ViewGroup) value).getChildAt(j));
				}
				Object child = findViewIn(path, arraylist);
				// Unlike '@' resolution, an unmatched segment ends the lookup with null instead of
				// falling back to view data.
				if (child == null) {
					return null;
				}
				value = child;
				i++;
			}
		}
		if (value != null) {
			return (View) value;
		} else {		
			return null;
		}
	}

	/**
	 * 解析字符串中的${}、@{}、#{}表达式
	 */
	public final String interpolate(String target, View self) {
		// i marks the start of the pending literal text and len its length; literals are flushed
		// just before each spliced value, e.g. 'Hi ${n}!' with n=5 copies 'Hi ', appends 5,
		// resumes at index 7 and ends with '!', giving 'Hi 5!'.
		String resultStr = "";
		int i = 0;
		int len = 0;
		int index = 0;
		while (index < target.length()) {
			char symbol = target.charAt(index);
			if (symbol == '$' || symbol == '@' || symbol == '#') {
				// A '$', '@' or '#' that ends the string is plain text.
				if (index + 1 < target.length() && target.charAt(index + 1) == '{') {
					if (len > 0) {
						resultStr += target.substring(i, i + len);
						i = index;
					}
					String expression = "";
					int end = index + 2;
					do {
						// An unclosed "${..." is kept: i stays at its opener, index moves to
						// the end, so the tail from the opener is copied as literal text.
						if (end >= target.length()) {
							break;
						}
						char ch = target.charAt(end);
						// The first '}' closes the expression, so expressions cannot contain '}'
						// or nest.
						if (ch == '}') {
							Object value = resolveExpression(expression, symbol, self);
							// A null result is dropped, so '${missing}' vanishes from the output.
							if (value != null) {
								resultStr += value;
							}
							i = end + 1;
							len = 0;
							break;
						}
						expression += ch;
						end++;
					} while (true);
					index = end;
				} else {
					len++;
				}
			} else {
				len++;
			}
			index++;
		}
		// Copies any trailing literal or unclosed expression left after the loop.
		if (i < target.length()) {
			resultStr += target.substring(i);
		}
		return resultStr;
	}

	/**
	 * 查找view
	 */
	private static View findViewIn(String name, ArrayList views) {
		// Returns the first DrView child whose getName equals name, or the first DrView of any
		// name for '*'; other views are never matched.
		View result = null;
		View view;
		for (Iterator iterator = views.iterator(); iterator.hasNext();) {
			view = (View) iterator.next();
			if (!(view instanceof DrView) || !name.equals("*") && !name.equals(((DrView) view).getName())) {
				continue;
			}
			result = view;
			break;
		}
		return result;
	}

	/**
	 * 释放数据并取消定时器
	 */
	public final void dispose() {
		// The data store is cleared first; timers are cancelled but stay in the map, and null
		// entries are skipped.
		dataStore.clearAll();
		for (Iterator iterator = timers.keySet().iterator(); iterator.hasNext(); ) {
			Timer itimer = (Timer) timers.get((String) iterator.next());
			if (itimer != null) {
				itimer.cancel();
			}
		}
	}

	/**
	 * 未使用
	 */
	private Object resolveDevice(String expression) {
		// Performs the same '#' lookup as resolveExpression on an expression without its symbol.
		Object obj = null;
		String as[] = expression.split("\\.");
		if (as.length == 1 || as.length == 2) {
			String fl = as[0];
			if (fl.equals("device")) {
				obj = as.length == 1 ? DeviceInfo.buildDeviceInfo(((ViewLoader) this).getContext())
						: DeviceInfo.getDeviceInfoValue(as[1], ((ViewLoader) this).getContext());
			} else {
				if (fl.equals("sdk")) {
					if (as.length == 1) {
						obj = RequestSpec.getBaseParams();
					} else {
						String s1 = as[1];
						if ("appid".equals(s1)) {
							obj = RequestSpec.getAppId();
						} else if ("uid".equals(s1)) {
							obj = RequestSpec.getUid();
						} else if ("appuserid".equals(s1)) {
							obj = SdkConfig.appUserId;
						}
					}
				}
			}
		}
		return obj;
	}
}
