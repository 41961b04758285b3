/*
 * Lists the store's shelved products in a pull list and lets the user take checked ones off the
 * shelf. onCreate binds the views and calls runHttpData, which posts the sort key, page, supplier
 * filter and order flag, then refills mItems and the adapter. The sort handlers change sortNumber
 * and sequence and reload. The merchant handler shows a cached supplier list or fetches one;
 * tapping a supplier sets merchantId and reloads. onBuy collects the checked ids, asks for
 * confirmation and posts a delete that reloads on success, and onDestroy cancels the three request
 * tags before unbinding.
 */
package com.welretra.store.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.adapter.MerchantListAdapter;
import com.chinamobile.yunnan.adapter.ShelfAdapter;
import com.chinamobile.yunnan.bean.Shelf;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.util.Merchant;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.store.fragment.MyShopFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(16)
public class ShelfActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private String TAG = "ShelfActivity";

	/**
	 * After a fresh load curPage is 1: runHttpData sets it to 0 and then increments it once the
	 * rows are added. sortNumber is also set to 0 by runGetMerchantTask and keeps that value until
	 * a sort handler assigns one.
	 */
	private int curPage = 1, sortNumber = 6; // 6 最新（默认），2 销量，7 价格，8 返利
	/**
	 * onBuy and onCheckAll iterate only this list, so they see just the rows of the latest
	 * response, because runHttpData clears it before parsing.
	 */
	private ArrayList<Shelf> mItems = new ArrayList<Shelf>();
	private ArrayList<Integer> mRemoveIds = new ArrayList<Integer>();
	@Bind(R.id.pull_fragshop_good_list)
	PullToRefreshListView mPullListView;
	private ShelfAdapter mAdapter;
	@Bind(R.id.sort_new)
	CheckBox mSortTime;
	@Bind(R.id.sort_sales)
	CheckBox mSortSales;
	@Bind(R.id.sort_price)
	CheckBox mSortPrice;
	@Bind(R.id.sort_merchant)
	CheckBox mSortMerchant;
	@Bind(R.id.sort_rebate)
	CheckBox mSortRebate;
	@Bind(R.id.tv_pay_actual)
	TextView tv_pay_actual;

	/**
	 * Runs only when getSelectCouunt reports at least one selection. The ids go into the buffer
	 * field before the dialog opens, and the confirm handler reads that field later, so nothing
	 * may rebuild buffer in between.
	 */
	@OnClick(R.id.btn_shoppingcart_buy)
	void onBuy() {
		if (mAdapter.getSelectCouunt() > 0) {
			mRemoveIds.clear();
			buffer = new StringBuffer();

			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).isChecked()) {
						mRemoveIds.add(mItems.get(i).getPosition());
						buffer.append(mItems.get(i).getId()).append(",");
					}
			}

			new AlertDialog.Builder(this).setMessage("确定要下架选中的商品吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cuts the trailing comma the loop added; ids 12 and 40 give a buffer of
					// "12,40," and ids of "12,40".
					String ids = buffer.substring(0, buffer.length() - 1);

					ProgressDialogOperate.showProgressDialog(ShelfActivity.this);
					HashMap<String, String> map = new HashMap<>();
					map.put("productIds", ids);

					VolleyHelper.post("/ProductServer/Product/DeleteProduct", "/ProductServer/Product/DeleteProduct", map, new VolleyHelper.VolleyResponse() {
						@Override
						public void onSucceed(String result) {

							try {
								JSONObject json = new JSONObject(result);
								// Only ResultCode "1000" reloads the current page and toasts the
								// server's Message. Any other code, or a JSON error, still reaches
								// the refresh call, the dialog dismissal and onRefreshComplete
								// below.
								if (json.getString("ResultCode").equals("1000")) {
									runHttpData(curPage, false);
									showToast(json.getString("Message"));
								}
							}
							catch (JSONException ex)
							{
								Log.e("", "======JSONException：" + ex);
								ex.printStackTrace();
							}
							MyShopFragment.setRefreshGoods();
							ProgressDialogOperate.dismissProgressDialog();

							mPullListView.onRefreshComplete();
						}

						@Override
						public void onFailed(String error) {
							mPullListView.onRefreshComplete();
							ProgressDialogOperate.dismissProgressDialog();
							showToast(getString(R.string.common_network_timeout));
						}
					});


				}
			}).show();

		} else {
			showToast("请选择需要下架的商品!");
		}

	}
	@Bind(R.id.btn_shoppingcart_buy)
	Button btn_shoppingcart_buy;
	@Bind(R.id.cb_all)
	CheckBox cb_all;

	/**
	 * Reads cb_all after the click has already toggled it, copies that state onto every Shelf in
	 * mItems and redraws the list.
	 */
	@OnClick(R.id.cb_all)
	void onCheckAll() {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setChecked(cb_all.isChecked());
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * setChecked does not fire the click listener, so this updates the box without running
	 * onCheckAll or touching any item.
	 */
	public void isCheckAll(boolean isCheckall) {
		cb_all.setChecked(isCheckall);
	}

	/**
	 * Makes the buy button visible for any count passed in, zero included.
	 */
	public void setSelectCount(int count) {
			tv_pay_actual.setText("已选择（" + count + "件商品）");
			btn_shoppingcart_buy.setVisibility(View.VISIBLE);
	}
	@Bind(R.id.list_show)
	ListView list_show;

	/**
	 * Each flag flips on its own button's click. A flag turning true sends sequence 0 and turning
	 * false sends 1, so the first click gives 0, the second 1, and so on. The flags are
	 * independent, so switching buttons leaves the others as they were.
	 */
	boolean isSortNew = false; // 添加最新
	boolean isSortSales = false; // 销量
	boolean isSortPrice = false; // 价格
	boolean isSortRebate = false; // 返利
	boolean isSortMerchant = false;

	/**
	 * Views must be bound before any field use. Pull mode is DISABLED, so pull gestures do not
	 * call the refresh callbacks. sort_new starts highlighted to match the initial sortNumber, and
	 * the first load requests page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shelf);
		ButterKnife.bind(this);

		setTopViewTitleBack("下架");

		mPullListView.setEmptyView(findViewById(R.id.tv_empty));
		mPullListView.getRefreshableView().setDividerHeight(2);
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullListView.setOnRefreshListener(this);

		mAdapter = new ShelfAdapter(this);
		mPullListView.setAdapter(mAdapter);

		mSortTime.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));
		// 商品列表数据
		runHttpData(curPage, false);
	}

	/**
	 * merchant caches the parsed supplier list so later merchant clicks reuse it without a
	 * request. buffer is shared between onBuy and its confirm dialog, and sequence false is sent
	 * as "0" and true as "1".
	 */
	private ArrayList<Merchant> merchant = null;
	private StringBuffer buffer = new StringBuffer();
	private MerchantListAdapter merAdp = null;
	private String merchantId = null;

	private boolean sequence = false;

	/**
	 * 解析商家列表，首项为“全部商家”
	 */
	private ArrayList<Merchant> parseMerchant(JSONObject json) {
		// The "all merchants" entry is added inside the loop when i1 is 0, so it appears only when
		// Data has at least one element. Data with two suppliers yields three entries, while Data
		// that is empty or the text null yields an empty list. Any exception, such as a missing
		// Jgid or Name, makes the method return null, which expandMerchant treats as no data.
		try {
			ArrayList<Merchant> list = new ArrayList<Merchant>();
			JSONObject jo = json;
			if (!(jo.getString("Data").equalsIgnoreCase("null"))
					&& jo.getString("Data").length() > 0) {
				JSONArray ja = new JSONArray(jo.getString("Data"));
				Log.i(TAG, "parseMerchant-size=" + ja.length());
				for (int i1 = 0; i1 < ja.length(); i1++) {
					JSONObject jo1 = ja.getJSONObject(i1);

					if (i1 == 0) {
						Merchant mer = new Merchant();
						mer.merchantId = "";
						mer.merchantName = getString(R.string.CkGoods_all_merchant);
						list.add(mer);
					}
					Merchant mer = new Merchant();
					mer.merchantId = jo1.getString("Jgid");
					mer.merchantName = jo1.getString("Name");
					list.add(mer);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取商家信息
	 */
	private void runGetMerchantTask() {
		ProgressDialogOperate.showProgressDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		// The shared sortNumber stays 0 after this request, so a reload triggered from the
		// merchant list also sends sort 0 until a sort button sets it again.
		sortNumber = 0;
		map.put("sort", String.valueOf(sortNumber));
		map.put("pageindex", "1");
		map.put("pagesize", "100");
		map.put("isadd", "1");


		VolleyHelper.post("/ProductServer/Product/GetSupplierList", "/ProductServer/Product/GetSupplierList", map, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				// The dialog is dismissed before parsing, so it closes even on malformed JSON; a
				// JSONException then skips expandMerchant and onRefreshComplete.
				try {
					ProgressDialogOperate.dismissProgressDialog();
					JSONObject json = new JSONObject(result);
					merchant = parseMerchant(json);
					expandMerchant();
					mPullListView.onRefreshComplete();

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {
				mPullListView.onRefreshComplete();
				ProgressDialogOperate.dismissProgressDialog();
				showToast(getString(R.string.common_network_timeout));
			}
		});

	}

	/*
	 * 展开商家列表listview
	 */
	public void expandMerchant() {
		// Does nothing when the cache is null or empty. Otherwise it builds a new
		// MerchantListAdapter over the cached list and replaces merAdp, which the item listener
		// then uses.
		if (merchant != null && merchant.size() > 0) {
			list_show.setVisibility(View.VISIBLE);
			list_show.setOnItemClickListener(new MerchantListOnItemClickListener());
			merAdp = new MerchantListAdapter(this);
			merAdp.setData(merchant);
			list_show.setAdapter(merAdp);
		}
	}

	/**
	 * Hides the merchant list first, so any reload closes it. On ResultCode 1000 with TotalPage
	 * above 0 and a non-empty Data array, rows are parsed and appended with mAdapter.add, and
	 * curPage is incremented. A fresh load first clears the adapter and zeroes curPage, leaving
	 * curPage at 1, while a loadMore from 1 leaves it at 2. TotalPage 0 clears the adapter, and an
	 * empty array only toasts and keeps the old rows.
	 */
	private void runHttpData(final int page, final boolean loadMore) {
		ProgressDialogOperate.showProgressDialog(this);

		list_show.setVisibility(View.GONE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sort", String.valueOf(sortNumber));
		map.put("pageindex", String.valueOf(page));
		map.put("pagesize", String.valueOf(1500));
		// String.valueOf on a null merchantId gives the text null, and that text is what gets sent
		// when no supplier is chosen.
		map.put("gysid", String.valueOf(merchantId));
		map.put("sequence", sequence == false ? "0" : "1");

		VolleyHelper.post("/ProductServer/Product/GetStoreProductList", "/ProductServer/Product/GetStoreProductList", map, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("ResultCode").equals("1000")) {
						if (json.getInt("TotalPage") > 0) {
							JSONArray array = json.getJSONArray("Data");
							int size = array.length();
							if (size > 0) {
								if (!loadMore) {
									curPage = 0;
									mAdapter.clear();
								}

								// mItems is cleared for loadMore calls too, so afterwards it holds
								// only the new page, even though earlier rows were already passed
								// to mAdapter.add.
								mItems.clear();
								for (int i = 0; i < size; i++) {
									JSONObject item = array.getJSONObject(i);
									Shelf shelf = new Shelf();
									shelf.setId(item.getLong("id"));
									shelf.setChecked(false);
									shelf.setCompany(item.getString("JgName"));
									shelf.setImgUrl(item
											.getString("productImage_300_300"));
									shelf.setName(item.getString("productName"));
									shelf.setRebate(item.getDouble("rebates"));
									shelf.setUnitPrice(item
											.getDouble("productPrice"));
									mItems.add(shelf);
								}
								mAdapter.add(mItems);

								curPage++;
								Log.e("", "=======================loding page  "
										+ (page + 1));
							} else {

								if (loadMore) {
									Log.e("", "=======================loading done");
									showToast("loading done");
								} else {
									if (!loadMore)
										showToast("data empty");
								}
							}
						} else {
							mAdapter.clear();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also after a JSONException.
				ProgressDialogOperate.dismissProgressDialog();

				mPullListView.onRefreshComplete();
			}

			@Override
			public void onFailed(String error) {
				mPullListView.onRefreshComplete();
				ProgressDialogOperate.dismissProgressDialog();
				showToast(getString(R.string.common_network_timeout));
			}
		});
	}

	/**
	 * Ignored while the adapter is empty. Toggles its flag to pick the order, reloads with the
	 * current curPage rather than 1, then highlights this button.
	 */
	@OnClick(R.id.sort_new)
	void onSortNew() {
		if (mAdapter.getCount() > 0) {
			if (isSortNew) {
				isSortNew = false;
				sequence = true;
			} else {
				isSortNew = true;
				sequence = false;
			}

			sortNumber = 6;
			runHttpData(curPage, false);
			setFilterTextViewState2(R.id.sort_new);
		}
	}

	/**
	 * Same toggle, reload and highlight as onSortNew, with sort key 2 and its own flag.
	 */
	@OnClick(R.id.sort_sales)
	void onSortSales() {
		if (mAdapter.getCount() > 0) {
			if (isSortSales) {
				isSortSales = false;
				sequence = true;
			} else {
				isSortSales = true;
				sequence = false;
			}


			sortNumber = 2;
			runHttpData(curPage, false);
			setFilterTextViewState2(R.id.sort_sales);
		}
	}

	/**
	 * Same toggle, reload and highlight as onSortNew, with sort key 7.
	 */
	@OnClick(R.id.sort_price)
	void onSortPrice() {
		if (mAdapter.getCount() > 0) {
			if (isSortPrice) {
				isSortPrice = false;
				sequence = true;
			} else {
				isSortPrice = true;
				sequence = false;
			}

			sortNumber = 7;
			runHttpData(curPage, false);
			setFilterTextViewState2(R.id.sort_price);
		}
	}

	/**
	 * Same toggle, reload and highlight as onSortNew, with sort key 8.
	 */
	@OnClick(R.id.sort_rebate)
	void onSortRebate() {
		if (mAdapter.getCount() > 0) {
			if (isSortRebate) {
				isSortRebate = false;
				sequence = true;
			} else {
				isSortRebate = true;
				sequence = false;
			}

			sortNumber = 8;
			runHttpData(curPage, false);
			setFilterTextViewState2(R.id.sort_rebate);
		}
	}

	/**
	 * Unlike the other sort handlers, this runs even with an empty adapter and does not reload
	 * products. It only shows or fetches the supplier list and highlights this button.
	 */
	@OnClick(R.id.sort_merchant)
	void onSortMerchant() {
		if (merchant != null && merchant.size() > 0) {
			expandMerchant();
		}else {
			runGetMerchantTask();
		}

		setFilterTextViewState2(R.id.sort_merchant);

	}

	/**
	 * The chosen button gets the sort drawable and white text, and the others get a transparent
	 * background and black text. mSortMerchant is changed only in its own case.
	 */
	private void setFilterTextViewState2(int id) {
		switch (id) {
			case R.id.sort_sales:
				mSortSales.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));
				mSortRebate.setBackgroundColor(Color.TRANSPARENT);
				mSortPrice.setBackgroundColor(Color.TRANSPARENT);
				mSortTime.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setTextColor(Color.BLACK);
				mSortPrice.setTextColor(Color.BLACK);
				mSortTime.setTextColor(Color.BLACK);

				mSortSales.setTextColor(Color.WHITE);
				break;

			case R.id.sort_rebate:
				mSortSales.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));
				mSortPrice.setBackgroundColor(Color.TRANSPARENT);
				mSortTime.setBackgroundColor(Color.TRANSPARENT);

				mSortTime.setTextColor(Color.BLACK);
				mSortPrice.setTextColor(Color.BLACK);
				mSortSales.setTextColor(Color.BLACK);

				mSortRebate.setTextColor(Color.WHITE);
				break;

			case R.id.sort_price:
				mSortSales.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setBackgroundColor(Color.TRANSPARENT);
				mSortPrice.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));
				mSortTime.setBackgroundColor(Color.TRANSPARENT);

				mSortTime.setTextColor(Color.BLACK);
				mSortRebate.setTextColor(Color.BLACK);
				mSortSales.setTextColor(Color.BLACK);

				mSortPrice.setTextColor(Color.WHITE);

				break;

			case R.id.sort_new:
				mSortSales.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setBackgroundColor(Color.TRANSPARENT);
				mSortPrice.setBackgroundColor(Color.TRANSPARENT);
				mSortTime.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));

				mSortSales.setTextColor(Color.BLACK);
				mSortRebate.setTextColor(Color.BLACK);
				mSortPrice.setTextColor(Color.BLACK);

				mSortTime.setTextColor(Color.WHITE);

				break;

			case R.id.sort_merchant:
				mSortMerchant.setBackground(getResources().getDrawable(R.drawable.default_bg_sort));
				mSortSales.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setBackgroundColor(Color.TRANSPARENT);
				mSortPrice.setBackgroundColor(Color.TRANSPARENT);
				mSortTime.setBackgroundColor(Color.TRANSPARENT);
				mSortRebate.setTextColor(Color.BLACK);
				mSortPrice.setTextColor(Color.BLACK);
				mSortTime.setTextColor(Color.BLACK);
				mSortSales.setTextColor(Color.BLACK);

				mSortMerchant.setTextColor(Color.WHITE);
				break;

			default:
				break;
		}
	}

	/**
	 * Marks the tapped row in merAdp, sets or clears merchantId, and reloads from page 1. For rows
	 * other than 0, the Merchant is read from the row view's tag, which must be a
	 * MerchantListAdapter.MerchantItemView.
	 */
	class MerchantListOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			merAdp.setSelectedPosition(pos);
			merAdp.notifyDataSetInvalidated();

			// Position 0 is the "all merchants" entry. Picking it clears merchantId and reloads.
			if (pos != 0) {
				Merchant merchant = ((MerchantListAdapter.MerchantItemView) v.getTag()).merchant;
				merchantId = merchant.merchantId;
			} else {
				merchantId = null;
			}
			curPage = 1;
			runHttpData(curPage, false);
		}

	}

	/**
	 * A pull down reloads with curPage and replaces the rows, while a pull up sends the same
	 * curPage with loadMore true so the rows are appended.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		runHttpData(curPage, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		runHttpData(curPage, true);
	}

	/**
	 * The three tagged requests are cancelled before unbinding, because their callbacks use bound
	 * views such as mPullListView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onCancel();
		ButterKnife.unbind(this);
	}

	/**
	 * Pending list, supplier and delete requests are dropped by the tags they were posted with.
	 */
	private void onCancel() {
		VolleyHelper.cancelRequest("/ProductServer/Product/GetStoreProductList");
		VolleyHelper.cancelRequest("/ProductServer/Product/GetSupplierList");
		VolleyHelper.cancelRequest("/ProductServer/Product/DeleteProduct");
	}
}
