/*
 * Shows a pull-to-refresh grid of products loaded page by page from the product server, filtered
 * by category, brand and a hot-type code and ordered by one of four sort columns. Tapping a filter
 * button swaps the grid for a list menu. Picking a row stores the filter id, resets the sort to
 * the default column descending and reloads page one. The filter ids, sort column, direction and
 * page index are shared fields that searchGoods reads whenever it builds a request. Each grid cell
 * can open the product detail, add the product through a server call, or open a share dialog.
 */
package com.welretra.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.comm.RebateUtils;
import com.welretra.index.bean.BrandBean;
import com.welretra.index.bean.IndexCategoryBean;
import com.welretra.index.bean.SubCategoryBean;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.util.ToastUtil;
import com.welretra.util.VpGlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <主题广场>
 */
public class SortSaleActivity2 extends VpActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * 价格排序
	 */
	private static final int SORT_TYPE_PRICE = 2;
	/**
	 * 销量排序
	 */
	private static final int SORT_TYPE_SALES = 3;
	/**
	 * 积分排序
	 */
	private static final int SORT_TYPE_POINT = 4;
	/**
	 * 上架时间
	 */
	private static final int SORT_TYPE_STOCK = 5;

	/**
	 * Set to this activity in onCreate before any view or helper needs it; the adapters and
	 * network callbacks read it later.
	 */
	private Context mContext;
	private TextView tv_sort_stock;
	private TextView tv_sort_points;
	private TextView tv_sort_price;
	private TextView tv_sort_sales;
	private ImageView iv_sort_stock;
	private ImageView iv_sort_points;
	private ImageView iv_sort_price;
	private ImageView iv_sort_sales;
	private RelativeLayout ll_sort_stock;
	private RelativeLayout ll_sort_points;
	private RelativeLayout ll_sort_price;
	private RelativeLayout ll_sort_sales;
	private GridView actualGridView;
	private PullToRefreshGridView ll_pullview;
	private GoodsAdapter mAdapter;
	/**
	 * Current grid rows; null means nothing to show, and GoodsAdapter then reports zero items. A
	 * fresh search replaces it and load-more appends to it.
	 */
	private ArrayList<SubCategoryBean> mResultList;
	/**
	 * Next page to request: a fresh search resets it to 1, and it advances only after a non-empty
	 * page arrives.
	 */
	private int mPageIndex = 1;
	/**
	 * Sent as sortid; together with isSortDesc it also decides which header column is highlighted.
	 */
	private int mCurrentSortType = SORT_TYPE_STOCK;
	private boolean isSortDesc = true;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private GoodsHolder mCurrentHotHolder;

	/**
	 * Set by a cell click just before the click is handled; the detail, add and share actions use
	 * it to index mResultList.
	 */
	private int mCurrentHotItemPosition;
	/**
	 * Read from the "id" extra, defaulting to -1 when the extra is absent; menu row 0 sets it to
	 * 0.
	 */
	private int mCategoryId;
	/**
	 * 0 is the value menu row 0 stores for brand, so requests send "0" until a brand row is
	 * picked.
	 */
	private int mBrandId=0;

	/**
	 * Selects which list the condition menu shows; MenuAdapter and the item click handler both
	 * switch on mCurrentMenuType.
	 */
	private static final int MENUTYPE_CATEGORY = 0;
	private static final int MENUTYPE_BRAND = 1;
	private static final int MENUTYPE_POINTS = 2;
	private String mCategoryName;
	private Button btCategory;
	private Button btBrand;
	private Button btPoints;
	private LinearLayout mLlGoodsContainer;
	
	private ListView mLvConditionContainer;
	private MenuAdapter mMenuAdapter;
	/**
	 * Menu sources: the category and brand lists stay null until their requests succeed, and the
	 * hot-type list is filled locally in initValue.
	 */
	private ArrayList<IndexCategoryBean> mCategoryConditionDatas;
	private ArrayList<BrandBean> mBrandConditionDatas;
	private ArrayList<GoodsHotType> mPointsConditionDatas;
	private int mCurrentMenuType = MENUTYPE_CATEGORY;
	/**
	 * True while the condition menu replaces the goods grid; expandMenu applies it to the views.
	 */
	private boolean mExpand = false;
	
	/**
	 * Sent as is_hot; 0 after picking row 0 or before any pick, otherwise one of the codes held in
	 * mPointsConditionDatas.
	 */
	private int mHotId;

	/**
	 * The intent extras are read before initView because initView writes mCategoryName onto the
	 * category button. initValue runs the first search, so the views must already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortsale2);
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);

		mCategoryId = getIntent().getIntExtra("id", -1);
		mCategoryName = getIntent().getStringExtra("title");
		initView();
		initValue();
	}

	/**
	 * Binds the views, installs both adapters and routes every clickable header view to this
	 * activity's onClick.
	 */
	private void initView() {
		initTopBar();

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
		btCategory = (Button) findViewById(R.id.bt_category);
		btBrand = (Button) findViewById(R.id.bt_brand);
		btPoints = (Button) findViewById(R.id.bt_points);
		btCategory.setText(mCategoryName);

		mLlGoodsContainer = (LinearLayout) findViewById(R.id.ll_goods_container);
		
		mLvConditionContainer = (ListView) findViewById(R.id.lv_condition_container);
		mMenuAdapter = new MenuAdapter();
		mLvConditionContainer.setAdapter(mMenuAdapter);
		
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pg_pullview);
		actualGridView = ll_pullview.getRefreshableView();
		mAdapter = new GoodsAdapter();
		actualGridView.setAdapter(mAdapter);
		// BOTH mode lets a pull down trigger onPullDownToRefresh (a fresh page one) and a pull up
		// trigger onPullUpToRefresh (the next page).
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(this);
		ll_sort_stock.setOnClickListener(this);
		ll_sort_points.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);
		ll_sort_sales.setOnClickListener(this);
		btCategory.setOnClickListener(this);
		btBrand.setOnClickListener(this);
		btPoints.setOnClickListener(this);
		// Menu row 0 is the "all" row, so data rows are read at position - 1. For example, tapping
		// row 3 of the brand menu stores mBrandConditionDatas.get(2).
		mLvConditionContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCurrentMenuType == MENUTYPE_CATEGORY) {
					if (position == 0) {
						mCategoryId = 0;
						btCategory.setText(getString(R.string.CkGoods_all_catetory));
					} else {
						mCategoryId = mCategoryConditionDatas.get(position - 1)
								.getId();
						btCategory.setText(mCategoryConditionDatas.get(position - 1)
								.getName());
					}
				} else if (mCurrentMenuType == MENUTYPE_BRAND) {
					if (position == 0) {
						mBrandId = 0;
						btBrand.setText(getString(R.string.CkGoods_title_brand));
					} else {
						mBrandId = mBrandConditionDatas.get(position - 1)
								.getBrandId();
						btBrand.setText(mBrandConditionDatas
								.get(position - 1).getBrandName());
					}
				} else if (mCurrentMenuType == MENUTYPE_POINTS) {
					if (position == 0) {
						mHotId = 0;
						btPoints.setText(getString(R.string.CkGoods_all_goods));
					} else {
						mHotId = mPointsConditionDatas.get(position - 1).getId();
						btPoints.setText(mPointsConditionDatas.get(position - 1)
								.getName());
					} 
				}
				// Any new filter choice returns to the default column, descending, closes the menu
				// and reloads from page one. Filters already chosen in the other menus are kept
				// and sent with the new request.
				mCurrentSortType = SORT_TYPE_STOCK;
				isSortDesc = true;
				mExpand = false;
				expandMenu();
				changeSortStatus();
				searchGoods(false);
			}
		});
	}

	/**
	 * The back row is handled in onClick, which finishes the activity.
	 */
	private void initTopBar() {
		TextView topTvTitle = (TextView) findViewById(R.id.tv_top_title);
		topTvTitle.setText("主题广场");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	/**
	 * The sort header is painted before the first search so it matches the request's default
	 * column and direction. The category and brand lists load in parallel and fill the menu when
	 * they return. The hot-type list is built locally with two entries whose codes, 14 and 11, are
	 * the same values GoodsAdapter checks when choosing a badge.
	 */
	private void initValue() {
		changeSortStatus();
		searchGoods(false);
		getCategoryDatas();
		getBrandDatas();
		
		mPointsConditionDatas = new ArrayList<GoodsHotType>();
		mPointsConditionDatas.add(new GoodsHotType(14, getString(R.string.goods_type_point)));
		mPointsConditionDatas.add(new GoodsHotType(11, getString(R.string.goods_type_ticket)));
	}

	/**
	 * Loads the category menu, sending both flags as "1". On a success code the parsed list
	 * replaces mCategoryConditionDatas and the menu redraws; otherwise the server message is
	 * toasted. Parse errors are only printed.
	 */
	private void getCategoryDatas() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("showself", "1");
		hm.put("showref", "1");

		OkHttpUtils.post(mContext, "/ProductServer/Product/GetCategory", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				ll_pullview.onRefreshComplete();

				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("ResultCode").equals("1000")) {

							JSONArray categoryArray = jsonObject
									.getJSONArray("Data");

							mCategoryConditionDatas = IndexCategoryBean.parseJson(categoryArray);
							mMenuAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Follows the same flow as getCategoryDatas with an empty parameter map and fills
	 * mBrandConditionDatas.
	 */
	private void getBrandDatas() {
		HashMap<String, String> hm = new HashMap<String, String>();
		
		OkHttpUtils.post(mContext, "/ProductServer/Product/GetBrandCategory", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				ll_pullview.onRefreshComplete();

				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("ResultCode").equals("1000")) {
							JSONArray array = jsonObject
									.getJSONArray("Data");

							mBrandConditionDatas = BrandBean.parseJson(array);
							mMenuAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Only the active column's text is red. Its arrow shows the down icon when isSortDesc is true
	 * and the up icon otherwise, and the other three arrows get the neutral icon. For example,
	 * after two taps on price, price is red with an up arrow.
	 */
	private void changeSortStatus() {
		int sortDownIcon = R.drawable.common_sort_press_down;
		
		tv_sort_stock
		.setTextColor(mCurrentSortType == SORT_TYPE_STOCK ? getResources()
				.getColor(R.color.public_red_textview) : getResources()
				.getColor(R.color.text_gray));
		tv_sort_points
		.setTextColor(mCurrentSortType == SORT_TYPE_POINT ? getResources()
				.getColor(R.color.public_red_textview) : getResources()
				.getColor(R.color.text_gray));
		tv_sort_price
		.setTextColor(mCurrentSortType == SORT_TYPE_PRICE ? getResources()
				.getColor(R.color.public_red_textview) : getResources()
				.getColor(R.color.text_gray));
		tv_sort_sales
		.setTextColor(mCurrentSortType == SORT_TYPE_SALES ? getResources()
				.getColor(R.color.public_red_textview) : getResources()
				.getColor(R.color.text_gray));

		switch (mCurrentSortType) {
		case SORT_TYPE_STOCK:
			iv_sort_stock
					.setImageResource(isSortDesc ? R.drawable.common_sort_press_down
							: R.drawable.common_sort_press_up);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		case SORT_TYPE_POINT:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points
					.setImageResource(isSortDesc ? 
							sortDownIcon
							: R.drawable.common_sort_press_up);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		case SORT_TYPE_PRICE:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price
					.setImageResource(isSortDesc ? 
							sortDownIcon
							: R.drawable.common_sort_press_up);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;
		case SORT_TYPE_SALES:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales
					.setImageResource(isSortDesc ? 
							sortDownIcon
							: R.drawable.common_sort_press_up);
			break;
		}
	}

	/**
	 * Binds mResultList to grid cells using the view holder stored as each cell's tag, so
	 * findViewById runs only when a cell is first inflated.
	 */
	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GoodsHolder hotHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.search_goods_item, null);
				hotHolder = new GoodsHolder();
				convertView.setTag(hotHolder);
				hotHolder.iv_search_goods_pic = (ImageView) convertView
						.findViewById(R.id.iv_search_goods_pic);
				hotHolder.iv_search_goods_icon = (ImageView) convertView
						.findViewById(R.id.iv_search_goods_icon);
				hotHolder.iv_goods_add = (ImageView) convertView
						.findViewById(R.id.iv_goods_add);
				hotHolder.iv_goods_share = (ImageView) convertView
						.findViewById(R.id.iv_goods_share);
				hotHolder.iv_search_goods_name = (TextView) convertView
						.findViewById(R.id.iv_search_goods_name);
				hotHolder.iv_search_goods_price = (TextView) convertView
						.findViewById(R.id.iv_search_goods_price);
				hotHolder.iv_search_goods_rebates = (TextView) convertView
						.findViewById(R.id.iv_search_goods_rebates);
			} else {
				hotHolder = (GoodsHolder) convertView.getTag();
			}

			SubCategoryBean goodsBean = mResultList.get(position);
			VpGlideUtils.displayImage(mContext, goodsBean.getProductImage_300_300(),
					hotHolder.iv_search_goods_pic);
			hotHolder.iv_search_goods_name.setText(goodsBean.getProductName());
			hotHolder.iv_search_goods_price.setText("￥"
					+ goodsBean.getProductPrice());
			// When rebates are off, the rebate text is cleared rather than left alone, so a
			// recycled cell never keeps an earlier product's value.
			if(RebateUtils.isOpen()){
				hotHolder.iv_search_goods_rebates.setText("返"+goodsBean.getRebates());
			}else{
				hotHolder.iv_search_goods_rebates.setText("");
			}
			// A flag of 1 shows only the share button; any other value shows only the add button.
			hotHolder.iv_goods_add
					.setVisibility(goodsBean.getFlage() == 1 ? View.GONE
							: View.VISIBLE);
			hotHolder.iv_goods_share
					.setVisibility(goodsBean.getFlage() == 1 ? View.VISIBLE
							: View.GONE);
			

			// Visibility is reset to visible on every bind because a recycled cell may have been
			// hidden for an earlier product. Codes 11 and 14 each pick a badge, and any other code
			// hides it.
			hotHolder.iv_search_goods_icon.setVisibility(View.VISIBLE);
			if (goodsBean.getIs_hot() == 11) {
				hotHolder.iv_search_goods_icon.setImageResource(R.drawable.h_store_ticketh);
			} else if (goodsBean.getIs_hot() == 14) {
				hotHolder.iv_search_goods_icon.setImageResource(R.drawable.h_store_integral);
			} else {
				hotHolder.iv_search_goods_icon.setVisibility(View.GONE);
			}

			// Listeners are reattached on every bind so a recycled cell acts on its new position,
			// not the one it was first built for.
			createHotViewClickListener(hotHolder, hotHolder.iv_goods_add,
					position);
			createHotViewClickListener(hotHolder, hotHolder.iv_goods_share,
					position);
			createHotViewClickListener(hotHolder,
					hotHolder.iv_search_goods_pic, position);
			return convertView;
		}

	}

	/**
	 * The click records the holder and position, then dispatches on the clicked view's id to the
	 * detail, add or share action. Each of these reads mResultList at mCurrentHotItemPosition.
	 */
	private void createHotViewClickListener(final GoodsHolder hotHolder,
			final View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentHotHolder = hotHolder;
				mCurrentHotItemPosition = position;
				switch (view.getId()) {
				// 查看商品
				case R.id.iv_search_goods_pic:
					turnToGoodsDetail();
					break;
				// 添加进铺货列表
				case R.id.iv_goods_add:
					addGoods(mResultList.get(mCurrentHotItemPosition).getId());
					break;
				// 分享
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
	 * Caches one grid cell's child views so getView can rebind a recycled cell without searching
	 * its layout again.
	 */
	class GoodsHolder {
		ImageView iv_search_goods_pic;
		ImageView iv_search_goods_icon;
		ImageView iv_goods_add;
		ImageView iv_goods_share;
		TextView iv_search_goods_name;
		TextView iv_search_goods_price;
		TextView iv_search_goods_rebates;
	}

	/**
	 * Handles the three filter buttons, the four sort columns and the back row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_points:
			setTextColor(v.getId());
			// Tapping the button of the menu already shown toggles the menu open or closed.
			// Tapping a different button always opens the menu with that button's list.
			if(mCurrentMenuType == MENUTYPE_POINTS){
				mExpand = !mExpand;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_POINTS;
			expandMenu();
			break;
		case R.id.bt_category:
			setTextColor(v.getId());
			if(mCurrentMenuType == MENUTYPE_CATEGORY){
				mExpand = !mExpand;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_CATEGORY;
			expandMenu();
			break;
		case R.id.bt_brand:
			setTextColor(v.getId());
			if(mCurrentMenuType == MENUTYPE_BRAND){
				mExpand = !mExpand;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_BRAND;
			expandMenu();
			break;
		// Tapping the active column flips the direction; tapping another column selects it,
		// starting descending. Each sort case repaints the header and reloads page one.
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
		case R.id.ll_back:
			finish();
			break;
		}
	}
	
	/**
	 * Gives the tapped filter button red text and the underline background, and resets the other
	 * two to the content text color on white.
	 */
	private void setTextColor(int id)
	{
		switch (id) {
		case R.id.bt_points:
			btPoints.setTextColor(getResources().getColor(R.color.red));
			btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
			btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
			btPoints.setBackgroundResource(R.drawable.buttom_line_red);
			btCategory.setBackgroundColor(getResources().getColor(R.color.white));
			btBrand.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.bt_category:
			btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
			btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
			btCategory.setTextColor(getResources().getColor(R.color.red));
			btCategory.setBackgroundResource(R.drawable.buttom_line_red);
			btBrand.setBackgroundColor(getResources().getColor(R.color.white));
			btPoints.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.bt_brand:
			btBrand.setTextColor(getResources().getColor(R.color.red));
			btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
			btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
			btBrand.setBackgroundResource(R.drawable.buttom_line_red);
			btCategory.setBackgroundColor(getResources().getColor(R.color.white));
			btPoints.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		}
	}
	/**
	 * The menu list and the goods container are never visible together. The menu adapter is
	 * notified on opening because its row count and labels depend on mCurrentMenuType, which may
	 * have just changed.
	 */
	private void expandMenu()
	{
		mLlGoodsContainer.setVisibility(mExpand ? View.GONE : View.VISIBLE);
		mLvConditionContainer.setVisibility(mExpand ? View.VISIBLE : View.GONE);
		if(mExpand){
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the request from the shared filter and sort fields, all sent as strings; sequence is
	 * "0" for descending and "1" for ascending. Example: a first load with id extra 5 sends
	 * categoryId "5", brandid "0", sortid "5", pageIndex "1", sequence "0" and is_hot "0".
	 */
	private void searchGoods(final boolean isLoadMore) {
		if(!isLoadMore){
			mPageIndex = 1;
		} 
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("categoryId", mCategoryId+"");
		hm.put("brandid", mBrandId+"");
		hm.put("sortid", mCurrentSortType+"");
		hm.put("pageIndex", mPageIndex+"");
		hm.put("sequence", isSortDesc ? "0" : "1");
		hm.put("is_hot", mHotId+"");

		OkHttpUtils.post(this, "/ProductServer/Product/GetProductByList", hm,
				new StringCallback() {

					@Override
					public void onResponse(String response) {
						// The refresh indicator is stopped first on every response, so it ends
						// even when the body is null or fails to parse.
						ll_pullview.onRefreshComplete();
						String msg = null;
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								msg = jsonObject.getString("Message");
								if (jsonObject.getString("ResultCode").equals("1000")) {
									ArrayList<SubCategoryBean> datas=SubCategoryBean.parseJson(jsonObject
											.getJSONArray("Data"));
									// Trace: a fresh search gets page 1 and mPageIndex becomes 2.
									// A pull-up then sends 2, appends the rows and moves the index
									// to 3. An empty page leaves the index at 3 and shows the
									// no-more toast.
									if (datas != null && datas.size() > 0) {
										mPageIndex++;
										// Load-more replaces the list instead of appending when
										// the list is still null.
										if(isLoadMore && mResultList != null){
											mResultList.addAll(datas);
										} else {
											mResultList = datas;
										}
										mAdapter.notifyDataSetChanged();
									} else {
										// An empty result on a fresh search clears the grid and
										// shows the server message; on load-more the current rows
										// stay.
										if(isLoadMore){
											ToastUtil.showToast(mContext,
													getString(R.string.not_more), Toast.LENGTH_SHORT);
										}else {
											Toast.makeText(mContext, msg,
													Toast.LENGTH_SHORT).show();
											mResultList = null;
											mAdapter.notifyDataSetChanged();
										}
									}
								} else {
									// A non-success code only shows the server message; the grid
									// keeps its current rows.
									Toast.makeText(mContext,
											msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure is handled the same way as an empty result.
								if(isLoadMore){
									ToastUtil.showToast(mContext,
											getString(R.string.not_more), Toast.LENGTH_SHORT);
								}else {
									Toast.makeText(mContext, msg,
											Toast.LENGTH_SHORT).show();
									mResultList = null;
									mAdapter.notifyDataSetChanged();
								}
							}
						}

					}

					// Network errors only stop the refresh indicator; the grid and the page index
					// are left unchanged.
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						ll_pullview.onRefreshComplete();
					}
				});
	}

	/**
	 * The addgoods extra is the inverse of the flag: it is true unless the product has flag 1. The
	 * product id is passed as a string.
	 */
	private void turnToGoodsDetail() {
		SubCategoryBean goodsBean = mResultList.get(mCurrentHotItemPosition);
		android.content.Intent intent = new android.content.Intent(mContext,
				GoodsDetailActivity.class);

		if (goodsBean.getFlage() == 1) {// 代表已上过架
			intent.putExtra("addgoods", false);
		} else {
			intent.putExtra("addgoods", true);
		}
		intent.putExtra("id", goodsBean.getId() + "");
		startActivity(intent);
	}

	/**
	 * Reads the store id saved under "storeid" and passes it to the share dialog along with the
	 * product's id, name, image, preview URL, price and rebate, the numeric ones converted to
	 * strings. The dialog's give-up button cancels it.
	 */
	private void shareGoods() {
		final SubCategoryBean goodsBean = mResultList.get(mCurrentHotItemPosition);
		String sid = sharedPreferencesHelper.getStringValue("storeid");
		String type = "product";
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, sid,
				goodsBean.getId() + "", goodsBean.getProductName(),
				goodsBean.getProductImage_300_300(), goodsBean.getPreviewUrl(),
				goodsBean.getProductPrice() + "", goodsBean.getRebates() + "",
				type, getSupportFragmentManager());
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	/**
	 * The request sends productId, while the bean is taken from mCurrentHotItemPosition; the click
	 * handler derives both from the same tapped row. Once the flag is set on success, the cell
	 * shows share instead of add on the next redraw.
	 */
	private void addGoods(int productId) {
		final SubCategoryBean addedBean = mResultList.get(mCurrentHotItemPosition);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("productIds", productId + "");

		OkHttpUtils.post(mContext, "/ProductServer/Product/AddProducts", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("ResultCode").equals("1000")) {
							// Marks the product captured when the button was tapped and redraws
							// the grid, because the tapped row may have been recycled by now.
							addedBean.setFlage(1);
							mAdapter.notifyDataSetChanged();
							ToastUtil.showToast(mContext,
									"商品上架成功", Toast.LENGTH_SHORT);
						} else {
							Toast.makeText(
									mContext,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * A pull-down restarts from page one.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		searchGoods(false);
	}

	/**
	 * A pull-up requests mPageIndex, the page after the last non-empty page received.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		searchGoods(true);
		
	}

	/**
	 * Serves the condition menu for the current menu type. Its count is the data size plus one for
	 * the leading "all" row, or 1 while that list is still null.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(mCurrentMenuType == MENUTYPE_CATEGORY){
				return mCategoryConditionDatas != null ? mCategoryConditionDatas.size() + 1: 1;
			} else if(mCurrentMenuType == MENUTYPE_BRAND){
				return mBrandConditionDatas != null ? mBrandConditionDatas.size() + 1 : 1;
			} else if(mCurrentMenuType == MENUTYPE_POINTS){
				return mPointsConditionDatas != null ? mPointsConditionDatas.size() +1 : 1;
			}
			return 1;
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
			// Rows are plain centered TextViews, 50dp high; a recycled row is reused by casting
			// convertView.
			TextView itemView = convertView == null ? (new TextView(SortSaleActivity2.this)) : ((TextView) convertView);
			String val = "";
			// Row 0 shows the fixed "all" label for every menu type; other rows read position - 1
			// from the active list.
			if(position==0){//全部
				val="全部";
			}else{
				if(mCurrentMenuType == MENUTYPE_CATEGORY){
					val = mCategoryConditionDatas.get(position-1).getName();
				} else if(mCurrentMenuType == MENUTYPE_BRAND){
					val = mBrandConditionDatas.get(position-1).getBrandName();
				} else if(mCurrentMenuType == MENUTYPE_POINTS){
					val = mPointsConditionDatas.get(position-1).getName();
				}
			}
			itemView.setText(val);
			itemView.setGravity(Gravity.CENTER);
			itemView.setHeight(ZteUtil.dip2px(SortSaleActivity2.this, 50));
			
			return itemView;
		}
	}
}
