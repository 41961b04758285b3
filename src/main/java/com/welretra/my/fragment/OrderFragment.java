/*
 * Shows one tab of the user's order list, lets the user act on each order, and drives the payment
 * flow that follows. GetOrderListAsyncTask loads pages of order JSON and reports back through
 * `handler`, which fills `jsonArray` for the MyListAdapter rows. Row buttons post order actions to
 * the server, start a delete task or open a payment-type dialog. `goPay` fetches payment data into
 * ORDER_PAY, and `runPay` hands it to the Alipay, UnionPay or WeChat client. Each wallet's outcome
 * comes back through `pay_handler`, `runUnionPayCallBack` or a stored code read in `onResume`; it
 * is reported with PayCallBackTask and then shown on PayResultActivity.
 */
package com.welretra.my.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.pay.PayOrder;
import com.chinamobile.yunnan.pay.PayType;
import com.chinamobile.yunnan.pay.ZTEPayFactory;
import com.chinamobile.yunnan.pay.alipay.WxPay;
import com.chinamobile.yunnan.task.DeleteOrderTask;
import com.chinamobile.yunnan.task.GetOrderListAsyncTask;
import com.chinamobile.yunnan.task.PayCallBackTask;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.PayTypeDialog;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welretra.bean.PayResultBean;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.activity.PayResultActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.activity.OrderInfoActivity;
import com.welretra.my.bean.MyOrderBean;
import com.welretra.my.bean.OrderInfoBean;
import com.welretra.my.widget.OrderInfoItem;
import com.welretra.ppshare.index.activity.CommentActivity;
import com.welretra.ppshare.store.activity.CommentListActivity;
import com.welretra.store.bean.OrderInfoGetOrderSuccess;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment shares all list, task and payment state through its fields, so the handler
 * callbacks, row listeners and payment callbacks must run on the main thread. The handlers are
 * built without a Looper, so they are tied to the thread that created the fragment, and EventBus
 * delivers on MAIN.
 */
public class OrderFragment extends Fragment implements OnClickListener {

	private PullToRefreshListView ll_pullview;
	private LinearLayout ll_null;
	private Context mContext;

	/**
	 * Holds every order row shown so far, in page order. The adapter reads it directly and the
	 * next page number is computed from its length.
	 */
	private JSONArray jsonArray = new JSONArray();
	private int page = 1;
	private int mSort = 1;
	/**
	 * Page size used to turn the row count into a page number. With 40 rows loaded the next
	 * request asks for page 40/20+1 = 3.
	 */
	private int pageAmount = 20;

	private MyListAdapter adapter = null;
	/**
	 * The tab's order filter, taken from the "sort" argument and passed to every list request. It
	 * also picks the empty-state image.
	 */
	private int mOrderType = 1;
	private final String ARG_KEY_SORT = "sort";
	/**
	 * The single in-flight list load. A non-null value blocks new loads from resumeView, pull-up
	 * and onEventMore, and the handler clears it on every message.
	 */
	private GetOrderListAsyncTask task = null;
	private DeleteOrderTask deleteOrderTask = null;
	private PayCallBackTask payCallBackTask = null;
	/**
	 * The list reload started after a delete succeeds. It is kept apart from `task` so that
	 * `stopAllTask` can still cancel it.
	 */
	private GetOrderListAsyncTask orderListTask = null;
	private AlertDialog.Builder builder;
	private ClipboardManager clip;
	private EditText inputServer;

