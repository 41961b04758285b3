/*
 * Runs a keyword product search screen whose results fill a pull-to-refresh grid, with four sort
 * headers that flip direction when tapped again. Sort taps, the search button and both pull
 * gestures all call searchGoods. It picks one of two endpoints and parameter sets from the
 * tag_search_all extra, posts the request, and either replaces mResultList or appends a page to
 * it. GoodsAdapter renders mResultList and gives each row's picture, add and share controls a
 * listener that records the tapped holder and position. turnToGoodsDetail, addGoods and shareGoods
 * then read the bean at that position. mResultList and mPageIndex are shared between the request
 * callbacks, the adapter and the row actions.
 */
package com.welretra.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.comm.RebateUtils;
import com.welretra.index.bean.SearchGoodsBean;
import com.welretra.index.bean.SearchGoodsBeanVo;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.util.ToastUtil;
import com.welretra.util.VpGlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 搜索，有排序功能
 */
public class SearchActivity2 extends VpActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	private PullToRefreshGridView ll_pullview;
	private EditText mEtKeyword;
	private TextView mTvSearch;
	private GridView actualGridView;
	/**
	 * Results shown by the grid; null means no results, which getCount turns into zero rows, while
	 * the other readers index it directly.
	 */
	private ArrayList<SearchGoodsBean> mResultList;
	private GoodsAdapter mAdapter;
	private Context mContext;
	/**
	 * Next page to request, starting at 1; reset to 1 for a fresh search and incremented only
	 * after a page returns at least one item, so an empty page is asked for again at the same
	 * index on the next pull-up.
	 */
	private int mPageIndex = 1;
	private ImageView mIvDelKeyword;
	private RelativeLayout ll_sort_stock;
	private RelativeLayout ll_sort_points;
	private RelativeLayout ll_sort_price;
	private RelativeLayout ll_sort_sales;
	private TextView tv_sort_stock;
	private TextView tv_sort_points;
	private TextView tv_sort_price;
	private TextView tv_sort_sales;

	private ImageView iv_sort_stock;
	private ImageView iv_sort_points;
	private ImageView iv_sort_price;
	private ImageView iv_sort_sales;

	/**
	 * Sort codes sent as-is to the all-products endpoint; mCurrentSortType is only ever set to one
	 * of these four.
	 */
	private static final int SORT_TYPE_POINT = 4;
	private static final int SORT_TYPE_STOCK = 5;
	private static final int SORT_TYPE_SALES = 3;
	private static final int SORT_TYPE_PRICE = 2;
	/**
	 * Store-list counterparts, used only by the translation switch in searchGoods;
	 * SORT_TYPE_SALES_STORE and SORT_TYPE_PRICE share the value 2, but the two sets go to
	 * different endpoints and never mix.
	 */
	private static final int SORT_TYPE_SALES_STORE = 2;
	public static final int SORT_TYPE_STOCK_STORE = 3;
	private static final int SORT_TYPE_PRICE_STORE = 7;
	private static final int SORT_TYPE_POINT_STORE = 8;

	/**
	 * The screen starts on stock, descending, which initValue draws on creation; no request is
	 * sent until the user acts.
	 */
	private int mCurrentSortType = SORT_TYPE_STOCK;
	private boolean isSortDesc = true;
	/**
	 * Set by the row listener just before its action runs; the action methods index mResultList
	 * with mCurrentHotItemPosition.
	 */
	private GoodsHolder mCurrentHotHolder;
	private int mCurrentHotItemPosition;
	/**
	 * Chooses the endpoint, parameter names and response parsing; an intent without the extra gets
	 * all-products mode.
	 */
	private boolean mSearchAll = true;

	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search2);
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		mSearchAll = getIntent().getBooleanExtra("tag_search_all", true);
		// initView must come before initValue, because changeSortStatus writes to the sort views
		// that initView looks up.
		initView();
		initValue();
	}

	private void initView() {
		initTopBar();
		mEtKeyword = (EditText) findViewById(R.id.et_search_keyword);
		mTvSearch = (TextView) findViewById(R.id.tv_search_btn);
		mIvDelKeyword = (ImageView) findViewById(R.id.iv_search_del);

		// 排序相关控件
		tv_sort_stock = (TextView) findViewById(R.id.tv_sort_stock);
		tv_sort_points = (TextView) findViewById(R.id.tv_sort_points);
		tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);
		tv_sort_sales = (TextView) findViewById(R.id.tv_sort_sales);

		iv_sort_stock = (ImageView) findViewById(R.id.iv_sort_stock);
		iv_sort_points = (ImageView) findViewById(R.id.iv_sort_points);
		iv_sort_price = (ImageView) findViewById(R.id.iv_sort_price);
		iv_sort_sales = (ImageView) findViewById(R.id.iv_sort_sales);

		ll_sort_stock = (RelativeLayout) findViewById(R.id.ll_sort_stock);
		ll_sort_points = (RelativeLayout) findViewById(R.id.ll_sort_points);
		ll_sort_price = (RelativeLayout) findViewById(R.id.ll_sort_price);
		ll_sort_sales = (RelativeLayout) findViewById(R.id.ll_sort_sales);

		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pg_pullview);
		// The adapter goes on the inner GridView, not on the pull-to-refresh wrapper.
		actualGridView = ll_pullview.getRefreshableView();
		mAdapter = new GoodsAdapter();
		actualGridView.setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(this);

		mTvSearch.setOnClickListener(this);
		mIvDelKeyword.setOnClickListener(this);
		ll_sort_stock.setOnClickListener(this);
		ll_sort_points.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);
		ll_sort_sales.setOnClickListener(this);

	}

	private void initTopBar() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.layout_activitysearch_title);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);
	}

	private void initValue() {
		changeSortStatus();
	}

	/**
	 * Colors the active sort header red and the rest gray. Only the active header shows a down or
	 * up arrow; the others get the neutral arrow. The switch covers all four values
	 * mCurrentSortType can hold.
	 */
	private void changeSortStatus() {
		tv_sort_stock.setTextColor(mCurrentSortType == SORT_TYPE_STOCK ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
		tv_sort_points.setTextColor(mCurrentSortType == SORT_TYPE_POINT ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
		tv_sort_price.setTextColor(mCurrentSortType == SORT_TYPE_PRICE ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
		tv_sort_sales.setTextColor(mCurrentSortType == SORT_TYPE_SALES ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));

		switch (mCurrentSortType) {
		case SORT_TYPE_STOCK:
			iv_sort_stock.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		case SORT_TYPE_PRICE:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		case SORT_TYPE_SALES:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
			break;
		case SORT_TYPE_POINT:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		}
	}

	/**
	 * The handler reads the clicked control's own id to choose the action. getView calls this on
	 * every bind, so a recycled row gets a fresh listener carrying its current position, which
	 * replaces the old one.
	 */
	private void createHotViewClickListener(final GoodsHolder hotHolder, View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentHotHolder = hotHolder;
				mCurrentHotItemPosition = position;
				switch (view.getId()) {
				case R.id.iv_search_goods_pic:
					turnToGoodsDetail();
					break;
				case R.id.iv_goods_add:
					addGoods(mResultList.get(mCurrentHotItemPosition).getId());
					break;
				case R.id.iv_goods_share:
					shareGoods();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each sort header follows one rule: tapping the active header flips the direction, and
	 * tapping another switches to it descending. Example: from price descending, tapping price
	 * gives price ascending; tapping sales next gives sales descending. Each sort change then
	 * restarts from page 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sort_stock:
			if (mCurrentSortType == SORT_TYPE_STOCK) {
				isSortDesc = !isSortDesc;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_STOCK;
			}
			changeSortStatus();
			searchGoods(false);
			break;
		case R.id.ll_sort_points:
			if (mCurrentSortType == SORT_TYPE_POINT) {
				isSortDesc = !isSortDesc;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_POINT;
			}
			changeSortStatus();
			searchGoods(false);
			break;
		case R.id.ll_sort_price:
			if (mCurrentSortType == SORT_TYPE_PRICE) {
				isSortDesc = !isSortDesc;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_PRICE;
			}
			changeSortStatus();
			searchGoods(false);
			break;
		case R.id.ll_sort_sales:
			if (mCurrentSortType == SORT_TYPE_SALES) {
				isSortDesc = !isSortDesc;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_SALES;
			}
			changeSortStatus();
			searchGoods(false);
			break;
		case R.id.iv_search_del:
			// Only clears the text; the results on screen stay.
			mEtKeyword.setText("");
			break;
		case R.id.tv_search_btn:
			searchGoods(false);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Example: keyword tea, page 1, price ascending. In all-products mode the body is keyword=tea,
	 * pageIndex=1, sort=2, sequence=1, is_hot=0. In store mode it is keywords=tea, pageindex=1,
	 * sort=7, sequence=1.
	 */
	private void searchGoods(final boolean isLoadMore) {
		if (!isLoadMore) {
			mPageIndex = 1;
		}
		String keyword = mEtKeyword.getText().toString();
		// An empty keyword stops before any request, but the refresh state is still ended so a
		// pull gesture does not stay in its refreshing state.
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(this, "请输入关键词", 0);
			ll_pullview.onRefreshComplete();
			return;
		} else {
			HashMap<String, String> hm = new HashMap<String, String>();
			String url;
			if (mSearchAll) {
				url = "/ProductServer/Product/SearchWithAllProducts";
				hm.put("keyword", keyword);
				hm.put("pageIndex", mPageIndex + "");
				hm.put("sort", mCurrentSortType + "");
				// sequence is 0 for descending and 1 for ascending in both modes.
				hm.put("sequence", isSortDesc ? "0" : "1");
				hm.put("is_hot", "0");
			} else {
				url = "/ProductServer/Product/GetStoreProductList";
				// 店铺商品列表使用另一套排序编号
				switch (mCurrentSortType) {
				case SORT_TYPE_STOCK:
					hm.put("sort", SORT_TYPE_STOCK_STORE+"");
					break;
				case SORT_TYPE_PRICE:
					hm.put("sort", SORT_TYPE_PRICE_STORE+"");
					break;
				case SORT_TYPE_POINT:
					hm.put("sort", SORT_TYPE_POINT_STORE+"");
					break;
				case SORT_TYPE_SALES:
					hm.put("sort", SORT_TYPE_SALES_STORE+"");
					break;
				}
				// Store mode uses different key spellings for the page and keyword, and sends no
				// is_hot.
				hm.put("pageindex", mPageIndex + "");
				hm.put("keywords", keyword);
				hm.put("sequence", isSortDesc ? "0" : "1");
			}

			OkHttpUtils.post(this, url, hm, new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					super.onError(call, e);
					ll_pullview.onRefreshComplete();
				}

				@Override
				public void onResponse(String response) {
					// The refresh state ends on every response, before parsing, so the error paths
					// below need not end it.
					ll_pullview.onRefreshComplete();
					String msg = null;
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Message is read before the result code so the catch block can still
							// show it if a later step throws.
							msg = jsonObject.getString("Message");
							// Only ResultCode 1000 goes on to parse Data; any other code shows
							// Message and leaves the current list as it is.
							if (jsonObject.getString("ResultCode").equals("1000")) {
								ArrayList<SearchGoodsBean> datas;
								// All-products returns a different item type, which transformDatas
								// converts into SearchGoodsBean so the adapter handles one type
								// only.
								if (mSearchAll) {
									ArrayList<SearchGoodsBeanVo> VoResultArray = SearchGoodsBeanVo.parseJson(jsonObject.getJSONArray("Data"));
									datas = transformDatas(VoResultArray);
								} else {
									datas = SearchGoodsBean.parseJson(jsonObject.getJSONArray("Data"));
								}
								if (datas != null && datas.size() > 0) {
									// The page counter advances only when items arrived. Load-more
									// appends to the list; otherwise the list is replaced. A
									// load-more while mResultList is still null also replaces it.
									mPageIndex++;
									if (isLoadMore && mResultList != null) {
										mResultList.addAll(datas);
									} else {
										mResultList = datas;
									}
									mAdapter.notifyDataSetChanged();
								} else {
									// An empty page on load-more keeps the list and shows the
									// no-more message; on a fresh search it shows the server
									// Message and clears the grid.
									if (isLoadMore) {
										ToastUtil.showToast(mContext, getString(R.string.not_more), 0);
									} else {
										Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
										mResultList = null;
										mAdapter.notifyDataSetChanged();
									}
								}
							} else {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse failure is handled the same way as an empty page.
							e.printStackTrace();
							if (isLoadMore) {
								ToastUtil.showToast(mContext, getString(R.string.not_more), 0);
							} else {
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								mResultList = null;
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Copies each field of an all-products item into a SearchGoodsBean; getAddedTime goes to
	 * setAdd_time. A null or empty input returns null, which searchGoods treats as no data.
	 */
	private ArrayList<SearchGoodsBean> transformDatas(ArrayList<SearchGoodsBeanVo> resultList) {
		ArrayList<SearchGoodsBean> datas = null;
		if(resultList != null && resultList.size() > 0) {
			datas = new ArrayList<SearchGoodsBean>();
		} else {
			return datas;
		}
		for(SearchGoodsBeanVo vo: resultList) {
			SearchGoodsBean bean = new SearchGoodsBean();
			bean.setActivityShareUrl(vo.getActivityShareUrl());
			bean.setCostPrice(vo.getCostPrice());
			bean.setPriceRange(vo.getPriceRange());
			bean.setAdd_time(vo.getAddedTime());
			bean.setFlage(vo.getFlage());
			bean.setId(vo.getId());
			bean.setIs_hot(vo.getIs_hot());
			bean.setMarketPrice(vo.getMarketPrice());
			bean.setPreviewUrl(vo.getPreviewUrl());
			bean.setProductDescription(vo.getProductDescription());
			bean.setProductImage(vo.getProductImage());
			bean.setProductImage_300_300(vo.getProductImage_300_300());
			bean.setProductImage_688_320(vo.getProductImage_688_320());
			bean.setProductImage_720_470(vo.getProductImage_720_470());
			bean.setProductName(vo.getProductName());
			bean.setProductPrice(vo.getProductPrice());
			bean.setRebates(vo.getRebates());
			bean.setSales(vo.getSales());
			bean.setStock(vo.getStock());
			bean.setStoreId(vo.getStoreId());
			bean.setSuperb(vo.getSuperb());
			bean.setUrl(vo.getUrl());
			bean.setVirtual_type(vo.getVirtual_type());
			datas.add(bean);
		}
		return datas;
	}

	/*跳转商品详情*/
	private void turnToGoodsDetail() {
		// The entry under the last tapped position decides the extras sent to GoodsDetailActivity.
		SearchGoodsBean goodsBean = mResultList.get(mCurrentHotItemPosition);
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		// Flage 1, which addGoods sets after a successful add, passes addgoods false; any other
		// value passes true. The id goes as a string.
		if (goodsBean.getFlage() == 1) {
			intent.putExtra("addgoods", false);
		} else {
			intent.putExtra("addgoods", true);
		}
		intent.putExtra("id", goodsBean.getId() + "");
		startActivity(intent);
	}

	/*分享商品*/
	private void shareGoods() {
		SearchGoodsBean goodsBean = mResultList.get(mCurrentHotItemPosition);
		// The store id comes from shared preferences under storeid. The dialog gets the product
		// id, name, 300x300 image, preview url, price and rebate as strings, plus the type
		// product.
		String sid = sharedPreferencesHelper.getStringValue("storeid");
		final String type = "product";

		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, sid, goodsBean.getId() + "", goodsBean.getProductName(), goodsBean.getProductImage_300_300(), goodsBean.getPreviewUrl(),
				goodsBean.getProductPrice() + "", goodsBean.getRebates() + "", type, getSupportFragmentManager());
		// The dialog's give-up button only cancels the dialog.
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	/*
	 * 批量添加商品 productIds ：商品编号
	 */
	private void addGoods(final int productId) {
		// The bean is captured when the tap happens, so the callback updates the tapped item even
		// if mResultList is replaced before the response arrives.
		final SearchGoodsBean addedBean = mResultList.get(mCurrentHotItemPosition);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("productIds", productId + "");
		String url = "/ProductServer/Product/AddProducts";
		OkHttpUtils.post(mContext, url, hm, new StringCallback() {
			// Only response bodies are handled here; a parse failure is only logged and leaves the
			// item unchanged.
			public void onResponse(String response) {
				if (response != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						if (jsonObject.getString("ResultCode").equals("1000")) {
							// On success the tapped entry is marked as added and the grid rebinds,
							// so its row shows share instead of add.
							addedBean.setFlage(1);
							mAdapter.notifyDataSetChanged();
							ToastUtil.showToast(mContext, "商品上架成功", 0);
						} else {
							// A failed add shows the server Message, and the row keeps its add
							// button.
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		searchGoods(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-up asks for page mPageIndex and appends what arrives.
		searchGoods(true);
	}

	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView and getItem are not asked for any
			// position then.
			return mResultList != null ? mResultList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsHolder holder;
			// Only a new row is inflated and gets its child views cached in a GoodsHolder tag; a
			// recycled row reuses the holder it already carries.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.search_goods_item, null);
				holder = new GoodsHolder();
				convertView.setTag(holder);
				holder.iv_search_goods_pic = (ImageView) convertView.findViewById(R.id.iv_search_goods_pic);
				holder.iv_search_goods_icon = (ImageView) convertView.findViewById(R.id.iv_search_goods_icon);
				holder.iv_goods_add = (ImageView) convertView.findViewById(R.id.iv_goods_add);
				holder.iv_goods_share = (ImageView) convertView.findViewById(R.id.iv_goods_share);
				holder.iv_search_goods_name = (TextView) convertView.findViewById(R.id.iv_search_goods_name);
				holder.iv_search_goods_price = (TextView) convertView.findViewById(R.id.iv_search_goods_price);
				holder.iv_search_goods_rebates = (TextView) convertView.findViewById(R.id.iv_search_goods_rebates);
			} else {
				holder = (GoodsHolder) convertView.getTag();
			}
			SearchGoodsBean goodsBean = mResultList.get(position);
			VpGlideUtils.displayImage(mContext, goodsBean.getProductImage_300_300(), holder.iv_search_goods_pic);
			holder.iv_search_goods_name.setText(goodsBean.getProductName());
			holder.iv_search_goods_price.setText("￥" + goodsBean.getProductPrice());
			// The rebate text is set on every bind, empty when RebateUtils.isOpen is false, so a
			// recycled row never keeps an old rebate.
			if(RebateUtils.isOpen()) {
				holder.iv_search_goods_rebates.setText("返" + goodsBean.getRebates());
			} else {
				holder.iv_search_goods_rebates.setText("");
			}
			// Flage 1 shows share and hides add; any other value shows add and hides share. Both
			// are set on every bind because rows are recycled.
			holder.iv_goods_add.setVisibility(goodsBean.getFlage() == 1 ? View.GONE : View.VISIBLE);
			holder.iv_goods_share.setVisibility(goodsBean.getFlage() == 1 ? View.VISIBLE : View.GONE);
			// The corner icon is shown with its own drawable for is_hot 11 or 14, and hidden for
			// any other value.
			holder.iv_search_goods_icon.setVisibility(View.VISIBLE);
			if (goodsBean.getIs_hot() == 11) {
				holder.iv_search_goods_icon.setImageResource(R.drawable.h_store_ticketh);
			} else if (goodsBean.getIs_hot() == 14) {
				holder.iv_search_goods_icon.setImageResource(R.drawable.h_store_integral);
			} else {
				holder.iv_search_goods_icon.setVisibility(View.GONE);
			}
			// The three listeners are bound again on every call so that each carries this row's
			// position.
			createHotViewClickListener(holder, holder.iv_goods_add, position);
			createHotViewClickListener(holder, holder.iv_goods_share, position);
			createHotViewClickListener(holder, holder.iv_search_goods_pic, position);
			return convertView;
		}
	}

	/**
	 * Cached child views of one grid row, stored as the row view's tag and reused when the row is
	 * recycled.
	 */
	class GoodsHolder {
		ImageView iv_search_goods_pic, iv_search_goods_icon, iv_goods_add, iv_goods_share;
		TextView iv_search_goods_name, iv_search_goods_price, iv_search_goods_rebates;
	}

}
