/*
 * Shows the monthly rebate summary as a list. onCreate sets the title and a pull-to-refresh list
 * with pulling turned off, then startHttp posts with no parameters to
 * "/StoreServer/Store/MyProfit". On a response the JSON is parsed into myProfitBean, and
 * refreshListView builds a new FinanceRecordAdapter over Data.monthSummary and sets it on the
 * inner ListView. Exceptions thrown while parsing or building the adapter are caught and ignored,
 * so the list then keeps its empty view.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GainFinanceRecordsTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.my.adapter.FinanceRecordAdapter;
import com.welretra.my.bean.MyProfitBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;

/**
 * 我的总返利：按月汇总的返利列表
 */
public class FinanceRecordsActivity extends VpActivity {
	private String TAG = "FinanceRecordsActivity";
	Context mContext;
	private GainFinanceRecordsTask gainFinanceRecordsTask;
    private TextView tv_top_title;
	private PullToRefreshListView mListView;
	private int mPage=1;
	private JSONArray value=new JSONArray();
	private ListView actualListView;
	private LinearLayout ll_title,ll_back;
	private ImageView iv_top_title;
	private PopupWindow popupWindow=null;
    private FinanceRecordAdapter financeRecordAdapter;
private final int ALL_RECORDS=2;
private final int IN_RECORDS=1;
private final int OUT_RECORDS=0;
private int filterFlag=ALL_RECORDS;
private int oldFilterFlag=ALL_RECORDS;
private RelativeLayout rl_records_out,rl_records_in,rl_records_all;
private LinearLayout ll_selected_all,ll_selected_out,ll_selected_in;
MyProfitBean myProfitBean;
int indexPage=1;
int pagetSize=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_records);
		mContext=this;
		initPublicTitle();
		initView();
		initData();
	}

	protected void refreshListView(Object obj) {

	}

	/**
	 * Binds the back button to finish() and makes the back button, title text and title icon
	 * visible, with the title set from money_detail.
	 */
	private void initTopBar() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_top_title=(TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		tv_top_title.setText(R.string.money_detail);
		iv_top_title=(ImageView) findViewById(R.id.iv_top_title);
		iv_top_title.setVisibility(View.VISIBLE);
		ll_title=(LinearLayout) findViewById(R.id.ll_title);
	}
	
	private void initView() {
		setTitle("我的总返利");
		mListView = (PullToRefreshListView) findViewById(R.id.lv_finance_records);
		mListView.setEmptyView(findViewById(R.id.tv_empty));
		// DISABLED turns off both pull directions, so the list is loaded only once, from onCreate.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = mListView.getRefreshableView();
	}

	private void initData() {
		startHttp();
	}

	private void startHttp(){
		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/StoreServer/Store/MyProfit", null, new StringCallback() {
			
			@Override
			public void onResponse(String arg0) {
				super.onResponse(arg0);
				try {

					myProfitBean = JSON.parseObject(arg0,MyProfitBean.class);
					
					// Still inside the try: a reply whose Data is missing throws here, and the
					// empty catch leaves the list as it was.
					refreshListView();
				} 
				catch (Exception e) {
				}
			}
			public void onError(Call arg0, Exception arg1) {
				super.onError(arg0, arg1);
				
			}
			
		});
	}
	
	private void refreshListView() {
		// Each response gets a new adapter over monthSummary rather than updating the previous
		// one.
		financeRecordAdapter = new FinanceRecordAdapter(mContext,myProfitBean.Data.monthSummary);
		actualListView.setAdapter(financeRecordAdapter);	
	}
	
	
}
