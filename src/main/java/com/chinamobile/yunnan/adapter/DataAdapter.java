/*
 * Adapts a growing list of SallerList items to a ranking list, one row per item. add appends and
 * clear empties, each followed by notifyDataSetChanged; getView reuses rows through a ViewHolder
 * stored in the view tag and fills the avatar, the name and three sales figures from the item.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.bean.SallerList;
import com.zenrario.image.selector.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 店员排行榜(分享、浏览、销售额), 行与 RankingAdapter 相同
 */
public class DataAdapter extends BaseAdapter {

	private Context mContext;
	private List<SallerList> mItems = new ArrayList<SallerList>();

	public DataAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 追加到列表末尾, 重新加载前由调用方先 clear
	 */
	public void add(List<SallerList> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SallerList getItem(int position) {
		// Positions outside 0 to getCount()-1 throw IndexOutOfBoundsException from the list.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions rather than item ids, so they do not follow an item across a
		// clear and reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused; the holder in the tag avoids repeated
		// findViewById calls on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ranking_item, parent, false);
			holder = new ViewHolder();
			holder.mPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mShare = (TextView) convertView.findViewById(R.id.sale_share);
			holder.mBrowse = (TextView) convertView.findViewById(R.id.sale_browse);
			holder.mOrders = (TextView) convertView.findViewById(R.id.sale_orders);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps values from the item it
		// showed before.
		SallerList item = getItem(position);
		GlideUtils.loadRound(mContext, item.getImageUrl(), holder.mPic, R.drawable.ic_launcher, R.drawable.ic_launcher);
		holder.mName.setText(item.getSName());
		holder.mShare.setText(item.getSaleShare());
		holder.mBrowse.setText(item.getSaleClicks());
		holder.mOrders.setText(item.getSaleTotalMoney());
		return convertView;
	}

	class ViewHolder {
		ImageView mPic;
		TextView mName;
		TextView mShare;
		TextView mBrowse;
		TextView mOrders;
	}
}
