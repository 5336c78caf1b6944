/*
 * Two-level cache and request de-duplication in front of RequestExecutor. load uses timestamps in
 * PropertyCache to decide whether a URL is expired. loadString or loadBitmap then serve from the
 * in-memory responseCache, then from disk, and otherwise submit a RequestTask recorded in
 * pendingRequests, so callers for the same key share one request. deliver, called from the task's
 * notifiers, clears the pending entry, stores successful responses in memory and on disk, and
 * calls the callback. For /space URLs the key is the URL passed through DRUtil.filterUrlParams.
 */
package com.sellevo.dr.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellevo.dr.cache.FileStore;
import com.sellevo.dr.cache.PropertyCache;
import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.util.DRUtil;

import java.util.HashMap;
import java.util.Map;

public class ResourceLoader {
    
    private static final int SUCCESS_CODE = 200;
    private static final int ERROR_CODE = -1;
    /**
     * An entry exists from submission until deliver removes it; the key is the URL, or the
     * filtered URL for /space.
     */
    public Map<String, RequestTask> pendingRequests = null;
    public Map<String, Object> responseCache = null;
    /**
     * Calling getInstance here creates the shared pool before any submit uses it.
     */
    public RequestExecutor executor = RequestExecutor.getInstance();

    public ResourceLoader() {
        pendingRequests = new HashMap<String, RequestTask>();
        responseCache = new HashMap<String, Object>();
    }

    /**
     * Clearing pendingRequests does not stop running tasks; their later deliver calls still reach
     * their callbacks, and the remove finds nothing.
     */
    public void clearAll() {
        ProgressNotifier.logDebug("", " 所有请求释放 ");
        RequestExecutor.purgeQueue();
        responseCache.clear();
        pendingRequests.clear();
        PropertyCache.clearExpired();
    }

    /**
     * Called once per callback by the notifiers. With n callbacks, the first call removes the
     * pending entry and the rest remove nothing, while a non-null response is cached and written
     * to disk on every call. The key must match the one used at submission, so /space URLs are
     * filtered exactly as in loadString.
     */
    public void deliver(ResponseCallback callback, String url, Object response) {
        String cacheKey = url.contains("/space") ? DRUtil.filterUrlParams(url) : url;
        // 请求结束（无论结果），按加入时的key移除
        pendingRequests.remove(cacheKey);
        if (response != null) {
            responseCache.put(cacheKey, response);
            // The callback runs before FileStore.saveObject, so the caller gets its result before
            // the disk write.
            callback.onSuccess(SUCCESS_CODE, url, response);
            FileStore.saveObject(response, url);
        } else {
            callback.onFailure(ERROR_CODE, new NullPointerException("Response is null"));
        }
    }

    /**
     * Bypasses both caches and pendingRequests: each call submits a new GET with the given timeout
     * in milliseconds, and deliver still caches the result.
     */
    public void loadWithTimeout(String url, int responseType, int timeout, ResponseCallback callback) {
        RequestSpec req = new RequestSpec(url, timeout);
        executor.submitRequestWithMode(req, RequestTask.MODE_STRING, this, callback);
    }

    public void load(String url, ResponseCallback callback) {
        PropertyCache saver = PropertyCache.getInstance();
        
        String lastTimeStr = "";
        boolean bExpired = false;
        long cacheDuration = 0l;

        // Example: an image whose stored time is 10 minutes old counts as expired when
        // SdkConfig.cacheDurationMs is below 600000.
        if (url.contains(".jpg") || url.contains(".png")) {
            lastTimeStr = PropertyCache.readCachedValue(url, "time");
            cacheDuration = SdkConfig.cacheDurationMs;
        } else {
            // Non-image URLs use the time written for /space responses and a duration read from
            // PropertyCache, defaulting to 60000 ms. A non-numeric stored duration makes parseLong
            // throw.
            lastTimeStr = PropertyCache.readCachedValue(url, "time_" + RequestSpec.getAppId());
            String durationStr = PropertyCache.readCachedValue("modify_time", "modify_time_space");
            if (DRUtil.isEmpty(durationStr)) {
                durationStr = String.valueOf(1 * 60 * 1000);
            }
            cacheDuration = Long.parseLong(durationStr);
        }

        // No stored time counts as expired. Example: stored time 100000 at a current time of
        // 170000 gives 70000, which exceeds 60000, so it is expired.
        if (DRUtil.isEmpty(lastTimeStr)) {
            bExpired = true;
        } else {
            Long lastTime = Long.valueOf(lastTimeStr);
            long duration = System.currentTimeMillis() - lastTime;
            if (duration > cacheDuration) {
                bExpired = true;
            }
        }

        if (url.contains(".jpg") || url.contains(".png")) {
            loadBitmap(url, callback, bExpired);
        } else {
            loadString(url, callback, bExpired);
        }
    }

    /**
     * Order: join an in-flight request, else fetch if expired, else the memory cache, else disk,
     * else fetch. An in-flight request is joined even when the data is expired, so the caller gets
     * that request's result.
     */
    public void loadString(String url, ResponseCallback callback, boolean isExpired) {
        String cacheKey = url;
        if (url.contains("/space")) {
            cacheKey = DRUtil.filterUrlParams(url);
        }
        RequestTask request = pendingRequests.get(cacheKey);
        if (request != null) {
            request.addCallback(callback);
        } else if (isExpired) {
            RequestTask newReq = executor.submitRequest(new RequestSpec(url), this, callback);
            pendingRequests.put(cacheKey, newReq);
        } else {
            String cachedRes = (String) responseCache.get(cacheKey);
            // An empty cached string counts as absent and falls through to the disk copy.
            if (!TextUtils.isEmpty(cachedRes)) {
                callback.onSuccess(SUCCESS_CODE, url, cachedRes);
            } else {
                String diskRes = FileStore.readText(url);
                if (!TextUtils.isEmpty(diskRes)) {
                    responseCache.put(cacheKey, diskRes);
                    callback.onSuccess(SUCCESS_CODE, url, diskRes);
                } else {
                    RequestTask newReq = executor.submitRequest(new RequestSpec(url), this, callback);
                    pendingRequests.put(cacheKey, newReq);
                }
            }
        }
    }

    /**
     * Mirrors loadString but always keys by the full URL. Expired images are requested with
     * caching on, so the stored Last-Modified is sent and a 304 reuses the disk copy. The last
     * fallback fetches without it, since no disk copy was found.
     */
    public void loadBitmap(String url, ResponseCallback callback, boolean isExpired) {
        RequestTask request = pendingRequests.get(url);
        if (request != null) {
            request.addCallback(callback);
        } else if (isExpired) {
            RequestTask newReq = executor.submitBitmapRequest(new RequestSpec(url, true), this, callback);
            pendingRequests.put(url, newReq);
        } else {
            Bitmap cachedRes = (Bitmap) responseCache.get(url);
            if (cachedRes != null) {
                callback.onSuccess(SUCCESS_CODE, url, cachedRes);
            } else {
                Bitmap diskRes = FileStore.loadBitmap(url);
                if (diskRes != null) {
                    responseCache.put(url, diskRes);
                    callback.onSuccess(SUCCESS_CODE, url, diskRes);
                } else {
                    RequestTask newReq = executor.submitBitmapRequest(new RequestSpec(url), this, callback);
                    pendingRequests.put(url, newReq);
                }
            }
        }
    }

    /**
     * Shorthand for loadWithTimeout with a 20000 ms timeout.
     */
    public void fetch(String url, ResponseCallback callback) {
        loadWithTimeout(url, RequestTask.MODE_STRING, 20000, callback);
    }

}
