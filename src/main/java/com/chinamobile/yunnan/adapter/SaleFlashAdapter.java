/*
 * Feeds a flash-sale list in which row 0 shows a cover image and each later row shows one JSON
 * sale item with its prices, title, picture and a sale-state countdown. getView sends position 0
 * to addCoverView and shifts every other position down by one into addGoodView, which reads the
 * item at that shifted index from value. Both row builders reuse a recycled view only when the
 * ItemTag stored on it carries the matching type, as checked by isTypeCorrect. Taps on an item's
 * button or picture go to onPreview, which opens GoodsDetailActivity for that item. The owning
 * activity supplies items through the constructor or setData, and the cover URL through
 * setCoverImage.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.TimeUtil;
import com.chinamobile.yunnan.widget.TimeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.index.activity.SaleFlashActivity;
import com.welretra.store.activity.GoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleFlashAdapter extends BaseAdapter {

	private Context mContext;
	private static final String TAG = "SaleFlashAdapter";
	/**
	 * Sale items, one JSONObject per row after the cover; null leaves only the cover row.
	 */
	public JSONArray value = null;

	private int ActivityType = 0;
	/**
	 * URL of the header image, handed to the image loader unchanged; stays null until
	 * setCoverImage is called.
	 */
	private String coverImge = null;

	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Kept with its concrete type, as well as mContext, because each TimeView is given it through
	 * setActivity.
	 */
	SaleFlashActivity activity;

	public SaleFlashAdapter(SaleFlashActivity act, JSONArray val) {
		mContext = act;
		activity = act;
		value = val;
	}

	// The first row is the cover image, followed by one row per item.
	@Override
	public int getCount() {

		// Example: a 3-item array gives 4 rows (cover plus 3 items), and a null array gives the
		// cover row alone.
		return (value != null) ? value.length() + 1 : 1;

	}

	@Override
	public Object getItem(int arg1) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	
	public void setCoverImage(String url) {
		coverImge = url;
	}

	public void setActivityType(int type) {
		ActivityType = type;
	}

	public void setData(JSONArray jd) {
		value = jd;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View rv = null;

		// Example: position 3 becomes addGoodView(2, ...), the third item in value.
		rv = (arg0 == 0) ? addCoverView(arg1) : addGoodView(arg0 - 1, arg1);
		return rv;
	}

	private View addCoverView(View v) {

		goodCoverView g = null;
		// A recycled goods row carries an ItemTag whose itemCover is null, so it cannot be reused
		// here and a new cover layout is inflated.
		if (v == null || !isTypeCorrect(v, ItemType.TYPE_COVER)) {
			g = new goodCoverView();
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item_timebuy_head, null);
			g.im_salebest_cover = (ImageView) v.findViewById(R.id.img_sales);

			ItemTag it = new ItemTag();
			it.type = ItemType.TYPE_COVER;
			it.itemCover = g;
			v.setTag(it);
		} else {
			ItemTag it = (ItemTag) v.getTag();
			g = it.itemCover;
		}

		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The cover image is requested again on every bind, using whatever URL is current at that
		// moment.
		imageLoader.displayImage(coverImge, g.im_salebest_cover, options);

		return v;
	}

	private View addGoodView(int position, View view) {
		BestGoodItemView g = null;
		// Any missing JSON key or bad index is caught and printed, and the row is returned as far
		// as it was filled. A recycled row may therefore still show fields from the item it held
		// before.
		try {
			if (view == null || !isTypeCorrect(view, ItemType.TYPE_GOOD)) {
				g = new BestGoodItemView();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_sale_flash, null);
				g.ll_time_title = (LinearLayout) view
						.findViewById(R.id.ll_time_title);
				g.iv_sale = (ImageView) view.findViewById(R.id.iv_sale);
				g.tv_price = (TextView) view.findViewById(R.id.tv_price);
				g.tv_price_ori = (TextView) view
						.findViewById(R.id.tv_price_ori);
				g.tv_time = (TimeView) view.findViewById(R.id.tv_time);
				g.tv_time.setActivity(activity);
				g.tv_des = (TextView) view.findViewById(R.id.tv_des);
				g.tv_sale = (TextView) view.findViewById(R.id.tv_sale);
				g.tv_time_tip = (TextView) view.findViewById(R.id.tv_time_tip);
				g.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);

				ItemTag it = new ItemTag();
				it.type = ItemType.TYPE_GOOD;
				it.itemGood = g;
				view.setTag(it);
			} else {

				ItemTag it = (ItemTag) view.getTag();
				g = it.itemGood;
			}

			JSONObject jo = value.getJSONObject(position);


			g.tv_price.setText(mContext.getString(R.string.common_money_unit)
					+ jo.getString("sell_price"));
			g.tv_price_ori.setText(mContext
					.getString(R.string.GoodsDetailActivity_oldprice)
					+ jo.getString("market_price"));
			g.tv_des.setText(jo.getString("title"));
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("img_url"), g.iv_sale,
					options);

			String startTime = jo.getString("SellStartTime");
			String endTime = jo.getString("SellEndTime");
			String nowTime = jo.getString("CurrentTime");

			// Both differences are taken against the item's own CurrentTime string rather than the
			// device clock, so the chosen state depends only on the three times in the item.
			Long CountDownSeconds = TimeUtil.getTime(startTime)
					- TimeUtil.getTime(nowTime);
			Long remindSecondsLong = TimeUtil.getTime(endTime)
					- TimeUtil.getTime(nowTime);

			// These are long values, so the first test means the start is at least one unit ahead
			// and the second means the end is not after now. Example: now 50, start 40, end 80
			// gives -10 and 30, so the row takes the running branch.
			if (CountDownSeconds > 0.0001) {
				// Sale has not started yet
				g.tv_time.setVisibility(View.GONE);
				g.tv_start_time.setVisibility(View.VISIBLE);
				g.ll_time_title
						.setBackgroundResource(R.drawable.bt_grayline_focus);
				g.tv_sale.setClickable(false);
				g.tv_sale.setBackgroundResource(R.drawable.bt_gray_normal);
				g.tv_time_tip.setText(mContext
						.getString(R.string.sale_flash_start_distance));
				g.tv_time_tip.setTextColor(mContext.getResources().getColor(
						R.color.default_text_content));
				g.iv_sale.setClickable(false);
				g.tv_time.setTimeBuyFlag(true);
				g.tv_time.setServerTime(TimeUtil.getTime(nowTime));
				g.tv_time.setEndTime(TimeUtil.getTime(endTime));
				g.tv_sale
						.setText(mContext.getString(R.string.sale_will));
				g.tv_start_time.setText(startTime);
				// Each branch stores a Boolean tag on both clickable views, and the click
				// listeners cast it back as the isStartBuy flag.
				g.tv_sale.setTag(false);
				g.iv_sale.setTag(false);
				mContext.getString(R.string.sale_will);
			} else if (remindSecondsLong < 0.0001) {
				// Sale has ended
				g.tv_time.setVisibility(View.GONE);
				g.tv_start_time.setVisibility(View.GONE);
				g.ll_time_title
						.setBackgroundResource(R.drawable.bt_grayline_focus);
				g.tv_time_tip.setText(mContext
						.getString(R.string.sale_flash_stop));
				g.tv_time_tip.setTextColor(mContext.getResources().getColor(
						R.color.default_color_red));
				g.tv_sale.setBackgroundResource(R.drawable.bt_gray_normal);
				g.tv_sale.setClickable(false);
				g.iv_sale.setClickable(false);

				g.tv_sale.setText(mContext.getString(R.string.sale_end));
				g.tv_sale.setTag(false);
				g.iv_sale.setTag(false);
				mContext.getString(R.string.sale_end);
			} else {
				// Sale is running
				g.tv_time.setVisibility(View.VISIBLE);
				g.tv_start_time.setVisibility(View.GONE);
				g.ll_time_title
						.setBackgroundResource(R.drawable.bt_redline_focus);
				g.tv_sale.setClickable(true);
				g.tv_time_tip.setText(mContext
						.getString(R.string.sale_flash_time));
				g.tv_time_tip.setTextColor(mContext.getResources().getColor(
						R.color.default_color_red));
				g.tv_sale.setBackgroundResource(R.drawable.bt_red_focus);
				g.iv_sale.setClickable(true);
				g.tv_time.setTimeBuyFlag(true);
				g.tv_time.setServerTime(TimeUtil.getTime(nowTime));
				g.tv_time.setEndTime(TimeUtil.getTime(endTime));
				g.tv_sale.setText(mContext
						.getString(R.string.sale_flash_button));
				g.tv_sale.setTag(true);
				g.iv_sale.setTag(true);
			}

			// The listeners are replaced on every bind, so a recycled row always captures the
			// JSONObject it currently shows.
			g.tv_sale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPreview(jo, (Boolean) v.getTag());
				}
			});
			g.iv_sale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onPreview(jo, (Boolean) v.getTag());

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class goodCoverView {
		ImageView im_salebest_cover;
	}

	private class BestGoodItemView {
		LinearLayout ll_time_title;
		ImageView iv_sale;
		TextView tv_price;
		TextView tv_price_ori;
		TextView tv_des;
		TextView tv_start_time;
		TimeView tv_time;
		TextView tv_sale;
		TextView tv_time_tip;
	}

	/**
	 * The item's "productId" is passed as the detail screen's id, and its "id" is parsed into an
	 * int activityId. A missing key or a non-numeric id is caught and printed, and then no screen
	 * is started.
	 */
	public void onPreview(JSONObject json, Boolean isStartBuy) {
		try {
			Log.i("devtag", "SaleFlashAdapter ACTIVITY_ID = " + json.getString("id"));
			Log.i("devtag", "SaleFlashAdapter json = " + json.toString());
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("id", json.getString("productId"));
			intent.putExtra("isHotSale", true);
			intent.putExtra("isStartBuy", isStartBuy);
			intent.putExtra("activityId", Integer.parseInt(json.getString("id")));
			mContext.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values stored in ItemTag.type to tell the cover row apart from goods rows.
	 */
	private class ItemType {
		public static final int TYPE_COVER = 0;
		public static final int TYPE_GOOD = 1;
	}

	/**
	 * Holder attached to each row view; only the field matching type is filled.
	 */
	private class ItemTag {
		int type;
		goodCoverView itemCover;
		BestGoodItemView itemGood;
	}

	/**
	 * Returns false for a null view or a view without a tag. Any tag that is present is assumed to
	 * be an ItemTag.
	 */
	private boolean isTypeCorrect(View v, int type) {
		boolean ret = false;
		if (v != null && v.getTag() != null) {
			ItemTag it = (ItemTag) v.getTag();
			if (it.type == type) {
				ret = true;
			}
		}
		return ret;
	}


}
