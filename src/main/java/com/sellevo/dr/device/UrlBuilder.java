/*
 * Builds the request URLs and query strings for server calls. Each build method takes a base from
 * RequestSpec.decodeString, adds an endpoint path and a parameter string, signs only that
 * parameter string with Signer.sign, and appends the result as checksum. Parameters come from
 * RequestSpec and from SdkConfig, whose static appKey and appUserId are set through setAppInfo.
 * buildCollectionUrl instead takes mac and idfa straight from DeviceInfo and adds no checksum.
 * hexKeyToLong turns the 16-hex-digit app key into a permuted long, and unscramble turns two
 * letters back into one character.
 */
package com.sellevo.dr.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.util.Signer;

/**
 * 用于构建URL的工具类
 */
public final class UrlBuilder {

	/**
	 * @return 获取应用程序标识主键
	 */
	public static String getAppParams() {
		// If the app user ID is null, string concatenation writes it as the text "null".
		return "appid=" + RequestSpec.getAppId() + "&uid=" + RequestSpec.getUid() + "&appuserid=" + SdkConfig.appUserId;
	}

	/**
	 * @param appinfo
	 *            应用程序的标识
	 * @return 根据应用程序的标识获取相应的应用程序字符串构建
	 */
	public static String getAppParam(String appinfo) {
		if ("appid".equals(appinfo)) {
			return RequestSpec.getAppId();
		} else if ("uid".equals(appinfo)) {
			return RequestSpec.getUid();
		} else if ("appuserid".equals(appinfo)) {
			return SdkConfig.appUserId;
		}
		// Any other name returns null, not "".
		return null;
	}

	/**
	 * @return 获取解码ID的高32bit字符串
	 */
	public static String getHighHalf() {
		long l;
        // decodeId's value is shifted right by 32 and masked, so the upper half prints as
        // unsigned. 0xFFFFFFFF00000001 gives 4294967295.
        l = (RequestSpec.decodeId() >> 32) & 0xFFFFFFFFL;
		return "" + l;
	}

	/**
	 * @return 获取解码ID的低32bit字符串
	 */
	public static String getLowHalf() {
		long l;
        // Only the lower 32 bits are kept, so 0xFFFFFFFF00000001 gives 1.
        l = RequestSpec.decodeId() & 0xFFFFFFFFL;
		return "" + l;
	}

	/**
	 * @return 获取空字符串
	 */
	public static String getEmpty() {
		return "";
	}

	/**
	 * @param content
	 *            上下文
	 * @param type
	 *            请求类型
	 * @return 根据请求的类型构建相应的请求URL
	 */
	public static String buildDeepSpaceUrl(int type, Context content) {
        String url = RequestSpec.decodeString("") + "/deep/space.do?";
		// The type is appended directly after the device parameters with nothing between them.
		String params = RequestSpec.buildDeviceParams(content) + "" + type;
		// The checksum covers only the parameter string, not the base or the path.
		String checksum = Signer.sign(params);
		url += params + "&checksum=" + checksum;
		return url;
	}

	public static String buildSpecialUrl(Context content) {
        String url = RequestSpec.decodeString("") + "/sdk/special.do?";
		String params = RequestSpec.buildDeviceParams(content);
		String checksum = Signer.sign(params);
		url = url + params + "&checksum=" + checksum;
		return url;
	}

	public static String buildScoreUrl(Context content) {
        String url = RequestSpec.decodeString("") + "/sdk/score.do?";
		String params = "" + RequestSpec.buildDeviceParams(content);
		String checksum = Signer.sign(params);
		url = url + params + "&checksum=" + checksum;
		return url;
	}

	public static String buildSpendScoreUrl(int score, Context content) {
        String url = RequestSpec.decodeString("") + "/sdk/score.do?";
		// The score comes first, joined to the device parameters by '&', and is included in what
		// is signed.
		String params = "" + score + "&" + RequestSpec.buildDeviceParams(content);
		String checksum = Signer.sign(params);
		url = url + params + "&checksum=" + checksum;
		return url;
	}

