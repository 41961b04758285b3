/*
 * Shows a sales detail screen from three intent extras: "title", "data" (a JSON array of objects
 * with SaleDate and SaleAmount) and an int "type". onCreate sets up the title bar and views, then
 * posts initRunnable. That runnable calls initValue, which parses the array once. The chart path
 * runs dailyChartData, then addDrawValue for each of ten days, then drawViewNew, which configures
 * the SalesChartView. The list path runs dailyData, which fills the shared listkey/listvalue
 * fields that ListAdapter reads, so the adapter is attached only after dailyData. onDestroy
 * releases background drawables of title-bar views found under Top.
 */
package com.welretra.statistics.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.TimeUtil;
import com.chinamobile.yunnan.widget.ChartViewUtils;
import com.chinamobile.yunnan.widget.SalesChartView;
import com.db.chart.view.LineChartView;
import com.welretra.base.VpActivity;
import com.welretra.statistics.bean.XYSeries;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back button, and onClick dispatches on the view
 * id.
 */
public class SaleDetailActivity extends VpActivity implements
		View.OnClickListener {

	/**
	 * Holds the array parsed from the "data" extra; it is assigned in initValue.
	 */
	private JSONArray jsonArray = null;
	/**
	 * Read from the intent in initTitleBar and shown again by initView and drawView, so
	 * initTitleBar must run before initView.
	 */
	private String title = null;

	LinearLayout item_view = null;
	TextView text_view = null;
	/**
	 * listkey and listvalue are parallel lists: index i holds the SaleDate and SaleAmount strings
	 * of the i-th array element, and the adapter's row count comes from listkey alone.
	 */
	private List<String> listkey=new ArrayList<String>();
	private List<String> listvalue=new ArrayList<String>();
	/**
	 * A SaleDate only matches a chart day when it is written exactly in this pattern, with
	 * zero-padded month and day.
	 */
	private String dataFormmatStr="yyyy-MM-dd";
	private LineChartView mChartOrder;
	/**
	 * The custom chart that drawViewNew fills and styles; mChartOrder is only looked up here.
	 */
	private SalesChartView tu;
	private ListView listview;
	
	/**
	 * Kept so onDestroy can find the title-bar child views again.
	 */
	LinearLayout Top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);
		initTitleBar();
		initView();
		// The Handler is created on the main thread, so initRunnable runs there 199 ms after
		// onCreate, and the JSON work and drawing happen after onCreate has returned.
		Handler handler = new Handler();
        handler.postDelayed(initRunnable, 199);
	}

	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		title = this.getIntent().getStringExtra("title");

		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(title);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		item_view = (LinearLayout)findViewById(R.id.ll_my_sales_view);
		listview=(ListView) findViewById(R.id.listview);
		text_view = (TextView) findViewById(R.id.tv_sale_info_tag);
		text_view.setText(title);
		mChartOrder = (LineChartView) findViewById(R.id.chart_order);
		tu = (SalesChartView) findViewById(R.id.chart_order_container);
		
	}

	private void initValue() {
		try {
			// Any exception thrown while parsing or while attaching the adapter ends up here and
			// shows the network-data toast. If parsing fails, neither the chart nor the list is
			// filled.
			jsonArray= new JSONArray(this.getIntent().getStringExtra("data"));
			// Defaults to 0 when the extra is missing; the JSONArray overload of addDrawValue
			// accepts it but does not branch on it.
			int type = getIntent().getIntExtra("type", 0);
			//绘制图形
			dailyChartData(jsonArray, type);
			//绘制列表
			dailyData(jsonArray, type);
			// The adapter is created after dailyData so getCount sees the filled lists.
			listview.setAdapter(new ListAdapter(SaleDetailActivity.this));
		} catch (Exception e) {
			Toast.makeText(this, this.getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is handled; other ids fall through with no effect.
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		}

	}

	/**
	 * Builds ten chart points, one per calendar day ending today. Each day gets a label and the
	 * day's SaleAmount, or "0" if no element matches; the largest amount is tracked as max.
	 */
	private void dailyChartData(JSONArray value, int type) {
		try {
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();

			Date t = new Date();
			Double max = 0.00;
			// Counting i down from 9 to 0 orders the days oldest first. 86400000 ms is one day, so
			// i = 9 gives the day nine days before now.
			for (int i = 9; i >= 0; i--) {
				java.util.Date yesterday = new java.util.Date(t.getTime() - 86400000L * i);
				String temp = MUtil.getStringDate(yesterday.getTime());
				// The day string is parsed back with dataFormmatStr so addDrawValue can format it
				// and compare it as text.
				java.util.Date tempdate = MUtil.strDate2ObjDate(dataFormmatStr, temp);
				// drawViewNew later drops the first five characters, so a label of the form
				// yyyy/MM/dd shows as MM/dd on the axis.
				temp = temp.replaceAll("-", "/");
				drawkey.add(temp);
				max = addDrawValue(drawvalue, value, type, tempdate, max);
			}
			drawViewNew(drawkey, drawvalue,max);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, this.getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 给绘图数据赋值
	 */
	private Double addDrawValue(ArrayList<String> drawvalue, JSONArray orderjsonarray, int type,
			java.util.Date date, Double max) throws JSONException {
		// Scans the whole array for the first element whose SaleDate equals the formatted day. If
		// elements share a date, only the first is used. A missing SaleDate or SaleAmount key
		// throws JSONException, which dailyChartData catches before anything is drawn.
		boolean iscontain = false;
		String containvalue = "";
				for (int i = 0; i < orderjsonarray.length(); i++) {
					JSONObject itemjson = orderjsonarray.getJSONObject(i);
					String orderdate = itemjson.getString("SaleDate");
					SimpleDateFormat sdf = new SimpleDateFormat(dataFormmatStr);
					String dateStr = sdf.format(date);
					if (dateStr.equals(orderdate)) {
						iscontain = true;
						// A stored amount of 12.5 becomes "12.5" and is parsed back below to
						// update max.
						containvalue = String.valueOf(itemjson.getDouble("SaleAmount"));
						break;
					}
				}
		if (iscontain == true) {
			drawvalue.add(containvalue);
			if (max < Double.parseDouble(containvalue)) {
				max = Double.parseDouble(containvalue);
			}
		} else {
			drawvalue.add("0");
		}
		return max;
	}
	
	private void drawViewNew(ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			if (max.equals(0.00)) {
				max = 1.00;
			}
			
			ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
			ArrayList<String>arrayList = new ArrayList<String>();
			HashMap<String, Double> map = new HashMap<String, Double>();
			double tmp = 0;
			double temCount = 0;
			// Each point uses the label with its first five characters removed. tmp ends as the
			// largest value and temCount as the sum of all values.
			for (int i = 0; i < key.size(); i++) {
				mapList.add(new XYSeries(key.get(i).substring(5), Double.parseDouble(value.get(i))));
				double parseDouble = Double.parseDouble(value.get(i));
				if(parseDouble > tmp){
					tmp = parseDouble;
				}
				temCount += parseDouble;
				arrayList.add(Double.parseDouble(value.get(i)) + "");
			}
			
			// The average is truncated to an int: ten days summing to 25 give 2.
			int valueSize = (int) (temCount / arrayList.size());
			
			// The scale is 2.2 times the peak, so a peak of 100 sets a total of 220 and a bar
			// height of 220. If every day is 0, both are 0.
			tu.setTotalvalue(tmp * 2.2);
			tu.setPjvalue(valueSize);
			tu.setMap(mapList);
			tu.setTextValues(arrayList);
			tu.setMargint(5);
			tu.setMarginb(50);
			tu.setBheight((int)(tmp * 2.2));
			tu.setMstyle(SalesChartView.Mstyle.Line);
			tu.setC(0);
			tu.setLineColor(Color.parseColor("#252525"));
			tu.setCirclerPaintColor(Color.parseColor("#FC5B5B"));
			tu.setType(2);
			tu.setTextRectBackGroundColor(Color.parseColor("#FC7676"));
			tu.setRectBackGroundColor(Color.parseColor("#10FC5B5B"));
			// Requests a redraw with the new settings; it can be called from any thread.
			tu.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies every element in array order with no date filtering, so the list can hold more or
	 * fewer rows than the chart's ten days. If an element fails, the elements before it stay in
	 * the lists.
	 */
	private void dailyData(JSONArray jsonArray, int type) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemjson = jsonArray.getJSONObject(i);
				String orderdate = itemjson.getString("SaleDate");
				// Read with getString so the list shows the amount exactly as the JSON gave it.
				String addvalue = itemjson.getString("SaleAmount");
				listkey.add(orderdate);
				listvalue.add(addvalue);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 绘制折线图
	private void onLineChartView(LineChartView v, JSONArray jsonArray, int t) throws JSONException {
		// Takes at most the first ten elements in array order, not by date. labels and values keep
		// index i aligned with element i.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		} else {
			int length = 10;
				if (jsonArray.length() <= 10) {
					length = jsonArray.length();
				}
				int[] orders = new int[length];
				String[] labels = new String[length];
				float[] values = new float[length];
				for (int i = 0; i < length; i++) {
					orders[i] = i;
					JSONObject json = jsonArray.getJSONObject(i);
					labels[i] = TimeUtil.strToDate(json.getString("SaleDate"));
					// A non-numeric SaleAmount throws NumberFormatException, which this method
					// does not catch.
					values[i] = Float.parseFloat(json.getString("SaleAmount"));
				}
				ChartViewUtils.onShowLineChartView(SaleDetailActivity.this, v, labels, values, orders);
			
		}
	}

	/**
	 * Works on a JSONObject whose nested array depends on type. Type 21 reads "dayvisits"
	 * (clickdate in yyyy/MM/dd, clicks). Types 20 and 22 read "orderList" (day in yyyy-MM-dd, then
	 * orders or amount). Any other type finds nothing and appends "0".
	 */
	private Double addDrawValue(ArrayList<String> drawvalue, JSONObject jsonObject, int type, java.util.Date date,
			Double max) throws JSONException {
		boolean iscontain = false;
		String containvalue = "";
		switch (type) {
		case 21:
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson = jsonarray.getJSONObject(i);
				String clickdate = itemjson.getString("clickdate");
				java.util.Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				// Date.equals compares exact instants, so date must be the same midnight value
				// that the parse produces.
				if (date.equals(clickd)) {
					iscontain = true;
					containvalue = String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
		case 20:
		case 22:
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("day");
				java.util.Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				if (date.equals(objorderdate)) {
					iscontain = true;
					if (type == 20) {
						containvalue = String.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						containvalue = String.valueOf(itemjson.getDouble("amount"));
					}
					break;
				}
			}
			break;
		}

		if (iscontain == true) {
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
	 * Fills seven days, oldest first, all with "0". With max = 1, every bar height works out to 0
	 * and drawView never divides by zero.
	 */
	private void dailyNull() {
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();

		Date t = new Date();
		Double max = 1.00;
		for (int i = 6; i >= 0; i--) {
			java.util.Date yesterday = new java.util.Date(t.getTime() - 86400000L * i);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}
		drawView(item_view, drawkey, drawvalue, max);
	}

	// 绘图
	private void drawView(LinearLayout v, ArrayList<String> key, ArrayList<String> value, Double max) {
		try {
			// This local item_view shadows the field; it is the child found inside the passed
			// layout.
			LinearLayout item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			TextView t = (TextView) item_view.findViewById(R.id.ll_my_sales_title);
			t.setText(title);
			TextView text_view = (TextView) item_view.findViewById(R.id.ll_my_sales_text1);
			TextView date_view = (TextView) item_view.findViewById(R.id.ll_my_sales_date1);
			TextView image_view = (TextView) item_view.findViewById(R.id.ll_my_sales_image1);
			// getHeight returns 0 before the view has been laid out, which makes every computed
			// height 0.
			int Height = image_view.getHeight();
			int h;
			ViewGroup.LayoutParams p;
			String drawvalue;
			int size = value.size();

			if (!(size == 0)) {
				drawvalue = value.get(0);
			} else {
				drawvalue = "0";
			}
			text_view.setText(drawvalue);
			date_view.setText(key.get(0).substring(5));
			// Bars whose value differs from max get the description color, so only bars equal to
			// the maximum keep their own background.
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view.getLayoutParams();
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			TextView text_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_text2);
			TextView date_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_date2);
			TextView image_view1 = (TextView) item_view.findViewById(R.id.ll_my_sales_image2);
			Height = image_view1.getHeight();
			if (!(size == 0)) {
				drawvalue = value.get(1);
			} else {
				drawvalue = "0";
			}
			text_view1.setText(drawvalue);
			date_view1.setText(key.get(1).substring(5));
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view1.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view1.getLayoutParams();
			p.height = h;
			image_view1.setLayoutParams(p);
			image_view1.setVisibility(View.VISIBLE);

			TextView text_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_text3);
			TextView date_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_date3);
			TextView image_view2 = (TextView) item_view.findViewById(R.id.ll_my_sales_image3);
			Height = image_view2.getHeight();
			if (!(size == 0)) {
				drawvalue = value.get(2);
			} else {
				drawvalue = "0";
			}
			text_view2.setText(drawvalue);
			date_view2.setText(key.get(2).substring(5));
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view2.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view2.getLayoutParams();
			p.height = h;
			image_view2.setLayoutParams(p);
			image_view2.setVisibility(View.VISIBLE);

			TextView text_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_text4);
			TextView date_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_date4);
			TextView image_view3 = (TextView) item_view.findViewById(R.id.ll_my_sales_image4);
			Height = image_view3.getHeight();
			if (!(size == 0)) {
				drawvalue = value.get(3);
			} else {
				drawvalue = "0";
			}
			text_view3.setText(drawvalue);
			date_view3.setText(key.get(3).substring(5));
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view3.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view3.getLayoutParams();
			p.height = h;
			image_view3.setLayoutParams(p);
			image_view3.setVisibility(View.VISIBLE);

			TextView text_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_text5);
			TextView date_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_date5);
			TextView image_view4 = (TextView) item_view.findViewById(R.id.ll_my_sales_image5);
			Height = image_view4.getHeight();
			if (!(size == 0)) {
				drawvalue = value.get(4);
			} else {
				drawvalue = "0";
			}
			text_view4.setText(drawvalue);
			date_view4.setText(key.get(4).substring(5));
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view4.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view4.getLayoutParams();
			p.height = h;
			image_view4.setLayoutParams(p);
			image_view4.setVisibility(View.VISIBLE);

			TextView text_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_text6);
			TextView date_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_date6);
			TextView image_view5 = (TextView) item_view.findViewById(R.id.ll_my_sales_image6);
			Height = image_view5.getHeight();
			image_view5.setVisibility(View.VISIBLE);
			if (!(size == 0)) {
				drawvalue = value.get(5);
			} else {
				drawvalue = "0";
			}
			text_view5.setText(drawvalue);
			date_view5.setText(key.get(5).substring(5));
			if (!(Double.parseDouble(drawvalue) == max)) {
				image_view5.setBackgroundResource(R.color.default_text_description);
			}
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view5.getLayoutParams();
			p.height = h;
			image_view5.setLayoutParams(p);
			image_view5.setVisibility(View.VISIBLE);

			TextView text_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_text7);
			TextView date_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_date7);
			TextView image_view6 = (TextView) item_view.findViewById(R.id.ll_my_sales_image7);
			Height = image_view6.getHeight();
			if (!(size == 0)) {
				drawvalue = value.get(6);
			} else {
				drawvalue = "0";
			}
			// Unlike the other six slots, the seventh bar is never recolored.
			text_view6.setText(drawvalue);
			date_view6.setText(key.get(6).substring(5));
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view6.getLayoutParams();
			p.height = h;
			image_view6.setLayoutParams(p);
			image_view6.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 延迟加载数据
	private Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
			initValue();
		}
	};
	
	/**
	 * Binds rows from listkey and listvalue of the enclosing activity. getItem returns null and
	 * getItemId returns 0, so rows are identified only by position.
	 */
	public class ListAdapter extends BaseAdapter {
		
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listkey.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Inflates a row and its holder once, then reuses them through the view tag when the
			// list recycles convertView.
			if(convertView==null){
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales, null);
				//用这种方式获取需要控制显示的view
				itemView.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				itemView.tv_sales=(TextView)convertView.findViewById(R.id.tv_sales);
				
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView)convertView.getTag();
			}
			// Each text gets a leading space before the stored string.
			itemView.tv_time.setText(" "+listkey.get(position));
			itemView.tv_sales.setText(" "+listvalue.get(position));
			return convertView;
		}
		
		class ItemView{
			TextView tv_time;
			TextView tv_sales;
		}

	}
	@Override
	protected void onDestroy() {
		// Top is assigned in initTitleBar; each lookup may return null, which destroyView ignores.
		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));

		// Removes the title bar's children after their backgrounds have been released.
		Top.removeAllViews();
		Top.removeAllViewsInLayout();
		getResources().flushLayoutCache();
		super.onDestroy();
	}

	/**
	 * Does nothing for a null view or a view without a background. Otherwise it clears the
	 * drawable's callback so the drawable no longer refers to the view, drops the background and
	 * asks the VM to collect garbage. Exceptions are printed and do not stop onDestroy.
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

}
