/*
 * Lists shelf goods for ShelfActivity and keeps the activity's selected count and select-all state
 * in step with each item's checked flag. Every notifyDataSetChanged, whether it comes from add,
 * clear or a checkbox click, recounts the checked items and pushes the count and an all-checked
 * flag to the activity.
 */
package com.chinamobile.yunnan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.bean.Shelf;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.ZteUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.comm.RebateUtils;
import com.welretra.store.activity.ShelfActivity;

import java.util.ArrayList;

/**
 * 下架页的商品列表, 勾选状态存在 Shelf 对象里; 每次刷新都把已选数量和全选状态告诉页面
 */
public class ShelfAdapter extends BaseAdapter {

	private ShelfActivity mActivity;
	private ArrayList<Shelf> mItems = new ArrayList<Shelf>();

	public ShelfAdapter(ShelfActivity activity) {
		mActivity = activity;
	}

	/**
	 * 追加一页商品(同一批 Shelf 对象), position 记为在列表中的位置
	 */
	public void add(ArrayList<Shelf> items) {
		for (Shelf shelf : items) {
			// Each item's position is its index in the whole list, e.g. a second page of 10 added
			// after 20 items gets positions 20 to 29.
			shelf.setPosition(mItems.size());
			mItems.add(shelf);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * 已勾选的商品数
	 */
	public int getSelectCouunt() {
		// Scans every item, so the cost grows with the list and is paid on each data change.
		int count = 0;
		for (Shelf shelf : mItems) {
			if (shelf.isChecked()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int count = getSelectCouunt();
		mActivity.setSelectCount(count);
		// Select-all is true only when at least one item exists and every item is checked; an
		// empty list reports false.
		mActivity.isCheckAll(count > 0 && count == mItems.size());
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Shelf getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each item's getId() rather than from its position.
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_shelf_item, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.cb_goods = (CheckBox) convertView.findViewById(R.id.cb_goods);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Shelf shelf = getItem(position);
		ImageLoader.getInstance().displayImage(shelf.getImgUrl(), holder.iv_pic, UILApplication.setOptions());
		holder.tv_name.setText(shelf.getName());
		// 返利关闭时不显示返利
		if (RebateUtils.isOpen()) {
			holder.tv_price.setText("￥ " + ZteUtil.getUnitMoney(shelf.getUnitPrice()) + "   返利 "
					+ ZteUtil.getUnitMoney(shelf.getRebate()));
		} else {
			holder.tv_price.setText("￥ " + ZteUtil.getUnitMoney(shelf.getUnitPrice()));
		}
		// The checkbox is reset from the item on every bind, because a recycled view may still
		// show another row's state.
		holder.cb_goods.setChecked(shelf.isChecked());
		// A click listener rather than a change listener, so setChecked during binding never
		// writes back into the item; a tap stores the new state and the refresh updates the
		// activity's counts.
		holder.cb_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shelf.setChecked(((CheckBox) v).isChecked());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pic;
		CheckBox cb_goods;
		TextView tv_name;
		TextView tv_price;
	}
}
