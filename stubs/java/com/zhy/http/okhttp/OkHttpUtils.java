// Stand-in for okhttputils' OkHttpUtils in this app's fork (no registry serves it): posts a form through
// okhttp3 to Contents.URL_HTTP + path (or to the full URL given), with the common parameters HttpUtil
// sends, and answers the StringCallback on the main thread. The 4-argument post shows the loading dialog.
package com.zhy.http.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chinamobile.yunnan.util.HttpUtil;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.welretra.comm.Contents;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mDebugTag;

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    /** 以 tag 打印每个请求和应答 */
    public OkHttpUtils debug(String tag) {
        mDebugTag = tag;
        return this;
    }

    public void setConnectTimeout(long timeout, TimeUnit unit) {
        mClient = mClient.newBuilder().connectTimeout(timeout, unit).build();
    }

    public static void post(Context context, String path, Map<String, String> params, StringCallback callback) {
        post(context, path, params, callback, true);
    }

    public static void post(Context context, String path, Map<String, String> params, final StringCallback callback,
            final boolean showLoading) {
        final OkHttpUtils utils = getInstance();
        Map<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        // 与 HttpUtil.getHttp2 相同的公共参数
        all.put("appkey", "YOUR_APP_KEY");
        HttpUtil.putTimestampAndDigest(all);
        all.put("token", Contents.TOKEN);
        all.put("v", String.valueOf(Contents.VERSION_CODE));
        all.put("origin", "1");
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        final String url = path.startsWith("http") ? path : Contents.URL_HTTP + path;
        if (utils.mDebugTag != null) {
            Log.d(utils.mDebugTag, "post " + url + " " + all);
        }
        if (showLoading) {
            ProgressDialogOperate.showProgressDialog(context);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        utils.mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.deliver(call, null, e, callback, showLoading);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        utils.deliver(call, body, null, callback, showLoading);
                    } else {
                        utils.deliver(call, null, new IOException("HTTP " + response.code() + " " + url), callback,
                                showLoading);
                    }
                } catch (IOException e) {
                    utils.deliver(call, null, e, callback, showLoading);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final String body, final Exception error, final StringCallback callback,
            final boolean showLoading) {
        if (mDebugTag != null) {
            Log.d(mDebugTag, "answer " + call.request().url() + " " + (error == null ? body : error.toString()));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (showLoading) {
                    ProgressDialogOperate.dismissProgressDialog();
                }
                if (error == null) {
                    callback.onResponse(body);
                } else {
                    callback.onError(call, error);
                }
            }
        });
    }
}
