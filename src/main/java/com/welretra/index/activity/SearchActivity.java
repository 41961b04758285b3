/*
 * Runs a keyword product search and shows the results in a pull-to-refresh list, either across all
 * products or within one store's list, chosen by the intent extra "tag_search_all". Enter or the
 * search button calls goSearch, which starts one async task for the current page; pulling from the
 * list's end raises page and starts the next request. Tasks report back through handler, which
 * sends successful replies to addListView or toasts a message, then dismisses the progress dialog
 * and calls stopAllTask. Results build up in searchJsonArray, which the adapter reads; any edit to
 * the text clears them and resets page to 1.
 */
package com.welretra.index.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetStoreProductListAsyncTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.task.searchWithAllProductsAsyncTask;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.base.VpActivity;
import com.welretra.store.activity.GoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchActivity extends VpActivity {

	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	
	private MyListAdapter adapter = null;
	/**
	 * Rows backing the adapter: replaced on a page-1 reply, appended to on later pages, emptied by
	 * clearSearchResult.
	 */
	private JSONArray searchJsonArray = new JSONArray();
	
	/**
	 * Each task field is non-null only while a request is in flight; the null checks stop a second
	 * request, and stopAllTask clears both after every handled message.
	 */
	private searchWithAllProductsAsyncTask searchAllProductsAsyncTask = null;
	private GetStoreProductListAsyncTask getStoreProductListAsyncTask = null;
	/**
	 * 1-based page to request; raised before a next-page request and lowered again when that page
	 * fails or comes back empty.
	 */
	private int page = 1;
	/**
	 * Trimmed text of the last search, reused for every next-page request.
	 */
	private String key = "";
	
	private ImageView img_search_clear = null;
	private ImageView img_search_do_clear = null;
	
	private EditText et_search_text;
	private RelativeLayout top_search_bar;
	private LinearLayout
		  ll_search
		, ll_back
		, viewTop
		;
	/**
	 * Defaults to true but is overwritten from the intent in initView, before initTopBar uses it
	 * for the hint.
	 */
	private boolean TAG_SEARCH_ALL = true;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_search);
		initView();
		initTopBar();
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(SearchActivity.this);
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		//设置listview下拉效果的事件监听器
		ll_pullview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The raised page is what the new task receives, so the first pull after a page-1
				// search asks for page 2.
				page ++;
				if(TAG_SEARCH_ALL){
					// While a task is still running, the pull starts nothing.
					if (searchAllProductsAsyncTask == null) {
						searchAllProductsAsyncTask = new searchWithAllProductsAsyncTask(SearchActivity.this ,handler ,page);
						String[] p = { key };
						searchAllProductsAsyncTask.execute(p);
					}
				}else{
					if (getStoreProductListAsyncTask == null) {
						String[] par = new String[4];
				        //门店ID
						par[0] = String.valueOf(6);
						//page
						par[1] = String.valueOf(page);
						//模糊搜索关键字
						par[2] = key;
						getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(handler ,SearchActivity.this);
						getStoreProductListAsyncTask.execute(par);
					}
				}
			}
		});
		adapter = new MyListAdapter();
		// With PULL_FROM_END only a pull at the bottom calls onRefresh, so it acts as load-more.
		ll_pullview.setMode(Mode.PULL_FROM_END);
		
		actualListView = ll_pullview.getRefreshableView();
		this.registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);

		ViewGroup containner = (ViewGroup) findViewById(android.R.id.content);
		
		TAG_SEARCH_ALL = getIntent().getBooleanExtra("tag_search_all", true);
	}

	private void initTopBar(){
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setVisibility(View.VISIBLE);
		ll_search.setOnClickListener(mActionBarListener);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(mActionBarListener);
		
		top_search_bar = (RelativeLayout) findViewById(R.id.top_search_bar);
		top_search_bar.setVisibility(View.VISIBLE);
		
		et_search_text = (EditText) findViewById(R.id.et_search_text);
		et_search_text.setVisibility(View.VISIBLE);
		et_search_text.addTextChangedListener(watcher);
		if(!TAG_SEARCH_ALL){
			et_search_text.setHint(getString(R.string.layout_activitysearch_myshop));
		}else{
			et_search_text.setHint(getString(R.string.layout_activitysearch_key));
		}
		et_search_text.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only ACTION_DOWN triggers, so one key press runs one search; returning true
				// consumes the Enter key.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					goSearch();
					ret = true;
				}
				return ret;
			}
		});
		
		img_search_clear = (ImageView) findViewById(R.id.img_search_clear);
		img_search_clear.setVisibility(View.GONE);
		img_search_do_clear = (ImageView)findViewById(R.id.img_search_do_clear);
		img_search_do_clear.setVisibility(View.VISIBLE);
		img_search_do_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText also fires watcher's afterTextChanged, which runs the same reset.
				et_search_text.setText("");
				clearSearchResult();
				page = 1;
			}
		});
	}
	
	private void goSearch(){
		// Blank or spaces-only input clears the results and sends no request.
		key = et_search_text.getText().toString().trim();
		if("".equals(key)){
			clearSearchResult();
		}else{
			if (TAG_SEARCH_ALL) {
				if (searchAllProductsAsyncTask == null) {
					// The dialog is shown only when a task really starts; the handler's finally
					// block dismisses it.
					ProgressDialogOperate.showProgressDialog(this);
					// After typing, watcher has already set page to 1, so a new search asks for
					// page 1 and its reply replaces the list.
					searchAllProductsAsyncTask = new searchWithAllProductsAsyncTask(this,handler ,page);
					String[] p = { key };
					searchAllProductsAsyncTask.execute(p);
				}
			} else {
				if (getStoreProductListAsyncTask == null){
					ProgressDialogOperate.showProgressDialog(this);
					
					//此处请求网络
					String[] par = new String[4];
					//门店ID
					par[0] = String.valueOf(6);
					//page
					par[1] = String.valueOf(page);
					//搜索关键字
					par[2] = key;
					
					getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(handler ,this);
					getStoreProductListAsyncTask.execute(par);
				}
			}
		}
	}
	
	/**
	 * 清除搜索结果和搜索key，恢复page=1初始值
	 */
	private void clearSearchResult(){
		// Acts only when rows exist; on an empty list key and page are left as they are, so
		// callers set page themselves.
		if(searchJsonArray.length() > 0){
			searchJsonArray = new JSONArray();
			adapter.notifyDataSetChanged();
			key = "";
			page = 1;
		}
	}
	
	/**
	 * 功能描述: 将获取到的数据显示到listview
	 * 参数类型： @param jo
	 * 返回值类型: void
	 */ 
	private void addListView(JSONObject jo){
		try {
			// Success needs ResultCode "1000" and a Data text that is non-empty and not "null";
			// anything else toasts Message and rolls page back.
			if("1000".equals(jo.getString("ResultCode"))
					&& jo.getString("Data").length() > 0
					&& !jo.getString("Data").equalsIgnoreCase("null")){
				
				JSONArray ja = jo.getJSONArray("Data");
				if(TAG_SEARCH_ALL){
					// Page 1 replaces the list; later pages append.
					if (page != 1) {
						//判断是否提供相同数据
						int index = searchJsonArray.length();
						for (int i = 0; i < ja.length(); i++) {
							ja.getJSONObject(i);
							// An item is skipped when its JSON text occurs anywhere in the list's
							// serialized text. Example: 3 rows and a page of 2 with one already
							// present gives index 3, one put, 4 rows.
							if(!searchJsonArray.toString().contains(ja.get(i).toString())){
								searchJsonArray.put(index, ja.get(i));
								index++;
							}
						}
						// An empty page lowers page again, so the next pull asks for the same
						// page, and the no-more-goods toast is shown.
						if(ja.length()==0){
							page--;
							Toast.makeText(this, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
						}
					} else {
						searchJsonArray = ja;
						adapter.notifyDataSetChanged();
						ll_pullview.onRefreshComplete();
					}
					
				}else{
					// Store mode uses the same replace-or-append rules.
					if (page != 1) {
						//判断是否提供相同数据
						int index = searchJsonArray.length();
						for (int i = 0; i < ja.length(); i++) {
							ja.getJSONObject(i);
							if(!searchJsonArray.toString().contains(ja.get(i).toString())){
								searchJsonArray.put(index, ja.get(i));
								index++;
							}
						}
						if(ja.length()==0){
							page--;
							Toast.makeText(this, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
						}
					} else {
						searchJsonArray = ja;
						adapter.notifyDataSetChanged();
						ll_pullview.onRefreshComplete();
					}
				}
				adapter.notifyDataSetChanged();
				ll_pullview.onRefreshComplete();
			}else{
				Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				if(page != 1){
					page--;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			if(page != 1){
				page--;
			}
		}finally{
			//告诉下拉更新刷新popu要刷新
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}
	/**
	 * 功能描述: 重新刷新listview
	 * 参数类型： @param jo
	 * 返回值类型: void
	 */ 
	private void reflashListView(JSONObject jo){
		// Replaces the list with the array parsed from the "product" text; on a parse error the
		// list is left unchanged.
		try {
			searchJsonArray = new JSONArray(jo.getString("product"));
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Reads searchJsonArray directly; getItem and getItemId return fixed values, and row taps are
	 * handled by a listener on each name.
	 */
	private class MyListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return searchJsonArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ItemView itemView = null;
			// New rows inflate once and keep their views in an ItemView tag; recycled rows reuse
			// them.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_view, null);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.ll_product = (LinearLayout) convertView.findViewById(R.id.ll_product);
				convertView.setTag(itemView);
			}else{
				itemView = (ItemView) convertView.getTag();
			}
			try {
				// Each row is parsed again from its JSON text. A missing price or image is shown
				// as empty, so the row does not keep what the recycled view showed before.
				final JSONObject j = new JSONObject(searchJsonArray.get(position).toString());
				// A missing productName throws here, and the catch below skips the rest of this
				// row's setup.
				itemView.tv_name.setText(j.getString("productName"));
				itemView.tv_price.setText(getString(R.string.menu_sliding_unit) + j.optString("productPrice"));
				
				String productImage = j.optString("productImage_300_300");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.iv_image, options);
				
				// The listener is replaced on every bind and captures this row's j, so a recycled
				// view opens the product it now shows, passing its "id" as a string extra.
				itemView.tv_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							Intent intent = new Intent(SearchActivity.this ,GoodsDetailActivity.class);
							intent.putExtra("id", j.getString("id"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ItemView {
			ImageView iv_image;
			TextView tv_name;
			TextView tv_price;
			LinearLayout ll_product;
		}
	}
	
	SharedPreferencesHelper sharedPreferencesHelper = null;
	/**
	 * Made while the activity is built on the main thread, so messages are handled there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = null;
				try {
					// With no obj, jsonObject stays null and any case that reads it throws into
					// the timeout toast below.
					if (null != msg.obj) {
						jsonObject = new JSONObject(msg.obj.toString());	
					}
					
					// what 0 rolls page back with a timeout toast; 78, 80, 164 and 166 go to
					// addListView; 79, 81 and 165 toast the reply's "message"; 167 does both.
					switch (msg.what) {
					case 0: {
						if(page != 1){
							page--;
						}
						Toast.makeText
						(SearchActivity.this
								, getString(R.string.common_network_timeout)
								, Toast.LENGTH_SHORT)
								.show();
						}break;

					case 80: {
						addListView(jsonObject);
					} break;

					case 81: {
						Toast.makeText
								(SearchActivity.this
								, jsonObject.getString("message")
								, Toast.LENGTH_SHORT)
								.show();
					} break;

					case 164: {
						addListView(jsonObject);
					} break;
					case 165: {
						Toast.makeText
								(SearchActivity.this
								, jsonObject.getString("message")
								, Toast.LENGTH_SHORT)
								.show();
					} break;
					case 78:
					case 166: {
						addListView(jsonObject);
					} break;
					case 79: {
						Toast.makeText
								(SearchActivity.this
								, jsonObject.getString("message")
								, Toast.LENGTH_SHORT)
								.show();
					} break;
					case 167: {
						Toast.makeText
								(SearchActivity.this
								, jsonObject.getString("message")
								, Toast.LENGTH_SHORT)
								.show();
						addListView(jsonObject);
					} break;

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText
					(SearchActivity.this
							, getString(R.string.common_network_timeout)
							, Toast.LENGTH_SHORT)
							.show();
				}
			} finally {
				// Runs for every message, unknown what values included, so the dialog closes and
				// both task fields are cleared for the next goSearch or pull.
				ProgressDialogOperate.dismissProgressDialog();
				stopAllTask();
			}
		}
	};
	
	/**
	 * Cancels with interruption and nulls each task, which reopens the null checks in goSearch and
	 * onRefresh.
	 */
	private void stopAllTask() {
		if (searchAllProductsAsyncTask != null) {
			searchAllProductsAsyncTask.cancel(true);
			searchAllProductsAsyncTask = null;
		}
		if (getStoreProductListAsyncTask != null) {
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}
	}

	/**
	 * One listener serves back and search, chosen by the clicked view's id.
	 */
	private OnClickListener mActionBarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("mActionBarListener", "OnClickListener");
			switch (v.getId()) {
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.ll_search:
				goSearch();
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			clearSearchResult();
			page = 1;
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stopping tasks and then removing queued messages keeps handleMessage from running after
		// the activity is destroyed.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround(){
		VpAux.destroyView(SearchActivity.this);
	}
}
