/*
 * Shows a product's variant choices (unit, color, package) from one product JSON string, lets the
 * user set a quantity, and then either opens the order confirmation screen or adds the item to the
 * shopping cart. The constructor parses the JSON with initData, binds views with initView and
 * fills them with initValue, which builds one selectable grid for each dimension whose title is
 * not blank. Each grid tap calls showChosedPriceAndStock; once every shown dimension is chosen, it
 * searches the SKU array and keeps the match in jsonSkuObject. The OK button can run network tasks
 * first: adding the product, checking an activity, and verifying a group code. Their results come
 * back as message codes to the handler field, which continues to sendtoBuy, the phone agreement
 * dialog or sendtoCart.
 */
package com.chinamobile.yunnan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.ActivityCheckTask;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.AddToShopCartAsyncTask;
import com.chinamobile.yunnan.task.CheckVerifyGroupsCodeTask;
import com.chinamobile.yunnan.task.VerifyGroupsTask;
import com.welretra.store.activity.NewConfirmOrderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the close, OK, plus, minus and get-code views, dispatching on view id.
 */
public class ChooseInfoDialog extends Dialog implements android.view.View.OnClickListener {
	private View mDialogView;
	private ImageView iv_goodinfo, bt_close;
	private TextView tv_choose1, tv_choose2, tv_choose3;
	private ImageButton ib_add, ib_minus;
	private EditText et_num;
	private TextView tv_price, tv_storecount, tv_description;
	/**
	 * These adapters are created in initValue only for dimensions whose title is non-blank, so
	 * they stay null otherwise; CheckAllChosed touches an adapter only when that title is
	 * non-blank.
	 */
	private MyGridAdapter myUnitAdapter;
	private MyGridAdapter myColorAdapter;
	private MyGridAdapter myPackageAdapter;
	/**
	 * Distinct option titles for each dimension, in the order first seen in the SKU array; each
	 * adapter shares its list object directly.
	 */
	private List<String> unitList = new ArrayList<String>();
	private List<String> colorList = new ArrayList<String>();
	private List<String> packageList = new ArrayList<String>();
	/**
	 * Index 0 is unit, 1 is color and 2 is package. Each slot is filled from the last SKU whose id
	 * for that dimension is positive; a null or blank slot hides that dimension.
	 */
	private String[] titleStrings = new String[3];
	private view_choose_info vc_1, vc_2, vc_3;
	private Button btn_ok;
	/**
	 * jsonTotolObject is the whole product; jsonSkuObject is the SKU matched by the current
	 * selection, or null when none matched or the product has no SKUs.
	 */
	private JSONObject jsonTotolObject, jsonSkuObject;
	private JSONArray jsonSkusArray;
	private TextView tv_buyorcart;
	/**
	 * When true, the quantity controls are disabled and the buy path goes through runCheckActivity
	 * before continuing.
	 */
	private Boolean isHotSlae = false;
	/**
	 * When true, OK first runs AddProductsTask; the handler clears it on message 124 so the
	 * purchase path then continues without adding again.
	 */
	private Boolean addGood = false;
	private String productid;
	private AddToShopCartAsyncTask addToShopCartAsyncTask = null;
	private AddProductsTask addProductsTask = null;
	private ActivityCheckTask activityCheckTask = null;
	public Boolean isAddSucc = false;
	/**
	 * Set by setActivityParam and sent as the first two parameters of ActivityCheckTask in
	 * runCheckActivity.
	 */
	private int activityId;
	private String mobile, mStoreid;
	/**
	 * Current quantity, re-read from et_num on every click and text change; it is the count passed
	 * to buy, cart, activity check and the agreement dialog.
	 */
	private int oldnum = 1;
	private Context context;
	/**
	 * Read from the product JSON; values 4, 1 and 11 send the buy path to showPhoneAggrementDialog
	 * instead of sendtoBuy.
	 */
	private int virtual_type;
	/**
	 * 是否需要短信验证码的标志，购买时传给确认订单页
	 */
	private boolean isNeedVerifyCode = false;
	private String goods_no = "";
	private TimerTask task;
	private Timer timer;
	/**
	 * Seconds left on the get-code button; startCountDown resets it before each run.
	 */
	private int time = 120;
	private LinearLayout ll_group_show;
	private EditText et_phone_num, et_verify_code;
	private TextView tv_get_code;
	/**
	 * isSpecial is set when the product's Groups field is non-empty. It keeps the phone and code
	 * panel shown and the goods panel hidden until a check response sets isVerifyGroup.
	 */
	private Boolean isSpecial = false;//专享
	private Boolean isVerifyGroup = false;//是否验证成功
	private Boolean isProudct = false;
	private VerifyGroupsTask verifyGroupsTask = null;
	private CheckVerifyGroupsCodeTask checkVerifyGroupsCodeTask = null;
	/**
	 * Filled by checkVerifyCodeTask and sent as GroupsTel by sendtoBuy for group-exclusive
	 * products.
	 */
	private String phonenum = "";
	private RelativeLayout rl_good_info;
	/**
	 * Receives message 217 with the raw add-product result, so the screen that opened this dialog
	 * can react.
	 */
	private Handler goodsDetailHandler;
	private boolean TAG_BUY_OR_CART;//用来标志是购买还是加入到购物车 true buy，false cart

