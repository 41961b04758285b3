/*
 * Shows merchant names in a list and highlights one chosen position. setData supplies the list,
 * setSelectedPosition picks the highlighted index, and getView writes each name with a leading
 * space and applies or clears the selected and pressed states.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.Merchant;

import java.util.ArrayList;

/**
 * 本地服务商户列表adapter
 * 
 */
public class MerchantListAdapter extends BaseAdapter {
	/**
	 * -1 means no row is highlighted, since no position is ever -1.
	 */
	private int selectedPosition = -1;// 选中的位置
	LayoutInflater layoutInflater;
	
	private ArrayList<Merchant> merchant = null;

	public MerchantListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Merchant> merchant) {
		this.merchant = merchant;
	}
	
	@Override
	public int getCount() {
		// setData must be called first, because the list starts out null.
		return this.merchant.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		// Doesn't redraw; the highlight moves on the next getView calls.
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MerchantItemView merchantItemView ;
		if (convertView == null) {
			merchantItemView = new MerchantItemView();
			convertView = layoutInflater.inflate(R.layout.item_parents_menu,
					null);
			merchantItemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
			convertView.setTag(merchantItemView);
		}else{
			merchantItemView = (MerchantItemView) convertView.getTag();
		}
		
		merchantItemView.merchant = this.merchant.get(position);
		merchantItemView.tv_parents_munu.setText(" " + merchantItemView.merchant.merchantName);

		// Both states are set in each branch because a recycled view keeps the previous row's
		// states.
		if (selectedPosition == position) {
			merchantItemView.tv_parents_munu.setSelected(true);
			merchantItemView.tv_parents_munu.setPressed(true);
		} else {
			merchantItemView.tv_parents_munu.setSelected(false);
			merchantItemView.tv_parents_munu.setPressed(false);
		}

		return convertView;
	}

	public static class MerchantItemView{
		/**
		 * The merchant bound to this row, reachable through the row's tag.
		 */
		public Merchant merchant;	
		TextView tv_parents_munu;		
	}
}
