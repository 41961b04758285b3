/*
 * Shows one wish built from the values in its launching Intent, lists its comments, and sends
 * likes and comments. The header is built once in onCreate from Intent extras; comments are
 * fetched with OkHttpUtils and kept twice, as raw JSON in comments and as styled text in the
 * adapter, at matching indexes. Likes and comments go through CommentWishTask, whose result comes
 * back to handler, and tagFromComment tells the handler which counter to raise. Counts are kept
 * locally and shown by showCounts rather than re-read from the server, and refresh tells the
 * caller whether anything changed.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.CommentWishTask;
import com.chinamobile.yunnan.util.DateManage;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.FaceConversionUtil;
import com.chinamobile.yunnan.util.FaceRelativeLayout;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.StringUtils;
import com.chinamobile.yunnan.util.VpAux;
import com.chinamobile.yunnan.widget.Spanny;
import com.welretra.base.VpActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心愿详情: 心愿内容、图片和全部评论; 可点赞、评论、回复评论. 返回时 refresh 表示有改动需要刷新列表
 */
public class WishDetailsActivity extends VpActivity implements View.OnClickListener {

	private Context mContext;
	private String wallId;
	/**
	 * Like state from the Intent; any value containing "YES" counts as already liked, and a
	 * successful like sets it to "YES".
	 */
	private String isReply;
	/**
	 * Counts come from Intent strings, 0 if missing or non-numeric, and go up locally after each
	 * successful like or comment.
	 */
	private int likeCount;
	private int commentCount;
	/** 评论对象: "0" 为心愿本身, 否则为被回复人的 id */
	private String toUserId = "0";
	private boolean refresh = false;
	/**
	 * Set when a task starts, true for a comment and false for a like; the handler reads it to
	 * decide which count to raise.
	 */
	private boolean tagFromComment = false;

