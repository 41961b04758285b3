/*
 * Rebuilds its inflated content in onFinishInflate into a vertical panel. The top line holds an
 * emoji toggle button followed by the original children; below it is a seven-column emoji grid
 * that starts hidden. The button switches between the grid and the soft keyboard, a grid tap
 * inserts the emoji into et_sendmessage, and mTextWatcher hides the grid when typing changes the
 * text. et_sendmessage must be assigned, and FaceConversionUtil's list loaded, before the button
 * is used.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 带表情面板的输入栏: 布局里的输入框和发送按钮左边加一个“表情”按钮, 下面是表情面板.
 * 点表情插入到 et_sendmessage 的光标处
 */
public class FaceRelativeLayout extends RelativeLayout {

	/** 输入框, 由页面设置 */
	public EditText et_sendmessage;
	/** 页面把它加到输入框上: 用键盘打字时收起表情面板 */
	public TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Emoji inserts also change the text. mInserting tells the two apart, so the panel
			// stays open while several emojis are picked.
			if (!mInserting) {
				hideFaceView();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * True only during text.replace in the grid click handler.
	 */
	private boolean mInserting;
	private GridView mFaceView;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		// 布局里的子 View 原样放进一行
		RelativeLayout row = new RelativeLayout(context);
		// The children are copied first because removing them while walking by index would shift
		// the positions.
		ArrayList<View> children = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			children.add(getChildAt(i));
		}
		removeAllViews();
		for (View child : children) {
			// addView(child) keeps each child's existing RelativeLayout params, so rules between
			// the original children still work inside row.
			row.addView(child);
		}
		TextView btnFace = new TextView(context);
		btnFace.setText("表情");
		btnFace.setTextSize(15);
		btnFace.setTextColor(0xFFE53935);
		// Adds 8 dp on each side, converted with the screen density.
		btnFace.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
		btnFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mFaceView.getVisibility() == View.VISIBLE) {
					hideFaceView();
					imm.showSoftInput(et_sendmessage, 0);
				} else {
					imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
					// A new adapter on each opening picks up the current list. If getFileText has
					// not run, the grid is empty.
					mFaceView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
							FaceConversionUtil.getInstace().getEmojis()));
					mFaceView.setVisibility(View.VISIBLE);
				}
			}
		});
		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER_VERTICAL);
		line.addView(btnFace);
		// Width 0 with weight 1 gives row all the space to the right of the button.
		line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mFaceView = new GridView(context);
		mFaceView.setNumColumns(7);
		mFaceView.setVisibility(View.GONE);
		mFaceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Editable text = et_sendmessage.getText();
				int start = et_sendmessage.getSelectionStart();
				int end = et_sendmessage.getSelectionEnd();
				mInserting = true;
				// min and max handle a selection made backwards. With no selection, start equals
				// end and the emoji is inserted at the cursor.
				text.replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
				// replace notifies the watchers synchronously, so resetting the flag right after
				// it is enough.
				mInserting = false;
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The grid is 200 dp tall while shown; as GONE it takes no space.
		panel.addView(mFaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));
		addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Works only after inflation, since mFaceView is created in onFinishInflate.
	 */
	public void hideFaceView() {
		mFaceView.setVisibility(View.GONE);
	}
}
