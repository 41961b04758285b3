/*
 * Vertical LinearLayout that turns a list of items into child views, one per item, each optionally
 * followed by a divider. updateView removes every child and re-adds views by position, taking them
 * from caches that only grow: item views come from the subclass's getView, dividers from
 * createDivider. Each item view then receives its item through UpdateItemView.updateView.
 */
package com.welretra.my.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welretra.util.DensityUtil;

import java.util.LinkedList;
import java.util.List;

public abstract class GoodsGroupView extends LinearLayout {
	/**
	 * Dividers cached by position; index i is the one added after item i.
	 */
	private List<View> mDividerViews;
	public int mDivderHeight;
	public String mDiverColor;
	/**
	 * Read on each updateView call; when false no dividers are added, though cached ones are kept.
	 */
	public boolean isRequestDivder = true;
	public GoodsGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public GoodsGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GoodsGroupView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// In the layout editor the caches and divider settings are left unset, so only the
		// orientation applies.
		if (isInEditMode())
			return;
		mDividerViews = new LinkedList<View>();
		goodsViews = new LinkedList<UpdateItemView>();
		mDivderHeight = DensityUtil.dip2px(getContext(), 5);
		mDiverColor = "#ffffff";
	}

	public List<Object> goods;

	/**
	 * With dividers on, 3 items yield 6 children: item0, div0, item1, div1, item2, div2, so a
	 * divider follows the last item too. A null list clears the children but keeps the cached
	 * views for later calls.
	 */
	public void updateView(List<Object> goods) {
		if (goods == null) {
			this.goods = null;
			this.removeAllViews();
			return;
		}
		this.goods = goods;
		this.removeAllViews();
		for (int i = 0; i < goods.size(); i++) {
			UpdateItemView goodsBaseView;
			if (goodsViews.size() <= i) {
				// The result is cast to View when added, so getView must return a View that
				// implements UpdateItemView.
				goodsBaseView = getView();
				goodsViews.add(goodsBaseView);
			} else
				goodsBaseView = goodsViews.get(i);
			this.addView((View) goodsBaseView);
			if (isRequestDivder) {
				if (mDividerViews.size() <= i) {
					View view = createDivider();
					mDividerViews.add(view);
					this.addView(view);
				} else {
					this.addView(mDividerViews.get(i));
				}
			}
			UpdateItemView itemView = (UpdateItemView) goodsBaseView;
			itemView.updateView(goods.get(i));
		}
	}

	private List<UpdateItemView> goodsViews;

	/**
	 * Height and colour are taken when the divider is created, so later changes to mDivderHeight
	 * or mDiverColor reach only dividers not yet cached; mDiverColor must be a string
	 * Color.parseColor accepts.
	 */
	public View createDivider() {
		View view = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mDivderHeight);
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.parseColor(mDiverColor));
		return view;
	}

	public abstract UpdateItemView getView();

	public interface UpdateItemView {
		public void updateView(Object item);
	}
}
