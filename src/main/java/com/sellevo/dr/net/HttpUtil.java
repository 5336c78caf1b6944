/*
 * Wraps the Apache HttpClient. It builds a fresh client for each attempt using the request's
 * timeout, builds GET or POST requests with fixed headers, and runs them up to three times,
 * retrying only on 502 or 504. executeRequest also records fetch times and Last-Modified values in
 * PropertyCache; ResourceLoader reads these to decide expiry, and applyHeaders sends them back.
 * rethrow lets checked exceptions escape the public entry points without a throws clause, so
 * IOException or URISyntaxException can still reach callers. fetchAsync and the score helpers run
 * a FetchThread whose results reach the main looper through postToMainSafe.
 */
package com.sellevo.dr.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sellevo.dr.cache.FileStore;
import com.sellevo.dr.cache.PropertyCache;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.sdk.DRScoreInterface;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtil {
    private static final String TAG = "DRHttpUtil";

    /**
     * Created at class initialisation on the main looper, so posts from any thread run on the main
     * thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both the connection timeout and the socket read timeout come from the request, in
     * milliseconds; a value of 0 means HttpClient waits without limit. setUserAgent writes the
     * same http.useragent parameter as the earlier setParameter call, so drandroid is the value
     * sent.
     */
    private static HttpClient createClient(RequestSpec request) {
        HttpParams params = new BasicHttpParams();
        params.setParameter("charset", "UTF-8");
        params.setParameter("http.useragent", "android");
        HttpConnectionParams.setConnectionTimeout(params, request.getTimeout());
        HttpConnectionParams.setSoTimeout(params, request.getTimeout());
        HttpProtocolParams.setUserAgent(params, "drandroid");

        return new DefaultHttpClient(params);
    }

    /**
     * When the request has caching on, the Last-Modified value that executeRequest stored for this
     * URL is sent back, so the server can answer 304.
     */
    private static void applyHeaders(HttpRequestBase base, RequestSpec request) {
        base.setHeader("Content-Type", "text/plain; charset=utf-8");
        if (request.getCache()) {
            PropertyCache saver = PropertyCache.getInstance();
            String lastModifiedStr = PropertyCache.readCachedValue(request.getUrl(), "lastModified");
            base.setHeader("If-Modified-Since", lastModifiedStr);
        }
    }

    private static HttpRequestBase getGet(RequestSpec request) throws URISyntaxException {
        URI uri = new URI(request.getUrl());
        HttpRequestBase base = new HttpGet(uri);
        applyHeaders(base, request);

        return base;
    }
    
    private static HttpRequestBase getPost(RequestSpec request) throws URISyntaxException {
        URI uri = new URI(request.getUrl());
        HttpPost base = new HttpPost(uri);
        applyHeaders(base, request);

        base.addHeader("Accept", "application/json");
        base.addHeader("Content-Type", "application/json");
        base.addHeader("charset", "UTF-8");
        
        return base;
    }

    /**
     * Returns the entity for a 200 and the disk bitmap for a 304. Any other status returns null,
     * as does a run where every attempt got a 502/504 or a null response. Exceptions from execute
     * are not caught here, so a network error ends the loop on the first attempt and propagates to
     * the caller.
     */
    private static Object executeRequest(HttpUriRequest requester, RequestSpec request) throws IOException {
        int attempts = 0;
        Object entity = null;
        // Example: 504, 504, 200 returns the third response's entity, while 504 three times leaves
        // entity null.
        while (attempts < 3) {
            ++attempts;
            HttpClient client = createClient(request);
            HttpResponse resp = client.execute(requester);
            if (resp == null) {
                continue;
            }
            StatusLine status = resp.getStatusLine();
            int statusCode = status.getStatusCode();
            String url = request.getUrl();
            PropertyCache cache = PropertyCache.getInstance();
            ProgressNotifier.logVerbose("HttpResponseCode", "" + statusCode);

            // These writes happen before the status check, so any status, even a 502, refreshes
            // the stored time for image URLs. ResourceLoader.load compares that time against
            // SdkConfig.cacheDurationMs.
            if (url.contains(".jpg") || url.contains(".png")) {
                final String CACHE_TIME = "time";
                final String LM = "lastModified";
                if (resp.containsHeader("Last-Modified")) {
                    cache.saveValue(url, LM, resp.getFirstHeader("Last-Modified").getValue());
                }
                cache.saveValue(url, CACHE_TIME, System.currentTimeMillis() + "");
            } else if (url.contains("/space")) {
                cache.saveValue(url, "time_" + RequestSpec.getAppId(), System.currentTimeMillis() + "");
            }
            if (HttpStatus.SC_BAD_GATEWAY == statusCode || HttpStatus.SC_GATEWAY_TIMEOUT == statusCode) {
                continue;
            } else if (HttpStatus.SC_OK == statusCode) {
                entity = resp.getEntity();
                break;
            } else if (HttpStatus.SC_NOT_MODIFIED == statusCode) {
                // A 304 is served from the bitmap saved on disk, so the return value is then a
                // Bitmap, not an HttpEntity; callers must check the type.
                entity = FileStore.loadBitmap(url);
                break;
            } else {
                break;
            }
        }
        return entity;
    }

    /**
     * Same retry loop as executeRequest, but with no headers, no cache bookkeeping and no 304
     * handling. The URL string goes straight to HttpGet, whose constructor throws
     * IllegalArgumentException for a malformed URI.
     */
    public static HttpEntity fetchEntity(RequestSpec request) {
        try {
            int attempts = 0;
            HttpEntity entity = null;
            while (attempts < 3) {
                ++attempts;
                HttpRequestBase requester = new HttpGet(request.getUrl());
                HttpClient client = createClient(request);
                HttpResponse response = client.execute(requester);
                if (response == null) {
                    continue;
                }
                StatusLine status = response.getStatusLine();
                int statusCode = status.getStatusCode();

                if (HttpStatus.SC_BAD_GATEWAY == statusCode || HttpStatus.SC_GATEWAY_TIMEOUT == statusCode) {
                    continue;
                } else if (HttpStatus.SC_OK == statusCode) {
                    entity = response.getEntity();
                    break;
                } else {
                    break;
                }
            }
            return entity;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Used by FetchThread and RequestTask; the result may be an HttpEntity, a Bitmap or null.
     */
    public static Object executeGet(RequestSpec request) {
        try {
            return executeRequest(getGet(request), request);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The form pairs are URL-encoded as UTF-8 into the body; a null list sends the POST with no
     * body.
     */
    public static Object postRequest(RequestSpec request, List<BasicNameValuePair> data) {
        try {
            HttpRequestBase req = getPost(request);
            if (data != null) {
                ((HttpPost) req).setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            }
            return executeRequest(req, request);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Exceptions thrown while posting are logged and swallowed, so the caller never sees them and
     * the action then does not run.
     */
    static void postToMainSafe(Runnable action) {
        try {
            if (mainHandler == null) {
                Looper.prepare();
                mainHandler = new Handler(Looper.getMainLooper());
                Looper.loop();
            }
            mainHandler.post(action);
        } catch (Exception ex) {
            Log.e(TAG, "Handler has an exception:" + ex.getMessage());
        }
    }

    /**
     * Starts a new thread per call instead of using RequestExecutor's pool; the callback runs
     * later on the main looper.
     */
    public static void fetchAsync(String url, ResponseCallback callback) {
        new FetchThread(url, callback).start();
    }

    /**
     * Both score helpers issue a GET through fetchAsync and differ only in the callback that
     * interprets the response.
     */
    public static void requestScore(String url, DRScoreInterface scoreInterface) {
        fetchAsync(url, new ScoreCallback(scoreInterface));
    }

    /**
     * This also issues a GET; SpendScoreCallback decides how the response is used.
     */
    public static void postScore(String url, DRScoreInterface scoreInterface) {
        fetchAsync(url, new SpendScoreCallback(scoreInterface));
    }

    // Passes checked exceptions on to the caller without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e); nothing is ever
        // returned.
        throw (T) thrown;
    }

}
