/*
 * Shows a pull-to-refresh grid of products for one category, narrowed by category, brand and sort
 * dropdowns. onCreate reads the intent extras, starts a category-tree task and a first
 * product-page task, and each task reports back through the shared handler, which dispatches on
 * the message code. Successful pages are appended to allJsonArray, which the adapter renders,
 * while a filter choice resets the page and the list and reloads. The task fields double as busy
 * flags: a load starts only while its reference is null, and the handler clears it when the result
 * arrives.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GetCategoryTask;
import com.chinamobile.yunnan.task.GetProuctByListTask;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.store.fragment.MyShopFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品库分类进入界面 通过分类id展示该分类的所有产品
 */
public class RoamSortSaleActivity extends VpActivity{
	/**
	 * Request code for the detail screen opened in onPreview; onActivityResult matches it to mark
	 * the previewed item as added.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	private Context mContext = null;
	/**
	 * 1-based page sent with each list request; it is raised on pull and rolled back when a page
	 * comes back empty or fails, so the next pull asks for the same page again (3 returns empty,
	 * mPage becomes 2, next pull requests 3).
	 */
	private int mPage = 1;
	/**
	 * Filter tree handed to every dropdown; filled from the intent, from stored preferences, or
	 * from getCategorySuccess, whichever runs last.
	 */
	private JSONArray allJson = new JSONArray();
		private LinearLayout menuCategories = null;
		private LinearLayout menuBrands = null;
		private LinearLayout menuSort = null;
		private TextView menuCategoriesName = null;
		private TextView menuBrandsName = null;
		private TextView menuSortName = null;
		private LinearLayout Top = null;
		private ImageView menu_categories_img;
		private ImageView menu_brands_img;
		private ImageView menu_sort_img;
		
		private PullToRefreshGridView ll_pullview = null;
		/**
		 * Non-null while a list request is pending; runGetProductByListTask refuses to start
		 * another until this is cleared.
		 */
		private GetProuctByListTask getProuctByListTask = null;
		private GetCategoryTask getCategoryTask = null;
		private GetProuctByListTask getRoamProuctByListTask = null;
		private MyListAdapter adapter = null;
		/**
		 * Accumulated product rows shown by the adapter; replaced by a fresh array when a filter
		 * changes and rebuilt when an item is marked as added.
		 */
		private JSONArray allJsonArray = new JSONArray();
		private JSONArray newJsonArray = null;
		/**
		 * Value written into an item's "flage" key to mark it as added.
		 */
		private String TAG_RECOMMEND_EXIST = "1";
		/**
		 * Grid position of the last tapped item, read from the view tag; onPreview and
		 * addProductSuccess both index allJsonArray with it.
		 */
		private int pop_index = 0;
		/**
		 * The four request parameters are sent in the order category, brand, sort, page; doSearch
		 * resets brand to 0 and sort to 1.
		 */
		private int mCategoryId = 0;//分类id
		private String mCategoryName = "";
		private int mBrandId = 0;//品牌
		private int mSort = 1;//sort
		private String addProID = null;
		private AddProductsTask addProductsTask = null;

		
		/**
		 * Each dropdown reference is set only while created and is cleared whenever it is
		 * dismissed, so a null reference means the next tap builds a new popup.
		 */
		private PopupWindow popMenuCategories = null;
		private PopupWindow popMenuBrands = null;
		private PopupWindow popMenuSort = null;
		
		private GoodNullView mGoodNullView = null;
		private View mNoGoodView = null; 
		
		Boolean isRoamShop = false;
		int viewStatus = 0;
		GridView actualListView=null;
		SharedPreferencesHelper sharedPreferencesHelper=null;
		/**
		 * Two worker threads shared by the category, list and roam tasks; shut down in onDestroy.
		 */
		private ExecutorService threadPool = Executors.newFixedThreadPool(2);
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Keeps the latest scroll state reported by the grid.
				viewStatus = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		/**
		 * Bound to the thread that constructs the activity, so the UI work below runs there. Every
		 * message first dismisses the progress dialog and parses msg.obj as JSON when present; a
		 * JSONException anywhere in the dispatch lands in the catch, which frees the list slot,
		 * cancels tasks and ends the refresh animation.
		 */
		private Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ProgressDialogOperate.dismissProgressDialog();
				JSONObject jsonObject = null;

