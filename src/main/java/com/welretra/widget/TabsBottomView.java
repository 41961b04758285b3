/*
 * Builds a horizontal bottom tab bar from items the caller adds one at a time. Each addTabItem
 * call creates a vertical cell holding an unselected icon, a selected icon and a label, and stores
 * it in mItems without attaching it; the first added item starts highlighted. createView then
 * attaches every stored cell and wires clicks that report the cell's index to the listener and
 * call changeStatus to move the highlight. changeStatus finds the icons and label by child order,
 * so it depends on the layout addTabItem builds.
 */
package com.welretra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现底部导航栏
 */
public class TabsBottomView extends LinearLayout {

	private Context mContext;
	/**
	 * Cells in insertion order; the index here is the position passed to the listener and matched
	 * by changeStatus.
	 */
	private List<View> mItems = new ArrayList<View>();

	private int defaultTextColor;// 默认字体颜色
	private int selectedTextColor;// 选中字体颜色
	/**
	 * Applied with COMPLEX_UNIT_SP when each label is built, so it follows the user's font scale.
	 */
	private float defaultTextSize = 10;// 字体大小，单位sp

	public TabsBottomView(Context context) {
		super(context);
		initView(context);
	}

	public TabsBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		removeAllViews();
		LinearLayout.LayoutParams layoutLL = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutLL.width = LayoutParams.MATCH_PARENT;
		layoutLL.height = LayoutParams.MATCH_PARENT;
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(layoutLL);

		// These colours are read when a cell is built and in changeStatus, so the setters only
		// affect cells added afterwards or the next status change.
		defaultTextColor = getResources().getColor(android.R.color.black);
		selectedTextColor = getResources().getColor(
				android.R.color.holo_red_light);
	}

	/**
	 * 添加一个tab item
	 * 
	 * @param defatuIcon
	 *            默认图标
	 * @param selectedIcon
	 *            选中图标
	 * @param name
	 *            文字
	 * @return this
	 */
	public TabsBottomView addTabItem(int defatuIcon, int selectedIcon,
			String name) {

		LinearLayout llItem = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutLL = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		llItem.setLayoutParams(layoutLL);
		// 1 is LinearLayout.VERTICAL, stacking icon above label.
		llItem.setOrientation(1);
		llItem.setGravity(Gravity.CENTER);
		llItem.setPadding(0, ZteUtil.dip2px(mContext, 3), 0, 0);

		ImageView ivIcon = new ImageView(mContext);
		ivIcon.setImageResource(defatuIcon);
		llItem.addView(ivIcon);
		// The cell creates these params inside addView, which is why they are read only after the
		// child is added.
		LayoutParams para = (LayoutParams) ivIcon.getLayoutParams();
		para.height = LayoutParams.WRAP_CONTENT;
		para.width = LayoutParams.WRAP_CONTENT;
		ivIcon.setLayoutParams(para);
		// Only the first cell, built while mItems is empty, starts with its selected icon; for
		// example the third call sees size 2 and shows the normal icon.
		ivIcon.setVisibility(mItems.size() == 0 ? View.GONE : View.VISIBLE);

		ImageView ivSelectedIcon = new ImageView(mContext);
		ivSelectedIcon.setImageResource(selectedIcon);
		llItem.addView(ivSelectedIcon);
		para = (LayoutParams) ivSelectedIcon.getLayoutParams();
		para.height = LayoutParams.WRAP_CONTENT;
		para.width = LayoutParams.WRAP_CONTENT;
		ivSelectedIcon.setLayoutParams(para);
		ivSelectedIcon
				.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.GONE);

		TextView tvName = new TextView(mContext);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize);
		tvName.setText(name);
		tvName.setTextColor(mItems.size() == 0 ? selectedTextColor
				: defaultTextColor);
		tvName.setGravity(Gravity.CENTER_HORIZONTAL);
		tvName.setPadding(0, ZteUtil.dip2px(mContext, 3), 0, 0);
		llItem.addView(tvName);

		// The cell is only stored here; createView attaches it to the bar.
		mItems.add(llItem);

		return this;
	}

	/**
	 * 设置默认字体颜色
	 * 
	 * @param defaultTextColor
	 */
	public TabsBottomView setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
		return this;
	}

	/**
	 * 设置选中字体颜色
	 * 
	 * @param selectedTextColor
	 */
	public TabsBottomView setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		return this;
	}

	/**
	 * 展示内容View
	 * 
	 * @param listener
	 */
	public void createView(final TabItemClickListener listener) {

		// With no items nothing is attached and no listeners are set.
		if (mItems == null || mItems.size() <= 0) {
			return;
		}
		for (int i = 0; i < mItems.size(); i++) {
			View view = mItems.get(i);
			addView(view);
			// Final copy of the loop index so each click handler reports its own cell's position.
			final int tempP = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTabItemClick(tempP);
						changeStatus(tempP);
					}
				}
			});
		}

	}

	/**
	 * 状态切换
	 * 
	 * @param position
	 */
	public void changeStatus(int position) {
		// The cell at position gets the selected colour and icon and every other cell reverts; for
		// position 1 of three cells, cell 1 shows its selected icon and cells 0 and 2 their normal
		// ones. A position outside the list leaves all cells unselected.
		for (int i = 0; i < mItems.size(); i++) {
			View v = mItems.get(i);
			if (v instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) v;
				// Children 0, 1 and 2 are the normal icon, selected icon and label, in the order
				// addTabItem added them.
				ImageView ivIcon = (ImageView) linearLayout.getChildAt(0);
				ImageView ivSelectedIcon = (ImageView) linearLayout
						.getChildAt(1);
				TextView tvName = (TextView) linearLayout.getChildAt(2);
				tvName.setTextColor(i == position ? selectedTextColor
						: defaultTextColor);
				ivIcon.setVisibility(i == position ? View.GONE : View.VISIBLE);
				ivSelectedIcon
						.setVisibility(i == position ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Receives the zero-based index of the tapped cell.
	 */
	public interface TabItemClickListener {
		public void onTabItemClick(int position);
	}

}
