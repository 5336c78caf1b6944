/*
 * Collects device properties (model, network type, screen size, MAC, root flag, OS release, last
 * known location, orientation, Wi‑Fi IP, time, package, subscriber and device IDs) and joins them
 * into a key=value&... string. buildDeviceInfo walks a fixed key list and calls getDeviceInfoValue
 * once per key. That method picks a branch by comparing the key string, then reads a system
 * service, a Build field or one of the private helpers below. The only shared state is the static
 * locationEnabled flag. setLocationEnabled(true) must be called before a build if the location key
 * is to query the LocationManager at all. Only the openudid value is URL-encoded here.
 */
package com.sellevo.dr.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.UrlEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

public final class DeviceInfo {


    /**
     * Off by default. While it is false, the location key yields "" with no permission check and
     * no location lookup.
     */
    private static boolean locationEnabled = false;

	/**
	 * Returns "" when execAndFindLine finds no matching line (null) or fails (""), because an
	 * empty line skips the substring step and trims to "".
	 */
	private static String getShellMacAddress() {

		String macinfo = null;
		String lineinfo = null;
		macinfo = execAndFindLine("busybox ifconfig", "HWaddr");
		if (macinfo == null) {
			return "";
		}

		String devicemac = macinfo;
		if (macinfo.length() > 0 && macinfo.contains("HWaddr")) {
			// The +6 skips the six letters of HWaddr, and the end index length()-1 drops the
			// line's final character. The result replaces the raw line only when it is longer than
			// one character.
			lineinfo = macinfo.substring(macinfo.indexOf("HWaddr") + 6, macinfo.length() - 1);
			if (lineinfo.length() > 1) {
				devicemac = lineinfo.toLowerCase(Locale.getDefault());
			}
		}
		return devicemac.trim();
	}

	// 将int形式的IP地址转为点分十进制字符串
	private static String formatIpAddress(int ipAddr) {
		// The int holds the lowest octet first, so 0x0100A8C0 gives 192.168.0.1. Using >>> on the
		// top byte keeps it from turning negative when the high bit is set.
		return (ipAddr & 0xff) + "." + (ipAddr >> 8 & 0xff) + "."
				+ (ipAddr >> 16 & 0xff) + "." + (ipAddr >>> 24);
	}

	// 调用指定的命令，返回回显中第一行包含指定内容的行，没有则返回null，出错返回空字符串
	private static String execAndFindLine(String strCommand, String findStr) {
		String ret = "";
		InputStreamReader reader = null;
		String line = null;

        Process process;
		try {
			process = Runtime.getRuntime().exec(strCommand);
			reader = new InputStreamReader(process.getInputStream());
			BufferedReader buffer = new BufferedReader(reader);

			// readLine returns null at end of output, which also ends the loop and makes the
			// result null. Lines that do not match are only logged.
			do {
				line = buffer.readLine();

				if (line == null || line.contains(findStr)) {
					ret = line;
					break;
				}
				Log.i("callCmd", "line" + line);
			} while (true);
		} catch (Exception e) {
			// A failure to start the process or to read its output leaves ret at its initial "",
			// so callers can tell an error apart from a null no-match.
			e.printStackTrace();
		}

		return ret;
	}

    /**
     * The flag is read on every later location lookup and is never cached, so it can be toggled
     * between builds.
     */
    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    /**
     * 获取所有设备参数信息的字符串
     */
	public static String buildDeviceInfo(Context content) {
		String result = "";
        // Each entry becomes key=value. Every "" entry matches the first "" branch in
        // getDeviceInfoValue, so it carries the orientation digit as a pair like "=0".
        String keys[] = {"device", "openudid", "net", "screen", "mac", "root",
                "osver", "location", "", "localip", "", "time",
                "package", "version", "", "", "sim", "", "idfa", ""};
        for(String key:keys)
        {
            result = result + key + "=" + getDeviceInfoValue(key, content) + "&";
        }
        // Removes the '&' left after the last pair; for example "device=A-B&net=wifi&" becomes
        // "device=A-B&net=wifi".
        if(keys.length > 0)
            result = result.substring(0, result.length() - 1);
        return result;
	}

