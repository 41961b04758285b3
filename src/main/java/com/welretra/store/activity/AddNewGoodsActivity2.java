/*
 * Lists a store's product library in a pull-to-refresh grid. The user can filter it by category,
 * brand or goods type, sort it by stock, points, price or sales, and search it by keyword, then
 * tick products and post their ids to add them. onCreate reads the store id and binds the views,
 * then initValue loads the first page and the category and brand menus. Every filter, sort, search
 * and refresh action ends in searchGoods, which builds its request from shared fields (brand,
 * category, hot id, sort type, direction, page, keyword) and replaces or extends mResultList. The
 * isCheckListener flag is cleared around checkbox changes made by code, so the select-all and
 * per-item listeners react only to user taps.
 */
package com.welretra.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.comm.RebateUtils;
import com.welretra.index.activity.GoodsHotType;
import com.welretra.index.bean.BrandBean;
import com.welretra.index.bean.IndexCategoryBean;
import com.welretra.index.fragment.IndexPageFragment;
import com.welretra.store.bean.AddGoodsBean;
import com.welretra.store.fragment.MyShopFragment;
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
 * Handles clicks and both pull directions itself: onClick dispatches on the view id, and the two
 * refresh callbacks call searchGoods.
 */
public class AddNewGoodsActivity2 extends VpActivity implements
		OnClickListener, OnRefreshListener2<GridView> {

	private ImageView iv_sort_stock, iv_sort_points;

	private ImageView iv_sort_price, iv_sort_sales;

	private RelativeLayout ll_sort_stock, ll_sort_points, ll_sort_price;

	private RelativeLayout ll_sort_sales;

	private TextView tv_sort_stock, tv_sort_points, tv_sort_price,
			tv_sort_sales;

	private PullToRefreshGridView ll_pullview;

	private LinearLayout ll_back;

	private Context mContext;

	/**
	 * Products shown by GoodsAdapter, with each bean's checked flag as its selection state; null
	 * when nothing is loaded or the last fresh load was empty or failed, and each reader checks
	 * for that.
	 */
	private ArrayList<AddGoodsBean> mResultList;

	private LinearLayout ll_null_goods;

	private GoodsAdapter mAdapter;

	/**
	 * Next page to request. It is reset to 1 for a fresh search and incremented only when a page
	 * returns items, so after page 1 loads it holds 2 and a pull-up asks for page 2.
	 */
	private int mPageIndex = 1;

	private GridView actualGridView;

	private TextView tv_count;
	
    private CheckBox cb_all;
    
    private SharedPreferencesHelper sharedPreferencesHelper;

    private String mStoreId;
    
    /**
     * Gate for the checkbox listeners: held false while code calls setChecked, so syncing a box
     * does not tick or untick every item or rewrite an item's flag.
     */
    private boolean isCheckListener;
	
	private TextView tvTopTitle = null;
	private LinearLayout ivSearch = null;
	private RelativeLayout topSearchBar = null;
	private EditText etSearchText = null;
	private ImageView ivSearchClear = null;
	/**
	 * Decides whether a tap on the search icon reveals the search bar or runs the search with the
	 * typed keyword.
	 */
	private boolean isTopSearchBarShown = false;

	private NewAddNewGoodsActivity.GoodsHolder mCurrentHotHolder;

	private int mCurrentHotItemPosition;

	/**
	 * Sort codes are sent unchanged as the "sort" request parameter; the initial state is stock,
	 * descending.
	 */
	private static final int SORT_TYPE_STOCK = 1;
	private static final int SORT_TYPE_POINT = 2;
	private static final int SORT_TYPE_PRICE = 3;
	private static final int SORT_TYPE_SALES = 4;
	private int mCurrentSortType = SORT_TYPE_STOCK;
	/**
	 * Sent as "sequence": "0" when true (descending) and "1" when false.
	 */
	private boolean isSortDesc = true;

	// 品牌Id
	private int mBrandId = 0;

	// 分类Id
	private int mCategoryId;

	// 0-category 1-Brand 2-points
	private static final int MENUTYPE_CATEGORY = 0;
	private static final int MENUTYPE_BRAND = 1;
	private static final int MENUTYPE_POINTS = 2;

	/**
	 * Which condition list the menu adapter shows; it is set before expandMenu in onClick.
	 */
	private int mCurrentMenuType = MENUTYPE_CATEGORY;
	/**
	 * True while the condition list is shown in place of the goods area; expandMenu applies it.
	 */
	private boolean mExpand = false;
	
	private Button btCategory, btBrand, btPoints;
	private LinearLayout mLlGoodsContainer;
	private ListView mLvConditionContainer;
	private MenuAdapter mMenuAdapter;

	/** 分类数据 */
	private ArrayList<IndexCategoryBean> mCategoryConditionDatas;
	/** 品牌数据 */
	private ArrayList<BrandBean> mBrandConditionDatas;
	/**
	 * Built locally in initValue from two fixed entries rather than fetched from the server.
	 */
	private ArrayList<GoodsHotType> mPointsConditionDatas;

	/** 热销商品 */
	private int mHotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_newgoods2);
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        // Must be read before initValue, because the first searchGoods call puts this store id in
        // its request.
        mStoreId = sharedPreferencesHelper.getStringValue("storeid");
		// initView has to run first: changeSortStatus and searchGoods in initValue use the views
		// it binds.
		initView();
		initValue();
	}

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

		mLlGoodsContainer = (LinearLayout) findViewById(R.id.ll_goods_container);
		mLvConditionContainer = (ListView) findViewById(R.id.lv_condition_container);
		mMenuAdapter = new MenuAdapter();
		// The condition lists are still null at this point; MenuAdapter then reports a single
		// "all" row until the fetches finish.
		mLvConditionContainer.setAdapter(mMenuAdapter);
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pg_pullview);
		actualGridView = ll_pullview.getRefreshableView();
		
		mAdapter = new GoodsAdapter();
		actualGridView.setAdapter(mAdapter);
		// BOTH enables pull-down, which reloads page one, and pull-up, which requests the next
		// page.
		ll_pullview.setMode(Mode.BOTH);
		ll_pullview.setOnRefreshListener(this);

		ll_sort_stock.setOnClickListener(this);
		ll_sort_points.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);
		ll_sort_sales.setOnClickListener(this);
		
		btCategory.setOnClickListener(this);
		btBrand.setOnClickListener(this);
		btPoints.setOnClickListener(this);

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		tv_count = (TextView) findViewById(R.id.tv_pay_actual);
		tv_count.setText(String.format(getString(R.string.select_count), "0"));
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		cb_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ignored while code sets the box, for example when setTotalCheckBoxStataus syncs
				// it to the items; only a user tap applies the new state to every item.
				if (isCheckListener) {
					setAllItemCheckBoxStatus(isChecked);
				}
			}
		});
		
		mLvConditionContainer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the "all" entry that MenuAdapter adds, so data rows are offset by one:
				// tapping row 3 picks index 2 of the current list. The "all" row sets the id to 0.
				if (mCurrentMenuType == MENUTYPE_CATEGORY) {
					if (position == 0) {
						mCategoryId = 0;
						btCategory.setText(getString(R.string.CkGoods_all_catetory));
					} else {
						mCategoryId = mCategoryConditionDatas.get(position - 1).getId();
						btCategory.setText(mCategoryConditionDatas.get(position - 1).getName());
					}
				} else if ( mCurrentMenuType == MENUTYPE_BRAND ) {
					if (position == 0) {
						mBrandId= 0;
						btBrand.setText(getString(R.string.CkGoods_title_brand));
					} else {
						mBrandId= mBrandConditionDatas.get(position - 1).getBrandId();
						btBrand.setText(mBrandConditionDatas.get(position - 1).getBrandName());
					}
				} else if ( mCurrentMenuType == MENUTYPE_POINTS) {
					if (position == 0) {
						mHotId = 0;
						btPoints.setText(getString(R.string.CkGoods_all_goods));
					} else {
						mHotId = mPointsConditionDatas.get(position - 1).getId();
						btPoints.setText(mPointsConditionDatas.get(position - 1).getName());
					}
				}
				// Choosing a condition resets the sort to stock descending, closes the menu and
				// reloads from page one, so the new filter starts clean.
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
	 * 设置title
	 */
	private void initTopBar() {
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.addgoods_activity_add_goods);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);

		isTopSearchBarShown = false;
		topSearchBar = (RelativeLayout) findViewById(R.id.top_search_bar);
		ivSearch = (LinearLayout) findViewById(R.id.img_search);
		ivSearch.setOnClickListener(this);
		ivSearch.setVisibility(View.VISIBLE);
		etSearchText = (EditText) findViewById(R.id.et_search_text);
		etSearchText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter pressed down is consumed without searching; the search itself runs from
				// the search icon.
				if ((KeyEvent.KEYCODE_ENTER == keyCode) // 判断是否是“回车键”
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					return true;
				}
				return false;
			}
		});

		ivSearchClear = (ImageView) findViewById(R.id.img_search_clear);
		ivSearchClear.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Sort indicators are drawn before the first request so they match its stock-descending
		// parameters.
		changeSortStatus();
		searchGoods(false);
		// The category and brand requests run alongside the goods request; each callback refreshes
		// the menu adapter when its own data arrives.
		getCategoryDatas();
		getBrandDatas();
		
		mPointsConditionDatas = new ArrayList<GoodsHotType>();
		// Fixed goods-type entries; the chosen entry's id is sent as the "is_hot" parameter.
		mPointsConditionDatas.add(new GoodsHotType(14, getString(R.string.goods_type_point)));
		mPointsConditionDatas.add(new GoodsHotType(11, getString(R.string.goods_type_ticket)));
	}

	/**
	 * 获取商品分类数据
	 */
	private void getCategoryDatas() {
		HashMap<String, String> hm = new HashMap<>();
		hm.put("showself", "1");
		hm.put("showref", "1");

		OkHttpUtils.post(mContext, "/ProductServer/Product/GetCategory", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				// Stops any running pull indicator, whatever the response holds.
				ll_pullview.onRefreshComplete();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String state = jsonObject.getString("ResultCode");
						// Only ResultCode "1000" counts as success; otherwise the server Message
						// is toasted. A parse error is logged and the menu keeps its previous
						// data.
						if (state.equals("1000")) {
							JSONArray categoryArray = jsonObject.getJSONArray("Data");
							// Replaces the whole list; notifying the adapter makes an open
							// category menu show the new rows at once.
							mCategoryConditionDatas = IndexCategoryBean.parseJson(categoryArray);
							mMenuAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取品牌数据
	 */
	private void getBrandDatas() {
		HashMap<String, String> hm = new HashMap<String, String>();
		// The brand request sends no parameters.
		OkHttpUtils.post(mContext, "/ProductServer/Product/GetBrandCategory", hm, new StringCallback() {
			@Override
			public void onResponse(String response) {
				ll_pullview.onRefreshComplete();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("ResultCode");
						if (result.equals("1000")) {
							JSONArray array = jsonObject.getJSONArray("Data");
							// Same success and failure handling as the category fetch, applied to
							// the brand list.
							mBrandConditionDatas = BrandBean.parseJson(array);
							mMenuAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Redraws the four sort headers from mCurrentSortType and isSortDesc. The active header turns
	 * red with an up or down arrow, and the rest turn gray with the neutral icon. It only changes
	 * views and sends no request.
	 */
	private void changeSortStatus() {
		
		tv_sort_stock.setTextColor(mCurrentSortType == SORT_TYPE_STOCK ? getResources().getColor(R.color.public_red_textview)
				: getResources().getColor(R.color.text_gray));
		tv_sort_points.setTextColor(mCurrentSortType == SORT_TYPE_POINT ? getResources().getColor(R.color.public_red_textview)
				: getResources().getColor(R.color.text_gray));
		tv_sort_price.setTextColor(mCurrentSortType == SORT_TYPE_PRICE ? getResources().getColor(R.color.public_red_textview)
				: getResources().getColor(R.color.text_gray));
		tv_sort_sales.setTextColor(mCurrentSortType == SORT_TYPE_SALES ? getResources().getColor(R.color.public_red_textview)
				: getResources().getColor(R.color.text_gray));

		switch (mCurrentSortType) {
		case SORT_TYPE_STOCK:
			// The active column shows the down arrow when descending and the up arrow when
			// ascending; the other three are reset.
			iv_sort_stock.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;

		case SORT_TYPE_POINT:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(!isSortDesc ? R.drawable.common_sort_press_up : R.drawable.common_sort_press_down);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;

		case SORT_TYPE_PRICE:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(!isSortDesc ? R.drawable.common_sort_press_up : R.drawable.common_sort_press_down);
			iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
			break;

		case SORT_TYPE_SALES:
			iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
			iv_sort_points.setImageResource(R.drawable.common_sort_nor);
			iv_sort_price.setImageResource(R.drawable.common_sort_nor);
			iv_sort_sales.setImageResource(!isSortDesc ? R.drawable.common_sort_press_up: R.drawable.common_sort_press_down);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Menu buttons toggle their list when the same menu is tapped again, and switching to
		// another menu always opens it. Sort headers flip direction when tapped again and
		// otherwise select that sort as descending; both cases then reload page one.
		switch (v.getId()) {
		case R.id.btn_add:

			addGoods();

			break;
		case R.id.bt_points:
			setTextColor(v.getId());
			
			// Tapping the points button while the points menu is open closes it; coming from
			// another menu opens it.
			if (mCurrentMenuType == MENUTYPE_POINTS) {
				mExpand = !mExpand ? true : false;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_POINTS;
			expandMenu();
			break;

		case R.id.bt_category:
			setTextColor(v.getId());
			if (mCurrentMenuType == MENUTYPE_CATEGORY) {
				mExpand = mExpand ? false : true;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_CATEGORY;
			expandMenu();
			break;
			
		case R.id.bt_brand:
			setTextColor(v.getId());
			if (mCurrentMenuType == MENUTYPE_BRAND) {
				mExpand = !mExpand ? true : false;
			} else {
				mExpand = true;
			}
			mCurrentMenuType = MENUTYPE_BRAND;
			expandMenu();
			break;
		case R.id.ll_sort_stock:
			
			// Example: with stock descending, a second tap makes it ascending and the request
			// sends sequence "1"; coming from price, stock starts descending.
			if (mCurrentSortType == SORT_TYPE_STOCK) {
				isSortDesc = isSortDesc ? false : true;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_STOCK;
			}
			changeSortStatus();
			searchGoods(false);
			
			break;

		case R.id.ll_sort_points:
			if (mCurrentSortType == SORT_TYPE_POINT) {
				isSortDesc = isSortDesc ? false : true;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_POINT;
			}
			changeSortStatus();
			searchGoods(false);
			break;

		case R.id.ll_sort_price:
			if (mCurrentSortType == SORT_TYPE_PRICE) {
				isSortDesc = isSortDesc ? false : true;
			} else {
				isSortDesc = true;
				mCurrentSortType = SORT_TYPE_PRICE;
			}
			changeSortStatus();
			searchGoods(false);
			break;

		case R.id.ll_sort_sales:
			if (mCurrentSortType == SORT_TYPE_SALES) {
				isSortDesc = isSortDesc ? false : true;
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

		case R.id.img_search_clear:
			// Clearing empties the keyword and reloads from page one; the search bar stays
			// visible.
			String txtSearch = "";
			etSearchText.setText(txtSearch);
			searchGoods(false);
			break;
		case R.id.img_search:
			// The first tap only reveals the bar; later taps search with the typed text.
			if (isTopSearchBarShown) {
				searchGoods(false);
			} else {
				showTopSearchBar();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示搜索框
	 */
	private void showTopSearchBar() {
		// The search bar takes the title's place, and later icon taps run searches.
		isTopSearchBarShown = true;
		tvTopTitle.setVisibility(View.GONE);
		topSearchBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏搜索框
	 */
	private void hideTopSearchBar() {
		// Puts the title back and clears the flag, so the next icon tap reveals the bar again.
		isTopSearchBarShown = false;
		topSearchBar.setVisibility(View.GONE);
		tvTopTitle.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Marks the tapped menu button with red text and a red underline background, and returns the
	 * other two to default text on white.
	 */
	private void setTextColor(int id) {
		switch (id) {
		case R.id.bt_points:
			btPoints.setTextColor(getResources().getColor(R.color.red));
			btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
			btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
			
			btPoints.setBackgroundResource(R.drawable.buttom_line_red);
			btCategory.setBackgroundColor(getResources().getColor(R.color.white));
			btBrand.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.bt_brand:
			btBrand.setTextColor(getResources().getColor(R.color.red));
			btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
			btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
			btBrand.setBackgroundResource(R.drawable.buttom_line_red);
			btCategory.setBackgroundColor(getResources().getColor(R.color.white));
			btPoints.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.bt_category:
			btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
			btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
			btCategory.setTextColor(getResources().getColor(R.color.red));
			btCategory.setBackgroundResource(R.drawable.buttom_line_red);
			btBrand.setBackgroundColor(getResources().getColor(R.color.white));
			btPoints.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	/**
	 * The goods area and the condition list are shown one at a time. The adapter is refreshed on
	 * opening because its rows depend on mCurrentMenuType, which onClick changes just before this
	 * call.
	 */
	private void expandMenu() {
		mLlGoodsContainer.setVisibility(mExpand ? View.GONE : View.VISIBLE);
		mLvConditionContainer.setVisibility(mExpand ? View.VISIBLE : View.GONE);
		if (mExpand) {
			mMenuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取商品（刷新、加载更多）
	 * 
	 * @param isLoadMore
	 *            是否是加载更多
	 */
	private void searchGoods(boolean isLoadMore) {
		// A fresh search restarts at page 1; load-more keeps the current mPageIndex.
		if (!isLoadMore) {
			mPageIndex = 1;
		}

		// Counter and select-all box are reset before the request, and the callback recomputes
		// both from the list. The flag keeps setChecked(false) from unticking every item.
		tv_count.setText(String.format(getString(R.string.select_count), "0")); // 统计已选商品
		isCheckListener = false;
		cb_all.setChecked(false);
		isCheckListener = true;

		String keywords = etSearchText.getText().toString();

		HashMap<String, String> hm = new HashMap<String, String>();
		// Ids of 0 are what the "all" rows in the condition menu set.
		hm.put("jgid", mBrandId + "");// 品牌
		hm.put("catalogueid", mCategoryId + "");// 分类
		hm.put("keywords", keywords);// 搜索
		hm.put("sort", mCurrentSortType + "");// 排序：SORT_TYPE_STOCK, SORT_TYPE_POINT, SORT_TYPE_PRICE, SORT_TYPE_SALES
		hm.put("pageindex", mPageIndex + "");// 页数
		hm.put("sequence", isSortDesc ? "0" : "1"); // 正序还是倒序
		hm.put("is_hot", mHotId + ""); // 商品类型
		hm.put("storeid", mStoreId);

		OkHttpUtils.post(this, "/ProductServer/Product/GetProductLibrary", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				// The pull indicator is stopped before parsing, so it also ends on failure codes
				// and parse errors.
				ll_pullview.onRefreshComplete();
				String msg = null;
				try {
					if (response != null) {
						JSONObject jsonObject = new JSONObject(response);
						msg = jsonObject.getString("Message");

						String state = jsonObject.getString("ResultCode");
						if (state.equals("1000")) {// 请求成功
							JSONArray dataArray = jsonObject.getJSONArray("Data");
							ArrayList<AddGoodsBean> result = AddGoodsBean.parseJson(dataArray);

							// The page index advances only on a non-empty page. Load-more appends
							// to the list, and a fresh search replaces it; if mResultList is null
							// during load-more, the page becomes the new list.
							if (result != null && result.size() > 0) {// 返回成功，且数据不为空
								mPageIndex++;
								if (isLoadMore && mResultList != null) {
									mResultList.addAll(result);
								} else {
									mResultList = result;
								}
								mAdapter.notifyDataSetChanged();
							} else {
								// An empty load-more keeps the current list and shows the "no
								// more" toast; an empty fresh search clears the grid and toasts
								// the server message.
								if (isLoadMore) {
									ToastUtil.showToast(mContext, getString(R.string.not_more), Toast.LENGTH_SHORT);
								} else {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
									mResultList = null;
									mAdapter.notifyDataSetChanged();
								}
							}
						} else {// 请求失败
							Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						}
					}
					// Recounts ticked items and syncs the select-all box after every parsed
					// response, including failure codes; it is skipped if parsing throws.
					setTotalCheckBoxStataus();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is handled like an empty page: load-more keeps the list, and
					// a fresh search clears it.
					if (isLoadMore) {
						ToastUtil.showToast(mContext, getString(R.string.not_more), Toast.LENGTH_SHORT);
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						mResultList = null;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				ll_pullview.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Counts ticked items and ticks the select-all box only when every item is ticked: with 3 of 5
	 * ticked the label shows 3 and the box is clear. With a null or empty list, tag stays true, so
	 * the count is 0 and the box is ticked. The flag is cleared so this setChecked call does not
	 * push the state to all items.
	 */
	private void setTotalCheckBoxStataus() {
		isCheckListener = false;

		int count = 0;
		boolean tag = true;
		if (mResultList != null) {
			for (AddGoodsBean result : mResultList) {
				if (!result.isChecked()) {
					tag = false;
				} else {
					count++;
				}
			}
		}
		tv_count.setText(String.format(getString(R.string.select_count), count + ""));// 统计已选商品
		cb_all.setChecked(tag);

		isCheckListener = true;
	}

	/**
	 * 全选或全不选
	 */
	private void setAllItemCheckBoxStatus(boolean isChecked) {
		// Without a loaded list there is nothing to tick, and the label is left as it is.
		if (mResultList == null) {
			return;
		}
		for (AddGoodsBean result : mResultList) {
			result.setChecked(isChecked);
		}

		// The result is all or none, so the count is the list size or zero without a second loop.
		int checkNums = isChecked ? mResultList.size() : 0;// 统计已选商品
		tv_count.setText(String.format(getString(R.string.select_count), checkNums + ""));
		mAdapter.notifyDataSetChanged();
	}
	
	private Button btn_add = null;

	/**
	 * 上架
	 */
	private void addGoods() {
		// Joins the ids of ticked items with commas and drops the trailing comma with substring:
		// ids 12 and 30 give "12,30". With nothing ticked, productIds is sent as an empty string.
		if ( mResultList == null) {
			return ;
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		String productIds = "";
		StringBuilder sb = new StringBuilder();
		for (AddGoodsBean result : mResultList) {
			if (result.isChecked()) {
				sb.append(result.getId() + "").append(",");
			}
		}
		if (sb.length() > 0) {
			productIds = sb.substring(0, sb.length() - 1);
		}

		hm.put("productIds", productIds);

		OkHttpUtils.post(mContext, "/ProductServer/Product/AddProducts", hm, new StringCallback() {
			@Override
			public void onResponse(String response) {
				ll_pullview.onRefreshComplete();
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String msg = jsonObject.getString("Message");

						String state = jsonObject.getString("ResultCode");
						// On success the list reloads from page one, which clears the selections,
						// and the two fragments are flagged to refresh their goods. The server
						// message is toasted whatever the code.
						if (state.equals("1000")) {// 请求成功
							mPageIndex = 1;
							searchGoods(false);
							
							IndexPageFragment.setRefreshRecommendGoods();
							MyShopFragment.setRefreshGoods();
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty grid.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Row views are inflated once and reused through the ItemView held in the view's tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_shelf_item, null);
				itemView.ll_shelf_item = (LinearLayout) convertView.findViewById(R.id.ll_shelf_item);
				itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				
				itemView.cb_goods = (CheckBox) convertView.findViewById(R.id.cb_goods);

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			try {
				// 设置数据
				AddGoodsBean result = mResultList.get(position);
				String name = result.getProductName();
				String marketPrice = result.getProductPrice() + "";
				String points = result.getRebates() + "";
				String defaultImage = result.getProductImage();

				VpGlideUtils.displayImage(mContext, defaultImage, itemView.iv_pic);
				itemView.tv_name.setText(name);
				// The rebate points are appended only when RebateUtils.isOpen() returns true.
				if (RebateUtils.isOpen()) {
					itemView.tv_price.setText("￥ " + marketPrice + "   返利 " + points);
				} else {
					itemView.tv_price.setText("￥ " + marketPrice + " ");
				}
				itemView.ll_shelf_item.setTag(position);

				// A recycled checkbox still holds the listener of the row it last showed. The flag
				// is cleared while the box takes this item's state, so that old listener cannot
				// write the state into another item.
				isCheckListener = false;
				itemView.cb_goods.setChecked(result.isChecked());
				isCheckListener = true;

				final int id = result.getId();
				// Each bind replaces the listener. A user tap updates this row's item and recounts
				// through setTotalCheckBoxStataus.
				itemView.cb_goods.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isCheckListener) {
							mResultList.get(position).setChecked(isChecked);
							setTotalCheckBoxStataus();
						}
					}
				});
				// The id is captured per bind, so tapping a recycled row opens the product it
				// currently shows.
				itemView.ll_shelf_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens GoodsDetailActivity with the product id passed as a string extra.
						Intent intent = new Intent(mContext, GoodsDetailActivity.class);
						intent.putExtra("id", id + "");
						startActivity(intent);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-down discards loaded pages and reloads from page one.
		searchGoods(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-up requests mPageIndex and appends the result if it is not empty.
		searchGoods(true);
	}
	
	/**
	 * Holds one grid row's views so getView does not look them up again on reuse.
	 */
	private class ItemView {
		LinearLayout ll_shelf_item;
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_price;
		CheckBox cb_goods;
	}

	/**
	 * Lists the conditions of mCurrentMenuType with an extra "all" row at position 0. The count is
	 * the list size plus one, or 1 while that list is still null.
	 */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 1;
			if (mCurrentMenuType == MENUTYPE_CATEGORY) {
				if (mCategoryConditionDatas != null) {
					count = mCategoryConditionDatas.size() + 1;
				}
			} else if (mCurrentMenuType == MENUTYPE_BRAND) {
				if (mBrandConditionDatas != null) {
					count = mBrandConditionDatas.size() + 1;
				}
			} else if ( mCurrentMenuType == MENUTYPE_POINTS) {
				if (mPointsConditionDatas != null) {
					count = mPointsConditionDatas.size() + 1;
				}
			}
			return count;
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
			TextView itemView;
			// Rows are plain TextViews created in code, and recycled rows are reused as they are.
			if (convertView == null) {
				itemView = new TextView(AddNewGoodsActivity2.this);
			} else {
				itemView = (TextView) convertView;
			}
			
			String val = "";
			// Row 0 is labeled "all" in every menu; other rows read the bean at position - 1,
			// matching the offset used in the item click handler.
			if (position == 0) {
				val = "全部";
			} else {
				if (mCurrentMenuType == MENUTYPE_CATEGORY) {
					val = mCategoryConditionDatas.get(position - 1).getName();
				} else if ( mCurrentMenuType == MENUTYPE_BRAND ) {
					val = mBrandConditionDatas.get(position - 1).getBrandName();
				} else if ( mCurrentMenuType == MENUTYPE_POINTS) {
					val = mPointsConditionDatas.get(position - 1).getName();
				}
			}
			itemView.setText(val);
			itemView.setGravity(Gravity.CENTER);
			// Each row has a fixed 50dp height, converted to pixels for this screen.
			itemView.setHeight(ZteUtil.dip2px(AddNewGoodsActivity2.this, 50));
			return itemView;
		}
	}
}
