/*
 * Builds a scrolling home list that stacks, from top to bottom: an auto-advancing banner pager, a
 * category grid, sales activity images, discount rows of three, per-category product showcases,
 * and recommended goods in pairs. Cached JSON from SharedPreferences is shown first. Network data
 * then comes in two ways: from AsyncTasks run on a shared thread pool, which are handed `handler`
 * and whose replies `handleMessage` dispatches by message code, and from an OkHttpUtils callback
 * for categories. Each success method stores its array, caches it, and calls addListview to
 * redraw. MyListAdapter.getCount fills the section-size fields that getView then uses to map
 * positions, so getCount must run before getView. onStop cancels tasks and shuts the pool, and
 * every launch site recreates the pool when it is shut down.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.chinamobile.yunnan.task.GainAdvertisementListTask;
import com.chinamobile.yunnan.task.GetProuctByListTask;
import com.chinamobile.yunnan.task.GetTodayRecommedTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.task.getGetIntegralListAsyncTask;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.HotDialog;
import com.chinamobile.yunnan.util.MyViewPager;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.base.BaseFragment;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebActivity;
import com.welretra.index.activity.CategoryActivity;
import com.welretra.index.activity.SaleFlashActivity;
import com.welretra.index.activity.SortSaleActivity2;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.fragment.MyShopFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseFragment {

	private static final String TAG = "RecommendFragment";

	/**
	 * Debounce for category-tile taps: the first tap clears it so further taps start no more
	 * SortSaleActivity2 screens, and onResume sets it back to true.
	 */
	Boolean clickTag = true;

	private int page = 1;
	/**
	 * Category rows in pairs, rebuilt by getItemType from categoryJsonArray.
	 */
	private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	/**
	 * One CategoryInfo per entry of categoryJsonArray, in server order. getItemCategory rebuilds
	 * it and addCategory reads it by fixed index.
	 */
	private List<CategoryInfo> lstCategory = new ArrayList<CategoryInfo>();
	/**
	 * Categories picked for showcase rows. Index i here matches index i of displyProductArray
	 * because responses are appended in this same order.
	 */
	private List<CategoryInfo> lstDisplyInfo = new ArrayList<CategoryInfo>();
	/**
	 * Work queue copied from lstDisplyInfo. runGetDisplyProduct requests the head entry, and
	 * getProductByListSuccess removes it, so only one showcase request runs at a time.
	 */
	private List<CategoryInfo> tempDisplyInfo = new ArrayList<CategoryInfo>();
	/**
	 * Filled only from the "today_recomend_hot" cache key in getRecommendCache. Its entries are
	 * read by index in addHotView, in the hot-item click handling and in initHotActivity.
	 */
	private JSONArray hotJsonArray = new JSONArray();
	/**
	 * Index into visibleJsonArray of the good the user last tapped. clickListener copies it from
	 * the view tag before onPreview, onShare or onAddGoods read it.
	 */
	private int pop_index = 0;
	private TextView tvTopTitle = null;
	private String keyword = null;
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private MyListAdapter adapter = null;
	private getGetIntegralListAsyncTask integraltask = null;
	private AddProductsTask addProductsTask = null;// 添加商品
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	private GetTodayRecommedTask getTodayRecommedTask = null;
	private GetProuctByListTask getProuctByListTask = null;
	/**
	 * Static so other screens can request a goods refresh through setRefreshRecommendGoods before
	 * this fragment resumes. reflashValue and runHttpTask clear it.
	 */
	private static boolean isRefreshForRecommand = false;
	/**
	 * Static flag set by setClearTag. The next reflashValue then forces runHttpTask(true) instead
	 * of refetching only the empty sections.
	 */
	private static boolean isClearCache = false;
	/**
	 * Banner entries. A non-empty array makes initViewPage build the pager pages and the dot row.
	 */
	private JSONArray actJsonArray = new JSONArray();
	/**
	 * mpage is the number of banner pages, defpagenum the page selected after building, and
	 * curPageIndex the page the auto-advance loop moves from.
	 */
	private int mpage = 0, defpagenum = 0, curPageIndex = 0;
	/**
	 * Id of the good being added. It is read again when message 124 arrives, to mark that good as
	 * added.
	 */
	private String addProID = null;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private boolean startAnimation = false;
	/**
	 * Value of a good's "flage" field that makes the row show the share button instead of the add
	 * button, and makes the detail screen open with "addgoods" false.
	 */
	private String TAG_RECOMMEND_EXIST = "1";

	/**
	 * Delay between banner auto-advance ticks, in milliseconds.
	 */
	private static final int ANIMATION_MAGIN_TIME = 4000;
	/**
	 * Message code for the banner tick. It is posted to `handler` and handled in the ANIMATION
	 * case.
	 */
	private static final int ANIMATION = 1000;
	/**
	 * Request code for the goods detail screen started by the adapter's onPreview.
	 * onActivityResult matches on it.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	private RecommendView recommendView = null;

	private LinearLayout Top = null;
	private LinearLayout Bottom = null;
	private LinearLayout viewTop = null;
	private LinearLayout viewBottom = null;
	private LinearLayout llEnterStore = null;
	private LinearLayout llMySales = null;
	private LinearLayout llMessage = null;
	private LinearLayout typeView = null;

	ImageView imageViewWishes;
	ImageView imageViewMyStore;
	ImageView imageViewMessage;
	ImageView img_top;
	/**
	 * 24 hours in milliseconds (1000*60*60*24 = 86,400,000).
	 */
	private long ListValidInterval = 1000 * 60 * 60 * 24;
	/**
	 * 3 hours in milliseconds (10,800,000). runHttpTask compares this with the age of
	 * "today_recomend_time" to decide whether to refetch.
	 */
	private long RecommendValidInterval = 1000 * 60 * 60 * 3;
	/**
	 * Shared by the AsyncTasks. stopAllTask calls shutdown on it, which makes later
	 * executeOnExecutor calls fail, so each launch site first checks isShutdown and builds a new
	 * pool.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);
	private ImageView imageView;
	private ImageView[] imageViews;
	private ArrayList<View> pageViews;
	private GuidePageChangeListener guidePageChangeListener;
	/**
	 * Last scroll state reported by scrollListener.
	 */
	int viewStatus = 0;

	/**
	 * start and end bound the hot-dialog window and are parsed in initValue. now is taken once at
	 * that time. If parsing fails they stay null.
	 */
	private Date start = null;
	private Date end = null;
	private Date now = null;
	
	/**
	 * Sales activity images, one list row each. Filled by getActivitiesSuccess.
	 */
	private JSONArray salesJsonArray = new JSONArray();
	/**
	 * Full recommended-goods list. handleRefreshStoreProdListRet appends to it and
	 * refreshGoodsList rebuilds it.
	 */
	private JSONArray allJsonArray = new JSONArray();
	/**
	 * Goods the adapter shows, two per row. It is reassigned to the same array as allJsonArray in
	 * several places.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	/**
	 * Categories from the last accepted category reply. addCategory's all-categories tile forwards
	 * it as a string.
	 */
	private JSONArray categoryJsonArray = new JSONArray();
	/**
	 * Children of the category whose Desc matches the fixed text in getTodayRecommendListSuccess.
	 * Shown three per discount row.
	 */
	private JSONArray activitJsonArray = new JSONArray();
	private JSONArray displyInfoArray = new JSONArray();
	/**
	 * One full reply object per showcase row. Each row reads that reply's "Data" array.
	 */
	private JSONArray displyProductArray = new JSONArray();
	private Set<String> tagSet = new LinkedHashSet<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before initValue: getRecommendCache, called from initValue, already
		// touches adapter and ll_pullview.
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		mContext = getActivity();
		initView(v);
		// Loads the cache and starts a fetch only if the cache is stale. Fetching of empty
		// sections waits for onActivityCreated.
		initValue();
		setToolbarSearch(v,getString(R.string.layout_activitysearch_key),true);
		return v;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("setUserVisibleHint", "===："+"  " +getClass().getName());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// reflashValue runs here and again in onResume, so one start of the fragment passes
		// through it twice. The null checks on the task fields keep the second pass from starting
		// duplicate tasks.
		reflashValue();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels tasks and releases the list and banner views once the fragment's view is gone.
		destroyValue();
	}

	/**
	 * Forces a full refetch whatever the age of the cache.
	 */
	public void clearCache() {
		runHttpTask(true);
	}

	/**
	 * Wires the list, the back-to-top image and the pull-to-refresh control. The menu logo is made
	 * visible with a click handler that does nothing.
	 */
	private void initView(View v) {
		img_top = (ImageView) v.findViewById(R.id.img_top);
		img_top.setVisibility(ImageView.GONE);
		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
		viewBottom = (LinearLayout) v.findViewById(R.id.view_bottom);
		img_top.setOnClickListener(clickListener);
		recommendView = new RecommendView();
		adapter = new MyListAdapter();
		// Only the pull-down refresh gesture is enabled. There is no load-more at the bottom of
		// the list.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(scrollListener);

		// Installs the refresh listener and draws whatever data is cached.
		addListview();

		ImageView ivMenu = (ImageView) v.findViewById(R.id.img_top_menu_logo);
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Shows the hot dialog for the first hot entry at most once per change of weekday, and only
	 * inside the start/end window. getDay returns the day of the week, so a stored time on Monday
	 * and a now on any Monday count as the same day.
	 */
	private void initHotActivity() {
		try {
			if (hotJsonArray != null && hotJsonArray.length() > 0) {
				SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Boolean tag = false;
				String time = sharedPreferencesHelper.getStringValue("hot_time_auto");

				// No stored time means the dialog has never been shown, so it qualifies.
				if (time == null) {
					tag = true;
				} else {
					Date share = t.parse(time);
					if (share.getDay() != now.getDay()) {
						tag = true;

					} else {
						tag = false;
					}
				}
				// Both window bounds are inclusive. The current time is stored before the dialog
				// opens, so a failure inside onShowHot does not make the dialog come back on the
				// next call.
				if ((now.compareTo(start) >= 0 && now.compareTo(end) <= 0) && tag) {
					sharedPreferencesHelper.putStringValue("hot_time_auto",
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					onShowHot(hotJsonArray.get(0).toString());
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initValue() {
		// Must be assigned before getRecommendCache and runHttpTask, which both read preferences
		// through it.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		try {
			SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Fixed window from literal strings. A parse failure is swallowed, which leaves start,
			// end and now null.
			start = t.parse("2014-11-6 08:00:00");
			end = t.parse("2014-11-10 23:59:59");
			now = new Date();
		} catch (Exception e) {
		}
		// Cached content is drawn first. runHttpTask(false) then fetches only if the last save is
		// older than RecommendValidInterval.
		getRecommendCache();
		runHttpTask(false);
	}

	/**
	 * Runs on activity creation and on every resume. It restarts the banner loop, then either
	 * forces a full refetch or requests only the sections whose arrays are still empty.
	 */
	private void reflashValue() {
		img_top.setBackgroundResource(R.drawable.ic_top);
		img_top.setVisibility(ImageView.GONE);
		StartAnimation();
		if (isClearCache) {
			runHttpTask(true);
		} else {
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(4);
			}
			// The goods are fetched again when none are loaded or when another screen called
			// setRefreshRecommendGoods. The flag is cleared first so a single request is made.
			if (visibleJsonArray == null || visibleJsonArray.length() == 0||isRefreshForRecommand) {				
				isRefreshForRecommand = false;
				// A non-null task field means a request is already in flight. The success method
				// or stopAllTask sets it back to null.
				if (getTodayRecommedTask == null) {
					getTodayRecommedTask = new GetTodayRecommedTask(mContext, handler);
					getTodayRecommedTask.executeOnExecutor(threadPool, "");

				}
			}		
			
			// The category request goes through OkHttpUtils and has no in-flight guard, so each
			// pass with an empty categoryJsonArray sends another one.
			if (categoryJsonArray == null || categoryJsonArray.length() == 0) {				
				runGetTodayRecommedCategoryTask();
			}
			
			if (salesJsonArray == null || salesJsonArray.length() == 0) {
				if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
					gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext, handler);
					// The stored store id is passed as the task's single argument.
					String storeId = sharedPreferencesHelper.getStringValue("storeid");
					gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, storeId);
				}
			}			
			if (actJsonArray == null || actJsonArray.length() == 0) {
				if (gainAdvertisementListTask == null) {
					gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
					gainAdvertisementListTask.executeOnExecutor(threadPool, "");				}
			}
		}
		// Setting the adapter again makes the list rebind every row, including the banner row.
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	/**
	 * Releases list, banner and dot views when the view is destroyed. pageViews and imageViews
	 * exist only after initViewPage has run; otherwise their loops throw, the catch below absorbs
	 * the exception and the later steps are skipped.
	 */
	private void destroyValue() {
		try {
			stopAllTask();
			pauseAnimation();
			destroyView(img_top);
			// Only the rows currently attached to the list are visited. Each row's ItemTag type
			// decides which child views it holds.
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				View v = actualListView.getChildAt(i);
				if (v != null) {
					ItemTag tag = (ItemTag) v.getTag();
					if (tag == null) {
						continue;
					}
					if (tag.type == ItemType.TYPE_ACTIVITIES) {

					} else if (tag.type == ItemType.TYPE_RECOMMEND_HOT) {
						destroyView(v.findViewById(R.id.img_left_hot));
						destroyView(v.findViewById(R.id.img_right_hot_1));
						destroyView(v.findViewById(R.id.img_right_hot_2));
						destroyView(v.findViewById(R.id.img_left_hot_corner));
						destroyView(v.findViewById(R.id.img_right_hot_1_corner));
						destroyView(v.findViewById(R.id.img_right_hot_2_corner));
						v.destroyDrawingCache();
					} else if (tag.type == ItemType.TYPE_RECOMMEND_ITEM) {
						destroyView(v.findViewById(R.id.ll_left));
						destroyView(v.findViewById(R.id.img_left));
						destroyView(v.findViewById(R.id.img_left_corner));
						destroyView(v.findViewById(R.id.img_left_share));
						destroyView(v.findViewById(R.id.ll_right));
						destroyView(v.findViewById(R.id.img_right));
						destroyView(v.findViewById(R.id.img_right_corner));
						destroyView(v.findViewById(R.id.img_right_share));
						v.destroyDrawingCache();
					}
				}
			}

			// Releases each banner page, then detaches the pages and the dots from their
			// containers.
			for (int i = 0; i < pageViews.size(); i++) {
				View v = pageViews.get(i);
				destroyView(v);
			}
			recommendView.guidePages.removeAllViews();
			recommendView.guidePages.removeAllViewsInLayout();

			for (int i = 0; i < imageViews.length; i++) {
				View v = imageViews[i];
				destroyView(v);
			}
			recommendView.viewGroup.removeAllViews();
			recommendView.viewGroup.removeAllViewsInLayout();

			getResources().flushLayoutCache();
			// stopAllTask runs a second time after the views are released.
			stopAllTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full refetch of banner, activities, goods and categories, run when tag is true or when more
	 * than 3 hours have passed since "today_recomend_time". Example: saved 2 hours ago, 7,200,000
	 * < 10,800,000, so with tag false nothing runs.
	 */
	private void runHttpTask(boolean tag) {
		long time = sharedPreferencesHelper.getLongValue("today_recomend_time");
		System.out.println("runHttpTask time=" + time);
		if (System.currentTimeMillis() - time > RecommendValidInterval || tag) {
			// Both static request flags are satisfied by this refetch, so they are cleared.
			isRefreshForRecommand = false;
			isClearCache = false;
			if (threadPool == null || threadPool.isShutdown()) {
				// Pools rebuilt here have 5 threads; the other rebuild sites in reflashValue and
				// addListview use 4.
				threadPool = Executors.newFixedThreadPool(5);
			}
			if (gainAdvertisementListTask == null) {
				gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
				gainAdvertisementListTask.executeOnExecutor(threadPool, "");
			}
			if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
				gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext, handler);
				String storeId = sharedPreferencesHelper.getStringValue("storeid");
				gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, storeId);
			}
			if (getTodayRecommedTask == null) {
				getTodayRecommedTask = new GetTodayRecommedTask(mContext, handler);
				getTodayRecommedTask.executeOnExecutor(threadPool, "");

			}
			// The category request has no in-flight check and is sent on every refresh that passes
			// the time test.
			runGetTodayRecommedCategoryTask();
		}
	}

	/**
	 * Holds the banner pager and its dot row. addActivitiesView points these fields at the views
	 * it inflates, and initViewPage fills them.
	 */
	private class RecommendView {
		MyViewPager guidePages;
		LinearLayout viewGroup;
	}

	/**
	 * Replaces categoryJsonArray with the "category" array of the given JSON. On a parse error the
	 * previous array is kept.
	 */
	private void addAllTypeItem(String list) {
		JSONObject json;
		JSONArray jsonArray;
		try {
			json = new JSONObject(list);
			jsonArray = json.getJSONArray("category");
			categoryJsonArray = jsonArray;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds grid slot i to category i: image, name, description, and a tap that opens
	 * SortSaleActivity2 with that id. With fewer categories than slots, getJSONObject throws, the
	 * exception is caught and the slot is left unbound.
	 */
	private void addOneTypeItem(int[] ids, int i, View convertView) {

		if (categoryJsonArray.length() > 0) {
			try {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				View itemView = (View) convertView.findViewById(ids[i]);

				ImageView ivType = (ImageView) itemView.findViewById(R.id.iv_type);
				String categoryImgUrl = jsonItem.getString("ImgUrl");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(categoryImgUrl, ivType, options);

				TextView tvTypeText = (TextView) itemView.findViewById(R.id.tv_type_text);
				final String name = jsonItem.getString("Name");
				tvTypeText.setText(name);

				TextView tvContentText = (TextView) itemView.findViewById(R.id.tv_type_des);
				tvContentText.setText(jsonItem.getString("Desc"));
				final int id = Integer.parseInt(jsonItem.getString("Id"));

				itemView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// clickTag lets one tap through until onResume resets it, so a double tap
						// opens a single screen.
						if (clickTag) {
							clickTag = false;
							Intent intent = new Intent(mContext, SortSaleActivity2.class);
							intent.putExtra("id", id);
							intent.putExtra("title", name);
							startActivity(intent);
						}

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the stored "storeid" as an int. parseInt throws on a missing or non-numeric value.
	 */
	private int getStroeID() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		String id = sharedPreferencesHelper.getStringValue("storeid");
		return Integer.parseInt(id);
	}

	/**
	 * Opens the price dialog for the good at pop_index. clickListener must set pop_index first.
	 */
	public void onShare() { // 分享
		try {
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			openChangePriceDialog(json);
			}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The dialog's give-up button only closes the dialog.
	 */
	private void openChangePriceDialog(JSONObject jo) {
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext,jo,getFragmentManager());
		mdialog.setGiveupOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	private void shareAppGoods() {
	}

	private void shareAppGoods(String integ) {
	}

	/**
	 * Opens the detail screen for the good at pop_index. "addgoods" is false when flage equals
	 * TAG_RECOMMEND_EXIST and true otherwise, including when the value is absent or different.
	 */
	public void onPreview() {
		try {			
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
				intent.putExtra("addgoods", false);
			} else {
				intent.putExtra("addgoods", true);
			}
			intent.putExtra("id", json.getString("id"));
			startActivity(intent);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress dialog unless one is already up, records the id of the tapped good, then
	 * starts the add task. Messages 124 and 125 dismiss the dialog.
	 */
	private void onAddGoods() {
		try {
			if(!ProgressDialogOperate.isShowing()){
				ProgressDialogOperate.showProgressDialog(mContext, handler);
			}
			addProID = visibleJsonArray.getJSONObject(pop_index).getString("id");
			Log.i(TAG, "onAddGoods-addProID=" + addProID);
			runAddProductsTask();
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed read of the tapped good is reported with the network timeout message, and
			// all tasks are stopped.
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}

	}

	/**
	 * Only one add request at a time. Messages 124 and 125 clear the field. The task runs through
	 * execute rather than threadPool, so a shut-down pool does not block it.
	 */
	private void runAddProductsTask() {
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { addProID };
			addProductsTask.execute(params);
		}
	}

	/**
	 * Accepts a category reply only when ResultCode is "1000" and Data is neither the literal
	 * "null" nor empty. It caches the raw reply, picks the discount children, rebuilds the
	 * category and showcase lists, and records the save time.
	 */
	private void getTodayRecommendListSuccess(JSONObject value) throws Exception {
		if(value.getString("ResultCode").equals("1000")&&!value.getString("Data").equalsIgnoreCase("null")&&value.getString("Data").length()>0){
			
			sharedPreferencesHelper.putStringValue("today_recomend_list", value.toString());		
			categoryJsonArray = value.getJSONArray("Data");
			for(int i = 0; i < categoryJsonArray.length(); i++){
				// Every category is checked. If several match, the last one's Childs wins. If none
				// match, activitJsonArray keeps its old value.
				if (categoryJsonArray.getJSONObject(i).getString("Desc").trim().equals("活动专区")) {
					activitJsonArray = categoryJsonArray.getJSONObject(i).getJSONArray("Childs");
				}
			}
			// Must follow the assignment of categoryJsonArray above, since it rebuilds lstCategory
			// from it and restarts the showcase queue.
			getItemCategory();
			
			sharedPreferencesHelper.putStringValue("today_recomend_type", categoryJsonArray.toString());
			// Writing the time here also resets the 3-hour window that runHttpTask checks for
			// every section.
			sharedPreferencesHelper.putLongValue("today_recomend_time", System.currentTimeMillis());
			System.out.println("categoryJsonArray=" + categoryJsonArray.length());			
			addListview();
			
		}else{
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			
			// The pull spinner is stopped on failure, because addListview, which normally stops
			// it, is not reached.
			ll_pullview.onRefreshComplete();			
		}
	}
	
	/**
	 * Stores one showcase reply, removes that category from the head of the queue, redraws, and
	 * requests the next. On a rejected reply the chain stops and the remaining categories stay
	 * queued.
	 */
	private void getProductByListSuccess(JSONObject value) throws JSONException{
		getProuctByListTask = null;		
		if (value.getString("ResultCode").equals("1000") && value.getString("Data").length()>0 && !value.getString("Data").equalsIgnoreCase("null")) {
			
			displyProductArray.put(value);
			tempDisplyInfo.remove(0);
			addListview();
			// Chains the next request only after this one has been stored, which keeps
			// displyProductArray in the same order as lstDisplyInfo.
			runGetDisplyProduct();
		}
	}
	
	/**
	 * Starts a request for the head of tempDisplyInfo if none is in flight. The category id and
	 * four fixed arguments are passed as strings.
	 */
	private void runGetDisplyProduct() {
		
		if (tempDisplyInfo.size() != 0 ) {
			CategoryInfo category0 = tempDisplyInfo.get(0);
			if (getProuctByListTask == null) {
				getProuctByListTask = new GetProuctByListTask(mContext, handler);
				String[] params = {"" + category0.id, "0", "1", "1",String.valueOf(1)};
				// stopAllTask may have shut the pool since the last request, so it is rebuilt
				// here.
				if(threadPool.isShutdown()){
					threadPool = Executors.newFixedThreadPool(5);
				}
				getProuctByListTask.executeOnExecutor(threadPool, params);
			}
		}
	}

	/**
	 * Rebuilds lstCategory and the showcase lists from categoryJsonArray and restarts the showcase
	 * chain. Old replies are dropped and any in-flight product request is cancelled, so a late
	 * reply cannot be stored against the new list.
	 */
	private void getItemCategory() {
		JSONObject jsonItem;

		try {
			if (lstCategory.size() != 0) {
				lstCategory.clear();
			}
			if(lstDisplyInfo.size()!=0){
				lstDisplyInfo.clear();
			}
			if (tempDisplyInfo.size() != 0) {
				tempDisplyInfo.clear();
			}
			if (displyProductArray.length() != 0) {
				displyProductArray = null;
				displyProductArray = new JSONArray();
			}
			if (getProuctByListTask != null) {
				getProuctByListTask.cancel(true);
				getProuctByListTask = null;
			}

			CategoryInfo item;
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				String content = jsonItem.getString("Desc");
				// Id arrives as a string and is parsed. A non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle.
				int id = Integer.parseInt(jsonItem.getString("Id"));
				item = new CategoryInfo();
				item.id = id;
				item.img = img;
				item.name = name;
				item.dec = content;
				
				lstCategory.add(item);
				// Only categories whose names equal one of two fixed strings get a showcase row,
				// in the order they appear in categoryJsonArray.
				if (name.equals("4G手机")||name.equals("手机配件")) {
					lstDisplyInfo.add(item);
					tempDisplyInfo.add(item);
				}
			}
			runGetDisplyProduct();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs categories into rows. Example with 5 categories: i=0 starts row A, i=1 fills A's right
	 * side, i=2 starts B, i=3 fills B, i=4 starts C and, being last, gets rightId -1 with empty
	 * strings, giving 3 rows.
	 */
	private void getItemType() {
		JSONObject jsonItem;

		try {
			if (lstType.size() != 0) {
				lstType.clear();
			}

			RecommendInfo itemRec = null;
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				String content = jsonItem.getString("Desc");
				int id = Integer.parseInt(jsonItem.getString("Id"));
				if (i % 2 == 0) {
					itemRec = new RecommendInfo();
					itemRec.leftId = id;
					itemRec.imgLeft = img;
					itemRec.leftTypeText = name;
					itemRec.leftTypeDes = content;
					if ((i + 1) == categoryJsonArray.length()) {
						itemRec.rightId = -1;
						itemRec.imgRight = "";
						itemRec.rightTypeText = "";
						itemRec.rightTypeDes = "";
						lstType.add(itemRec);
					}
				} else {
					itemRec.rightId = id;
					itemRec.imgRight = img;
					itemRec.rightTypeText = name;
					itemRec.rightTypeDes = content;
					lstType.add(itemRec);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the progress dialog, cancels the goods, banner and showcase tasks, and shuts the
	 * pool. The add task is not cancelled here.
	 */
	private void stopAllTask() {
		ProgressDialogOperate.dismissProgressDialog();
		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;

		}
		if (gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
		if (getProuctByListTask != null) {
			getProuctByListTask.cancel(true);
			getProuctByListTask = null;
		}
		if (threadPool != null) {
			// shutdown stops the pool from accepting new tasks, which is why every launch site
			// rebuilds it when isShutdown returns true.
			if (!threadPool.isShutdown()) {
				threadPool.shutdown();
			}
		}
	}

	/**
	 * On an accepted banner reply: caches it, builds the pager once, redraws, and starts the
	 * auto-advance loop from page 0. A rejected reply shows the server's Message and stops the
	 * pull spinner.
	 */
	private void getAdvertisementSuccess(JSONObject value) throws JSONException {
		gainAdvertisementListTask = null;
		if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null")&&value.getString("Data").length()>0) {
			actJsonArray = value.getJSONArray("Data");	
			sharedPreferencesHelper.putStringValue("today_recomend_advertisement", actJsonArray.toString());
			sharedPreferencesHelper.putLongValue("today_recomend_time", System.currentTimeMillis());
			page = 1;
			Log.i(TAG, " actJsonArray.length()=" + actJsonArray.length());
			initViewPage();
			addListview();
			if (actJsonArray.length() > 0) {
				startAnimation = true;
				curPageIndex = 0;
				// The hasMessages check keeps at most one pending tick, so repeated replies do not
				// speed up the loop.
				if (!handler.hasMessages(ANIMATION))
					handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
			}
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();			
		}
	}

	/**
	 * Accepts the activities reply only when the Data text is longer than 5 characters, so "[]" (2
	 * characters) is rejected. Rejection shows no toast and only stops the spinner.
	 */
	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		gainActivitiesWithBaoKuanOrTeHuiTask = null;
		if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null")&&value.getString("Data").length()>5) {
			salesJsonArray = value.getJSONArray("Data");
			Log.i(TAG, " hotJsonArray.length()=" + salesJsonArray.length());
			
			addListview();
		} else {
			ll_pullview.onRefreshComplete();	
		}
	}

	/**
	 * Replaces both goods arrays with the reply's Data, caches it for the next start, and redraws
	 * from the first goods row.
	 */
	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
		getTodayRecommedTask = null;
		if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null")&&value.getString("Data").length()>0) {
			allJsonArray = new JSONArray();
			allJsonArray = value.getJSONArray("Data");
			visibleJsonArray = value.getJSONArray("Data");
			sharedPreferencesHelper.putStringValue("today_recomend_good", visibleJsonArray.toString());
			sharedPreferencesHelper.putLongValue("today_recomend_time", System.currentTimeMillis());
			Log.i(TAG, " visibleJsonArray.length()=" + visibleJsonArray.length());
			page = 1;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	// 消息处理
	Handler handler = new Handler() {
		// Runs the replies of the tasks and the banner ticks. Each parse or UI error falls into
		// the outer catch, which reports a network timeout and stops all tasks.
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject value = null;
			try {
				// msg.obj is parsed as JSON whenever it is present. Text that is not JSON throws
				// into the outer catch.
				if (msg.obj != null) {
					value = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);
				switch (msg.what) {
				// Code 0 is a network timeout: the user is told and every task is stopped.
				case 0: // 网络超时
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 60:
					ProgressDialogOperate.dismissProgressDialog();
					integraltask = null;
					// msg.obj is passed on as text. A null obj throws here and lands in the outer
					// catch.
					shareAppGoods(msg.obj.toString());
					break;
				case 61:
					ProgressDialogOperate.dismissProgressDialog();
					integraltask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 103: // 今日推荐商品
					ProgressDialogOperate.dismissProgressDialog();
					getTodayRecommedSuccess(value);
					break;
				case 124: // 添加商品成功
					ProgressDialogOperate.dismissProgressDialog();
					addProductsTask = null;
					Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
					// Marks the stored addProID as added in the goods list and redraws.
					refreshGoodsList(Integer.parseInt(addProID));
					break;
				case 125: // 添加商品失败
					ProgressDialogOperate.dismissProgressDialog();
					addProductsTask = null;
					Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 137: // 分类列表
					ProgressDialogOperate.dismissProgressDialog();
					getTodayRecommendListSuccess(value);
					break;
				case 139: // 分类商品列表
					ProgressDialogOperate.dismissProgressDialog();
					// Cleared before the success method as well, so a rejected reply still lets a
					// later runGetDisplyProduct start a new request.
					getProuctByListTask = null;
					getProductByListSuccess(value);
					break;
				case 155: // 停止所有任务
					ProgressDialogOperate.dismissProgressDialog();
					stopAllTask();
					break;
				case 168: // 广告列表
					ProgressDialogOperate.dismissProgressDialog();
					getAdvertisementSuccess(value);
					break;
				case 169: // 活动列表
					ProgressDialogOperate.dismissProgressDialog();
					getActivitiesSuccess(value);
					break;
				// Advances the banner one page and wraps around. Example with mpage 3: 0→1→2→0.
				// The next tick is posted before setCurrentItem, so an exception there, caught
				// just below, does not end the loop. Setting startAnimation to false stops it,
				// since no tick is posted again.
				case ANIMATION:
					try {
						if (startAnimation) {
							if (curPageIndex + 1 < mpage) {
								curPageIndex += 1;
							} else {
								curPageIndex = 0;
							}
							handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
							recommendView.guidePages.setCurrentItem(curPageIndex);
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Builds the banner dots and pages from actJsonArray, but only while the dot row is empty.
	 * Later banner data does not rebuild it until the row is cleared or a new banner layout is
	 * inflated.
	 */
	private void initViewPage() throws JSONException {

		if (recommendView.viewGroup.getChildCount() <= 0 && actJsonArray != null && actJsonArray.length() > 0) {
			mpage = actJsonArray.length();
			// 将小圆点的图片添加到ImageView数组中
			imageViews = new ImageView[mpage];

			// Each dot is 12 by 12 pixels with 5-pixel side margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
			layoutParams.setMargins(5, 0, 5, 0);

			for (int i = 0; i < mpage; i++) {

				imageView = new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);

				imageViews[i] = imageView;
				// Dot 0 gets no background here; onPageSelected(defpagenum) below gives it the
				// selected drawable.
				if (i != 0) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
				recommendView.viewGroup.addView(imageViews[i]);
			}
			pageViews = new ArrayList<View>();
			for (int i = 0; i < mpage; i++) {
				final JSONObject json = actJsonArray.getJSONObject(i);
				final String productImage = json.getString("activityImage");
				View view = LayoutInflater.from(mContext).inflate(R.layout.view_page_recomend, null);
				DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
				downloadImageFile.reflash_tag = false;
				// The page's tag holds its image URL.
				view.setTag(productImage);
				downloadImageFile.loadimage(view, productImage, null);
				view.setOnClickListener(new OnClickListener() { // 图片的点击事件
					public void onClick(View v) {
						int id = v.getId();
						Log.i(TAG, " imgpage-onClick");
						try {
							// secondType picks the target: "0" opens the web page with sharing
							// options, "1" opens SalesBestActivity with isHotSale "2", "3" opens
							// the goods detail. Any other value does nothing.
							String type = json.getString("secondType");
							if (type.equals("0")) {
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra("url", json.getString("activityUrl"));
								intent.putExtra("preview_url", json
										.getString("activityUrl"));
								intent.putExtra("preview", true);
								intent.putExtra("info", json
										.getString("activityName"));
								intent.putExtra("img", productImage);
								intent.putExtra("sharebanner", true);
								startActivity(intent);
							} else if (type.equals("1")) {
								Intent intent = new Intent(mContext, SalesBestActivity.class);
								intent.putExtra("hot_view", json.getString("productID"));
								intent.putExtra("isHotSale", "2");
								startActivity(intent);
							} else if (type.equals("3")) {
								Intent intent = new Intent(mContext, GoodsDetailActivity.class);
								intent.putExtra("id", json.getString("productID"));
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				pageViews.add(view);
			}
			recommendView.guidePages.setAdapter(new GuidePageAdapter(pageViews));
			guidePageChangeListener = new GuidePageChangeListener(imageViews);
			recommendView.guidePages.setOnPageChangeListener(guidePageChangeListener);
			// 设置一个默认显示的图片
			guidePageChangeListener.onPageSelected(defpagenum);
			recommendView.guidePages.setCurrentItem(defpagenum);
			Log.i(TAG, " mpage=" + mpage);
		}

	}

	// android-support-v4中的GuidePageAdapter
	private class GuidePageAdapter extends PagerAdapter {
		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> pageViews) {
			mlistview = pageViews;
		}

		@Override
		public int getCount() {
			// The extra position is the wrap page described above.
			return mlistview.size() + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.i(TAG, "destroyItem-arg1=" + arg1);
			// The wrap position has no page of its own to remove.
			if (arg1 < mlistview.size()) {
				((ViewPager) arg0).removeView(mlistview.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.i(TAG, "instantiateItem-arg1=" + arg1);
			// Example with 3 pages: position 3 becomes 3 % 3 = 0.
			if (arg1 >= mlistview.size()) {
				int newposition = arg1 % mlistview.size();
				arg1 = newposition;
				Log.i(TAG, "instantiateItem-newPosition=" + newposition);
			}
			// Adding a view that already has a parent throws IllegalStateException. This happens
			// when page 0 is still attached while the wrap position asks for it, and the exception
			// is ignored.
			try {
				((ViewPager) arg0).addView(mlistview.get(arg1));
			} catch (Exception e) {

			}
			return mlistview.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	// 指引页面更改事件监听器
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private ImageView[] mImageViews;

		public GuidePageChangeListener(ImageView[] imageViews) {
			mImageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Log.i(TAG, "recomendfragment-onPageSelected-arg0=" + arg0);
			// Reaching the wrap page snaps back to page 0, so the dot index stays inside
			// mImageViews.
			if (arg0 == mpage) {
				arg0 = 0;
				curPageIndex = arg0;
				recommendView.guidePages.setCurrentItem(arg0);
			} else {
				curPageIndex = arg0;
			}

			// Each pass sets dot arg0 to selected and resets dot i when it differs, so in the end
			// only dot arg0 is selected.
			for (int i = 0; i < mImageViews.length; i++) {
				mImageViews[arg0].setBackgroundResource(R.drawable.page_indicator_sel);

				if (arg0 != i) {
					mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	/**
	 * One shared click handler for the list rows, dispatched on view id. Tags carry either an
	 * index into a JSON array or the JSONObject itself, depending on the row type that set them.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "v.getId()=" + v.getId());
			try {
				Intent intent;
				switch (v.getId()) {
				case R.id.img_top:// 回到顶部
					// Resets both the pull container and the inner list to the top.
					ll_pullview.scrollTo(0, 0);
					actualListView.setSelection(0);
					break;
				case R.id.img_sales:
					openSalesBestActivity(v);
					break;
				case R.id.ll_left_hot:
					// Within the window and with no "hot_time_share" stored, a tap on the large
					// hot tile opens the dialog. Otherwise it opens SalesBestActivity for that
					// entry. The tag is an index into hotJsonArray.
					if ((now.compareTo(start) >= 0 && now.compareTo(end) <= 0)&& sharedPreferencesHelper.getStringValue("hot_time_share")==null) {
						onShowHot(hotJsonArray.get(Integer.parseInt(v.getTag().toString())).toString());						
					} else {
						intent = new Intent(mContext, SalesBestActivity.class);
						intent.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("id"));
						intent.putExtra("isHotSale", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("type"));
						startActivity(intent);
					}
					break;
				case R.id.ll_right_hot_1:
				case R.id.ll_right_hot_2:
				case R.id.ll_right_hot_3:
				case R.id.ll_right_hot_4:
					intent = new Intent(mContext, SalesBestActivity.class);
					intent.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("id"));
					intent.putExtra("isHotSale", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("type"));
					startActivity(intent);
					break;
				case R.id.iv_image0:
				case R.id.iv_image1:
				case R.id.iv_image2:
					Intent intentActivity = new Intent(mContext, DiscountActivity.class);
					// Discount tiles carry their JSONObject as the tag; Id is parsed to int for
					// DiscountActivity.
					JSONObject jo = (JSONObject) v.getTag();
					intentActivity.putExtra("id", Integer.parseInt(jo.getString("Id")));
					intentActivity.putExtra("title", jo.getString("Name"));
					startActivity(intentActivity);
					break;
				case R.id.ll_goods_main_sale_left:
				case R.id.ll_goods_main_sale_right:
					// The tag set by addGoodView is an index into visibleJsonArray.
					pop_index = Integer.parseInt(v.getTag().toString());
					onPreview();
					break;
				case R.id.ll_shop_good_share_left:
				case R.id.ll_shop_good_share_right: {
					pop_index = Integer.parseInt(v.getTag().toString());
					onShare();
				}
					break;
				case R.id.ll_recommend_good_add_left:
				case R.id.ll_recommend_good_add_right: {
					pop_index = Integer.parseInt(v.getTag().toString());
					onAddGoods();
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The tag is the sales JSONObject set in addTimeBuyView. Four of its fields are forwarded to
	 * SaleFlashActivity.
	 */
	private void openSalesBestActivity(View v) throws JSONException {
		JSONObject json = (JSONObject) v.getTag();
		Intent intent = new Intent(mContext, SaleFlashActivity.class);
		intent.putExtra("hot_view", json.getString("id"));	
		intent.putExtra("CoverImage", json.getString("coverImage"));
		intent.putExtra("ActivityName", json.getString("activityName"));
		intent.putExtra("type", json.getString("type"));
		startActivity(intent);
	}

	/**
	 * Appends incoming goods whose JSON text does not already occur inside the text of
	 * allJsonArray, then shows the merged list. Example: allJsonArray holds {"id":1}; an incoming
	 * {"id":1} is skipped and {"id":2} goes at the next index. An empty input changes nothing and
	 * leaves the spinner running.
	 */
	private void handleRefreshStoreProdListRet(JSONArray j) throws JSONException {
		if (j.length() > 0) {
			int index = allJsonArray.length();
			for (int i = 0; i < j.length(); i++) {
				if (!allJsonArray.toString().contains(j.get(i).toString())) {
					allJsonArray.put(index, j.get(i));
					index++;
				}
			}
			visibleJsonArray = allJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	private class GoodItemView {
		LinearLayout ll_left;
		LinearLayout ll_right;
		TextView tv_title;
		FrameLayout frame_left;
		FrameLayout frame_right;
		ImageView img_left;
		ImageView img_right;

		LinearLayout img_left_recommend_share;
		LinearLayout img_right_recommend_share;
		LinearLayout img_left_recommend_add;
		LinearLayout img_right_recommend_add;

		TextView tv_left_rebates;
		TextView tv_left_price;
		TextView tv_left_goods_name;

		TextView tv_right_rebates;
		TextView tv_right_price;
		TextView tv_right_goods_name;
	}

	/**
	 * Maps one flat list onto sections, in this order: position 0 banner, then styleCount category
	 * rows, sales rows, discount rows, showcase rows, and goods rows. getCount stores each section
	 * size in these fields for getView to use.
	 */
	private class MyListAdapter extends BaseAdapter {
		private int mCount = 0;
		private int gCount = 0;
		private int styleCount = 0;
		private int sCount = 0;
		private int dCount = 0;
		private int pCount = 0;
		
		@Override
		public int getCount() {
			// Only mCount restarts at 0. The section fields are recomputed each call, except
			// styleCount.
			mCount = 0;
			
			sCount = salesJsonArray.length();
			mCount += sCount;
			// Rounds up: 7 activity children need 7/3 + 1 = 3 rows of three.
			if (activitJsonArray.length() % 3 == 0) {
				dCount = activitJsonArray.length() / 3;
			} else {
				dCount = activitJsonArray.length() / 3 + 1;
			}
			mCount += dCount;
			
			// styleCount becomes 1 once lstCategory has two or more entries, and this method never
			// lowers it.
			if (lstCategory.size() > 1) {
				styleCount = 1;
			}
			mCount += styleCount;
			pCount = displyProductArray.length();
			mCount += pCount;
			
			// Rounds up: 5 goods need 5/2 + 1 = 3 rows.
			if (visibleJsonArray.length() % 2 == 0) {
				gCount = visibleJsonArray.length() / 2;
			} else {
				gCount = visibleJsonArray.length() / 2 + 1;
			}
			mCount += gCount;
			
			// The extra row is the banner at position 0. Example: 2 sales, 7 children, 5
			// categories, 2 showcases, 5 goods gives 2+3+1+2+3+1 = 12 rows.
			mCount += 1;
			return mCount;
		}

		/**
		 * Reads visibleJsonArray directly by list position, not through the section offsets used
		 * in getView. An out-of-range position returns null.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject jsonObject;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}

			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Position 0 is the banner. initViewPage is tried on every bind but builds only while
			// the dot row is empty.
			if (position == 0) {
				convertView = addActivitiesView(convertView);
				try {
					if (actJsonArray.length() > 0) {
						initViewPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (position < styleCount + 1) {
				convertView = addCategory(convertView);
			} else if (position < (sCount + styleCount + 1)) {
				// With the example counts from getCount, positions 2 and 3 are sales 0 and 1.
				convertView = addTimeBuyView(position - 1 - styleCount, convertView);
			} else if (position < sCount + styleCount + 1 + dCount) {
				convertView = addDiscountBuyView(position - 1 - sCount - styleCount, convertView);
			} else if (position < sCount + styleCount + 1 + dCount + pCount) {
				convertView = addProductDisply(position - 1 - sCount - styleCount - dCount, convertView);
			} else if (position < mCount) {
				// Each goods row holds two items, so row r starts at item 2r. Example with the
				// counts from getCount: position 10 gives 10-1-1-2-3-2 = 1, so items 2 and 3.
				convertView = addGoodView((position - 1 - styleCount - sCount- pCount - dCount) * 2, convertView);
			}
			return convertView;
		}

		/**
		 * Inflates the eight-slot category grid. The tag is set only when categories are loaded,
		 * so a grid built before any category arrived is never reused.
		 */
		private View addTypeItem(View convertView) {
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {
				return convertView;
			} else {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend_type, null);
				int[] ids = { R.id.recommed_type_1, R.id.recommed_type_2, R.id.recommed_type_3, R.id.recommed_type_4,
						R.id.recommed_type_5, R.id.recommed_type_6, R.id.recommed_type_7, R.id.recommed_type_8 };

				for (int i = 0; i < ids.length; i++) {
					addOneTypeItem(ids, i, convertView);
				}

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_TYPE;
				if (categoryJsonArray.length() > 0) {
					convertView.setTag(tag);
				}

				return convertView;
			}

		}
		
		/**
		 * Binds one sales image per row. Its tag is the activity JSONObject, which
		 * openSalesBestActivity reads on click.
		 */
		private View addTimeBuyView(int position, View convertView) {

			SalesItemView itemView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_SALES)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (SalesItemView) tag.itemSales;
			} else {
				itemView = new SalesItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_view, null);
				itemView.img_sales = (ImageView) convertView.findViewById(R.id.img_sales);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_SALES;
				tag.itemSales = itemView;
				convertView.setTag(tag);
			}
			try {
				JSONObject salesJsonObject = new JSONObject();
				salesJsonObject = salesJsonArray.getJSONObject(position);
				String productImage = salesJsonObject.getString("activityImage");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.img_sales, options);
				itemView.img_sales.setTag(salesJsonObject);
				itemView.img_sales.setOnClickListener(clickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Showcase row: a title, a "more" link to the category, and five product images from that
		 * category's reply. The ItemTag built below is never attached to convertView, so a
		 * recycled view never passes isTypeCorrect and each bind inflates one of two layouts,
		 * chosen by even or odd position.
		 */
		private View addProductDisply(int position, View convertView) {

			ItemProductDisply itemView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_DISPLY)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (ItemProductDisply) tag.itemProductDisply;
			} else {
				itemView = new ItemProductDisply();
				if(position%2==0){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_productdisply, null);
				}else{
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_productdisply2, null);
				}
				itemView.ll_more = (FrameLayout)convertView.findViewById(R.id.ll_more);
				itemView.tv_dispaly_name = (TextView)convertView.findViewById(R.id.tv_dispaly_name);
				
				itemView.iv_product0 = (ImageView)convertView.findViewById(R.id.iv_product0);
				itemView.iv_product1 = (ImageView)convertView.findViewById(R.id.iv_product1);
				itemView.iv_product2 = (ImageView)convertView.findViewById(R.id.iv_product2);
				itemView.iv_product3 = (ImageView)convertView.findViewById(R.id.iv_product3);
				itemView.iv_product4 = (ImageView)convertView.findViewById(R.id.iv_product4);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_DISPLY;
				tag.itemProductDisply = itemView;
			}
			
			try {
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				
				// The reply and its category share the same index because replies are stored in
				// queue order.
				final JSONObject product = displyProductArray.getJSONObject(position);
				final CategoryInfo category0 = lstDisplyInfo.get(position);
								
				itemView.tv_dispaly_name.setText(category0.dec);
				itemView.ll_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category0.id);
						intent.putExtra("title", category0.name);
						startActivity(intent);
					}
				});
				
				JSONArray childArray = product.getJSONArray("Data");
				// The reply's Data needs at least five entries. With fewer, getJSONObject throws
				// and the images after the last available entry are left unbound.
				final JSONObject json0 = childArray.getJSONObject(0);
				imageLoader.displayImage(json0.getString("productImage_300_300"), itemView.iv_product0, options);
				itemView.iv_product0.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View view) {
						onPreview(json0);
					}
				});
				if (position % 2 == 0) {
					String pName = json0.getString("productName");
					String pPrice = json0.getString("productPrice");
					String discount = json0.getString("rebates");
					
				}	
				final JSONObject json1 = childArray.getJSONObject(1);
				imageLoader.displayImage(json1.getString("productImage_300_300"), itemView.iv_product1, options);
				itemView.iv_product1.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View view) {
						onPreview(json1);
					}
				});	
				final JSONObject json2 = childArray.getJSONObject(2);
				imageLoader.displayImage(json2.getString("productImage_300_300"), itemView.iv_product2, options);
				itemView.iv_product2.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View view) {
						onPreview(json2);
					}
				});	
				final JSONObject json3 = childArray.getJSONObject(3);
				imageLoader.displayImage(json3.getString("productImage_300_300"), itemView.iv_product3, options);
				itemView.iv_product3.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View view) {
						onPreview(json3);
					}
				});	
				final JSONObject json4 = childArray.getJSONObject(4);
				imageLoader.displayImage(json4.getString("productImage_300_300"), itemView.iv_product4, options);
				itemView.iv_product4.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View view) {
						onPreview(json4);
					}
				});	
				if (position % 2 == 1) {
					String pName = json4.getString("productName");
					String pPrice = json4.getString("productPrice");
					String discount = json4.getString("rebates");
					
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Same target as the outer onPreview, but for a given product, and started for a result.
		 */
		private void onPreview(JSONObject json) {
			try {						
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
					intent.putExtra("addgoods", false);
				} else {
					intent.putExtra("addgoods", true);
				}
				intent.putExtra("id", json.getString("id"));
				// Returning from this detail screen marks the product as added in onActivityResult.
				startActivityForResult(intent, RESULT_ADD_GOODS);
					
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		/**
		 * Discount row r shows activity children 3r, 3r+1 and 3r+2, hiding the slots past the end.
		 * Example with 7 children: row 2 shows child 6 only.
		 */
		private View addDiscountBuyView(int position, View convertView) {

			ItemDiscountBuyView itemView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_DISCOUNT)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (ItemDiscountBuyView) tag.itemDiscount;
			} else {
				itemView = new ItemDiscountBuyView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_discount, null);
				itemView.ivImageView0 = (ImageView) convertView.findViewById(R.id.iv_image0);
				itemView.ivImageView1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				itemView.ivImageView2 = (ImageView) convertView.findViewById(R.id.iv_image2);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_DISCOUNT;
				tag.itemDiscount = itemView;
				convertView.setTag(tag);
			}
			try {
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The first slot is never hidden, since a row exists only when child 3r exists.
				JSONObject json = activitJsonArray.getJSONObject(position * 3);
				imageLoader.displayImage(json.getString("ImgUrl"), itemView.ivImageView0, options);
				itemView.ivImageView0.setTag(json);
				if (position * 3 + 1 < activitJsonArray.length()) {
					itemView.ivImageView1.setVisibility(View.VISIBLE);
					json = activitJsonArray.getJSONObject(position * 3 + 1);
					imageLoader.displayImage(json.getString("ImgUrl"), itemView.ivImageView1, options);
					itemView.ivImageView1.setTag(json);
				} else {
					itemView.ivImageView1.setVisibility(View.GONE);
				}
				if (position * 3 + 2 < activitJsonArray.length()) {
					itemView.ivImageView2.setVisibility(View.VISIBLE);
					json = activitJsonArray.getJSONObject(position * 3 + 2);
					imageLoader.displayImage(json.getString("ImgUrl"), itemView.ivImageView2, options);
					itemView.ivImageView2.setTag(json);
				} else {
					itemView.ivImageView2.setVisibility(View.GONE);
				}
				itemView.ivImageView0.setOnClickListener(clickListener);
				itemView.ivImageView1.setOnClickListener(clickListener);
				itemView.ivImageView2.setOnClickListener(clickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Fills up to eight category tiles from lstCategory according to n = size - 1. Tile 0
		 * always shows entry 0, tile 1 needs n > 1, tile 2 needs n > 2. Tiles that a branch skips
		 * keep whatever a recycled view last showed.
		 */
		private View addCategory(View convertView) {

			ItemCategory itemView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_CATEGORY)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (ItemCategory) tag.itemCategory;
			} else {
				itemView = new ItemCategory();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_catagory, null);
				
				itemView.ll_second_line = (LinearLayout) convertView.findViewById(R.id.ll_second_line);
				
				itemView.ll_category0 = (LinearLayout) convertView.findViewById(R.id.ll_category0);
				itemView.iv_category0 = (ImageView) convertView.findViewById(R.id.iv_category0);				
				itemView.tv_catrgory0 = (TextView) convertView.findViewById(R.id.tv_catrgory0);
								
				itemView.ll_category1 = (LinearLayout) convertView.findViewById(R.id.ll_category1);
				itemView.iv_category1 = (ImageView) convertView.findViewById(R.id.iv_category1);
				itemView.tv_catrgory1 = (TextView) convertView.findViewById(R.id.tv_catrgory1);
								
				itemView.ll_category2 = (LinearLayout) convertView.findViewById(R.id.ll_category2);
				itemView.iv_category2 = (ImageView) convertView.findViewById(R.id.iv_category2);
				itemView.tv_catrgory2 = (TextView) convertView.findViewById(R.id.tv_catrgory2);
								
				itemView.ll_category3 = (LinearLayout) convertView.findViewById(R.id.ll_category3);
				itemView.iv_category3 = (ImageView) convertView.findViewById(R.id.iv_category3);
				itemView.tv_catrgory3 = (TextView) convertView.findViewById(R.id.tv_catrgory3);
				
				itemView.ll_category4 = (LinearLayout) convertView.findViewById(R.id.ll_category4);
				itemView.iv_category4 = (ImageView) convertView.findViewById(R.id.iv_category4);
				itemView.tv_catrgory4 = (TextView) convertView.findViewById(R.id.tv_catrgory4);
				
				itemView.ll_category5 = (LinearLayout) convertView.findViewById(R.id.ll_category5);
				itemView.iv_category5 = (ImageView) convertView.findViewById(R.id.iv_category5);
				itemView.tv_catrgory5 = (TextView) convertView.findViewById(R.id.tv_catrgory5);
				
				itemView.ll_category6 = (LinearLayout) convertView.findViewById(R.id.ll_category6);
				itemView.iv_category6 = (ImageView) convertView.findViewById(R.id.iv_category6);
				itemView.tv_catrgory6 = (TextView) convertView.findViewById(R.id.tv_catrgory6);
				
				itemView.ll_category7 = (LinearLayout) convertView.findViewById(R.id.ll_category7);
				itemView.iv_category7 = (ImageView) convertView.findViewById(R.id.iv_category7);
				itemView.tv_catrgory7 = (TextView) convertView.findViewById(R.id.tv_catrgory7);
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_CATEGORY;
				tag.itemCategory = itemView;
				convertView.setTag(tag);
			}
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// get(0) throws on an empty list. This row is produced only after styleCount has
			// become 1.
			final CategoryInfo category0 = lstCategory.get(0);
			imageLoader.displayImage(category0.img, itemView.iv_category0, options);
			itemView.tv_catrgory0.setText(category0.name);
			itemView.ll_category0.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					
					Intent intent = new Intent(mContext, SortSaleActivity2.class);
					intent.putExtra("id", category0.id);
					intent.putExtra("title", category0.name);
					startActivity(intent);
				}
			});
			
			
			if (1 < lstCategory.size()-1) {
				final CategoryInfo category1 = lstCategory.get(1);
				imageLoader.displayImage(category1.img, itemView.iv_category1, options);
				itemView.tv_catrgory1.setText(category1.name);
				itemView.ll_category1.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category1.id);
						intent.putExtra("title", category1.name);
						startActivity(intent);
					}
				});
				
			}
			if (2 < lstCategory.size()-1) {
				final CategoryInfo category2 = lstCategory.get(2);
				imageLoader.displayImage(category2.img, itemView.iv_category2, options);
				itemView.tv_catrgory2.setText(category2.name);
				itemView.ll_category2.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category2.id);
						intent.putExtra("title", category2.name);
						startActivity(intent);
					}
				});
				
			}
			final CategoryInfo category3;
			// n == 4 (five categories): tile 3 shows entry 3 as a normal category. The visibility
			// of the second line is left as it was.
			if (lstCategory.size()-1 == 4) {
				category3 = lstCategory.get(3);
				imageLoader.displayImage(category3.img, itemView.iv_category3, options);
				itemView.tv_catrgory3.setText(category3.name);
				itemView.ll_category3.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category3.id);
						intent.putExtra("title", category3.name);
						startActivity(intent);
					}
				});
			} else if (4 < lstCategory.size()-1 && lstCategory.size()-1 < 8) {
				category3 = lstCategory.get(lstCategory.size()-1);
				imageLoader.displayImage(category3.img, itemView.iv_category3, options);
				itemView.tv_catrgory3.setText(category3.name);
				itemView.ll_category3.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, CategoryActivity.class);//全部分类
						intent.putExtra("category", categoryJsonArray.toString());
						startActivity(intent);
					}
				});
				itemView.ll_second_line.setVisibility(View.GONE);
			}else if (lstCategory.size()-1 == 8) {
				itemView.ll_second_line.setVisibility(View.VISIBLE);
				
				category3 = lstCategory.get(3);
				imageLoader.displayImage(category3.img, itemView.iv_category3, options);
				itemView.tv_catrgory3.setText(category3.name);
				itemView.ll_category3.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category3.id);
						intent.putExtra("title", category3.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category4 = lstCategory.get(4);
				imageLoader.displayImage(category4.img, itemView.iv_category4, options);
				itemView.tv_catrgory4.setText(category4.name);
				itemView.ll_category4.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category4.id);
						intent.putExtra("title", category4.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category5 = lstCategory.get(5);
				imageLoader.displayImage(category5.img, itemView.iv_category5, options);
				itemView.tv_catrgory5.setText(category5.name);
				itemView.ll_category5.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category5.id);
						intent.putExtra("title", category5.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category6 = lstCategory.get(6);
				imageLoader.displayImage(category6.img, itemView.iv_category6, options);
				itemView.tv_catrgory6.setText(category6.name);
				itemView.ll_category6.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category6.id);
						intent.putExtra("title", category6.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category7 = lstCategory.get(7);
				imageLoader.displayImage(category7.img, itemView.iv_category7, options);
				itemView.tv_catrgory7.setText(category7.name);
				itemView.ll_category7.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category7.id);
						intent.putExtra("title", category7.name);
						startActivity(intent);
					}
				});
			} else if (lstCategory.size()-1 > 8){
				
				itemView.ll_second_line.setVisibility(View.VISIBLE);
				
				category3 = lstCategory.get(3);
				imageLoader.displayImage(category3.img, itemView.iv_category3, options);
				itemView.tv_catrgory3.setText(category3.name);
				itemView.ll_category3.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category3.id);
						intent.putExtra("title", category3.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category4 = lstCategory.get(4);
				imageLoader.displayImage(category4.img, itemView.iv_category4, options);
				itemView.tv_catrgory4.setText(category4.name);
				itemView.ll_category4.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category4.id);
						intent.putExtra("title", category4.name);
						startActivity(intent);
					}
				});
				
				final CategoryInfo category5 = lstCategory.get(5);
				imageLoader.displayImage(category5.img, itemView.iv_category5, options);
				itemView.tv_catrgory5.setText(category5.name);
				itemView.ll_category5.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category5.id);
						intent.putExtra("title", category5.name);
						startActivity(intent);
					}
				});
				final CategoryInfo category6 = lstCategory.get(6);
				imageLoader.displayImage(category6.img, itemView.iv_category6, options);
				itemView.tv_catrgory6.setText(category6.name);
				itemView.ll_category6.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, SortSaleActivity2.class);
						intent.putExtra("id", category6.id);
						intent.putExtra("title", category6.name);
						startActivity(intent);
					}
				});
				
				// The last entry is shown on the all-categories tile rather than as a normal
				// category tile.
				final CategoryInfo category7 = lstCategory.get(lstCategory.size()-1);
				imageLoader.displayImage(category7.img, itemView.iv_category7, options);
				itemView.tv_catrgory7.setText(category7.name);
				itemView.ll_category7.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, CategoryActivity.class);//全部分类
						intent.putExtra("category", categoryJsonArray.toString());
						startActivity(intent);
					}
				});
				
			} else {
				// n of 3 or less: only the first line is used.
				itemView.ll_second_line.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 添加活动
		 * 
		 * @param convertView
		 * @return
		 */
		private View addActivitiesView(View convertView) {
			// On inflation, recommendView is pointed at the new pager and dot row. The new dot row
			// is empty, so the next initViewPage call builds into it.
			if (convertView == null
					|| !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES) /* 此处加载布局 */) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend, null);

				recommendView.guidePages = (MyViewPager) convertView.findViewById(R.id.guidePages);
				recommendView.viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ACTIVITIES;
				convertView.setTag(tag);

			}
			return convertView;
		}

		/**
		 * position is the visibleJsonArray index of the row's left item; the right item is
		 * position + 1. The title image appears only on the first goods row (position 0).
		 */
		private View addGoodView(int position, View convertView) {
			Log.i(TAG, "addGoodView position =  " + position);
			GOODSItemView itemView;

			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_ITEM)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (GOODSItemView) tag.item;
			} else {
				itemView = new GOODSItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_goods, null);
				itemView.tv_title = (ImageView) convertView.findViewById(R.id.tv_title);
				itemView.tv_goods_name_left = (TextView) convertView.findViewById(R.id.tv_sort_good_left);
				itemView.iv_image_left = (ImageView) convertView.findViewById(R.id.iv_sort_good_left);
				itemView.tv_price_left = (TextView) convertView.findViewById(R.id.tv_price_left);
				itemView.tv_rebates_left = (TextView) convertView.findViewById(R.id.tv_rebates_left);
				itemView.ll_goods_main_sale_left = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale_left);
				itemView.ll_sort_good_share_left = (LinearLayout) convertView.findViewById(R.id.ll_shop_good_share_left);
				itemView.ll_goods_add_left = (LinearLayout) convertView.findViewById(R.id.ll_recommend_good_add_left);

				itemView.tv_goods_name_right = (TextView) convertView.findViewById(R.id.tv_sort_good_right);
				itemView.iv_image_right = (ImageView) convertView.findViewById(R.id.iv_sort_good_right);
				itemView.tv_price_right = (TextView) convertView.findViewById(R.id.tv_price_right);
				itemView.tv_rebates_right = (TextView) convertView.findViewById(R.id.tv_rebates_right);
				itemView.ll_goods_main_sale_right = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale_right);
				itemView.ll_sort_good_share_right = (LinearLayout) convertView.findViewById(R.id.ll_shop_good_share_right);
				itemView.ll_goods_add_right = (LinearLayout) convertView.findViewById(R.id.ll_recommend_good_add_right);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_ITEM;
				tag.item = itemView;
				convertView.setTag(tag);
			}
			// Set on every bind because recycled rows may carry the title from another row.
			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			try {
				final JSONObject json = visibleJsonArray.getJSONObject(position);
				String productName = json.getString("productName");
				String stock = json.getString("stock");
				String rebates = json.getString("rebates");
				String productUrl = json.getString("url");
				String productImage = json.getString("productImage_720_470");
				String productDescription = json.getString("productDescription");
				String productId = json.getString("id");
				String productPrice = json.getString("productPrice");

				// An already-added good shows the share button; any other flage value shows the
				// add button.
				if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
					itemView.ll_sort_good_share_left.setVisibility(View.VISIBLE);
					itemView.ll_goods_add_left.setVisibility(View.GONE);
				} else {
					itemView.ll_sort_good_share_left.setVisibility(View.GONE);
					itemView.ll_goods_add_left.setVisibility(View.VISIBLE);
				}
				Log.i(TAG, "productImage = " + productImage);
				imageLoader.displayImage(productImage, itemView.iv_image_left, options);
				itemView.tv_goods_name_left.setText(productName);
				itemView.tv_price_left.setText(getString(R.string.menu_sliding_unit) + productPrice);
				// A global switch hides the rebate text; the text is still set either way.
				if(Contents.hideRebate){
					itemView.tv_rebates_left.setVisibility(View.GONE);
				}else{
					itemView.tv_rebates_left.setVisibility(View.VISIBLE);
				}
				itemView.tv_rebates_left.setText(getString(R.string.FragmentRecommend_rebate)+rebates);

				// clickListener reads this index back into pop_index.
				itemView.ll_goods_main_sale_left.setTag(position);
				itemView.ll_sort_good_share_left.setTag(position);
				itemView.ll_goods_add_left.setTag(position);
				itemView.ll_goods_main_sale_left.setOnClickListener(clickListener);
				itemView.ll_sort_good_share_left.setOnClickListener(clickListener);
				itemView.ll_goods_add_left.setOnClickListener(clickListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An odd number of goods leaves the last row without a right item. That side is made
			// INVISIBLE rather than GONE, so it keeps its width.
			if (position + 1 < visibleJsonArray.length()) {
				itemView.ll_goods_main_sale_right.setVisibility(View.VISIBLE);
				try {
					final JSONObject json = visibleJsonArray.getJSONObject(position + 1);
					String productName = json.getString("productName");
					String stock = json.getString("stock");
					String rebates = json.getString("rebates");
					String productUrl = json.getString("url");
					String productImage = json.getString("productImage_720_470");
					String productDescription = json.getString("productDescription");
					String productId = json.getString("id");
					String productPrice = json.getString("productPrice");

					if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
						itemView.ll_sort_good_share_right.setVisibility(View.VISIBLE);
						itemView.ll_goods_add_right.setVisibility(View.GONE);
					} else {
						itemView.ll_sort_good_share_right.setVisibility(View.GONE);
						itemView.ll_goods_add_right.setVisibility(View.VISIBLE);
					}
					imageLoader.displayImage(productImage, itemView.iv_image_right, options);
					itemView.tv_goods_name_right.setText(productName);
					itemView.tv_price_right.setText(getString(R.string.menu_sliding_unit) + productPrice);
					if(Contents.hideRebate){
						itemView.tv_rebates_right.setVisibility(View.GONE);
					}else{
						itemView.tv_rebates_right.setVisibility(View.VISIBLE);
					}
					itemView.tv_rebates_right.setText(getString(R.string.FragmentRecommend_rebate)+rebates);
					itemView.ll_goods_main_sale_right.setTag(position + 1);
					itemView.ll_sort_good_share_right.setTag(position + 1);
					itemView.ll_goods_add_right.setTag(position + 1);
					itemView.ll_goods_main_sale_right.setOnClickListener(clickListener);
					itemView.ll_sort_good_share_right.setOnClickListener(clickListener);
					itemView.ll_goods_add_right.setOnClickListener(clickListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				itemView.ll_goods_main_sale_right.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		

		/**
		 * Hot rows of five: one large left tile and four right tiles from hotJsonArray[5p ..
		 * 5p+4]. Each frame's tag is the entry index, for clickListener.
		 */
		private View addHotView(int position, View convertView) {
			HotItemView itemView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.itemHot;
			} else {
				itemView = new HotItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_view, null);
				itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				itemView.img_left_hot = (ImageView) convertView.findViewById(R.id.img_left_hot);
				itemView.img_right_hot_1 = (ImageView) convertView.findViewById(R.id.img_right_hot_1);
				itemView.img_right_hot_2 = (ImageView) convertView.findViewById(R.id.img_right_hot_2);
				itemView.img_right_hot_3 = (ImageView) convertView.findViewById(R.id.img_right_hot_3);
				itemView.img_right_hot_4 = (ImageView) convertView.findViewById(R.id.img_right_hot_4);

				itemView.frame_left_hot = (FrameLayout) convertView.findViewById(R.id.ll_left_hot);
				itemView.frame_right_hot_1 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_1);
				itemView.frame_right_hot_2 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_2);
				itemView.frame_right_hot_3 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_3);
				itemView.frame_right_hot_4 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_4);
				itemView.linear_right_hot_234 = (LinearLayout) convertView.findViewById(R.id.ll_right_hot234);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_HOT;
				tag.itemHot = itemView;
				convertView.setTag(tag);
			}
			
			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}
			try {
				// Entry 5p must exist; otherwise the row throws and is left unbound.
				JSONObject json = hotJsonArray.getJSONObject(position * 5);
				itemView.frame_left_hot.setTag(position * 5);
				itemView.frame_left_hot.setOnClickListener(clickListener);
				String productImage = json.getString("activityImage");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.img_left_hot, options);

				if (position * 5 + 1 < hotJsonArray.length()) {
					itemView.img_right_hot_1.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(position * 5 + 1);
					itemView.frame_right_hot_1.setTag(position * 5 + 1);
					itemView.frame_right_hot_1.setOnClickListener(clickListener);
					productImage = json.getString("activityImage");
					imageLoader.displayImage(productImage, itemView.img_right_hot_1, options);
				} else {
					itemView.img_right_hot_1.setVisibility(View.GONE);
				}
				if (position * 5 + 2 < hotJsonArray.length()) {
					itemView.img_right_hot_2.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(position * 5 + 2);
					itemView.frame_right_hot_2.setTag(position * 5 + 2);
					itemView.frame_right_hot_2.setOnClickListener(clickListener);
					productImage = json.getString("activityImage");
					imageLoader.displayImage(productImage, itemView.img_right_hot_2, options);
				} else {
					// A missing second right entry hides the whole right container, not just that
					// image. Example with 7 entries and p=1: entries 5 and 6 show, entry 7 is
					// missing, so the container is hidden.
					itemView.linear_right_hot_234.setVisibility(View.GONE);
				}
				if (position * 5 + 3 < hotJsonArray.length()) {
					itemView.img_right_hot_3.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(position * 5 + 3);
					itemView.frame_right_hot_3.setTag(position * 5 + 3);
					itemView.frame_right_hot_3.setOnClickListener(clickListener);
					productImage = json.getString("activityImage");
					imageLoader.displayImage(productImage, itemView.img_right_hot_3, options);
				} else {
					itemView.img_right_hot_3.setVisibility(View.GONE);
				}
				if (position * 5 + 4 < hotJsonArray.length()) {
					itemView.img_right_hot_4.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(position * 5 + 4);
					itemView.frame_right_hot_4.setTag(position * 5 + 4);
					itemView.frame_right_hot_4.setOnClickListener(clickListener);
					productImage = json.getString("activityImage");
					imageLoader.displayImage(productImage, itemView.img_right_hot_4, options);
				} else {
					itemView.img_right_hot_4.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * A view is reused only when its ItemTag type equals the requested type. Views with no tag
		 * never match.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean flag = false;
			if (convertView == null || convertView.getTag() == null || ((ItemTag) convertView.getTag()).type != type) {
				flag = false;
			} else {
				flag = true;
			}
			return flag;
		}

	}

	/**
	 * Called after every section update. It replaces the refresh listener, redraws the list and
	 * ends any pull spinner.
	 */
	public void addListview() {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(4);
				}
				// A pull always forces the full refetch, whatever the age of the cache.
				runHttpTask(true);
			}
		});
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The back-to-top image shows only once more than six rows have scrolled off the top
			// (first visible index above 5).
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Loads cached banner, hot and goods arrays, requests categories from the network, and always
	 * redraws in finally, even when a cached string fails to parse.
	 */
	private void getRecommendCache() {
		try {
			String temp;
			temp = sharedPreferencesHelper.getStringValue("today_recomend_advertisement");
			if (temp != null) {
				actJsonArray = new JSONArray(temp);
			}
			temp = sharedPreferencesHelper.getStringValue("today_recomend_hot");
			if (temp != null) {
				hotJsonArray = new JSONArray(temp);
			}

			temp = sharedPreferencesHelper.getStringValue("today_recomend_good");
			if (temp != null) {
				visibleJsonArray = new JSONArray(temp);
				allJsonArray = new JSONArray(temp);
			}
			// Categories are not read from the cache here; they always come from this request.
			runGetTodayRecommedCategoryTask();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			System.out.println("getRecommendCache actJsonArray=" + actJsonArray.length());
			System.out.println("getRecommendCache hotJsonArray=" + hotJsonArray.length());
			System.out.println("getRecommendCache visibleJsonArray=" + visibleJsonArray.length());
			System.out.println("getRecommendCache categoryJsonArray=" + categoryJsonArray.length());

			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * Posts showself=0 and showref=0 to the category endpoint. The reply is handled right in the
	 * callback rather than through `handler`, and getTodayRecommendListSuccess checks the result
	 * code again.
	 */
	private void runGetTodayRecommedCategoryTask() {
		
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("showself", "0");
		hm.put("showref", "0");
		OkHttpUtils.post(mContext, "/ProductServer/Product/GetCategory", hm, new StringCallback() {
			@Override
			public void onResponse(String response) {
				if(response!=null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("ResultCode").equals("1000")) {
							getTodayRecommendListSuccess(jsonObject);
						} else {
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				// Network errors are reported through VPBaseBean.showErrorMsg, and the pull
				// spinner is left as it is.
				VPBaseBean bean = new VPBaseBean();
				bean.showErrorMsg();
			}
		});
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Asks the next reflashValue to refetch the goods even when some are loaded.
	 */
	public static void setRefreshRecommendGoods() {
		isRefreshForRecommand = true;
	}

	/**
	 * Asks the next reflashValue to run a forced full refetch.
	 */
	public static void setClearTag() {
		isClearCache = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, " requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		switch (requestCode) {

		case RESULT_ADD_GOODS:
			if (resultCode == Activity.RESULT_OK) {
				int addproductid = 0;
				if(data!=null){
					String addid = data.getStringExtra("add_goods_id");
					if (addid != null) {
						addproductid = Integer.parseInt(addid);
					}
				}
				refreshGoodsList(addproductid);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies allJsonArray, setting flage to TAG_RECOMMEND_EXIST on the good whose id matches, then
	 * shows and caches the copy and asks MyShopFragment to refresh. An id of 0 or less does
	 * nothing.
	 */
	private void refreshGoodsList(int addproductid) {
		JSONArray freshJsonArray = new JSONArray();
		if (addproductid > 0) {
			try {
				for (int i = 0; i < allJsonArray.length(); i++) {
					JSONObject json = allJsonArray.getJSONObject(i);
					// getInt throws when an entry has no numeric id; the catch then stops all
					// tasks.
					int id = json.getInt("id");
					if (id == addproductid) {
						json.remove("flage");
						json.put("flage", TAG_RECOMMEND_EXIST);
					}
					freshJsonArray.put(json);
				}
				allJsonArray = freshJsonArray;
				visibleJsonArray = freshJsonArray;
				adapter.notifyDataSetChanged();
				MyShopFragment.setRefreshGoods();
				sharedPreferencesHelper.putStringValue("today_recomend_good", visibleJsonArray.toString());
				// Caching the copy also refreshes the 3-hour freshness stamp.
				sharedPreferencesHelper.putLongValue("today_recomend_time", System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
				stopAllTask();
			}
		}

	}

	/**
	 * Turns the banner loop on and schedules a tick unless one is already pending.
	 */
	public void StartAnimation() {
		Log.i(TAG, "StartAnimation");
		startAnimation = true;
		if (!handler.hasMessages(ANIMATION))
			handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
	}

	/**
	 * Turns the loop off and drops any pending tick, so the ANIMATION case does not post again.
	 */
	public void pauseAnimation() {
		Log.i(TAG, "pauseAnimation");
		this.startAnimation = false;
		if (handler.hasMessages(ANIMATION)) {
			Log.i(TAG, "andler.hasMessages(ANIMATION)");
			handler.removeMessages(ANIMATION);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Errors from the refetch are swallowed so the resume continues.
			reflashValue();
		} catch (Exception e) {
		}
		// Re-enables category taps after returning from SortSaleActivity2.
		clickTag = true;		
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// The loop is paused before the tasks are stopped, so no banner tick arrives while the
		// fragment is stopped.
		this.pauseAnimation();
		stopAllTask();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// stopAllTask leaves the activities task running; a reply after this would reach a
		// detached fragment.
		if (gainActivitiesWithBaoKuanOrTeHuiTask != null) {
			gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
			gainActivitiesWithBaoKuanOrTeHuiTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows a two-button dialog for one hot entry's JSON text. Both buttons close it, and the
	 * positive one then passes the text to onShareHot.
	 */
	public void onShowHot(final String value) {
		try {
			 final HotDialog mDialog = new HotDialog(mContext);
			 mDialog.setPositiveBtnListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.cancel();
						onShareHot(value);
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

	public void onShareHot(String value) {
	}

	/**
	 * View holder for a hot row, stored in ItemTag.itemHot.
	 */
	private class HotItemView {
		TextView tv_title;
		ImageView img_left_hot;
		ImageView img_right_hot_1;
		ImageView img_right_hot_2;
		ImageView img_right_hot_3;
		ImageView img_right_hot_4;
		FrameLayout frame_left_hot;
		FrameLayout frame_right_hot_1;
		FrameLayout frame_right_hot_2;
		FrameLayout frame_right_hot_3;
		FrameLayout frame_right_hot_4;
		LinearLayout linear_right_hot_234;
	}
	/**
	 * View holder for a discount row of three tiles.
	 */
	private class ItemDiscountBuyView{
		ImageView ivImageView0;
		ImageView ivImageView1;
		ImageView ivImageView2;
	}
	
	/**
	 * View holder for a showcase row: title, five product images and the "more" link.
	 */
	private class ItemProductDisply{
		TextView tv_dispaly_name;
		ImageView iv_product0;
		ImageView iv_product1;
		ImageView iv_product2;
		ImageView iv_product3;
		ImageView iv_product4;
		FrameLayout ll_more;
	}
	
	/**
	 * View holder for the category grid. ll_second_line wraps tiles 4 to 7.
	 */
	private class ItemCategory {		
		ImageView iv_category0;
		TextView tv_catrgory0;
		LinearLayout ll_category0;
		ImageView iv_category1;
		TextView tv_catrgory1;
		LinearLayout ll_category1;
		ImageView iv_category2;
		TextView tv_catrgory2;
		LinearLayout ll_category2;
		ImageView iv_category3;
		TextView tv_catrgory3;
		LinearLayout ll_category3;
		ImageView iv_category4;
		TextView tv_catrgory4;
		LinearLayout ll_category4;
		ImageView iv_category5;
		TextView tv_catrgory5;
		LinearLayout ll_category5;
		ImageView iv_category6;
		TextView tv_catrgory6;
		LinearLayout ll_category6;
		ImageView iv_category7;
		TextView tv_catrgory7;
		LinearLayout ll_category7;
		LinearLayout ll_second_line;
	}

	private class ItemRecommendView {
		TextView tv_title;

		ImageView iv_left_type;
		ImageView iv_right_type;
		TextView tv_left_type_text;
		TextView tv_right_type_text;
		TextView tv_left_type_des;
		TextView tv_right_type_des;
		LinearLayout ll_left;
		LinearLayout ll_right;
	}

	/**
	 * View holder for a goods row. tv_title is an image shown only above the first row.
	 */
	private static class GOODSItemView {
		ImageView tv_title;
		ImageView iv_image_left;
		ImageView iv_image_right;
		TextView tv_goods_name_left;
		TextView tv_price_left;
		TextView tv_rebates_left;
		LinearLayout ll_goods_main_sale_left;
		LinearLayout ll_sort_good_share_left;
		LinearLayout ll_goods_add_left;
		TextView tv_goods_name_right;
		TextView tv_price_right;
		TextView tv_rebates_right;
		LinearLayout ll_goods_main_sale_right;
		LinearLayout ll_sort_good_share_right;
		LinearLayout ll_goods_add_right;
	}

	private class SalesItemView {
		ImageView img_sales;
	}

	/**
	 * Row tag: type says which row kind built the view, and only the holder field of that kind is
	 * filled.
	 */
	private class ItemTag {
		int type;
		ItemRecommendView itemType;
		HotItemView itemHot;
		GOODSItemView item;
		SalesItemView itemSales;
		ItemDiscountBuyView itemDiscount;
		ItemCategory itemCategory;
		ItemProductDisply itemProductDisply;
	}

	/**
	 * Floating back-to-top button added straight to the WindowManager. It can be dragged only
	 * vertically, between half and three quarters of the screen height. A touch that moves less
	 * than 5 pixels on each axis counts as a tap.
	 */
	public class MyFloatView extends ImageView {
		private float x;
		private float y;
		private float mTouchStartX;
		private float mTouchStartY;
		private float mStartX;
		private float mStartY;

		/**
		 * Default tap action: scroll the list to the top. setOnClickListener replaces it.
		 */
		private View.OnClickListener mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
			}

		};

		/**
		 * This field hides the fragment's wm inside this class. It is taken from the view's
		 * application context when the view is constructed.
		 */
		private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		private WindowManager.LayoutParams wmParams;

		public MyFloatView(Context context, WindowManager.LayoutParams wmOParams) {
			super(context);
			this.wmParams = wmOParams;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Log.i("FloatTouch", "touch触发");
			// Raw coordinates are on the screen; getX and getY below are relative to this view.
			// Their difference gives the window position.
			x = event.getRawX();
			y = event.getRawY();
			Log.i("FloatPos", "currX" + x + "====currY" + y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				// The start point of the touch, for the tap test on ACTION_UP.
				mStartX = x;
				mStartY = y;
				Log.i("FloatPos", "startX" + mTouchStartX + "====startY"
						+ mTouchStartY);
				break;
			case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP: // 捕获手指触摸离开动作
				updateViewPosition();
				mTouchStartX = mTouchStartY = 0;
				// 移动距离很小时视为点击
				if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
					if (mClickListener != null) {
						mClickListener.onClick(this);
					}
				}
				break;
			}
			// Every touch is consumed, so the framework's normal click handling never runs; taps
			// go through mClickListener only.
			return true;
		}

		@Override
		public void setOnClickListener(OnClickListener l) {
			// Overridden so listeners set from outside go to the tap test in onTouchEvent.
			mClickListener = l;
		}

		/**
		 * 更新ImageView在窗口的位置
		 */
		private void updateViewPosition() {
			// Clamps the window's y to the range [h/2, 3h/4]. Example with h = 1920: a raw 800
			// becomes 960, 1200 stays 1200, 1600 becomes 1440. x is never changed.
			int tempY = (int) (y - mTouchStartY);
			if ( tempY >= getScreenHeight()/2 && tempY <= getScreenHeight()*3/4) {
				this.wmParams.y =   (int) (y - mTouchStartY);
			} else if (tempY < getScreenHeight()/2) {
				this.wmParams.y = getScreenHeight()/2;
			} else {
				this.wmParams.y = getScreenHeight()*3/4;
			}
			
			Log.i("FloatPos", "currtX" + x + "====startX" + mTouchStartX
					+ "====wmParamsX" + this.wmParams.x);
			Log.i("FloatPos", "currtY" + y + "====startY" + mTouchStartY
					+ "====wmParamsY" + this.wmParams.y);
			wm.updateViewLayout(this, this.wmParams);
		}
		/**
		 * 更新ImageView在窗口的位置
		 */
		private void updatePosition() {
			// Places the button at the top of its drag range, half the screen height.
			this.wmParams.y = getScreenHeight()/2;
			wm.updateViewLayout(this, this.wmParams);
		}
		// 通过WindowManager获得屏幕的高
		public int getScreenHeight() {
			Display mDisplay = wm.getDefaultDisplay();
			int mScreenHeight = mDisplay.getHeight();
			return mScreenHeight;

		}
	}

	@SuppressLint("NewApi")
	private void initFloatView() {
		// TYPE_PHONE overlay, 120 by 120 pixels, anchored top-left. NOT_FOCUSABLE and
		// NOT_TOUCH_MODAL let touches outside the button reach the windows behind it.
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = 1;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 浮动窗口按钮部分的宽
		wmParams.width = 120;
		// 浮动窗口按钮部分的高
		wmParams.height = 120;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		createRightFloatView();
	}

	/**
	 * Float button state, shared by initFloatView and createRightFloatView.
	 */
	private MyFloatView rightbtn;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	/**
	 * Needs wm and wmParams from initFloatView. Removes any earlier button so only one overlay
	 * exists, then adds a new one 40 pixels from the right edge at half the screen height.
	 */
	private void createRightFloatView() {
		if (rightbtn != null) {
			wm.removeView(rightbtn);
		}
		rightbtn = new MyFloatView(mContext, wmParams);
		rightbtn.setImageResource(R.drawable.ic_top);
		rightbtn.setTag(1);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		wmParams.x = dm.widthPixels - 40;
		wm.addView(rightbtn, wmParams);
		rightbtn.updatePosition();
	}

	/**
	 * 
	 * 信息实体
	 */
	private class RecommendInfo {
		/**
		 * One row of two categories. rightId -1 with empty strings marks a row without a
		 * right-side category.
		 */
		RecommendInfo() {

		}

		int leftId;
		int rightId;
		String imgLeft;
		String imgRight;
		String leftTypeText;
		String rightTypeText;
		String leftTypeDes;
		String rightTypeDes;
	}
	
	/**
	 * Category entry built by getItemCategory. dec holds the category's Desc text.
	 */
	private class CategoryInfo{
		int id;
		String img;
		String name;	
		String dec;
	}

	/**
	 * 
	 * item协议
	 */

	private class ItemType {
		/**
		 * Row kinds stored in ItemTag.type and compared by isTypeCorrect. Each value must stay
		 * distinct, or rows of one kind would be reused as another.
		 */
		public static final int TYPE_BLANK = 0;// 空白
		public static final int TYPE_ACTIVITIES = 1;// 活动
		public static final int TYPE_RECOMMEND_TYPE = 2;// 分类
		public static final int TYPE_RECOMMEND_TYPE_NEW = 5;// 分类
		public static final int TYPE_SALES = 6;
		public static final int TYPE_DISCOUNT = 7;
		public static final int TYPE_RECOMMEND_ITEM = 3;// 商品
		public static final int TYPE_RECOMMEND_HOT = 4;// 热卖
		public static final int TYPE_CATEGORY = 8;
		public static final int TYPE_PRODUCT_DISPLY = 9;
	}

	/**
	 * Adapter with zero rows, so the list never calls its getView. getItem still reads
	 * visibleJsonArray by position.
	 */
	private class EmptyListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			JSONObject jsonObject;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = null;
			}

			return jsonObject;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			return null;
		}

	}
}
