/*
 * Sends an HTTP request for a URL built from the interpolated first parameter, optionally
 * appending a checksum, and receives the answer through its own callbacks. In synchronous mode
 * execute halts the runner so later commands wait; onSuccess stores the body in a variable and
 * resumes, while failures resume and then restart the view's "httpfail" runner.
 */
package com.sellevo.dr.command;

import com.sellevo.dr.net.RequestTask;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Signer;
import com.sellevo.dr.view.DrView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * http调用命令
 */
public final class HttpAction extends BaseAction implements ResponseCallback {
    private static final String TAG = "DRHttpAction";
    /**
     * These fields are rewritten by every execute and read later by the callbacks, so a response
     * is handled with the settings of the latest request made through this instance.
     */
    private ActionRunner actionContext = null;
    private boolean async = false;
    private String resultKey = null;
    private String resultType = null;


    private static void notifyFailure(ActionRunner runner) {
        ActionRunner failureAction = (ActionRunner) ((DrView) runner.getView()).getActions().get("httpfail");
        if (failureAction != null) {
            failureAction.restart();
        }
    }

    /**
     * Only the json branch is reached from execute, which always sets the type to json; content
     * that does not parse stores nothing.
     */
    private static void storeResult(ActionRunner runner, String name, String content, String type) {
        if (DRUtil.isEmpty(name))
            return;

        if (type.equals("text") && content != null) {
            runner.getEngine().getVariables().put(name, content);
        } else if (type.equals("json") && content != null) {
            Object jo = DRUtil.parseJson(content);
            if (jo != null) {
                runner.getEngine().getVariables().put(name, jo);
            }
        }
    }

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        //请求直如果不合格，就不请求了
        if (parameter == null || (parameter.size() != 1 && parameter.size() != 2)) {
            return false;
        }

        String url = (String) parameter.get(0);
        if (url == null) {
            return false;
        }

        url = runner.engine.interpolate(url, runner.getView());
        actionContext = runner;

        int timeout = 20000;
        async = false;
        resultType = "json";
        resultKey = null;

        //有参数，就进行额外设置
        if (attributes != null) {
            Set<String> set = attributes.keySet();
            for (String k : set) {
                // Attribute values must be strings; a timeout that is not a number throws
                // NumberFormatException.
                String v = (String) attributes.get(k);

                //设置超时时间
                if (k.equals("timeout")) {
                    timeout = Integer.parseInt(v);
                }

                //设置是否异步
                else if (k.equals("async")) {
                    async = Boolean.parseBoolean(v);
                }

                //是否需要缓存
                else if (k.equals("cache")) {

                }

                //设置返回结果存放key
                else if (k.equals("result")) {
                    resultKey = v;
                }
            }
        }

        //判断url是否需要传递签名校验
        int auth = 0;
        // A second parameter picks the checksum scheme as an integer; 0, or no second parameter,
        // sends the URL unchanged.
        if (parameter.size() == 2) {
            String sauth = (String) parameter.get(1);
            if (sauth != null) {
                auth = Integer.parseInt(sauth);
            }
        }


        try {
            if (auth == 1) { //简单方案校验
                // The checksum covers only the query string and is appended with &, so a URL whose
                // query is a=1 gets "&checksum=" plus the hash of "a=1" added at its end.
                String query = new URL(url).getQuery();
                String key = DRUtil.hashKey(query);
                url += "&" + "checksum=" + key;
            } else if (auth == 2) { //稍复杂点
                String query = new URL(url).getQuery();
                String cs = DRUtil.hashKeySeeded(query);
                url += "&" + "checksum=" + cs;
            } else if (auth == 3) { //目前严格校验
                String query = new URL(url).getQuery();
                String cs = Signer.sign(query);
                url += "&" + "checksum=" + cs;
            }
        } catch (MalformedURLException e) {
            // A malformed URL returns false before the runner is halted, so the walk continues.
            ProgressNotifier.logDebug("drsdk", "请求url格式出问题了" + url);
            return false;
        }


        //url有数据，就进行请求
        if (!DRUtil.isEmpty(url)) {
            //同步模式，暂停当前的runner
            if (!async) {
                // The run loop sees the stop flag once execute returns and breaks; the callback's
                // resume then continues after this item.
                runner.halt();
            }

            //发起请求
            runner.getEngine().getDataStore().loadWithTimeout(url, RequestTask.MODE_STRING, timeout, this);
            return true;
        }
        return true;
    }

    @Override
    public final void onFailure(int errorCode, Throwable e) {
        //请求错误，记录日志并分发fail事件，通知前向位置
        ProgressNotifier.logError(TAG, TAG + " request failure:" + e);
        if (actionContext != null) {
            //同步模式，恢复暂停的runner
            if (!async) {
                // The remaining commands resume before the failure runner restarts.
                actionContext.resume();
            }
            notifyFailure(actionContext);
        }
    }

    /**
     * 成功返回之后，回调该方法
     *
     * @param status   请求的状态码
     * @param url      请求的Url地址
     * @param response 得到的响应结果
     */
    @Override
    public final void onSuccess(int status, String url, Object response) {
        // Asynchronous requests store nothing here; a null response stores nothing and, after
        // resuming, triggers the failure runner.
        if (!async) {
            storeResult(actionContext, resultKey, (String) response, resultType);
            actionContext.resume();
            if (response == null) {
                notifyFailure(actionContext);
            }
        }
    }
}
