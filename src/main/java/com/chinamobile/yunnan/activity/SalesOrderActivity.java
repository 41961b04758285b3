/*
 * Lists sales orders counted from the moment 24 hours before now: initValue formats that time and
 * passes it to GetSalesOrderAsyncTask, whose result arrives at the handler. Message 36 parses the
 * response, stores Data.countOrderList in jsonArray and attaches a fresh ListAdapter. Tapping a
 * row opens WebActivity with that store's URL. Timeout, interrupt and code 1036 messages cancel
 * the task through stopAllTask.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetSalesOrderAsyncTask;
import com.chinamobile.yunnan.util.HttpUtil;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.welretra.base.VpActivity;
import com.welretra.comm.activity.WebActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售订单列表
 */
public class SalesOrderActivity extends VpActivity implements View.OnClickListener {
	private ListView listview;														/* 主显示 */
	/**
	 * Stays null until the first successful response; the adapter is only attached after it is
	 * set, so getCount never reads null.
	 */
	private JSONArray jsonArray;													/* 资源 */
	private GetSalesOrderAsyncTask salesOrderAsyncTask = null;						/* 得到销售订单数量 */
	/**
	 * 网络结果处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			// Runs for every message before the dispatch, showing a network hint whenever Wi-Fi is
			// not active.
			if (!HttpUtil.isWiFiActive(SalesOrderActivity.this)) {
				Toast.makeText(SalesOrderActivity.this, getString(R.string.Default_check_net_conact),
						Toast.LENGTH_SHORT).show();
			}
			// Stays empty when msg.obj is null; reflashOrder then fails to parse it and shows the
			// timeout toast.
			String info="";
			if(msg.obj!=null){
				info=msg.obj.toString();
			}
			switch (msg.what) {
				case 0:						/* 请求超时*/
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(SalesOrderActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 36:					/* 刷新当前的列表*/
					reflashOrder(info);
					break;
				case 155:					/* 中断操作*/
					stopAllTask();
					break;
				case 1036: 
					stopAllTask();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_sales_order);
		initTopBar();
		initView();
		initValue();
	}
	/**
	 * 标题栏定义
	 */
	private void initTopBar() {
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText(R.string.n_sales_order);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
	}
	/**
	 * 初始化
	 */
	private void initValue() {
		// 24*60*60*1000 = 86,400,000 ms, so the time passed on is exactly one day before the
		// current time.
		String day = MUtil.getStringTime((new Date()).getTime()-24*60*60*1000);					/*计算昨日当前数据*/
		ProgressDialogOperate.showProgressDialog(SalesOrderActivity.this, handler);
		salesOrderAsyncTask = new GetSalesOrderAsyncTask(SalesOrderActivity.this, handler);						/*执行基类请求*/
		salesOrderAsyncTask.execute(new String[]{day});
	}
	/**
	 * 刷新当前的订单
	 * @param info
	 */
	private void reflashOrder(String info){
		try {
			JSONObject j = new JSONObject(info);
			// Any ResultCode other than "1000" shows the server Message and leaves the current
			// list unchanged.
			if(!j.getString("ResultCode").equals("1000")){
				Toast.makeText(SalesOrderActivity.this, j.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
			else {
				jsonArray=j.getJSONObject("Data").getJSONArray("countOrderList");
				// A new adapter is set on each response instead of notifying the old one.
				listview.setAdapter(new ListAdapter(SalesOrderActivity.this));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SalesOrderActivity.this, getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			// Rows are read directly from jsonArray in getView, so neither the item nor its id is
			// used here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;
			// A new row inflates the layout and caches its text views in the tag; a recycled row
			// reuses them.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales_order, null);
				itemView.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
				itemView.tv_sales_num = (TextView) convertView.findViewById(R.id.tv_sales_num);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				JSONObject json = jsonArray.getJSONObject(position);
				itemView.tv_order.setText(" "+json.getString("salesorder"));
				itemView.tv_name.setText(" "+json.getString("storeName"));
				itemView.tv_name.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
				itemView.tv_name.setGravity(Gravity.LEFT);
				itemView.tv_sale_money.setText(" "+json.getString("sales"));
				String sales_num = json.getString("moneyCount");
				// Drops the ".00" part, so "12.00" is shown as "12" while "3.50" stays as it is.
				if(sales_num.contains(".00")){
					sales_num = sales_num.replace(".00", "");
				}
				itemView.tv_sales_num.setText(" "+sales_num);
				
				// The value is discarded, but a row without "storeId" throws here and is left
				// without a click listener.
				json.getString("storeId");
				// Copied into final locals so the click listener keeps this row's values after the
				// view is recycled.
				final String storeName = json.getString("storeName");
				final String storeurl = json.getString("storeurl");
				
				convertView.setOnClickListener(new View.OnClickListener() {		
					//订单进入页面内部
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SalesOrderActivity.this,WebActivity.class);
						intent.putExtra("url", storeurl);
						intent.putExtra("img", "");
						intent.putExtra("info", storeName);
						startActivity(intent);
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ItemView {
			TextView tv_order;
			TextView tv_name;
			TextView tv_sale_money;
			TextView tv_sales_num;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				this.onBackPressed();
				break;
			default:
				break;
		}
	}
	/**
	 * 停止所有异步请求
	 */
	private void stopAllTask() {
		// Setting the field to null after cancelling means stopAllTask can be called repeatedly.
		if (salesOrderAsyncTask != null) {
			salesOrderAsyncTask.cancel(true);
			salesOrderAsyncTask = null;
		}
	}
}