	/**
	 * The order of the three init calls matters: initView reads isSpecial, which initData sets,
	 * and initValue needs both the parsed lists and the bound views.
	 */
	public ChooseInfoDialog(Context context, Handler goodsDetailHandler,String title, String storeid,
			String json, Boolean isHotSlae, Boolean addGoods) {
		super(context, R.style.WeidianAlertDialogTheme);
		// The layout is inflated with no parent and kept in mDialogView so later lookups can go
		// through it.
		setContentView(mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose, null));
		this.context = context;
		this.isHotSlae = isHotSlae;
		this.addGood = addGoods;
		this.goodsDetailHandler = goodsDetailHandler;
		mStoreid = storeid;
		tv_buyorcart = (TextView) findViewById(R.id.tv_buyorcart);
		tv_buyorcart.setText(title);
		// The title decides the mode: it equals either of two string resources for the buy path;
		// any other title means add to cart.
		if (title.equals(context.getString(R.string.ChooseInfoDialog_buy_now)) || title.equals(context.getString(R.string.ChooseInfoDialog_handle_now))) {
			TAG_BUY_OR_CART = true;
		} else {
			TAG_BUY_OR_CART = false;
		}
		initData(json);
		initView();
		initValue();
	}

	/**
	 * Every async task started here reports to this handler. msg.obj is parsed as JSON when
	 * present, and a JSONException from any case is only printed.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				/** 网络超时 */
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(context,
							context.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;

				/** 206 加入购物车成功 */
				case 206:
					addToShopCartAsyncTask = null;
					ProgressDialogOperate.dismissProgressDialog();
					try {
						// The literal text "null" in Data counts as failure; any other Data shows
						// the server Message. Errors while reading are swallowed.
						if (jsonObject.getString("Data").equals("null")) {
							Toast.makeText(context,
									context.getString(R.string.ChooseInfoDialog_addtocart_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
					break;

				/** 207 加入购物车失败 */
				case 207:
					addToShopCartAsyncTask = null;
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_addtocart_fail),
							Toast.LENGTH_SHORT).show();
					break;

				/** 加入商品 */
				case 124:
					ProgressDialogOperate.dismissProgressDialog();
					addProductsTask = null;
					isAddSucc = true;
					sendMessageToDetail(msg.obj.toString());
					addGood = false;
					if (TAG_BUY_OR_CART) {
						if (isHotSlae) {
							runCheckActivity();
						} else if (virtual_type == 4 || virtual_type == 1 || virtual_type == 11) {
							showPhoneAggrementDialog(oldnum);
						} else {
							sendtoBuy(oldnum);
						}
					} else {
						sendtoCart(oldnum);
					}
					break;

				/** 加入商品错误 */
				case 125:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;

				/** 下单活动验证成功 */
				case 218:
					ProgressDialogOperate.dismissProgressDialog();
					activityCheckTask = null;
					// verifyCode must run before sendtoBuy, because sendtoBuy puts
					// isNeedVerifyCode into the intent. The agreement dialog path passes on
					// the same freshly set flag.
					verifyCode(msg.obj.toString());
					if (virtual_type == 4 || virtual_type == 1 || virtual_type == 11) {
						showPhoneAggrementDialog(oldnum);
					} else {						
						sendtoBuy(oldnum);
					}
					break;

				/** 下单活动验证失败 数据解析错误 */
				case 219:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;

				// Only clears the progress dialog and cancels pending tasks.
				case 155:
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					break;	
				// 238 is the result of the code request and 239 the result of the code check; each
				// clears its own task reference so the guard allows another run.
				case 238:
					ProgressDialogOperate.dismissProgressDialog();
					verifyGroupsTask = null;
					getVerifyGroupsCodeSuccess(jsonObject);
					break;
				case 239:
					ProgressDialogOperate.dismissProgressDialog();
					checkVerifyGroupsCodeTask = null;
					checkVerifyGroupsCodeSuccess(jsonObject);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};

	};

	/**
	 * Data holds a nested JSON string, so it is parsed a second time. NeedVerificationCode 1 sets
	 * the flag and any other number clears it. A parse failure leaves the flag as it was.
	 */
	private void verifyCode(String result){
		try {
			JSONObject jo = new JSONObject(result);
			JSONObject jso = new JSONObject(jo.getString("Data"));
			if(jso.getInt("NeedVerificationCode")==1){
				isNeedVerifyCode = true;
			}else {
				isNeedVerifyCode = false;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Both branches show the server Message; only the duration differs: long when ResultCode is
	 * not "1000", short when it is.
	 */
	private void getVerifyGroupsCodeSuccess(JSONObject value)
			throws JSONException {

			if (!value.getString("ResultCode").equals("1000")) {
				Toast.makeText(context, value.getString("Message"), Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(context, value.getString("Message"), Toast.LENGTH_SHORT)
						.show();
			}

	}

	/**
	 * ResultCode "1000" marks the group as verified and swaps the panels, so the next OK tap skips
	 * the code check and goes to the quantity checks.
	 */
	private void checkVerifyGroupsCodeSuccess(JSONObject value)
			throws JSONException {

		if (value.getString("ResultCode").equals("1000")) {
			isVerifyGroup = true;
			ll_group_show.setVisibility(View.GONE);
			rl_good_info.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(context, value.getString("Message"), Toast.LENGTH_SHORT)
					.show();
		}
	}	
	
	/**
	 * Uses code 217, which the receiving handler must match.
	 */
	private void sendMessageToDetail(String obj) {
		Message msg = new Message();
		msg.what = 217;
		msg.obj = obj;
		goodsDetailHandler.sendMessage(msg);
	}

	/**
	 * Must be called before a sale purchase, or runCheckActivity sends whatever these fields hold,
	 * which is zero and null at first.
	 */
	public void setActivityParam(int activityId, String mobile) {
		this.activityId = activityId;
		this.mobile = mobile;
	}

	/**
	 * Each task is cancelled with interruption and its field nulled; the start methods only create
	 * a task when the field is null, so nulling is what allows a retry.
	 */
	protected void stopAllTask() {
		if (addToShopCartAsyncTask != null) {
			addToShopCartAsyncTask.cancel(true);
			addToShopCartAsyncTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (activityCheckTask != null) {
			activityCheckTask.cancel(true);
			activityCheckTask = null;
		}
		if (verifyGroupsTask != null) {
			verifyGroupsTask.cancel(true);
			verifyGroupsTask = null;
		}
		if (checkVerifyGroupsCodeTask != null) {
			checkVerifyGroupsCodeTask.cancel(true);
			checkVerifyGroupsCodeTask = null;
		}
	}

	/**
	 * Builds an array whose first entry is the main product and whose later entries are gifts,
	 * wraps it with CostPrice and two flags, and passes it as a string extra. The dialog closes
	 * only after startActivity; if a JSON read throws, the error is printed and the dialog stays
	 * open.
	 */
	protected void sendtoBuy(int num) {

		Intent buyIntent = new Intent();
		buyIntent.setClass(context, NewConfirmOrderActivity.class);
		try {
			JSONArray jsonToBuy = new JSONArray();
			JSONObject mainProduct = new JSONObject();
			mainProduct.put("virtual_type", virtual_type);
			mainProduct.put("img_url",
					jsonTotolObject.getString("Image_300_300"));
			mainProduct.put("type", "1");
			mainProduct.put("title",
					jsonTotolObject.getString("ProductName"));
			mainProduct.put("id", jsonTotolObject.optInt("Id") + "");
			// With a matched SKU, its ids, titles and price are copied. Otherwise, placeholder
			// zero ids and empty titles are used with the product's SellPrice.
			if (jsonSkuObject != null) {
				mainProduct.put("skuid", jsonSkuObject.get("Id"));
				mainProduct.put("unit_basetitle",
						jsonSkuObject.get("Unit_Basetitle"));
				mainProduct.put("color_basetitle",
						jsonSkuObject.get("Color_Basetitle"));
				mainProduct.put("color_id", jsonSkuObject.get("Color_Id"));
				mainProduct.put("unit_id", jsonSkuObject.get("Unit_Id"));
				mainProduct.put("package_id", jsonSkuObject.get("Package_Id"));
				mainProduct.put("package_basetitle",
						jsonSkuObject.get("Package_Basetitle"));
				mainProduct.put("color_title",
						jsonSkuObject.get("Color_Title"));
				mainProduct.put("unit_title", jsonSkuObject.get("Unit_Title"));
				mainProduct.put("package_title",
						jsonSkuObject.get("Package_Title"));
				mainProduct.put("currentPrice", jsonSkuObject.get("Price"));
				// This is an exact string comparison: only the text "0" leaves isNeedMoney unset,
				// and a price such as "12.5" sets it.
				if(!jsonSkuObject.get("Price").toString().equalsIgnoreCase("0")){
					buyIntent.putExtra("isNeedMoney", true);
				}
			} else {
				mainProduct.put("skuid", "0");
				mainProduct.put("color_title", "");
				mainProduct.put("unit_title", "");
				mainProduct.put("package_title", "");
				mainProduct.put("unit_basetitle", "");
				mainProduct.put("color_basetitle", "");
				mainProduct.put("color_id", "0");
				mainProduct.put("unit_id", "0");
				mainProduct.put("package_id", "0");
				mainProduct.put("package_basetitle", "");
				mainProduct.put("currentPrice",
						jsonTotolObject.getString("SellPrice"));
				if(!jsonTotolObject.getString("SellPrice").equalsIgnoreCase("0")){
					buyIntent.putExtra("isNeedMoney", true);
				}
				
			}
			mainProduct.put("goodsid", productid);
			mainProduct.put("parentid", "0");
			mainProduct.put("storeid", mStoreid);
			mainProduct.put("goodsnum", num);
			mainProduct.put("goods_no", goods_no);
			// GroupsTel is added only for group-exclusive products, using the phone number stored
			// at check time.
			if(isSpecial){
				mainProduct.put("GroupsTel", phonenum);
			}
			jsonToBuy.put(mainProduct);
			// Gifts follow the main entry and get the same quantity.
			if (jsonTotolObject.getJSONArray("Gifts").length() != 0)
				putGiftProduct(jsonToBuy, num);
			// The key is looked for in the serialized object first, because getInt throws when the
			// key is missing.
			if(jsonTotolObject.toString().contains("IsVirtualProduct")){//首先判断字段是否存在，存在后提取内容
				if(jsonTotolObject.getInt("IsVirtualProduct")==1){//1为是虚拟商品
					buyIntent.putExtra("isVirtualProduct", true);
				}
			}

			JSONObject obj = new JSONObject();
			obj.put("data", jsonToBuy);
			obj.put("CostPrice", jsonTotolObject.optInt("CostPrice"));
			// Both flags come from the same Is_Hot number, so at most one of them can be 1.
			obj.put("IsIntegra", jsonTotolObject.optInt("Is_Hot") == 14 ? 1 : 0);
			obj.put("IsCoupon", jsonTotolObject.optInt("Is_Hot") == 11 ? 1 : 0);
			buyIntent.putExtra("data", obj.toString());
			buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
			buyIntent.putExtra("isBuy", true);
			context.startActivity(buyIntent);
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guarded by the task reference, so taps while a check is pending start nothing. The
	 * single-item array carries product, SKU, unit price, quantity and store. A JSON error is
	 * swallowed and the request still goes out with whatever was built.
	 */
	private void runCheckActivity() {
		if (activityCheckTask == null) {
			ProgressDialogOperate.showProgressDialog(context, handler);
			activityCheckTask = new ActivityCheckTask(context, handler);
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			try {
				jo = new JSONObject();
				jo.put("productid", productid);
				if (jsonSkuObject != null) {
					jo.put("skuid", jsonSkuObject.get("Id"));
					jo.put("unitprice", jsonSkuObject.get("Price"));
				} else {
					jo.put("skuid", 0);
					jo.put("unitprice", jsonTotolObject.getString("SellPrice"));
				}
				jo.put("quantum", oldnum);
				jo.put("storeid", mStoreid);
				ja.put(jo);
			} catch (Exception e) {
			}
			String[] p = { activityId + "", mobile, ja.toString() };
			activityCheckTask.execute(p);
		}
	}

	/**
	 * Each gift becomes an entry of type "2" whose parentid is the main product id. Its dimension
	 * ids are empty strings, while the main entry with no SKU uses "0". A JSON error stops the
	 * loop but keeps gifts already added.
	 */
	private void putGiftProduct(JSONArray jsonToBuy, int num) {
		try {
			JSONArray giftsArray = jsonTotolObject.getJSONArray("Gifts");
			for (int i = 0; i < giftsArray.length(); i++) {
				JSONObject gift = new JSONObject();
				gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
				gift.put("type", "2");
				gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
				gift.put("skuid", "0");
				gift.put("color_title", "");
				gift.put("unit_title", "");
				gift.put("package_title", "");
				gift.put("color_basetitle", "");
				gift.put("unit_basetitle", "");
				gift.put("package_basetitle", "");
				gift.put("color_id", "");
				gift.put("unit_id", "");
				gift.put("package_id", "");
				gift.put("currentPrice", giftsArray.getJSONObject(i).get("SellPrice"));
				gift.put("goodsid", giftsArray.getJSONObject(i).get("Id"));
				gift.put("parentid", productid);
				gift.put("storeid", mStoreid);
				gift.put("goodsnum", num);
				jsonToBuy.put(gift);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A dimension counts as present for a SKU when its id parses to more than zero. For example,
	 * SKUs with unit titles "S", "M", "S" give unitList [S, M], with the unit title taken from the
	 * last such SKU. A JSONException stops parsing part way and keeps what was read so far.
	 */
	private void initData(String json) {
		try {
			jsonTotolObject = new JSONObject(json);
			virtual_type = jsonTotolObject.getInt("virtual_type");
			goods_no = jsonTotolObject.getString("goods_no");
			if (!TextUtils.isEmpty(jsonTotolObject.getString("Groups"))) {
				isSpecial = true;
			}
			android.util.Log.i("devlog", "ChooseInfoDialog virtual_type = "+virtual_type);
			jsonSkusArray = jsonTotolObject.getJSONArray("Skus");
			productid = jsonTotolObject.getString("Id");
			for (int i = 0; i < jsonSkusArray.length(); i++) {
				JSONObject jsonObject = jsonSkusArray.getJSONObject(i);
				if (Integer.parseInt(jsonObject.getString("Unit_Id")) > 0) {
					titleStrings[0] = jsonObject.getString("Unit_Basetitle");
					String temp = jsonObject.getString("Unit_Title");
					if (!unitList.contains(temp))
						unitList.add(temp);
				}
				if (Integer.parseInt(jsonObject.getString("Color_Id")) > 0) {
					titleStrings[1] = jsonObject.getString("Color_Basetitle");
					String temp = jsonObject.getString("Color_Title");
					if (!colorList.contains(temp))
						colorList.add(temp);
				}
				if (Integer.parseInt(jsonObject.getString("Package_Id")) > 0) {
					titleStrings[2] = jsonObject.getString("Package_Basetitle");
					String temp = jsonObject.getString("Package_Title");
					if (!packageList.contains(temp))
						packageList.add(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the product-level image, price, stock and name, then wires one grid for each non-blank
	 * dimension title. Only the unit label gets the select-prompt prefix; color and package labels
	 * show the bare title.
	 */
	private void initValue() {
		DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
		try {
			iv_goodinfo.setTag(jsonTotolObject.getString("Image_300_300"));
			downloadImageFile.loadimageFit(iv_goodinfo, jsonTotolObject.getString("Image_300_300"), null);
			tv_price.setText(context.getString(R.string.common_money_unit) + jsonTotolObject.getString("SellPrice"));
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
					+ jsonTotolObject.getString("Stock")
					+ context.getString(R.string.ChooseInfoDialog_stock_end));
			tv_description.setText(jsonTotolObject.getString("ProductName"));
			for (int i = 0; i < 3; i++) {
				if (StringUtils.isBlank(titleStrings[i]))
					continue;
				switch (i) {
				case 0:
					tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select) + titleStrings[0]);
					myUnitAdapter = new MyGridAdapter(unitList);
					vc_1.ll_vc.setVisibility(View.VISIBLE);
					vc_1.title.setText(titleStrings[0]);
					vc_1.gridView.setAdapter(myUnitAdapter);
					vc_1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// setSeclection returns true when a new cell becomes selected, so the
							// label shows the quoted value. Tapping the selected cell again clears
							// it and restores the prompt.
							if (myUnitAdapter.setSeclection(position))
								tv_choose1.setText("\""
										+ myUnitAdapter
												.getItem(position) + "\"");
							else
								tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select) + titleStrings[0]);
							myUnitAdapter.notifyDataSetChanged();
							// Price and stock are recomputed after every tap, whether it selected
							// or cleared.
							showChosedPriceAndStock();
						}

					});
					break;
				case 1:
					tv_choose2.setText(titleStrings[1]);
					myColorAdapter = new MyGridAdapter(colorList);
					vc_2.ll_vc.setVisibility(View.VISIBLE);
					vc_2.title.setText(titleStrings[1]);
					vc_2.gridView.setAdapter(myColorAdapter);
					vc_2.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (myColorAdapter.setSeclection(position))
								tv_choose2.setText("\""
										+ myColorAdapter
												.getItem(position) + "\"");
							else
								tv_choose2.setText(titleStrings[1]);
							myColorAdapter.notifyDataSetChanged();
							showChosedPriceAndStock();
						}
					});
					break;
				case 2:
					tv_choose3.setText(titleStrings[2]);
					myPackageAdapter = new MyGridAdapter(packageList);
					vc_3.ll_vc.setVisibility(View.VISIBLE);
					vc_3.title.setText(titleStrings[2]);
					vc_3.gridView.setAdapter(myPackageAdapter);
					vc_3.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (myPackageAdapter.setSeclection(position))
								tv_choose3.setText("\""
										+ myPackageAdapter
												.getItem(position) + "\"");
							else
								tv_choose3.setText(titleStrings[2]);
							myPackageAdapter.notifyDataSetChanged();

							showChosedPriceAndStock();
						}
					});
					break;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Until every shown dimension is chosen, the product-level price and stock are shown.
	 * jsonSkuObject is not touched here, but OK checks CheckAllChosed before it uses
	 * jsonSkuObject.
	 */
	private void showChosedPriceAndStock() {
		if (CheckAllChosed()) {
			SearchInSkus();
		} else {
			try {
				tv_price.setText(context.getString(R.string.common_money_unit) + jsonTotolObject.getString("SellPrice"));
				tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
						+ jsonTotolObject.getString("Stock")
						+ context.getString(R.string.ChooseInfoDialog_stock_end));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called only when CheckAllChosed passes, so each non-null adapter has clickTemp of 0 or more,
	 * and getItem never receives -1.
	 */
	private void SearchInSkus() {
		JSONObject jsonObject;
		String unitString = "", colorString = "", packageString = "";
		if (null != myUnitAdapter
				&& myUnitAdapter.getItem(myUnitAdapter.clickTemp) != "")
			unitString = (String) myUnitAdapter.getItem(myUnitAdapter.clickTemp);
		if (null != myColorAdapter
				&& myColorAdapter.getItem(myColorAdapter.clickTemp) != "")
			colorString = (String) myColorAdapter.getItem(myColorAdapter.clickTemp);
		if (null != myPackageAdapter
				&& myPackageAdapter.getItem(myPackageAdapter.clickTemp) != "")
			packageString = (String) myPackageAdapter.getItem(myPackageAdapter.clickTemp);
		boolean find = false;
		for (int i = 0; i < jsonSkusArray.length(); i++) {
			try {
				jsonObject = jsonSkusArray.getJSONObject(i);
				boolean unitChecked, colorChecked, packageChecked;
				// A blank selected value acts as a wildcard. For example, with unit "M" chosen and
				// no color grid, colorString stays "" and a SKU {M, Red} matches. The first SKU
				// that passes all three checks wins and the loop stops.
				if (!jsonObject.getString("Unit_Title").equals(unitString)
						&& !StringUtils.isBlank(unitString))
					unitChecked = false;
				else
					unitChecked = true;

				if (!jsonObject.getString("Color_Title").equals(colorString)
						&& !StringUtils.isBlank(colorString))
					colorChecked = false;
				else
					colorChecked = true;

				if (!jsonObject.getString("Package_Title")
						.equals(packageString) && !StringUtils.isBlank(packageString))
					packageChecked = false;
				else
					packageChecked = true;

				if (unitChecked && colorChecked && packageChecked) {
					tv_price.setText(context.getString(R.string.common_money_unit) + jsonObject.getString("Price"));
					tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
							+ jsonObject.getString("Stock")
							+ context.getString(R.string.ChooseInfoDialog_stock_end));
					// The SKU image replaces the product image only when its URL text contains
					// "http".
					if(jsonObject.getString("Sku_Img").contains("http")){
						DownloadImageFile downloadImageFile = new DownloadImageFile();
						iv_goodinfo.setTag(jsonObject.getString("Sku_Img"));
						downloadImageFile.loadimageFit(iv_goodinfo, jsonObject.getString("Sku_Img"),null);
					}
					jsonSkuObject = jsonObject;					
					find = true;
					break;
				} else {
					// Each SKU that does not match resets the field, so after the loop it is null
					// unless a match caused the break.
					jsonSkuObject = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!find) {
			tv_price.setText(context.getString(R.string.ChooseInfoDialog_no_good_short));
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_zero));
		}

	}

	/**
	 * A dimension counts as chosen when it is hidden (blank title) or its adapter has a selection,
	 * so a product with no dimensions always passes.
	 */
	private boolean CheckAllChosed() {
		boolean result = true, unitClick = true, colorClick = true, packageClick = true;
		if (!StringUtils.isBlank(titleStrings[0])
				&& myUnitAdapter.clickTemp == -1)
			unitClick = false;

		if (!StringUtils.isBlank(titleStrings[1])
				&& myColorAdapter.clickTemp == -1)
			colorClick = false;

		if (!StringUtils.isBlank(titleStrings[2])
				&& myPackageAdapter.clickTemp == -1)
			packageClick = false;

		if (!(unitClick && colorClick && packageClick))
			result = false;
		return result;
	}

	/**
	 * Besides binding views, this sets the quantity rules. The caret goes to the end of the text,
	 * sale items lose the plus and minus controls, and a text watcher keeps oldnum and the button
	 * states in step with et_num.
	 */
	private void initView() {
		bt_close = (ImageView) mDialogView.findViewById(R.id.bt_close);
		bt_close.setOnClickListener(this);
		btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		iv_goodinfo = (ImageView) mDialogView.findViewById(R.id.iv_goodinfo);
		tv_price = (TextView) mDialogView.findViewById(R.id.tv_price);
		tv_storecount = (TextView) mDialogView.findViewById(R.id.tv_storecount);
		tv_description = (TextView) mDialogView.findViewById(R.id.tv_description);
		tv_choose1 = (TextView) mDialogView.findViewById(R.id.tv_choose1);
		tv_choose2 = (TextView) mDialogView.findViewById(R.id.tv_choose2);
		tv_choose3 = (TextView) mDialogView.findViewById(R.id.tv_choose3);
		vc_1 = new view_choose_info();
		vc_2 = new view_choose_info();
		vc_3 = new view_choose_info();
		vc_1.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_1);
		vc_2.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_2);
		vc_3.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_3);
		vc_1.gridView = (GridView) vc_1.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_2.gridView = (GridView) vc_2.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_3.gridView = (GridView) vc_3.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_1.title = (TextView) vc_1.ll_vc.findViewById(R.id.tv_title);
		vc_2.title = (TextView) vc_2.ll_vc.findViewById(R.id.tv_title);
		vc_3.title = (TextView) vc_3.ll_vc.findViewById(R.id.tv_title);
		ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
		ib_minus.setOnClickListener(this);
		et_num = (EditText) mDialogView.findViewById(R.id.et_num);
		CharSequence text = et_num.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		if (isHotSlae) {
			ib_add.setEnabled(false);
			ib_minus.setEnabled(false);
			ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
			ib_minus.setBackgroundResource(R.drawable.bt_add_num_gray);
			et_num.setEnabled(false);
		}
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Minus is greyed and disabled at 1 or below. Text that is not a number throws
					// and is swallowed, and oldnum keeps its last value.
					oldnum = Integer.parseInt(et_num.getText().toString());
					if (oldnum < 1) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else if (oldnum < 2) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
						ib_minus.setEnabled(true);
					}
					// Stock is read back from the label by dropping its first four characters and
					// its last one. This relies on the label being exactly four characters, the
					// number, then one character.
					String stockString = tv_storecount.getText().toString();
					if (oldnum > Integer.parseInt(stockString.substring(4,
							stockString.length() - 1))) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
						// Writing the stock value back fires this watcher again; on that pass the
						// quantity equals the stock, so only the plus button is greyed and nothing
						// loops.
						et_num.setText(stockString.substring(4,
								stockString.length() - 1));
						CharSequence text = et_num.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					} else if (oldnum == Integer.parseInt(stockString.substring(
							4, stockString.length() - 1))) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
					} else {
						ib_add.setBackgroundResource(R.drawable.bt_add_num);
					}
				} catch (Exception e) {
				}
			}
		});
		
		ll_group_show =  (LinearLayout) mDialogView.findViewById(R.id.ll_group_show);
		et_phone_num =  (EditText) mDialogView.findViewById(R.id.et_phone_num);
		et_verify_code =  (EditText) mDialogView.findViewById(R.id.et_verify_code);
		tv_get_code =  (TextView) mDialogView.findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		
		rl_good_info =  (RelativeLayout) mDialogView.findViewById(R.id.rl_good_info);
		
		// Group-exclusive products start on the phone and code panel; checkVerifyGroupsCodeSuccess
		// swaps it for the goods panel.
		if(isSpecial){
			ll_group_show.setVisibility(View.VISIBLE);
			rl_good_info.setVisibility(View.GONE);
		}else {
			ll_group_show.setVisibility(View.GONE);
			rl_good_info.setVisibility(View.VISIBLE);
		}
	
	}
	
	/**
	 * Checks only that both the phone and code fields are non-empty.
	 */
	private Boolean isInputValidate() {
		String phonenum = et_phone_num.getText().toString();
		String verfiyCode = et_verify_code.getText().toString();
		if (TextUtils.isEmpty(phonenum) || TextUtils.isEmpty(verfiyCode))
			return false;

		return true;
	}

	/**
	 * The quantity is re-read before dispatch, and the stock text is captured for the plus button.
	 * Any exception in the body, such as a parse failure, silently ends the click.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (!TextUtils.isEmpty(et_num.getText().toString())) {
				oldnum = Integer.parseInt(et_num.getText().toString());
			}
			String stockString = tv_storecount.getText().toString();
			switch (v.getId()) {
			case R.id.tv_get_code:
				String mPhone = et_phone_num.getText().toString();
				// The code is requested only for a non-empty number accepted by
				// VerifyUtils.checkPhone.
				if (TextUtils.isEmpty(mPhone) || !VerifyUtils.checkPhone(mPhone)) {
					Toast.makeText(context, R.string.aggrement_phone_null,
							Toast.LENGTH_SHORT).show();
				}else {
					// The countdown starts right away, without waiting for the request's response.
					getVerifyCodeTask();
					startCountDown();
				}
				
				break;
			case R.id.btn_ok:
				// Until the group is verified, OK only runs the code check.
				if (isSpecial && isVerifyGroup == false) {	
					if (isInputValidate()) {
						checkVerifyCodeTask();
					} else {
						Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_phone_code_null),
								Toast.LENGTH_SHORT).show();
					}
				} else{					
					if (!TextUtils.isEmpty(et_num.getText().toString())) {
						oldnum = Integer.parseInt(et_num.getText().toString());
						android.util.Log.i("devlog", "onClick oldnum = "+oldnum);
						// Checks run in this order: all dimensions chosen, a SKU found when the
						// product has SKUs, SKU stock not "0", and quantity at least 1. A product
						// with no SKUs passes with jsonSkuObject null.
						if (!CheckAllChosed()) {
							Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first),
									Toast.LENGTH_SHORT).show();
						} else if (jsonSkuObject == null
								&& jsonSkusArray.length() != 0) {
							Toast.makeText(
									context,
                                    context.getString(R.string.ChooseInfoDialog_no_good),
									Toast.LENGTH_SHORT).show();
						} else if (jsonSkuObject != null
								&& jsonSkuObject.getString("Stock").equals("0")) {
							Toast.makeText(
									context,
                                    context.getString(R.string.ChooseInfoDialog_no_good),
									Toast.LENGTH_SHORT).show();
						} else if (oldnum < 1) {	
							Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one),
									Toast.LENGTH_SHORT).show();
						} else {
							// This routing repeats the one in handler case 124, which runs after
							// addProduct succeeds.
							if (addGood)
								addProduct(productid);
							else
								if (TAG_BUY_OR_CART)
									if (isHotSlae)
										runCheckActivity();
									else
										if (virtual_type == 4 || virtual_type == 1 || virtual_type == 11) {//这几类商品先弹出手机号协议对话框
											showPhoneAggrementDialog(oldnum);
										}else {
											sendtoBuy(oldnum);
										}
								else
									sendtoCart(oldnum);
						}
					} else {
						Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one),
								Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			// Empty text counts as 0, so plus then yields 1. The upper bound is the number parsed
			// from the stock label, for example stock 5 stops at 5 with a toast.
			case R.id.ib_add:
				if (!TextUtils.isEmpty(et_num.getText().toString())) {
					oldnum = Integer.parseInt(et_num.getText().toString());
				} else {
					oldnum = 0;
				}
				if (oldnum + 1 <= Integer.parseInt(stockString.substring(4,
						stockString.length() - 1))) {
					et_num.setText((oldnum + 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				} else {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ib_minus:
				// Minus compares the text only with "1" and uses the oldnum read at the top of
				// onClick, for example "3" becomes "2".
				if (!et_num.getText().toString().equals("1")) {
					et_num.setText((oldnum - 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;
			case R.id.bt_close:
				dismiss();
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * The third parameter is "0" here and "1" in checkVerifyCodeTask. The goods_no lookup has no
	 * use except to throw when the key is missing, which skips the request. The null guard stops a
	 * second request while one is pending.
	 */
	private void getVerifyCodeTask() {
		String phonenum = et_phone_num.getText().toString();
		String sms_pwd = et_verify_code.getText().toString();
		if (TextUtils.isEmpty(phonenum)) {
			Toast.makeText(context, context.getString(R.string.aggrement_phone_yidong),
					Toast.LENGTH_SHORT).show();

		}
		try {
			jsonTotolObject.getString("goods_no");
			if (verifyGroupsTask == null) {
				ProgressDialogOperate.showProgressDialog(context, handler);
				verifyGroupsTask = new VerifyGroupsTask(context, handler);
				String[] params = { productid, phonenum, "0", sms_pwd };
				verifyGroupsTask.execute(params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the phone number in the field so that sendtoBuy can send it as GroupsTel after a
	 * successful check.
	 */
	private void checkVerifyCodeTask() {
		phonenum = et_phone_num.getText().toString();
		String sms_pwd = et_verify_code.getText().toString();
		try {
			jsonTotolObject.getString("goods_no");
			if (checkVerifyGroupsCodeTask == null) {
				ProgressDialogOperate.showProgressDialog(context, handler);
				checkVerifyGroupsCodeTask = new CheckVerifyGroupsCodeTask(
						context, handler);
				String[] params = { productid, phonenum, "1", sms_pwd };
				checkVerifyGroupsCodeTask.execute(params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Ticks every 1000 ms starting at once, posting to the UI thread, which needs context to be an
	 * Activity. The label shows 60 down to 1, and the next tick re-enables the button. The timer
	 * is then cancelled and nulled because a cancelled Timer cannot be scheduled again; the button
	 * stays disabled until then.
	 */
	private void startCountDown() {
		tv_get_code.setEnabled(false);
		task = new TimerTask() {

			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (time <= 0) {
							tv_get_code.setEnabled(true);
							tv_get_code
									.setBackgroundResource(R.drawable.bg_solid_redline);
							tv_get_code.setText(context
									.getString(R.string.aggrement_code_get));
							task.cancel();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						} else {
							tv_get_code
									.setBackgroundResource(R.drawable.bg_solid_gray);
							tv_get_code.setText(time + "");
						}
						time--;
					}
				});
			}
		};
		time = 60;
		if (timer == null)
			timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Passes the product, the matched SKU, the quantity, the store, the code flag and the product
	 * id to the agreement dialog. The width is set after show(), and the context must be an
	 * Activity for the window manager lookup.
	 */
	private void showPhoneAggrementDialog(int num) {
		PhoneAggrementDialog mAggrementDialog = new PhoneAggrementDialog(
				context,  R.style.WeidianAlertDialogTheme,virtual_type);
		Window window = mAggrementDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ChooseInfoDialog);
		mAggrementDialog.setjsonTotolObject(jsonTotolObject);
		mAggrementDialog.setjsonSkuObject(jsonSkuObject);
		mAggrementDialog.setNum(num);
		mAggrementDialog.setStoreid(mStoreid);
		mAggrementDialog.setIsNeedVerifyCode(isNeedVerifyCode);
		android.util.Log.i("devlog", "showPhoneAggrementDialog virtual_type = "+virtual_type);
		mAggrementDialog.setProductID(productid);
		mAggrementDialog.show();
		// The dialog is stretched to the full display width and anchored at the bottom of the
		// screen.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mAggrementDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		mAggrementDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The null guard ignores repeat taps while a request is pending; the handler clears the field
	 * on success or stopAllTask.
	 */
	private void addProduct(String productid) {
		if (addProductsTask == null) {
			ProgressDialogOperate.showProgressDialog(context, handler);
			addProductsTask = new AddProductsTask(context, handler);
			String[] params = { productid };
			addProductsTask.execute(params);
		}
	}

	/**
	 * The dialog closes as soon as the task starts; the result toasts still arrive through the
	 * handler using the stored context.
	 */
	private void sendtoCart(int oldnum) {
		if (CheckAllChosed()) {
			runAddToShopCartAsyncTask(oldnum);
			dismiss();
		} else {
			Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void runAddToShopCartAsyncTask(int num) {
		String skuid = "0";
		try {
			if (jsonSkuObject != null) {
				skuid = jsonSkuObject.getString("Id");
			}
			// The parameters are product id, SKU id ("0" when no SKU matched), store id, "1" and
			// the quantity.
			String[] p = { productid, skuid, mStoreid, "1", num + "" };
			// A progress dialog already showing is reused rather than stacked.
			if (!ProgressDialogOperate.isShowing())
				ProgressDialogOperate.showProgressDialog(
						context, handler);
			addToShopCartAsyncTask = new AddToShopCartAsyncTask(context,
					handler);
			addToShopCartAsyncTask.execute(p);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Single-selection grid adapter: clickTemp is the selected position, or -1 for none.
	 */
	private class MyGridAdapter extends BaseAdapter {
		private List<String> mlist;
		public int clickTemp = -1;

		public MyGridAdapter(List<String> list) {
			mlist = list;
		}

		/**
		 * Toggles the selection: a new position is selected and returns true, and the current one
		 * is cleared and returns false.
		 */
		public boolean setSeclection(int position) {
			boolean result;
			if (clickTemp != position) {
				clickTemp = position;
				result = true;
			} else {
				clickTemp = -1;
				result = false;
			}
			return result;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView = null;
			if (convertView != null && convertView.getTag() != null) {
				itemView = (TextView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_choose_info, null);
				itemView = (TextView) convertView.findViewById(R.id.tv_choice);
				convertView.setTag(itemView);
			}
			if (clickTemp == position) {
				convertView.setBackgroundResource(R.drawable.goods_select_type_redline_bg);
				itemView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundResource(R.drawable.goods_type_select_nomal_bg);
				itemView.setTextColor(context.getResources().getColor(R.color.item_news_title));
			}
			itemView.setText(mlist.get(position));
			return convertView;
		}
	}

	/**
	 * Groups the container, title and grid of one dimension, so initValue can fill all three
	 * dimensions the same way.
	 */
	private class view_choose_info {
		LinearLayout ll_vc;
		TextView title;
		GridView gridView;
	}
}
