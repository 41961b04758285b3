/*
 * Lists the entries of one month's profit detail, one row per DataEntity. Each row shows the
 * amount, a status label, the order number and a description. Rows are inflated once and then
 * reused through a ViewHolder stored as the view's tag. The caller's list is kept by reference and
 * read when each row is bound.
 */
package com.welretra.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.my.bean.MyProfitDetailMonth;

import java.util.List;

public class MyProfitDetailMonthAdapter extends BaseAdapter {

	Context mContext;
	List<MyProfitDetailMonth.DataEntity> mMonthSummaryEntities;

	public MyProfitDetailMonthAdapter(Context context,
			List<MyProfitDetailMonth.DataEntity> datas) {
		mContext = context;
		mMonthSummaryEntities = datas;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (mMonthSummaryEntities == null) ? 0 : mMonthSummaryEntities
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; rows are read from the list by position in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyProfitDetailMonth.DataEntity monthSummaryEntity = mMonthSummaryEntities
				.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_month_profit_detail, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// The profit double is appended to the currency sign as is, so 12.5 shows as "￥12.5".
			viewHolder.tvMoney.setText("￥" + monthSummaryEntity.profit);
			// The raw status is shown first, so codes other than "1", "2" and "3" keep their own
			// text, and a null status shows "null" through string concatenation.
			viewHolder.tvStatus.setText(monthSummaryEntity.status + "");
			// Codes "1", "2" and "3" replace the raw text with fixed labels. The later checks call
			// equals on the literal, so they cannot fail on null.
			if (monthSummaryEntity.status != null
					&& monthSummaryEntity.status.equals("1")) {
				viewHolder.tvStatus.setText("已返利");
			} else if ("2".equals(monthSummaryEntity.status)) {
				viewHolder.tvStatus.setText("未返利");
			} else if ("3".equals(monthSummaryEntity.status)) {
				viewHolder.tvStatus.setText("已申请提现");
			}
			// A fixed label prefix is joined to order_no; a null order_no appears as "null".
			viewHolder.tvOrderid.setText("订单号：" + monthSummaryEntity.order_no);
			viewHolder.tvDesc.setText(monthSummaryEntity.description);
		} catch (Exception e) {

		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once per inflated row.
	 */
	class ViewHolder {
		private TextView tvMoney;
		private TextView tvStatus;
		private TextView tvOrderid;
		private TextView tvDesc;
		private ImageView imgRightArrow;

		public ViewHolder(View view) {
			tvMoney = (TextView) view.findViewById(R.id.tv_money);
			tvStatus = (TextView) view.findViewById(R.id.tv_status);
			tvOrderid = (TextView) view.findViewById(R.id.tv_orderid);
			tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			imgRightArrow = (ImageView) view.findViewById(R.id.img_right_arrow);
		}
	}
}
