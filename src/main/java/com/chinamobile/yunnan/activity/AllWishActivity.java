/*
 * Shows a wish wall as one pull-to-refresh list. Row 0 holds the user's own latest wish, or an
 * add-wish prompt when there is none. Each later row holds one wish from another store, with
 * photos, likes, and up to ten comments plus a "more" line. onCreate wires the views and starts
 * two queries on a two-thread pool; their results come back as numbered messages to wishHandler,
 * which frees the task slot, stores the returned rows and asks WishListAdapter to rebind. A
 * non-null task field marks a request in flight, so a new run of the same kind is skipped until
 * the handler or stopAllTask sets it back to null; likes and text comments share one
 * CommentWishTask slot, and a successful submit reloads both lists.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.CommentWishTask;
import com.chinamobile.yunnan.task.GetOtherWishesTask;
import com.chinamobile.yunnan.task.GetWishingWallInfoTask;
import com.chinamobile.yunnan.util.DateManage;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.FaceConversionUtil;
import com.chinamobile.yunnan.util.FaceRelativeLayout;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.StringUtils;
import com.chinamobile.yunnan.util.VpAux;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有人的心愿列表
 * 
 */
public class AllWishActivity extends VpActivity implements OnClickListener {

	/**
	 * Request code for the wish-details screen; a RESULT_OK with data reloads both lists unless
	 * the returned refresh extra is false.
	 */
	private static final int RESULT_BROWSE_WISH = 3;

	// 返回码定义
	private static final int RESULT_ADD_COMMENT = 2;
	/**
	 * Request code shared by the add-wish screen and both wish-list screens; onActivityResult uses
	 * it to decide which of the two lists to reload.
	 */
	private static final int RESULT_ADD_WISHES = 1;

	/**
	 * Set to this activity in onCreate before any task is built; tasks, toasts and the adapter's
	 * inflater all use it.
	 */
	private Context mContext = null;

	// 顶部添加按钮
	private LinearLayout llRightImage = null;

	// 返回按钮
	private LinearLayout backLinearLayout = null;
	// 标题
	private TextView tvTopTitle = null;

	/**
	 * IsReply value of the user's own wish, copied each time row 0 binds; the like handlers test
	 * it for "YES" and then only show a toast instead of sending another like.
	 */
	private String myIsReply = null;

	// 其他人心愿列表刷新控件
	private PullToRefreshListView pullRefAddListOtherWish = null;
	/**
	 * Inner ListView of pullRefAddListOtherWish; the comment panel's layout listener and the
	 * back-to-top button scroll it directly.
	 */
	private ListView actualListView;
	// 我的心愿列表、其他人心愿列表的adapter
	private WishListAdapter adapter = null;
	// 其他人心愿数据源JSONArray
	private JSONArray otherWishesJsonArray = new JSONArray();
	// 我的心愿数据源JSONArray
	private JSONArray myWishesJsonArray = new JSONArray();

	// 保存序列化数据的对象
	SharedPreferencesHelper sharedPreferencesHelper;

	// 我的心愿ID
	private String wishId = null;

	// 其他人心愿列表的分页范围
	private int startIndex = 0;
	/**
	 * Upper bound sent with startIndex to the other-wishes query. Pull-up raises it by
	 * REFRESH_STEP and pull-down resets it to REFRESH_STEP, and each reply replaces the whole
	 * list.
	 */
	private int stopIndex = 20;

	JSONObject SHOP_JSON = null;

	/**
	 * Its measured height sizes the spacer row built by addTopBlankItem.
	 */
	private LinearLayout viewTop = null;

	// 包含所有的对象都在这里
	private MyWishView myWishView = null;
	// 承载回复的任务
	private CommentWishTask commentWishTask = null;

	/**
	 * True when the pending CommentWishTask is a text comment rather than a like; on success (151)
	 * only a text comment closes the input panel.
	 */
	private boolean tagFromComment = false;
	// 查询用户微心愿列表
	private GetWishingWallInfoTask getWishingWallInfoTask = null;

	/**
	 * Non-null while an other-wishes query is running; cleared by the handler on 145, 146 and 0,
	 * and by stopAllTask.
	 */
	private GetOtherWishesTask getOtherWishesTask = null;

	/**
	 * Two threads let the own-wish and other-wishes queries started together by initValue run side
	 * by side; shut down in onDestroy. Like and comment tasks use execute and do not run here.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/**
	 * Emoji-capable input layout bound to etNewComment in initView; its face view is hidden
	 * whenever the input loses focus or the panel opens.
	 */
	private FaceRelativeLayout faceRelativeLayout;

	/**
	 * Last scroll state reported to scrollListener; it is only stored.
	 */
	int viewStatus;
	private LinearLayout llItemWishs;

	private LinearLayout llComment;

	/**
	 * Type-0 comments of row 0 plus an optional "more" entry, rebuilt on every header bind.
	 */
	private ArrayList<CommentInfo> myComment;
	/**
	 * The same kind of list for the other-wish row being bound; replaced on each addWishes call,
	 * so it only reflects the last row bound.
	 */
	private ArrayList<CommentInfo> otherComment;
	/**
	 * walId the next text comment is posted to, set by whichever comment area or comment line was
	 * tapped.
	 */
	private String commentWalId;
	private EditText etNewComment;
	private Button ivSubmit;
	/**
	 * Target of the next text comment: "0" for a comment on the wish itself, or the author id of
	 * the tapped comment line.
	 */
	private String userId;
	/**
	 * Screen y of the bottom edge of the view that opened the panel, taken by getItemY.
	 */
	private int item_y;

