/*
 * Wraps the forum server's JSON endpoints. Each public method builds a URL from the forum_server
 * resource plus a path and a query, and request parses the body with Gson into the given class.
 * Calls run one at a time on a shared background thread. The result or the error is posted to the
 * main thread, and onAfter follows it in both cases. onBefore runs on the calling thread before
 * the request is queued.
 */
package com.zenvavan.forum.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenvavan.forum.MyApplication;
import com.zenvavan.forum.R;
import com.zenvavan.forum.callback.BaseCallback;
import com.zenvavan.forum.entity.BaseSettingEntity;
import com.zenvavan.forum.entity.home.HomeEntity;
import com.zenvavan.forum.entity.weather.WeatherEntity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 论坛服务器的接口，地址为 R.string.forum_server。请求按顺序在后台线程执行，回调在主线程
 */
public class RequestApi<T> {

    /**
     * A single thread is shared by all instances, so requests run strictly in the order they were
     * submitted and a slow one delays the rest.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final OkHttpClient client = new OkHttpClient();

    public void getHomeData(String userKey, String category, String filter, int page, int lastSortId, BaseCallback callback) {
        // Numbers go in as decimal strings: page 2 and lastSortId 0 become page=2&last_sort_id=0.
        request(url("home").appendQueryParameter("user_key", userKey)
                .appendQueryParameter("category", category)
                .appendQueryParameter("filter", filter)
                .appendQueryParameter("page", "" + page)
                .appendQueryParameter("last_sort_id", "" + lastSortId), HomeEntity.class, callback);
    }

    public void getWeather(String city, BaseCallback callback) {
        request(url("weather").appendQueryParameter("city", city), WeatherEntity.class, callback);
    }

    public void getBaseSetting(BaseCallback callback) {
        request(url("settings"), BaseSettingEntity.class, callback);
    }

    private Uri.Builder url(String path) {
        // The path is appended to the resource value with no separator, so the resource value must
        // end where a path segment can begin.
        return Uri.parse(MyApplication.getInstance().getString(R.string.forum_server) + path).buildUpon();
    }

    private void request(Uri.Builder url, final Class<?> type, final BaseCallback callback) {
        final Request request = new Request.Builder().url(url.build().toString()).build();
        // A handler is built per request on the main looper, so callbacks run on the UI thread
        // whichever thread issued the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onBefore(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(request).execute();
                    // Any status outside 2xx takes the error path; a 500, for example, reaches
                    // onError as "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The catch below also sends malformed JSON and read failures to onError. Gson
                    // returns null for an empty body, and that null reaches onResponse as the
                    // data.
                    final Object data = new Gson().fromJson(response.body().string(), type);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(data);
                            callback.onAfter();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request, e);
                            callback.onAfter();
                        }
                    });
                }
            }
        });
    }
}
