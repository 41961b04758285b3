/*
 * Shows a pull-to-refresh list of wishes, either the user's own (store id read from shared
 * preferences) or another store's (store id and name passed in the intent), and lets the user
 * delete, praise, comment on and preview them. Network work runs in GetWishingWallInfoTask,
 * DeleteWishTask and CommentWishTask, which all report back through the one handler by msg.what
 * code; the handler updates visibleJsonArray, the single array that MyListAdapter renders. Each
 * task field doubles as a busy flag: a new task starts only while the field is null, and the
 * handler or stopAllTask clears it. Three change flags decide whether leaving the screen returns
 * RESULT_OK to the caller.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.CommentWishTask;
import com.chinamobile.yunnan.task.DeleteWishTask;
import com.chinamobile.yunnan.task.GetWishingWallInfoTask;
import com.chinamobile.yunnan.util.DateManage;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.StringUtils;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAllWishesActivity extends VpActivity {
	/**
	 * Log tag for the handler's message-code trace.
	 */
	private static final String TAG = "MyAllWishes";
	private LinearLayout viewTop = null;
	private PullToRefreshListView ll_pullview = null;
	private MyListAdapter adapter = null;
	private TextView tvTopTitle = null;
	private LinearLayout backLinearLayout = null;
	/**
	 * Rows the adapter draws; replaced wholesale on each list load, or rebuilt without one row
	 * after a delete.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	private Context mContext = null;
	private WishNullView mWishNullView = null;
	private int startIndex = 0;
	/**
	 * Number of rows requested from the server, counted from row 0; the pull handler raises it by
	 * REFRESH_STEP, so each pull reloads the whole list at a larger size.
	 */
	private int stopIndex = 10;
	private String storeIdString;
	private String storeNameString;
	/**
	 * Page growth per pull: requests go 10, 20, 30 rows and so on.
	 */
	private static final int REFRESH_STEP = 10;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int RESULT_ADD_WISHES = 1;
	private static final int RESULT_ADD_COMMENT = 2;
	private static final int RESULT_ADD_PRAISE = 3;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Set when a delete, comment or praise changed data; onPreview then returns RESULT_OK so the
	 * caller can refresh.
	 */
	private boolean isDeleted = false;
	private boolean isAddedCommont = false;
	private boolean isAddPraise = false;
	/**
	 * True by default when the intent carries no extra; false means another store's wall, which
	 * hides delete buttons and keeps the store id from the intent.
	 */
	private boolean isMyWish;
	/**
	 * Runs on the UI thread and receives every task result; msg.obj, when present, is parsed as a
	 * JSON object before the code is switched on.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Dismissed for every message, so the per-case dismiss calls below repeat it without
			// harm.
			ProgressDialogOperate.dismissProgressDialog();

			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);
				switch (msg.what) {

				// 超时
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// A timeout cancels and clears all tasks so later actions can start new ones.
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				// 心愿列表获取成功
				case 143:
					// The Data field holds a nested JSON string; the literal text "null" or an
					// empty value means no rows, and only the busy flag and the refresh spinner
					// are reset.
					if (!jsonObject.getString("Data").equalsIgnoreCase("null") && jsonObject.getString("Data").length() > 0) {
						JSONObject jsonOrderStatus = new JSONObject(jsonObject.getString("Data"));
						getMyWishesSuccess(jsonOrderStatus);
						adapter.notifyDataSetChanged();
					} else {
						// Cleared here because getMyWishesSuccess, which normally clears it, is
						// skipped on this path.
						getWishingWallInfoTask = null;
						ll_pullview.onRefreshComplete();
					}
					break;
				case 149:
					// Delete succeeded: the row saved in deletePossition by the delete click is
					// dropped. For example, with rows 0, 1, 2 and deletePossition 1, the new array
					// holds the old rows 0 and 2.
					deleteWishTask = null;
					isDeleted = true;
					ProgressDialogOperate.dismissProgressDialog();
					Log.i("zzzz", "deletePossition:" + deletePossition);
					JSONArray freshJsonArray = new JSONArray();
					for (int i = 0; i < visibleJsonArray.length(); i++) {
						if (deletePossition != i) {
							JSONObject json = visibleJsonArray.getJSONObject(i);
							freshJsonArray.put(json);
						}
					}
					visibleJsonArray = freshJsonArray;
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();

					break;
				// Delete failed: only the busy flag is cleared and a toast shown; the list is left
				// as it was.
				case 150:
					deleteWishTask = null;
					ProgressDialogOperate.dismissProgressDialog();
					Toast.makeText(MyAllWishesActivity.this, getString(R.string.MyAllWishesActivity_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				// Praise succeeded: the list is reloaded so counts and the pressed icon come from
				// the server, and isAddPraise makes onPreview report a change.
				case 151:
					Log.i("wh", "\u53d1\u8868\u8bc4\u8bba\u6210\u529f\u4e86");
					ProgressDialogOperate.dismissProgressDialog();
					commentWishTask = null;
					initValue();
					isAddPraise = true;
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();
					break;
				case 152:
					ProgressDialogOperate.dismissProgressDialog();
					// Shows the server's own Message text for this failure code.
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	private GetWishingWallInfoTask getWishingWallInfoTask = null;
	/**
	 * Shared click handler for the top-bar back button and the add button in the empty-list
	 * placeholder.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_back:
				onPreview();
				break;
			// Opens the add-wish screen and closes this one at once.
			case R.id.btn_add_now:
				Intent addWishIntent = new Intent();
				addWishIntent.setClass(MyAllWishesActivity.this, AddWishActivity.class);
				MyAllWishesActivity.this.startActivityForResult(addWishIntent, RESULT_ADD_WISHES);
				finish();
				break;
			default:
				break;
			}
		}
	};
	private DeleteWishTask deleteWishTask = null;
	/**
	 * Row index chosen by the last delete click, read by the handler when the delete succeeds.
	 */
	private int deletePossition;
	private CommentWishTask commentWishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myallwish);

		this.mContext = this;
		isMyWish = this.getIntent().getBooleanExtra("isMyWish", true);
		if (!isMyWish) {
			storeIdString = this.getIntent().getStringExtra("storeId");
			storeNameString = this.getIntent().getStringExtra("storeName");
		}
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * Takes the rows array from the parsed Data object and picks the pull mode: fewer rows than
	 * requested means the server has no more. For example, a request for 20 that returns 14
	 * disables pulling, while 20 returned keeps pull-from-end on.
	 */
	private void getMyWishesSuccess(JSONObject jsonObject) {
		// Clears the busy flag so the next pull or reload can start a task.
		getWishingWallInfoTask = null;
		try {
			visibleJsonArray = jsonObject.getJSONArray("rows");
			Log.i("lihe", "length:" + visibleJsonArray.length());

			// add or change Mode
			if (visibleJsonArray.length() < stopIndex) {
				ll_pullview.onRefreshComplete();
				ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				ll_pullview.onRefreshComplete();
				ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title is a fixed string for the user's own wishes, or the store name followed by a suffix
	 * string for another store.
	 */
	private void initTopBar() {
		viewTop = (LinearLayout) findViewById(R.id.wish_view_top);
		tvTopTitle = (TextView) viewTop.findViewById(R.id.tv_top_title);
		if (isMyWish) {
			tvTopTitle.setText(R.string.MyAllWishesActivity_all_my_wish);
		} else {
			tvTopTitle.setText(storeNameString + getString(R.string.MyAllWishesActivity_other_wish));
		}
		backLinearLayout = (LinearLayout) viewTop.findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(clickListener);
	}

	private void initValue() {
		runGetMyWishListTask();
	}

	/**
	 * Skips the request while a load is still running, so overlapping pulls or reloads do not
	 * start a second task.
	 */
	private void runGetMyWishListTask() {
		if (null == getWishingWallInfoTask) {
			ProgressDialogOperate.showProgressDialog(MyAllWishesActivity.this, handler);
			getWishingWallInfoTask = new GetWishingWallInfoTask(mContext, handler);
			if (isMyWish) {
				// For the user's own wall the store id is re-read from preferences on every load,
				// overwriting any earlier value.
				storeIdString = getStroeID() + "";
			}
			// Parameters are store id, start row and row count; the start is always "0", so the
			// whole list up to stopIndex comes back each time.
			String[] par = { storeIdString + "", "0", stopIndex + "" };
			getWishingWallInfoTask.execute(par);
		}
	}

	/**
	 * Reads the stored store id string; a missing or non-numeric value makes Integer.parseInt
	 * throw.
	 */
	private int getStroeID() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		String id = sharedPreferencesHelper.getStringValue("storeid");
		return Integer.parseInt(id);
	}

	private void initView() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		try {// add or change Mode
			ll_pullview = (PullToRefreshListView) this.findViewById(R.id.pull_ref_add_list_other_wish);
			// Pulling from the end only grows the request when the last load filled the page;
			// otherwise it shows a no-more toast and leaves stopIndex alone.
			ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					try {
						if (visibleJsonArray.length() >= stopIndex) {
							startIndex = startIndex + REFRESH_STEP;
							stopIndex = stopIndex + REFRESH_STEP;
							runGetMyWishListTask();
						} else {
							Toast.makeText(MyAllWishesActivity.this, getString(R.string.MyAllWishesActivity_no_more_wishes), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			mWishNullView = new WishNullView();
			adapter = new MyListAdapter();
			// Starts in pull-from-end mode; getMyWishesSuccess switches it after each load.
			ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			ll_pullview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			ListView actualListView = ll_pullview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} catch (Exception ex) {

		}
	}

	@Override
	public void onBackPressed() {
		onPreview();
	}

	/**
	 * Shared by the back button and the system back key: returns RESULT_OK only when something
	 * changed, with otherWishComment telling the caller whether the list was another store's.
	 */
	public void onPreview() {
		try {
			if (isDeleted || isAddedCommont || isAddPraise) {
				Intent intent = new Intent();
				if (isMyWish) {
					intent.putExtra("otherWishComment", false);
				} else {
					intent.putExtra("otherWishComment", true);
				}
				setResult(RESULT_OK, intent);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes come from startActivityForResult calls in this class; the add-wish case
		// does nothing.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case RESULT_ADD_WISHES:
			break;

		case RESULT_ADD_COMMENT:
			// 返回成功
			if (resultCode == RESULT_OK && data != null) {
				initValue();
				isAddedCommont = true;
			}
			break;

		case RESULT_ADD_PRAISE:
			// 返回成功
			if (resultCode == RESULT_OK && data != null) {
				// The refresh extra defaults to true, so a result without it still reloads.
				Boolean refresh = data.getBooleanExtra("refresh", true);
				if (refresh) {// 判断点赞这一行时候拿到数据，点赞了刷新adapter
					initValue();
					isAddPraise = true;
					adapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the comment screen with an empty reply field; its result is handled under
	 * RESULT_ADD_COMMENT.
	 */
	private void openAddCommentActivity(String wallId, String storeId) {

		Intent commentIntent = new Intent();
		commentIntent.putExtra("wallId", wallId);
		commentIntent.putExtra("storeId", storeId);
		commentIntent.putExtra("replayInfo", "");
		commentIntent.setClass(MyAllWishesActivity.this, AddCommentActivity.class);
		MyAllWishesActivity.this.startActivityForResult(commentIntent, RESULT_ADD_COMMENT);
	}

	private void runDeleteWishListTask(String wallId) {
		// The progress dialog is shown before the busy check; the handler dismisses it when the
		// task reports.
		ProgressDialogOperate.showProgressDialog(MyAllWishesActivity.this, handler);
		if (deleteWishTask == null) {
			deleteWishTask = new DeleteWishTask(mContext, handler);

			String[] par = { wallId };
			deleteWishTask.execute(par);
		}
	}

	private void runCommentWishTask(String wallId) {
		Log.i("wh", "\u70b9\u8d5ewallId\uff1a" + wallId);
		if (commentWishTask == null) {
			commentWishTask = new CommentWishTask(mContext, handler);
			// Parameters are the wall id followed by three fixed values; the handler treats
			// success code 151 as a praise.
			String[] par = { wallId, "", "1", "0" };
			commentWishTask.execute(par);
		}
	}

	/**
	 * Shown when the user taps praise on a wish already marked as replied.
	 */
	private void wishToast() {
		Toast.makeText(mContext, mContext.getString(R.string.IsReply), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancels each running task and nulls its field, which lets the run methods create new tasks
	 * afterwards.
	 */
	public void stopAllTask() {
		if (deleteWishTask != null) {
			deleteWishTask.cancel(true);
			deleteWishTask = null;
		}
		if (commentWishTask != null) {
			commentWishTask.cancel(true);
			commentWishTask = null;
		}
		if (getWishingWallInfoTask != null) {
			getWishingWallInfoTask.cancel(true);
			getWishingWallInfoTask = null;
		}
	}

	/**
	 * 释放背景资源
	 */
	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * Hands the activity to VpAux.destroyView before super.onDestroy runs.
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * Draws either one placeholder row when visibleJsonArray is empty or one row per wish; row
	 * views are recycled through ItemTag holders.
	 */
	private class MyListAdapter extends BaseAdapter {

		/**
		 * View tag recording which layout a view was inflated from and, for wish rows, its holder.
		 */
		private class ItemTag {
			int type;
			WishDateItemView item;
		}

		private class ItemType {
			public static final int TYPE_NullWishes = 0;
			public static final int TYPE_MyAllWishes = 1;
		}

		@Override
		public int getCount() {
			// Returns 1 for an empty list so the placeholder row is still drawn.
			return visibleJsonArray.length() == 0 ? 1 : visibleJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position is outside the array, for example the placeholder
			// position 0 of an empty list.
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
			// The placeholder is inflated fresh on every call and never recycled.
			return visibleJsonArray.length() == 0 ? initMyWishesNullView() : getViewWish(convertView, position);
		}

		/**
		 * Shows the add area with the no-wish message and hides both the other empty layout and
		 * the add button, so the button's listener is attached but not reachable.
		 */
		private View initMyWishesNullView() {
			View nullView = LayoutInflater.from(mContext).inflate(R.layout.view_shop_good_null, null);

			mWishNullView.ll_null = (LinearLayout) nullView.findViewById(R.id.ll_null_good);
			mWishNullView.ll_null_add = (LinearLayout) nullView.findViewById(R.id.ll_null_add);
			mWishNullView.ll_null_add.setVisibility(View.VISIBLE);
			mWishNullView.ll_null.setVisibility(View.GONE);

			mWishNullView.btn_add_now = (Button) nullView.findViewById(R.id.btn_add_now);
			mWishNullView.btn_add_now.setVisibility(View.GONE);
			mWishNullView.btn_add_now.setOnClickListener(clickListener);

			String addinfo = getString(R.string.MyAllWishesActivity_no_wish_now);
			SpannableString ss = new SpannableString(addinfo);
			mWishNullView.tv_add_info = (TextView) nullView.findViewById(R.id.tv_add_info);
			mWishNullView.tv_add_info.setText(ss);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_NullWishes;
			nullView.setTag(tag);
			return nullView;
		}

		/**
		 * 视图是否有效
		 */
		private boolean isTypeCorrect(View view, int type) {
			boolean result = false;
			if (view == null) {

			} else if (view.getTag() != null) {
				ItemTag tag = (ItemTag) view.getTag();
				// 记号的类型比较
				if (tag.type == type) {
					result = true;
				}
			}
			return result;

		}

		/**
		 * 获取view
		 */
		private View getViewWish(View convertView, int position) {

			WishDateItemView itemView;
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_MyAllWishes)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mywish_date, null);
				itemView = new WishDateItemView();
				itemView.ll_mywish_date = (LinearLayout) convertView.findViewById(R.id.ll_my_wish_date);
				itemView.tv_mywish_month = (TextView) convertView.findViewById(R.id.tv_mywish_month);
				itemView.tv_mywish_day = (TextView) convertView.findViewById(R.id.tv_mywish_day);
				itemView.tv_wish_owner = (TextView) convertView.findViewById(R.id.tv_wishs_shop_name);
				itemView.tv_wishs_desc = (TextView) convertView.findViewById(R.id.tv_wishs_desc);
				itemView.bottomLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_wish_bottom_info);
				itemView.bottomLinearLayout.setVisibility(View.VISIBLE);
				itemView.wishDate = (TextView) convertView.findViewById(R.id.tv_date);
				itemView.likeLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_wish_praise_count);
				itemView.likeLinearLayout.setEnabled(true);
				itemView.allPraiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
				itemView.allPraiseImage = (ImageView) convertView.findViewById(R.id.iv_praise_image);
				itemView.tv_delete = (TextView) convertView.findViewById(R.id.tv_wish_delete);
				itemView.tv_delete.setVisibility(View.VISIBLE);
				itemView.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_wish_comment);
				itemView.commentLinearLayout.setEnabled(true);
				itemView.ivComment = (ImageView) convertView.findViewById(R.id.iv_comment);
				itemView.ivComment.setVisibility(View.VISIBLE);
				itemView.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				itemView.tvComment.setVisibility(View.VISIBLE);
				itemView.picGridView = (ImageView) convertView.findViewById(R.id.gv_images);
				itemView.picGridView2 = (ImageView) convertView.findViewById(R.id.gv_images_two);
				itemView.picGridView3 = (ImageView) convertView.findViewById(R.id.gv_images_three);

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MyAllWishes;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			if (isMyWish) {
				itemView.tv_delete.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_delete.setVisibility(View.GONE);
			}
			JSONObject jsonOld;
			JSONObject json;
			try {
				jsonOld = visibleJsonArray.getJSONObject(position);
				// The row JSON is passed through StringUtils.disposeQuotation and parsed again
				// before any field is read.
				String str = StringUtils.disposeQuotation(jsonOld.toString());

				json = new JSONObject(str);
				Log.i("lihe", "json:" + json);
				final String wishOwner = json.getString("StoreName");
				final String wishContent = json.getString("content");
				final String createTime = json.getString("createTime");
				final String isReply = json.getString("IsReply");
				Log.i("lihe", "&&&&&&&&myIsReply is :" + isReply);
				// createTime is parsed by the Date(String) constructor; getMonth returns 0 to 11,
				// which indexes the month-name array directly.
				Date date = new Date(createTime);
				final int month = date.getMonth();
				int day = date.getDate();

				long when = date.getTime();
				itemView.wishDate.setText(DateManage.formatTimeString(MyAllWishesActivity.this, when));
				String letters[] = new String[12];
				letters[0] = getString(R.string.MyAllWishesActivity_Jan);
				letters[1] = getString(R.string.MyAllWishesActivity_Feb);
				letters[2] = getString(R.string.MyAllWishesActivity_Mar);
				letters[3] = getString(R.string.MyAllWishesActivity_Apr);
				letters[4] = getString(R.string.MyAllWishesActivity_May);
				letters[5] = getString(R.string.MyAllWishesActivity_Jun);
				letters[6] = getString(R.string.MyAllWishesActivity_Jul);
				letters[7] = getString(R.string.MyAllWishesActivity_Aug);
				letters[8] = getString(R.string.MyAllWishesActivity_Sep);
				letters[9] = getString(R.string.MyAllWishesActivity_Oct);
				letters[10] = getString(R.string.MyAllWishesActivity_Nov);
				letters[11] = getString(R.string.MyAllWishesActivity_Dec);
				// Month and day appear only on the first row of each day: if rows 3 and 4 were
				// both created on the 5th of the same month, row 4 shows blank date fields, while
				// row 0 always shows them.
				if (position == 0) {
					itemView.tv_mywish_month.setText(letters[month]);
					itemView.tv_mywish_day.setText(day + "");
				} else {
					JSONObject jsonPre = visibleJsonArray.getJSONObject(position - 1);

					Date datePre = new Date(jsonPre.getString("createTime"));
					int monthPre = datePre.getMonth();
					int dayPre = datePre.getDate();
					if (monthPre == month && dayPre == day) {
						itemView.tv_mywish_month.setText("");
						itemView.tv_mywish_day.setText("");
					} else {
						itemView.tv_mywish_month.setText(letters[month]);
						itemView.tv_mywish_day.setText(day + "");
					}
				}

				final String wallid = json.getString("walId");
				itemView.tv_wish_owner.setText(wishOwner);
				itemView.tv_wishs_desc.setText(StringUtils.getOrginSign(MyAllWishesActivity.this.mContext, wishContent));
				itemView.likeLinearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A wish whose IsReply contains YES only shows a toast; otherwise a praise
						// task starts, and no new task is created while one is running.
						if (isReply.contains("YES")) {
							wishToast();
						} else {
							ProgressDialogOperate.showProgressDialog(MyAllWishesActivity.this, handler);
							runCommentWishTask(wallid);

						}
					}

				});
				if (wishContent.equals(null) || wishContent.equals("")) {
					itemView.tv_wishs_desc.setVisibility(View.GONE);
				} else {
					itemView.tv_wishs_desc.setVisibility(View.VISIBLE);
				}

				Log.i("lihe", "zhegeshizhenggede:" + json.toString());
				final JSONArray path = json.getJSONArray("images");

				// Recycled rows may still hold an earlier wish's images, so each of the three
				// views has its background callback detached and its background cleared before new
				// images load.
				Drawable d = itemView.picGridView.getBackground();
				if (d != null) {
					d.setCallback(null);
				}
				itemView.picGridView.destroyDrawingCache();
				itemView.picGridView.setBackgroundDrawable(null);

				d = itemView.picGridView2.getBackground();
				if (d != null) {
					d.setCallback(null);
				}
				itemView.picGridView2.destroyDrawingCache();
				itemView.picGridView2.setBackgroundDrawable(null);

				d = itemView.picGridView3.getBackground();
				if (d != null) {
					d.setCallback(null);
				}
				itemView.picGridView3.destroyDrawingCache();
				itemView.picGridView3.setBackgroundDrawable(null);

				// No images hides all three views; otherwise the first shows and unused slots
				// become INVISIBLE, keeping their space. With two images, slots one and two show
				// and slot three is invisible.
				if (path.length() == 0) {
					itemView.picGridView.setVisibility(View.GONE);
					itemView.picGridView2.setVisibility(View.GONE);
					itemView.picGridView3.setVisibility(View.GONE);
				} else {
					itemView.picGridView.setVisibility(View.VISIBLE);
					itemView.picGridView2.setVisibility(path.length() > 1 ? View.VISIBLE : View.INVISIBLE);
					itemView.picGridView3.setVisibility(path.length() > 2 ? View.VISIBLE : View.INVISIBLE);
				}

				// Only the first three entries get a view; later entries still pass through the
				// loop but match no case.
				for (int i = 0; i < path.length(); i++) {
					JSONObject jobj = path.getJSONObject(i);
					final String filepath = jobj.getString("ThumbnailWebPath");
					// Each thumbnail click opens the preview at its own index and passes the whole
					// image array as a JSON string.
					final String locationString = "" + i;
					String jsonArryString = path.toString();
					View.OnClickListener picClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent picIntent = new Intent();
							picIntent.setClass(MyAllWishesActivity.this, PreviewPicActivity.class);
							picIntent.putExtra("location", locationString);
							picIntent.putExtra("pathArray", jsonArryString);
							MyAllWishesActivity.this.startActivity(picIntent);
							Log.i("lihe", "startActivity");
						}
					};
					// Each image loads through a new DownloadImageFile with fixed size arguments;
					// the view is tagged with its path before the load starts.
					DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
					downloadImageFile.reflash_tag = false;
					switch (i) {
					case 0:
						itemView.picGridView.setTag(filepath);
						itemView.picGridView.setOnClickListener(picClickListener);
						downloadImageFile.loadimageFit(itemView.picGridView, filepath, null);
						break;
					case 1:
						itemView.picGridView2.setTag(filepath);
						itemView.picGridView2.setOnClickListener(picClickListener);
						downloadImageFile.loadimageFit(itemView.picGridView2, filepath, null);

						break;
					case 2:
						itemView.picGridView3.setTag(filepath);
						itemView.picGridView3.setOnClickListener(picClickListener);
						downloadImageFile.loadimageFit(itemView.picGridView3, filepath, null);

						break;
					default:
						break;
					}
				}
				itemView.tv_delete.setText(getString(R.string.MyAllWishesActivity_delete_wish));
				itemView.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Remembers which row to drop when code 149 arrives, and clears isDeleted
						// until that success comes back.
						deletePossition = position;
						isDeleted = false;
						runDeleteWishListTask(wallid);

					}
				});

				final String replayCount = json.getString("replyCount");
				final String likeCount = json.getString("likeCount");
				final String storeImage = json.getString("StoreLogo");
				itemView.allPraiseCount.setText(likeCount);
				// The pressed praise icon is used only when IsReply equals YES exactly; the click
				// check above uses contains.
				if (isReply == null || !"YES".equals(isReply)) {
					itemView.allPraiseImage.setImageResource(R.drawable.ic_wish_praise);
				} else {
					itemView.allPraiseImage.setImageResource(R.drawable.wish_praise_pressed);
				}
				itemView.tvComment.setText(replayCount);
				// Tapping the date area or the comment area opens the detail screen under
				// RESULT_ADD_COMMENT, so a successful return reloads the list; only the comment
				// area also passes storeId.
				itemView.ll_mywish_date.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("shop", wishOwner);
						intent.putExtra("content", wishContent);
						intent.putExtra("date", createTime);
						intent.putExtra("likeCount", likeCount);
						intent.putExtra("storeImage", storeImage);
						intent.putExtra("path", path.toString());
						intent.putExtra("wallid", wallid);
						intent.putExtra("commentCount", replayCount);
						intent.putExtra("reply", isReply);
						Log.i("song", "****AllWish2:" + isReply);
						intent.setClass(mContext, WishDetailsActivity.class);
						MyAllWishesActivity.this.startActivityForResult(intent, RESULT_ADD_COMMENT);

					}
				});
				itemView.commentLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("shop", wishOwner);
						intent.putExtra("content", wishContent);
						intent.putExtra("date", createTime);
						intent.putExtra("likeCount", likeCount);
						intent.putExtra("storeImage", storeImage);
						intent.putExtra("path", path.toString());
						intent.putExtra("wallid", wallid);
						intent.putExtra("storeId", storeIdString);
						intent.putExtra("commentCount", replayCount);
						intent.putExtra("reply", isReply);
						intent.setClass(mContext, WishDetailsActivity.class);
						MyAllWishesActivity.this.startActivityForResult(intent, RESULT_ADD_COMMENT);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder for the empty-list placeholder views; one instance is refilled on each inflation.
	 */
	private class WishNullView {
		LinearLayout ll_null;
		LinearLayout ll_null_add;
		TextView tv_add_info;
		Button btn_add_now;
	}

	/**
	 * Holder for one wish row's views, stored in ItemTag.item so recycled rows skip the view
	 * lookups.
	 */
	private class WishDateItemView {
		LinearLayout ll_mywish_date;
		TextView tv_mywish_month;
		TextView tv_mywish_day;
		// 以下是内容
		TextView tv_wish_owner; // 店名
		TextView tv_wishs_desc;
		LinearLayout bottomLinearLayout;
		TextView wishDate;
		LinearLayout likeLinearLayout;
		TextView allPraiseCount;
		ImageView allPraiseImage;
		TextView tv_delete;
		LinearLayout commentLinearLayout;
		ImageView ivComment;
		TextView tvComment;
		ImageView picGridView;
		ImageView picGridView2;
		ImageView picGridView3;
	}

}
