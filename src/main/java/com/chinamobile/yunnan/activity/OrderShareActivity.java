/*
 * Shows the share page for one order: it reads an order id from the launching extras and fetches
 * the order with GetOrderTask, while a progress dialog is showing. The task reports back through
 * the handler, which parses the reply into JSON_ORDER and passes successful loads to handlerOrder.
 * handlerOrder fills in the price, profit, order number and first product image. Tapping the image
 * opens OrderInfoActivity with the cached order JSON. The task reference is cleared when it
 * finishes, when it fails, and in onDestroy, so at most one fetch runs at a time.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetOrderTask;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;
import com.welretra.my.activity.OrderInfoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderShareActivity extends VpActivity{
	/**
	 * Passed to the task through String.valueOf, so a missing "orderid" extra is sent as the text
	 * "null".
	 */
	private String orderid;
	/**
	 * Read with getInt, so it falls back to 0 when the extra is absent; it is only forwarded to
	 * OrderInfoActivity.
	 */
	private int order_type;
	TextView tv_order_share;
	TextView tv_order_price;
	TextView tv_order_rebate;
	TextView tv_order_info;
	ImageView img_product=null;
	private String imageUrl;
	private String shareUrl;

	/**
	 * Holds the last reply parsed by the handler, or null before a reply arrives or after an
	 * unparsable one; onPreview uses null to mean there is no order.
	 */
	private JSONObject JSON_ORDER=null;
	private GetOrderTask getOrderAsyncTask=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_share);
		initView();
		initValue();
	}

	private void initView(){
		img_product=(ImageView)findViewById(R.id.img_product);
		tv_order_info=(TextView)findViewById(R.id.tv_order_info);
		tv_order_price=(TextView)findViewById(R.id.tv_order_price);
		tv_order_rebate=(TextView)findViewById(R.id.tv_order_rebate);
		tv_order_share=(TextView)findViewById(R.id.tv_order_share);
		tv_order_share.setOnClickListener(clickListener);
		img_product.setOnClickListener(clickListener);

	}
	@Override
	protected void onDestroy() {
		// Cancels any pending fetch first, so a late reply does not reach a handler whose views
		// are being destroyed.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}
	/**
	 * 销毁图片
	 */
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
	}
	private void initValue(){
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			orderid=bundle.getString("orderid");
			order_type=bundle.getInt("order_type");
			// The dialog is dismissed at the start of every handler message, so any reply from the
			// task closes it.
			ProgressDialogOperate.showProgressDialog(this,handler);
			runGetOrderAsyncTask();
		}
		else{
			Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		}
	}
	/** 订单详情接口所用异步任务 */
	private void runGetOrderAsyncTask()
	{
		// The null guard stops a second fetch while one is in flight; the handler and stopAllTask
		// reset the field.
		if (getOrderAsyncTask==null) {
			getOrderAsyncTask = new GetOrderTask(this,handler);  
			getOrderAsyncTask.execute(new String[] { String.valueOf(orderid)});
		}
	}

	private void handlerOrder(){
		JSONObject dataJSON=null;
		try {
			// Fills the views only for ResultCode "1000" with a Data value that is neither empty
			// nor the literal text "null"; any other reply shows the server's Message instead.
			if ("1000".equals(JSON_ORDER.getString("ResultCode"))&&JSON_ORDER.getString("Data").length() > 0 && !JSON_ORDER.getString("Data").equalsIgnoreCase("null")) {
				dataJSON=JSON_ORDER.getJSONObject("Data");
				tv_order_price.setText(getString(R.string.common_money_unit)+dataJSON.getString("totalPrice"));
				tv_order_rebate.setText(getString(R.string.common_money_unit)+dataJSON.getString("profit"));
				tv_order_info.setText(getString(R.string.layout_item_customer_info_number)+dataJSON.getString("orderNo"));
				JSONArray productList=dataJSON.getJSONArray("productList");
				// Only the first product is shown; an empty productList throws here and ends in
				// the catch below, which shows the timeout toast.
				JSONObject json=productList.getJSONObject(0);
				imageUrl=json.getString("productImage");
				shareUrl=json.getString("previewUrl");
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				// The tag is set to the URL before loading, which matches how PreviewPicActivity
				// prepares its image views for DownloadImageFile.
				img_product.setTag(imageUrl);
				downloadImageFile.loadimage(null,imageUrl,img_product);
			}
			else{
				Toast.makeText(this, JSON_ORDER.getString("Message"), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_order_share:
				onShare();
				break;
			case R.id.img_product:
				onPreview();
				break;
			}
		}
	};
	private void onPreview(){
		if (JSON_ORDER==null) {
			Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(this, OrderInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("order_type", order_type);
			bundle.putString("order_info", JSON_ORDER.toString());
			// load_info false, together with the serialized order, passes the already fetched data
			// to the next screen.
			bundle.putBoolean("load_info", false);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	private void onShare(){
		
	}
		
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try
			{
				// Cleared before parsing, so a message without obj, or one that fails to parse,
				// leaves no stale order behind.
				JSON_ORDER	=null;
				if (msg.obj!=null) {
					JSON_ORDER = new JSONObject(msg.obj.toString());
				}
				switch(msg.what)
				{
				// order loaded
				case 26:
					getOrderAsyncTask=null;
					handlerOrder();
					break;
				// request failed
				case 155:
					stopAllTask();
					break;
				// network timeout
				case 0:
					stopAllTask();
					Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	private void stopAllTask(){
		if (getOrderAsyncTask!=null) {
			// Cancels with interruption allowed, then forgets the task so a new one can be
			// started.
			getOrderAsyncTask.cancel(true);
			getOrderAsyncTask=null;
		}
	}
}