	private ImageView ivPraise;
	private TextView tvPraiseCount;
	private TextView tvComment;
	private EditText etNewComment;
	private FaceRelativeLayout faceRelativeLayout;
	/** 显示的评论(replyType 为 "0") */
	private ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
	/**
	 * Holds styled rows in the same order as comments, so adapter row i belongs to comments[i].
	 */
	private ArrayAdapter<CharSequence> commentAdapter;
	private CommentWishTask commentWishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_details);
		mContext = this;
		// Runs FaceConversionUtil's file loading on a background thread so onCreate does not wait
		// for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
		Intent intent = getIntent();
		wallId = intent.getStringExtra("wallid");
		isReply = intent.getStringExtra("reply");
		likeCount = parseCount(intent.getStringExtra("likeCount"));
		commentCount = parseCount(intent.getStringExtra("commentCount"));

		findViewById(R.id.ll_back).setOnClickListener(this);
		etNewComment = (EditText) findViewById(R.id.etNewComment);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.frl_custom);
		// The face panel writes into the comment box, and its watcher listens to that same box.
		faceRelativeLayout.et_sendmessage = etNewComment;
		etNewComment.addTextChangedListener(faceRelativeLayout.mTextWatcher);

		ListView lvComments = (ListView) findViewById(R.id.lv_wish_comments);
		View header = LayoutInflater.from(this).inflate(R.layout.item_add_all_wishs, lvComments, false);
		initHeader(header, intent);
		// The header cannot be selected but still takes list position 0.
		lvComments.addHeaderView(header, null, false);
		commentAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
				new ArrayList<CharSequence>());
		lvComments.setAdapter(commentAdapter);
		// Because the header is position 0, a tap on position 3 reads comments.get(2).
		lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点评论即回复评论人
				JSONObject comment = comments.get(position - 1);
				setReplyTo(comment.optString("replyUserId"), comment.optString("replyUserName"));
			}
		});
		// Comments load asynchronously; the list stays empty until the response arrives.
		runGetCommentsTask();
	}

	private void initHeader(View header, Intent intent) {
		((TextView) header.findViewById(R.id.tv_wishs_shop_name)).setText(intent.getStringExtra("shop"));
		String content = intent.getStringExtra("content");
		TextView tvDesc = (TextView) header.findViewById(R.id.tv_wishs_desc);
		tvDesc.setText(StringUtils.getOrginSign(mContext, content));
		// Missing or empty content hides the description.
		tvDesc.setVisibility(content == null || content.length() == 0 ? View.GONE : View.VISIBLE);
		TextView tvDate = (TextView) header.findViewById(R.id.tv_date);
		String date = intent.getStringExtra("date");
		// new Date(String) throws IllegalArgumentException on text it cannot parse; the raw string
		// is then shown instead.
		try {
			tvDate.setText(DateManage.formatTimeString(mContext, new Date(date).getTime()));
		} catch (IllegalArgumentException e) {
			tvDate.setText(date);
		}
		DownloadImageFile logoLoader = new DownloadImageFile(640, 320);
		logoLoader.setRoundedTag(true);
		logoLoader.reflash_tag = true;
		logoLoader.storelogo_tag = true;
		// Each image view is tagged with its URL before loading starts.
		View logo = header.findViewById(R.id.iv_user_image);
		logo.setTag(intent.getStringExtra("storeImage"));
		logoLoader.loadimage(logo, intent.getStringExtra("storeImage"), null, true);

		// 只显示前三张, 点开可看全部
		final String path = intent.getStringExtra("path");
		// Three fixed slots: with 2 images the third becomes INVISIBLE so the row keeps its width,
		// and with none all three become GONE.
		int[] picIds = { R.id.gv_images, R.id.gv_images_two, R.id.gv_images_three };
		try {
			// A malformed path throws JSONException, which is only logged; the slots stay as laid
			// out and the rest of the header is still set up after the catch.
			JSONArray images = new JSONArray(path);
			for (int i = 0; i < picIds.length; i++) {
				ImageView pic = (ImageView) header.findViewById(picIds[i]);
				if (i >= images.length()) {
					pic.setVisibility(images.length() == 0 ? View.GONE : View.INVISIBLE);
					continue;
				}
				// Each slot shows ThumbnailWebPath; a tap opens the preview with the full path
				// array and that slot's index as a string.
				String filepath = images.getJSONObject(i).getString("ThumbnailWebPath");
				pic.setTag(filepath);
				DownloadImageFile picLoader = new DownloadImageFile(640, 320);
				picLoader.reflash_tag = false;
				picLoader.loadimageFit(pic, filepath, null);
				// Copied into a final local because the listener cannot capture the loop variable
				// i.
				final String location = String.valueOf(i);
				pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent picIntent = new Intent(mContext, PreviewPicActivity.class);
						picIntent.putExtra("location", location);
						picIntent.putExtra("pathArray", path);
						startActivity(picIntent);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ivPraise = (ImageView) header.findViewById(R.id.iv_praise_image);
		tvPraiseCount = (TextView) header.findViewById(R.id.tv_praise_count);
		tvComment = (TextView) header.findViewById(R.id.tv_comment);
		header.findViewById(R.id.ll_wish_praise_count).setOnClickListener(this);
		header.findViewById(R.id.ll_wish_comment).setOnClickListener(this);
		showCounts();
	}

	/**
	 * Redraws the like icon, like count and comment count from isReply, likeCount and
	 * commentCount; runs after the header is built and after every successful submit.
	 */
	private void showCounts() {
		ivPraise.setImageResource(isReply != null && isReply.contains("YES") ? R.drawable.wish_praise_pressed
				: R.drawable.ic_wish_praise);
		tvPraiseCount.setText(String.valueOf(likeCount));
		tvComment.setText(getString(R.string.WishDetailsActivity_comment_count, String.valueOf(commentCount)));
	}

	/**
	 * Returns 0 for null or non-numeric text, e.g. "12" gives 12 while "" or null gives 0.
	 */
	private static int parseCount(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Stores who the next comment answers and changes only the hint: "0" shows the plain comment
	 * hint, any other id shows the reply text plus userName. Text already typed is kept.
	 */
	private void setReplyTo(String userId, String userName) {
		toUserId = userId;
		if ("0".equals(userId)) {
			etNewComment.setHint(Html.fromHtml("<font color=#9b9b9b>" + getString(R.string.comment_input_wish) + "</font> "));
		} else {
			etNewComment.setHint(Html.fromHtml("<font color=#9b9b9b>" + getString(R.string.comment_reply) + userName
					+ ":</font> "));
		}
		etNewComment.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.ll_wish_praise_count:
			// A like already recorded shows a message instead of sending again.
			if (isReply != null && isReply.contains("YES")) {
				Toast.makeText(mContext, getString(R.string.IsReply), Toast.LENGTH_SHORT).show();
			} else {
				// A like sends empty content with type "1".
				runCommentWishTask("", "1");
			}
			break;
		case R.id.ll_wish_comment:
			// Switches the target back to the wish itself.
			setReplyTo("0", null);
			break;
		case R.id.btn_submit:
			String text = etNewComment.getText().toString().trim();
			if (text.length() > 0) {
				// Blank text is refused; other text passes through StringUtils.changeSign before
				// it is sent.
				runCommentWishTask(StringUtils.changeSign(text), "0");
			} else {
				Toast.makeText(mContext, getString(R.string.ConmmentIsNull), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * type "1" 点赞, "0" 评论(回复 toUserId)
	 */
	private void runCommentWishTask(String content, String type) {
		// Only one task runs at a time; taps made while one is set are ignored without feedback.
		if (commentWishTask == null) {
			ProgressDialogOperate.showProgressDialog(this, handler);
			commentWishTask = new CommentWishTask(mContext, handler);
			// Set before execute so the handler knows the kind; only comments send the reply
			// target, while likes always send "0".
			tagFromComment = "0".equals(type);
			commentWishTask.execute(wallId, content, type, tagFromComment ? toUserId : "0");
		}
	}

	/**
	 * 取这条心愿的全部评论, 不显示进度框
	 */
	private void runGetCommentsTask() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("wallId", wallId);
		OkHttpUtils.post(mContext, "/StoreServer/WishingWall/GetWishComments", params, new StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (!"1000".equals(json.getString("ResultCode"))) {
						Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
					// Data holds a JSON string that is parsed again as an array.
					JSONArray array = new JSONArray(json.getString("Data"));
					// Both lists are cleared together and filled in the same loop, so their
					// indexes stay aligned.
					comments.clear();
					commentAdapter.clear();
					int color = getResources().getColor(R.color.AllWishActivity_wish_reply);
					for (int i = 0; i < array.length(); i++) {
						JSONObject comment = array.getJSONObject(i);
						// Only entries with replyType "0" are listed; the others never reach
						// comments or the adapter.
						if (!"0".equals(comment.getString("replyType"))) {
							continue;
						}
						// 评论人: 内容, 或 评论人 回复 被回复人: 内容
						Spanny text = new Spanny(comment.getString("replyUserName"), new ForegroundColorSpan(color));
						// optString gives "" when replyToUserName is absent, which selects the
						// plain form: "A" alone gives "A:text", while target "B" gives "A", the
						// reply text, then "B:text".
						String toName = comment.optString("replyToUserName");
						if (toName.length() > 0) {
							text.append(getString(R.string.comment_reply));
							text.append(toName, new ForegroundColorSpan(color));
						}
						text.append(":");
						text.append(StringUtils.getOrginSign(mContext, comment.getString("replyContent")));
						comments.add(comment);
						commentAdapter.add(text);
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the rows cleared above may stay
					// empty.
					e.printStackTrace();
				}
			}
		}, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the dialog and releases the task, so the next like or comment
			// can start.
			ProgressDialogOperate.dismissProgressDialog();
			if (commentWishTask != null) {
				commentWishTask.cancel(true);
				commentWishTask = null;
			}
			try {
				switch (msg.what) {
				case 151:// 提交成功
					// Any success marks the page as changed for the caller.
					refresh = true;
					if (tagFromComment) {
						// A comment clears the input, hides the face panel, resets the target to
						// the wish and reloads the comments; a like only updates local state.
						commentCount++;
						etNewComment.setText("");
						faceRelativeLayout.hideFaceView();
						setReplyTo("0", null);
						runGetCommentsTask();
					} else {
						likeCount++;
						isReply = "YES";
					}
					showCounts();
					break;
				case 152:// 提交失败
					// On failure msg.obj must be the JSON response with a Message; otherwise the
					// catch shows the timeout text.
					Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// refresh is true once at least one like or comment has succeeded; RESULT_OK is returned
		// either way.
		intent.putExtra("refresh", refresh);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		super.onDestroy();
		// Cancels a like or comment still running when the page is destroyed.
		if (commentWishTask != null) {
			commentWishTask.cancel(true);
			commentWishTask = null;
		}
	}
}
