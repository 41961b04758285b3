/*
 * Builds and submits the checkout order for one product or a list of shopping-cart items, then
 * starts payment and shows the payment result. Items come from the launching Intent in initIntent,
 * and initData turns them into rows, a running total and the `message` order fields; address and
 * discount screens return through onActivityResult, which rebuilds the top area and recalculates
 * the payable amount through moneyChanged. submit decides between a plain commit, an SMS-code step
 * and a verify-code dialog, and runCommitOrderTask posts the JSON built from `message`. The server
 * reply stored in orderObj picks the payment channel in goPay. Each channel's result comes back
 * through the handler, onActivityResult or a shared-preference flag read in onResume, and these
 * paths report status with notifyWeb and open PayResultActivity.
 */
package com.welretra.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.pay.PayOrder;
import com.chinamobile.yunnan.pay.PayType;
import com.chinamobile.yunnan.pay.ZTEPayFactory;
import com.chinamobile.yunnan.pay.alipay.WxPay;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.VerifyCodeDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welretra.base.VpActivity;
import com.welretra.bean.PayResultBean;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.activity.PayResultActivity;
import com.welretra.my.bean.ReceiveAddressBean;
import com.welretra.my.widget.OrderInfoItem;
import com.welretra.store.bean.ConfirmBean;
import com.welretra.store.bean.PayMessage;
import com.welretra.store.dialog.VerifyDialog;
import com.welretra.store.dialog.VerifyDialog.OnSelectedListener;
import com.welretra.store.widget.GoodesDetailAddress;
import com.welretra.store.widget.GoodsDetailExistBugTicket;
import com.welretra.store.widget.GoodsDetailNullExistBugTicket;
import com.welretra.store.widget.GoodsDetailTopIntegerTicket;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页面
 */
public class NewConfirmOrderActivity extends VpActivity implements OnClickListener {

	private TextView tvAddAddress;
	private GoodesDetailAddress goodesDetailAddress;
	private Button btnSubmit;

	private LinearLayout itemsContainer;
	private LinearLayout payWechar, payCard, payAli;
	private CheckBox payCbWechar, payCbCard, payCbAli;
	private TextView tvTotalPrice;
	private EditText etAddMessage;

	/**
	 * Order request fields filled in step by step (items in initData, receiver in the address
	 * methods, payment type in onClick, contact and note in getPayParamsMessage) and serialized by
	 * buildCommitOrderString.
	 */
	private PayMessage message = new PayMessage();

	/**
	 * Sum of unit price times quantity over all items; discounts never change it, so moneyChanged
	 * can always recompute from it.
	 */
	private double totalPrice;// 总金额

	/**
	 * Items of a single-product order, taken from the nested data list of the parsed ConfirmBean;
	 * set only when that list is non-empty.
	 */
	private List<ConfirmBean> mData;
	public static final int REQUEST_CODE = 100;
	public static final int REQUEST_CODE_ADD_ADDRESS = 200;
	/**
	 * Items of a cart order, one ConfirmBean per element of the Intent's JSON array.
	 */
	private List<ConfirmBean> mDatas;
	/**
	 * skuid and id hold the values of the last item passed to setItemFromData and are sent to
	 * AddBugInfoActivity when the address row is tapped.
	 */
	private int skuid;
	private String id;
	/**
	 * Set once per item in initData, so it ends up holding the last item's virtual_type; that
	 * single value is sent for every product and as an order parameter.
	 */
	private String pVirtualType;// 是否虚拟商品
	/**
	 * These two Intent extras are sent unchanged as idCard and contract_tel in runCommitOrderTask.
	 */
	private String mIDCard = "";
	private String mTelNum = "";
	private boolean isFromShoppingCart;
	/**
	 * Becomes true once any address is shown, through setDefaultAddress or addTopAddress; submit
	 * refuses to go on while it is false.
	 */
	private boolean haveDefaultAddress;
	private SharedPreferencesHelper helper;

	private VerifyDialog verifyDialog;
	
	private LinearLayout topConatiner;
	
	/**
	 * Receives results from outside the activity: it is handed to VerifyCodeDialog in submit and,
	 * as a weak reference, to the PayType.ALIPAY pay call in goPay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				// Commits the order without an SMS code.
				case 220:
					runCommitOrderTask(null);
					break;
				// Treated as a payment result message; runAliPayCallBack reads its arg2 and obj.
				case 100:
					runAliPayCallBack(msg);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Callback of the SMS-code dialog opened by sendSMScode; only confirmation leads to a commit,
	 * and cancelling leaves the order uncommitted.
	 */
	private OnSelectedListener listener = new OnSelectedListener() {

		@Override
		public void onOk(String code) {
			// The dialog is closed before the request so the entered code is sent once as SmsCode.
			verifyDialog.dismiss();
			runCommitOrderTask(code);
		}

		@Override
		public void onCancle() {
			
		}
	};
	/**
	 * Request code whose result carries a "pay_result" string for the PayType.UNIONPAY flow;
	 * onActivityResult handles it whatever the result code.
	 */
	private static final int RESULT_UNIPAY = 10;
	/**
	 * Result shown by PayResultActivity; consignee, phone and address are filled when the address
	 * is set, and success, price and order number are filled by the commit and callback paths.
	 */
	private PayResultBean resultBean = new PayResultBean();
	/**
	 * Parsed reply of the last CommitOrder call; every payment callback and notifyWeb do nothing
	 * while it or its Data is null.
	 */
	private com.welretra.store.bean.PayResultBean orderObj;
	private String pay_username = "";
	private String pay_usertel = "";
	
