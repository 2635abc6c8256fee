/*
 * Runs one form request off the main thread and hands back the decoded reply. execute passes the
 * parameter list to doInBackground. That method builds either a query string or a form body, sends
 * it with a shared OkHttp client and parses the body into ServiceReturnLoginData. onPostExecute
 * then gives that result, or null, to the callback on the UI thread. Each task carries one url,
 * method and callback, and as an AsyncTask it can be executed only once.
 */
package com.bralavio.user.Mode.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.bralavio.user.Mode.Data.ServiceReturnLoginData;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.callback.LoginResultCallback;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 学生端表单请求: new ApiRequestTask(url, method, callback).execute(params).
 * method 1 appends the pairs to the url as a query string (the url ends with '?') and sends a GET;
 * method 2 posts them as a form. The parsed reply goes to the callback on the main thread; null
 * when the request or the parsing failed.
 */
public class ApiRequestTask extends AsyncTask<List<? extends NameValuePair>, Void, ServiceReturnLoginData> {
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    /**
     * Built lazily by getClient and shared by every task, so all requests reuse one connection
     * pool and the same 15-second timeouts.
     */
    private static OkHttpClient client;

    private final String url;
    private final int method;
    private final LoginResultCallback callback;

    public ApiRequestTask(String url, int method, LoginResultCallback callback) {
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    /**
     * Synchronized so that two tasks starting at the same time cannot each build their own client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @Override
    protected ServiceReturnLoginData doInBackground(List<? extends NameValuePair>... lists) {
        // Only the first list is used; a call with no list sends no parameters.
        List<? extends NameValuePair> params = lists != null && lists.length > 0 ? lists[0] : null;
        try {
            Request request;
            // Any method value other than METHOD_GET, not only METHOD_POST, takes the POST branch.
            if (method == METHOD_GET) {
                StringBuilder query = new StringBuilder(url);
                if (params != null && !params.isEmpty()) {
                    // Adds a separator only when the url does not already end in one. With the
                    // pair name=Tom, "/list" becomes "/list?name=Tom", "/list?a=1" becomes
                    // "/list?a=1&name=Tom", and "/list?" becomes "/list?name=Tom".
                    if (!url.endsWith("?") && !url.endsWith("&")) {
                        query.append(url.indexOf('?') < 0 ? '?' : '&');
                    }
                    for (int i = 0; i < params.size(); i++) {
                        NameValuePair pair = params.get(i);
                        if (i > 0) {
                            query.append('&');
                        }
                        // Names and values are form-encoded, so a space becomes '+', and a null
                        // value is sent as an empty one, name=.
                        query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                    }
                }
                request = new Request.Builder().url(query.toString()).get().build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (NameValuePair pair : params) {
                        form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                    }
                }
                request = new Request.Builder().url(url).post(form.build()).build();
            }
            Response response = getClient().newCall(request).execute();
            try {
                // A non-2xx status or a missing body returns null, the same result as a network
                // error, so the callback cannot tell these cases apart.
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.error("ApiRequestTask", "request failed: " + response.code() + " " + url);
                    return null;
                }
                String body = response.body().string();
                Logger.debug("ApiRequestTask", "From server is:" + body);
                return new Gson().fromJson(body, ServiceReturnLoginData.class);
            } finally {
                // Closing in finally frees the connection even when parsing throws.
                response.close();
            }
        } catch (Exception e) {
            Logger.error("ApiRequestTask", "request error: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ServiceReturnLoginData data) {
        if (callback != null) {
            callback.onResult(data);
        }
    }
}