				try {
					if(msg.obj != null){
						jsonObject = new JSONObject(msg.obj.toString());
					}
					switch (msg.what) {
					case 0:// 请求失败
						// Ending the refresh animation lets the grid be pulled again after a
						// failed request.
						stopAllTask();
						ll_pullview.onRefreshComplete();
						Toast.makeText(mContext, getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						break;
					case 72://分类成功
						getCategorySuccess(jsonObject);
						break;	
					case 139://商品列表获取成功
						ProgressDialogOperate.dismissProgressDialog();
						// Cleared before handling so a new load can start even if parsing below
						// throws.
						getProuctByListTask = null;
						getProductByListSuccess(jsonObject);
						break;
					case 124://添加成功
						addProductSuccess();	
						break;
					case 155:
						ProgressDialogOperate.dismissProgressDialog();
						stopAllTask();
						break;
					case 108:
						// The dropdowns are built with this handler; a message carrying type, id
						// and title lands here.
						doSearch(jsonObject);
						break;
					case 125://接口返回错误
						stopAllTask();
						Toast.makeText(mContext, jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					getProuctByListTask = null;
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
				}
			}

			// Applies a dropdown choice with cascading resets: a category clears brand and sort, a
			// brand clears sort, and a sort changes only itself; every branch returns to page 1.
			// Picking brand 7 under category 12 sends {"12","7","1","1"}.
			private void doSearch(JSONObject jsonObject)
					throws JSONException {
				hidePopupMenu();
				int type = jsonObject.getInt("type");
				int id = jsonObject.getInt("id");
				String title = jsonObject.getString("title");
				if (type == RecommendGoodsPopupWindow.TYPE_CATEGORIES) {
					mCategoryId = id;
					menuCategoriesName.setText(title);
					mBrandId = 0;
					menuBrandsName.setText(getString(R.string.CkGoods_title_brand));
					mSort = 1;
					menuSortName.setText(getString(R.string.myshop_default));
					mPage = 1;
				} else if (type == RecommendGoodsPopupWindow.TYPE_BRAND) {
					mBrandId = id;
					menuBrandsName.setText(title);
					mSort = 1;
					menuSortName.setText(getString(R.string.myshop_default));
					mPage = 1;
				} else if (type == RecommendGoodsPopupWindow.TYPE_SORT) {
					mSort = id;
					menuSortName.setText(title);
					mPage = 1;
				}
				// The list is emptied and redrawn before the reload so rows from the old filter
				// never mix with the new ones.
				allJsonArray = new JSONArray();
				adapter.notifyDataSetChanged();
				// Cancelling and nulling is required because runGetProductByListTask does nothing
				// while the reference is still set.
				if (getProuctByListTask != null) {
					getProuctByListTask.cancel(true);
					getProuctByListTask = null;
				}
				if (getRoamProuctByListTask != null) {
					getRoamProuctByListTask.cancel(true);
				}
				runGetProductByListTask();
			}

			// Dismisses whichever dropdown is showing and drops its reference so the next tap
			// creates a fresh popup.
			private void hidePopupMenu() {
				if (popMenuCategories != null && popMenuCategories.isShowing()) {
					popMenuCategories.dismiss();
					popMenuCategories = null;
				}
				if (popMenuBrands != null && popMenuBrands.isShowing()) {
					popMenuBrands.dismiss();
					popMenuBrands = null;
				}
				if (popMenuSort != null && popMenuSort.isShowing()) {
					popMenuSort.dismiss();				
					popMenuSort = null;
				}
			}
		};

		

		/**
		 * Shared by the three menu buttons, the grid item parts and the back button; item parts
		 * carry their grid position as a tag.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_categories_sale:
					setColor(1);
					showCategoriesList(v);
					break;
				case R.id.menu_brands_sale:
					setColor(2);
					showBrandsList(v);
					break;
				case R.id.menu_sort_sale:
					setColor(3);
					showSortList(v);
					break;
				case R.id.ll_goods_main_sale:	
					// The tag is the Integer set in addGoodView; going through toString and
					// parseInt recovers the position.
					pop_index = Integer.parseInt(v.getTag().toString());
					onPreview();
					break;
				case R.id.ll_sort_good_share:
					pop_index = Integer.parseInt(v.getTag().toString());
					onShare();
					break;
				case R.id.ll_back:	
					finish();
					break;
				default:
					break;
				}
			}

			// Toggles the sort dropdown: a tap while it is open closes it, otherwise a new popup
			// is built with the current category, the filter tree and the current label, then
			// shown 5 pixels right of and below the tapped view.
			private void showSortList(View v) {
				if (popMenuSort != null && popMenuSort.isShowing()) {
					popMenuSort.dismiss();
					popMenuSort = null;
				} else {
					popMenuSort = new RecommendGoodsPopupWindow(mContext, handler,
							RecommendGoodsPopupWindow.TYPE_SORT, mCategoryId, allJson,
							menuSortName.getText().toString(), 0);

					WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);	
			        popMenuSort.showAsDropDown(v, 5, 5);
				}
			}

			// Same toggle as the sort menu, for brands.
			private void showBrandsList(View v) {
				if (popMenuBrands != null && popMenuBrands.isShowing()) {
					popMenuBrands.dismiss();
					popMenuBrands = null;
				} else {
					popMenuBrands = new RecommendGoodsPopupWindow(mContext, handler,
							RecommendGoodsPopupWindow.TYPE_BRAND, mCategoryId, allJson,
							menuBrandsName.getText().toString(), 0);

					WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				    popMenuBrands.showAsDropDown(v, 5, 5);
					
				}
			}

			// Same toggle as the sort menu, for categories.
			private void showCategoriesList(View v) {
				if (popMenuCategories != null && popMenuCategories.isShowing()) {
					popMenuCategories.dismiss();
					popMenuCategories = null;
				} else {
					popMenuCategories = new RecommendGoodsPopupWindow(mContext, handler,
							RecommendGoodsPopupWindow.TYPE_CATEGORIES, mCategoryId,
							allJson, menuCategoriesName.getText().toString(), 0);

					WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

				    popMenuCategories.showAsDropDown(v, 5, 5);
				}
			}
		};

	/**
	 * Views are bound before anything else because later steps and handler callbacks write to
	 * them. The category request uses fixed parameters, so it can start before the extras are
	 * read; getExtras() is dereferenced without a null check, so the launching intent must carry
	 * extras.
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_sale);
		
		this.mContext = this;		
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(this);
		this.initTitleBar();
		
		this.initView();	
		this.runGetCategoryTask();
		allJsonArray = new JSONArray();
		mPage = 1;
		
		Log.i("RoamSortSale","分类mCategoryId："+mCategoryId);
		mCategoryId = getIntent().getExtras().getInt("id", 0);
		mCategoryName = getIntent().getExtras().getString("title","");
		 
		
		isRoamShop = getIntent().getExtras().getBoolean("isRoamShop");
		menuCategoriesName.setText(mCategoryName);
		
		// Roam mode takes its filter tree from the "Data" array of the "list" extra; otherwise it
		// comes from the stored "today_recomend_list" value. A parse failure leaves allJson as it
		// was, and a later category reply replaces it anyway.
		if(isRoamShop){
			try {
				String list = getIntent().getExtras().getString("list", "");
				JSONObject jsonObject = new JSONObject(list);
				
				this.allJson = jsonObject.getJSONArray("Data");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			this.runGetRoamProductByListTask();
		}else{
			try {
				String list = SharedPreferencesHelper.getInstance(this).getStringValue("today_recomend_list");
				if(list!=null){
					JSONObject json = new JSONObject(list);
					this.allJson = json.getJSONArray("Data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			this.runGetProductByListTask();
		}
		
		// Highlights the category label as the active menu.
		this.setColor(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_GOODS:
			// Only a RESULT_OK return with data marks the item; a plain back press leaves the list
			// unchanged.
			if (resultCode == RESULT_OK && data != null) {
				this.addProductSuccess();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the blocking dialog only for the first page, since later pages already show the pull
	 * indicator. Category 12, brand 0, sort 1 and page 2 become {"12","0","1","2"}. If a request
	 * is pending, the call does nothing.
	 */
	private void runGetProductByListTask() {
		if (mPage <= 1) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);	
		}
		
