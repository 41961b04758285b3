/*
 * Lists the rebate detail rows for one month and opens the matching order when a row is tapped.
 * onCreate picks the month from the "month" extra, or the current month from VpDateUtils; initView
 * sets the title and the list; startHttp posts the month and paging values to MyProfitDetails. The
 * parsed reply is kept in myProfitDetailMonth, and both the adapter and onItemClick read its Data
 * list, so they must index the same rows.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.adapter.MyProfitDetailMonthAdapter;
import com.welretra.my.bean.MyProfitDetailMonth;
import com.welretra.util.VpDateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 月返利明细页面
 */
public class MonthProfitDetailActivity extends VpActivity implements
		android.widget.AdapterView.OnItemClickListener {
	Context mContext;
 
	private PullToRefreshListView mListView;

	private ListView actualListView;

	private String TAG = "FinanceRecordsActivity";

	private final int ALL_RECORDS = 2;
	private final int IN_RECORDS = 1;
	private final int OUT_RECORDS = 0;

	private int filterFlag = ALL_RECORDS;// 1收入；0支出
	private TextView tv_top_title;
	private LinearLayout ll_back;
	private ImageView iv_top_title;
	private RelativeLayout rl_records_all;
	private RelativeLayout rl_records_in;
	private RelativeLayout rl_records_out;
	private LinearLayout ll_selected_all;
	private LinearLayout ll_selected_in;
	private LinearLayout ll_selected_out;
	private LinearLayout ll_title;

	private int oldFilterFlag = ALL_RECORDS;
	/**
	 * Page 1 with a page size of 32 (1<<5). Nothing here advances indexPage, so each load asks for
	 * the first 32 rows only.
	 */
	int indexPage=1,pagetSize=1<<5;
	MyProfitDetailMonth  myProfitDetailMonth;
	private MyProfitDetailMonthAdapter monthAdapter;
	String mMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_profit_list);
		mContext = this;
		mMonth=getIntent().getStringExtra("month");
		// A missing or empty extra falls back to the current month in VpDateUtils' format, which
		// the title check below compares against.
		if(TextUtils.isEmpty(mMonth)){
			mMonth=VpDateUtils.formatTimeYYMM();
		}
		initPublicTitle();
		initView();
		initData();

	}

	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_top_title.setText(R.string.money_detail);
		iv_top_title = (ImageView) findViewById(R.id.iv_top_title);
		iv_top_title.setVisibility(View.VISIBLE);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
	}
 
	 
	
	protected void refreshListView(Object obj) {
 
	}

	private void initView() {
		// The current month gets its own title. A value starting with "20" is shown as it is, and
		// any other value gets "20" put in front.
		if(VpDateUtils.formatTimeYYMM().equals(mMonth)){
			setTitle("本月返利");
		}else if(mMonth.startsWith("20")){
			setTitle(mMonth+" 返利");
		}else{
			setTitle("20"+mMonth+" 返利");
		}
		mListView = (PullToRefreshListView) findViewById(R.id.lv_finance_records);
		// Pull gestures are turned off, so the list is loaded once each time the activity is
		// created.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setEmptyView(findViewById(R.id.tv_empty));
		// The adapter and the click listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		actualListView = mListView.getRefreshableView();

	}

	private void initData() {
		startHttp();
	}

	private void startHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("month", mMonth);
		params.put("pageindex", indexPage+"");
		params.put("pagesize",pagetSize+"");
		// onError only calls super, so a failed request leaves the empty view with no message from
		// this class.
		OkHttpUtils.getInstance().post(this, "/StoreServer/Store/MyProfitDetails",
				params,new StringCallback() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						// Parse or adapter errors leave the list on its empty view and
						// show the general error message.
						try {
							myProfitDetailMonth = JSON.parseObject(response,
									MyProfitDetailMonth.class);
							refreshListView();
						} catch (Exception e) {
							e.printStackTrace();
							new VPBaseBean().showErrorMsg();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
					}
				});
	}

	/**
	 * A new adapter is built for each reply. The click listener is set only once data exists, so
	 * taps before the first reply never reach onItemClick.
	 */
	private void refreshListView() {
		monthAdapter = new MyProfitDetailMonthAdapter(mContext,
				myProfitDetailMonth.Data);
		actualListView.setAdapter(monthAdapter);
		actualListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// The inner list counts one leading header row, so position 1 maps to Data index 0.
		MyProfitDetailMonth.DataEntity data = myProfitDetailMonth.Data.get(position-1);
		try {
			
			Intent intent = new Intent(this, OrderInfoActivity.class);
			// order_id arrives as a string. A non-numeric value throws NumberFormatException,
			// which is caught below, so that tap opens nothing. order_type is always 4 from this
			// screen.
			intent.putExtra("orderid", Integer.parseInt(data.order_id));
			intent.putExtra("orderNo", data.order_no);
			intent.putExtra("order_type", 4);
			startActivity(intent);
		 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
