// Stand-in for okhttputils' StringCallback in this app's fork (no registry serves it): the answer of an
// OkHttpUtils.post, delivered on the main thread. Callers override either method and call super.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public class StringCallback {

    /** 服务器的应答正文 */
    public void onResponse(String response) {
    }

    /** 网络错误或非 2xx 应答 */
    public void onError(Call call, Exception e) {
        e.printStackTrace();
    }
}
