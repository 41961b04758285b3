/*
 * Shows one list row per monthly profit summary, using the caller's list of MonthSummaryEntity
 * records. getView inflates a row or reuses a recycled one through its ViewHolder. It fills in the
 * year, month and profit amount, and gives the current month's row a red highlight. It also wires
 * the row's detail text so that a tap opens MonthProfitDetailActivity with that row's month
 * string. The adapter keeps the list it is given rather than a copy, so rows always reflect the
 * list's current contents.
 */
package com.welretra.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.my.activity.MonthProfitDetailActivity;
import com.welretra.my.bean.MyProfitBean;
import com.welretra.util.VpDateUtils;

import java.util.List;

public class FinanceRecordAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Kept by reference: getCount and getView read it when rows are bound, and the click listener
	 * reads it again when a tap happens.
	 */
	List<MyProfitBean.DataEntity.MonthSummaryEntity> mMonthSummaryEntities;

	public FinanceRecordAdapter(Context context,
			List<MyProfitBean.DataEntity.MonthSummaryEntity> datas) {
		mContext = context;
		mMonthSummaryEntities = datas;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so getView is never called for it.
		return (mMonthSummaryEntities == null) ? 0 : mMonthSummaryEntities
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; getView takes each row's data straight from the list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyProfitBean.DataEntity.MonthSummaryEntity monthSummaryEntity = mMonthSummaryEntities
				.get(position);

		final ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; its ViewHolder is stored as
		// the tag so later reuse skips the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myprofit_view, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			viewHolder.topGrayBg.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.topGrayBg.setVisibility(View.INVISIBLE);
		}
		try {

			// The month string is split on '-': part 1 goes to the month text and part 0 to the
			// year, each trimmed. A null month or one without '-' throws, the outer catch absorbs
			// it, and the recycled row keeps whatever it showed before.
			viewHolder.tvMonth.setText(monthSummaryEntity.month.split("-")[1]
					.trim());

			viewHolder.tvYear.setText(monthSummaryEntity.month.split("-")[0]
					.trim());
			// Highlight the entry for the current month
			if (VpDateUtils.formatTimeYYMM().equals(viewHolder.tvYear.getText() + "-" + viewHolder.tvMonth.getText())) {
				
				// Both branches set all five styles because views are recycled. If one branch left
				// any style unset, a reused row that had been highlighted would keep its red
				// colors.
				viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.red));
				viewHolder.tvDetail.setTextColor(Color.WHITE);
				
				viewHolder.rlLayout.setBackgroundResource(R.drawable.my_myprofit_items_shape);
				
				viewHolder.tvDetail.setBackgroundResource(R.drawable.my_myprofit_items_solide_shape);
				
				viewHolder.imgCircle.setBackgroundResource(R.drawable.totalrebate_red_point);
			} else {
				viewHolder.tvMoney.setTextColor(Color.parseColor("#222222"));
				viewHolder.tvDetail.setTextColor(Color.parseColor("#333333"));
				viewHolder.rlLayout.setBackgroundResource(R.drawable.my_income_info_items_shape);
				
				viewHolder.tvDetail.setBackgroundResource(R.drawable.my_myprofit_items_solide_gray_shape);
				
				viewHolder.imgCircle.setBackgroundResource(R.drawable.bg_circle_gray_point);
				
			}

			// The double is joined to the currency sign as is, so a monthProfit of 100 shows as
			// "￥100.0".
			viewHolder.tvMoney.setText("￥" + monthSummaryEntity.monthProfit);
			// The position is stored on the view so the listener reads the row that the view shows
			// now, not the one it was first bound to.
			viewHolder.tvDetail.setTag(position);
			viewHolder.tvDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Reading the tag at click time means a recycled view opens the month it
						// currently shows.
						int position = (Integer) v.getTag();
						Intent intent = new Intent(v.getContext(),
								MonthProfitDetailActivity.class);
						intent.putExtra("month",
								mMonthSummaryEntities.get(position).month);
						v.getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {

		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and reused on every later
	 * bind.
	 */
	class ViewHolder {

		public TextView tvMonth;
		public ImageView imgCircle;
		public TextView tvYear;
		public TextView topGrayBg;
		public TextView bottomGrayLine;
		public RelativeLayout rlLayout;
		public TextView tvMoney;
		public TextView tvDetail;

		public ViewHolder(View view) {
			tvMonth = (TextView) view.findViewById(R.id.tv_month);
			imgCircle = (ImageView) view.findViewById(R.id.img_circle);
			tvYear = (TextView) view.findViewById(R.id.tv_year);
			topGrayBg = (TextView) view.findViewById(R.id.top_gray_bg);
			bottomGrayLine = (TextView) view.findViewById(R.id.bottom_gray_line);
			rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
			tvMoney = (TextView) view.findViewById(R.id.tv_money);
			tvDetail = (TextView) view.findViewById(R.id.tv_detail);
		}
	}

}