	public static String buildCallbackUrl(String adid, Context content) {
        String url = RequestSpec.decodeString("") + "/sdk/callback.do?";

		// The ad ID comes first and is signed along with the device parameters.
		String params = "" + adid + "&" + RequestSpec.buildDeviceParams(content);
		String checksum = Signer.sign(params);

		url = url + params + "&checksum=" + checksum;
		return url;

	}

	public static String buildCallbackCheckUrl(Context content) {
        String url = RequestSpec.decodeString("") + "/sdk/callbackcheck.do?";

		String params = RequestSpec.buildDeviceParams(content);
		String checksum = Signer.sign(params);

		url = url + params + "&checksum=" + checksum;
		return url;
	}

	public static String buildCollectionUrl(Context content, int result, String pkgName) {
        String returnUrl = RequestSpec.decodeString("") + "/collection/index.do?";
		String mac = DeviceInfo.getDeviceInfoValue("mac", content);
		String idfa = DeviceInfo.getDeviceInfoValue("idfa", content);

		// The values are inserted without encoding and without a checksum.
		returnUrl = returnUrl + "mac=" + mac + "&idfa=" + idfa + "&state=" + result + "&bundleid=" + pkgName;
		return returnUrl;
	}

	public static String getAppKeyFromManifest(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing metaData bundle, a missing DR_APPKEY entry and NameNotFoundException all
			// give "".
			String appKey = appInfo.metaData == null ? null : appInfo.metaData.getString("DR_APPKEY");
			if (appKey == null)
				appKey = "";
			return appKey;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return "";
	}
	 
	public static String buildDeviceInfo(Context content) {
		// The base parameters are placed before the device key=value pairs.
		return RequestSpec.getBaseParams() + "&" + DeviceInfo.buildDeviceInfo(content);
	}

	public static void setAppInfo(String appKey, String appUserId) {
		// This must run before hexKeyToLong or getAppKey. hexKeyToLong calls appKey.length(),
		// which throws if appKey is null.
		SdkConfig.appKey = appKey;
		SdkConfig.appUserId = appUserId;
	}

	public static long hexKeyToLong() {
		long retLong = 0;
		short[] binaryExpr;
		short[] keyShortSquence = new short[8];

		// A key whose length is not exactly 16 returns 0.
		if (SdkConfig.appKey.length() == 16) {
			for (int i = 0; i < 16; i = i + 2) {
				// Each pair of characters is parsed as base-16, so a non-hex pair throws
				// NumberFormatException.
				short tempShort = Short.parseShort(SdkConfig.appKey.substring(i, i + 2), 16);
				keyShortSquence[i / 2] = tempShort;

			}

			binaryExpr = new short[8];

			// binaryExpr is all zeros, so the XOR below leaves the bytes unchanged and only the
			// reordering affects the result.
			for (int i = 0; i < 16; i = i + 2) {
				binaryExpr[i / 2] = 0;

			}

			// 按映射表重新排列异或后的字节，再拼成long
			short[] encyShortSquence = new short[8];
			// Byte i moves to slot encyMap[i], so the first key byte lands in slot 5.
			int[] encyMap = { 5, 0, 7, 2, 6, 1, 4, 3};
			for (int i = 0; i < 8; i++) {
				encyShortSquence[encyMap[i]] = (short) (keyShortSquence[i] ^ binaryExpr[i]);

			}

			for (int i = 0; i < 8; i++) {

				// Slot 0 becomes the most significant byte. Key "0001020304050607" fills the slots
				// as 01,05,03,07,06,00,04,02, giving 0x0105030706000402.
				retLong = retLong + ((long) encyShortSquence[7 - i] << (8 * i));

			}
		}
		return retLong;

	}
 
	public static String unscramble(String str) {
		String st = "";
		// The input length must be even. Each letter minus 'A' gives a 4-bit value, first letter
		// high and second low, and the byte is then XORed with 0x7f. For example, "AB" gives 0x01,
		// then 0x7e, which is '~'.
		for (int i = 0; i < str.length(); i = i + 2) {
			short firByte = (short) (str.charAt(i) - 65);
			short secByte = (short) (str.charAt(i + 1) - 65);
			short resByte = (short) ((firByte << 4) | secByte);
			resByte = (short) (resByte ^ 0x007f);
			st = st + (char) resByte;
		}
		return st;
	}
 
	public static String getAppKey() {
		return SdkConfig.appKey;

	}
}
