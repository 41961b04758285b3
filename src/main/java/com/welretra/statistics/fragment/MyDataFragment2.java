/*
 * Fetches the current shopper's daily statistics from the statistics server and draws them as five
 * ten-day line charts: order count, order amount, store visits, shared-invite visits and
 * broadband, plus a completion percentage. onCreateView binds each section in initView, then
 * initValue posts the request; a pull-to-refresh reruns it. A successful response goes to
 * dailyData(JSONObject), which stores each list in a field and passes it to dailyData(JSONArray,
 * type). That method builds day labels and values through addDrawValue and hands them to
 * drawViewNew, or to dailyNull for an all-zero chart on failure. The stored arrays are read later
 * by the section click listeners that open SaleDetailActivity.
 */
package com.welretra.statistics.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.widget.SalesChartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welretra.statistics.activity.RankingActivity;
import com.welretra.statistics.activity.SaleDetailActivity;
import com.welretra.statistics.bean.XYSeries;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的销售
 */

public class MyDataFragment2 extends Fragment {
	
	/**
	 * Section selectors shared by createViewClickListener, dailyData and dailyNull to pick a
	 * container and a data array.
	 */
	private static final int SALESTATISTIC_TYPE_NUM = 0;
	private static final int SALESTATISTIC_TYPE_AMOUNT = 1;
	private static final int SALESTATISTIC_TYPE_VIS = 2;
	private static final int SALESTATISTIC_TYPE_SHARE = 3;
	private static final int SALESTATISTIC_TYPE_BROADBAND = 4;
	/**
	 * Pull-to-refresh wrapper; both request callbacks must call onRefreshComplete on it or the
	 * refresh indicator keeps spinning.
	 */
	private PullToRefreshScrollView mPullScrollView;
	private LinearLayout order_view,amount_view,visit_view,share_view,broadband_view;
	/**
	 * title is reused as a scratch reference while each section header is filled in initView, so
	 * after initView it points at the broadband header.
	 */
	private TextView mTvDesc,title;
	private TextView mSalesTarget;
	/**
	 * Pattern shared by day parsing in dailyData and day matching in addDrawValue; both must agree
	 * so SaleDate strings compare equal.
	 */
	private String dataFormmatStr = "yyyy-MM-dd";
	/**
	 * Overwritten by every drawViewNew call, so it only ever holds the chart row of the section
	 * drawn last.
	 */
	private LinearLayout item_view;
	/**
	 * These five arrays hold the last successful response and stay null until one arrives; click
	 * listeners read them at click time, not at bind time.
	 */
	private JSONArray dailyOrderNumArray;
	private JSONArray dailyOrderAmountArray;
	private JSONArray dailyVisArray;
	private JSONArray dailyShareArray;
	private JSONArray dailyBroadbandArray;
	/**
	 * Completion percentage without its "%" sign, set in dailyData and passed to RankingActivity;
	 * null until the first successful response.
	 */
	private String salesTarget;
	private Context mContext;
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_mydata2, container,false);
		mContext = getActivity();
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		initView(v);
		// Data is requested only after initView has bound every container, because the response
		// handler draws straight into them.
		initValue();
		return v;
	}
	private void initView(View v) {
		
		ImageView view = (ImageView) v.findViewById(R.id.img_top_menu_logo);
		mPullScrollView = (PullToRefreshScrollView) v.findViewById(R.id.my_pull_scrollview);
		mSalesTarget = (TextView) v.findViewById(R.id.tv_beat_count);
		
		
		//销售数量
		order_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_order_container);
		// Every section inflates the same header ids, so each lookup is scoped to its own
		// container to reach that section's icon, title and click target.
		setImageViewIcon((ImageView)order_view.findViewById(R.id.iv_my_sales_title),R.drawable.my_sales_daily_order);
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
		title.setText(mContext.getString(R.string.SaleActivity_title_sale_num));
		title.setTextColor(Color.parseColor("#FC5B5B"));
		// Only the header row (rl_title_container) is clickable, not the chart beneath it.
		createViewClickListener(order_view.findViewById(R.id.rl_title_container),SALESTATISTIC_TYPE_NUM);
		
		//销售金额
		amount_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_amount_container);
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon((ImageView)amount_view.findViewById(R.id.iv_my_sales_title),R.drawable.my_sales_daily_sell);
		title.setText(mContext.getString(R.string.SaleActivity_title_sale_amount));
		title.setTextColor(Color.parseColor("#52A8F0"));
		createViewClickListener(amount_view.findViewById(R.id.rl_title_container),SALESTATISTIC_TYPE_AMOUNT);
		
		//到店客流
		visit_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_visit_container);
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon((ImageView)visit_view.findViewById(R.id.iv_my_sales_title),R.drawable.my_sales_daily_visit);
		title.setText(mContext.getString(R.string.SaleActivity_title_sale_vis));
		title.setTextColor(Color.parseColor("#61BA42"));
		createViewClickListener(visit_view.findViewById(R.id.rl_title_container),SALESTATISTIC_TYPE_VIS);
		
		//邀请分享客流
		 share_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_share_container);
		title = (TextView) share_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon((ImageView)share_view.findViewById(R.id.iv_my_sales_title),R.drawable.my_sales_daily_share);
		title.setText(mContext.getString(R.string.SaleActivity_title_sale_share));
		title.setTextColor(Color.parseColor("#FB4E4E"));
		createViewClickListener(share_view.findViewById(R.id.rl_title_container),SALESTATISTIC_TYPE_SHARE);
		
		//宽带销售比例
		broadband_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_broadband_container);
		title = (TextView) broadband_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon((ImageView)broadband_view.findViewById(R.id.iv_my_sales_title),R.drawable.my_sales_broadband);
		title.setText(mContext.getString(R.string.SaleActivity_title_sale_broadband));
		title.setTextColor(Color.parseColor("#B863CB"));
		createViewClickListener(broadband_view.findViewById(R.id.rl_title_container),SALESTATISTIC_TYPE_BROADBAND);
		
		//创建下拉刷新监听
		mPullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initValue();
			}
		});
		
		// The total block opens the ranking screen as a shop ranking and forwards the current
		// salesTarget, which may still be null before data has loaded.
		v.findViewById(R.id.rl_total_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RankingActivity.class);
				intent.putExtra("isShopRanking", true);
				intent.putExtra("salesTarget", salesTarget);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**创建每个子view的点击事件类型把该view数据传递到详情页
	 * @param view view 
	 * @param type 具体类型 详见以SALESTATISTIC_TYPE打头的常量
	 */
	private void createViewClickListener(View view,final int type){
		// type is captured when the listener is bound, but the matching data array is read only
		// when the header is clicked, so the latest refresh is always sent.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String dataTitle = "";
				JSONArray dataArray = null;
				Intent intent = new Intent(mContext, SaleDetailActivity.class);
				// VIS, SHARE and BROADBAND keep this 21; NUM overrides it with 20 and AMOUNT with
				// 22, and the value travels to the detail screen as the "type" extra.
				int dataType = 21; //默认是数量类别
				switch (type) {
				case SALESTATISTIC_TYPE_NUM:
					dataTitle = mContext.getString(R.string.SaleActivity_title_sale_num);
					dataArray = dailyOrderNumArray;
					dataType = 20;
					break;
				case SALESTATISTIC_TYPE_AMOUNT:
					dataTitle = mContext.getString(R.string.SaleActivity_title_sale_amount);
					dataArray = dailyOrderAmountArray;
					dataType = 22;
					break;
				case SALESTATISTIC_TYPE_VIS:
					dataTitle = mContext.getString(R.string.SaleActivity_title_sale_vis);
					dataArray = dailyVisArray;
					break;
				case SALESTATISTIC_TYPE_SHARE:
					dataTitle = mContext.getString(R.string.SaleActivity_title_sale_share);
					dataArray = dailyShareArray;
					break;
				case SALESTATISTIC_TYPE_BROADBAND:
					dataTitle = mContext.getString(R.string.SaleActivity_title_sale_broadband);
					dataArray = dailyBroadbandArray;
					break;
				default:
					break;
				}
				//没有数据的时候不跳转到详情页
				if (dataArray != null && dataArray.length()>0 ) {
					intent.putExtra("title", dataTitle);
					if(dataArray!=null){
						// The array is sent as its JSON text under "data"; SaleDetailActivity has
						// to parse it back.
						intent.putExtra("data", dataArray.toString());
					}
					intent.putExtra("type", dataType);
					mContext.startActivity(intent);
				}
			}
		});
	}
	/**网络请求回来的数据
	 * 
	 */
	private void initValue() {
		// The three ids come from shared preferences and are posted as form fields; a missing
		// preference goes in as whatever getStringValue returns.
		HashMap<String, String > hm=new HashMap<String, String>();
		String identityid = sharedPreferencesHelper.getStringValue("identityId");
		String storemasterid = sharedPreferencesHelper.getStringValue("storeMasterId");
		String storeid = sharedPreferencesHelper.getStringValue("storeid");
		hm.put("identityid", identityid);
		hm.put("storemasterid", storemasterid);
		hm.put("storeid", storeid);
		OkHttpUtils.post(mContext,"/StatisticServer/Statistic/ShopperDailySaleStatisticList",hm,new StringCallback() {
			@Override
			public void onResponse(String response) {
				// Stopping the refresh indicator first means it ends even when parsing below
				// throws.
				mPullScrollView.onRefreshComplete();
				if(response!=null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only ResultCode "1000" counts as success; any other code shows the
						// server's Message as a toast and leaves the existing charts unchanged.
						if("1000".equals(jsonObject.getString("ResultCode"))){
							dailyData(jsonObject);
						}else{
							Toast.makeText(mContext, jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				// Network failures only stop the indicator; earlier charts and arrays remain.
				super.onError(call, e);
				mPullScrollView.onRefreshComplete();
			}
		});
	}
	private void dailyData(JSONObject value){
		try {
			JSONObject jsonObject = value.getJSONObject("Data");
			// The text is cut at the first "%" and trimmed, so "85.5 %" becomes "85.5" and "85.5"
			// stays as is; it is shown again with one "%" appended.
			String target = jsonObject.getString("SaleCompleteProcess");
			if (target.contains("%")) {
				int posi = target.indexOf("%");
				salesTarget = target.substring(0, posi).trim();
			}else {
				salesTarget = target.trim();
			}
			// Empty text or a literal "null" from the server is shown as "0.00%".
			if (salesTarget==null||"".equals(salesTarget)||"null".equalsIgnoreCase(salesTarget)) {
				salesTarget ="0.00";
			}
			mSalesTarget.setText((new StringBuilder(String.valueOf(salesTarget))).append("%").toString());
			//销售数量
			dailyOrderNumArray = jsonObject.getJSONArray("DailyOrderNumList");
			dailyData(dailyOrderNumArray,SALESTATISTIC_TYPE_NUM);
			//销售金额
			dailyOrderAmountArray = jsonObject.getJSONArray("DailyOrderAmountList");
			dailyData(dailyOrderAmountArray,SALESTATISTIC_TYPE_AMOUNT);
			//到店客流
			dailyVisArray = jsonObject.getJSONArray("DailyVisitAmountList");
			dailyData(dailyVisArray,SALESTATISTIC_TYPE_VIS);
			//邀请分享客流
			dailyShareArray = jsonObject.getJSONArray("DailyShareVisitAmountList");
			dailyData(dailyShareArray,SALESTATISTIC_TYPE_SHARE);
			//宽带销售比例
			dailyBroadbandArray = jsonObject.getJSONArray("DailyBroadBandAmountList");
			dailyData(dailyBroadbandArray,SALESTATISTIC_TYPE_BROADBAND);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**@param value网络各种数据
	 * @param type  数据类型，参考常量SALESTATISTIC_TYPE
	 */
	private void dailyData(JSONArray value, final int type) {
		//下面所有代码都是需要参考网络数据。。不要随意改动获取数据的顺序和逻辑，请维护好这段代码
		try {
			// drawkey and drawvalue are parallel lists: index i holds a day label and that day's
			// value as text.
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			Date t = new Date();
			Double max = 0.0;
			// i runs from 9 down to 0, giving ten days in oldest-to-newest order and ending with
			// today; the L suffix keeps the millisecond product in long arithmetic.
			for (int i = 9; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - i * 86400000L);
				String temp = MUtil.getStringDate(yesterday.getTime());
				// tempdate is rebuilt from the formatted day string, and addDrawValue formats it
				// again with dataFormmatStr, so matching depends only on the day text and not the
				// time of day.
				Date tempdate = MUtil.strDate2ObjDate(dataFormmatStr, temp);
				// Labels use slashes; drawViewNew later drops the first five characters, so a
				// yyyy/MM/dd label shows as MM/dd.
				temp = temp.replaceAll("-", "/");
				drawkey.add(temp);
					// max carries the largest value found so far across the ten calls, starting
					// from 0.0.
					max = addDrawValue(drawvalue, value, type, tempdate, max);
				}
			//数据准备完毕后调用
			switch (type) {
			case SALESTATISTIC_TYPE_NUM:
				drawViewNew(order_view,drawkey,drawvalue,max);
				break;
			case SALESTATISTIC_TYPE_AMOUNT:
				drawViewNew(amount_view,drawkey,drawvalue,max);
				break;
			case SALESTATISTIC_TYPE_VIS:
				drawViewNew(visit_view,drawkey,drawvalue,max);
				break;
			case SALESTATISTIC_TYPE_SHARE:
				drawViewNew(share_view,drawkey,drawvalue,max);
				break;
			case SALESTATISTIC_TYPE_BROADBAND:
				drawViewNew(broadband_view,drawkey,drawvalue,max);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dailyNull(type);
			Toast.makeText(mContext, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**根据不同类型对应不同图表*/
	private void dailyNull(int type) {
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Date t = new Date();
		// max starts at 1.0 here, the same floor drawViewNew applies to 0.0, because every value
		// is zero.
		Double max = 1.0;
		for (int i = 9; i >= 0; i--) {
			Date yesterday = new Date(t.getTime() - i * 86400000L);
			String temp = MUtil.getStringDate(yesterday.getTime());
			// Unlike dailyData, these labels keep MUtil's own separators, since every value is
			// "0".
			drawkey.add(temp);
			drawvalue.add("0");
		}
		//数据准备完毕后调用
		switch (type) {
		case SALESTATISTIC_TYPE_NUM:
			drawViewNew(order_view,drawkey,drawvalue,max);
			break;
		case SALESTATISTIC_TYPE_AMOUNT:
			drawViewNew(amount_view,drawkey,drawvalue,max);
			break;
		case SALESTATISTIC_TYPE_VIS:
			drawViewNew(visit_view,drawkey,drawvalue,max);
			break;
		case SALESTATISTIC_TYPE_SHARE:
			drawViewNew(share_view,drawkey,drawvalue,max);
			break;
		case SALESTATISTIC_TYPE_BROADBAND:
			drawViewNew(broadband_view,drawkey,drawvalue,max);
			break;
		default:
			// Only an unknown type reaches here, so nothing is drawn and the error toast is shown.
			Toast.makeText(mContext, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**从网络数据获取同一类型的某天情况
	 * @param drawvalue 插入点
	 * @param orderjsonarray 数据来源
	 * @param date 某天
	 * @param max 最大值
	 * @return 最大值
	 * @throws JSONException
	 */
	private Double addDrawValue(ArrayList<String> drawvalue,JSONArray orderjsonarray, int type, Date date, Double max)throws JSONException {
		boolean iscontain = false;
		String containvalue = "";
		// Linear scan for the first entry whose SaleDate text equals the day; later entries with
		// the same date are ignored.
		for (int i = 0; i < orderjsonarray.length(); i++) {
			JSONObject itemjson = orderjsonarray.getJSONObject(i);
			String orderdate = itemjson.getString("SaleDate");
			String dateStr = new SimpleDateFormat(dataFormmatStr).format(date);
			if (dateStr.equals(orderdate)) {
				iscontain = true;
				// SaleAmount is read as a double and stored as text, so an integer amount of 3 is
				// added as "3.0".
				containvalue = String.valueOf(itemjson.getDouble("SaleAmount"));
				break;
			}
		}
		if (iscontain) {
			drawvalue.add(containvalue);
			if (max < Double.parseDouble(containvalue)) {
				max = Double.parseDouble(containvalue);
			}
		} else {
			// A day missing from the response is drawn as zero and never raises max.
			drawvalue.add("0");
		}
		// A Double is returned because the caller's max is a local reference that this method
		// cannot update in place.
		return max;
	}
	/**销售折线详细绑定
	 * @param v
	 * @param key 索引
	 * @param value 值
	 * @param max 最大值
	 */
	@SuppressWarnings("unchecked")
	private void drawViewNew(LinearLayout v, ArrayList<String> key,ArrayList<String> value, Double max) {
		try {
			item_view = (LinearLayout)v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			// A zero maximum is raised to 1.0; for example, ten zero values give max 1.0.
			if(max.equals(0.0)){
				max =1.0;
			}
			SalesChartView tu = (SalesChartView)item_view.findViewById(R.id.view_chart);
			ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
			ArrayList<String> arrayList = new ArrayList<String>();
			HashMap hashMap=new HashMap();
			double tmp=0;
			double temCount=0;
			// The same ten strings become chart points (short label plus value), running totals
			// and peak, and the text labels drawn on the chart.
			for (int i = 0; i < key.size(); i++) {
				mapList.add(new XYSeries(key.get(i).substring(5),Double.parseDouble(value.get(i))));
				double parseDouble = Double.parseDouble(value.get(i));
				if (parseDouble>tmp) {
					tmp = parseDouble;
				}
				temCount+=parseDouble;
				arrayList.add(String.valueOf(Double.parseDouble(value.get(i))));
			}
			// The average is the sum over the number of days, truncated to an int; values summing
			// to 25 over 10 days give 2.
			int valueSize =(int) (temCount/arrayList.size());
			// The chart total and height are 2.2 times the peak read from the values; a peak of 10
			// gives 22.0 and height 22.
			tu.setTotalvalue(tmp * 2.2);
			tu.setPjvalue(valueSize);
			tu.setMap(mapList);
			tu.setTextValues(arrayList);
			//背景
			tu.setMargint(5);
			tu.setMarginb(50);
			tu.setBheight((int) (tmp * 2.2));
			tu.setMstyle(SalesChartView.Mstyle.Line);
			tu.setC(0);
			//数量、分享、金额(整个背景、小块、画笔、线条、字体)
			switch (v.getId()) {
			case R.id.ll_my_sales_order_container:
				tu.setLineColor(Color.parseColor("#252525"));
				tu.setCirclerPaintColor(Color.parseColor("#FC5B5B"));
				tu.setRectBackGroundColor(Color.parseColor("#10FC5B5B"));
				tu.setLineStartColor(Color.parseColor("#FFB200"));
				tu.setLineEndColor(Color.parseColor("#FF3A3A"));
				tu.setType(2);
				tu.setTextRectBackGroundColor(Color.parseColor("#FC7676"));
				break;
			// Unlike the other four sections, the amount chart never calls setType(2).
			case R.id.ll_my_sales_amount_container:
				tu.setLineColor(Color.parseColor("#252525"));
				tu.setRectBackGroundColor(Color.parseColor("#3052A8F0"));
				tu.setCirclerPaintColor(Color.parseColor("#52A8F0"));
				tu.setTextRectBackGroundColor(Color.parseColor("#52A8F0"));
				tu.setLineStartColor(Color.parseColor("#74D1E4"));
				tu.setLineEndColor(Color.parseColor("#1D80D2"));
				break;
			case R.id.ll_my_sales_visit_container:
				tu.setLineColor(Color.parseColor("#252525"));
				tu.setRectBackGroundColor(Color.parseColor("#2061BA42"));
				tu.setCirclerPaintColor(Color.parseColor("#61BA42"));
				tu.setTextRectBackGroundColor(Color.parseColor("#61BA42"));
				tu.setLineStartColor(Color.parseColor("#AED728"));
				tu.setLineEndColor(Color.parseColor("#5B9C07"));
				tu.setType(2);
				break;
			case R.id.ll_my_sales_share_container:
				tu.setLineColor(Color.parseColor("#252525"));
				tu.setRectBackGroundColor(Color.parseColor("#FFF0F0"));
				tu.setCirclerPaintColor(Color.parseColor("#FB4E4E"));
				tu.setTextRectBackGroundColor(Color.parseColor("#FB4E4E"));
				tu.setLineStartColor(Color.parseColor("#FFB200"));
				tu.setLineEndColor(Color.parseColor("#FF3A3A"));
				tu.setType(2);
				break;
			case R.id.ll_my_sales_broadband_container:
				tu.setLineColor(Color.parseColor("#252525"));
				tu.setRectBackGroundColor(Color.parseColor("#10B863CB"));
				tu.setCirclerPaintColor(Color.parseColor("#B863CB"));
				tu.setTextRectBackGroundColor(Color.parseColor("#B863CB"));
				tu.setLineStartColor(Color.parseColor("#FF76DB"));
				tu.setLineEndColor(Color.parseColor("#B863CB"));
				tu.setType(2);
				break;
			default:
				break;
			}
			// postInvalidate asks the chart to redraw with the new settings, and it can be called
			// from any thread.
			tu.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**设置图片背景
	 * @param iv
	 * @param res 图片资源
	 */
	private void setImageViewIcon(ImageView iv, int res) {
		Drawable img = getResources().getDrawable(res);
		// The drawable becomes the view's background, so its size follows the view's bounds
		// instead of being scaled as image content.
		iv.setBackgroundDrawable(img);
	}
	
}
