/*
 * Shows a column of monthly profit rows built from the "sales_json" extra. initValue maps twelve
 * row containers, twelve marker images and ten coin images to fixed view ids. reflashProfit then
 * sorts the entries of monthSummary by month and fills one row per entry. Each row draws coins
 * whose kind and count depend on the profit size. Tapping a row opens ProfitDetailActivity for
 * that month, looked up through SALES_LIST, which shares the row order.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitActivity  extends VpActivity
{
	private ImageView img_red;
	private LinearLayout ll_detail;
	private LinearLayout ll_temp;
	private TextView tv_profit;
	private TextView tv_shop_date;
	private TextView tv_date;
	private TextView tv_top_title;
	private ImageView img_profit;
	private ImageView img_back;
	/**
	 * Stays null when the extra is missing or is not valid JSON, and then no rows are filled.
	 */
	private JSONObject SALES_JSON=null;
	/**
	 * Raw JSON of each month in sorted order; a row's tag is its index into this list.
	 */
	private ArrayList<String> SALES_LIST=null;
	/**
	 * Amount of profit worth one coin step: 3500 is 3 steps, and a value under 1000 is raised to 1
	 * step.
	 */
	private float SALE_AVG=1000;
	/**
	 * Twelve row ids, so at most twelve months can be placed; a thirteenth entry throws in
	 * reflashProfit and lands in its catch, which shows a toast.
	 */
	private ArrayList<Integer> ll_index;
	private ArrayList<Integer> red_index;
	/**
	 * Ten coin slots per row, which is why the top case draws exactly ten coins.
	 */
	private ArrayList<Integer> money_index;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);

		initTopBar();
		initView();
		initValue();

	}

	private void initTopBar() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.ProfitActivity_title);
		tv_top_title.setVisibility(View.VISIBLE);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		tv_shop_date=(TextView)findViewById(R.id.tv_shop_date);

	}

	/**
	 * 初始化数据、绑定监听
	 */
	private void initValue()
	{

		ll_index=new ArrayList<Integer>();
		ll_index.add(R.id.ll_detail_1);
		ll_index.add(R.id.ll_detail_2);
		ll_index.add(R.id.ll_detail_3);
		ll_index.add(R.id.ll_detail_4);
		ll_index.add(R.id.ll_detail_5);
		ll_index.add(R.id.ll_detail_6);
		ll_index.add(R.id.ll_detail_7);
		ll_index.add(R.id.ll_detail_8);
		ll_index.add(R.id.ll_detail_9);
		ll_index.add(R.id.ll_detail_10);
		ll_index.add(R.id.ll_detail_11);
		ll_index.add(R.id.ll_detail_12);
		red_index=new ArrayList<Integer>();
		red_index.add(R.id.img_red_1);
		red_index.add(R.id.img_red_2);
		red_index.add(R.id.img_red_3);
		red_index.add(R.id.img_red_4);
		red_index.add(R.id.img_red_5);
		red_index.add(R.id.img_red_6);
		red_index.add(R.id.img_red_7);
		red_index.add(R.id.img_red_8);
		red_index.add(R.id.img_red_9);
		red_index.add(R.id.img_red_10);
		red_index.add(R.id.img_red_11);
		red_index.add(R.id.img_red_12);
		money_index=new ArrayList<Integer>();
		money_index.add(R.id.img_profit_1);
		money_index.add(R.id.img_profit_2);
		money_index.add(R.id.img_profit_3);
		money_index.add(R.id.img_profit_4);
		money_index.add(R.id.img_profit_5);
		money_index.add(R.id.img_profit_6);
		money_index.add(R.id.img_profit_7);
		money_index.add(R.id.img_profit_8);
		money_index.add(R.id.img_profit_9);
		money_index.add(R.id.img_profit_10);

		try {
			SALES_JSON=new JSONObject(getIntent().getStringExtra("sales_json"));
		} catch (Exception e) {
			SALES_JSON=null;
		}
		if (SALES_JSON!=null) {
			reflashProfit();
		}
		// Waits 300 ms so the rows filled above are laid out before the scroll view jumps to its
		// bottom, where the last sorted month sits.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				ScrollView openidScroll=(ScrollView)findViewById(R.id.sol_background);
				openidScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}        	
		}, 300);
	}
	private void reflashProfit(){
		try {
			JSONArray ja=new JSONArray(SALES_JSON.getString("monthSummary"));
			ArrayList<String> listkey=new ArrayList<String>();
			SALES_LIST=new ArrayList<String>();
			HashMap<String, String> hmProfit = new HashMap<String, String>();
			ArrayList<Integer> MoneyList=new ArrayList<Integer>();
			String nowMonth=MUtil.getStringMonth();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String month=j.getString("month");
				listkey.add(month);
				// A duplicate month overwrites the earlier entry in the map, but both copies stay
				// in listkey, so two rows show the later data.
				hmProfit.put(month, j.toString());
			}
			// Months are ordered as plain strings, and row i takes the i-th key in that order.
			Collections.sort(listkey);
			for (int i = 0; i <=listkey.size()-1; i++) {
				String key=listkey.get(i);
				if(key!=null){
					SALES_LIST.add(hmProfit.get(key));
					JSONObject j=new JSONObject(hmProfit.get(key));
					ll_temp=(LinearLayout)findViewById(ll_index.get(i));
					ll_detail=(LinearLayout)ll_temp.findViewById(R.id.ll_detail);
					tv_profit=(TextView)ll_detail.findViewById(R.id.tv_profit);
					tv_profit.setText(getString(R.string.menu_sliding_unit)+" "+j.getString("monthProfit"));
					tv_date=(TextView)ll_detail.findViewById(R.id.tv_date);
					tv_date.setText(j.getString("month"));
					ll_detail.setVisibility(View.VISIBLE);
					ll_detail.setTag(i);
					ll_detail.setOnClickListener(clickListener);
					img_red=(ImageView)findViewById(red_index.get(i));
					if (i==listkey.size()-1) {
						// Only the last row, the greatest month key, gets the top-style red
						// marker.
						img_red.setBackgroundResource(R.drawable.ic_profit_red_top);
					}
					img_red.setVisibility(View.VISIBLE);
					if (i==0) {
						// Row 0 holds the smallest month key, which is also shown in the shop-date
						// field.
						tv_shop_date.setText(j.getString("month"));
					}
					float amount=new Float(j.getString("monthProfit"));
					int length=(int) (amount/SALE_AVG);;
					// Under one step still shows one coin; a negative profit gives a negative
					// length, which matches the first case but draws no coins.
					if(length==0){length++;};
					if(length<=9){
						for (int k = 0; k < length; k++) {
							img_profit=(ImageView)ll_detail.findViewById(money_index.get(k));
							img_profit.setVisibility(View.VISIBLE);
							img_profit.setBackgroundResource(R.drawable.ic_profit_copper);
						}
					}else if(length<=99){
						length=length/10;
						for (int k = 0; k < length; k++) {
							img_profit=(ImageView)ll_detail.findViewById(money_index.get(k));
							img_profit.setVisibility(View.VISIBLE);
							img_profit.setBackgroundResource(R.drawable.ic_profit_silver);
						}
					}else if(length<999){
						length=length/100;
						for (int k = 0; k < length; k++) {
							img_profit=(ImageView)ll_detail.findViewById(money_index.get(k));
							img_profit.setVisibility(View.VISIBLE);
							img_profit.setBackgroundResource(R.drawable.ic_profit_gold);
						}
					}else{
						length=10;
						for (int k = 0; k < length; k++) {
							img_profit=(ImageView)ll_detail.findViewById(money_index.get(k));
							img_profit.setVisibility(View.VISIBLE);
							img_profit.setBackgroundResource(R.drawable.ic_profit_gold);
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_data_fail),Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}
	/**
	 * 销毁图片
	 */
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
	}
	/**
	 * 控件点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch(v.getId())
				{
				case R.id.ll_detail:
					// The tag set in reflashProfit is the row's sorted index, so it selects the
					// matching SALES_LIST entry.
					Integer i = (Integer) v.getTag();
					JSONObject j=new JSONObject(SALES_LIST.get(i));
					Intent intent = new Intent(ProfitActivity.this, ProfitDetailActivity.class);
					intent.putExtra("month", j.getString("month"));
					startActivity(intent);
					break;
				case R.id.ll_back:
					onBackPressed();
					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
}