		if (getProuctByListTask == null) {					
			getProuctByListTask = new GetProuctByListTask(mContext, handler);
			String[] params = {mCategoryId + "", mBrandId + "", mSort + "", mPage+""};
			
			getProuctByListTask.executeOnExecutor(threadPool, params);
		} 
	}
	
	/**
	 * Same parameters as the normal list request but tracked in its own reference; onCreate uses
	 * it for the first load in roam mode.
	 */
	private void runGetRoamProductByListTask() {
		if (mPage <= 1) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);	
		}
		
		if (getRoamProuctByListTask == null) {	
			ProgressDialogOperate.showProgressDialog(mContext, handler);	
			getRoamProuctByListTask = new GetProuctByListTask(mContext, handler);
			String[] params = {mCategoryId + "", mBrandId + "", mSort + "", mPage+""};
			
			getRoamProuctByListTask.executeOnExecutor(threadPool, params);
			
		}
	}
	
	/**
	 * Requests the category tree with fixed parameters; the reply reaches getCategorySuccess
	 * through message 72.
	 */
	private void runGetCategoryTask() {
		if (getCategoryTask == null) {					
			getCategoryTask = new GetCategoryTask(mContext, handler);
			String[] params = {"1","1"};
			
			getCategoryTask.executeOnExecutor(threadPool, params);
		}
	}
	
	//显示所有数据
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows allJsonArray, so every change to it must be followed by
			// notifyDataSetChanged.
			return allJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the entry at that position is not a JSON object.
			JSONObject json =  null;
			try {
				json = allJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = addGoodView(position, convertView);

			return convertView;
		}

		/**
		 * Reuses a recycled row when it carries a GoodItemView tag, otherwise inflates one and
		 * caches its child views in the tag. The row position is written into three click targets
		 * so the listener knows which item was tapped. All keys are read before any view is
		 * updated, so a row whose JSON lacks one keeps what the reused view last showed.
		 */
		private View addGoodView(int position, View convertView) {

			GoodItemView itemView = null;
			if(convertView == null|| (GoodItemView) convertView.getTag() == null)
			{
				itemView = new GoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_sale, null);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_sort_good);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_sort_good);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_sort_good_price);
				itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_sort_good_rebate);				
				itemView.ll_goods_main_sale = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale);
				itemView.ll_sort_good_add = (LinearLayout) convertView.findViewById(R.id.ll_sort_good_add);
				itemView.ll_sort_good_share = (LinearLayout) convertView.findViewById(R.id.ll_sort_good_share);
				convertView.setTag(itemView);
			}else{
				itemView = (GoodItemView) convertView.getTag();
			}	
			itemView.ll_goods_main_sale.setTag(Integer.valueOf(position));
			itemView.ll_sort_good_share.setTag(Integer.valueOf(position));
			itemView.ll_sort_good_add.setTag(Integer.valueOf(position));
			try {
				JSONObject json = allJsonArray.getJSONObject(position);
				String productName = json.getString("productName");
				String stock = json.getString("stock");
				String rebates = json.getString("rebates");
				String productUrl = json.getString("url");
				String productImage  = json.getString("productImage_300_300");
				String productDescription  = json.getString("productDescription");
				String productId = json.getString("id");
				String pushPrice = json.getString("productPrice");
				
				// Releases the previous background of a recycled image view before the new image
				// is loaded into it.
				Drawable drawable = itemView.iv_image.getBackground();
				if (drawable != null) {
					drawable.setCallback(null);
					itemView.iv_image.destroyDrawingCache();
					itemView.iv_image.setBackgroundDrawable(null);
				}
				// The image URL is stored on the view before the load starts.
				itemView.iv_image.setTag(productImage);
				DownloadImageFile downloadImageFile=new DownloadImageFile();
				downloadImageFile.loadimage(itemView.iv_image, productImage, itemView.iv_image);
				
				// In this screen each row shows the share control and hides the add control.
				itemView.ll_sort_good_share.setVisibility(View.VISIBLE);
				itemView.ll_sort_good_add.setVisibility(View.GONE);
				itemView.ll_sort_good_share.setOnClickListener(listener);
				itemView.ll_goods_main_sale.setOnClickListener(listener);

				itemView.tv_goods_name.setText(productName);
				// Price and rebate are prefixed by their label strings.
				itemView.tv_price.setText(getResources().getString(R.string.SortSaleActivity_unit_yuan) + pushPrice);
				itemView.tv_rebates.setText(getResources().getString(R.string.SortSaleActivity_rebate) + rebates);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return convertView;
		}
	}
	
	/**
	 * 刷新商品列表，标记已添加的商品
	 * @param addproductid 刷新ID
	 */
	private void refreshGoodsList(int addproductid){
		// Rebuilds the list, marking the item whose id matches and pointing its url at the current
		// store: with store id 9, "a/b/55.html" becomes "a/b/9.html", keeping everything up to the
		// last slash. An id of 0 or below changes nothing. On any exception, such as a missing
		// "myshop" value, allJsonArray keeps its old contents, because the new array is assigned
		// only after the loop.
		JSONArray freshJsonArray = new JSONArray();
		if(addproductid>0){
			try {
				JSONObject json;
				for (int i = 0; i < allJsonArray.length(); i++) {
					json = allJsonArray.getJSONObject(i);
					int id = json.getInt("id");
					if (id == addproductid) {
						json.remove("flage");
						json.put("flage", TAG_RECOMMEND_EXIST);
						String storejson=sharedPreferencesHelper.getStringValue("myshop");
						String url =  json.getString("url");
						int index=url.lastIndexOf('/');
						String storeId=new JSONObject(storejson).getString("id");
						url=url.substring(0,index+1)+storeId+".html";
						json.remove("url");
						json.put("url", url);
					}
					freshJsonArray.put(json);
				}					
				allJsonArray = freshJsonArray;
				adapter.notifyDataSetChanged();
				ll_pullview.onRefreshComplete();		
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	}
	
	/**
	 * A ResultCode of "1000" counts as success; each entry of Data is appended in place to
	 * allJsonArray, so pages accumulate. An empty or unreadable page steps mPage back by one,
	 * never below 1.
	 */
	private void getProductByListSuccess(JSONObject value) throws JSONException {
		getProuctByListTask = null;
		
		if (value.getString("ResultCode").equals("1000")) {
			JSONArray temp = allJsonArray;
			try {
				newJsonArray = value.getJSONArray("Data");
				if (newJsonArray.length() > 0) {
					for(int i = 0; i < newJsonArray.length(); i++){
						allJsonArray.put(newJsonArray.getJSONObject(i));
					}
				} else {
					if(mPage > 1){
						mPage = mPage - 1;
					}
				}
			} catch (Exception e) {
				if(mPage > 1){
					mPage = mPage - 1;
				}
				allJsonArray = temp;
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
			// With no rows at all, the grid is hidden and the empty view is shown with its add
			// section hidden.
			if (allJsonArray.length() == 0) {
				ll_pullview.setVisibility(View.GONE);
				mGoodNullView.ll_null = (LinearLayout) mNoGoodView
						.findViewById(R.id.ll_null_good);
				mGoodNullView.ll_null.setVisibility(View.VISIBLE);
				mGoodNullView.ll_null_add = (LinearLayout) mNoGoodView
						.findViewById(R.id.ll_null_add);
				mGoodNullView.ll_null_add.setVisibility(View.GONE);
				mNoGoodView.setVisibility(View.VISIBLE);
			} else {
				ll_pullview.setVisibility(View.VISIBLE);
				mNoGoodView.setVisibility(View.GONE);
			}
			// Registers the pull listener and redraws the grid with the appended rows.
			addListview();
		} else {
			// On any other ResultCode the server message is shown and the page is rolled back so
			// the same page is retried.
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT)
					.show();
			ll_pullview.onRefreshComplete();
			if(mPage > 1){
				mPage = mPage - 1;
			}
		}
	}
	
	/**
	 * Builds the filter tree as a synthetic "all" entry with Id 0 whose Brands join every
	 * category's Brands, followed by each category with its Childs removed. Categories A with
	 * brands a1 and a2 and B with b1 give [all(a1,a2,b1), A, B]. An empty or "null" Data leaves
	 * allJson unchanged.
	 */
	protected void getCategorySuccess(JSONObject value) throws JSONException {
		getCategoryTask = null;
		
		if (value.getString("ResultCode").equals("1000")) {
			if (value.getString("Data").length() <= 0 || value.getString("Data").equalsIgnoreCase("null")) {
				return;
			}
			JSONArray jo = value.getJSONArray("Data");
			
			JSONArray ja = new JSONArray();
			
			for (int i = 0; i < jo.length(); i++) {
				JSONArray tmpJa = jo.getJSONObject(i).getJSONArray("Brands");
				for(int j = 0; j < tmpJa.length(); j++){
					ja.put(tmpJa.get(j));
				}
			}
			
			JSONObject temp = new JSONObject();           
			temp.put("Name",getString(R.string.myshop_type_all));
			temp.put("Id",0);
			temp.put("Brands", ja);
			
			JSONArray jas = new JSONArray();
			jas.put(0, temp);
			for (int i = 0; i < jo.length(); i++) {
				temp = jo.getJSONObject(i);
				temp.remove("Childs");
				jas.put(temp);			
			}
			allJson = jas;
			
	    }
	}
	
	/**
	 * Builds a tree whose "all" entry lists every Data item with Categorys removed as its Brands,
	 * followed by the current allJson entries with Childs removed.
	 */
	private void getBusinessSuccess(JSONObject value) throws JSONException {
		getCategoryTask = null;
		
		if (value.getString("ResultCode").equals("1000")) {
			JSONArray jo = value.getJSONArray("Data");
			
			JSONArray ja = new JSONArray();
			
			JSONObject tmp;
			for (int i = 0; i < jo.length(); i++) {
				tmp = jo.getJSONObject(i);
				tmp.remove("Categorys");
				ja.put(tmp);
			}
			
			JSONObject temp = new JSONObject();           
			temp.put("Name",getString(R.string.myshop_type_all));
			temp.put("Id",0);
			temp.put("Brands", ja);
			
			JSONArray jas = new JSONArray();
			jas.put(0, temp);
			
			for (int i = 0; i < allJson.length(); i++) {
				temp = allJson.getJSONObject(i);
				temp.remove("Childs");
				jas.put(temp);
			}
			allJson = jas;
		}
	}

	/**
	 * Asks the shop and recommendation screens to refresh, then copies the list, marking only the
	 * entry at pop_index as added; an index past the end marks nothing. Exceptions are only
	 * logged.
	 */
	private void addProductSuccess() {		
		try {
			MyShopFragment.setRefreshGoods();
			RecommendFragment.setRefreshRecommendGoods();
			JSONArray ja = new JSONArray();
			for (int i = 0; i < allJsonArray.length(); i++) {
				if (i == pop_index) {
					JSONObject jo = allJsonArray.getJSONObject(i);
					jo.remove("flage");
					jo.put("flage", TAG_RECOMMEND_EXIST);
					ja.put(jo);
				} else {
					ja.put(allJsonArray.get(i));
				}
			}
			allJsonArray = ja;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each pull from the bottom raises mPage and asks for that page, and the result is appended by
	 * getProductByListSuccess.
	 */
	public void addListview() throws JSONException {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				mPage ++;
				runGetProductByListTask();
			}
		});

		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}
	
	/**
	 * The adapter is created here, before any request is sent, because the handler methods call
	 * notifyDataSetChanged on it; PULL_FROM_END means only a pull at the bottom triggers loading.
	 */
	private void initView() {
		ll_pullview = (PullToRefreshGridView) this
				.findViewById(R.id.pull_ref_recommend_list_sale);
		menuCategories = (LinearLayout) this
				.findViewById(R.id.menu_categories_sale);
		menuCategoriesName = (TextView) this
				.findViewById(R.id.menu_categories_name_sale);
		menuCategories.setOnClickListener(listener);
		menuBrands = (LinearLayout) this.findViewById(R.id.menu_brands_sale);
		menuBrandsName = (TextView) this.findViewById(R.id.menu_brands_name_sale);
		menuBrands.setOnClickListener(listener);
		menuSort = (LinearLayout) this.findViewById(R.id.menu_sort_sale);
		menuSortName = (TextView) this.findViewById(R.id.menu_sort_name_sale);
		menuSort.setOnClickListener(listener);
	
		mGoodNullView = new GoodNullView();
		mNoGoodView = (View) findViewById(R.id.goodNull);

		adapter = new MyListAdapter();
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END); 
		actualListView = ll_pullview.getRefreshableView();
		this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		
		actualListView.setOnScrollListener(scrollListener);
	}
	
	private void initTitleBar() {
		// Kept in a field so onDestroy can release the title-bar images.
		Top = (LinearLayout) this.findViewById(R.id.view_top);  
    	TextView tv_top_center = (TextView) this.findViewById(R.id.tv_top_title);
    	tv_top_center.setText(R.string.SortSaleActivity_title);
    	LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
    	ll_back.setOnClickListener(listener);
    	ll_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cancels any pending list or add task.
	 */
	private void stopAllTask() {
		// Covers only the list and add tasks; the category and roam tasks are not cancelled here.
		if (getProuctByListTask != null) {
			getProuctByListTask.cancel(true);
			getProuctByListTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		
	}
	
	public void onShare() {
		// Delegates to shareAppGoods, which has an empty body.
		shareAppGoods();
	}
	
	private void shareAppGoods() {
	}
	
	/**
	 * Opens the detail screen for the tapped item by its id string; it is started for a result so
	 * the return path reaches onActivityResult. An out-of-range index is only logged.
	 */
	public void onPreview() {
		try {
			JSONObject json = allJsonArray.getJSONObject(pop_index);
			Intent intent = new Intent(mContext, RoamGoodsDetailActivity.class);
			intent.putExtra("id", json.getString("id"));
			startActivityForResult(intent, RESULT_ADD_GOODS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 内部类 GoodItemView 保存列表中每个商品项的控件
	 */
	private class GoodItemView  {
		/**
		 * Cached child views of one grid row, stored as the row's tag.
		 */
		TextView tv_goods_name;
		ImageView iv_image;
		TextView tv_price;
		TextView tv_rebates;
		LinearLayout ll_goods_main_sale;
		LinearLayout ll_sort_good_add;
		LinearLayout ll_sort_good_share;
	}
	
	/**
	 * Filled in getProductByListSuccess when the list turns out empty.
	 */
	private class GoodNullView {
		LinearLayout ll_null;
		LinearLayout ll_null_add;
		Button btn_add_now;
		TextView tv_add_info;
	}


	/**
	 * Releases row images and title-bar backgrounds and clears the layouts. Cleanup errors are
	 * caught so that task cancellation and pool shutdown still run before super.onDestroy;
	 * shutdown() accepts no new tasks but lets queued ones finish.
	 */
	@Override
	public void onDestroy() {
		try {
			
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				View child = actualListView.getChildAt(i);
				View view= child.findViewById(R.id.iv_sort_good);
				destroyView(view);
			}
			actualListView.removeAllViewsInLayout();
			actualListView.destroyDrawingCache();

			ll_pullview.removeAllViewsInLayout();
			ll_pullview.destroyDrawingCache();
			
			this.unregisterForContextMenu(actualListView);
			
			destroyView(Top.findViewById(R.id.img_top_back_back));
			destroyView(Top.findViewById(R.id.img_top_back_logo));
			
			destroyView(Top.findViewById(R.id.img_top_menu_logo));
			
			destroyView(Top.findViewById(R.id.et_search_text));
			destroyView(Top.findViewById(R.id.img_search_clear));
			destroyView(Top.findViewById(R.id.img_top_share));
			destroyView(Top.findViewById(R.id.img_top_add));
			destroyView(Top.findViewById(R.id.img_top_preview));
			destroyView(Top.findViewById(R.id.img_top_find));
			
			Top.removeAllViews();
			Top.removeAllViewsInLayout();
			getResources().flushLayoutCache(); 
		} catch (Exception e) {
			e.printStackTrace();
		}		
		stopAllTask();

		if(threadPool!=null && !threadPool.isShutdown()){
			threadPool.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * Acts only when the view has a background: it detaches the drawable's callback, removes the
	 * background and requests a garbage collection.
	 */
	private void destroyView(View v){
		if(v != null ){
			try {
				Drawable d = v.getBackground();
				if(d != null){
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
	
	/**
	 * Key 1 makes the category label red, key 2 the brand label, and any other key the sort label;
	 * the other two labels turn black.
	 */
	private void setColor(int key)
	{

		switch (key) {
		case 1:
			menuCategoriesName.setTextColor(getResources().getColor(R.color.red));
			menuBrandsName.setTextColor(getResources().getColor(R.color.black));
			menuSortName.setTextColor(getResources().getColor(R.color.black));
			
			break;
		case 2:
			menuCategoriesName.setTextColor(getResources().getColor(R.color.black));
			menuBrandsName.setTextColor(getResources().getColor(R.color.red));
			menuSortName.setTextColor(getResources().getColor(R.color.black));
			
			break;
		case 3:
		default:
			menuCategoriesName.setTextColor(getResources().getColor(R.color.black));
			menuBrandsName.setTextColor(getResources().getColor(R.color.black));
			menuSortName.setTextColor(getResources().getColor(R.color.red));
			
		}
	}
}
