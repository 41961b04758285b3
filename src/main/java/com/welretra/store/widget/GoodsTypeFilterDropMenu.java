/*
 * Shows a popup drop-down of goods categories headed by a fixed "全部" row; tapping any row sends
 * message 108 to the given Handler, with arg1 = mType and obj = the chosen Category. The
 * constructor builds everything only when the list is non-null: it adds two hot entries if none
 * exists, then calls createLayout, initValue and initView in that order. It dims the host
 * Activity's window to alpha 0.7, and a dismiss listener restores alpha 1. The caller's list is
 * changed in place and read again on every adapter call.
 */
package com.welretra.store.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.Category;
import com.welretra.util.VPLog;

import java.util.ArrayList;

public class GoodsTypeFilterDropMenu extends PopupWindow implements View.OnClickListener {
	private LinearLayout mlinearLayout;
	private ListView listview;
	/**
	 * Previously chosen category; a row is highlighted when its categoryName equals this one's.
	 */
	private Category last = null;
	private Context mContext;
	private Handler mhandler;
	private int text_blue, text_gray;
	/**
	 * Never changed here, so every message carries arg1 = 1.
	 */
	private int mType = 1;
	private ArrayList<Category> category =null;
	public GoodsTypeFilterDropMenu(Context context, Handler handler,Category last, ArrayList<Category> category) {
		super(context);
		mContext = context;
		mhandler = handler;
		if (null != last) {
			this.last = last;
		}

		this.category = category;

		// With a null list nothing is built, so the popup has no content view.
		if (category != null) {
			boolean isExistHot = false;
			for(int i=0;i<category.size();i++){
				Category category2 = category.get(i);
				if(category2.isHot){
					isExistHot = true;
					break;
				}
			}
			// Each entry is inserted at index 0, so the final order is "11" (ticket), then "14"
			// (point), then the original items.
			if(!isExistHot){
				Category category2 = new Category();
				category2.categoryId = "14";
				category2.categoryName = context.getString(R.string.goods_type_point);
				category2.isHot = true;
				category.add(0, category2);
				category2 = new Category();
				category2.categoryId = "11";
				category2.categoryName = context.getString(R.string.goods_type_ticket);
				category2.isHot = true;
				category.add(0, category2);
			}
			createLayout(context);
			VPLog.i("lihe","createLayout~~");
			initValue();
			VPLog.i("lihe","haozhene~~");
			initView();
			// The context must be an Activity; any other Context fails this cast.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = (float) 0.7;
			((Activity) context).getWindow().setAttributes(lp);
			setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					try {
						WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
						lp.alpha = 1f;
						((Activity) mContext).getWindow().setAttributes(lp);
					} catch (Exception e) {}
				}
			});
		}
	}

	public void onClick(View arg0) {

	}


	/**
	 * Focusable plus outside-touchable with a background drawable lets touches outside or Back
	 * dismiss the popup. Width is a third of the screen, e.g. 1080 px gives 360.
	 */
	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_goods_type, null);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(mlinearLayout);
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		setWidth(width*1/3);
		wm.getDefaultDisplay().getHeight();
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
	}

	private void initValue() {
		text_blue = mContext.getResources().getColor(R.color.default_color_main);
		text_gray = mContext.getResources().getColor(R.color.default_text_content);
	}

	/**
	 * Must run after createLayout, because it looks up the list inside mlinearLayout.
	 */
	private void initView() {
		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		listview.setAdapter(new MyListAdapter());
		
	}

	/**
	 * Row 0 is the synthetic "全部" entry and row n maps to category.get(n - 1); 3 categories give 4
	 * rows.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return category.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			// The "全部" row has no backing Category, so it reports null.
			return position == 0 ? null : category.get(position - 1);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TypeItemView itemView;

			// Reuses a recycled row and its holder instead of inflating a new one.
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_type_menu, null);
				itemView.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}
			// Builds a fresh Category with id "0" on each tap; the row is reset to white because a
			// recycled view may carry a highlight.
			if (position == 0) { // 设置全部
				try {
					convertView.setBackgroundResource(R.color.white);
					itemView.tv_type.setText("全部");
					// The listener sits on the text view, so only taps on the text send a message.
					itemView.tv_type.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.tv_type:
								VPLog.i("lihe","OnClickListener~~");
								Message msg = new Message();
								msg.what = 108;
								msg.arg1 = mType;
								Category category = new Category();
								category.categoryId ="0";
								category.categoryName = "全部";
								msg.obj = category;
								mhandler.sendMessage(msg);
								break;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					final Category jo = category.get(position - 1);
					itemView.tv_type.setText(jo.categoryName);
					itemView.tv_type.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.tv_type:
								VPLog.i("lihe","OnClickListener~~");
								Message msg = new Message();
								msg.what = 108;
								msg.arg1 = mType;
								// Reads the list at tap time, not the jo captured when the row was
								// bound.
								msg.obj = category.get(position - 1);
								mhandler.sendMessage(msg);
								break;
							}
						}
					});
					// Matches by name only, so two categories with the same name are both
					// highlighted.
					if (last != null && last.categoryName.equals(jo.categoryName)) {
						convertView.setBackgroundResource(R.color.default_color_bg);
					} else {
						convertView.setBackgroundResource(R.color.white);
					}
				} catch (Exception e) {

				}
			}
			return convertView;
		}
	}

	private class TypeItemView {
		TextView tv_type;
	}

}
