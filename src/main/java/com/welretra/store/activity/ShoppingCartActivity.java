/*
 * Shows the user's shopping cart, fetched from the server by runHttpData. handleCartGainResultInfo
 * turns type 1 rows into GoodsInfo entries in mGoodsList and files type 2 rows as gifts in map,
 * and updateData then rebuilds the adapter from both. The toolbar action switches mType between
 * NORMAL and EDIT. In NORMAL the bottom button passes the checked items' JSON to
 * NewConfirmOrderActivity; in EDIT it deletes either the checked items or the whole cart. Every
 * successful delete reloads the cart through runHttpData, so the list always comes from the
 * server.
 */
package com.welretra.store.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.adapter.ShoppingCartAdapter;
import com.chinamobile.yunnan.bean.GoodsInfo;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.ZteUtil;
import com.chinamobile.yunnan.widget.Spanny;
import com.welretra.bean.VPBaseBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity {

	@Bind(R.id.cb_all)CheckBox cb_all;
	@Bind(R.id.btn_shoppingcart_buy)Button btn_shoppingcart_buy;
	@Bind(R.id.lv_goods) SwipeMenuListView lv_goods;

	private ShoppingCartAdapter mAdapter;

	/**
	 * The adapter is handed this same list instance, so refilling or clearing it changes the rows
	 * at the next notify or rebuild.
	 */
	private ArrayList<GoodsInfo> mGoodsList = new ArrayList<GoodsInfo>();
	/**
	 * Rebuilt from scratch on each checkout, so items checked on an earlier attempt do not carry
	 * over.
	 */
	private JSONArray mGoodsListBuy = new JSONArray();
	/**
	 * Picks the bottom button's action in onBuy and its label in setTotalPrice; handleTopViewRight
	 * flips it.
	 */
	private CartType mType = CartType.NORMAL;

	public static enum CartType {
		NORMAL, EDIT
	}

	/**
	 * Gift rows keyed as "parentid|id". For example, gift id 7 under parent 42 is stored as
	 * "42|7". The map goes to the adapter alongside mGoodsList.
	 */
	Map<String, GoodsInfo> map = new HashMap<String, GoodsInfo>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		ButterKnife.bind(this);
		// The right toolbar action starts with the edit label, and handleTopViewRight reads that
		// text to decide the next mode.
		setToolbarAction(getString(R.string.shoppingcart_title),getString(R.string.common_edit), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTopViewRight();
			}
		});

		lv_goods.setEmptyView(findViewById(R.id.tv_null_info));
		// Starts over the still-empty list; updateData replaces this adapter once data arrives.
		mAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this, mType,
				mGoodsList);
		lv_goods.setAdapter(mAdapter);
		initSwipeMenuListView();
		// Called last because the response handler uses both the adapter and the list.
		runHttpData();
	}

	private void initSwipeMenuListView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
				createJustDelete(menu);
			}
			private void createJustDelete(com.baoyz.swipemenulistview.SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(ShoppingCartActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.RED));
				deleteItem.setTitle("删除");
				// Title size and width are both converted from dip to px, so the item scales with
				// screen density.
				deleteItem.setTitleSize(DensityUtil.dip2px(ShoppingCartActivity.this,12));
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(ShoppingCartActivity.this,60));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_goods.setMenuCreator(creator);
		lv_goods.setOnMenuItemClickListener(new com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
				// The swipe position indexes mGoodsList directly, which relies on the adapter's
				// rows lining up with that list.
				GoodsInfo goodsInfo = mGoodsList.get(position);
				loadCartGoodDeleteById(goodsInfo, position);
				return false;
			}
		});
    }

	private void loadCartGoodDeleteById( final GoodsInfo dataDelete, final int position) {
		//删除购物车部分商品
		HashMap<String, String> params = new HashMap<>();
		// Sends the single item's cart id under "productid", the same key showClearDialog fills
		// with comma-joined ids.
		params.put("productid", "" + dataDelete.getCartId());
		OkHttpUtils.post(this, "/ProductServer/ShopCart/ClearShopCartByProductId", params, new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						VPBaseBean result = new VPBaseBean();
						result.showErrorMsg();
					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							JSONObject json = new JSONObject(response);
							// The cart is reloaded only on ResultCode "1000", but the server
							// message is toasted in either case. Any parse failure is swallowed.
							if(json.getString("ResultCode").equals("1000")) {
								runHttpData();
							}
							Toast.makeText(ShoppingCartActivity.this,json.optString("Message"), Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
						}
					}
				});
	}


	/**
	 * Deletes the checked items immediately, with no prompt. Checked cart ids 3 and 5 build
	 * "3,5,", which is trimmed to "3,5" before posting.
	 */
	private void showClearDialog() {
		if(mAdapter != null){
			List<GoodsInfo> gList = mAdapter.getSelectedList();
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i <gList.size() ; i++) {
				GoodsInfo bean =  gList.get(i);
				if(bean.isChecked()){
					bf.append(bean.getCartId()).append(",");
				}
			}
			String str = bf.toString();
			// If nothing is checked, no request is sent.
			if (str.isEmpty()) {
				return;
			}

			str = str.substring(0,str.length()-1);

			HashMap<String, String> params = new HashMap<>();
			params.put("productid", str);
			OkHttpUtils.getInstance();
			OkHttpUtils.post(
					ShoppingCartActivity.this, "/ProductServer/ShopCart/ClearShopCartByProductId", params, new StringCallback() {
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							try{
								// The cart is reloaded whatever the result code, after the parsed
								// bean shows its message.
								VPBaseBean obj = JSON.parseObject(response,VPBaseBean.class);
								obj.showErrorMsg();
								runHttpData();
							} catch (Exception ex) {
							}
						}
					});
		}
	}

	private void showClearAllDialog() {
		// Confirm sits on the negative button and cancel on the neutral one; only confirm calls
		// loadCartClear.
		new AlertDialog.Builder(ShoppingCartActivity.this).setMessage("确定要清空购物车内所有商品吗？")
				.setNegativeButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadCartClear();
					}
				}).setNeutralButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	@OnClick(R.id.cb_all)
	void onCheckAll() {
		// Copies the box's new state to every item, then updateData rebuilds the adapter so the
		// rows show it.
		for (int i = 0; i < mGoodsList.size(); i++) {
			mGoodsList.get(i).setChecked(cb_all.isChecked());
		}
		updateData();
	}

	@OnClick(R.id.btn_shoppingcart_buy)
	void onBuy() {
		switch (mType) {
			case NORMAL: // 结算
				// A total of 0 is taken to mean nothing is selected.
				if (mAdapter.getTotalPrice() == 0) {
					showToast(R.string.shoppingcart_no_check);
				} else {
					try {
						mGoodsListBuy = new JSONArray();
						for (int i = 0; i < mGoodsList.size(); i++) {
							if (mGoodsList.get(i).isChecked()) {
								// Each checked item's stored raw JSON is copied into the array.
								// The target activity receives it as the string extra "data", with
								// isBuy false and isFromShoppingCart true.
								JSONObject json = new JSONObject(mGoodsList.get(i).getJson().toString());
								mGoodsListBuy.put(json);
							}
						}
						VPLog.d("result",mGoodsListBuy.toString());
						Intent intent = new Intent(ShoppingCartActivity.this,NewConfirmOrderActivity.class);
						intent.putExtra("data", mGoodsListBuy.toString());
						intent.putExtra("isBuy", false);
						intent.putExtra("isFromShoppingCart", true);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case EDIT: { // 清空
				// With select-all ticked, the whole cart is cleared after confirmation through the
				// clear endpoint; otherwise only the checked items are deleted.
				if (cb_all.isChecked()) {
					showClearAllDialog();
				} else {
					showClearDialog();
				}
				break;
			}
			default:
				break;
		}
	}

	protected void handleTopViewRight() {
		// The mode is derived from the toolbar's current text: the edit label switches to EDIT and
		// shows the done label, and any other text returns to NORMAL.
		if (getString(R.string.common_edit).equals(getToolbarAction())) {
			setToolbarAction(getString(R.string.common_done));
			mType = CartType.EDIT;
		} else {
			setToolbarAction(getString(R.string.common_edit));
			mType = CartType.NORMAL;
		}
		updateData();
	}

	private void loadCartClear() {

		// The dialog is dismissed in both the success and failure callbacks.
		ProgressDialogOperate.showProgressDialog(this);

		VolleyHelper.post("/ProductServer/ShopCart/ClearShopCart","/ProductServer/ShopCart/ClearShopCart", new VolleyHelper.VolleyResponse() {
					@Override
					public void onSucceed(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("ResultCode").equals("1000")) {
								showToast(json.getString("Message"));
								// On success the adapter is emptied, the bottom bar b_btn is
								// hidden and the toolbar action text is blanked.
								mAdapter.clear(mType);
								findViewById(R.id.b_btn).setVisibility(View.GONE);
								setToolbarAction("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ProgressDialogOperate.dismissProgressDialog();
					}

					@Override
					public void onFailed(String result) {
						ProgressDialogOperate.dismissProgressDialog();
						showToast(getString(R.string.common_network_timeout));
					}
				});
	}

	private void runHttpData() {

		// Null params fetch the whole cart. Only ResultCode "1000" updates the list; any other
		// code just toasts the message.
		OkHttpUtils.post(
				ShoppingCartActivity.this, "/ProductServer/ShopCart/GainCartList", null, new StringCallback() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("ResultCode").equals("1000")) {
								String str = json.getString("Data");
								// Data can arrive as an empty string or the literal "null"; both
								// are shown as an empty cart.
								if(TextUtils.isEmpty(str)||"null".equals(str)){
									findViewById(R.id.b_btn).setVisibility(View.GONE);
									setToolbarAction("");
									mGoodsList.clear();
									mAdapter.notifyDataSetChanged();
									return;
								}else{
									json = new JSONObject(str);
									handleCartGainResultInfo(json);
								}
							}else{
								showToast(json.getString("Message"));
							}

							// Reached after a populated cart or an error message; the empty-cart
							// branch returns before it.
							ProgressDialogOperate.dismissProgressDialog();
						}catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
	}

	/**
	 * A non-empty CartList replaces both mGoodsList and map, then rebuilds the adapter. An empty
	 * one hides the bottom bar the same way runHttpData does. A JSONException partway through the
	 * loop leaves a partial list without calling updateData.
	 */
	private void handleCartGainResultInfo(JSONObject data) {
		try {
			JSONArray mCartList = data.getJSONArray("CartList");
			int size = mCartList.length();
			if (size > 0) {
				mGoodsList.clear();
				map.clear();
				for (int i = 0; i < size; i++) {
					JSONObject json = mCartList.getJSONObject(i);
					// type is parsed from a string. A non-numeric value throws
					// NumberFormatException, which is not caught here and reaches runHttpData's
					// catch.
					int type = Integer.parseInt(json.getString("type"));
					long goodsid = json.getLong("goodsid");
					// Rows whose type is neither 1 nor 2 are skipped.
					if(1 == type){
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo.setType(Integer.parseInt(json.getString("type"))); //1 普货 2赠品
						goodsInfo.setCartId(json.getLong("id"));
						// Every loaded item starts checked, so checkout without changes takes the
						// whole cart.
						goodsInfo.setChecked(true);
						goodsInfo.setImgUrl(json.getString("img_url"));
						goodsInfo.setName(json.getString("title"));
						goodsInfo.setNum(Integer.parseInt(json.getString("goodsnum")));
						goodsInfo.setProductid(goodsid);
						goodsInfo.setRebate(0.0);
						goodsInfo.setSkuid(json.getLong("skuid"));
						goodsInfo.setStoreid(json.getLong("storeid"));
						goodsInfo.setUnitPrice(Double.valueOf(json.getString("currentPrice")));


						goodsInfo.setColors(json.getString("color_title"));
						goodsInfo.setColorTitle(json.getString("color_basetitle"));
						goodsInfo.setUnits(json.getString("unit_title"));
						goodsInfo.setUnitTitle(json.getString("unit_basetitle"));
						goodsInfo.setPackages(json.getString("package_title"));
						goodsInfo.setPackageTitle(json.getString("package_basetitle"));

						goodsInfo.setParentid(Long.parseLong(json.getString("parentid")));
						// The raw row is kept so that onBuy can forward it unchanged.
						goodsInfo.setJson(json.toString());
						mGoodsList.add(goodsInfo);
					}else if(2 == type){
						long parentid = Long.parseLong(json.getString("parentid"));
						GoodsInfo gifts = new GoodsInfo();
						gifts.setParentid(parentid);
						gifts.setType(Integer.parseInt(json.getString("type")));
						gifts.setName(json.getString("title"));
						gifts.setJson(json.toString());
						map.put(parentid+"|"+json.getLong("id"),gifts);
					}
				}

				updateData();
			} else {
				findViewById(R.id.b_btn).setVisibility(View.GONE);
				setToolbarAction("");
				mGoodsList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a new adapter on every call instead of notifying the old one, so mAdapter always
	 * carries the current mType along with the gift map.
	 */
	public void updateData() {
		mAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this, mType,
											mGoodsList);
		mAdapter.setData(mType, mGoodsList,map);
		lv_goods.setAdapter(mAdapter);
	}

	public void setTotalPrice(Double totalPrice) {

		// The footer combines the checked-total label, the formatted total in the red color and a
		// fixed smaller grey line, with each part's size and color set by spans.
		final Spanny spanny = new Spanny(getString(R.string.shoppingcart_all_checked), new RelativeSizeSpan(1.2f),new ForegroundColorSpan(Color.parseColor("#222222")))
					.append(ZteUtil.getUnitMoney(totalPrice), new RelativeSizeSpan(1.2f),new ForegroundColorSpan(getResources().getColor(R.color.public_red_textview)))
					.append("\n全场包邮", new RelativeSizeSpan(0.9f),new ForegroundColorSpan(Color.parseColor("#999999")));
		// Both modes set the same footer text; only the button label differs.
		switch (mType) {
		case NORMAL:
			cb_all.setText(spanny);
			btn_shoppingcart_buy.setText(getString(R.string.shoppingcart_buy));
			break;
		case EDIT:
			cb_all.setText(spanny);
			btn_shoppingcart_buy.setText(getString(R.string.shoppingcart_all_delete2));
			break;
		default:
			break;
		}
	}

	public void isCheckAll(boolean isCheckall) {
		// Setting the box from code does not fire its click listener, so onCheckAll does not run
		// and the items keep their own states.
		cb_all.setChecked(isCheckall);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the bound view fields once the activity is gone.
		ButterKnife.unbind(this);
	}
}