	/**
	 * Panel top from the previous layout pass; the difference to the new top is how far the list
	 * scrolls.
	 */
	private int oldinputLocation;
	/**
	 * Panel top captured on the first qualifying layout pass after getItemY reset it; zero means
	 * not captured yet.
	 */
	private int inputLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_main);
		 // Runs FaceConversionUtil's getFileText on a separate thread; the rest of onCreate does
		 // not wait for it.
		 new Thread(new Runnable() {
			 @Override
			 public void run() {
			 FaceConversionUtil.getInstace().getFileText(getApplication());
			 }
			 }).start();
		mContext = this;
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(AllWishActivity.this);
		// 进度条
		ProgressDialogOperate
				.showProgressDialog(AllWishActivity.this, wishHandler);
		// initComment must run before initView, which hands etNewComment to faceRelativeLayout;
		// initView in turn must precede initOtherWish, whose scroll listener toggles img_top. The
		// progress dialog shown above is dismissed when the other-wishes query reports 145, 146 or
		// a timeout.
		initComment();
		initView();
		initOtherWish();

		// 开始执行查询心愿墙任务
		initValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics need onResume and onPause called in pairs for each visit.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化列表
	 */
	private void initValue() {
		// Each starter skips its query if one of the same kind is still running, so calling this
		// twice in a row sends each query once.
		runGetMyWishListTask();
		runGetOtherWishListTask();
	}

	/**
	 * 初始化评论布局
	 */
	private void initComment() {

		// 初始化评论布局
		llComment = (LinearLayout) findViewById(R.id.activity_comment);
		// Hidden until a comment area is tapped; onBackPressed closes it before leaving the
		// screen.
		llComment.setVisibility(View.GONE);
		
		etNewComment = (EditText) findViewById(R.id.etNewComment);
		// Losing focus also closes the face view, so it never stays open without the input.
		etNewComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					faceRelativeLayout.hideFaceView();
				}
			}
		});
		ivSubmit = (Button) findViewById(R.id.btn_submit);
		// Submit is handled in onClick under btn_submit.
		ivSubmit.setOnClickListener(this);

		// Runs on every layout pass of the window; while the panel is shown it compares the
		// panel's screen position with earlier passes and scrolls the list by the difference, so
		// the tapped row stays above the input.
		llComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				///获取输入框所处的绝对位置
				int[] location = new int[2];
				// Passes while the panel is hidden change nothing.
				if (llComment.isShown()){
					llComment.getLocationOnScreen(location);
					Log.i("lihe", "location[1]:"+location[1]);
					//获取目前屏幕的高度
					WindowManager wm = getWindowManager();  
					// Display height in pixels, read through the deprecated Display.getHeight.
					int height = wm.getDefaultDisplay().getHeight();  
					Log.i("lihe", "oldinputLocation:"+oldinputLocation);
					Log.i("lihe", "inputLocation:"+inputLocation);
					//默认从相差57个像素开始滑动，以后根据高度的变化刷新
					if (oldinputLocation==0&&inputLocation==0&&(height-location[1]!=ZteUtil.dip2px(mContext,57))){
						oldinputLocation = location[1];
						inputLocation = location[1];
						
					}else if(oldinputLocation!=0&&inputLocation!=0) {
						//请求焦点开始滑动
						if(needscroll) {
							
							Log.i("lihe", "点击滑动距离:"+(item_y-inputLocation));
							// First scroll after a tap moves the list up by the gap between the
							// tapped view's bottom and the panel top; with item_y 1500 and the
							// panel at 1000 it scrolls 500px. needscroll is then cleared, so later
							// passes only follow panel movement.
							actualListView.smoothScrollBy(item_y-inputLocation, 2);
							needscroll = false;
						}else {
							Log.i("lihe", "滑动距离:"+(oldinputLocation-location[1]));
							// Follows the panel: if it moves up from 1000 to 900 the list scrolls
							// 100px, and moving back down scrolls -100px.
							actualListView.smoothScrollBy(oldinputLocation-location[1], 2); 
						}
						// Keeps the reference for the next pass; inputLocation stays as captured
						// until getItemY resets it.
						oldinputLocation = location[1];
					}
				}
				
			}
			
			
		});

	}
	/**
	 * Called right after the panel is opened from a tap. It stores the tapped view's bottom edge
	 * in screen pixels and resets both panel positions to zero, so the layout listener recaptures
	 * the panel top and then scrolls once toward item_y. The layout pass caused by showing the
	 * panel runs only after the click returns, so it sees these reset values.
	 */
	private void getItemY(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		item_y = location[1]+v.getHeight();
		Log.i("lihe", "itemxiamian:" + item_y);
		needscroll = true;
		inputLocation = 0;
		oldinputLocation = 0;
	}
	/**
	 * Set by getItemY and consumed by the first scroll in the layout listener.
	 */
	private boolean needscroll;


	/**
	 * Display width in pixels, read from the default display on each call.
	 */
	public int getScreenWidth(){
		Display mDisplay = getWindowManager().getDefaultDisplay();
        int defaultWidth = mDisplay.getWidth();   
        return defaultWidth;
	}
	@Override
	public void onBackPressed() {
		Log.i("lihe","laiba,fanhui");
		// Back first closes an open comment panel and hides the keyboard; only a press with the
		// panel gone leaves the screen.
		if (llComment.getVisibility() == View.VISIBLE) {
			setCommentVisible(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Starts the own-wish query unless one is running. The shop id comes from the JSON saved under
	 * "myshop", and the params are that id and the fixed pair "0", "1". If that text does not
	 * parse, the error is printed and nothing is sent, but the task object stays assigned, so
	 * later calls do nothing until pull-down or stopAllTask clears it.
	 */
	private void runGetMyWishListTask() {
		if (getWishingWallInfoTask == null) {
			getWishingWallInfoTask = new GetWishingWallInfoTask(mContext,
					wishHandler);
			String storeinfo;
			try {
				storeinfo = sharedPreferencesHelper.getStringValue("myshop");
				int storeId = new JSONObject(storeinfo).getInt("id");
				String[] par = { storeId + "", "0", "1" };
				getWishingWallInfoTask.executeOnExecutor(threadPool, par);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same guard as the own-wish query. It also stores the shop id in the storeId field, which
	 * both details screens later receive. The range sent is startIndex and stopIndex, e.g. "0",
	 * "40" after one pull-up.
	 */
	private void runGetOtherWishListTask() {
		if (getOtherWishesTask == null) {
			Log.i("lihe", "1");
			getOtherWishesTask = new GetOtherWishesTask(mContext, wishHandler);

			// 获取我的商铺信息
			String storeinfo = sharedPreferencesHelper
					.getStringValue("myshop");
			try {
				// The storeId field is written here before the query is sent.
				storeId = new JSONObject(storeinfo)
						.getInt("id");
				String[] par = { storeId + "", startIndex + "", stopIndex + "" };
				getOtherWishesTask.executeOnExecutor(threadPool, par);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Log.i("lihe", "2");

	}

	private void initView() {
		
		// etNewComment must already be set by initComment; the face layout then watches its text
		// through mTextWatcher.
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.frl_custom);
		faceRelativeLayout.et_sendmessage = etNewComment;
		faceRelativeLayout.et_sendmessage.addTextChangedListener(faceRelativeLayout.mTextWatcher);
		rlViewTopBar = (RelativeLayout) this.findViewById(R.id.view_top_bar);
		rlViewTopBar.setVisibility(View.VISIBLE);

		llRightImage = (LinearLayout) this.findViewById(R.id.ll_right_image);
		llRightImage.setVisibility(View.VISIBLE);
		llRightImage.setOnClickListener(this);

		backLinearLayout = (LinearLayout) this.findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(this);

		viewTop = (LinearLayout) findViewById(R.id.wish_view_top);
		myWishView = new MyWishView();

		// 标题
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.WishTree);
		
		// Back-to-top button; scrollListener shows it past position 5, and onClick jumps to row 0.
		img_top = (ImageView)findViewById(R.id.img_top);
		img_top.setOnClickListener(this);

	}
	ImageView img_top;
	private RelativeLayout rlViewTopBar = null;

	private void initOtherWish() {
		pullRefAddListOtherWish = (PullToRefreshListView) findViewById(R.id.pull_ref_add_list_other_wish);

		// BOTH turns on pull-down, which reloads both lists, and pull-up, which asks for a longer
		// range of other wishes.
		pullRefAddListOtherWish.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefAddListOtherWish
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// 下拉刷新：先置空任务，再开始重新获取
							getWishingWallInfoTask = null;
							getOtherWishesTask = null;
							stopIndex = REFRESH_STEP;
							runGetMyWishListTask();
							runGetOtherWishListTask();
						} catch (Exception ex) {
							Log.i("lihe", "异常：" + ex.toString());
							ex.printStackTrace();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						try {
							// A full page means more may exist. With 40 rows loaded and stopIndex
							// 40, stopIndex becomes 60 and rows from 0 to 60 are requested again;
							// with 35 rows the server returned fewer than asked, so the "no more"
							// toast is shown.
							if (otherWishesJsonArray.length() >= stopIndex) {
								stopIndex += REFRESH_STEP;
								runGetOtherWishListTask();
							} else {
								Toast.makeText(
										AllWishActivity.this,
										getString(R.string.MyAllWishesActivity_no_more_wishes),
										Toast.LENGTH_SHORT).show();
								// Still queried, so that its reply (145 or 146) ends the pull
								// animation.
								runGetOtherWishListTask();
							}
						} catch (Exception ex) {
							Log.i("lihe", "异常：" + ex.toString());
							// Ends the pull animation directly when starting the query threw.
							pullRefAddListOtherWish.onRefreshComplete();
							ex.printStackTrace();
						}
					}
				});

		actualListView = pullRefAddListOtherWish.getRefreshableView();
		registerForContextMenu(actualListView);

		// 设置adapter
		adapter = new WishListAdapter();
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setSelector(R.drawable.listview_selector);
		// Tracks scroll state and toggles img_top by the first visible position.
		actualListView.setOnScrollListener(scrollListener);
		
		// Draws row 0 at once, before any query returns; with both arrays empty it shows the
		// add-wish prompt.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add-wish image in row 0 and the top-bar button both open AddWishActivity; its result
		// reloads one of the lists.
		case R.id.iv_null_wishes:
		case R.id.ll_right_image:// 点击增加按钮
			Intent addIntent = new Intent();
			addIntent.setClass(AllWishActivity.this, AddWishActivity.class);
			startActivityForResult(addIntent, RESULT_ADD_WISHES);
			break;
		case R.id.et_title_text_ll:// 点击更多按钮
			Intent moreWishIntent = new Intent();
			moreWishIntent.setClass(AllWishActivity.this,
					MyAllWishesActivity.class);
			startActivityForResult(moreWishIntent, RESULT_ADD_WISHES);
			break;
		case R.id.iv_praise_image:
			// Same like logic as row 0's like area, using the own wish's walId kept in wishId.
			if (myIsReply.contains("YES")) {
				wishToast();
			} else {
				ProgressDialogOperate.showProgressDialog(AllWishActivity.this,
						wishHandler);
				runCommentWishTask(wishId);
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_submit:
			// Text that is empty after trimming is rejected with a toast; otherwise it goes to
			// commentWalId, addressed to userId.
			if (etNewComment.getText().toString().trim().length() > 0){
				runCommentInfoWishTask(commentWalId, etNewComment.getText().toString().trim(),userId);
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.ConmmentIsNull), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_top:
			// Resets the outer view's scroll and jumps the list to row 0, then falls through to
			// default, which does nothing.
			pullRefAddListOtherWish.scrollTo(0, 0);
			actualListView.setSelection(0);
		default:
			break;
		}
	}

	
	/**
	 * Opening clears earlier text, resets the hint to the generic prompt, shows the keyboard and
	 * closes the face view, so callers that reply to a person must set their own hint afterwards.
	 * Closing hides the keyboard if the input method is active, then hides the panel.
	 */
	private void setCommentVisible(boolean isVisible) {
		if (isVisible) {
			llComment.setVisibility(View.VISIBLE);
			etNewComment.setFocusable(true);
			etNewComment.requestFocus();
			etNewComment.setText("");
			// Grey hint through HTML font markup, with the prompt text from resources.
			etNewComment.setHint(Html.fromHtml("<font color=#9b9b9b>" + getString(R.string.comment_input_wish)
					+ "</font> "));
			//弹出键盘
			InputMethodManager imm = (InputMethodManager)   
			        getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.showSoftInput(etNewComment, 0);
			
			faceRelativeLayout.hideFaceView();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
			if (imm.isActive())
			{   
			   //隐藏键盘
				imm.hideSoftInputFromWindow(etNewComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
			}
			llComment.setVisibility(View.GONE);
		}
	}

	/**
	 * The ItemTag.type of each row kind in the adapter.
	 */
	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_MyWishes = 1;
		public static final int TYPE_OTHER_WISHES = 2;
	}

	/**
	 * Stored as each row view's tag. type tells isTypeCorrect which layout the view was built for;
	 * item holds the other-wish holder for reuse, while header tags leave it null and use
	 * myWishView.
	 */
	private class ItemTag {
		int type;
		WishItemView item;
	}

	/**
	 * One displayed comment line. A null replyToUserName marks the added "more" line;
	 * replyToUserId holds the comment author's id and becomes the target when that line is tapped.
	 */
	private class CommentInfo {
		String replyUserName;
		String replyToUserName;
		String replyToUserId;
		SpannableString comment;
	}

	/**
	 * 最上面的包含用户头像和按钮的那一项
	 * 
	 * 对应的界面为view_wish_title.xml布局
	 * 
	 */
	private class MyWishView {

		// 标题
		LinearLayout item_add_all_wishs;// 上部，出现无心愿或者我的心愿的下部
		ImageView user_image;// 用户头像
		TextView shop_name;// 用户名称
		TextView wishContent;// 用户心愿内容
		TextView wishDate;// 用户心愿日期
		TextView wishLickCount;// 点赞数目
		ImageView wishLike;// 点赞按钮
		ImageView ll_null_wishes;// 进行添加新心愿按钮
		LinearLayout llItemWishs;// 进入详情的按钮
		TextView moreTextView;// 更多按钮
		TextView tv_add_new_wish;// 添加新心愿文字

		// 图像部分：三张图片
		ImageView wishPic1;
		ImageView wishPic2;
		ImageView wishPic3;
		// 赞布局
		LinearLayout likeLinearLayout;
		// 整个收藏评论布局
		LinearLayout bottomLinearLayout;
		// 评论布局
		LinearLayout commentLinearLayout;
		// 评论图标
		ImageView ivComment;
		// 评论数量
		TextView tvComment;
		LinearLayout llCommentInfo;
		/**
		 * Eleven TextViews in layout order, tv_comment_info1 to tv_comment_info11: up to ten
		 * comments plus the "more" line.
		 */
		List<TextView> lstTvComment;
	}

	/**
	 * 其他人心愿列表里单项item View
	 * 
	 */
	private class WishItemView {

		// 标题
		ImageView user_image;// 用户头像
		TextView user_name;// 用户名称
		TextView content;// 用户心愿内容

		// 图像部分：三张图片
		ImageView picGridView;
		ImageView picGridView2;
		ImageView picGridView3;

		// 赞布局
		LinearLayout likeLinearLayout;
		// 整个收藏评论布局
		LinearLayout bottomLinearLayout;
		// 评论布局
		LinearLayout commentLinearLayout;
		TextView wishDate;// 用户心愿日期
		TextView allPraiseCount;// 赞数目
		ImageView allPraiseImage;// 赞按钮
		// 评论图标
		ImageView ivComment;
		// 评论数量
		TextView tvComment;

		/**
		 * Clickable details area of the row.
		 */
		LinearLayout llItemWishs;

		LinearLayout llCommentInfo;
		/**
		 * Same eleven comment slots as MyWishView.lstTvComment.
		 */
		List<TextView> lstTvComment;
	}

	/**
	 * 数据适配器
	 * 
	 */
	private class WishListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the own-wish header at position 0, so an empty other-wishes list
			// still gives a count of 1.
			return otherWishesJsonArray.length() + 1;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// Indexes otherWishesJsonArray with the position as given, without the header
				// offset getView applies; an index with no element throws JSONException, which is
				// caught, and null is returned.
				jsonObject = otherWishesJsonArray.getJSONObject(position);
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
			// 开始计算每个Item的布局
			if (position == 0) {
				// Row 0 is always the own-wish header; list row n shows other wish n-1, e.g. row 3
				// binds element 2 of otherWishesJsonArray.
				convertView = addMyWishedView(convertView);
			} else {
				convertView = addWishes(position - 1, convertView);
			}
			return convertView;

		}

		/**
		 * 设置没有心愿view
		 */
		private void initNullMyWishes(boolean isNullMyWishes) {
			// 初始化对于没有心愿的提示View
			if (isNullMyWishes) {
				// Either the add-wish image or the wish content area is visible, never both.
				myWishView.ll_null_wishes.setVisibility(View.VISIBLE);
				myWishView.item_add_all_wishs.setVisibility(View.GONE);
			} else {
				myWishView.ll_null_wishes.setVisibility(View.GONE);
				myWishView.item_add_all_wishs.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 添加我的心愿view
		 * 
		 * @param convertView
		 */
		@SuppressLint("NewApi")
		private View addMyWishedView(View convertView) {
			// A recycled view is reused only if its tag marks it as a header; otherwise the header
			// layout is inflated and its widgets go into the single shared myWishView, so those
			// fields point at the most recently inflated header.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_MyWishes)) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_wish_title, null);

				// 标题
				myWishView.ll_null_wishes = (ImageView) convertView
						.findViewById(R.id.iv_null_wishes);
				myWishView.ll_null_wishes.setOnClickListener(AllWishActivity.this);

				myWishView.llItemWishs = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_details);

				myWishView.item_add_all_wishs = (LinearLayout) convertView
						.findViewById(R.id.ll_item_add_all_wishs);

				myWishView.tv_add_new_wish = (TextView) convertView
						.findViewById(R.id.tv_add_new_wish);
			
				myWishView.moreTextView = (TextView) convertView
						.findViewById(R.id.tv_wish_more);
				
				myWishView.moreTextView.setVisibility(View.VISIBLE);
				myWishView.user_image = (ImageView) convertView
						.findViewById(R.id.iv_user_image);

				myWishView.shop_name = (TextView) convertView
						.findViewById(R.id.tv_wishs_shop_name);

				myWishView.wishContent = (TextView) convertView
						.findViewById(R.id.tv_wishs_desc);

				myWishView.wishDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				myWishView.wishLickCount = (TextView) convertView
						.findViewById(R.id.tv_praise_count);

				myWishView.wishLike = (ImageView) convertView
						.findViewById(R.id.iv_praise_image);

				// 图像：三个图片
				myWishView.wishPic1 = (ImageView) convertView
						.findViewById(R.id.gv_images);
				myWishView.wishPic1.setScaleType(ScaleType.CENTER_CROP);

				myWishView.wishPic2 = (ImageView) convertView
						.findViewById(R.id.gv_images_two);
				myWishView.wishPic2.setScaleType(ScaleType.CENTER_CROP);

				myWishView.wishPic3 = (ImageView) convertView
						.findViewById(R.id.gv_images_three);
				myWishView.wishPic3.setScaleType(ScaleType.CENTER_CROP);

				// 设置收藏/评论
				myWishView.likeLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_praise_count);
				myWishView.bottomLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_bottom_info);

				myWishView.commentLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_comment);
				myWishView.ivComment = (ImageView) convertView
						.findViewById(R.id.iv_comment);
				myWishView.tvComment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				myWishView.llCommentInfo = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_comment_info);
				myWishView.llCommentInfo.setVisibility(View.GONE);
				// Eleven slots, one more than COMMENTCOUNT, leaving room for the "more" line.
				int[] ids = new int[] { R.id.tv_comment_info1,
						R.id.tv_comment_info2, R.id.tv_comment_info3,
						R.id.tv_comment_info4, R.id.tv_comment_info5,
						R.id.tv_comment_info6, R.id.tv_comment_info7,
						R.id.tv_comment_info8, R.id.tv_comment_info9,
						R.id.tv_comment_info10, R.id.tv_comment_info11 };
				List<TextView> lstTV = new ArrayList<TextView>();
				for (int i = 0; i < ids.length; i++) {
					TextView tvComm = (TextView) convertView
							.findViewById(ids[i]);
					lstTV.add(tvComm);
				}
				myWishView.lstTvComment = lstTV;
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MyWishes;
				// Header tags carry no holder; binding goes through myWishView instead.
				convertView.setTag(tag);
			}
			// 判断是否存在心愿
			if (myWishesJsonArray.length() <= 0) {
				// An empty own-wish list shows only the add prompt and skips all the binding
				// below.
				initNullMyWishes(true);
			} else {
				initNullMyWishes(false);

				// Row 0 gets its own background color to set it apart from other wishes.
				myWishView.item_add_all_wishs.setBackgroundColor(getResources().getColor(R.color.my_wish));
				// 赞的点击效果
				myWishView.likeLinearLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// myIsReply is read at click time, so it reflects the last header
								// bind.
								if (myIsReply.contains("YES")) {
									wishToast();
								} else {
									ProgressDialogOperate
											.showProgressDialog(
													AllWishActivity.this,
													wishHandler);
									runCommentWishTask(wishId);
								}
							}
						});

				// The shop name and the "more" text both open the user's full wish list.
				View.OnClickListener moreWishesClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent moreWishIntent = new Intent();
						moreWishIntent.setClass(AllWishActivity.this,
								MyAllWishesActivity.class);
						startActivityForResult(moreWishIntent,
								RESULT_ADD_WISHES);
					}
				};

				myWishView.shop_name.setOnClickListener(moreWishesClickListener);

				myWishView.moreTextView
						.setOnClickListener(moreWishesClickListener);

				try {
					Log.i("lihe", "myWishesJsonArray:" + myWishesJsonArray.length());

					if (myWishesJsonArray.length() > 0) {// 说明有
						Log.i("zzzz", ">0" );
						// Only the first element of the own-wish list is shown; the fields below
						// are read from a copy passed through StringUtils.disposeQuotation.
						JSONObject jsonOld = myWishesJsonArray.getJSONObject(0);
						JSONObject json = new JSONObject(
								StringUtils.disposeQuotation(jsonOld.toString()));
						
						// Each getString here throws JSONException if its key is missing; that
						// lands in the catch at the end, which blanks the header.
						myIsReply = json.getString("IsReply");
						if ("YES".equals(myIsReply)) {// 该心愿已点赞
							myWishView.wishLike
									.setImageResource(R.drawable.wish_praise_pressed);
						} else {
							myWishView.wishLike
									.setImageResource(R.drawable.ic_wish_praise);
						}
						String replayCount = json.getString("replyCount");
						myWishView.tvComment.setText(" " + replayCount);
						wishId = json.getString("walId");
						json.getString("ownerId");
						final String storeName = json.getString("StoreName");
						final String content = json.getString("content");
						final String createTime = json.getString("createTime");
						final String likeCount = json.getString("likeCount");
						final String storeImage = json.getString("StoreLogo");
						myWishView.shop_name.setText(storeName);
						myWishView.wishContent.setText(StringUtils
								.getOrginSign(mContext, content));
						// Empty content hides the text view instead of leaving a blank line.
						if (!content.equals(null) && !content.equals("")) {
							myWishView.wishContent.setVisibility(View.VISIBLE);
						} else {
							myWishView.wishContent.setVisibility(View.GONE);
						}
						// Parsed with the legacy Date(String) constructor, which throws
						// IllegalArgumentException on text it cannot parse; the catch(Exception)
						// below handles that too.
						Date d = new Date(createTime);
						long when = d.getTime();

						myWishView.wishDate.setText(DateManage
								.formatTimeString(AllWishActivity.this, when));
						myWishView.wishLickCount.setText(likeCount);

						myWishView.bottomLinearLayout.setVisibility(View.VISIBLE);
						// 用户头像
						myWishView.user_image.setVisibility(View.VISIBLE);
						myWishView.user_image.setTag(storeImage);
						// The store logo loads with rounding; the view's tag is set to the URL
						// before the load starts.
						DownloadImageFile downloadImageFile = new DownloadImageFile(
								640, 320);
						downloadImageFile.setRoundedTag(true);
						downloadImageFile.reflash_tag = true;
						downloadImageFile.storelogo_tag = true;
						downloadImageFile.loadimage(myWishView.user_image,
								storeImage, null, true);

						myWishView.moreTextView.setEnabled(true);
						// Slot visibility by image count: 0 hides all three; 1 or 2 keep the
						// unused slots INVISIBLE so the shown ones keep their width; 3 shows all.
						// More than 3 leaves visibility as it was, and only the first three are
						// loaded.
						final JSONArray path = json.getJSONArray("images");
						// 图片
						if (path.length() == 0) {
							myWishView.wishPic1.setVisibility(View.GONE);
							myWishView.wishPic2.setVisibility(View.GONE);
							myWishView.wishPic3.setVisibility(View.GONE);
						} else if (path.length() == 1) {
							myWishView.wishPic1.setVisibility(View.VISIBLE);
							myWishView.wishPic2.setVisibility(View.INVISIBLE);
							myWishView.wishPic3.setVisibility(View.INVISIBLE);
						} else if (path.length() == 2) {
							myWishView.wishPic1.setVisibility(View.VISIBLE);
							myWishView.wishPic2.setVisibility(View.VISIBLE);
							myWishView.wishPic3.setVisibility(View.INVISIBLE);
						} else if (path.length() == 3) {
							myWishView.wishPic1.setVisibility(View.VISIBLE);
							myWishView.wishPic2.setVisibility(View.VISIBLE);
							myWishView.wishPic3.setVisibility(View.VISIBLE);
						}

						// 清理残留的背景图片
						Drawable d1 = myWishView.wishPic1.getBackground();
						// Detaching the old background's callback and dropping it clears an image
						// left from an earlier bind of this view before the new downloads start.
						if (d1 != null) {
							d1.setCallback(null);
						}
						myWishView.wishPic1.destroyDrawingCache();
						myWishView.wishPic1.setBackgroundDrawable(null);

						d1 = myWishView.wishPic2.getBackground();
						if (d1 != null) {

							d1.setCallback(null);

						}
						myWishView.wishPic2.destroyDrawingCache();
						myWishView.wishPic2.setBackgroundDrawable(null);

						d1 = myWishView.wishPic3.getBackground();
						if (d1 != null) {
							d1.setCallback(null);
						}
						myWishView.wishPic3.destroyDrawingCache();
						myWishView.wishPic3.setBackgroundDrawable(null);

						// 在这里开始获取图片
						for (int i = 0; i < path.length(); i++) {
							// The index and the full images JSON are captured for the preview
							// screen, which opens at the tapped picture.
							String locationString = i + "";
							String jsonArryString = path.toString();

							final String filepath = path.getJSONObject(i)
									.getString("ThumbnailWebPath");
							final DownloadImageFile picDownloader = new DownloadImageFile(
									640, 320);
							picDownloader.reflash_tag = false;

							OnClickListener picClickListener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent picIntent = new Intent();
									picIntent
											.setClass(AllWishActivity.this, PreviewPicActivity.class);
									picIntent.putExtra("location",
											locationString);
									picIntent.putExtra("pathArray",
											jsonArryString);
									startActivity(picIntent);
								}
							};

							// The index picks the slot; index 3 and beyond fall to default and are
							// not shown.
							switch (i) {
							case 0:
								// 加载图片
								myWishView.wishPic1.setTag(filepath);
								picDownloader.loadimageFit(
										myWishView.wishPic1, filepath, null);
								myWishView.wishPic1
										.setOnClickListener(picClickListener);
								break;
							case 1:
								myWishView.wishPic2.setTag(filepath);
								picDownloader.loadimageFit(
										myWishView.wishPic2, filepath, null);
								myWishView.wishPic2
										.setOnClickListener(picClickListener);
								break;
							case 2:
								myWishView.wishPic3.setTag(filepath);
								picDownloader.loadimageFit(
										myWishView.wishPic3, filepath, null);
								myWishView.wishPic3
										.setOnClickListener(picClickListener);
								break;
							default:
								break;
							}
						}

						// 评论
						myWishView.commentLinearLayout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Comment on the wish itself uses target "0"; getItemY
										// runs after the panel is shown so the layout listener
										// starts from fresh positions.
										commentWalId = wishId;
										userId = "0";
										setCommentVisible(true);
										getItemY(arg0);
									}
								});

						// 整个item的点击事件
						myWishView.llItemWishs
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// The details screen gets the wish's fields, the images
										// JSON, walId, the activity's storeId and myIsReply as of
										// the click.
										openCommentActivity(storeName, content,
												createTime, likeCount,
												storeImage, path.toString(),
												wishId, storeId, replayCount,
												myIsReply);
									}
								});

						// 查看头像详情
						myWishView.user_image
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openCommentActivity(storeName, content,
												createTime, likeCount,
												storeImage, path.toString(),
												wishId, storeId, replayCount,
												myIsReply);
									}
								});

						// 添加评论
						String myComments = json.getString("comments");
						// comments arrives as a JSON string inside the row and is parsed
						// separately.
						JSONArray myCommentArray = new JSONArray(myComments);
						boolean hasComment = false;
						if (myCommentArray.length() == 0) {
							// No comments: hide every slot and return early, since the rest of the
							// header is already bound.
							myWishView.llCommentInfo.setVisibility(View.GONE);
							setCommentTextViewGone(0, myWishView.lstTvComment);
							return convertView;
						}
						// Cleared, so a header without type-0 comments leaves myComment null.
						if (myComment != null) {
							myComment = null;
						}
						// Only entries with replyType "0" are displayed; this first pass only
						// checks whether any exist.
						for (int i = 0; i < myCommentArray.length(); i++) {
							JSONObject myCommentObj = myCommentArray
									.getJSONObject(i);
							if (myCommentObj.getString("replyType")
									.equals("0")) {
								hasComment = true;
								break;
							}
						}
						if (hasComment) {
							myComment = new ArrayList<CommentInfo>();
							myWishView.llCommentInfo.setVisibility(View.VISIBLE);
							for (int i = 0; i < myCommentArray.length(); i++) {
								JSONObject myCommentObj = myCommentArray
										.getJSONObject(i);
								if (!myCommentObj.getString("replyType")
										.equals("0")) {
									continue;
								}
								String comment = myCommentObj
										.getString("replyContent");
								CommentInfo myCommentInfo = new CommentInfo();
								myCommentInfo.replyUserName = myCommentObj
										.getString("replyUserName");
								myCommentInfo.replyToUserName = myCommentObj
										.getString("replyToUserName");
								myCommentInfo.comment = StringUtils
										.getOrginSign(mContext, comment);
								// The author's id, taken from replyUserId, becomes the reply
								// target when this line is tapped.
								myCommentInfo.replyToUserId = myCommentObj
										.getString("replyUserId");
								myComment.add(myCommentInfo);
							}
						} else {
							myWishView.llCommentInfo.setVisibility(View.GONE);
							setCommentTextViewGone(0, myWishView.lstTvComment);
						}
						if (hasComment) {
							// 评论数达到上限时追加“更多”项
							if (myComment.size() == COMMENTCOUNT) {
								CommentInfo myCommentInfo = new CommentInfo();
								myCommentInfo.replyUserName = "";
								myCommentInfo.replyToUserName = null;
								myCommentInfo.comment = new SpannableString(
										getString(R.string.comment_more_new));
								myCommentInfo.replyToUserId = "";
								myComment.add(myCommentInfo);
							}
							// Each entry makes its slot visible; the slots after the last entry
							// are hidden afterwards.
							for (int i = 0; i < myComment.size(); i++) {
								myWishView.lstTvComment.get(i)
										.setVisibility(View.VISIBLE);
								// The "more" line opens the details screen with the same values as
								// the header's details area.
								if (myComment.get(i).replyToUserName == null) {
									myWishView.lstTvComment
											.get(i)
											.setText(
													Html.fromHtml("<font color=#0000FF>"
															+ myComment.get(i).comment
															+ "</font> "));
									myWishView.lstTvComment.get(i)
											.setOnClickListener(
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															openCommentActivity(
																	storeName,
																	content,
																	createTime,
																	likeCount,
																	storeImage,
																	path.toString(),
																	wishId,
																	storeId,
																	replayCount,
																	myIsReply);
														}
													});
								} else {
									// An empty replyToUserName is a plain comment, shown as
									// "name:" plus the text with the name colored; for "Li:"
									// characters 0 to 2 are colored.
									if (myComment.get(i).replyToUserName
											.length() <= 0) {
										SpannableStringBuilder ss = new SpannableStringBuilder(
												myComment.get(i).replyUserName
														+ ":");
										ss.setSpan(
												new ForegroundColorSpan(
														mContext.getResources()
																.getColor(
																		R.color.AllWishActivity_wish_reply)),
												0,
												myComment.get(i).replyUserName
														.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										ss.append(myComment.get(i).comment);
										myWishView.lstTvComment.get(i).setText(
												ss);
									} else {
										// A reply is shown as author, comment_reply, target and
										// ":" before the text. The first span colors the author;
										// the second starts at author length + 2, which lines up
										// with the target only when comment_reply is two
										// characters, and runs through the colon. For author "Li"
										// and target "Wang" the spans are 0..2 and 4..9.
										SpannableStringBuilder ss = new SpannableStringBuilder(
												myComment.get(i).replyUserName
														+ getString(R.string.comment_reply)
														+ myComment
																.get(i).replyToUserName
														+ ":");
										ss.setSpan(
												new ForegroundColorSpan(
														mContext.getResources()
																.getColor(
																		R.color.AllWishActivity_wish_reply)),
												0,
												myComment.get(i).replyUserName
														.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										ss.setSpan(
												new ForegroundColorSpan(
														mContext.getResources()
																.getColor(
																		R.color.AllWishActivity_wish_reply)),
												myComment.get(i).replyUserName
														.length()
														+ 2,
												myComment.get(i).replyUserName
														.length()
														+ 2
														+ myComment
																.get(i).replyToUserName
																.length() + 1,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										ss.append(myComment.get(i).comment);
										myWishView.lstTvComment.get(i).setText(
												ss);
									}
									// Tapping a comment line replies to its author; the hint is
									// set after setCommentVisible, which would otherwise reset it
									// to the generic prompt.
									final String toUserId = myComment
											.get(i).replyToUserId;
									final String replyUserName = myComment
											.get(i).replyUserName;
									myWishView.lstTvComment
											.get(i)
											.setOnClickListener(
													new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															commentWalId = wishId;
															userId = toUserId;
															setCommentVisible(true);
															getItemY(v);
															etNewComment
																	.setHint(Html
																			.fromHtml("<font color=#9b9b9b>"
																					+ getString(R.string.comment_reply)
																					+ replyUserName
																					+ ":</font> "));
														}
													});
								}
							}
							// Hides the slots after the last entry; four entries hide slots 4
							// through 10.
							setCommentTextViewGone(myComment.size(),
									myWishView.lstTvComment);
						}
					} else {
						myWishView.wishPic1.setVisibility(View.GONE);
						myWishView.wishPic2.setVisibility(View.GONE);
						myWishView.wishPic3.setVisibility(View.GONE);
						myWishView.shop_name.setText("");
						myWishView.user_image.setVisibility(View.GONE);
						myWishView.wishContent.setText("");
						myWishView.wishDate.setText("");
						myWishView.wishLickCount.setText("");
						myWishView.bottomLinearLayout.setVisibility(View.GONE);
						myWishView.moreTextView.setEnabled(false);
						myWishView.moreTextView.setTextColor(Color.GRAY);
					}
				} catch (Exception ex) {
					// Any exception while binding, from JSON or date parsing, blanks the header,
					// hides comments and removes the click handlers on the details area and the
					// logo.
					ex.printStackTrace();
					myWishView.shop_name.setText("");
					myWishView.wishContent.setText("");
					myWishView.wishDate.setText("");
					myWishView.wishLickCount.setText("");
					myWishView.user_image.setVisibility(View.GONE);
					myWishView.wishPic1.setVisibility(View.GONE);
					myWishView.wishPic2.setVisibility(View.GONE);
					myWishView.wishPic3.setVisibility(View.GONE);
					myWishView.bottomLinearLayout.setVisibility(View.GONE);
					myWishView.llCommentInfo.setVisibility(View.GONE);
					myWishView.llItemWishs.setOnClickListener(null);
					myWishView.user_image.setOnClickListener(null);
				}
			}

			return convertView;
		}

		/**
		 * 判断转入的View和Type是否一致
		 * 
		 * @param convertView
		 *            传入的view
		 * @param type
		 *            判断的类型
		 * 
		 * @return 如果不一致，则返回false
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			// False for a null view or one without a tag; otherwise compares the ItemTag type.
			if (convertView

			== null || convertView.getTag() == null) {
				return false;
			} else {

				ItemTag tag = (ItemTag) convertView.getTag();

				if (tag.type == type) {
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * Joins fileWebPath of up to the first three images with ";", e.g. two images give
		 * "a.jpg;b.jpg". An empty array throws at index 0 and "" is returned; a failure at a later
		 * index returns the paths joined before it.
		 */
		private String getPicsPath(JSONArray path) {
			String pic = "";
			try {
				pic = path.getJSONObject(0).getString("fileWebPath");
				if (path.length() > 1) {
					pic = pic
							+ ";"
							+ path.getJSONObject(1).getString("fileWebPath");
				}
				if (path.length() > 2) {
					pic = pic
							+ ";"
							+ path.getJSONObject(2).getString("fileWebPath");
				}
				return pic;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return pic;
		}

		/**
		 * Builds a spacer row tagged TYPE_BLANK, full width (-1 is MATCH_PARENT) and as tall as
		 * viewTop's last measured height, which is 0 if viewTop was never measured. A recycled
		 * view already tagged blank is returned unchanged.
		 */
		private View addTopBlankItem(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {

				// 增加控制视图位置的视图
				View view = new View(mContext);

				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						-1, viewTop.getMeasuredHeight());
				view.setLayoutParams(params);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_BLANK;
				view.setTag(tag);
				return view;
			}
			return convertView;

		}

		/**
		 * Hides slots startIndex through COMMENTCOUNT inclusive, i.e. up to index 10 of the
		 * eleven; startIndex 0 hides all. The parameter hides the startIndex field inside this
		 * method.
		 */
		private void setCommentTextViewGone(int startIndex,
				List<TextView> lstTvComment) {
			for (int i = startIndex; i < COMMENTCOUNT + 1; i++) {
				lstTvComment.get(i).setVisibility(View.GONE);
			}
		}

		/**
		 * Binds the other wish at position, already shifted past the header, into a recycled or
		 * new row. Unlike the header, each row keeps a WishItemView holder in its tag, so widgets
		 * are looked up once per inflate. Only JSONException is caught; on one, the row keeps
		 * whatever it showed before.
		 */
		private View addWishes(final int position, View convertView) {

			WishItemView itemView = null;

			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_OTHER_WISHES)) {
				itemView = new WishItemView();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_all_wishs, null);
				itemView.llItemWishs = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_details);

				// 标题
				itemView.user_image = (ImageView) convertView
						.findViewById(R.id.iv_user_image);

				itemView.user_name = (TextView) convertView
						.findViewById(R.id.tv_wishs_shop_name);

				itemView.content = (TextView) convertView
						.findViewById(R.id.tv_wishs_desc);

				// 图像：三个图片
				itemView.picGridView = (ImageView) convertView
						.findViewById(R.id.gv_images);
				itemView.picGridView.setScaleType(ScaleType.CENTER_CROP);
				itemView.picGridView2 = (ImageView) convertView
						.findViewById(R.id.gv_images_two);
				itemView.picGridView2.setScaleType(ScaleType.CENTER_CROP);
				itemView.picGridView3 = (ImageView) convertView
						.findViewById(R.id.gv_images_three);
				itemView.picGridView3.setScaleType(ScaleType.CENTER_CROP);
				// 设置收藏/评论
				itemView.likeLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_praise_count);
				itemView.bottomLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_bottom_info);
				itemView.commentLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_comment);
				itemView.wishDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				itemView.allPraiseCount = (TextView) convertView
						.findViewById(R.id.tv_praise_count);
				itemView.allPraiseImage = (ImageView) convertView
						.findViewById(R.id.iv_praise_image);
				itemView.ivComment = (ImageView) convertView
						.findViewById(R.id.iv_comment);
				itemView.tvComment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				itemView.llCommentInfo = (LinearLayout) convertView
						.findViewById(R.id.ll_wish_comment_info);
				itemView.llCommentInfo.setVisibility(View.GONE);
				int[] ids = new int[] { R.id.tv_comment_info1,
						R.id.tv_comment_info2, R.id.tv_comment_info3,
						R.id.tv_comment_info4, R.id.tv_comment_info5,
						R.id.tv_comment_info6, R.id.tv_comment_info7,
						R.id.tv_comment_info8, R.id.tv_comment_info9,
						R.id.tv_comment_info10, R.id.tv_comment_info11 };
				List<TextView> lstTV = new ArrayList<TextView>();
				for (int i = 0; i < ids.length; i++) {
					TextView tvComm = (TextView) convertView
							.findViewById(ids[i]);
					lstTV.add(tvComm);
				}
				itemView.lstTvComment = lstTV;
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_OTHER_WISHES;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				// Reused view: take its holder instead of looking the widgets up again.
				itemView = tag.item;
			}

			try {
				final JSONObject json;
				JSONObject jsonOld = otherWishesJsonArray.getJSONObject(position);
				// Read from a copy passed through StringUtils.disposeQuotation, as in the header.
				json = new JSONObject(StringUtils.disposeQuotation(jsonOld
						.toString()));
				final String userName = json.getString("StoreName");
				final String content = json.getString("content");
				final String wallid = json.getString("walId");
				final String isReply = json.getString("IsReply");
				// ownerId identifies the wish's store and is passed when opening that store's
				// list.
				final String storeIdString = json.getString("ownerId");
				if ("YES".equals(isReply)) {// 该心愿已点赞
					itemView.allPraiseImage
							.setImageResource(R.drawable.wish_praise_pressed);
				} else {
					itemView.allPraiseImage
							.setImageResource(R.drawable.ic_wish_praise);
				}
				String oldstoreImage = json.getString("StoreLogo");
				int index = oldstoreImage.lastIndexOf("http:");
				final String storeImage = index >= 0 ? oldstoreImage.substring(index) : oldstoreImage;
				itemView.user_name.setText(userName);
				// Opens MyAllWishesActivity for that store with isMyWish false, under the same
				// request code as the own list.
				itemView.user_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent moreWishIntent = new Intent();
						moreWishIntent.putExtra("storeName", userName);
						moreWishIntent.putExtra("storeId", storeIdString);
						moreWishIntent.putExtra("isMyWish", false);
						moreWishIntent.setClass(AllWishActivity.this,
								MyAllWishesActivity.class);
						startActivityForResult(moreWishIntent,
								RESULT_ADD_WISHES);
					}
				});

				itemView.content.setText(StringUtils.getOrginSign(mContext,
						content));
				// 内容
				if (!content.equals(null) && !content.equals("")) {
					itemView.content.setVisibility(View.VISIBLE);
				} else {
					itemView.content.setVisibility(View.GONE);
				}
				itemView.bottomLinearLayout.setVisibility(View.VISIBLE);
				// 赞的点击效果
				itemView.likeLinearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Like handlers capture this row's isReply and wallid, so a tap acts on
						// the wish as it was bound; "YES" only shows a toast.
						if (isReply.contains("YES")) {
							wishToast();
						} else {
							ProgressDialogOperate
									.showProgressDialog(AllWishActivity.this,
											wishHandler);
							runCommentWishTask(wallid);
						}
					}
				});

				// 用户头像
				// 清理残留的背景图片
				Drawable user_gv = itemView.user_image.getBackground();
				// Clears a logo left from an earlier bind before the new one is chosen.
				if (user_gv != null) {
					user_gv.setCallback(null);
				}
				itemView.user_image.destroyDrawingCache();
				itemView.user_image.setBackgroundDrawable(null);

				// Logo URLs without ".jpg" get the bundled default image; the others download with
				// rounding.
				if (storeImage != null && !storeImage.contains(".jpg")) {
					itemView.user_image
							.setBackgroundResource(R.drawable.common_defult_logo2);
				} else {
					final DownloadImageFile downloadImageFile = new DownloadImageFile(
							640, 320);
					downloadImageFile.setRoundedTag(true);
					downloadImageFile.reflash_tag = true;
					downloadImageFile.storelogo_tag = true;
					itemView.user_image.setTag(storeImage);
					downloadImageFile.loadimage(itemView.user_image,
							storeImage, null);
				}

				// Same value as wallid, read again for the detail and comment handlers.
				final String wishId = json.getString("walId");
				final String createTime = json.getString("createTime");
				final String likeCount = json.getString("likeCount");
				// Legacy Date(String) parsing throws IllegalArgumentException on text it cannot
				// parse; that type passes through this method's JSONException catch.
				Date d = new Date(createTime);
				long when = d.getTime();
				itemView.wishDate.setText(DateManage.formatTimeString(
						AllWishActivity.this, when));
				itemView.allPraiseCount.setText(json.getString("likeCount"));

				final JSONArray path = json.getJSONArray("images");
				final String replayCount = json.getString("replyCount");
				itemView.tvComment.setText(" " + replayCount);

				// Same as the header: comment on this wish with target "0", then record the tap
				// position.
				itemView.commentLinearLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								commentWalId = wishId;
								userId = "0";
								setCommentVisible(true);
								getItemY(arg0);
								
							}
						});

				// 点击打开详情
				itemView.llItemWishs.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// openOtherCommentActivity takes no store id argument; it sends the
						// activity's storeId field.
						openOtherCommentActivity(userName, content, createTime,
								likeCount, storeImage, path.toString(), wishId,
								replayCount, isReply);
					}
				});

				// 查看头像详情
				itemView.user_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openOtherCommentActivity(userName, content, createTime,
								likeCount, storeImage, path.toString(), wishId,
								replayCount, isReply);
					}
				});

				// 清理残留的背景图片
				Drawable d1 = itemView.picGridView.getBackground();
				// Drops backgrounds left from an earlier bind of this recycled row before slot
				// visibility and downloads are set.
				if (d1 != null) {
					d1.setCallback(null);
				}
				itemView.picGridView.destroyDrawingCache();
				itemView.picGridView.setBackgroundDrawable(null);

				d1 = itemView.picGridView2.getBackground();
				if (d1 != null) {

					d1.setCallback(null);

				}
				itemView.picGridView2.destroyDrawingCache();
				itemView.picGridView2.setBackgroundDrawable(null);

				d1 = itemView.picGridView3.getBackground();
				if (d1 != null) {
					d1.setCallback(null);
				}
				itemView.picGridView3.destroyDrawingCache();
				itemView.picGridView3.setBackgroundDrawable(null);

				// Same count-to-visibility rule as the header: INVISIBLE keeps the width of unused
				// slots, and more than three images changes nothing here.
				if (path.length() == 0) {
					itemView.picGridView.setVisibility(View.GONE);
					itemView.picGridView2.setVisibility(View.GONE);
					itemView.picGridView3.setVisibility(View.GONE);
				} else if (path.length() == 1) {
					itemView.picGridView.setVisibility(View.VISIBLE);
					itemView.picGridView2.setVisibility(View.INVISIBLE);
					itemView.picGridView3.setVisibility(View.INVISIBLE);
				} else if (path.length() == 2) {
					itemView.picGridView.setVisibility(View.VISIBLE);
					itemView.picGridView2.setVisibility(View.VISIBLE);
					itemView.picGridView3.setVisibility(View.INVISIBLE);
				} else if (path.length() == 3) {
					itemView.picGridView.setVisibility(View.VISIBLE);
					itemView.picGridView2.setVisibility(View.VISIBLE);
					itemView.picGridView3.setVisibility(View.VISIBLE);
				}

				// 加载图片
				for (int i = 0; i < path.length(); i++) {
					// Thumbnails are shown in the list; the whole array goes to PreviewPicActivity
					// together with the tapped index.
					final String filepath = path.getJSONObject(i).getString(
							"ThumbnailWebPath");
					final String locationString = i + "";
					final String jsonArryString = path.toString();
					final DownloadImageFile picDownloader = new DownloadImageFile(
							640, 320);
					picDownloader.reflash_tag = false;
					OnClickListener picClickListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent picIntent = new Intent();
							picIntent.setClass(AllWishActivity.this,
									PreviewPicActivity.class);
							picIntent.putExtra("location", locationString);
							picIntent.putExtra("pathArray", jsonArryString);
							startActivity(picIntent);
						}
					};
					switch (i) {
					case 0:
						// 加载图片

						d1 = itemView.picGridView.getBackground();
						if (d1 != null) {
							d1.setCallback(null);
						}
						itemView.picGridView.destroyDrawingCache();
						itemView.picGridView.setBackgroundDrawable(null);
						itemView.picGridView.setTag(filepath);
						picDownloader.loadimageFit(itemView.picGridView,
								filepath, null);
						itemView.picGridView.setOnClickListener(picClickListener);
						break;
					case 1:
						d1 = itemView.picGridView2.getBackground();
						if (d1 != null) {

							d1.setCallback(null);

						}
						itemView.picGridView2.destroyDrawingCache();
						itemView.picGridView2.setBackgroundDrawable(null);
						itemView.picGridView2.setTag(filepath);
						picDownloader.loadimageFit(itemView.picGridView2,
								filepath, null);
						itemView.picGridView2.setOnClickListener(picClickListener);
						break;
					case 2:
						d1 = itemView.picGridView3.getBackground();
						if (d1 != null) {
							d1.setCallback(null);
						}
						itemView.picGridView3.destroyDrawingCache();
						itemView.picGridView3.setBackgroundDrawable(null);
						itemView.picGridView3.setTag(filepath);
						picDownloader.loadimageFit(itemView.picGridView3,
								filepath, null);
						itemView.picGridView3.setOnClickListener(picClickListener);
						break;
					default:
						break;
					}
				}

				final TextView wishDate = itemView.wishDate;
				// The count and the icon carry the same like handler as likeLinearLayout.
				itemView.allPraiseCount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (isReply.contains("YES")) {
							wishToast();
						} else {
							ProgressDialogOperate
									.showProgressDialog(AllWishActivity.this,
											wishHandler);
							runCommentWishTask(wallid);
						}
					}
				});
				itemView.allPraiseImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isReply.contains("YES")) {
							wishToast();
						} else {
							ProgressDialogOperate
									.showProgressDialog(AllWishActivity.this,
											wishHandler);
							runCommentWishTask(wallid);
						}
					}
				});

				//添加评论
				String otherComments = json.getString("comments");
				// comments is a JSON string inside the row and is parsed on its own.
				JSONArray otherCommentArray = new JSONArray(otherComments);
				boolean hasComment = false;
				// otherComment is a shared field, rebuilt for each row bound; the click handlers
				// below copy what they need into finals, so later binds do not change them.
				if (otherComment != null) {
					otherComment = null;
				}
				otherComment = new ArrayList<CommentInfo>();
				if (otherCommentArray.length() == 0) {
					// No comments: hide every slot and return early, since the rest of the row is
					// already bound.
					if (!itemView.lstTvComment.isEmpty()) {
						setCommentTextViewGone(0, itemView.lstTvComment);
					}
					itemView.llCommentInfo.setVisibility(View.GONE);
					return convertView;
				}
				for (int i = 0; i < otherCommentArray.length(); i++) {
					JSONObject otherCommentObj = otherCommentArray
							.getJSONObject(i);
					if (otherCommentObj.getString("replyType").equals("0")) {
						hasComment = true;
						break;
					}
				}
				if (hasComment) {
					// Only replyType "0" entries are shown, in server order.
					for (int i = 0; i < otherCommentArray.length(); i++) {
						JSONObject otherCommentObj = otherCommentArray
								.getJSONObject(i);
						if (!otherCommentObj.getString("replyType").equals("0")) {
							continue;
						}
						String comment = otherCommentObj
								.getString("replyContent");
						CommentInfo otherCommentInfo = new CommentInfo();
						otherCommentInfo.replyUserName = otherCommentObj
								.getString("replyUserName");
						otherCommentInfo.replyToUserName = otherCommentObj
								.getString("replyToUserName");
						otherCommentInfo.comment = StringUtils.getOrginSign(
								mContext, comment);
						otherCommentInfo.replyToUserId = otherCommentObj
								.getString("replyUserId");
						otherComment.add(otherCommentInfo);
					}
				} else {
					// Comments exist but none of type "0", so the comment area is hidden.
					if (!itemView.lstTvComment.isEmpty()) {
						setCommentTextViewGone(0, itemView.lstTvComment);
					}
					itemView.llCommentInfo.setVisibility(View.GONE);
				}
				if (otherComment.size() > 0) {
					// Ten shown comments add the "more" line, filling the eleventh slot.
					if (otherComment.size() == COMMENTCOUNT) { // 评论数达到上限时追加“更多”项
						CommentInfo otherCommentInfo = new CommentInfo();
						otherCommentInfo.replyUserName = "";
						otherCommentInfo.replyToUserName = null;
						otherCommentInfo.comment = new SpannableString(
								getString(R.string.comment_more_new));
						otherCommentInfo.replyToUserId = "";
						otherComment.add(otherCommentInfo);
					}
					itemView.llCommentInfo.setVisibility(View.VISIBLE);
					for (int i = 0; i < otherComment.size(); i++) {
						itemView.lstTvComment.get(i).setVisibility(View.VISIBLE);
						if (otherComment.get(i).replyToUserName == null) {
							itemView.lstTvComment
									.get(i)
									.setText(
											Html.fromHtml("<font color=#0000FF>"
													+ otherComment.get(i).comment
													+ "</font> "));
							itemView.lstTvComment.get(i).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											openOtherCommentActivity(userName,
													content, createTime,
													likeCount, storeImage,
													path.toString(), wishId,
													replayCount, isReply);
										}
									});
						} else {
							if (otherComment.get(i).replyToUserName.length() <= 0) {
								SpannableStringBuilder ss = new SpannableStringBuilder(
										otherComment.get(i).replyUserName + ":");
								ss.setSpan(
										new ForegroundColorSpan(
												mContext.getResources()
														.getColor(
																R.color.AllWishActivity_wish_reply)),
										0,
										otherComment.get(i).replyUserName
												.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.append(otherComment.get(i).comment);
								itemView.lstTvComment.get(i).setText(ss);
							} else {
								// Same span offsets as the header's reply lines, with the +2 gap
								// for comment_reply.
								SpannableStringBuilder ss = new SpannableStringBuilder(
										otherComment.get(i).replyUserName
												+ getString(R.string.comment_reply)
												+ otherComment
														.get(i).replyToUserName
												+ ":");
								ss.setSpan(
										new ForegroundColorSpan(
												mContext.getResources()
														.getColor(
																R.color.AllWishActivity_wish_reply)),
										0,
										otherComment.get(i).replyUserName
												.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(
										new ForegroundColorSpan(
												mContext.getResources()
														.getColor(
																R.color.AllWishActivity_wish_reply)),
										otherComment.get(i).replyUserName
												.length()
												+ 2,
										otherComment.get(i).replyUserName
												.length()
												+ 2
												+ otherComment
														.get(i).replyToUserName
														.length() + 1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.append(otherComment.get(i).comment);
								itemView.lstTvComment.get(i).setText(ss);
							}
							final String toUserId = otherComment
									.get(i).replyToUserId;
							final String replyUserName = otherComment
									.get(i).replyUserName;
							itemView.lstTvComment
									.get(i)
									.setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													// Reply to the tapped comment's author; the hint
													// naming them is set after the panel opens.
													commentWalId = wishId;
													userId = toUserId;
													setCommentVisible(true);
													getItemY(v);
													etNewComment.setHint(Html.fromHtml("<font color=#9b9b9b>"
															+ getString(R.string.comment_reply)
															+ replyUserName
															+ ":</font> "));

												}
											});
						}
					}
					// Hides the slots after the last entry.
					setCommentTextViewGone(otherComment.size(),
							itemView.lstTvComment);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Shown instead of a like request when the wish is already liked.
	 */
	private void wishToast() {
		Toast.makeText(mContext, mContext.getString(R.string.IsReply),
				Toast.LENGTH_SHORT).show();
	}

	// 启动点赞任务
	private void runCommentWishTask(String wallId) {
		// Like request: params are wallId, empty text, "1" and target "0". It shares the
		// commentWishTask slot with text comments, so while any submit is pending a new one is not
		// started.
		if (commentWishTask == null) {
			commentWishTask = new CommentWishTask(mContext, wishHandler);
			String[] par = { wallId, "", "1", "0" };
			Log.i("lihe", "storeId:"+storeId);
			// Runs on AsyncTask's default executor, not threadPool. Setting tagFromComment after
			// execute still comes before the result, because wishHandler processes its message on
			// this main thread only after the current click returns.
			commentWishTask.execute(par);
			// 标志此时执行的任务不是从评论过来的
			tagFromComment = false;
		}
	}
	
	// 启动发表评论任务
		private void runCommentInfoWishTask(String wallId,String content,String toUserId) {
			// Text comment: params are wallId, the text after StringUtils.changeSign, "0" and the
			// target user id ("0" for the wish itself); same single slot as likes.
			if (commentWishTask == null) {
				commentWishTask = new CommentWishTask(mContext, wishHandler);
				String[] par = { wallId, StringUtils.changeSign(content), "0", toUserId };
				commentWishTask.execute(par);
				// 标志此时执行的任务是从评论过来的
				tagFromComment = true;
			}
		}

	/**
	 * 跳转到评论页面
	 * 
	 * @param wallId
	 */
	private void openAddCommentActivity(String wallId,
			String storeId) {
		// Opens AddCommentActivity for one wall with an empty replayInfo; a RESULT_OK with data
		// reloads both lists.
		Intent commentIntent = new Intent();
		commentIntent.putExtra("wallId", wallId);
		commentIntent.putExtra("storeId", storeId);
		commentIntent.putExtra("replayInfo", "");
		commentIntent.setClass(AllWishActivity.this, AddCommentActivity.class);
		startActivityForResult(commentIntent, RESULT_ADD_COMMENT);
	}

	/**
	 * 跳转到心愿详情页面
	 * 
	 * @param shopName
	 * @param content
	 * @param date
	 * @param likeCount
	 * @param storeImage
	 * @param path
	 * @param wishId
	 * @param storeId
	 * @param replayCount
	 * @param isReply
	 */
	private void openCommentActivity(String shopName, String content,
			String date, String likeCount, String storeImage, String path,
			String wishId, int storeId, String replayCount, String isReply) {
		// storeId is the int passed in and goes out as an int extra; the result comes back under
		// RESULT_BROWSE_WISH.
		Intent intent = new Intent();
		intent.putExtra("shop", shopName);
		intent.putExtra("content", content);
		intent.putExtra("date", date);
		intent.putExtra("likeCount", likeCount);
		intent.putExtra("storeImage", storeImage);
		intent.putExtra("path", path);
		intent.putExtra("wallid", wishId);
		intent.putExtra("storeId", storeId);
		intent.putExtra("commentCount", replayCount);
		intent.putExtra("reply", isReply);
		intent.setClass(mContext, WishDetailsActivity.class);
		startActivityForResult(intent, RESULT_BROWSE_WISH);
	}

	/**
	 * 跳转到心愿详情页面
	 * 
	 * @param shopName
	 * @param content
	 * @param date
	 * @param likeCount
	 * @param storeImage
	 * @param path
	 * @param wishId
	 * @param replayCount
	 * @param isReply
	 */
	private void openOtherCommentActivity(String shopName, String content,
			String date, String likeCount, String storeImage, String path,
			String wishId, String replayCount, String isReply) {
		// Same extras as openCommentActivity, with storeId taken from the field set by
		// runGetOtherWishListTask rather than from the row.
		Intent intent = new Intent();
		intent.putExtra("shop", shopName);
		intent.putExtra("content", content);
		intent.putExtra("date", date);
		intent.putExtra("likeCount", likeCount);
		intent.putExtra("storeImage", storeImage);
		intent.putExtra("path", path.toString());
		intent.putExtra("wallid", wishId);
		intent.putExtra("storeId", storeId);
		intent.putExtra("commentCount", replayCount);
		intent.putExtra("reply", isReply);
		Log.i("song", "****AllWish2:" + isReply);
		intent.setClass(mContext, WishDetailsActivity.class);
		startActivityForResult(intent, RESULT_BROWSE_WISH);

	}

	@Override
	protected void onDestroy() {
		// View backgrounds are released before the superclass tears down; afterwards any running
		// tasks are cancelled.
		destoryImageBackGround();
		super.onDestroy();

		stopAllTask();
		// shutdown stops the pool accepting new work; the cancel(true) calls above are what ask
		// running tasks to stop.
		threadPool.shutdown();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("zzzz", "CkGoodsActivity requestCode=" + requestCode
				+ ",resultCode=" + resultCode + ",data=" + data);
		// Each request code reloads only the lists its screen could have changed.
		switch (requestCode) {
		case RESULT_ADD_WISHES:
			// RESULT_OK with otherWishComment true reloads other wishes, otherwise the own wish;
			// any other result code also reloads the own wish, and data is read only on RESULT_OK.
			if (resultCode == RESULT_OK) {
				boolean isOtherWishComment = data.getBooleanExtra(
						"otherWishComment", false);
				if (isOtherWishComment) {
					runGetOtherWishListTask();
				} else {
					runGetMyWishListTask();
				}
			} else {
				runGetMyWishListTask();
			}
			break;
		case RESULT_ADD_COMMENT:
			// 刷新数据
			if (resultCode == RESULT_OK && data != null) {
				// Reload both lists only on RESULT_OK with data.
				initValue();
			}
			break;
		case RESULT_BROWSE_WISH: {
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("refresh", true)) {
				// A missing refresh extra counts as true, so a details screen that returns
				// RESULT_OK with data reloads both lists.
				initValue();
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Receives task results on the main thread. msg.obj, when present, is parsed as JSON before
	 * the switch, and codes not listed are ignored. Any exception, including a missing key, shows
	 * the timeout toast and cancels all tasks.
	 */
	Handler wishHandler = new Handler() {
		@SuppressLint("NewApi") @Override
		public void handleMessage(final Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:// 网络超时
					// Timeout from any task: end the dialog and the pull animation, then cancel
					// and clear every task slot.
					ProgressDialogOperate.dismissProgressDialog();
					pullRefAddListOtherWish.onRefreshComplete();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;

				case 143:// 获取我的心愿成功
					Log.i("zzzz", "GET_WishingWallInfo_SUCCESS");
					// The slot is freed first, so a later refresh can start a new query even when
					// Data is empty.
					getWishingWallInfoTask = null;
					// Data is a nested JSON string; the literal "null" or empty text leaves the
					// list unchanged. For example {"Data":"{\"rows\":[...]}"} is unwrapped to
					// {"rows":[...]}.
					if (!jsonObject.getString("Data")
							.equalsIgnoreCase("null")
							&& jsonObject.getString("Data")
									.length() > 0) {
						jsonObject = new JSONObject(
								jsonObject.getString("Data"));
						getMyWishesSuccess(jsonObject);
					}
					break;

				case 145:// 获取其他人心愿成功
					// The other-wishes reply ends the dialog from onCreate or a like, and the pull
					// animation.
					ProgressDialogOperate.dismissProgressDialog();
					pullRefAddListOtherWish.onRefreshComplete();
					getOtherWishesTask = null;
					if (!jsonObject.getString("Data")
							.equalsIgnoreCase("null")
							&& jsonObject.getString("Data")
									.length() > 0) {
						jsonObject = new JSONObject(
								jsonObject.getString("Data"));
						getOtherWishesSuccess(jsonObject);
					}
					break;
				case 146:// 获取其他人心愿失败
					ProgressDialogOperate.dismissProgressDialog();
					pullRefAddListOtherWish.onRefreshComplete();
					getOtherWishesTask = null;
					break;
				case 144:// 获取我的心愿失败
					getWishingWallInfoTask = null;

					break;

				case 151:// 提交成功
					// Only a text comment closes the input; a like leaves the panel as it is. Both
					// cases reload the lists to show new counts.
					if (tagFromComment) {
						setCommentVisible(false);
					}
					commentWishTask = null;
					initValue();
					adapter.notifyDataSetChanged();
					break;
				case 155:// 停止刷新
					// Stop request: end the pull animation and cancel every task.
					pullRefAddListOtherWish.onRefreshComplete();
					stopAllTask();
					break;
				case 152:// 提交失败
					ProgressDialogOperate.dismissProgressDialog();
					// Failure shows the server's Message text, then cancels all tasks, including
					// any list query in flight.
					commentWishTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Page size for the other-wishes range: stopIndex starts at 20 and each pull-up adds 20.
	 */
	private static final int REFRESH_STEP = 20;
	/**
	 * Most comments shown per row before the "more" line; the layouts hold COMMENTCOUNT + 1 slots.
	 */
	private static final int COMMENTCOUNT = 10;

	/**
	 * Cancels and nulls each task slot so the next run call starts a new task.
	 */
	private void stopAllTask() {

		if (null != commentWishTask) {
			commentWishTask.cancel(true);
			commentWishTask = null;
		}
		if (null != getWishingWallInfoTask) {
			getWishingWallInfoTask.cancel(true);
			getWishingWallInfoTask = null;
		}

		if (null != getOtherWishesTask) {
			getOtherWishesTask.cancel(true);
			getOtherWishesTask = null;
		}
	}

	/**
	 * Shop id from the "myshop" preference, set only by runGetOtherWishListTask; sent to both
	 * details screens and logged by the like task.
	 */
	private int storeId;

	/**
	 * 获取我的心愿列表成功后，改变相应的界面显示
	 * 
	 * @param jsonObject
	 */
	private void getMyWishesSuccess(JSONObject jsonObject) {
		try {
			getWishingWallInfoTask = null;

			Log.i("zzzz", "myWishesJsonArray:" + myWishesJsonArray);
			// Replaces the own-wish array; only its first element is shown in row 0.
			myWishesJsonArray = jsonObject.getJSONArray("rows");
			Log.i("zzzz", "myWishesJsonArray:" + myWishesJsonArray);

			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 其他人心愿列表成功后，改变相应的界面显示
	 * 
	 * @param jsonObject
	 */
	private void getOtherWishesSuccess(JSONObject jsonObject) {

		getOtherWishesTask = null;

		try {
			// Replaces rather than appends: pull-up re-requests the range from 0 to stopIndex, so
			// the new array already holds the earlier rows.
			otherWishesJsonArray = jsonObject.getJSONArray("rows");
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// Stored only.
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Positions 0 to 5 hide the back-to-top button; from position 6 on it shows.
			if (firstVisibleItem  <= 5){
				img_top.setVisibility(View.GONE);
				
			}else{
				img_top.setVisibility(View.VISIBLE);
				
			}

		}
		 

	};

}
