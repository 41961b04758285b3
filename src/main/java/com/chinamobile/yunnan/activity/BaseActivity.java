/*
 * Base for screens that share a top bar, a reusable toast, JSON result checks and photo picking.
 * onCreate stores the context and ImageLoader and registers the activity with GSApplication;
 * onContentChanged looks up the four top-bar views whenever a layout is set, and the setTopView
 * and setToolbarAction helpers then show and wire them. Subclasses open the picker with
 * onSelectPhoto and read the result in their own onActivityResult.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.GSApplication;
import com.zenrario.image.selector.BaseSelectActivity;

import org.json.JSONObject;

/**
 * Activity 基类: 顶部栏 (tv_top_title, iv_top_left, tv_right_title, iv_top_right), 提示, 结果判断, 选图
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 选图结果的 requestCode, 结果为 "select_result" 列表 */
	public static final int REQUEST_SELECT_PHOTO = 8;

	protected Context mContext;
	protected ImageLoader mImageLoader;
	/**
	 * Created on the first showToast and then reused with new text, so repeated messages share one
	 * Toast instead of creating one per call.
	 */
	protected Toast mToast;
	/**
	 * The top-bar views stay null until a layout containing these ids is set, and stay null for a
	 * layout without them.
	 */
	protected TextView tv_top_title;
	protected ImageButton iv_top_left;
	protected TextView tv_right_title;
	protected ImageButton iv_top_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
		GSApplication.getInstance().addActivity(this);
	}

	/**
	 * 判断应答: ResultCode 为 1000, datatag 时 Data 还须有内容; 失败时 showtag 提示 Message
	 */
	public Boolean handleHttpResult2(Object obj, boolean datatag, boolean showtag) {
		Boolean result = false;
		try {
			if (obj == null) {
				return false;
			}
			JSONObject jo = new JSONObject(obj.toString());
			// Success needs ResultCode "1000"; with datatag, Data must also not be "null" and be
			// longer than 6 characters, so "[]" or "{}" fail while a filled object passes. Data is
			// read even without datatag, so a response lacking the Data key throws and yields
			// false.
			result = jo.getString("ResultCode").equals("1000")
					&& (!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6
							|| !datatag);
			// Message is shown only on failure with showtag set; a missing Message key ends in the
			// catch with result already false.
			if (!result && showtag) {
				showToast(jo.getString("Message"));
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	@Override
	public void onClick(View v) {

	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	/** 布局一设好就取顶部栏, 子类在 initTopView 之前也能用 tv_right_title 等 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		initTopView();
	}

	protected void initTopView() {
		tv_top_title = getView(R.id.tv_top_title);
		iv_top_left = getView(R.id.iv_top_left);
		tv_right_title = getView(R.id.tv_right_title);
		iv_top_right = getView(R.id.iv_top_right);
	}

	protected void setTopViewTitleBack(CharSequence title) {
		// Looks the views up again if onContentChanged has not filled them; the layout must
		// contain tv_top_title and iv_top_left for the calls below.
		if (tv_top_title == null) {
			initTopView();
		}
		tv_top_title.setText(title);
		tv_top_title.setVisibility(View.VISIBLE);
		iv_top_left.setVisibility(View.VISIBLE);
		// Back goes through onFinish, so a subclass can override onFinish to change what the back
		// button does.
		iv_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
	}

	protected void setTopView(CharSequence title, int rightResId, View.OnClickListener rightClickListener) {
		setTopViewTitleBack(title);
		iv_top_right.setVisibility(View.VISIBLE);
		// The icon is set as the button's background resource rather than its image.
		iv_top_right.setBackgroundResource(rightResId);
		iv_top_right.setOnClickListener(rightClickListener);
	}

	protected void setToolbarAction(String title, String actionText, View.OnClickListener actionClickListener) {
		setTopViewTitleBack(title);
		tv_right_title.setOnClickListener(actionClickListener);
		// The listener is attached even when actionText is empty; the view is then INVISIBLE,
		// which keeps its space but receives no taps.
		setToolbarAction(actionText);
	}

	protected void setToolbarAction(String actionText) {
		tv_right_title.setText(actionText);
		// Null or empty text hides the action with INVISIBLE, so the bar's layout does not shift.
		tv_right_title.setVisibility(actionText == null || actionText.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	protected String getToolbarAction() {
		return tv_right_title.getText().toString();
	}

	protected void loadHeader(String url, ImageView imageView) {
		// Uses the shared display options from UILApplication.
		mImageLoader.displayImage(url, imageView, UILApplication.setOptions());
	}

	protected void onFinish() {
		finish();
	}

	/**
	 * 打开选图页, 结果在 onActivityResult(8, RESULT_OK, "select_result")
	 */
	protected void onSelectPhoto(boolean single) {
		Intent intent = new Intent(this, BaseSelectActivity.class);
		intent.putExtra(BaseSelectActivity.EXTRA_SINGLE, single);
		startActivityForResult(intent, REQUEST_SELECT_PHOTO);
	}

	public String getPathName(String path) {
		// Returns the text after the last '/', or the whole string when there is none, because
		// lastIndexOf then returns -1 and the substring starts at 0.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