	/**
	 * Discount rows added to topConatiner after an address is chosen; addTopAddress clears all
	 * three before rebuilding so that moneyChanged deducts only rows that are on screen.
	 */
	private GoodsDetailExistBugTicket attachedView;
	private GoodsDetailExistBugTicket buyTicketView;
	private GoodsDetailTopIntegerTicket integralView;
	private GoodsDetailNullExistBugTicket goodsDetailNullExistBugTicket;
	/**
	 * True when the chosen address result has neither points nor e-coupons above zero; submit then
	 * skips the SMS-code step.
	 */
	private boolean isIntegralEmpty = false;
	/**
	 * Whole parsed bean of a single-product order, read for its IsIntegra, IsCoupon and CostPrice
	 * flags; it stays null for cart orders.
	 */
	private ConfirmBean theData;
	/**
	 * Payable amount after discounts as last computed by moneyChanged; submit compares it with
	 * zero to detect a fully covered order.
	 */
	private double currentPrice;
	
	/**
	 * Recomputes the payable amount from scratch on every change and ignores the passed value.
	 * Example: total 28.00, ticket reduction 5, points reduction 10 and a checked attached item of
	 * 3 give 10.00, shown as "¥10.00".
	 */
	private GoodsDetailTopIntegerTicket.OnMoneyChanged moneyChanged = new GoodsDetailTopIntegerTicket.OnMoneyChanged() {
		@Override
		public void onChanged(double money) {
			// 每次都从总额开始重新扣减各项优惠
			try {
				currentPrice = totalPrice;// 还原到原始状态
				if (buyTicketView != null) {
					// 券的计算
					currentPrice -= buyTicketView.getReduceMoney();
				}
				if (integralView != null) {
					// 积分的计算
					currentPrice -= integralView.getReduceMoney();
				}
				// The attached amount is read from receiveAddressBean, which onActivityResult sets
				// before the attached view is created.
				if(attachedView != null && attachedView.mCheckBox.isChecked()) {
					// attachedView是否选择计算,如果选中后才做处理,否则忽略
					currentPrice -= receiveAddressBean.attachedBean.Amount;
				}
				// Reductions larger than the total never show a negative amount; for example 28.00
				// minus 30.00 shows "¥0.00".
				if (currentPrice <= 0) {
					tvTotalPrice.setText("¥" + "0.00");
					return;
				}
				// Pattern "#0.00" keeps at least one integer digit and exactly two decimals, so
				// 0.5 becomes "0.50".
				DecimalFormat df = new DecimalFormat("#0.00");
				String formatString = df.format(currentPrice);
				tvTotalPrice.setText("¥" + formatString);
			} catch (Exception e) {
				return;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_new_confirm_layout);
		initPublicTitle();
		initIntent();
		// Views are bound and filled only when the Intent held usable items; otherwise only a
		// toast is shown and the page stays empty.
		if ((isFromShoppingCart && mDatas != null && mDatas.size() > 0) || (!isFromShoppingCart && mData != null)) {
			initView();
			initOnclick();
			initData();
		} else {
			Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the item data and extras from the launching Intent; the "isFromShoppingCart" flag
	 * chooses between a JSON array of items and a single bean holding a nested list.
	 */
	private void initIntent() {
		String jsonString = getIntent().getStringExtra("data");
		mIDCard = getIntent().getStringExtra("IDcard");
		mTelNum = getIntent().getStringExtra("phonenum");
		isFromShoppingCart = getIntent().getBooleanExtra("isFromShoppingCart", false);
		// Each array element is parsed with ConfirmBean.parser; a failure stops the loop, so items
		// parsed before it stay in mDatas.
		if (isFromShoppingCart) {
			mDatas = new ArrayList<ConfirmBean>();
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int length = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ConfirmBean parseObject = ConfirmBean.parser(jsonObject);
					mDatas.add(parseObject);
				}
			} catch (Exception e) {
				// A parse failure only logs; onCreate then checks whether mDatas ended up empty.
				e.printStackTrace();
			}
		} else {
			// The bean is parsed with fastjson; theData and mData are set together, only when its
			// nested list has items.
			ConfirmBean data = JSON.parseObject(jsonString, ConfirmBean.class);
			if (data != null && data.data != null && data.data.size() > 0) {
				this.theData = data;
				mData = data.data;
			}
		}
	}

	/**
	 * Adds one OrderInfoItem row per item, accumulates totalPrice through setItemFromData and
	 * records each item in message.goodArray before showing the starting total.
	 */
	private void initData() {
		if (isFromShoppingCart || mData == null) {
			VPLog.d("result", "size" + mDatas.size());
			for (int i = 0; i < mDatas.size(); i++) {
				ConfirmBean bean = mDatas.get(i);
				OrderInfoItem item = new OrderInfoItem(this);
				setItemFromData(bean, item);
				// Every row but the last shows a divider line.
				item.isShowLine(i != mDatas.size() - 1);
				itemsContainer.addView(item);
				// Each item overwrites pVirtualType, so the last item's value is kept.
				pVirtualType = bean.virtual_type + "";
				PayMessage.GoodMessage goodMessage = new PayMessage.GoodMessage();
				goodMessage.productId = bean.goodsid;
				goodMessage.quantum = bean.goodsnum;
				goodMessage.skuId = bean.skuid;
				goodMessage.storeId = bean.storeid;
				goodMessage.unitPrice = bean.currentPrice;
				// Keys are the item indexes as strings ("0", "1", ...); buildOrderProductJsonArray
				// iterates them to build the product list.
				message.goodArray.put(i + "", goodMessage);
			}

		} else {
			for (int i = 0; i < mData.size(); i++) {
				ConfirmBean bean = mData.get(i);
				OrderInfoItem item = new OrderInfoItem(this);
				setItemFromData(bean, item);
				item.isShowLine(i != mData.size() - 1);
				itemsContainer.addView(item);
				pVirtualType = bean.virtual_type + "";
				PayMessage.GoodMessage goodMessage = new PayMessage.GoodMessage();
				goodMessage.productId = bean.goodsid;
				goodMessage.quantum = bean.goodsnum;
				goodMessage.skuId = bean.skuid;
				goodMessage.storeId = bean.storeid;
				goodMessage.unitPrice = bean.currentPrice;
				message.goodArray.put(i + "", goodMessage);
			}
		}

		// For example a total of 28 is shown as "¥28.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		String formatString = df.format(totalPrice);
		tvTotalPrice.setText("¥" + formatString);
	}

	/**
	 * Fetches the address book from the server and shows the first entry marked as default, if
	 * there is one.
	 */
	private void initAddress() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/StoreServer/Store/GainBook", hashMap, new StringCallback() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				ReceiveAddressBean obj = JSON.parseObject(response, ReceiveAddressBean.class);
				// Nothing changes on screen when the call fails, the list is empty or no entry is
				// marked default.
				if (obj.isSuccess() && !obj.isEmpty(obj.Data)) {
					// 如果控件中有默认,显示
					ReceiveAddressBean setDefault = isSetDefault(obj.Data);
					if (setDefault != null) {
						setDefaultAddress(setDefault);
					}
				}
			}
		});
	}

	/**
	 * Replaces the top area with an address row filled from an address-book entry and copies the
	 * receiver fields into message and resultBean.
	 */
	protected void setDefaultAddress(ReceiveAddressBean bean) {
		haveDefaultAddress = true;
		topConatiner.removeAllViews();
		goodesDetailAddress = new GoodesDetailAddress(this);
		goodesDetailAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row behaves like tapping tvAddAddress, opening the address screen
				// for REQUEST_CODE.
				NewConfirmOrderActivity.this.onClick(tvAddAddress);
			}
		});
		topConatiner.addView(goodesDetailAddress);
		
		// 添加默认收货地址
		goodesDetailAddress.setTvName(bean.receiveUserName);
		goodesDetailAddress.setTvPhone(bean.receiveUserTel);
		// Province, city, area and street are joined without separators, and the same joined text
		// is sent as deliveryAddress.
		goodesDetailAddress.setTvAddress(bean.provice + bean.city + bean.deliveryArea + bean.deliveryAddress);
		message.receiveUserName = resultBean.consignee = bean.receiveUserName;
		message.receiveUserTel = resultBean.phoneNumber = bean.receiveUserTel;
		message.province = bean.provice;
		message.city = bean.city;
		message.deliveryArea = bean.deliveryArea;
		message.deliveryAddress = resultBean.deliveryAddress = bean.provice + bean.city + bean.deliveryArea + bean.deliveryAddress;
		message.deliveryZip = bean.deliveryZip;
	}

	/**
	 * Returns the first entry whose isdefult equals 1, or null when none does or the list is
	 * empty.
	 */
	protected ReceiveAddressBean isSetDefault(List<ReceiveAddressBean> data) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isdefult == 1) {
				return data.get(i);
			}
		}
		return null;
	}

	/**
	 * Fills one row from a bean and adds price times quantity to totalPrice, so calling it twice
	 * for the same bean counts the item twice.
	 */
	private void setItemFromData(ConfirmBean bean, OrderInfoItem item) {
		// Overwritten for each item, so the last item's id and skuid remain.
		this.id = bean.id;
		this.skuid = bean.skuid;
		item.setImage(bean.img_url);
		item.setTitle(bean.title);
		item.setPrice(bean.currentPrice);
		item.setNum(bean.goodsnum);
		item.setTags(getAttr(bean));

		// Example: currentPrice 12.5 with goodsnum 2 adds 25.0.
		totalPrice += bean.currentPrice * bean.goodsnum;
	}

	/**
	 * Builds the attribute label, skipping any part whose title is empty. Example: color
	 * "Color"/"Red", package "Pack"/"Box" and unit "Unit"/"Piece" give "Color Red\t\t\tPack
	 * Box\nUnit Piece".
	 */
	private String getAttr(ConfirmBean bean) {
		String attr = "";
		if (!TextUtils.isEmpty(bean.color_title)) {
			attr += bean.color_basetitle + " " + bean.color_title;
		}
		if (!TextUtils.isEmpty(bean.package_title)) {
			attr += "\t\t\t" + bean.package_basetitle + " " + bean.package_title;
		}
		if (!TextUtils.isEmpty(bean.unit_title)) {
			attr += "\n" + bean.unit_basetitle + " " + bean.unit_title;
		}
		return attr;
	}

	/**
	 * Routes taps on the add-address text, the three payment rows and the submit button to
	 * onClick.
	 */
	private void initOnclick() {
		tvAddAddress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		payWechar.setOnClickListener(this);
		payCard.setOnClickListener(this);
		payAli.setOnClickListener(this);

		btnSubmit.setOnClickListener(this);
	}

	private void initView() {
		setTitle("确认订单");
		// The dialog is created once here and reused by sendSMScode for every SMS-code request.
		verifyDialog = new VerifyDialog(this,listener);
		helper = SharedPreferencesHelper.getInstance(this);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		topConatiner = (LinearLayout) findViewById(R.id.top_conatiner);
		tvAddAddress = (TextView) findViewById(R.id.tv_add_address);

		itemsContainer = (LinearLayout) findViewById(R.id.items_container);

		payWechar = (LinearLayout) findViewById(R.id.pay_wechar);
		payCbWechar = (CheckBox) findViewById(R.id.pay_cb_wechar);
		payCbCard = (CheckBox) findViewById(R.id.pay_cb_card);
		payCbAli = (CheckBox) findViewById(R.id.pay_cb_ali);

		payCard = (LinearLayout) findViewById(R.id.pay_card);
		payAli = (LinearLayout) findViewById(R.id.pay_ali);

		etAddMessage = (EditText) findViewById(R.id.et_add_message);

	}

	/**
	 * Handles the add-address link, the three payment rows and submit; the payment rows act as a
	 * single choice that can also be cleared.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(tvAddAddress)) {
			Intent intent = new Intent(this, AddBugInfoActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("skuid", skuid);
			// Only single-product orders pass the isIntegral flag; cart orders have no theData.
			if(theData != null) {
				intent.putExtra("isIntegral", theData.IsIntegra == 1 ? true : false);
			}
			startActivityForResult(intent, REQUEST_CODE);
		} else if (v.equals(payWechar)) {
			// Tapping toggles the box: when it becomes checked, payment is set to 16 and the other
			// two boxes are cleared, and tapping it again sets payment back to 0, which submit
			// rejects.
			payCbWechar.setChecked(payCbWechar.isChecked() ? false : true);
			if (payCbWechar.isChecked()) {
				message.payment = 16;
				payCbCard.setChecked(false);
				payCbAli.setChecked(false);
			} else {
				message.payment = 0;
			}
		} else if (v.equals(payCard)) {
			payCbCard.setChecked(payCbCard.isChecked() ? false : true);
			if (payCbCard.isChecked()) {
				message.payment = 97;
				payCbWechar.setChecked(false);
				payCbAli.setChecked(false);
			} else {
				message.payment = 0;
			}
		} else if (v.equals(payAli)) {
			payCbAli.setChecked(payCbAli.isChecked() ? false : true);
			if (payCbAli.isChecked()) {
				message.payment = 14;
				payCbWechar.setChecked(false);
				payCbCard.setChecked(false);
			} else {
				message.payment = 0;
			}
		} else if (v.equals(btnSubmit)) {
			submit();
		}
	}

	/**
	 * Registers the app id with the WeChat API and reports whether the WeChat app is installed;
	 * submit calls it only while deciding on payment type 16.
	 */
	private Boolean isWeixinInstall() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		return msgApi.isWXAppInstalled();
	}

	/**
	 * Asks the server to send a transaction code to the receiver's phone and opens verifyDialog on
	 * success; the order is committed later from listener.onOk.
	 */
	private void sendSMScode() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The phone number comes from the chosen address, so an address must be set first; submit
		// enforces this.
		params.put("telphone", message.receiveUserTel);
		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/ProductServer/Integral/GainTransactionCode", params, new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
					if(obj.isSuccess()){
						Toast.makeText(getApplicationContext(), "授权码发送成功,请注意查收", Toast.LENGTH_SHORT).show();
						// The show call is guarded so that a repeated request does not open the
						// dialog twice.
						if (!verifyDialog.isShowing()) {
							verifyDialog.show();
						}
					}else{
						obj.showErrorMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "授权码发送失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Checks the address, discount limits and payment choice, then picks how the order is
	 * committed: SMS code first, verify-code dialog, or direct commit.
	 */
	private void submit() {
		if (!haveDefaultAddress) {
			Toast.makeText(this, getString(R.string.ConfirmOrderActivity_noaddress_warning), Toast.LENGTH_SHORT).show();
		} else {
			// For single-product orders using points, the points total may not exceed CostPrice;
			// for example points worth 60 against a CostPrice of 50 stop here with a toast.
			if (!isFromShoppingCart && (theData.IsIntegra == 1 || theData.IsCoupon == 1)) {
				if(theData.IsIntegra == 1 && integralView != null && integralView.getTotalMoney() > theData.CostPrice) {
					Toast.makeText(getApplicationContext(), "最多减免"+theData.CostPrice+"元", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// When discounts cover the whole amount (currentPrice <= 0), no payment type is
			// needed: points still require the SMS code, while a coupon commits at once.
			if (!isFromShoppingCart && (theData.IsIntegra == 1 || theData.IsCoupon == 1)) {
				if(theData.IsIntegra == 1) {
					// currentPrice is only updated by moneyChanged, so this test uses the amount
					// from the last discount change.
					if(integralView != null && integralView.getTotalMoney() > 0 && currentPrice <= 0) {
						sendSMScode();
						return;
					}
				} else if(theData.IsCoupon == 1){
					// This branch is reached only when IsIntegra is not 1, so a coupon is tested
					// only on orders without points.
					if(buyTicketView != null && buyTicketView.getMoney() > 0  && currentPrice <= 0) {
						runCommitOrderTask(null);
						return;
					}
				}
			}
			// From here on a payment type is required; 0 means no payment row is checked.
			if (message.payment == 0) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else if (!isWeixinInstall() && message.payment == 16) {
				Toast.makeText(this, getString(R.string.ConfirmOrderActivity_no_weixin), Toast.LENGTH_SHORT).show();
			} else {
				// The verify-code dialog receives the handler and commits the order through it
				// instead of through this method.
				if (getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
					VerifyCodeDialog mDialog = new VerifyCodeDialog(this, handler);
					mDialog.setCancelable(false);
					mDialog.show();
				} else {
					// Points applied to an order that still costs money also need the SMS code
					// before committing.
					if (!isFromShoppingCart && theData.IsIntegra == 1 && !isIntegralEmpty && integralView != null && integralView.getTotalMoney() > 0) {
						sendSMScode();
					} else {
						runCommitOrderTask(null);
					}
				}
			}
		}
	}

	/**
	 * Posts the order and, based on the reply, shows a zero-amount success, an error message, or
	 * starts payment through goPay; code is the SMS code, or null when none was asked for.
	 */
	protected void runCommitOrderTask(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderdata", buildCommitOrderString());
		params.put("idCard", mIDCard);
		params.put("contract_tel", mTelNum);
		params.put("pVirtualType", pVirtualType);
		params.put("rentId", "21");
		// SmsCode is sent only when the SMS dialog supplied one.
		if (code != null) {
			params.put("SmsCode", code);
		}
		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/OrderServer/Order/CommitOrder", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					orderObj = JSON.parseObject(response, com.welretra.store.bean.PayResultBean.class);
					if (orderObj.Data != null) {
						// A zero or negative payAmount, or result code 6033, is handled as already
						// paid and goes straight to the result screen with price "0.00".
						if (orderObj.Data.payAmount <= 0 || orderObj.ResultCode == 6033) {
							Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(NewConfirmOrderActivity.this, PayResultActivity.class);
							resultBean.isSuccess = true;
							// The order number doubles as the payment id on the result screen.
							resultBean.productPrice = "0.00";
							resultBean.orderNo = orderObj.Data.payOrdeNo;
							resultBean.payId = orderObj.Data.payOrdeNo;
							intent.putExtra("obj", resultBean);
							startActivity(intent);
							finish();
						} else if (orderObj.isSuccess()) {
							// Status 1000 is the only status that continues to payment; any other
							// status shows payReamrk as the error text.
							if (orderObj.Data.status != 1000) {
								orderObj.Message = orderObj.Data.payReamrk;
								orderObj.showErrorMsg();
							} else {
								VPLog.d("result", "pay");
								goPay(response);
							}
						} else {
							orderObj.showErrorMsg();
						}
					} else {
						orderObj.showErrorMsg();
					}
				} catch (Exception e) {
					 e.printStackTrace();
					// When the reply does not fit the PayResultBean shape, it is parsed again as a
					// base bean just to show its error message.
					try {
						VPBaseBean bean = JSON.parseObject(response, VPBaseBean.class);
						bean.showErrorMsg();
					} catch (Exception e1) {
					}
				}
			}
		});
	}

	/**
	 * Parses the commit reply again and starts the payment channel named by the server's payment
	 * field, which is not necessarily the one chosen on screen.
	 */
	protected void goPay(String json) throws Exception {
		VPLog.d("result","go pay 1");
		com.welretra.store.bean.PayResultBean data = JSON.parseObject(json, com.welretra.store.bean.PayResultBean.class);
		// Status 3003 shows the server message and starts no payment.
		if (data.Data.status == 3003) {
			Toast.makeText(this, data.Message, Toast.LENGTH_SHORT).show();
		} else {
			// payAmount is divided by 100 before it goes into PayOrder; for example 2590 becomes
			// 25.9.
			PayOrder orderInfo = new PayOrder(data.Data.payOrdeNo, data.Data.payTitle, data.Data.payAmount / (double) 100, data.Data.payReamrk, "", PayType.ALIPAY, data.Data.tn, data.Data.frontUrl, data.Data.backUrl);
			orderInfo.content = data.Data.Content;
			// 14 starts PayType.ALIPAY, 97 starts PayType.UNIONPAY, 16 starts wecharPay, 104
			// closes the page, 13 does nothing and any other value shows Pay_None.
			int type = data.Data.payment;
			if (type == 14) {
				orderInfo.setPayType(PayType.ALIPAY);
				// The handler goes in as a weak reference; its case 100 feeds the result to
				// runAliPayCallBack.
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(handler), orderInfo, false);
			} else if (type == 97) {
				VPLog.d("result", "tn: " + data.Data.tn);
				// The PayType.UNIONPAY flow needs a tn; without one payReamrk is shown and no
				// payment starts.
				if (TextUtils.isEmpty(data.Data.tn)) {
					Toast.makeText(this, data.Data.payReamrk, Toast.LENGTH_SHORT).show();
				} else {
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = data.Data.tn;
					orderInfo.setTn(tn);
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
				}
			} else if (type == 13) {

			} else if (type == 16) {
				// The WeChat flow reads the raw reply again because it needs the ExtendData
				// string.
				wecharPay(json);
			} else if (type == 104) {
				finish();
			} else {
				Toast.makeText(this, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Takes Data.ExtendData, a JSON string nested inside the reply, parses it and hands it to
	 * WxPay.
	 */
	private void wecharPay(String jsons) throws JSONException {
		JSONObject json = new JSONObject(jsons).getJSONObject("Data");
		// ExtendData holds JSON as text, so it is parsed a second time into its own object.
		JSONObject jsonParams = new JSONObject(json.getString("ExtendData"));
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		WxPay wxPay = new WxPay(getActivity(), msgApi);
		wxPay.parseWxResult(jsonParams);
	}

	private Context getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat payment result is picked up each time the page comes back to the front.
		checkNeedWeixnPayCallBack();
	}

	/**
	 * The "weixinErrCode" preference holds 1 while no result is pending; any other value is passed
	 * to runWeixinPayCallBack and then reset to 1 so it is handled once.
	 */
	private void checkNeedWeixnPayCallBack() {
		if (helper != null && helper.getIntegerValue("weixinErrCode") != 1) {
			runWeixinPayCallBack(helper.getIntegerValue("weixinErrCode"));
			helper.putIntegerValue("weixinErrCode", 1);
		}

	}

	/**
	 * Turns the "pay_result" string into a status: "success" in any letter case means paid, and
	 * anything else, null included, means failed; it then reports the status and opens the result
	 * screen.
	 */
	private void runUnionPayCallBack(String data) {
		VPLog.d("pay result", "result " + data);
		if (orderObj != null && orderObj.Data != null) {
			resultBean.isSuccess = false;
			int status = 0;
			// Calling equalsIgnoreCase on the constant keeps a null data value from throwing.
			if ("success".equalsIgnoreCase(data)) {
				resultBean.isSuccess = true;
				status = 1;
			}
			notifyWeb(status);
			Intent intent = new Intent(NewConfirmOrderActivity.this, PayResultActivity.class);
			resultBean.productPrice = orderObj.Data.payAmount / (double) 100 + "";
			resultBean.orderNo = orderObj.Data.payOrdeNo;
			resultBean.payId = orderObj.Data.payOrdeNo;
			intent.putExtra("obj", resultBean);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reports the outcome of the current payment to the server, with trade_status 1 for success
	 * and 0 for failure; it does nothing without a committed order.
	 */
	private void notifyWeb(int status) {
		if (orderObj != null && orderObj.Data != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("payOrdeNo", orderObj.Data.payOrdeNo);
			params.put("tn", orderObj.Data.tn);
			params.put("trade_no", orderObj.Data.payOrdeNo);
			params.put("trade_status", status + "");
			params.put("payAmount", orderObj.Data.payAmount + "");
			params.put("payment", orderObj.Data.payment + "");
			// The payment date is the device's local time in "yyyy-MM-dd HH:mm:ss", for example
			// "2024-01-05 09:30:00".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("paymentDate", sdf.format(new Date()).toString());
			params.put("payBackRemark", "");
			params.put("appBackremark", status == 1 ? "支付成功" : "支付失败");
			OkHttpUtils.getInstance();
			OkHttpUtils.post(this, "/PayServer/Pay/PayCallBack", params, new StringCallback() {
				@Override
				public void onResponse(String response) {
					super.onResponse(response);
				}
			}, false);
		}
	}

	/**
	 * Handles the payment result delivered through the handler; arg2 carries the status code.
	 */
	private void runAliPayCallBack(Message msg) {
		VPLog.d("pay result", "result " + msg.obj.toString() + "status " + msg.arg2);
		if (orderObj != null && orderObj.Data != null) {
			resultBean.isSuccess = false;
			int status = 0;
			// Only 9000 counts as success; any other arg2 is reported as a failure.
			if (msg.arg2 == 9000) {
				resultBean.isSuccess = true;
				status = 1;
			}
			notifyWeb(status);

			Intent intent = new Intent(NewConfirmOrderActivity.this, PayResultActivity.class);
			resultBean.productPrice = orderObj.Data.payAmount / (double) 100 + "";
			resultBean.orderNo = orderObj.Data.payOrdeNo;
			resultBean.payId = orderObj.Data.payOrdeNo;
			intent.putExtra("obj", resultBean);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Handles the code stored in preferences after a WeChat payment; only 0 counts as success.
	 */
	private void runWeixinPayCallBack(int errorCode) {
		VPLog.d("pay result", "result " + errorCode);
		if (orderObj != null && orderObj.Data != null) {
			if (orderObj != null) {
				resultBean.isSuccess = false;
				int status = 0;
				if (errorCode == 0) {
					resultBean.isSuccess = true;
					status = 1;
				}
				notifyWeb(status);
				Intent intent = new Intent(NewConfirmOrderActivity.this, PayResultActivity.class);
				resultBean.productPrice = orderObj.Data.payAmount / (double) 100 + "";
				resultBean.orderNo = orderObj.Data.payOrdeNo;
				resultBean.payId = orderObj.Data.payOrdeNo;
				intent.putExtra("obj", resultBean);
				startActivity(intent);
				finish();
			}
		}

	}
	
	/**
	 * Serializes `message` and the selected discounts into the orderdata JSON sent by
	 * runCommitOrderTask.
	 */
	private String buildCommitOrderString() {
		// Must run first: it copies contact, note and invoice values into message before they are
		// read below.
		getPayParamsMessage();
		JsonArray orderProductString = buildOrderProductJsonArray();
		JsonObject deliveryInfoString = buildDeliveryInfoJsonObject();
		JsonObject obj = new JsonObject();
		obj.add("orderProduct", orderProductString);
		obj.addProperty("payContactName", message.payContactName);
		obj.addProperty("payContactTel", message.payContactTel);
		obj.addProperty("leaveMessage", message.leaveMessage);
		obj.addProperty("invoice", message.invoice);
		obj.addProperty("GroupsTel", "");
		obj.add("deliveryInfo", deliveryInfoString);
		obj.addProperty("payment", message.payment);
		
		// payways is always present; an order without discounts sends an empty array.
		JsonArray arr = new JsonArray();
		obj.add("payways", arr); 
		// The attached entry sends its Amount as cardno and its own Typeid as paytype.
		if(attachedView != null && attachedView.mCheckBox.isChecked()) {
			JsonObject obj2 = new JsonObject();
			obj2.addProperty("cardno", receiveAddressBean.attachedBean.Amount+"");
			obj2.addProperty("paytype", receiveAddressBean.attachedBean.Typeid);
			arr.add(obj2);
		} 
		
		// Points and coupons apply only to single-product orders; IsIntegra takes priority over
		// IsCoupon.
		if (!isFromShoppingCart && (theData.IsIntegra == 1 || theData.IsCoupon == 1)) {
			if(theData.IsIntegra == 1) {
				if (integralView != null) {
					if (integralView.getCheckboxIntegralIsChecked()) {
						JsonObject objs = new JsonObject();
						objs.addProperty("cardno", integralView.getIntegral()+"");
						// Points go in as paytype "4" and the ticket inside the points view as
						// paytype "7", each only when its box is checked.
						objs.addProperty("paytype", "4");
						arr.add(objs);
					}
					if (integralView.getTicketIsChecked()) {
						JsonObject obj2 = new JsonObject();
						obj2.addProperty("cardno", integralView.getTicket()+"");
						obj2.addProperty("paytype", "7");
						arr.add(obj2);
					}
					obj.add("payways", arr); 
				}
			} else {
				if(buyTicketView != null) {
					if(buyTicketView.getIsChecked()) {
						JsonObject objs = new JsonObject();
						objs.addProperty("cardno", buyTicketView.getCode() == null?"":buyTicketView.getCode());
						// A coupon goes in as paytype "6", with an empty cardno when it has no
						// code.
						objs.addProperty("paytype", "6");
						arr.add(objs);
					}
					obj.add("payways", arr); 
				} 
			}
		} 
		
		return obj.toString();
	}

	/**
	 * Copies the receiver fields from message into the deliveryInfo object, using the key
	 * spellings the server expects.
	 */
	private JsonObject buildDeliveryInfoJsonObject() {
		JsonObject obj = new JsonObject();
		obj.addProperty("ReceiveUserName", message.receiveUserName);
		obj.addProperty("ReceiveUserTel", message.receiveUserTel);
		obj.addProperty("Provice", message.province);
		obj.addProperty("City", message.city);
		obj.addProperty("DeliveryArea", message.deliveryArea);
		obj.addProperty("DeliveryAddress", message.deliveryAddress);
		obj.addProperty("DeliveryZip", message.deliveryZip);
		return obj;
	}

	/**
	 * Builds one product object per entry of message.goodArray; with no entries it returns an
	 * empty array.
	 */
	private JsonArray buildOrderProductJsonArray() {
		JsonArray jsonArray = new JsonArray();
		if (message.goodArray.size() > 0) {
			for (Iterator iter = message.goodArray.keySet().iterator(); iter.hasNext();) {

				Object key = iter.next();
				PayMessage.GoodMessage val = message.goodArray.get(key);
				JsonObject obj = new JsonObject();
				obj.addProperty("productid", val.productId);
				obj.addProperty("skuid", val.skuId);
				obj.addProperty("unitprice", val.unitPrice);
				obj.addProperty("quantum", val.quantum);
				// Every product carries the same pVirtualType, taken from the last item.
				obj.addProperty("pVirtualType", pVirtualType);
				obj.addProperty("goodsNo", "");
				obj.addProperty("storeid", val.storeId);
				jsonArray.add(obj);
			}

			return jsonArray;
		}
		return jsonArray;
	}

	/**
	 * Fills contact name, contact phone, buyer note and an empty invoice into message just before
	 * the order JSON is built.
	 */
	private void getPayParamsMessage() {
		String storeinfo = helper.getStringValue("myshop"); // 查询店铺信息
		// When "myshop" is empty or not valid JSON, the contact fields keep their previous values,
		// which start as empty strings.
		if (!"".equals(storeinfo)) {
			try {
				pay_username = new JSONObject(storeinfo).getString("storeName"); // 店铺名
				pay_usertel = helper.getStringValue(" username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The note is trimmed, so a note of only spaces is sent as "".
		message.payContactName = pay_username;
		message.payContactTel = pay_usertel;
		message.leaveMessage = etAddMessage.getText().toString().trim();
		message.invoice = "";
	}
	
	/**
	 * Last address result returned by AddBugInfoActivity; moneyChanged and buildCommitOrderString
	 * read its attachedBean.
	 */
	ReceiveAddressBean receiveAddressBean;

	/**
	 * Routes returning screens: an address with discounts, a PayType.UNIONPAY result, or an
	 * address only.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled address screen leaves the current selection as it
		// is.
		if (requestCode == REQUEST_CODE && resultCode == -1) {
			ReceiveAddressBean obj = (ReceiveAddressBean) data.getSerializableExtra("obj");
			receiveAddressBean = obj;
			addTopData(obj);
		} else if (requestCode == RESULT_UNIPAY) {
			// A null Intent is passed on as a null result, which runUnionPayCallBack treats as a
			// failure.
			runUnionPayCallBack(data == null ? null : data.getExtras().getString("pay_result"));
		} else if (REQUEST_CODE_ADD_ADDRESS == requestCode && resultCode == -1) {
			// This path rebuilds only the address row, so any discount rows are cleared.
			ReceiveAddressBean obj = (ReceiveAddressBean) data.getSerializableExtra("obj");
			receiveAddressBean = obj;
			addTopAddress(obj);
		}
	}

	/**
	 * Shows the address with either the points view or the coupon view, then the attached ticket.
	 */
	private void addTopData(final ReceiveAddressBean obj) {
		if (obj.isIntegral) {
			addTopIntegral(obj);
		} else {
			addTopBuyTicket(obj);
		}
		// Must come after the call above, because addTopAddress inside it clears topConatiner and
		// would remove the attached view.
		addAttachedTicket(obj);
	}

	/**
	 * Adds the attached-ticket row only when the result has an attached bean with a non-zero
	 * Amount.
	 */
	private void addAttachedTicket(final ReceiveAddressBean obj) {
		if (obj.attachedBean != null && obj.attachedBean.Amount != 0) {
			goodesDetailAddress.showLine(true);
			attachedView = new GoodsDetailExistBugTicket(this);
			topConatiner.addView(attachedView);
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setImageResource(R.drawable.goodsdetail_lines);
			attachedView.setOnMoneyChanged(moneyChanged);
			attachedView.mLeftTitle.setText(obj.attachedBean.Title);
			attachedView.mTvMoney.setText(obj.attachedBean.Amount+"");
			// MustUse 1 checks the box and locks it, so its amount is always deducted and always
			// sent in payways.
			if(obj.attachedBean.MustUse == 1) {
				attachedView.mCheckBox.setChecked(true);
				attachedView.mCheckBox.setEnabled(false);
			}
		}
	}

	/**
	 * Shows the address, then a coupon row when the result has coupons, including coupons of
	 * amount 0.
	 */
	private void addTopBuyTicket(final ReceiveAddressBean obj) {
		addTopAddress(obj);
		// Only a negative amount or a missing coupons object leaves the coupon row out.
		if(obj.coupons != null && obj.coupons.amount >= 0) {
			goodesDetailAddress.showLine(true);
			buyTicketView = new GoodsDetailExistBugTicket(this);
			topConatiner.addView(buyTicketView);
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setImageResource(R.drawable.goodsdetail_lines);
			topConatiner.addView(iv, layout);
			buyTicketView.setOnMoneyChanged(moneyChanged);
			buyTicketView.setData(obj.coupons);
		} 
	}

	/**
	 * Shows the address, then the points view when points or e-coupons are available; theData must
	 * be set, since its CostPrice is copied into obj.
	 */
	private void addTopIntegral(ReceiveAddressBean obj) {
		addTopAddress(obj);
		if (obj.integral.Integral <= 0 && obj.ECoupons <= 0) { // 积分和券都不大于0时,标记为积分不足
			isIntegralEmpty = true;
		} else {
			goodesDetailAddress.showLine(true);
			isIntegralEmpty = false;
			integralView = new GoodsDetailTopIntegerTicket(this);
			integralView.setOnMoneyChanged(moneyChanged);
			topConatiner.addView(integralView);
			// The view reads the reduction limit from obj, so CostPrice is copied before setData.
			obj.CostPrice = theData.CostPrice;
			integralView.setData(obj);
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setImageResource(R.drawable.goodsdetail_lines);
			topConatiner.addView(iv, layout);
		}
	}
	
	/**
	 * Resets the top area to a single address row for the given result, drops every discount view
	 * and restores the displayed amount to the full total.
	 */
	private void addTopAddress(final ReceiveAddressBean obj) {
		haveDefaultAddress = true;
		// The three discount fields are nulled together with the views so that moneyChanged stops
		// deducting them.
		topConatiner.removeAllViews();
		attachedView = null;
		buyTicketView = null;
		integralView = null;
		// Recomputes with no discounts, which sets currentPrice back to totalPrice.
		moneyChanged.onChanged(0);
		goodesDetailAddress = new GoodesDetailAddress(this);
		goodesDetailAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewConfirmOrderActivity.this, AddBugInfoActivity.class);
				intent.putExtra("obj", obj);
				// A common address returns under REQUEST_CODE_ADD_ADDRESS and rebuilds only the
				// address, while other results return under REQUEST_CODE and also bring back
				// discounts.
				if (obj.isCommon) {
					intent.putExtra("isCommon", true);
					startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
				} else {
					intent.putExtra("id", obj.id);
					intent.putExtra("skuid", obj.skuid);
					intent.putExtra("isIntegral", obj.isIntegral);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
		topConatiner.addView(goodesDetailAddress);
		// 添加收货地址
		goodesDetailAddress.setTvName(obj.receiveUserName);
		goodesDetailAddress.setTvPhone(obj.receiveUserTel);
		// Every "&" is removed from the address, both on screen and in the order.
		goodesDetailAddress.setTvAddress(obj.deliveryAddress.replace("&", ""));
		message.receiveUserName = resultBean.consignee = obj.receiveUserName;
		message.receiveUserTel = resultBean.phoneNumber = obj.receiveUserTel;
		// Only name, phone and deliveryAddress are written to message here, so province, city,
		// area and zip keep whatever values they already held.
		message.deliveryAddress = resultBean.deliveryAddress = obj.deliveryAddress.replace("&", "");
	}
}
