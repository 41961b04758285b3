/*
 * Reads a JSON payload from the broadcast's "push" string extra and uses its numeric msgtype to
 * pick a screen to open: goods detail, order share or order info, or a web page. It copies the
 * objectid, url and status values into that activity's extras and starts it in a new task. Type 5
 * and any unknown type open nothing. Any parse or lookup error is caught and printed, so a bad
 * payload opens nothing.
 */
package com.welretra.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.yunnan.activity.OrderShareActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.store.activity.GoodsDetailActivity;

import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {

	private String TAG = "Jpush-CustomReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String content = intent.getStringExtra("push");
			Log.d(TAG, "content : " + content);
			if (!TextUtils.isEmpty(content)) {
				// 在此解析不同的消息类型 , 并转入之后的Activity
				Bundle param = new Bundle();
				Intent it = null;
				/**
				 * "msgtype": "1", "objectid": "4610", "url": "...",
				 * "msg" : "...", "activitytype":3
				 */
				JSONObject jsonMsg = new JSONObject(content);
				// Each getString throws if its key is missing. A payload lacking any of these five
				// keys therefore falls to the catch and opens nothing, even when its type never
				// uses that key.
				String msgtype = jsonMsg.getString("msgtype");
				boolean isCustom = false;
				String activId = jsonMsg.getString("objectid");
				String url = jsonMsg.getString("url");
				String activityType = jsonMsg.getString("activitytype");
				String msg = jsonMsg.getString("msg");
				// A non-numeric msgtype makes parseInt throw, which the outer catch absorbs.
				switch (Integer.parseInt(msgtype)) {
				// 分享商品
				case 1:
					// Goods detail opens only when Contents.TOKEN is non-empty; otherwise the
					// method returns without launching anything.
					if (!TextUtils.isEmpty(Contents.TOKEN)) {
						it = new Intent(context, GoodsDetailActivity.class);
						it.putExtra("id", activId);
					} else {
						return;
					}
					break;
				// 分享订单
				case 2:
					// The status key is read only for type 2. Status 2 sends the objectid to the
					// share screen as orderid. Any other status sends it to order info as orderNo,
					// with orderid 0.
					int order_status = Integer.parseInt(jsonMsg.getString("status"));
					if (order_status == 2) {
						it = new Intent(context, OrderShareActivity.class);
						param.putString("orderid",activId);
						param.putInt("order_type",order_status);
					} else {
						it = new Intent(context, OrderInfoActivity.class);
						param.putString("orderNo", activId);
						param.putInt("orderid",0);
						param.putInt("order_type",order_status);
					}
					break;
				// 分享资讯
				case 3:
					it = new Intent(context,WebActivity.class);
					param.putBoolean("sharenews", false);
					param.putString("id", activId);
					param.putString("url", url);
					param.putBoolean("load_info", false);
					break;

				// 分享自定义活动
				case 5:
					isCustom = true;
					break;
				default:
					isCustom = true;
					break;
				}
				// Cases 1 to 3 set it, and case 1 returns when it would stay null, so it is
				// non-null here.
				if(!isCustom){
					it.putExtras(param);
					// NEW_TASK is required because a receiver's context is not an activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
