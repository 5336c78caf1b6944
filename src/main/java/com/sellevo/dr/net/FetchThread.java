/*
 * Background thread that performs one GET for a URL and posts the outcome to the main looper
 * through HttpUtil.postToMainSafe. A null entity from executeGet becomes FetchFailureRunnable, and
 * a response body becomes SuccessRunnable with the body decoded as UTF-8. Any exception is logged
 * and becomes FailureRunnable, so the callback is invoked from the main looper rather than from
 * this thread.
 */
package com.sellevo.dr.net;

import com.sellevo.dr.download.ProgressNotifier;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

final class FetchThread extends Thread {
    
    private final String url;
    private final ResponseCallback callback;

    FetchThread(String url, ResponseCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A RequestSpec built from just the URL has caching off and a 20 s timeout, so no
        // If-Modified-Since header is sent.
        RequestSpec request = new RequestSpec(url);
        try {
            Object entity = HttpUtil.executeGet(request);
            Runnable action = null;
            if (entity == null) {
                action = new FetchFailureRunnable(this,callback);
            } else {
                // A result that is not an HttpEntity, such as the bitmap executeRequest returns
                // for a 304, fails this cast and is handled by the catch block as a failure.
                String content = EntityUtils.toString((HttpEntity) entity, "UTF-8");
                action = new SuccessRunnable(this,callback,url,content);
            }
            HttpUtil.postToMainSafe(action);
        } catch (Exception ex) {
            ProgressNotifier.logError("DRHttpUtil", "" + request.getUrl() + "" + ex);
            HttpUtil.postToMainSafe(new FailureRunnable(this,callback,ex));
        }

    }

}
