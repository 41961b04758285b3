/*
 * Shows one month's profit-share entries in a pull-to-refresh list and lets the user withdraw
 * them. Both async tasks report back through `handler`, which closes the progress dialog, parses
 * `msg.obj` as JSON and sends each result by `msg.what` to `handlerProfit` or `handlerCash`. The
 * shared state is `value`, holding each row as a JSON string; `page`, the page last requested; and
 * the two task fields, which are non-null while a request is running. The refresh listener and
 * adapter are installed only once the first page response has been handled.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetProfitDetailsAsyncTask;
import com.chinamobile.yunnan.task.WithdrawCashAsyncTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.my.activity.OrderInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitDetailActivity extends VpActivity{
	
	LinearLayout ll_bg_profit = null;
	private PullToRefreshListView ll_pullview = null;
	private ImageView img_back;
	TextView tv_top_title;
	
		//获取分润详情
	private GetProfitDetailsAsyncTask task_detail = null;
	
		//提现
	private WithdrawCashAsyncTask task_cash = null;
	
	/**
	 * Month taken from the "month" extra and sent with every page request.
	 */
	private String month = null;
	/**
	 * Page last requested; starts at 1 and is moved back when a page fails or comes back empty, so
	 * the next pull asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Rows as raw JSON strings, kept sorted newest first; the adapter reads this field directly,
	 * so replacing the list is seen on the next `notifyDataSetChanged`.
	 */
	private ArrayList<String > value = null;
	/**
	 * Ensures `initPullFreshView` runs only once, after the first page response.
	 */
	private boolean initFreshListView = false;
	private ListAdapter listAdapter = null;
	private boolean isToast = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_profit_detail);
		initTitleBar();
		initView();
		initValue();
	}
	private void initTitleBar(){
		
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.ProfitDetailActivity_title);
		tv_top_title.setVisibility(View.VISIBLE);
		
		LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
		
	}
	
	private void initView(){
		
		ll_pullview = (PullToRefreshListView)findViewById(R.id.ll_pullview);
		ll_bg_profit = (LinearLayout)findViewById(R.id.ll_bg_profit);
		
		ll_bg_profit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A non-null `task_cash` means a withdrawal is still pending; the handler clears
				// it on codes 135 and 136, and `stopAllTask` also clears it.
				if(task_cash == null){
					
					ProgressDialogOperate.showProgressDialog(ProfitDetailActivity.this,handler);
					
					task_cash =new WithdrawCashAsyncTask(ProfitDetailActivity.this,handler);
					task_cash.execute();
					
				}else{
					
					Toast.makeText(ProfitDetailActivity.this, getString(R.string.ProfitDetailActivity_task_exist), Toast.LENGTH_SHORT).show();
					
				}
				
			}
		});
		
	}
	private void initValue(){
		
		// `page` is still 1 here, so the first request fetches page 1 for this month.
		month = getIntent().getStringExtra("month");
		value = new ArrayList<String>();
		ProgressDialogOperate.showProgressDialog(ProfitDetailActivity.this,handler);
		task_detail = new GetProfitDetailsAsyncTask(ProfitDetailActivity.this, handler);
		task_detail.execute(String.valueOf(page),month);
		
	}
	/**
	 * Called from `handlerProfit` after the first response, so the list gets its adapter only once
	 * `value` holds that response.
	 */
	private void initPullFreshView(){
		
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				//下拉刷新
		        page = 1;
				task_detail=new GetProfitDetailsAsyncTask(ProfitDetailActivity.this, handler);
				task_detail.execute(String.valueOf(page),month);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				//上划加载
				
				page++;
				if(task_detail != null && !task_detail.isCancelled()){
					task_detail.cancel(true);
					task_detail = null;
				}
				task_detail = new GetProfitDetailsAsyncTask(ProfitDetailActivity.this, handler);
				task_detail.execute(String.valueOf(page),month);
				
			}
			
		});
		
		// BOTH enables the pull-down and pull-up callbacks above.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ListView actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		ListAdapter adapter = new ListAdapter(this);
		listAdapter = adapter;
		actualListView.setAdapter(adapter);
		
	}
	/**
	 * Handles a page result: merges the rows into `value`, moves `page` back on empty or failed
	 * pages, then refreshes the list. `json` is null when the message carried no object; the
	 * resulting exception is handled by the catch below, which clears the list.
	 */
	private void handlerProfit(JSONObject json){
		
		try {
			
			// "1000" is the only ResultCode treated as success.
			if("1000".equals(json.getString("ResultCode"))){
				
				// A "Data" value that reads as an empty string goes to the else branch and shows
				// the server's Message. An empty array reads as "[]", so it passes this test and
				// reaches the `ja.length() == 0` branch.
				if(json.getString("Data").length() > 0){
					
					// On the first page the accumulated rows are dropped, so a pull-down shows
					// only fresh data.
					if(page == 1){
						value = new ArrayList<String>();
						if(ll_pullview.getState() == PullToRefreshBase.State.REFRESHING){
							ll_pullview.onRefreshComplete();
						}
					}
					
					JSONArray ja = json.getJSONArray("Data");
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
					HashMap<String, Object> map = new HashMap<String , Object>();
					
					if(ja.length() == 0){
						
						//没有数据了 不加载
						page--;
						if(page == 0){
							Toast.makeText(ProfitDetailActivity.this, getString(R.string.ProfitDetailActivity_tip), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, getString(R.string.ProfitDetailActivity_no_moredata), Toast.LENGTH_SHORT).show();
						}
						
					}
					
					for(int i = 0; i < ja.length(); i++){
						value.add(ja.getString(i));
					}
					
					// Sorts the whole merged list, not just the new page, so rows from different
					// pages stay in one order.
					Collections.sort(value,comparator);
					
					if(page >= 1){
						if(ja.length() > 0){
							// Reports how many rows this page added, e.g. 10 new rows give start
							// text + "10" + end text.
							Toast.makeText(this, getString(R.string.ProfitDetailActivity_start)+ja.length()+getString(R.string.ProfitDetailActivity_end), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					
					Toast.makeText(this, json.getString("Message"), Toast.LENGTH_SHORT).show();
					// Page 1 is never moved back, so a failed first load is retried as page 1.
					if(page != 1){
						page--;
					}
					
				}
				
			}else{
				
				Toast.makeText(ProfitDetailActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
				if(page != 1){
					page--;
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing failure empties the list, so a partial merge is never shown.
			value = new ArrayList<String>();
			if(page != 1){
				page--;
			}
			Toast.makeText(ProfitDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
		
		// Runs on success and on failure alike, so the list becomes pull-enabled even when the
		// first load fails.
		if(!initFreshListView){
			initPullFreshView();
			initFreshListView = true;
		}
		
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
		
		// Ends the refresh animation on every path, including the success case where it may
		// already have been ended above.
		ll_pullview.onRefreshComplete();
		
	}
	
	//按addTime倒序排列
	Comparator<String> comparator = new Comparator<String>() {
		
		@Override
		public int compare(String lhs, String rhs) {
			
			int i = 0;
			
			try {
				
				 JSONObject j1 = new JSONObject(lhs);
				 JSONObject j2 = new JSONObject(rhs);
				 String s1 = j2.getString("addTime");
				 String s2 = j1.getString("addTime");
				 i = s1.compareTo(s2);
				 
			} catch (Exception e) {
			}
			
			return i;
			
		}
	};
	
	
	/**
	 * `result` is the ResultCode of the withdrawal; only "1000" changes the list.
	 */
	private void handlerCash(String result){
		
		try {
			
			if(result != null){
				
				if(result.equals("1000")){
					
					// Rows are swapped in place at the same index, so the size never changes and
					// the loop index stays valid. The withdrawn earnings, status "1", become "3".
					for(int i = 0;i < value.size(); i++){
						
						JSONObject j = new JSONObject(value.get(i));
						String status = j.getString("status");
						if(status != null && status.equals("1")){
							j.remove("status");
							j.put("status", "3");
						}
						
						value.remove(i);
						value.add(i, j.toString());
						
					}
					
					// After a withdrawal, the two-way listener is replaced by a one-way one and
					// the mode is set to PULL_FROM_END. From then on only loading the next page is
					// possible.
					ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						
						@Override
						public void onRefresh(PullToRefreshBase<ListView> arg0) {
							
							page++;
							if(task_detail != null && !task_detail.isCancelled()){
								task_detail.cancel(true);
								task_detail = null;
							}
							task_detail = new GetProfitDetailsAsyncTask(ProfitDetailActivity.this, handler);
							task_detail.execute(String.valueOf(page),month);
							
						}
					});
					
					ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					ListView actualListView = ll_pullview.getRefreshableView();
					registerForContextMenu(actualListView);
					// A new adapter over the same `value` makes the list redraw rows with their
					// new status.
					ListAdapter adapter = new ListAdapter(this);
					listAdapter = adapter;
					actualListView.setAdapter(adapter);
					
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			try {

				switch (v.getId()) {
					
				// The back area is the only view wired to this listener.
				case R.id.ll_back:
					
					onBackPressed();
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			// The dialog is dismissed for every message code, including unknown ones.
			ProgressDialogOperate.dismissProgressDialog();

			JSONObject j = null;
			try {
				// With no object, `j` stays null; `handlerProfit` and case 135 then fail inside
				// their own error handling.
				if (null != msg.obj) {
					j = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				
				
					//分润明细查询
				case 101:
					task_detail = null;	
					handlerProfit(j);
					break;
				case 102:
					task_detail = null;
					handlerProfit(j);
					isToast = false;
					break;
					//网络超时
				case 0:
					if(ll_pullview.getState() == PullToRefreshBase.State.REFRESHING){
						ll_pullview.onRefreshComplete();
					}
					task_detail = null;	
					if(page != 1){
						page--;
					}
					Toast.makeText(ProfitDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
					//提现
				case 135:
					// Clearing the field lets the withdraw button start a new request.
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this, j.getString("Message"), Toast.LENGTH_SHORT).show();
					handlerCash(j.getString("ResultCode"));
					break;
				case 136:
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ProfitDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};

	};
	
	/**
	 * Adapter that reads the outer `value` field on every call, so it needs no copy of the rows.
	 */
	public class ListAdapter extends BaseAdapter{
		
		LayoutInflater layoutInflater;
		
		public ListAdapter(Context context){
			
			this.layoutInflater = LayoutInflater.from(context);
			
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position outside the list.
			Object o = null;
			try {
				o = value.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemView itemView = null;
			// View holder pattern: child views are looked up once per inflated row and kept in the
			// tag.
			if(convertView == null){
				
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_profit_detail, null);
				itemView.profit_money = (TextView)convertView.findViewById(R.id.profit_money);
				itemView.profit_order = (TextView)convertView.findViewById(R.id.profit_order);
				itemView.profit_des = (TextView)convertView.findViewById(R.id.profit_des);
				itemView.profit_time = (TextView)convertView.findViewById(R.id.profit_time);
				itemView.ll_profit1 = (LinearLayout)convertView.findViewById(R.id.ll_profit1);
				itemView.ll_profit2 = (LinearLayout)convertView.findViewById(R.id.ll_profit2);
				itemView.ll_profit3 = (LinearLayout)convertView.findViewById(R.id.ll_profit3);
				itemView.ll_profit_info = (LinearLayout)convertView.findViewById(R.id.ll_profit_info);
				convertView.setTag(itemView);
				
			}else{
				
				itemView = (ItemView)convertView.getTag();
				
			}
			
			try {
				
				// Each row is parsed again from its JSON string on every bind. A parse failure or
				// a missing key stops the remaining steps of this bind.
				final JSONObject j = new JSONObject(value.get(position));
			    itemView.profit_money.setText(j.getString("profit"));
			    String order_No = j.getString("order_no");
			    final String order_No1 =order_No;
			    itemView.profit_order.setText(getString(R.string.ProfitActivity_order)+order_No);
			    itemView.profit_des.setText(getString(R.string.ProfitActivity_des)+j.getString("description"));
			    itemView.profit_time.setText(getString(R.string.ProfitActivity_time)+j.getString("addTime"));
			    String order_type = j.getString("status");
				// The numeric "status" is passed to OrderInfoActivity as "order_type".
				final int orderType  = Integer.parseInt(order_type);
				final int id = Integer.parseInt(j.getString("order_id"));
				itemView.ll_profit_info.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ProfitDetailActivity.this,
								OrderInfoActivity.class);
						intent.putExtra("orderid", id);
						intent.putExtra("order_type", orderType);
						intent.putExtra("orderNo", order_No1);
						startActivity(intent);
						
					}
				});
			    
				String status = j.getString("status");//分润状态
				// Exactly one of the three status panels is shown for statuses "1", "2" and "3";
				// any other status changes no visibility.
				if(status.equals("1")){
					itemView.ll_profit1.setVisibility(View.VISIBLE);
					itemView.ll_profit2.setVisibility(View.GONE);
					itemView.ll_profit3.setVisibility(View.GONE);
				}else if(status.equals("2")){
					itemView.ll_profit1.setVisibility(View.GONE);
					itemView.ll_profit2.setVisibility(View.VISIBLE);
					itemView.ll_profit3.setVisibility(View.GONE);
				}else if(status.equals("3")){
					
					itemView.ll_profit1.setVisibility(View.GONE);
					itemView.ll_profit2.setVisibility(View.GONE);
					itemView.ll_profit3.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		class ItemView{

			TextView profit_money;//分润总额
			TextView profit_order;//订单编号
			TextView profit_des;//分润描述
			TextView profit_time;//分润日期
			
			LinearLayout ll_profit1;//提现
			LinearLayout ll_profit2;//未打款
			LinearLayout ll_profit3;//已提现
			LinearLayout ll_profit_info;//详情
			
		}
	}
	

	
	@Override
	public void onDestroy(){
		
		// Cancels running tasks before the activity is torn down.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}
	
	
	private void destoryImageBackGround() {

		VpAux.destroyView(ProfitDetailActivity.this);
	}
	
	/**
	 * Cancels and clears both tasks. Clearing `task_cash` also re-enables the withdraw button.
	 */
	private void stopAllTask(){
		
		if (task_cash != null) {
			task_cash.cancel(true);
			task_cash = null;
		}
		if (task_detail != null) {
			task_detail.cancel(true);
			task_detail = null;
		}
		
	}

}