	/**
	 * @param content
	 *            上下文
	 * @param key
	 *            设备参数的键值
	 * @return 获取某种设备参数的值
	 */
	public static String getDeviceInfoValue(String key, Context content) {
		// The value starts as "", so a key that matches no branch returns an empty string. la and
		// lt stay 0 unless the location branch finds a fix.
		String suString = "";
		double la = 0;
		double lt = 0;
		if ("device".equals(key)) {
			// The trimmed model has its inner spaces turned into hyphens, so "A B C" becomes
			// "A-B-C". An empty model becomes "android".
			suString = Build.MODEL.trim();
			if (suString.contains(" ")) {
				suString = suString.replaceAll(" ", "-");
			} else if(suString.equals("")){
				suString = "android";
			} 
		} else if ("net".equals(key)) {
			ConnectivityManager connectMgr = (ConnectivityManager) content.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			// -1 marks "no active network" and falls to the last branch. Only Wi‑Fi yields a
			// non-empty value.
			int netType = -1;
			if (info != null) 
				netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) { 
				suString = "wifi";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) { 
				suString = "";
				} else { 
				suString = "";
			}
		} else if ("screen".equals(key)) {
			WindowManager windowManager = (WindowManager) content.getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Width and height are joined with no separator, so a 1080×1920 display gives
			// "10801920".
			suString = screenWidth + "" + screenHeight;
		} else if ("mac".equals(key)) {
			suString = getWifiInfo(content).getMacAddress();
			if (suString == null || suString.equals(":::::")) {
				suString = "";
			}
		} else if ("root".equals(key)) {
			// Root is judged only by whether a file exists at /system/bin/su.
			suString = new File("/system/bin/su").exists() ? "true" : "false";
		} else if ("osver".equals(key)) {
			suString = Build.VERSION.RELEASE;
			if (suString != null) {
				suString = suString.replaceAll(" ", "");
			}
		} else if ("location".equals(key)) {
			if(locationEnabled)
			{
				// Fine-location permission is required here even though the criteria below ask for
				// coarse accuracy. Without it an error is logged and the value stays "".
				boolean rst = (content.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	            if(!rst)
	            {
	                ProgressNotifier.logError("DRDeviceInfo", "缺少权限，请在Manifest.xml中添加\"android.permission.ACCESS_FINE_LOCATION\"，权限");
	            }
	            else
	            {
	            	LocationManager locationManager = (LocationManager) content.getSystemService(Context.LOCATION_SERVICE);

	    			Criteria criteria = new Criteria();
	    			criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
	    			criteria.setAltitudeRequired(false); // 不要求海拔信息
	    			criteria.setBearingRequired(false); // 不要求方位信息
	    			criteria.setCostAllowed(true); // 是否允许付费
	    			criteria.setPowerRequirement(Criteria.POWER_LOW); // 对电量的要求

	    			// Passing enabledOnly=true limits the choice to enabled providers. If no
	    			// provider is chosen or it has no cached fix, the network provider's last
	    			// known fix is tried next.
	    			String provider = locationManager.getBestProvider(criteria, true);
	    			Location loc = null;
	    			if (provider != null && provider.length() > 0) {
	    				loc = locationManager.getLastKnownLocation(provider);
	    			}
	    			if (loc != null) {
	    				lt = loc.getLongitude();
	    				la = loc.getLatitude();
	    			} else {
	    				loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    				// 获取系统上次已知位置
	    				if (loc != null) {
	    					lt = loc.getLongitude();
	    					la = loc.getLatitude();
	    				}
	    			}
	    			// Longitude and latitude are joined with no separator. With no fix at all both
	    			// are 0, giving "0.00.0".
	    			suString = lt + "" + la;
	            }
			}else
			{
				suString = "";
			}
		} else if ("".equals(key)) {
			// This is the first "" branch, so every empty key from buildDeviceInfo ends here: "0"
			// for portrait, "1" for any other orientation.
			if (content.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				suString = "0";
			}
			else {
				suString = "1";
			}
		} else if ("localip".equals(key)) {
			int ipAddr = getWifiInfo(content).getIpAddress();
			suString = ((ipAddr & 0xff) + "." + (ipAddr >> 8 & 0xff) + "."
					+ (ipAddr >> 16 & 0xff) + "." + (ipAddr >>> 24));
		} else if ("".equals(key)) {
			suString = "";
		} else if ("time".equals(key)) {
			// The time is taken in milliseconds since the epoch at the moment this key is read.
			suString = String.valueOf(System.currentTimeMillis());
		} else if ("package".equals(key)) {
			suString = content.getPackageName();
		} else if ("version".equals(key)) {
			suString = "1.0.7";
		} else if ("".equals(key)) {
			suString = "android";
		} else if ("".equals(key)) {
			suString = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		} else if ("sim".equals(key)) {
			try {
				// A SecurityException leaves the value at its initial "", and an empty result from
				// the call is also turned into "".
				suString = getTelephonyManager(content).getSubscriberId();
			} catch (SecurityException e) {
				// 没有读取手机状态的权限时留空
			}
			if (DRUtil.isEmpty(suString)) {
				suString = "";
			}
		} else if ("".equals(key)) {
			suString = Settings.Secure.getString(content.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else if ("idfa".equals(key)) {
			// Under this key the value is the telephony device ID, or the build serial when that
			// ID is empty.
			suString = getDeviceIdOrSerial(content);
		} else if ("".equals(key)) {
			suString = getSerialNumber();
		} else if ("openudid".equals(key)) {
			 // Gives the same identifier as idfa, passed through UrlEncoder.encode.
			 suString = UrlEncoder.encode(DeviceInfo.getDeviceIdOrSerial(content));
		}
		return suString;
	}

 
 

	private static TelephonyManager getTelephonyManager(Context content) {
		return (TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取设备的SerialNumber
	 * 
	 * @return SerialNumber
	 */
	private static String getSerialNumber() {
		String serialnum = Build.SERIAL;
		// A serial of "unknown" and an empty serial both become "".
		if (serialnum.equals("unknown")) {
			serialnum = "";
		} else {
			if (DRUtil.isEmpty(serialnum)) {
				serialnum = "";
			}
		}

		return serialnum;
	}

	/**
	 * @param content
	 * @return WifiInfo
	 */
	private static WifiInfo getWifiInfo(Context content) {
		// Both the mac and the localip keys read from this current-connection snapshot.
		return ((WifiManager) content.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	// Operating System Version
	private static String getOsVersion() {
		String version = Build.VERSION.RELEASE;
		if (version != null) {
			return version.replaceAll(" ", "");
		}
		return null;
	}

	// rooted: "true"/"false"
	private static String isRooted() {
		File file = new File("/system/bin/su");
		return file.exists() ? "true" : "false";
	}

	// IMEI/MEID
	private static String getDeviceId(Context content) {
		try {
			// A SecurityException is turned into "", so getDeviceIdOrSerial sees an empty ID and
			// falls back to the serial.
			return ((TelephonyManager) content.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// 没有权限或系统不允许读取设备标识时留空
			return "";
		}
	}

	/**
	 * Device Id/Serial
	 */
	private static String getDeviceIdOrSerial(Context content) {
		// getDeviceId is called once to test the ID and again to return it, so the telephony query
		// runs twice when an ID exists.
		if (DRUtil.isEmpty(getDeviceId(content))) {
			return getSerialNumber();
		} else {
			return getDeviceId(content);
		}
	}

	// 网络类型
	private static String getNetworkType(Context content) {
		ConnectivityManager connectMgr = (ConnectivityManager) content.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		int netType = -1; // 获取网络的连接类型,0表示手机网络,1表示wifi网络
		if (info != null) {
			netType = info.getType();
		}
		if (netType == ConnectivityManager.TYPE_WIFI) {

			return "wifi";
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			return "";
		} else {
			return "";
		}
	}

	// DeviceType
	private static String getDeviceType(Context content) {
		WindowManager wm = (WindowManager) content.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();

		display.getMetrics(dm);

		// The diagonal is pixels divided by dpi on each axis. For example, 1080/400 and 1920/400
		// give about 5.5 inches, so the result is "phone". At 6.0 or above the result is "".
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

		double screenInches = Math.sqrt(x + y);// 屏幕尺寸

		if (screenInches >= 6.0)
			return "";
		else
			return "phone";
	}

	// Cellular OperatorCode
	private static String getCellOperatorCode(Context content) {
		// GPRS, EDGE and HSDPA are treated as GSM and return the SIM operator code. CDMA, 1xRTT
		// and EVDO types return the first three digits of the network operator followed by the
		// CDMA system ID, so "31000" with ID 5 gives "3105". Any other network type returns "".
		int networkType = getTelephonyManager(content).getNetworkType();
		if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
				|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
			GsmCellLocation gcl = (GsmCellLocation) getTelephonyManager(content).getCellLocation();
			if (gcl != null) {
				// 返回移动用户的国家代码
				return getTelephonyManager(content).getSimOperator();
			}
		} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			CdmaCellLocation ccl = (CdmaCellLocation) getTelephonyManager(content).getCellLocation();
			if (ccl != null) {
				String MCC = getTelephonyManager(content).getNetworkOperator().substring(0, 3);
				String SID = String.valueOf(ccl.getSystemId());
				return MCC + SID;
			}
		}
		return "";
	}

	// screen size
	private static String getScreenSize(Context content) {
		// 手机窗口管理器，中可以获得
		WindowManager wmWindowManager = (WindowManager) content.getSystemService(Context.WINDOW_SERVICE);
		// display里面包含手机屏幕的基本信息，新建一个显示信息的类
		DisplayMetrics display = new DisplayMetrics();
		// 调用wmWindowManager.getDefaultDisplay().getMetrics()获得屏幕的尺寸信息
		wmWindowManager.getDefaultDisplay().getMetrics(display);
		// 屏幕宽度像素数
		int widthPixels = display.widthPixels;
		// 屏幕高度像素数
		int heightPixels = display.heightPixels;
		// Joined with no separator, the same as the screen key.
		return widthPixels + "" + heightPixels;
	}

	// orientation
	private static String getOrientation(Context content) {
		// Portrait gives "0"; landscape or undefined gives "1".
		if (content.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return "0";
		else
			return "1";
	}

	// location string
	private static String getLocationString(Context content) {
		// Does the same lookup as the location branch but skips the locationEnabled check.
		boolean rst = (content.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		if (!rst) {
            ProgressNotifier.logError("DRDeviceInfo",
                    "缺少权限，请在Manifest.xml中添加\"android.permission.ACCESS_FINE_LOCATION\"，权限");
			return "";
		}
		double la = 0;
		double lt = 0;
		LocationManager locationManager = (LocationManager) content.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
		criteria.setAltitudeRequired(false); // 不要求海拔信息
		criteria.setBearingRequired(false); // 不要求方位信息
		criteria.setCostAllowed(true); // 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 对电量的要求

		String provider = locationManager.getBestProvider(criteria, true);
		Location loc = null;
		if (provider != null && provider.length() > 0) {
			loc = locationManager.getLastKnownLocation(provider);
		}
		if (loc != null) {
			lt = loc.getLongitude();
			la = loc.getLatitude();
		} else {
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// 获取系统上次已知位置
			if (loc != null) {
				lt = loc.getLongitude();
				la = loc.getLatitude();
			}
		}
		// Returns "0.00.0" when neither provider has a fix.
		return lt + "" + la;
	}


}
