/*
 * Shows a scrolling list for roaming goods: a looping advertisement banner at the top, then
 * category cards in pairs, then products two per row. onCreate wires the views and starts three
 * background tasks on a five-thread pool. Each task reports back through handler, whose message
 * code picks a success or failure method; that method stores a JSON array field and redraws the
 * list. MyListAdapter builds every row from the shared fields actJsonArray, lstType and
 * visibleJsonArray. The banner moves on by itself through delayed ANIMATION messages posted to the
 * same handler, and onDestroy stops the banner, cancels pending tasks and shuts the pool down.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.chinamobile.yunnan.task.GetCategoryTask;
import com.chinamobile.yunnan.task.GainAdvertisementListTask;
import com.chinamobile.yunnan.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.chinamobile.yunnan.task.GetRoamRecommedTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.HttpUtil;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.MyViewPager;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.base.VpActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.login.activity.LoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamActivity extends VpActivity {
	/**
	 * Used as a message code in handler's switch next to the task result codes, so it must not
	 * equal any of them.
	 */
	private static final int ANIMATION = 1000;
	/**
	 * Delay in milliseconds between banner steps: 4*1000 = 4000 ms, so each page stays about four
	 * seconds.
	 */
	private static final int ANIMATION_MAGIN_TIME = 4*1000;
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	private Context mContext = null;
	private static final String TAG = "RoamActivity";
	private GuidePageChangeListener guidePageChangeListener;
	private TextView tvTopTitle = null;
	
	ImageView imageViewMessage;
	ImageView imageViewWishes;
	ImageView imageViewMyStore;
	
	/**
	 * Page number sent to GetRoamRecommedTask. It is reset to 1 on each fresh load and stepped
	 * back in handler when a later page comes back empty or fails.
	 */
	private int page = 1;
	/**
	 * Holds products merged by handleRefreshStoreProdListRet; resumeView starts a reload while it
	 * is empty.
	 */
	private JSONArray allJsonArray = new JSONArray();
	/**
	 * Products the adapter draws, two per row. After a merge it is the same object as
	 * allJsonArray, so a put into one shows in the other.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	/**
	 * Category entries with ImgUrl, Name, Desc and Id keys, filled from the category task's Data
	 * array or from a category key in addAllTypeItem.
	 */
	private JSONArray categoryJsonArray = new JSONArray();
	/**
	 * Category rows for the adapter; each RecommendInfo holds a left and a right category and is
	 * built by getItemType.
	 */
	private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	/**
	 * Index into visibleJsonArray of the last tapped product, parsed from the view tag before
	 * onPreview or onShare runs.
	 */
	private int pop_index = 0;
	private String keyword = null;
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private MyListAdapter adapter = null;

	private GainAdvertisementListTask getAdvertisementListTask = null;
	private GetRoamRecommedTask getTodayRecommedTask = null;
	private AddProductsTask addProductsTask = null;
	private GetCategoryTask getCategoryTask = null;
	private GainActivitiesWithBaoKuanOrTeHuiTask getAvtivityAndProductsIndexTask = null;
	/**
	 * Banner entries; initViewPage makes one page and one indicator dot per entry.
	 */
	private JSONArray actJsonArray = new JSONArray();
	/**
	 * Hot entries, read in groups of five by addHotView and by index in the hot cases of
	 * clickListener.
	 */
	private JSONArray hotJsonArray = new JSONArray();
	private ImageView[] imageViews;
	private ImageView imageView;
	private ArrayList<View> pageViews;

	/**
	 * Number of banner pages; the pager itself has one more position (see GuidePageAdapter).
	 */
	private int mpage = 0;
	/**
	 * Banner page selected right after initViewPage builds the pager; nothing here changes it from
	 * 0.
	 */
	private int defpagenum = 0;
	/**
	 * Page the auto-advance steps from; both the ANIMATION case and GuidePageChangeListener write
	 * it.
	 */
	private int curPageIndex = 0;
	/**
	 * Gate for the ANIMATION loop: while false, an arriving ANIMATION message is ignored and not
	 * posted again, so the loop ends.
	 */
	private boolean startAnimation =false;
	public static boolean isRefreshForRecommand = false;
	private RecommendView recommendView = null;
	private LinearLayout viewTop = null;
	private LinearLayout viewBottom = null;
	private LinearLayout llMySales = null;
	private LinearLayout typeView = null;

	private ImageView img_top;

	/**
	 * Executor that every task here runs on, at most five at once. stopAllTask shuts it down and
	 * sets it to null, and nothing in this class creates a new one.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	/**
	 * Guards the category cells built by addOneTypeItem against launching twice: a click clears it
	 * and onResume sets it again.
	 */
	Boolean clickTag = true;
	
	/**
	 * Last scroll state reported to scrollListener.
	 */
	int viewStatus = 0 ;
	private Boolean isAddAllType = false ;
	
	private String list = "";
	AbsListView.OnScrollListener  scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState ;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The back-to-top button appears once the list has scrolled past row 5: it is shown
			// when firstVisibleItem is 6 and hidden when it is 5 or less.
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}
			
		}
	};

	private Set<String> tagSet = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before the lookups in initTopBar and initView. initView must
		// create adapter and ll_pullview before initValue, because the result handlers and
		// notifyDataSetChanged use them.
		setContentView(R.layout.activity_roam);
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}

	private void initBottomBar() {
		llMySales = (LinearLayout) findViewById(R.id.ll_my_wishes);
		llMySales.setOnClickListener(clickListener);
		llMySales.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("zzzz","onResume");
		// Lets the category cells respond again after the user comes back from a category screen.
		clickTag = true ;
	}

	private void initTopBar() {
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.login_preview);
		LinearLayout ll_menu = (LinearLayout) findViewById(R.id.ll_back);
		ll_menu.setVisibility(View.VISIBLE);
		ll_menu.setOnClickListener(clickListener);
	}

	private void initView() {

		img_top = (ImageView) findViewById(R.id.img_top);
		img_top.setVisibility(View.GONE);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
		img_top.setOnClickListener(clickListener);
		recommendView = new RecommendView();
		adapter = new MyListAdapter();
		// Pull gestures are off; the list only shows data loaded by the tasks, and the
		// onRefreshComplete calls just reset the widget state.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter is attached before any data arrives. With all arrays empty getCount gives 0
		// + 0 + 1 = 1, so only the banner row is drawn at first.
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(scrollListener);
		addListview();
	}

	private void initValue() {
		Log.i(TAG, "initValue");
		// The advertisement and category starters only create a task while their field is null,
		// and handler clears the field when the result arrives. runGetTodayRecommedTask(true)
		// always creates a new one.
		runGetTodayRecommedTask(true);
		runGetTodayrecommendListTask();
		runGetAvtivityAndProductsIndexTask();
		runGetAdvertiseListTask();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts the advertisement task unless one is pending; its result reaches
	 * getAdvertisementSuccess through handler.
	 */
	private void runGetAdvertiseListTask() {
		if (getAdvertisementListTask == null) {
			getAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
			getAdvertisementListTask.executeOnExecutor(threadPool,"");
		}
	}

	private void runGetAvtivityAndProductsIndexTask() {
	}

	/**
	 * Starts the category task unless one is pending; case 72 passes its result to
	 * getTodayRecommendListSuccess, which clears getCategoryTask.
	 */
	private void runGetTodayrecommendListTask() {
		if (getCategoryTask == null) {
			getCategoryTask = new GetCategoryTask(mContext, handler);
			String[] par = new String[]{"1","1"};
			getCategoryTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Parses the text as JSON and takes its category array. On a parse error categoryJsonArray
	 * keeps its previous content. The parameter hides the field of the same name.
	 */
	private void addAllTypeItem(String list) {
		try {
			categoryJsonArray = new JSONObject(list).getJSONArray("category");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds category i into the cell whose id is ids[i] inside convertView. A JSONException, for
	 * example when categoryJsonArray has fewer than i+1 entries, is caught and leaves that cell as
	 * inflated.
	 */
	private void addOneTypeItem(int[] ids, final int i, final View convertView) {
		if (categoryJsonArray.length() > 0) {
			try {
				final JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				View itemView = convertView.findViewById(ids[i]);

				/**
				 * Binding View img data
				 */
				ImageView ivType = (ImageView) itemView.findViewById(R.id.iv_type);
				String categoryImgUrl = jsonItem.getString("ImgUrl");
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(categoryImgUrl, ivType, options);

				/**
				 * Binding View text data
				 */
				TextView tvTypeText = (TextView) itemView.findViewById(R.id.tv_type_text);
				final String name = jsonItem.getString("Name");
				tvTypeText.setText(name);
				TextView tvContentText = (TextView) itemView.findViewById(R.id.tv_type_des);
				tvContentText.setText(jsonItem.getString("Desc"));
				// Id arrives as a string and is parsed to int before it goes into the intent.
				final int id = Integer.parseInt(jsonItem.getString("Id"));
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first tap clears clickTag, so further taps do nothing until onResume
						// sets it again.
						if(clickTag) {
						clickTag = false ;
						Intent intent = new Intent(mContext, RoamSortSaleActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("title", name);
						intent.putExtra("isRoamShop", true);
						// list holds the whole category response text saved by
						// getTodayRecommendListSuccess, so the next screen receives every
						// category.
						intent.putExtra("list", list);
						startActivity(intent);
						}
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onShare() {
		shareAppGoods();
	}

	/**
	 * Two-button dialog: OK closes it and opens LoginActivity, cancel only closes it.
	 * clickListener shows it for hot entries whose type is not 2.
	 */
	public void onShowHot() {
			final CommonTipDialog mDialog = new CommonTipDialog(mContext);
			mDialog.setPositiveBtnStr(mContext.getString(R.string.dialog_ok_roam));
			mDialog.setNegativeBtnStr(mContext.getString(R.string.dialog_cancel_roam));
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(mContext.getString(R.string.Hot_roam));
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					Intent intent = new Intent(RoamActivity.this, LoginActivity.class);
					RoamActivity.this.startActivity(intent);
				}
			});
			mDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
			mDialog.show();
	}

	private void shareAppGoods() {
	}
	
	private void shareAppGoods(String integ) {
	}

	/**
	 * Opens the details screen for the product at pop_index in visibleJsonArray. Any failure, such
	 * as an index past the end, is caught and only logged.
	 */
	public void onPreview() {
		try {
			Log.i(TAG, "pop_index=" + pop_index);
			Intent intent = new Intent(mContext, RoamGoodsDetailActivity.class);
			intent.putExtra("id", visibleJsonArray.getJSONObject(pop_index).getString("id"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads products only while allJsonArray is empty. getTodayRecommedSuccess sets allJsonArray
	 * to a new empty array, so after a plain first-page load this still reloads.
	 */
	public void resumeView() {
		Log.i(TAG, "resumeView");

		if (allJsonArray == null || allJsonArray.length() == 0) {
			runGetTodayRecommedTask(true);
		}


	}

	/**
	 * The handler is created as a field while the activity is being constructed on the main
	 * thread, so every result below is handled there and may update views.
	 */
	final Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = null;
				// msg.obj is parsed as JSON before the code is checked. If its text is not valid
				// JSON, the outer catch shows the timeout toast and stops all tasks, whatever the
				// code was. When no obj is sent, jsonObject stays null.
				if(msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);
				switch (msg.what) {
					case 0:
						ProgressDialogOperate.dismissProgressDialog();
						Toast.makeText(mContext,
								RoamActivity.this.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
					case 103:
						Log.i("zzzz","GET_TODAYRECOMMED_SUCCESS");
						ProgressDialogOperate.dismissProgressDialog();
						getTodayRecommedSuccess(jsonObject);
						break;
					case 104:
						ProgressDialogOperate.dismissProgressDialog();
						getTodayRecommedFailed();
						stopAllTask();
						break;
					case 105:
						ProgressDialogOperate.dismissProgressDialog();
						// Clears the task field first so that a later load can start again.
						getTodayRecommedTask = null;

						try {
							JSONArray j = jsonObject.getJSONArray("product");
							Log.i(TAG, "REFRESH_TODAYRECOMMED_SUCCESS.length()" + j.length());
							// With an empty product array, page is stepped back by one (for
							// example from 3 to 2) and the user is told there are no more goods.
							if (j.length() == 0) {
								page--;
								Toast.makeText(mContext,
										RoamActivity.this.getString(R.string.addgoods_nomore_goods),
										Toast.LENGTH_SHORT).show();
								ll_pullview.onRefreshComplete();
							} else {
								handleRefreshStoreProdListRet(j);
							}
						} catch (Exception e) {
							Toast.makeText(mContext,
									RoamActivity.this.getString(R.string.CkGoods_refresh_error),
									Toast.LENGTH_SHORT).show();
							stopAllTask();
						}
						break;
					case 106:
						ProgressDialogOperate.dismissProgressDialog();
						getTodayRecommedTask = null;
						// Steps page back so the next request asks for the same page number again.
						page--;
						stopAllTask();
						break;
					case 155:
						ProgressDialogOperate.dismissProgressDialog();
						stopAllTask();
						break;
					case 61:
						ProgressDialogOperate.dismissProgressDialog();
						Toast.makeText(mContext,
								RoamActivity.this.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
					case 60:
						ProgressDialogOperate.dismissProgressDialog();
						// Hands the raw obj text to shareAppGoods; that text has already passed
						// the JSON parse above.
						shareAppGoods(msg.obj.toString());
						break;

					case 124:
						ProgressDialogOperate.dismissProgressDialog();
						addProductsTask = null;
						// Shows the server's Message text for the add-products result and clears
						// that task field.
						Toast.makeText(mContext, jsonObject.getString("Message").toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 168:
						ProgressDialogOperate.dismissProgressDialog();
						getAdvertisementSuccess(jsonObject);
						break ;
					case 72:
						ProgressDialogOperate.dismissProgressDialog();
						Log.i("zzzz","2222");
						getTodayRecommendListSuccess(jsonObject);
						break;

					case 73:

						getCategoryTask = null;
						ProgressDialogOperate.dismissProgressDialog();
						Toast.makeText(mContext,
								RoamActivity.this.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
						
					case 162:
						Log.i(TAG, "GetAvtivityAndProducts_SUCCESS");
						ProgressDialogOperate.dismissProgressDialog();
						getAvtivityAndProductsIndexSuccess(jsonObject);
						break;

					case 163:
						ProgressDialogOperate.dismissProgressDialog();
						break;
						
					// Moves the banner one page and wraps around: with mpage 3, curPageIndex goes
					// 0, 1, 2, 0. The message posts itself again after ANIMATION_MAGIN_TIME, so
					// one chain runs for as long as startAnimation stays true.
					case ANIMATION:
						if (startAnimation) {
							Log.i(TAG, "handler-curPageIndex1=" + curPageIndex+",mpage="+mpage);
							if (curPageIndex+1 < mpage) {
								curPageIndex++;
							}else{
								curPageIndex=0;
							}
							recommendView.guidePages.setCurrentItem(curPageIndex);
							handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
						}
						break;
					default:
						break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				ProgressDialogOperate.dismissProgressDialog();
				Toast.makeText(mContext, RoamActivity.this.getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Only ResultCode 1000 with a non-empty Data is used. Data is read with getString, so an array
	 * yields its JSON text and the literal text null counts as empty. The whole response text is
	 * kept in list for the category screens, then getItemType rebuilds lstType before the list
	 * redraws.
	 */
	private void getTodayRecommendListSuccess(JSONObject jsonObject) throws JSONException {
		getCategoryTask = null ;
		if (jsonObject.getString("ResultCode").equals("1000")) {
			if (jsonObject.getString("Data").equalsIgnoreCase("null")
					|| jsonObject.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
				return;
			} else {
				list = jsonObject.toString();
				categoryJsonArray = jsonObject.getJSONArray("Data");
				getItemType();
				Log.i(TAG, "categoryJsonArray:" + categoryJsonArray.length());
				Log.i(TAG, "categoryJsonArray all data=" + categoryJsonArray.toString());
				adapter.notifyDataSetChanged();
				
			}
		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * Uses the same ResultCode and Data checks as the other result methods. On success
	 * hotJsonArray is replaced and the list redraws.
	 */
	private void getAvtivityAndProductsIndexSuccess(JSONObject jsonObject) throws JSONException {
		getAvtivityAndProductsIndexTask = null ;
		if (jsonObject.getString("ResultCode").equals("1000")) {
			if (jsonObject.getString("Data").equalsIgnoreCase("null")
					|| jsonObject.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
				return;
			} else {
				try {
					hotJsonArray = jsonObject.getJSONArray("Data");
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
			}
		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * Pairs categories two per RecommendInfo: an even index starts a pair on the left, and an odd
	 * index fills the right and adds the pair. The loop stops once lstType holds one entry, so
	 * only the first one or two categories become a row. With 5 categories, i=0 starts the pair,
	 * i=1 completes and adds it, and the loop ends there.
	 */
	private void getItemType() {
		RecommendInfo itemRec = null;
		try {
			
			if(lstType.size() != 0) 
			lstType.clear();
			
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				
				
				final JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				String content = jsonItem.getString("Desc");
				int id = Integer.parseInt(jsonItem.getString("Id"));

				if(i % 2 == 0) {
					itemRec = new RecommendInfo();
					itemRec.leftId = id;
					itemRec.imgLeft = img;
					itemRec.leftTypeText = name;
					itemRec.leftTypeDes = content;
					
					// A lone last entry is added with rightId -1 and empty strings;
					// addTypeItemView checks rightId to hide the right half.
					if((i+1) == categoryJsonArray.length()) {
						itemRec.rightId = -1;
						itemRec.imgRight = "";
						itemRec.rightTypeText = "";
						itemRec.rightTypeDes = "";
						lstType.add(itemRec);
					}
					
				}else {
					itemRec.rightId = id;
					itemRec.imgRight = img;
					itemRec.rightTypeText = name;
					itemRec.rightTypeDes = content;
					
					lstType.add(itemRec);
				}
				
				// Ends the loop as soon as the first pair (or lone entry) has been added.
				if(lstType.size() == 1) {
					break;
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener shared by the header, product cells and hot cells. The view id picks the
	 * action, and view tags carry the index into the data arrays. Any exception, for example a tag
	 * that is not a number, is caught and logged.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i(TAG, "v.getId()=" + v.getId());
			try {
				switch (v.getId()) {
					case R.id.img_top:
						// Both calls return to the top: one resets the wrapper's own scroll
						// offset, the other selects row 0 of the inner list.
						ll_pullview.scrollTo(0, 0);
						actualListView.setSelection(0);
						break;

					case R.id.frame_left:
					case R.id.frame_right:
						// frame_left and frame_right carry the product index set by addGoodView.
						pop_index = Integer.parseInt(v.getTag().toString());
						onPreview();
						break;
					case R.id.img_left_recommend_share:
					case R.id.img_right_recommend_share:
						
						pop_index = Integer.parseInt(v.getTag().toString());
						Log.i("zzzz", "pop_index:" + pop_index);
						onShare();
						break;

					case R.id.ll_back:
						finish();
						break;

					case R.id.ll_left_hot :
					case R.id.ll_right_hot_1 :
					case R.id.ll_right_hot_2 :
					case R.id.ll_right_hot_3 :
					case R.id.ll_right_hot_4 :
						// The tag is the hot entry's index, position*5 plus 0 to 4, as set by
						// addHotView. Type 2 opens the best-sales screen with the entry's id; any
						// other type shows the login dialog.
						String idType = hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("type");
						
						if(idType.equals("2")) {
							Intent hotSaleIntent = new Intent(mContext,RoamSalesBestActivity.class);
							hotSaleIntent.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("id"));
							hotSaleIntent.putExtra("isHotSale", idType);
							startActivity(hotSaleIntent);
						}
						else {
							onShowHot();
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Clears the task so a later call can start a new one. The timeout toast appears only when
	 * HttpUtil reports that WiFi is not active.
	 */
	private void getTodayRecommedFailed() throws JSONException {
		getTodayRecommedTask = null;
		if (!HttpUtil.isWiFiActive(mContext)) {
			Toast.makeText(mContext, getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * With a usable Data array, the banner pages are rebuilt and page is reset to 1. If there is
	 * at least one entry, auto-advance starts from page 0 after the first 4 s delay.
	 */
	private void getAdvertisementSuccess(JSONObject value) throws JSONException {
		getAdvertisementListTask = null;
		if (value.getString("ResultCode").equals("1000")) {
			if (value.getString("Data").equalsIgnoreCase("null")
					|| value.getString("Data").length() <= 0) {
				Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
				return;
			} else {
				actJsonArray = value.getJSONArray("Data");
				page = 1;
				Log.i(TAG," actJsonArray.length()="+actJsonArray.length());
				initViewPage();
				addListview();
					
				if(actJsonArray.length() > 0 ) {
					startAnimation = true;
					curPageIndex = 0;
					// Skipped when an ANIMATION message is already queued, so two self-posting
					// chains never run together and double the step rate.
					if(!handler.hasMessages(ANIMATION))
					handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
				}
			}
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * Replaces the product list with the first page: page returns to 1, allJsonArray is emptied
	 * and visibleJsonArray becomes the Data array, so products merged earlier are dropped.
	 */
	private void getTodayRecommedSuccess(JSONObject jsonObject) throws JSONException {
		Log.i("zzzz"," jsonObject:" + jsonObject.toString());
		getTodayRecommedTask = null;
		if (jsonObject.getString("ResultCode").equals("1000")) {
			if (jsonObject.getString("Data").equalsIgnoreCase("null")
					|| jsonObject.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
				return;
			} else {

				page = 1;
				allJsonArray = new JSONArray();
				visibleJsonArray = new JSONArray();
				visibleJsonArray = jsonObject.getJSONArray("Data");
				addListview();
			}
		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * Rebuilds the banner from actJsonArray: one 6x6 pixel indicator dot per entry with 5 px side
	 * margins, and one inflated page per entry whose image DownloadImageFile loads at 640x320.
	 * recommendView.viewGroup and guidePages must already be set by addActivitiesView. The adapter
	 * calls this each time row 0 is bound, so pages and listeners are recreated each time.
	 */
	private void initViewPage() throws JSONException {
		if (recommendView.viewGroup.getChildCount() > 0) {
			recommendView.viewGroup.removeAllViews();
		}
		if (actJsonArray != null && actJsonArray.length() > 0) {
			mpage = actJsonArray.length();
			Log.i(TAG," initViewPage="+mpage);
			imageViews = new ImageView[mpage];

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					6, 6);
			layoutParams.setMargins(5, 0, 5, 0);

			for (int i = 0; i < mpage; i++) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);
				imageViews[i] = imageView;

				// Dot 0 gets no background here; the onPageSelected call below sets the selected
				// and unselected backgrounds for all dots.
				if (i != 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
				recommendView.viewGroup.addView(imageViews[i]);
			}
			pageViews = new ArrayList<View>();

			for (int i = 0; i < mpage; i++) {
					
				final JSONObject json = actJsonArray.getJSONObject(i);
				String productImage = json.getString("activityImage");
				
				View view = LayoutInflater.from(mContext).inflate(R.layout.view_page_recomend, null);
				DownloadImageFile downloadImageFile = new DownloadImageFile(640,320);
				downloadImageFile.reflash_tag = false;
				// The image URL is stored as the page's tag before loading starts.
				view.setTag(productImage);
				downloadImageFile.loadimage(view,productImage, null);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.getId();
						Log.i(TAG, " imgpage-onClick");

						try {
							// secondType 0 opens activityUrl in WebActivity, 1 opens best sales
							// for productID with isHotSale 2, and 3 opens goods detail for
							// productID. Other values do nothing.
							final String type = json.getString("secondType");
							if(type.equals("0")) {
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra("url",  json.getString("activityUrl"));
								intent.putExtra("preview_url",  json.getString("activityUrl"));
								intent.putExtra("preview", true);
								intent.putExtra("sharenews", true);
								startActivity(intent);
							}else if(type.equals("1")) {
								Intent hot_intent = new Intent(mContext,RoamSalesBestActivity.class);
								hot_intent.putExtra("hot_view", json.getString("productID"));
								hot_intent.putExtra("isHotSale", "2");
								startActivity(hot_intent);
							}else if(type.equals("3")) {
								Intent intent = new Intent(mContext,RoamGoodsDetailActivity.class);
								intent.putExtra("id",json.getString("productID"));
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
			// Called by hand so the dots match the first page before any swipe happens.
			guidePageChangeListener.onPageSelected(defpagenum);
			recommendView.guidePages.setCurrentItem(defpagenum);
			Log.i(TAG," mpage="+mpage);
		}
	}
 
	/**
	 * Appends incoming products after the current end of allJsonArray, skipping any whose JSON
	 * text already appears inside the text of allJsonArray. With 4 stored and 3 incoming, one of
	 * them a repeat, the other two go to indexes 4 and 5. The whole array is serialized again for
	 * each incoming item.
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

	/**
	 * true always starts a new task for the current page and replaces the field even if a task is
	 * pending; false only resumes the banner.
	 */
	private void runGetTodayRecommedTask(boolean show) {
		if (show) {
			getTodayRecommedTask = new GetRoamRecommedTask(mContext, handler);
			String[] par = new String[]{String.valueOf(page)};
			getTodayRecommedTask.executeOnExecutor(threadPool, par);
		} else {
			StartAnimation();
		}
	}

	/**
	 * Row 0 is the banner, rows 1 to lstType.size() are category pairs, and the remaining rows
	 * show two products each.
	 */
	private class MyListAdapter extends BaseAdapter {
		private int mCount = 0;
		private int hCount = 0;
		private int gCount = 0;
		private int styleCount = 0;

		@Override
		public int getCount() {
			// One category row and 5 products give 1 + 3 + 1 = 5 rows; an odd product count rounds
			// up. getView uses the styleCount and mCount left by the latest call here, so this
			// must have run since the data last changed.
			mCount = 0;
			styleCount = lstType.size();
			mCount += styleCount;
			if (visibleJsonArray.length() % 2 == 0) {
				gCount = (visibleJsonArray.length() / 2);
			} else {
				gCount = (visibleJsonArray.length() / 2 + 1);
			}
			mCount += gCount;
			mCount += 1;
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns the visibleJsonArray entry at position, or null when getJSONObject throws,
			// for example past the end.
			JSONObject jsonObject = null;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Whenever there is advertisement data, binding row 0 rebuilds the banner pages.
			if (position == 0) {
				convertView = addActivitiesView(convertView);
				try {
					if (actJsonArray.length() > 0) {
						initViewPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (position < (styleCount + 1)) {
				// position-1 turns the row number into an index in lstType.
				convertView = addTypeItemView(position-1, convertView);
			}
			else if (position < mCount) {
				// Row to product index: with styleCount 1, row 2 gives (2-1-1)*2 = 0 and row 3
				// gives 2. The left cell shows that index and the right cell the next one.
				convertView = addGoodView((position - 1 - styleCount) * 2,
						convertView);
				return convertView;
			}
			return convertView;
		}

		/**
		 * Inflates an eight-cell category grid and binds cells 0 to 7 through addOneTypeItem. The
		 * tag is set only when categories exist, so a grid inflated before data arrives fails
		 * isTypeCorrect later and is inflated again with data.
		 */
		private View addTypeItem(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend_type,
						null);
				int[] ids = { 
						R.id.recommed_type_1, R.id.recommed_type_2,
						R.id.recommed_type_3, R.id.recommed_type_4,
						R.id.recommed_type_5, R.id.recommed_type_6, R.id.recommed_type_7,
						R.id.recommed_type_8 };
				for (int i = 0; i < 8; i++) {
					addOneTypeItem(ids, i, convertView);
				}
				/**
				 * Add tag
				 */
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_TYPE;

				if (categoryJsonArray.length() > 0) {
					convertView.setTag(tag);
				}
			}

			return convertView;
		}
		
		/**
		 * Each hot row shows five entries starting at position*5: one large left image and up to
		 * four right images, hidden when the array runs out. With 7 entries, row 1 shows index 5
		 * on the left and index 6 in right slot 1, and slots 2 to 4 are hidden. If index
		 * position*5 itself is missing, JSONException skips the rest of the binding.
		 */
		private View addHotView(int position, View convertView) {
			HotItemView itemView;
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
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
			} else {
				// A recycled row of the right type already holds its child views in its tag, so
				// the lookups are not repeated.
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.itemHot;
			}
			
			
			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}
			
			try {
				String productImage = hotJsonArray.getJSONObject(position*5).getString("activityImage");
				
				DisplayImageOptions options = UILApplication.setOptions();
		        ImageLoader imageLoader = ImageLoader.getInstance();
		        imageLoader.displayImage(productImage , itemView.img_left_hot,options);
		        itemView.frame_left_hot.setTag(position*5);
		        itemView.frame_left_hot.setOnClickListener(clickListener);
		        
		        if((position*5+1) < hotJsonArray.length()) {
		        	itemView.img_right_hot_1.setVisibility(View.VISIBLE);
		        	productImage = hotJsonArray.getJSONObject(position*5+1).getString("activityImage");
		        	imageLoader.displayImage(productImage , itemView.img_right_hot_1,options);
		        	itemView.frame_right_hot_1.setTag(position*5+1);
		        	itemView.frame_right_hot_1.setOnClickListener(clickListener);
		        }else {
		        	itemView.img_right_hot_1.setVisibility(View.GONE);
		        }
		        

		        if((position*5+2) < hotJsonArray.length()) {
		        	itemView.img_right_hot_2.setVisibility(View.VISIBLE);
		        	productImage = hotJsonArray.getJSONObject(position*5+2).getString("activityImage");
		        	imageLoader.displayImage(productImage , itemView.img_right_hot_2,options);
		        	itemView.frame_right_hot_2.setTag(position*5+2);
		        	itemView.frame_right_hot_2.setOnClickListener(clickListener);
		        }else {
		        	itemView.img_right_hot_2.setVisibility(View.GONE);
		        }

		        if((position*5+3) < hotJsonArray.length()) {
		        	itemView.img_right_hot_3.setVisibility(View.VISIBLE);
		        	productImage = hotJsonArray.getJSONObject(position*5+3).getString("activityImage");
		        	imageLoader.displayImage(productImage , itemView.img_right_hot_3,options);
		        	itemView.frame_right_hot_3.setTag(position*5+3);
		        	itemView.frame_right_hot_3.setOnClickListener(clickListener);
		        }else {
		        	itemView.img_right_hot_3.setVisibility(View.GONE);
		        }
		        
		        if((position*5+4) < hotJsonArray.length()) {
		        	itemView.img_right_hot_4.setVisibility(View.VISIBLE);
		        	productImage = hotJsonArray.getJSONObject(position*5+4).getString("activityImage");
		        	imageLoader.displayImage(productImage , itemView.img_right_hot_4,options);
		        	itemView.frame_right_hot_4.setTag(position*5+4);
		        	itemView.frame_right_hot_4.setOnClickListener(clickListener);
		        }else {
		        	itemView.img_right_hot_4.setVisibility(View.GONE);
		        }
		        
		        
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			
			return convertView;
		}

		/**
		 * Binds one lstType pair. The title header is visible only above the first pair. These
		 * click listeners do not check clickTag.
		 */
		private View addTypeItemView(final int position, View convertView) {
			ItemRecommendView itemView;
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE_NEW)) {
				itemView = new ItemRecommendView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_type_new, null);
				itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				
				itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
				itemView.iv_left_type = (ImageView) convertView.findViewById(R.id.iv_left_type);
				itemView.tv_left_type_text = (TextView) convertView.findViewById(R.id.tv_left_type_text);
				itemView.tv_left_type_des = (TextView) convertView.findViewById(R.id.tv_left_type_des);
				
				itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
				itemView.iv_right_type = (ImageView) convertView.findViewById(R.id.iv_right_type);
				itemView.tv_right_type_text = (TextView) convertView.findViewById(R.id.tv_right_type_text);
				itemView.tv_right_type_des = (TextView) convertView.findViewById(R.id.tv_right_type_des);
				
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_TYPE_NEW;
				tag.itemType = itemView;
				
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.itemType;
			}
			
			
			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}
			
			RecommendInfo recInfo = lstType.get(position);
			final int leftId = recInfo.leftId;
			final String leftTypeText = recInfo.leftTypeText;
			final int rightId = recInfo.rightId;
			final String rightTypeText = recInfo.rightTypeText;
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(recInfo.imgLeft, itemView.iv_left_type, options);
			itemView.tv_left_type_text.setText(recInfo.leftTypeText);
			itemView.tv_left_type_des.setText(recInfo.leftTypeDes);
			itemView.ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RoamSortSaleActivity.class);
					intent.putExtra("id", leftId);
					intent.putExtra("title", leftTypeText);
					intent.putExtra("isRoamShop", true);
					intent.putExtra("list", list);
					startActivity(intent);
				}
			});
			
			// rightId -1 marks a pair with no right category; its half is hidden. Otherwise the
			// half is made visible again, since a recycled row may have hidden it.
			if(recInfo.rightId == -1) {
				itemView.ll_right.setVisibility(View.GONE);
			}else {
				itemView.ll_right.setVisibility(View.VISIBLE);
				imageLoader.displayImage(recInfo.imgRight, itemView.iv_right_type, options);
				itemView.tv_right_type_text.setText(recInfo.rightTypeText);
				itemView.tv_right_type_des.setText(recInfo.rightTypeDes);
				itemView.ll_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, RoamSortSaleActivity.class);
						intent.putExtra("id", rightId);
						intent.putExtra("title", rightTypeText);
						intent.putExtra("isRoamShop", true);
						intent.putExtra("list", list);
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		}

		/**
		 * Spacer row as tall as viewBottom's measured height, which is 0 if viewBottom has not
		 * been measured yet.
		 */
		private View addBottomBlankItem(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				View view = new View(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						viewBottom.getMeasuredHeight());
				view.setLayoutParams(params);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_BLANK;
				view.setTag(tag);
				return view;
			}

			return convertView;
		}

		/**
		 * Spacer row at 60% of viewTop's measured height; 200 px gives 120 px, and the int cast
		 * drops any fraction.
		 */
		private View addTopBlankItem(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				View view = new View(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) (viewTop.getMeasuredHeight() * 0.6));
				view.setLayoutParams(params);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_BLANK;
				view.setTag(tag);
				return view;
			}

			return convertView;
		}

		/**
		 * Inflates the banner row and stores its pager and dot container in recommendView, the
		 * single holder that initViewPage and the ANIMATION case use. A recycled banner view keeps
		 * the references stored when it was inflated.
		 */
		private View addActivitiesView(View convertView) {
			if (convertView == null ||
					!isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend,
						null);
				recommendView.guidePages = (MyViewPager) convertView
						.findViewById(R.id.guidePages);
				recommendView.viewGroup = (LinearLayout) convertView
						.findViewById(R.id.viewGroup);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ACTIVITIES;
				convertView.setTag(tag);
			}

			return convertView;
		}

		/**
		 * Fills a two-product row from visibleJsonArray at position and position+1. Every listed
		 * key is read, even those whose values are not kept, so a product missing any of them
		 * throws JSONException and a recycled row keeps its old content. The right half hides when
		 * position is the last index, for example position 4 with 5 products.
		 */
		private View addGoodView(int position, View convertView) {
			GoodItemView itemView;
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_ITEM)) {
				itemView = new GoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_view, null);
				
				itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				itemView.tv_left_goods_name = (TextView) convertView.findViewById(R.id.tv_left_goods_name);
				itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
				itemView.tv_left_rebates = (TextView) convertView.findViewById(R.id.tv_left_rebates);
				itemView.tv_right_goods_name = (TextView) convertView.findViewById(R.id.tv_right_goods_name);
				itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
				itemView.tv_right_rebates = (TextView) convertView.findViewById(R.id.tv_right_rebates);
				itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
				itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
				itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
				itemView.img_left_recommend_share = (LinearLayout) convertView.findViewById(R.id.img_left_recommend_share);
				itemView.img_left_recommend_add = (LinearLayout) convertView.findViewById(R.id.img_left_recommend_add);
				itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
				itemView.img_right_recommend_share = (LinearLayout) convertView.findViewById(R.id.img_right_recommend_share);
				itemView.img_right_recommend_add = (LinearLayout) convertView.findViewById(R.id.img_right_recommend_add);
				itemView.frame_left = (FrameLayout) convertView.findViewById(R.id.frame_left);
				itemView.frame_right = (FrameLayout) convertView.findViewById(R.id.frame_right);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_ITEM;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}

			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}

			try {
				JSONObject json = visibleJsonArray.getJSONObject(position);
				String productName = json.getString("productName");
				json.getString("stock");
				String rebates = json.getString("rebates");
				json.getString("url");
				String productImage = json.getString("productImage_300_300");
				json.getString("productDescription");
				json.getString("id");
				String productPrice = json.getString("productPrice");
				itemView.tv_left_goods_name.setText(productName);
				// Price and rebate texts are prefixed with their label strings from resources.
				itemView.tv_left_price.setText(RoamActivity.this.getString(R.string.menu_sliding_unit)+productPrice);
				itemView.tv_left_rebates.setText(RoamActivity.this.getString(R.string.FragmentRecommend_rebate)+rebates);
				// The tags carry the product index that clickListener parses into pop_index.
				itemView.img_left.setTag(position);
				itemView.frame_left.setTag(position);
				itemView.img_left_recommend_share.setTag(position);

				itemView.frame_left.setOnClickListener(clickListener);

				itemView.img_left_recommend_share.setOnClickListener(clickListener);

				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.img_left, options);

				if ((visibleJsonArray.length() - 1) <= position) {
					itemView.ll_right.setVisibility(View.GONE);
				} else {
					itemView.ll_right.setVisibility(View.VISIBLE);
					JSONObject json1 = visibleJsonArray.getJSONObject(position + 1);
					String productName1 = json1.getString("productName");
					json1.getString("stock");
					String rebates1 = json1.getString("rebates");
					json1.getString("url");
					String productImage1 = json1.getString("productImage_300_300");
					json1.getString("productDescription");
					json1.getString("id");
					String productPrice1 = json1.getString("productPrice");
					
					itemView.img_left_recommend_share.setVisibility(View.VISIBLE);
					itemView.img_left_recommend_add.setVisibility(View.GONE);
					itemView.img_right_recommend_share.setVisibility(View.VISIBLE);
					itemView.img_right_recommend_add.setVisibility(View.GONE);
					itemView.tv_right_goods_name.setText(productName1);
					itemView.tv_right_price.setText(RoamActivity.this.getString(R.string.menu_sliding_unit)+productPrice1);
					itemView.tv_right_rebates.setText(RoamActivity.this.getString(R.string.FragmentRecommend_rebate)+rebates1);
					itemView.img_right.setTag(position + 1);
					itemView.frame_right.setTag(position + 1);
					itemView.img_right_recommend_share.setTag(position + 1);

					itemView.frame_right.setOnClickListener(clickListener);

					itemView.img_right_recommend_share.setOnClickListener(clickListener);

					imageLoader.displayImage(productImage1, itemView.img_right, options);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}


			return convertView;
		}

		/**
		 * A view can be reused only when its tag is an ItemTag of the wanted type. A null tag, as
		 * on a category grid inflated before data arrived, fails the check.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean ok = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					ok = true;
				}
			}
			return ok;
		}

	}

	/**
	 * One category row: the left and right categories' id, name, description and image URL;
	 * rightId -1 means the right half is empty.
	 */
	private class RecommendInfo {
		int leftId;
		String leftTypeText;
		String leftTypeDes;
		String imgLeft;
		
		int rightId;
		String rightTypeText;
		String rightTypeDes;
		String imgRight;
		
	}

	/**
	 * References to the banner's pager and dot container from the most recently inflated banner
	 * row.
	 */
	private class RecommendView {
		private LinearLayout viewGroup;
		private MyViewPager guidePages;
	}

	/**
	 * Serves the banner views plus one extra position that shows the first view again; together
	 * with GuidePageChangeListener this makes the last swipe land on page 0.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> pageViews) {
			mlistview = pageViews;
		}

		@Override
		public int getCount() {
			// One extra page lets the pager wrap around to the first view
			return mlistview.size()+1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.i(TAG, "destroyItem-arg1=" + arg1);
			// The extra last position shares view 0, so only real positions remove their view.
			if(arg1 < mlistview.size()) {
				((ViewPager) arg0).removeView(mlistview.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.i(TAG, "instantiateItem-arg1=" + arg1);
			if(arg1 >= mlistview.size()) {
				// Maps positions past the end back into range: with 3 views, position 3 gives 3 %
				// 3 = 0.
				int newPosition = arg1 % mlistview.size();
				arg1 = newPosition;
				Log.i(TAG, "instantiateItem-newPosition=" + newPosition);
			}
			// View 0 may already be attached for position 0, and then addView throws because the
			// child already has a parent. The exception is ignored and the same view is returned.
			try {
				((ViewPager) arg0).addView(mlistview.get(arg1));
			}catch (Exception e){
			}
			return mlistview.get(arg1);
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager has no adapter state to restore.
			return null;
		}
	}

	/**
	 * Keeps curPageIndex and the indicator dots in step with the page being shown.
	 */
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
			// Reaching the extra position mpage jumps straight back to page 0 and selects dot 0;
			// with 3 pages, a swipe to index 3 sets the pager to 0.
			if(arg0 != mpage) {
				curPageIndex = arg0;
			}else {
				curPageIndex = 0;
				arg0 = 0;
				recommendView.guidePages.setCurrentItem(arg0);
			}
			// Each pass marks dot arg0 selected and every other dot unselected, so when the loop
			// ends exactly one dot is selected.
			for (int i = 0; i < mImageViews.length; i++) {
				mImageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_sel);
				if (arg0 != i) {
					mImageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}
	}

	/**
	 * Redraws the list and clears any refresh indicator; the success handlers call this after
	 * changing data.
	 */
	public void addListview() {
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * For RESULT_ADD_GOODS with RESULT_OK and non-null data, it reads add_goods_id and parses it
	 * as an int, so a non-numeric id throws NumberFormatException here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG," requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		switch (requestCode) {
		case RESULT_ADD_GOODS:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String addid = data.getStringExtra("add_goods_id");
				
				if(addid != null) {
					Integer.parseInt(addid);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * Child views of one hot row, looked up once when the row is inflated and kept in its ItemTag.
	 */
	private class HotItemView {
		TextView tv_title;
		ImageView img_left_hot;
		ImageView img_right_hot_1 ;
		ImageView img_right_hot_2 ;
		ImageView img_right_hot_3 ;
		ImageView img_right_hot_4 ;
		FrameLayout frame_left_hot ;
		FrameLayout frame_right_hot_1 ;
		FrameLayout frame_right_hot_2 ;
		FrameLayout frame_right_hot_3 ;
		FrameLayout frame_right_hot_4 ;
		LinearLayout linear_right_hot_234 ;
	}
	
	/**
	 * Child views of one category-pair row, kept in its ItemTag for reuse.
	 */
	private class ItemRecommendView {
		TextView tv_title;
		LinearLayout ll_left;
		ImageView iv_left_type;
		TextView tv_left_type_text;
		TextView tv_left_type_des;
		
		LinearLayout ll_right;
		ImageView iv_right_type;
		TextView tv_right_type_text;
		TextView tv_right_type_des;
	}
	
	/**
	 * Child views of one two-product row, kept in its ItemTag for reuse.
	 */
	private class GoodItemView {
		TextView tv_title;
		TextView tv_left_goods_name;
		TextView tv_left_price;
		TextView tv_left_rebates;
		TextView tv_right_goods_name;
		TextView tv_right_price;
		TextView tv_right_rebates;
		ImageView img_left;
		ImageView img_right;
		LinearLayout ll_left;
		LinearLayout img_left_recommend_share;
		LinearLayout img_left_recommend_add;
		LinearLayout ll_right;
		LinearLayout img_right_recommend_share;
		LinearLayout img_right_recommend_add;
		FrameLayout frame_left;
		FrameLayout frame_right;
	}

	/**
	 * Stored as each row view's tag: type says which layout the view is, and the holder field that
	 * matches that type is set.
	 */
	private class ItemTag {
		int type;
		GoodItemView item;
		HotItemView itemHot;
		ItemRecommendView itemType;
		
	}

	/**
	 * Layout codes compared by isTypeCorrect; TYPE_BLANK is shared by both spacer rows.
	 */
	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_ACTIVITIES = 1;
		public static final int TYPE_RECOMMEND_TYPE = 2;
		public static final int TYPE_RECOMMEND_ITEM = 3;
		public static final int TYPE_RECOMMEND_HOT = 4;
		public static final int TYPE_RECOMMEND_TYPE_NEW = 5;
	}
	
	/**
	 * Turns auto-advance on and queues the first step 4 s later, unless a step is already queued.
	 */
	public void StartAnimation() {
		Log.i("RoamActivity", "StartAnimation");
			startAnimation =true;
			if(!handler.hasMessages(ANIMATION))
				handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
	}
	
	/**
	 * Clearing the flag alone would end the loop only at its next message; removing the queued
	 * message ends it at once.
	 */
	public void pauseAnimation() {
		Log.i("RoamActivity", "pauseAnimation");
		startAnimation = false;
		if(handler.hasMessages(ANIMATION)){
			Log.i("RoamActivity", "andler.hasMessages(ANIMATION)");
			handler.removeMessages(ANIMATION);
		}
	}
	
	/**
	 * Only the recommended-products task is cancelled here; the other tasks and the banner loop
	 * keep running until onDestroy.
	 */
	@Override
    public void onStop() {
		Log.i("RoamActivity", "onStop");
		if(null != getTodayRecommedTask) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null ;
		}
		
        super.onStop();
    }
	
	/**
	 * cancel(true) may interrupt a running task, and each field is nulled so its starter can
	 * create a new task. The advertisement task and getAvtivityAndProductsIndexTask are not
	 * cancelled here.
	 */
	private void stopAllTask() {

		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;
		}

		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}

		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}

		// shutdown lets queued work finish but accepts no new tasks; the field is then dropped.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	public void onDestroy() {
		//Destroy views
		destoryImageBackGround();
		// The banner is paused before the tasks stop and before super.onDestroy, so no ANIMATION
		// message reaches the pager afterwards.
		pauseAnimation();
		stopAllTask();
		super.onDestroy();
	}

    /**
     * Passes the activity and the back-to-top image to VpAux.destroyView.
     */
    private void destoryImageBackGround(){
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.img_top));

    }
    /**
     * Releases a view's background: clearing the drawable's callback drops its reference to the
     * view, then the drawing cache and background are removed. Views without a background are left
     * untouched.
     */
    private void destroyView(View v){
        if(v!=null){
            try{
                Drawable d = v.getBackground();
                if(d != null){
                    d.setCallback(null);
                    v.destroyDrawingCache();
                    v.setBackgroundDrawable(null);
                    v.setBackgroundResource(0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
	
}
