/*
 * Callback hooks around a RequestApi call; every hook does nothing except onError, which logs.
 */
package com.zenvavan.forum.callback;

import com.squareup.okhttp.Request;
import com.zenvavan.forum.util.LogUtils;

/**
 * 网络请求的回调，都在主线程执行
 */
public abstract class BaseCallback {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * A subclass that overrides this without calling super loses the debug line with the URL and
     * the exception.
     */
    public void onError(Request request, Exception e) {
        LogUtils.debug("BaseCallback", request.urlString() + " ===> " + e);
    }

    public void onResponse(Object data) {
    }
}
