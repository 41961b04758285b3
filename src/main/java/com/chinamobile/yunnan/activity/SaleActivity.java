/*
 * Shows a sales statistics screen: three seven-day bar charts (daily orders, daily trade amount,
 * daily visits) and a rank percentage line. onCreate binds the title bar and the three chart
 * panels, then initValue starts three async tasks on a three-thread pool, each given the shared
 * handler. The handler switches on msg.what (20 orders, 21 visits, 22 amounts, 1020 to 1022 for
 * empty charts, 36 for the rank, 0 and 155 to stop the pool), stores the JSON and calls dailyData,
 * which builds seven day keys and values through addDrawValue and renders them with drawView. The
 * detail links pass the stored JSON to SaleDetailActivity, and onDestroy shuts the pool and clears
 * view backgrounds.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.DailyOrderAsyncTask;
import com.chinamobile.yunnan.task.DailyTuenoverAsyncTask;
import com.chinamobile.yunnan.task.DailyVisitAsyncTask;
import com.chinamobile.yunnan.util.HttpUtil;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.welretra.base.VpActivity;
import com.welretra.statistics.activity.SaleDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleActivity extends VpActivity implements View.OnClickListener {

	private static final String TAG = SaleActivity.class.getName();
	private TextView tvProfit;
	/**
	 * Last accepted response for each chart, set by the handler; each stays null until its message
	 * arrives, and the detail listeners show a "no record" toast while it is null.
	 */
	private JSONObject jsonOrder = null, jsonMoney = null, jsonPeoper = null;
	/**
	 * Top is kept so onDestroy can strip the title bar's children; ll_back is the back button
	 * container.
	 */
	LinearLayout Top, ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale);
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		TextView tvMiddle = (TextView) findViewById(R.id.tv_top_title);
		tvMiddle.setText(R.string.profit_statistical);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the back container is registered with this listener, so only its id is handled.
		switch (v.getId()) {
		case R.id.ll_back:
			SaleActivity.this.onBackPressed();
			break;
		}
	}


	private LinearLayout order_view;
	private LinearLayout item_view;
	private LinearLayout amount_view;
	private LinearLayout visit_view;
	private TextView date_view;
	private TextView text_view;
	private TextView image_view;
	private TextView title;
	private String today;
	private String day;

	private TextView ll_sales_order;
	
	/**
	 * The three panels share one child layout, so each child id is looked up inside its own panel.
	 * The title field is reused: first for the heading, then for the "all" link that gets the
	 * panel's listener.
	 */
	private void initView() {
		TextView name = (TextView) findViewById(R.id.tv_top100);
		tvProfit = (TextView) findViewById(R.id.tvProfit);

		// 日订单
		order_view = (LinearLayout) findViewById(R.id.ll_my_sales_order);
		order_view.setBackgroundColor(getResources().getColor(R.color.white));
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon(
				(ImageView) order_view.findViewById(R.id.iv_my_sales_title),
				R.drawable.myinfo_daily_order);
		title.setText(getString(R.string.SaleActivity_order_title));
		// title now points at the detail link; the earlier heading view keeps its text.
		title = (TextView) order_view.findViewById(R.id.ll_my_sales_detail);
		title.setText(getString(R.string.SaleActivity_order_all));
		title.setOnClickListener(orderListener);

		// 日交易金额
		amount_view = (LinearLayout) findViewById(R.id.ll_my_sales_amount);
		amount_view.setBackgroundColor(getResources().getColor(
				R.color.color_daily_trade));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon(
				(ImageView) amount_view.findViewById(R.id.iv_my_sales_title),
				R.drawable.myinfo_daily_trade);
		title.setText(getString(R.string.SaleActivity_amount_title));
		title = (TextView) amount_view.findViewById(R.id.ll_my_sales_detail);
		title.setText(getString(R.string.SaleActivity_amount_all));
		title.setOnClickListener(amountListener);

		// 日访问量
		visit_view = (LinearLayout) findViewById(R.id.ll_my_sales_visit);
		visit_view.setBackgroundColor(getResources().getColor(
				R.color.color_daily_access));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_title);
		setImageViewIcon(
				(ImageView) visit_view.findViewById(R.id.iv_my_sales_title),
				R.drawable.myinfo_daily_access);
		title.setText(getString(R.string.SaleActivity_visit_title));
		title = (TextView) visit_view.findViewById(R.id.ll_my_sales_detail);
		title.setText(getString(R.string.SaleActivity_visit_all));
		title.setOnClickListener(visitListener);

		ll_sales_order = (TextView) findViewById(R.id.ll_sales_order);
	}

	/**
	 * Sets the drawable as the view's background rather than its image content.
	 */
	private void setImageViewIcon(ImageView iv, int res) {
		Drawable img = getResources().getDrawable(res);
		iv.setBackgroundDrawable(img);
	}

	/**
	 * Sends the stored order JSON with type 20, the same code the handler uses for order data.
	 */
	private View.OnClickListener orderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_my_sales_detail:

				Intent order_intent = new Intent(SaleActivity.this,
						SaleDetailActivity.class);
				if (jsonOrder == null) {
					Toast.makeText(
							SaleActivity.this,
							getString(R.string.layout_activitysales_no_record),
							Toast.LENGTH_SHORT).show();
				} else {
					order_intent.putExtra("title",
							getString(R.string.SaleActivity_order_title));
					order_intent.putExtra("data", jsonOrder.toString());
					order_intent.putExtra("type", 20);
					SaleActivity.this.startActivity(order_intent);
				}

				break;
			}
		}
	};

	private View.OnClickListener amountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_my_sales_detail:

				// Amount detail uses type 22, matching the handler's amount code.
				if (jsonMoney == null) {
					Toast.makeText(
							SaleActivity.this,
							getString(R.string.layout_activitysales_no_record),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent amount_intent = new Intent(SaleActivity.this,
							SaleDetailActivity.class);

					amount_intent.putExtra("title",
							getString(R.string.SaleActivity_amount_title));
					amount_intent.putExtra("data", jsonMoney.toString());
					amount_intent.putExtra("type", 22);
					SaleActivity.this.startActivity(amount_intent);
				}

				break;
			}
		}
	};

	private View.OnClickListener visitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_my_sales_detail:

				// Visit detail uses type 21, matching the handler's visit code.
				if (jsonPeoper == null) {
					Toast.makeText(
							SaleActivity.this,
							getString(R.string.layout_activitysales_no_record),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent visit_intent = new Intent(SaleActivity.this,
							SaleDetailActivity.class);
					visit_intent.putExtra("title",
							getString(R.string.SaleActivity_visit_title));
					visit_intent.putExtra("data", jsonPeoper.toString());
					visit_intent.putExtra("type", 21);
					SaleActivity.this.startActivity(visit_intent);
				}

				break;
			}
		}
	};
	/**
	 * Three threads let the three daily tasks run at the same time. The field is set to null once
	 * shut down, so every shutdown site checks for null first.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);

	/**
	 * One progress dialog covers all three tasks; the first message to reach the handler dismisses
	 * it, whichever task sends it.
	 */
	private void initValue() {
		Date todayD = new Date();
		today = MUtil.getStringDate(todayD.getTime());

		ProgressDialogOperate.showProgressDialog(this,
				handler);

		// 订单
		new DailyOrderAsyncTask(SaleActivity.this, handler)
				.executeOnExecutor(threadPool);
		// 交易量
		new DailyTuenoverAsyncTask(SaleActivity.this, handler)
				.executeOnExecutor(threadPool);
		// 访问量
		new DailyVisitAsyncTask(SaleActivity.this, handler)
				.executeOnExecutor(threadPool);

		// get order value
		try {
			// The rank line comes from the "sales_json" extra of the launching intent; a malformed
			// string is only logged and tvProfit keeps its layout text.
			Bundle bundle = getIntent().getExtras();
			JSONObject json = new JSONObject(bundle.getString("sales_json"));
			GetSalesOrderForNew(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Draws an all-zero chart for the given type. max is 1.0 rather than 0.0, so drawView computes
	 * Height * 0 / 1 = 0 for each bar instead of dividing zero by zero.
	 */
	private void dailyNull(int type) {
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Date t = new Date();
		Double max = 1.0;
		// i runs from 6 down to 0, so keys go oldest first and today is last. 86400000 * 6 =
		// 518400000 still fits in an int.
		for (int i = 6; i >= 0; i--) {
			Date yesterday = new Date(t.getTime() - 86400000 * i);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}
		switch (type) {
		case 20:
			drawView(order_view, drawkey, drawvalue, max);
			break;
		case 21:
			drawView(visit_view, drawkey, drawvalue, max);
			break;
		case 22:
			drawView(amount_view, drawkey, drawvalue, max);
			break;
		default:
			Toast.makeText(this, getString(R.string.SaleActivity_data_error),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Expects the response's "Data" object. Any exception, including a null value when a message
	 * carries no obj, falls back to dailyNull and a data-error toast.
	 */
	private void dailyData(JSONObject value, int type) {
		try {
			JSONObject jsonObject = value.getJSONObject("Data");
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			// draw the last 7 days, today included
			Date t = new Date();
			// If no day matches, max stays 0.0 and drawView divides 0 by 0. Java casts the NaN
			// result to 0, so every bar ends up 0 high.
			Double max = 0.0;
			for (int i = 6; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - 86400000 * i);
				String temp = MUtil.getStringDate(yesterday.getTime());
				// The day string is parsed back with the same "yyyy-MM-dd" pattern used for the
				// order list's "day" field, so equals compares two parsed dates.
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max = addDrawValue(drawvalue, jsonObject, type, tempdate, max);
			}

			switch (type) {
			case 20:
				drawView(order_view, drawkey, drawvalue, max);
				break;
			case 21:
				drawView(visit_view, drawkey, drawvalue, max);
				break;
			case 22:
				drawView(amount_view, drawkey, drawvalue, max);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			dailyNull(type);
			Toast.makeText(this, getString(R.string.SaleActivity_data_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends one value for the given day and returns the updated maximum. Orders (20) and amounts
	 * (22) share "orderList", keyed by "day" in yyyy-MM-dd. Visits (21) use "dayvisits", keyed by
	 * "clickdate" in yyyy/MM/dd. The first matching entry wins, and a day with no entry gets "0".
	 * Example: an entry with "orders" 5 appends "5" and raises max from 3.0 to 5.0.
	 */
	private Double addDrawValue(ArrayList<String> drawvalue,
			JSONObject jsonObject, int type, Date date, Double max)
			throws JSONException {
		boolean iscontain = false;
		String containvalue = "";
		switch (type) {
		case 20:
		case 22:
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("day");
				Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd",
						orderdate);
				if (date.equals(objorderdate)) {
					iscontain = true;
					if (type == 20) {
						// Orders are read as int and amounts as double, so an amount of 12.5 is
						// stored as "12.5".
						containvalue = String.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						containvalue = String.valueOf(itemjson
								.getDouble("amount"));
					}
					break;
				}
			}
			break;
		case 21:
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson = jsonarray.getJSONObject(i);
				String clickdate = itemjson.getString("clickdate");
				Date clickd = MUtil
						.strDate2ObjDate("yyyy/MM/dd", clickdate);
				 if(date.equals(clickd)){
				iscontain = true;
				containvalue = String.valueOf(itemjson.getInt("clicks"));
				break;
				 }
			}
		}
				
				// max is only raised, never lowered, so after seven calls it holds the largest
				// value in the week.
				if (iscontain) {
					drawvalue.add(containvalue);
					if (max < Double.parseDouble(containvalue)) {
						max = Double.parseDouble(containvalue);
					}
				} else {
					drawvalue.add("0");
				}
				return max;
	}

	/**
	 * Reads a flat object whose keys are day strings. Its keys are sorted and copied into local
	 * lists, skipping "Count". Each of the last seven days is then looked up and drawn into the
	 * visit panel.
	 */
	private void dailyVisit(JSONObject jsonObject) {
		jsonPeoper = jsonObject;
		ArrayList<String> listkey = new ArrayList<String>();
		ArrayList<String> listvalue = new ArrayList<String>();
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		ArrayList<String> list = new ArrayList<String>();
		Iterator<String> iterator = jsonPeoper.keys();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		Collections.sort(list);
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			if (key != null && !key.equals("Count")) {
				listkey.add(key);
				try {
					listvalue.add(jsonObject.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			Date t = new Date();
			Double max = 0.0;
			for (int i = 6; i >= 0; i--) {
				Date yesterday = new Date(t.getTime() - 86400000 * i);
				String temp = MUtil.getStringDate(yesterday.getTime());
				drawkey.add(temp);
				// The day is searched in the whole JSON text. If getString then fails, the catch
				// below logs the error and nothing is drawn.
				if (jsonObject.toString().contains(temp)) {
					drawvalue.add(jsonObject.getString(temp));
					if (max < Double.parseDouble(jsonObject.getString(temp))) {
						max = Double.parseDouble(jsonObject.getString(temp));
					}
				} else {
					drawvalue.add("0");
				}
			}
			drawView(visit_view, drawkey, drawvalue, max);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void invisiableView(LinearLayout v) {
		item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
		item_view.setVisibility(View.GONE);
	}

	/**
	 * Fills seven fixed slots (text, date and bar views 1 to 7) in the panel's item row. Slot n
	 * shows value n, or "0" when the list is shorter. The date label drops the first five
	 * characters, turning "yyyy-MM-dd" into "MM-dd". key must have seven entries; otherwise get
	 * throws, the catch logs it, and the remaining slots keep their old content.
	 */
	private void drawView(LinearLayout v, ArrayList<String> key,
			ArrayList<String> value, Double max) {
		try {

			int valuesize = value.size();

			item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			String drawvalue = "";

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);

			// Bar space is 52% of the panel's current height, which is 0 if the panel has not been
			// laid out yet. Example: a 200px panel gives 104, so value 5 with max 10 makes a 52px
			// bar.
			int Height = (int) (v.getHeight() * 0.52);

			if (valuesize >= 1) {
				drawvalue = value.get(0);
			} else {
				drawvalue = "0";
			}
			text_view.setText(drawvalue);
			date_view.setText((key.get(0).substring(5)));
			// Bars below the week's maximum get the grey description colour, so the tallest bar
			// keeps its layout colour.
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			int h = (int) (Height * Double.parseDouble(drawvalue) / max);
			ViewGroup.LayoutParams p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
			if (valuesize >= 2) {
				drawvalue = value.get(1);
			} else {
				drawvalue = "0";
			}
			text_view.setText(drawvalue);
			date_view.setText((key.get(1).substring(5)));
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			if (valuesize >= 3) {
				drawvalue = value.get(2);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
			text_view.setText(drawvalue);
			date_view.setText((key.get(2).substring(5)));
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
			if (valuesize >= 4) {
				drawvalue = value.get(3);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
			text_view.setText(drawvalue);
			date_view.setText((key.get(3).substring(5)));
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
			if (valuesize >= 5) {
				drawvalue = value.get(4);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
			text_view.setText(drawvalue);
			date_view.setText((key.get(4).substring(5)));
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
			if (valuesize >= 6) {
				drawvalue = value.get(5);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
			text_view.setText(drawvalue);
			date_view.setText((key.get(5).substring(5)));
			if (Double.parseDouble(drawvalue) != max) {
				image_view
						.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
			if (valuesize >= 7) {
				drawvalue = value.get(6);
			} else {
				drawvalue = "0";
			}
			text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);
			text_view.setText(drawvalue);
			date_view.setText((key.get(6).substring(5)));
			// The seventh slot (today) has no colour check, so its bar keeps its existing
			// background.
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the order rank percentage taken from the sales JSON.
	 * 
	 * @param SALES_JSON sales data holding "myorderrate"
	 * @return the rate without the percent sign
	 */

	private String GetSalesOrderForNew(JSONObject SALES_JSON) {
		
		// Both the top-100 area and ll_sales_order open SalesOrderActivity; ll_sales_order must
		// already be bound by initView.
		LinearLayout ll_click_top100 = (LinearLayout) findViewById(R.id.ll_click_top100);
		ll_click_top100.setOnClickListener(new Top100ClickListener());
		ll_sales_order.setOnClickListener(new Top100ClickListener());
		// Returned unchanged if "myorderrate" is missing.
		String strMyRate = "0.0";
		try {
			strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("salesrank","strMyRate="+strMyRate);
			// Example: "12.5 %" becomes "12.5", and exactly one "%" is appended below.
			if(strMyRate.contains("%")){
				int posi = strMyRate.indexOf("%");
				strMyRate = strMyRate.substring(0, posi).trim();
			}else{
				strMyRate = strMyRate.trim();
			}
			String strs ="";
			strs = getString(R.string.layout_activitysale_rankbegin)
	        	 + strMyRate
	        	 +"%";
			int end = strs.length();
			SpannableStringBuilder style=new SpannableStringBuilder(strs);
			// Yellow covers everything from character 4 to the end, that is, the rate and "%"
			// after the first four characters of the rankbegin text.
			style.setSpan(new ForegroundColorSpan(Color.YELLOW),4,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvProfit.setText(style);
		} catch (JSONException e) {
			Log.i(TAG, "json parse error=" + e.getMessage());
			e.printStackTrace();
		}
		return strMyRate;
	}
	

	
	/**
	 * Works out a percentile from "myOrder" (rank) and "storesNumber" (total). Example: total 200
	 * and rank 11 give (200 - 10) / 200 * 100 = 95.0. Rank 0 gives 0, an empty total counts as 1,
	 * and a total of 0 leaves the percent at 0. Any exception is only logged.
	 */
	private void GetSalesOrder(JSONObject jsonObject) throws JSONException {
		try {
			LinearLayout ll_click_top100 = (LinearLayout) findViewById(R.id.ll_click_top100);
			ll_click_top100.setOnClickListener(new Top100ClickListener());
			ll_sales_order.setOnClickListener(new Top100ClickListener());
			double totalPerson = 1L;
			int myOrder = 1;
			if (jsonObject.getString("myOrder") != null) {
				myOrder = Integer.parseInt(jsonObject.getString("myOrder"));
			}
			double percent = 0L;
			String totalSales = jsonObject.getString("storesNumber");
			if (totalSales == null || "".equals(totalSales)) {
				totalPerson = 1;
			} else {
				totalPerson = Double.valueOf(totalSales);
			}
			
			 if (totalPerson != 0){
				 if(myOrder == 0){
					 percent = 0L;
				 }else{
					 percent = (totalPerson - (myOrder - 1))/ totalPerson
				     					* 100; 
				 }
				
			 }
			// Formats to one decimal place using the default locale.
			String s = String.format("%.1f", percent);
			
			String strs ="";
			strs = getString(R.string.layout_activitysale_rankbegin)
	        	 + s
	        	 +"%";
			int end = strs.length();
			SpannableStringBuilder style=new SpannableStringBuilder(strs);
			style.setSpan(new ForegroundColorSpan(Color.YELLOW),4,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvProfit.setText(style);
			
			
		} catch (Exception e) {
			Log.i(TAG, "json parse error=" + e.getMessage());
		}
	}

	/**
	 * Runs on the thread that created the activity. Every message first dismisses the progress
	 * dialog. A body whose ResultCode is not 1000 shows the server's Message and stops there.
	 * Otherwise msg.what picks the action.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			// This is only a warning when Wi-Fi is off; the message is still processed below.
			if (!HttpUtil.isWiFiActive(SaleActivity.this)) {
				Toast.makeText(
						SaleActivity.this,
						getString(R.string.Default_check_net_conact),
						Toast.LENGTH_SHORT).show();
			}
			String value = "";
			if (msg.obj != null) {
				value = msg.obj.toString();
			}

			JSONObject jsonobject = null;

			try {
				if (msg.obj != null) {
					jsonobject = new JSONObject(msg.obj.toString());
					if (jsonobject.getInt("ResultCode") != 1000) {
						Toast.makeText(SaleActivity.this,
								jsonobject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				switch (msg.what) {
				case 0:
					Toast.makeText(
							SaleActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// shutdown stops new tasks from being queued but lets running ones finish.
					if (threadPool != null && !threadPool.isShutdown()) {
						threadPool.shutdown();
						threadPool = null;
					}
					break;
				case 20:
					jsonOrder = jsonobject;
					dailyData(jsonobject, 20);
					break;
				case 21:
					// Visit data is stored for the detail link before drawing.
					jsonPeoper = jsonobject;
					dailyData(jsonobject, 21);
					break;
				case 22:
					jsonMoney = jsonobject;
					dailyData(jsonobject, 22);
					break;
				case 1020:
					// Codes 1020 to 1022 draw a zero chart for the type 20, 21 or 22 code minus
					// 1000.
					dailyNull(20);
					break;
				case 1021:
					dailyNull(21);
					break;
				case 1022:
					dailyNull(22);
					break;
				case 36:
					// Rank data from a task is handled like the intent's "sales_json".
					GetSalesOrderForNew(jsonobject);
					break;
				case 155:
					if (threadPool != null && !threadPool.isShutdown()) {
						threadPool.shutdown();
						threadPool = null;
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SaleActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				if (threadPool != null && !threadPool.isShutdown()) {
					threadPool.shutdown();
					threadPool = null;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {

		// The pool is shut down first so no new tasks start while views are released.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		// findViewById returns null for ids this title bar lacks; destroyView skips null views.
		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));
		Top.removeAllViews();
		Top.removeAllViewsInLayout();
		destroyView(ll_sales_order);
		// Only the chart rows are cleared; the panels themselves keep their colours.
		destroyView(order_view.findViewById(R.id.ll_my_sales_item));
		destroyView(amount_view.findViewById(R.id.ll_my_sales_item));
		destroyView(visit_view.findViewById(R.id.ll_my_sales_item));
		getResources().flushLayoutCache();
		super.onDestroy();
	}

	/**
	 * Acts only on views that have a background: it detaches the drawable's callback, drops the
	 * drawing cache and clears the background. System.gc is only a request. Exceptions are logged.
	 */
	private void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new instance is made for each clickable view; it opens SalesOrderActivity with no extras.
	 */
	class Top100ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SaleActivity.this,
					SalesOrderActivity.class);
			SaleActivity.this.startActivity(intent);

		}
	}
}
