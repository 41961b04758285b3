/*
 * Shows a sales dashboard: a completion percentage and four line charts loaded from the server.
 * runHttpData starts GetSaleStatisticListTask with the identity, store master and store ids read
 * from SharedPreferences; the task replies through handler, which closes the progress dialog and
 * routes message code 235 to onSaleStatisticList. Code 0 or a JSON parse error shows a timeout
 * toast and cancels the task. getSaleStatisticListTask is non-null while a request is outstanding,
 * and is cleared by onSaleStatisticList and stopAllTask. onDestroyView unbinds the views, then
 * cancels the task and drops queued handler messages so no late reply touches null fields.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetSaleStatisticListTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.TimeUtil;
import com.chinamobile.yunnan.widget.ChartViewUtils;
import com.db.chart.view.LineChartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welretra.base.BaseFragment;
import com.welretra.statistics.activity.RankingActivity;
import com.welretra.statistics.activity.SaleDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataFragment extends BaseFragment {
	protected static final String TAG = "MyDataFragment";
	@Bind(R.id.tv_SalesTarget)
	TextView mSalesTarget;
	@Bind(R.id.amount_btn)
	RelativeLayout mAmountBtn;
	@Bind(R.id.chart_visitor)
	LineChartView mChartVisitor;
	@Bind(R.id.shop_btn)
	LinearLayout mShopBtn;
	@Bind(R.id.chart_order)
	LineChartView mChartOrder;
	@Bind(R.id.visitor_btn)
	RelativeLayout mVisitorBtn;
	@Bind(R.id.clerk_btn)
	LinearLayout mClerkBtn;
	@Bind(R.id.share_btn)
	RelativeLayout mShareBtn;
	@Bind(R.id.pull_scrollview)
	PullToRefreshScrollView mPullScrollView;
	@Bind(R.id.chart_amount)
	LineChartView mChartAmount;
	@Bind(R.id.order_btn)
	RelativeLayout mOrderBtn;
	@Bind(R.id.chart_share)
	LineChartView mChartShare;
	private FragmentActivity mConextActivity;

	/**
	 * Acts as the in-flight guard: runHttpData starts a new request only while this is null.
	 */
	private GetSaleStatisticListTask getSaleStatisticListTask = null;
	/**
	 * Holds the last completion text with a trailing "%". It is empty until the first accepted
	 * reply and is passed to both ranking screens.
	 */
	private String salesTarget="";

	/**
	 * 处理销量统计任务返回的结果
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// A message without an object, as with a timeout, leaves jsonObject null. Only
				// code 235 reads it.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(
							mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// stopAllTask nulls the task field so the next pull can start a fresh request.
					// onRefreshComplete stops the pull indicator, which would otherwise keep
					// spinning.
					stopAllTask();
					mPullScrollView.onRefreshComplete();
					break;
				case 235:
					onSaleStatisticList(jsonObject);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				stopAllTask();
				mPullScrollView.onRefreshComplete();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mydata, container, false);
		// Binding must come before initView, because initView uses mPullScrollView.
		ButterKnife.bind(this, v);
		// mContext is set here, before any request or toast uses it.
		mContext = getActivity();
		mConextActivity=getActivity();
		initView(v);
		setToolbar(v, getString(R.string.view_bottom_my_data));
		return v;
	}

	/**
	 * 初始化界面
	 * 
	 * @param v
	 */
	private void initView(View v) {

		// Only pulling down from the top triggers a refresh.
		mPullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					// The indicator is not ended here. onSaleStatisticList or the handler's error
					// path ends it. If a task is already running, runHttpData does nothing and the
					// indicator stays until that task replies.
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 在这里处理刷新逻辑事件,切记:必须调用refreshView.onRefreshComplete();
						// 刷新完成调用
						runHttpData();
					}
				});
		// 隐藏图标
		v.findViewById(R.id.img_top_menu_logo).setVisibility(View.GONE);
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, after onCreateView has bound the charts the reply will fill.
		initValue();
	}

	private void initValue() {
		runHttpData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls the view fields. destroyValue then removes queued messages, so
		// handleMessage can never run against those nulls.
		ButterKnife.unbind(this);
		destroyValue();
	}
	
	/**
	 * 网络加载数据
	 */
	@SuppressWarnings("unchecked")
	private void runHttpData() {
		if (getSaleStatisticListTask == null) {
			// 显示加载数据对话框
			ProgressDialogOperate.showProgressDialog(mContext);
			// The task gets the handler and posts its outcome to it as a Message whose what code
			// selects the case in handleMessage.
			getSaleStatisticListTask = new GetSaleStatisticListTask(mContext,
					handler);
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
					.getInstance(mContext);
			String identityid = sharedPreferencesHelper.getStringValue("identityId");
			String storemasterid = sharedPreferencesHelper.getStringValue("storeMasterId");
			String storeid = sharedPreferencesHelper.getStringValue("storeid");

			// 参数：0.identityId,1.storeMasterId,2.storeId
			String[] params = { identityid, storemasterid, storeid };
			getSaleStatisticListTask.execute(params);
		}
	}

	/**
	 * 销量统计状态获取
	 * 
	 * @param value
	 * @throws JSONException
	 */
	private void onSaleStatisticList(JSONObject value) throws JSONException {
		// The guard is cleared as soon as a reply arrives, so the next refresh can start a new
		// task even if parsing below throws.
		getSaleStatisticListTask = null;
		// A reply is accepted only with ResultCode "1000" and a Data text that is not "null" and
		// is longer than five characters. An empty object "{}" has length 2 and is rejected.
		// Rejected replies only end the refresh; charts and text keep their old values.
		if (value.getString("ResultCode").equals("1000")&&!
				value.getString("Data").equalsIgnoreCase("null")&&
						value.getString("Data").length()>5) {
			
			//target
			String target = value.getJSONObject("Data").getString("SaleCompleteProcess");
			// Anything from the first "%" onward is dropped, then one "%" is appended. " 85.5 %"
			// becomes "85.5%", and "85" becomes "85%".
			if(target.contains("%")){
				int posi = target.indexOf("%");
				salesTarget = target.substring(0, posi).trim();
			}else{
				salesTarget = target.trim();
			}
			salesTarget = salesTarget + "%";
			mSalesTarget.setText(salesTarget);
			
			//4个折线图的数据
			JSONArray dailOrderNumArray = value.getJSONObject("Data").getJSONArray(
					"DailyOrderNumList");
			// 每日订单金额列表
			JSONArray dailOrderAmountArray = value.getJSONObject("Data")
					.getJSONArray("DailyOrderAmountList");
			// 每日到访客户数量列表
			JSONArray dailVisitAmountArray = value.getJSONObject("Data")
					.getJSONArray("DailyVisitAmountList");
			//每日邀约分享得积分记录列表
			JSONArray dailyShareVisitAmountList = value.getJSONObject("Data")
					.getJSONArray("DailyShareVisitAmountList");

			// The last argument selects which detail button gets a listener, so each array must
			// pair with its own chart and index.
			onLineChartView(mChartOrder, dailOrderNumArray,  0);
			onLineChartView(mChartAmount, dailOrderAmountArray,  1);
			onLineChartView(mChartVisitor, dailVisitAmountArray,  2);
			onLineChartView(mChartShare, dailyShareVisitAmountList,  3);
			
			
			
			mPullScrollView.onRefreshComplete();
			
	
		} else {
			mPullScrollView.onRefreshComplete();
		}
	}

	/**
	 * 根据当前销售类型，加载不同的折线图
	 * @param v
	 * @param jsonArray
	 * @param t
	 * @throws JSONException
	 */
	private void onLineChartView(LineChartView v, final JSONArray jsonArray, int t)
			throws JSONException {
		if (jsonArray != null && jsonArray.length() > 0) {
			// At most the first ten entries are plotted. An array of 25 gives 10 points; an array
			// of 4 gives 4. An empty or null array leaves the chart and its button listener
			// unchanged.
			int length = 10;
			if (jsonArray.length() <= 10) {
				length = jsonArray.length();
			}
			// orders holds the indices 0..length-1, passed to the chart helper together with the
			// labels and values.
			int[] orders = new int[length];
			String[] labels = new String[length];
			float[] values = new float[length];
			JSONObject json;

			switch (t) {

			// Every case reads the same keys, SaleDate and SaleAmount, for its points. The cases
			// differ only in the button and the extras they set.
			case 0:// 接单数
				for (int i = 0; i < length; i++) {
					orders[i] = i;
					json = jsonArray.getJSONObject(i);
					labels[i] = TimeUtil.strToDate(json
							.getString("SaleDate"));
					values[i] = Float.parseFloat(json
							.getString("SaleAmount"));

				}
				// 单击
				mOrderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SaleDetailActivity.class);
						intent.putExtra("title", getString(R.string.SaleActivity_order_title));
						intent.putExtra("data", jsonArray.toString());
						// The "type" extra tells SaleDetailActivity which kind of list it is
						// showing. Its values are interpreted there.
						intent.putExtra("type", 20);
						startActivity(intent);

					}
				});
				break;
			case 1:// 销售额
				for (int i = 0; i < length; i++) {
					orders[i] = i;
					json = jsonArray.getJSONObject(i);
					labels[i] = TimeUtil.strToDate(json
							.getString("SaleDate"));
					values[i] = Float.parseFloat(json
							.getString("SaleAmount"));

				}
				// 单击
				mAmountBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SaleDetailActivity.class);
						intent.putExtra("title", getString(R.string.SaleActivity_amount_title));
						intent.putExtra("data", jsonArray.toString());
						intent.putExtra("type", 22);
						startActivity(intent);

					}
				});
				break;
			case 2:// 到店数
				for (int i = 0; i < length; i++) {
					orders[i] = i;
					json = jsonArray.getJSONObject(i);
					labels[i] = TimeUtil.strToDate(json
							.getString("SaleDate"));
					values[i] = Float.parseFloat(json
							.getString("SaleAmount"));

				}
				// 单击
				mVisitorBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SaleDetailActivity.class);
						intent.putExtra("title", getString(R.string.SaleActivity_visit_title));
						intent.putExtra("data", jsonArray.toString());
						intent.putExtra("type", 21);
						startActivity(intent);

					}
				});
				break;
				
			case 3:// 分享
				for (int i = 0; i < length; i++) {
					orders[i] = i;
					json = jsonArray.getJSONObject(i);
					labels[i] = TimeUtil.strToDate(json
							.getString("SaleDate"));
					values[i] = Float.parseFloat(json
							.getString("SaleAmount"));

				}
				// 单击
				mShareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SaleDetailActivity.class);
						intent.putExtra("title", getString(R.string.SaleActivity_share_title));
						intent.putExtra("data", jsonArray.toString());
						intent.putExtra("type", 21);
						startActivity(intent);

					}
				});
				break;

			}
			// Drawing happens once after the switch, with arrays filled by whichever case ran. The
			// callers pass only 0 to 3.
			ChartViewUtils.onShowLineChartView(getActivity(), v, labels,
					values, orders);

		}

	}

	/**
	 * 店铺排行榜(商铺)
	 */
	@OnClick(R.id.shop_btn)
	void onShopRanking() {
		Intent intent = new Intent(mContext, RankingActivity.class);
		// Both ranking handlers open the same screen. This flag, true here and false for clerks,
		// selects the view.
		intent.putExtra("isShopRanking", true);
		intent.putExtra("salesTarget", salesTarget);
		startActivity(intent);
	}

	/**
	 * 店铺排行榜(店员)
	 */
	@OnClick(R.id.clerk_btn)
	void onClerkRanking() {
		Intent intent = new Intent(mContext, RankingActivity.class);
		intent.putExtra("isShopRanking", false);
		intent.putExtra("salesTarget", salesTarget);
		startActivity(intent);
	}

	/**
	 * 注销时使用
	 */
	private void destroyValue() {
		// 视图已解绑, 未返回的统计请求不再回来更新它
		stopAllTask();
		// A null token removes every pending message and runnable posted to this handler.
		handler.removeCallbacksAndMessages(null);
		ProgressDialogOperate.dismissProgressDialog();
	}

	/**
	 * 停止所有Task
	 */
	protected void stopAllTask() {

		// The field is nulled regardless of what cancel does, so a later runHttpData can start
		// afresh.
		if (getSaleStatisticListTask != null) {
			getSaleStatisticListTask.cancel(true);
			getSaleStatisticListTask = null;
		}

	}
}
