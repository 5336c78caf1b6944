/*
 * Describes a request (URL, timeout, cache flag, form params) and provides static helpers that
 * build signed SDK URLs and derive identifiers from the app key. Most builders join getBaseParams
 * (appid, uid, appuserid) with device info, sign that query with Signer, and append the signature
 * as checksum after a base address from decodeString. getUid and getAppId return the high and low
 * 32 bits of the 64-bit value from decodeId. decodeId reads SdkConfig.appKey, which setAppConfig
 * writes.
 */
package com.sellevo.dr.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.device.DeviceInfo;
import com.sellevo.dr.util.Signer;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestSpec {

    private String url;
    
    private int timeout;
    
    private boolean cache;
    
    private List<BasicNameValuePair> params;

    /**
     * Leaves url null and timeout 0; createClient passes 0 on, which HttpClient treats as no
     * timeout.
     */
    public RequestSpec() {
    }

    /**
     * Every other constructor chains here, so these defaults apply unless the caller overwrites
     * them.
     */
    public RequestSpec(String url) {
        super();
        this.timeout = 20 * 1000;
        this.cache = false;
        this.params = null;
        this.url = url;
    }

    public RequestSpec(String url, int timeout) {
        this(url);
        this.timeout = timeout;
    }
    
    private RequestSpec(String url, List<BasicNameValuePair> params) {
        this(url);
        this.params = params;
    }

    private RequestSpec(String url, List<BasicNameValuePair> params, int timeout) {
        this(url, timeout);
        this.params = params;
    }
    
    /**
     * cache set to true makes applyHeaders send If-Modified-Since; ResourceLoader uses this for
     * expired images.
     */
    public RequestSpec(String url, boolean cache) {
        this(url);
        this.cache = cache;
    }

    private RequestSpec(String url, boolean cache, int timeout) {
        this(url, timeout);
        this.cache = cache;
    }

    public final String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public final int getTimeout() {
        return timeout;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final List<BasicNameValuePair> getParams() {
        return params;
    }

    private void setParams(List<BasicNameValuePair> params) {
        this.params = params;
    }

    public final boolean getCache() {
        return cache;
    }

    private void setCache(boolean cache) {
        this.cache = cache;
    }

    public static String buildSpaceUrl(int code, Context context) {
        StringBuilder url = new StringBuilder();
        
        // The checksum is computed over this exact string, which is then appended unchanged as the
        // query.
        String params = buildDeviceParams(context) + "" + code;
        
        String checksum = Signer.sign(params);
        
        url.append(decodeString(""))
           .append("/deep/space.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);
        return url.toString();
    }
    
    /**
     * The only builder here without a checksum; it sends the mac and idfa values from DeviceInfo
     * instead of the full device params.
     */
    public static String buildCollectionUrl(Context context, int result, String pkgName) {
        StringBuilder url = new StringBuilder();
        
        String macStr = DeviceInfo.getDeviceInfoValue("mac", context);
        String idfaStr = DeviceInfo.getDeviceInfoValue("idfa", context);
        url.append(decodeString(""))
           .append("/collection/index.do?")
           .append("mac=")
           .append(macStr)
           .append("&idfa=")
           .append(idfaStr)
           .append("&state=")
           .append(result)
           .append("&bundleid=")
           .append(pkgName);
        
        return url.toString();
    }

    /**
     * Keys are compared case-sensitively, and any key other than appid, uid or appuserid returns
     * null.
     */
    public static String getParamValue(String key) {
        if ("appid".equals(key)) {
            return getAppId();
        }
        if ("uid".equals(key)) {
            return getUid();
        }
        if ("appuserid".equals(key)) {
            return SdkConfig.appUserId;
        }
        return null;
    }

    public static void setAppConfig(String appKey, String appUserId) {
        SdkConfig.appKey = appKey;
        SdkConfig.appUserId = appUserId;
    }

    public static String buildCallbackCheckUrl(Context context) {
        StringBuilder url = new StringBuilder();
        
        String params = buildDeviceParams(context);
        
        String checksum = Signer.sign(params);
        
        url.append(decodeString(""))
           .append("/sdk/callbackcheck.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);

        return url.toString();
    }
    
    public static String getSignature() {
        return "";
    }
    
    /**
     * Example: with decodeId 0x0000000100000002 and appUserId u, this gives
     * appid=2&uid=1&appuserid=u; a null appUserId is appended as the text null.
     */
    public static String getBaseParams() {
        StringBuilder builder = new StringBuilder();
        return builder.append("appid=").append(getAppId()).append("&uid=")
                .append(getUid()).append("&appuserid=").append(SdkConfig.appUserId)
                .toString();
    }

    /**
     * state comes first, before the base and device params, and is covered by the checksum.
     */
    public static String buildCallbackUrl(String state, Context context) {
        StringBuilder url = new StringBuilder();
        
        String params = "" + state + "&" + buildDeviceParams(context);
        
        String checksum = Signer.sign(params);
        
        url.append(decodeString(""))
           .append("/sdk/callback.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);
        
        return url.toString();
    }

    /**
     * The shift is signed, so the mask keeps the result non-negative: 0xFF00000000000000 gives
     * 4278190080, not a negative number. An app key that is not 16 characters makes decodeId
     * return 0, and uid is then 0.
     */
    public static String getUid() {
        String result = "";
        long lRet = decodeId();

        long l = (lRet >> 32) & 4294967295L;
        result += l;

        return result;
    }
    
    /**
     * Reads SdkConfig.appKey as 16 hex digits, two per byte. A null key throws
     * NullPointerException, a non-hex pair throws NumberFormatException, and any other length
     * returns 0.
     */
    public static long decodeId() {
        String appKey = SdkConfig.appKey;
        
        long ret = 0;
        // 0.切分
        short a[] = new short[8];
        if (appKey.length() == 16) {
            for (int k = 0; k < 16; k += 2) {
                String tempApp = appKey.substring(k, k + 2);
                // Two hex digits give 0 to 255, so each value is non-negative and the later long
                // shift never sign-extends.
                short value = Short.parseShort(tempApp, 16);
                a[k / 2] = value;
            }
            
            
            // 1.解密
            short uid[] = new short[8];
            for (int k = 0; k < 16; k += 2) {
                uid[k / 2] = 0;
            }

            short b[] = new short[8];
            // Byte k of the key lands at position M[k]: a[0] goes to b[5], a[1] to b[0], a[2] to
            // b[7], and so on.
            int M[] = { 5, 0, 7, 2, 6, 1, 4, 3 };
            for (int k = 0; k < 8; k++) {
                b[M[k]] = (short) (a[k] ^ uid[k]);
            }

            // 2.合并
            for (int k = 0; k < 8; k++) {
                // b[0] becomes the most significant byte and b[7] the least; b = 01 00 00 00 00 00
                // 00 02 gives 0x0100000000000002. The bytes never overlap, so += behaves like OR.
                ret += (long) b[8 - k - 1] << (8 * k);
            }
        }

        return ret;
    }

    /**
     * Low 32 bits of decodeId as an unsigned decimal; 0x0000000100000002 gives 2.
     */
    public static String getAppId() {
        String result = "";

        result += decodeId() & 4294967295L;

        return result;
    }

    /**
     * Here the code comes before the base and device params, joined by &, and is included in the
     * signed string.
     */
    public static String buildScoreUrlWithCode(int code, Context context) {
        StringBuilder url = new StringBuilder();
        String baseParams = "" + code;
        String otherParams = buildDeviceParams(context);
        String params = baseParams + "&" + otherParams;
        
        String checksum = Signer.sign(params);
        
        url.append(RequestSpec.decodeString(""))
           .append("/sdk/score.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);
        return url.toString();
    }

    /**
     * Same endpoint as buildScoreUrlWithCode, but only the base and device params are signed.
     */
    public static String buildScoreUrl(Context context) {
        StringBuilder url = new StringBuilder();
        
        String baseParams = "";
        String otherParams = buildDeviceParams(context);
        String params = baseParams + otherParams;
        
        String checksum = Signer.sign(params);
        
        url.append(decodeString(""))
           .append("/sdk/score.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);
        return url.toString();
    }

    /**
     * Shared prefix of every signed URL: the base identifiers, then &, then the output of
     * DeviceInfo.buildDeviceInfo.
     */
    public static String buildDeviceParams(Context context) {
        StringBuilder url = new StringBuilder();
        
        String baseParams = getBaseParams();
        url.append(baseParams);
        String deviceInfo = DeviceInfo.buildDeviceInfo(context);
        url.append("&").append(deviceInfo);
        
        return url.toString();
    }

    /**
     * Reads DR_APPKEY from the application's manifest meta-data. It returns an empty string when
     * there is no meta-data, no such key, or the package is not found, so the result is never
     * null.
     */
    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = appInfo.metaData == null ? null : appInfo.metaData.getString("DR_APPKEY");
            if (appKey == null) {
                appKey = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            
        }

        return appKey;
    }

    /**
     * Returns the raw app key, not the decoded id that getAppId produces.
     */
    public static String getSavedAppId() {
        return SdkConfig.appKey;
    }

    public static String buildSpecialUrl(Context context) {
        StringBuilder url = new StringBuilder();

        String params = buildDeviceParams(context);
        
        String checksum = Signer.sign(params);
        
        url.append(decodeString(""))
           .append("/sdk/special.do?")
           .append(params)
           .append("&checksum=")
           .append(checksum);
        return url.toString();
    }

    /**
     * Each pair of letters encodes one character: the first letter minus 'A' gives the high
     * nibble, the second gives the low nibble, and the byte is XORed with 0x7f. For example, B
     * then A gives 0x10 ^ 0x7f = 0x6f. Input must have even length, otherwise charAt throws
     * StringIndexOutOfBoundsException.
     */
    public static String decodeString(String str) {
        String ret = "";
        int len = str.length();
        for (int i = 0; i < len; i += 2) {
            char c1 = str.charAt(i);
            char c2 = str.charAt(i + 1);
            char c = (char) ((((c1 - 0x41) << 4) | (c2 - 0x41)) ^ 0x7f);
            ret += c;
        }
        
        return ret;
    }

}
