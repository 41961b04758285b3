/*
 * Sends form-encoded POST requests through the application's shared Volley queue to
 * Contents.URL_HTTP plus a path. Common parameters are added to every request: app key, timestamp
 * and digest from HttpUtil, token, version code and an origin flag. Responses are decoded as UTF-8
 * and passed to VolleyResponse.onSucceed; failures pass the VolleyError's string form to onFailed.
 * Each request carries the caller's tag, so cancelRequest can drop them as a group.
 */
package com.chinamobile.yunnan.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.chinamobile.yunnan.util.HttpUtil;
import com.welretra.GSApplication;
import com.welretra.comm.Contents;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 经 Volley 向服务器 POST (Contents.URL_HTTP + path), 带与 HttpUtil 相同的公共参数; 结果在主线程回调
 */
public class VolleyHelper {

	public interface VolleyResponse {
		void onSucceed(String result);

		void onFailed(String error);
	}

	/**
	 * Overload for requests with no caller parameters; the common parameters are still added.
	 */
	public static void post(String tag, String path, VolleyResponse response) {
		post(tag, path, new HashMap<String, String>(), response);
	}

	public static void post(String tag, String path, Map<String, String> params, final VolleyResponse response) {
		// Copying the caller's map keeps it unchanged. A caller key with the same name as a common
		// key is overwritten by the common value.
		final Map<String, String> values = new HashMap<String, String>(params);
		values.put("appkey", "YOUR_APP_KEY");
		// Runs after appkey is in the map but before token, v and origin are added, so only appkey
		// and the caller's keys are present at this point.
		HttpUtil.putTimestampAndDigest(values);
		values.put("token", Contents.TOKEN);
		values.put("v", String.valueOf(Contents.VERSION_CODE));
		values.put("origin", "1");

		StringRequest request = new StringRequest(Request.Method.POST, Contents.URL_HTTP + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						response.onSucceed(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						response.onFailed(error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the request body, and gets the prepared map.
				return values;
			}

			// 应答是 UTF-8 的 JSON, 不依赖 Content-Type 里的 charset
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
				try {
					return Response.success(new String(networkResponse.data, "UTF-8"),
							HttpHeaderParser.parseCacheHeaders(networkResponse));
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 were unavailable, this falls back to StringRequest's own charset
					// handling based on the headers.
					return super.parseNetworkResponse(networkResponse);
				}
			}
		};
		request.setTag(tag);
		// Caching is off, so every call reaches the server.
		request.setShouldCache(false);
		// A 15-second timeout with zero retries, so each POST is sent at most once.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		GSApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Cancels every queued or in-flight request with this tag; Volley does not deliver responses
	 * for cancelled requests.
	 */
	public static void cancelRequest(String tag) {
		GSApplication.getInstance().getRequestQueue().cancelAll(tag);
	}
}