	private ImageView nullImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_info, container,
				false);
		// Read once per view creation; status 4 rows only show the review and logistics pair when
		// this stored value is "5".
		IsDirectSaler = SharedPreferencesHelper.getInstance(getContext()).getStringValue("IsDirectSaler");
		mContext = getActivity();
		ll_pullview = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		this.nullImage = (ImageView) v.findViewById(R.id.null_image);
		// getArguments() must not be null here, or view creation throws.
		int sort = getArguments().getInt(ARG_KEY_SORT);
		mOrderType = sort;
		// Values 0 to 5 each get their own empty-state picture; any other value keeps the layout's
		// default image.
		if (mOrderType == 0) {
			this.nullImage.setImageResource(R.drawable.wallet_totalprofit_empty);
		} else if (mOrderType == 1) {
			this.nullImage.setImageResource(R.drawable.my_waitpay_empty);
		} else if (mOrderType == 2) {
			this.nullImage.setImageResource(R.drawable.my_logistic_empty);
		} else if (mOrderType == 3) {
			this.nullImage.setImageResource(R.drawable.order_empty);
		} else if (mOrderType == 4) {
			this.nullImage.setImageResource(R.drawable.my_buy_empty);
		} else if (mOrderType == 5) {
			this.nullImage.setImageResource(R.drawable.my_return_empty);
		}
		// Only tab 0 loads as soon as its view is built; other tabs wait for resumeView to be
		// called.
		if (sort == 0) {
			page = 1;
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			waitProgress = true;
			// The last argument 0 asks for a fresh first page. Its reply comes back as message 12
			// and replaces the whole list.
			task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType, 0);
			task.execute();
		}

		// Creates the dialog builder and input field eagerly, using mContext set above.
		inputServer = new EditText(mContext);
		builder = new Builder(mContext);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Cancels every task so that no reply reaches the handler after the views are gone.
		stopAllTask();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on each resume because the WeChat result is stored outside this fragment rather
		// than delivered to it.
		checkNeedWeixnPayCallBack();
	}
	
	/**
	 * The stored code 1 means no result is pending. Any other value is reported once, and then the
	 * code is set back to 1 so the next resume does not report it again. If runWeixinPayCallBack
	 * fails because ORDER_PAY is null, its error is caught, and the reset still runs.
	 */
	private void checkNeedWeixnPayCallBack(){
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		Log.i("weixin", "weixinErrCode = " + helper.getIntegerValue("weixinErrCode"));
		if(helper.getIntegerValue("weixinErrCode") == 1){
			return;
		}
		runWeixinPayCallBack(helper.getIntegerValue("weixinErrCode"));
		//初始化状态
		helper.putIntegerValue("weixinErrCode", 1);
		
	}

	/**
	 * Switches the tab filter and reloads from page 1. If a load is still running, the call does
	 * nothing, so the new type only takes effect on a later request.
	 */
	public void resumeView(int type) {
		mOrderType = type;
		page = 1;
		if (task == null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			waitProgress = true;
			task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType, 0);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds the list from the `jsonArray` field, which the handler has already replaced; the
	 * parameter is not read. An empty array shows the empty-state layout instead of the list.
	 */
	private void addOrderList(JSONArray ja) throws Exception {
		if (jsonArray.length() == 0) {
			ll_null.setVisibility(View.VISIBLE);
			ll_pullview.setVisibility(View.GONE);
		} else {
			ll_null.setVisibility(View.GONE);
			ll_pullview.setVisibility(View.VISIBLE);
			ll_pullview
					.setOnRefreshListener(new OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Asks for the page after the last full one. With 45 rows this gives
							// 45/20+1 = 3, so the partial page 3 is fetched again and
							// ReFlashOrderList overwrites its rows rather than duplicating them.
							page = (jsonArray.length() / pageAmount) + 1;
							if (task == null) {
								task = new GetOrderListAsyncTask(mContext,
										handler, page, mOrderType, 1);
								task.execute();
							}
						}
					});

			// A new adapter is made on every first-page load. Message 66 and 67 handling relies on
			// this adapter existing.
			adapter = new MyListAdapter(mContext);
			// Only pulling from the bottom triggers onRefresh, so the list only grows by appending
			// pages.
			ll_pullview.setMode(Mode.PULL_FROM_END);
			ListView actualListView = ll_pullview.getRefreshableView();
			actualListView.setHeaderDividersEnabled(false);
			actualListView.setFooterDividersEnabled(false);
			actualListView.setAdapter(adapter);
		}
	}

	/**
	 * Keeps the rows before the requested page and writes the new page after them. For page 3:
	 * index = (3-1)*20 = 40, rows 0 to 39 are copied, and the reply fills from 40 upward. Old rows
	 * past 39 are dropped, and a shorter reply leaves a shorter list.
	 */
	private void ReFlashOrderList(JSONArray ja) throws Exception {
		int index = (page - 1) * pageAmount;
		JSONArray temp = jsonArray;
		jsonArray = new JSONArray();
		int i;
		// temp.get(i) throws if the old list had fewer than `index` rows; the handler's catch then
		// stops all tasks.
		for (i = 0; i < index; i++) {
			jsonArray.put(i, temp.get(i));
		}
		for (i = 0; i < ja.length(); i++) {
			jsonArray.put(index++, ja.get(i));
		}
		// Requires the adapter made by addOrderList; this runs only for message 66, which follows
		// a pull-up or onEventMore that itself needs the list to have been shown.
		this.adapter.notifyDataSetChanged();
		this.ll_pullview.onRefreshComplete();
	}

	/**
	 * Renders `jsonArray` as order rows and wires each row's buttons to the action allowed in that
	 * order's status.
	 */
	public class MyListAdapter extends BaseAdapter {

		LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the row is not a JSON object, after printing the error.
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Row views are recycled, so every status branch below sets each button's visibility,
			// text and listener again.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater
						.inflate(R.layout.item_order, null);
				itemView.tv_consignee = (TextView) convertView
						.findViewById(R.id.tv_consignee);
				itemView.btn_chek_logistics = (Button) convertView
						.findViewById(R.id.chek_logistics);
				itemView.btn_pay = (Button) convertView
						.findViewById(R.id.btn_pay);
				itemView.btn_del = (Button) convertView
						.findViewById(R.id.btn_delete);
				itemView.ll_info = (LinearLayout) convertView
						.findViewById(R.id.ll_info);
				itemView.item = (OrderInfoItem) convertView
						.findViewById(R.id.item);
				itemView.tv_num = (TextView) convertView
						.findViewById(R.id.num);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.price);
				
				itemView.btnContainer = (RelativeLayout) convertView.findViewById(R.id.btn_container);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				final JSONObject json = jsonArray.getJSONObject(position);
				// Each bind re-parses the row JSON into a bean, and the click listeners capture
				// that bean and the raw JSON.
				final MyOrderBean.OrderDataBean obj = JSON.parseObject(json.toString(), MyOrderBean.OrderDataBean.class);
				obj.position = position;

				itemView.item.setTitle(obj.product);
				itemView.item.setPrice(obj.productPrice);
				itemView.item.setNum(obj.quantity);
				itemView.item.setImage(obj.productImage_300_300);
				itemView.item.setTags(obj.productAttrs);

				itemView.tv_price.setText("共" + obj.quantity + "件商品  合计:￥"
						+ obj.order_amount);

				itemView.item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								OrderInfoActivity.class);
						intent.putExtra("orderid", obj.id + "");
						intent.putExtra("order_type", obj.OrderStatus);
						intent.putExtra("orderNo", obj.orderNo_sub);
						startActivity(intent);

					}
				});

				// Reset on every bind because status 5 replaces this background with a transparent
				// colour on a recycled row. Statuses outside 0 to 5 match no branch and keep
				// whatever the recycled row showed.
				itemView.btn_del
						.setBackgroundResource(
								R.drawable.my_income_info_items_shape);
				if (obj.OrderStatus == 0) {
					itemView.btn_pay.setVisibility(View.INVISIBLE);
					itemView.btn_chek_logistics.setVisibility(View.INVISIBLE);
					itemView.btn_del.setVisibility(View.INVISIBLE);
					itemView.btnContainer.setVisibility(View.GONE);
				} else if (obj.OrderStatus == 1) {
					itemView.btnContainer.setVisibility(View.VISIBLE);
					itemView.btn_del.setTextColor(Color.parseColor("#ED2121"));
					// Order type 6 shows only a share button for a status 1 order. Other types get
					// cancel and pay buttons.
					if(obj.OrderType == 6){
						itemView.btn_del.setVisibility(View.VISIBLE);
						itemView.btn_pay.setVisibility(View.INVISIBLE);
						itemView.btn_chek_logistics.setVisibility(View.INVISIBLE);
						itemView.btn_del.setText("催付款");
						itemView.btn_del
								.setBackgroundResource(
										R.drawable.bg_solid_redline);
						itemView.btn_del.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The share and payment code read the chosen order from
								// ORDER_INFO, so it must be set before goShare or showPayDialog
								// runs.
								ORDER_INFO = json;
								goShare(null);
							}
						});
					}else{
						itemView.btn_del.setVisibility(View.VISIBLE);
						itemView.btn_pay.setVisibility(View.VISIBLE);
						itemView.btn_chek_logistics.setVisibility(View.INVISIBLE);
						
						itemView.btn_pay.setText("取消订单");
						itemView.btn_pay.setTextColor(Color.parseColor("#767676"));
						itemView.btn_pay
								.setBackgroundResource(
										R.drawable.my_income_info_items_shape);
						itemView.btn_pay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling uses the main order number, while the expedite and
								// confirm actions below use the sub-order number.
								showDelDialog(obj.orderNo);
							}
						});
						
						itemView.btn_del.setText("付款");
						itemView.btn_del
								.setBackgroundResource(
										R.drawable.bg_solid_redline);
						itemView.btn_del.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ORDER_INFO = json;
								showPayDialog();
							}
						});
					}
				} else if (obj.OrderStatus == 2) {
					itemView.btnContainer.setVisibility(View.VISIBLE);
					itemView.btn_chek_logistics
							.setVisibility(View.INVISIBLE);
					itemView.btn_pay.setVisibility(View.INVISIBLE);
					itemView.btn_del.setVisibility(View.VISIBLE);

					itemView.btn_pay.setText("申请退款");
					itemView.btn_pay.setTextColor(Color
							.parseColor("#767676"));
					itemView.btn_pay
							.setBackgroundResource(
									R.drawable.my_income_info_items_shape);
					itemView.btn_pay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							applyRefund(obj.orderNo);
						}
					});

					// 卖家未发货之前，买家可催发货
					itemView.btn_del.setText("催发货");
					itemView.btn_del
							.setBackgroundResource(
									R.drawable.bg_solid_redline);
					itemView.btn_del.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Posts the expedite request. The server's reply is shown as a
							// message, and the list is not reloaded.
							applySend(obj.orderNo_sub);
						}
					});
				} else if (obj.OrderStatus == 3) {
					itemView.btnContainer.setVisibility(View.VISIBLE);
					itemView.btn_chek_logistics.setVisibility(View.VISIBLE);
					itemView.btn_pay.setVisibility(View.GONE);
					itemView.btn_del.setVisibility(View.VISIBLE);

					itemView.btn_chek_logistics.setText("查看物流");
					
					itemView.btn_chek_logistics.setTextColor(Color.parseColor("#767676"));
					itemView.btn_chek_logistics.setBackgroundResource(R.drawable.my_income_info_items_shape);
					
					itemView.btn_chek_logistics.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							checkLogistics(obj.orderStatusUrl);
						}
					});

					itemView.btn_pay.setText("申请退款");
					
					itemView.btn_pay.setTextColor(Color.parseColor("#767676"));
					itemView.btn_pay.setBackgroundResource(R.drawable.my_income_info_items_shape);
					
					itemView.btn_pay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							applyRefund(obj.orderNo);
						}
					});

					// Order type 6 gets no confirm-receipt button once shipped; the logistics and
					// refund handlers are still set.
					if(obj.OrderType == 6){
						itemView.btn_del.setVisibility(View.GONE); 
					}else{
						itemView.btn_del.setVisibility(View.VISIBLE); 
						itemView.btn_del.setText("确认收货");
						itemView.btn_del
								.setBackgroundResource(
										R.drawable.bg_solid_redline);
						itemView.btn_del
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The list is not refreshed after confirming, so the row
										// keeps its old status until the next load.
										confirmReceive(obj.orderNo_sub);
									}
								});
					}
				} else if (obj.OrderStatus == 4) {
					itemView.btnContainer.setVisibility(View.VISIBLE);
					itemView.btn_pay.setVisibility(View.INVISIBLE);
					itemView.btn_chek_logistics
							.setVisibility(View.INVISIBLE);
					// This value is read from preferences in onCreateView. When it is not "5",
					// only a logistics button is shown, placed in the btn_del slot.
					if("5".equals(IsDirectSaler)){
						itemView.btn_del.setVisibility(View.VISIBLE);
						itemView.btn_del
								.setBackgroundResource(
										R.drawable.bg_solid_redline);
						itemView.btn_del
								.setTextColor(
										Color.parseColor("#ED2121"));
						// A reviewed order opens the comment list for its sub-order. Otherwise the
						// whole bean goes to CommentActivity as an extra, so it must be passable
						// through an Intent.
						if (obj.IsReviewed) {
							itemView.btn_del.setText("查看评价");
							itemView.btn_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getContext(), CommentListActivity.class);
									intent.putExtra("suborderno", obj.orderNo_sub);
									getContext().startActivity(intent);
								}
							});
						}else {
							itemView.btn_del.setText("写评价");
							itemView.btn_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getContext(), CommentActivity.class);
									intent.putExtra("obj", obj);
									getContext().startActivity(intent);
								}
							});
						}
						
						itemView.btn_pay.setVisibility(View.VISIBLE);
						itemView.btn_pay
								.setText("查看物流");
						itemView.btn_pay
								.setBackgroundResource(
										R.drawable.my_income_info_items_shape);
						itemView.btn_pay
							.setTextColor(
									Color.parseColor("#767676"));
						itemView.btn_pay
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										checkLogistics(obj.orderStatusUrl);
										
									}
								});
						
					}else {
						itemView.btn_del.setVisibility(View.VISIBLE);
						itemView.btn_del
								.setText("查看物流");
						itemView.btn_del
							.setTextColor(
									Color.parseColor("#767676"));
						itemView.btn_del
								.setBackgroundResource(
										R.drawable.my_income_info_items_shape);
						itemView.btn_del
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										checkLogistics(obj.orderStatusUrl);
										
									}
								});
						
					} 
				}else if (obj.OrderStatus == 5) {
					itemView.btnContainer.setVisibility(View.VISIBLE);
					itemView.btn_pay.setVisibility(View.INVISIBLE);
					itemView.btn_chek_logistics.setVisibility(View.INVISIBLE);

					itemView.btn_del.setVisibility(View.VISIBLE);
					itemView.btn_del.setBackgroundColor(Color.TRANSPARENT);
					// Return status picks the label. Any other value leaves the text from a
					// recycled row, and the empty listener makes the button inert.
					if (obj.ReturnStatus == 1 || obj.ReturnStatus == 2
							|| obj.ReturnStatus == 3) {
						itemView.btn_del.setText("退款中");
					} else if (obj.ReturnStatus == 4) {
						itemView.btn_del.setText("退款成功");
					} else if (obj.ReturnStatus == 5) {
						itemView.btn_del.setText("不予退款");
					}
					itemView.btn_del
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});

				}
		
				
			} catch (Exception e) {
				// A row whose JSON fails to parse still returns the recycled or freshly inflated
				// view, showing whatever it held before.
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the view's tag so that recycled rows skip findViewById.
		 */
		class ItemView {
			TextView tv_consignee;
			Button btn_del;
			Button btn_chek_logistics;
			Button btn_pay;
			OrderInfoItem item;
			LinearLayout ll_info;
			TextView tv_num, tv_price;
			RelativeLayout btnContainer;
		}

		protected void deleteOrder(String orderNo_sub) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("orderno", orderNo_sub);
			OkHttpUtils.getInstance();
			OkHttpUtils.post(getContext(), "/OrderServer/Order/CloseOrder", params, new StringCallback() {
				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
					obj.showErrorMsg();
				}
			});
		}

		/**
		 * The parameter carries the order's status URL, not an order number. WebViewActivity opens
		 * it through the "url" extra.
		 */
		protected void checkLogistics(String orderNo) {
			Intent intent = new Intent(getContext(),WebViewActivity.class);
			intent.putExtra("url",orderNo);
			getContext().startActivity(intent);
		}

		protected void confirmReceive(String orderNo_sub) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("suborderno", orderNo_sub);
			OkHttpUtils.getInstance();
			OkHttpUtils.post(getContext(), "/OrderServer/OrderFlow/ConfirmReceipt", params,
					new StringCallback() {
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
							obj.showErrorMsg();
						}
					});
		}

		protected void applySend(String id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("suborderno", id);
			OkHttpUtils.getInstance();
			OkHttpUtils.post(getContext(), "/OrderServer/OrderFlow/Expedite", params,
					new StringCallback() {
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
							obj.showErrorMsg();
						}
					});
		}

		/**
		 * The server expects "subOrderNo", but the row passes the main order number. Any parse
		 * failure in the reply shows a default error bean.
		 */
		protected void applyRefund(String id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("subOrderNo", id);
			OkHttpUtils.getInstance();
			OkHttpUtils.post(getContext(), "/OrderServer/OrderFlow/ApplyReturnBack", params,
					new StringCallback() {
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							try {
								VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
								obj.showErrorMsg();
							} catch (Exception e) {
								e.printStackTrace();
								new VPBaseBean().showErrorMsg();
							}
						}
					});
		}

		/**
		 * Confirms the cancel. The delete task reports back as message 44, which reloads page 1
		 * and shows the server message.
		 */
		private void showDelDialog(final String id ) {
			final CommonTipDialog mDialog = new CommonTipDialog(mContext);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
			mDialog.setNegativeBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
						runDeleteOrderTask(id);
					}
				}

				private void runDeleteOrderTask(String id) {
					ProgressDialogOperate.showProgressDialog(mContext,
							handler);
					// Marks the progress dialog as shown so that a failing reply, or message 0,
					// knows to close it.
					waitProgress = true;
					deleteOrderTask = new DeleteOrderTask(mContext, handler);
					String[] params = { id + "" };
					deleteOrderTask.execute(params);
				}
			});
			mDialog.show();
		}

	}
	/**
	 * Set in onCreateView from stored preferences. It is compared only with the string "5".
	 */
	public String IsDirectSaler;

	/**
	 * The order chosen by the last pay or share button. showPayDialog and the result screen read
	 * it, so it must be set first.
	 */
	private JSONObject ORDER_INFO = null;
	/**
	 * The last payment-info reply as a whole JSON object. All payment callbacks read its "Data"
	 * object and fail into their catch blocks while it is null.
	 */
	private JSONObject ORDER_PAY = null;
	/**
	 * True while the progress dialog opened by a load or delete is showing, so that only one path
	 * dismisses it.
	 */
	protected boolean waitProgress = false;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Cleared for every message, even errors, so that a new list load can start after any
			// reply.
			task = null;
			try {
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
					// Any reply carrying a body whose ResultCode is not 1000 shows its Message and
					// returns before the switch runs. No case below handles that reply, so the
					// progress dialog and the pull spinner are closed here.
					if (jsonObject.getInt("ResultCode") != 1000) {
						if (waitProgress) {
							ProgressDialogOperate.dismissProgressDialog();
							waitProgress = false;
						}
						ll_pullview.onRefreshComplete();
						Toast.makeText(mContext,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Messages 39, 44 and 208 read their body without a null check; a message with no
				// obj throws into the catch below, which stops all tasks.
				switch (msg.what) {
				case 0:
					if (waitProgress) {
						ProgressDialogOperate.dismissProgressDialog();
						waitProgress = false;
					}
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels every running task, which also frees the slots for the next retry.
					stopAllTask();
					break;
				case 12:
					ProgressDialogOperate.dismissProgressDialog();
					waitProgress = false;
					// A fresh first page replaces the whole list before the adapter is rebuilt.
					jsonArray = jsonObject.getJSONArray("Data");
					addOrderList(jsonArray);
					break;
				case 39:
					try {
						JSONObject json = new JSONObject(msg.obj.toString());
						json.getBoolean("result");
						Toast.makeText(mContext, json.getString("Message"),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					}
					break;
				case 66:
					JSONArray ja = jsonObject.getJSONArray("Data");
					// Message 66 carries the next page; the rows are merged from
					// (page-1)*pageAmount.
					ReFlashOrderList(ja);
					break;
				case 67:
					// A failed pull-up ends the spinner and keeps the rows already shown.
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 208:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					// Stores the payment reply and pays with the wallet last chosen in goPay
					// through mPayment.
					ORDER_PAY = jsonObject;
					runPay();
					break;
				case 209:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext,
							jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
				// Message 209 has no break, so after its toast it also runs this branch and stops
				// all tasks.
				case 155:
					stopAllTask();
					break;
				case 44: {
					// After a delete the list restarts from page 1 through `orderListTask`, so
					// `task` stays free; its reply arrives as message 12.
					page = 1;
					orderListTask = new GetOrderListAsyncTask(mContext,
							handler, page, mOrderType, 0);
					orderListTask.execute();
					Toast.makeText(mContext,
							jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					deleteOrderTask = null;
				}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// The inner catch swallows a second failure, such as getString after the fragment
				// is detached, so the handler itself never throws.
				try {
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				} catch (Exception e1) {
				}

			}
		}
	};

	/**
	 * Passed to the Alipay client in a WeakReference. Message 100 carries its result code in arg2
	 * and its text in obj.
	 */
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 100:
					// 支付宝支付结束
					runAliPayCallBack(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

    /**
     * The data parameter is not read. Title, image and link come from ORDER_INFO with optString,
     * so a missing key gives an empty string; if ORDER_INFO is null, the defaults above are kept.
     */
    protected void goShare(OrderInfoBean data) {
        String storeName = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("storeName");
        String title = "销售宝";
        String imageUrl = "";
        String url = "http://www.vendor.example";
        try {
            title = ORDER_INFO.optString("product");
            imageUrl = ORDER_INFO.optString("productImage_300_300");
            url = ORDER_INFO.optString("payurl");
        } catch (Exception e) {
        }
		VpShareUtils.share(getActivity(), getActivity().getSupportFragmentManager(), storeName, title, url, null, imageUrl, true);
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered on attach and unregistered on detach, so order events only reach the fragment
		// while it is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Triggered by any MyOrderBean.OrderDataBean posted on the bus. It only loads more if a list
	 * has been shown and no load is running.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMore(MyOrderBean.OrderDataBean bean) {
		// pulltorefresh 2.1.1 的 setRefreshing 不回调 onRefresh, 故在此发出与上拉相同的请求
		if (adapter != null && task == null) {
			ll_pullview.setRefreshing(true);
			// The same next-page rule as pull-up: with 20 rows this asks for page 2, and the reply
			// is handled as message 66.
			page = (jsonArray.length() / pageAmount) + 1;
			task = new GetOrderListAsyncTask(mContext, handler, page, mOrderType, 1);
			task.execute();
		}
	}

	private void shareOrder(String info, String img, String url, String phone, int id) {
	}
	
	/*
	 * 微信支付回调至此
	 * 0   支付成功
	 * -1  支付失败
	 * -2  用户取消
	 * 1   未操作
	 */
	private void runWeixinPayCallBack(int errorCode) {
		
		try {
			Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + errorCode);
			String msg = "";
			String status = "2";
			if(errorCode == 0){
				//支付成功
				msg = "支付成功";
				status = "1";
			}else if(errorCode == -1){
				//支付失败
				msg = "支付失败";
			}else if(errorCode == -2){
				//用户取消
				msg = "支付取消";
			}
			// Needs ORDER_PAY from an earlier goPay in the same fragment instance. After
			// recreation it is null, and the report is skipped with a printed error.
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// The parameters for PayCallBackTask go in a fixed order: pay number, tn, pay number,
			// status, amount, payment, local time, an empty slot, and the message. The WeChat path
			// sends an empty tn.
			String[] par = { value.getString("payOrdeNo"), "",
					value.getString("payOrdeNo"), status, value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "",
							msg };
			payCallBackTask.execute(par);
			
			showPayDialog(status, msg);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the payment-type picker for ORDER_INFO. Choosing 0 keeps the dialog open with a
	 * prompt, and WeChat (16) is refused when its app is not installed.
	 */
	public void showPayDialog() {
		try {
			final PayTypeDialog mDialog = new PayTypeDialog(mContext);
			// Reading the number before the dialog is built means a missing "orderNo" or null
			// ORDER_INFO stops the dialog from opening at all.
			final String Order_No = ORDER_INFO.getString("orderNo");
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog.payment == 0) {
						Toast.makeText(mContext, "请选择支付方式",
								Toast.LENGTH_SHORT).show();
					} else if(mDialog.payment == 16 && !isWeixinInstall()){
						Toast.makeText(mContext,
								R.string.ConfirmOrderActivity_no_weixin,
								Toast.LENGTH_SHORT).show();
						mDialog.cancel();
					} else {
						goPay(Order_No, mDialog.payment);
						mDialog.cancel();
					}
				}
			});
			mDialog.setNegativeBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payment type from the last goPay. It defaults to -1, so runPay reports that no payment
	 * method is available.
	 */
	int mPayment = -1;

	/**
	 * Asks the server for payment data. On a successful reply with non-empty Data it stores the
	 * reply in ORDER_PAY before checking Data.status, so the callbacks can still read it if
	 * payment does not start.
	 */
	protected void goPay(String order, int payment) {
		mPayment = payment;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderNo", order);
		params.put("payment", payment + "");
		OkHttpUtils.getInstance();
		OkHttpUtils.post(getActivity(), "/PayServer/Pay/GainPayInfo", params,
				new StringCallback() {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							OrderInfoGetOrderSuccess obj = JSON.parseObject(response, OrderInfoGetOrderSuccess.class);
							if (obj.isSuccess() && !obj.isEmpty(obj.Data)) {
								ORDER_PAY = new JSONObject(response);
                                // A Data.status other than 1000 shows the server's payReamrk as
                                // the error and does not open any wallet.
                                if (obj.Data.status != 1000) {
                                    obj.Message = obj.Data.payReamrk;
                                    obj.showErrorMsg();
                                } else {
                                    runPay();
                                }
                            } else {
                                obj.showErrorMsg();
                            }
						} catch (Exception e) {
							e.printStackTrace();
							new VPBaseBean().showErrorMsg();
						}
					}

				});

	}
	
	/**
	 * Builds a PayOrder from ORDER_PAY's Data and opens the wallet that matches mPayment: 14 for
	 * Alipay, 97 for UnionPay, 16 for WeChat. Any other value shows the no-payment message.
	 */
	private void runPay() {
		try {
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            // The amount is divided by 100, so payAmount 1999 becomes 19.99. Every key read with
            // getString must exist, or the catch shows the no-payment message.
            PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"),
                    value.getString("payTitle"), value.getDouble("payAmount") / 100,
                    value.getString("payReamrk"), "", PayType.ALIPAY,
                    value.getString("tn"), value.getString("frontUrl"),
                    value.getString("backUrl"));
            orderInfo.content = value.optString("Content");
            int type = mPayment;
            if (type == 14) {
                orderInfo.setPayType(PayType.ALIPAY);
                ZTEPayFactory.getPay(PayType.ALIPAY)
                        .pay(getActivity(), new WeakReference<Handler>(pay_handler), orderInfo, false);
            } else if (type == 97) {
                // UnionPay needs a non-empty tn; without one the server's payReamrk text is shown
                // and no payment starts.
                if (value.getString("tn") != null
                        && value.getString("tn").length() > 0) {
                    orderInfo.setPayType(PayType.UNIONPAY);
                    String tn = value.getString("tn");
                    orderInfo.setTn(tn);
                    // No handler is passed for UnionPay; its result comes back through the public
                    // runUnionPayCallBack.
                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
                } else {
                    Toast.makeText(mContext, value.getString("payReamrk"),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (type == 16) {// 微信支付
                sendPayReq(value);
            } else {
                Toast.makeText(mContext, getString(R.string.Pay_None),
                        Toast.LENGTH_SHORT).show();
            }

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ExtendData holds a JSON string nested inside Data; it is parsed again and handed to WxPay.
	 * The outcome comes back later through the stored code read in onResume.
	 */
	private void sendPayReq(JSONObject json) throws JSONException {
		
		JSONObject jsonParams = new JSONObject(json.getString("ExtendData"));
		
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		WxPay wxPay = new WxPay(getActivity(), api);
		wxPay.parseWxResult(jsonParams);
	}
	
	/**
	 * Creates and registers a WeChat API object on every call just to check whether the app is
	 * installed.
	 */
	private Boolean isWeixinInstall() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		return api.isWXAppInstalled();
	}

	/**
	 * Only Alipay result 9000 maps to status "1". msg.obj must be non-null, because its text is
	 * both sent to the server and shown on the result screen.
	 */
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "2";
			if (msg.arg2 == 9000) {
				status = "1";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"),
					value.getString("tn"), value.getString("payOrdeNo"),
					status, value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "",
					msg.obj.toString() };
			payCallBackTask.execute(par);
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes UnionPay's result string without regard to case. Null is treated as a failure, and an
	 * unrecognised value gives status "2" with an empty message.
	 */
	public void runUnionPayCallBack(String data) {
		// Prints the current call stack to the log without throwing.
		new Exception().printStackTrace();
		try {
			String msg = "";
			String status = "2";
			if (data == null) {
				msg = mContext.getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}

			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"),
					value.getString("tn"), value.getString("payOrdeNo"),
					status, value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "", msg };
			payCallBackTask.execute(par);

			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges ORDER_INFO's order fields with ORDER_PAY's payment fields into a PayResultBean and
	 * opens PayResultActivity. Both objects must be set, or the exception goes to the caller's
	 * catch.
	 */
	private void showPayDialog(String status,String info) throws Exception {
		new Exception().printStackTrace();
		// 跳转到支付结果页面
		JSONObject value = ORDER_PAY.getJSONObject("Data");
		String payId = value.getString("payOrdeNo");
        PayResultBean obj = JSON.parseObject(ORDER_INFO.toString(), PayResultBean.class);
        if (status.equals("1")) {
            obj.isSuccess = true;
        }
        obj.payId = payId;
        // Shows the amount in whole units as a plain string; for example 1999 becomes "19.99".
        obj.productPrice = value.getDouble("payAmount") / 100 + "";
        obj.orderNo = value.getString("payOrdeNo");
        obj.phoneNumber = value.optString("mobile");
        obj.deliveryAddress = value.optString("address");
        obj.consignee = value.optString("buyerName");
        VPLog.d("aaa", "status "+status +" msg"+info + "   ORDER_INFO " + ORDER_INFO.toString() + " obj" + obj.toString());
        Intent intent = new Intent(getActivity(), PayResultActivity.class);
        intent.putExtra("obj", obj);
        startActivity(intent);
	}

	/**
	 * Cancels the delete, list and pay-report tasks and nulls each one, so that null checks such
	 * as the one in resumeView can start new tasks.
	 */
	private void stopAllTask() {
		if (deleteOrderTask != null) {
			deleteOrderTask.cancel(true);
			deleteOrderTask = null;
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (orderListTask != null) {
			orderListTask.cancel(true);
			orderListTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
	}

}
