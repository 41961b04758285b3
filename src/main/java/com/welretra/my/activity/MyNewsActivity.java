/*
 * Shows a paged list of news items fetched by POST from "/StoreServer/NewsInfo/GetNewsList", where
 * pulling down reloads page 1 and pulling up appends the next page. startHttp sends the page and
 * page size, and its callback parses the reply into MyNewsBean. It then either replaces or extends
 * mData, a single list that MyListAdapter holds by reference, so notifyDataSetChanged is enough to
 * redraw. Tapping a row stores a read marker in SharedPreferences and opens the item's URL in
 * WebViewActivity. ItemView colours each row from that stored marker and shortens its timestamp.
 */
package com.welretra.my.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.my.bean.MyNewsBean.DataBean;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 消息中心列表
 *
 */
public class MyNewsActivity extends VpActivity implements OnClickListener, OnRefreshListener2<ListView> {
	private static final String TAG = "MyNewsActivity";
	private PullToRefreshListView listview;
	private LinearLayout ll_null;
	/**
	 * Page numbers start at 1. Pull-down resets to 1 and pull-up requests the next page, advancing
	 * this field only when that page returns items, so it holds the last page loaded.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private List<DataBean> mData;
	SharedPreferencesHelper helper;
	private MyListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynews);
		initPublicTitle();
		helper = SharedPreferencesHelper.getInstance(this);
		initView();
		initValue();
	}

	private void initView() {
		setTitle(R.string.fragment_mysales_mynews);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		// BOTH enables both pull directions, so both onPullDownToRefresh and onPullUpToRefresh can
		// fire.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(this);
		// The list shows ll_null instead while the adapter reports no rows, which includes the
		// time before the first reply arrives.
		listview.setEmptyView(ll_null);
	}

	private void initValue() {
		startHttp(pageindex);
	}

	private void startHttp(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		// Both values travel as strings; for example page 3 with pagesize 10 sends "3" and "10".
		params.put("pageindex", page + "");
		params.put("pagesize", pagesize + "");
		OkHttpUtils.post(this, "/StoreServer/NewsInfo/GetNewsList", params, new StringCallback() {

			@Override
			public void onError(Call arg0, Exception arg1) {
				// The refresh indicator has to be stopped on failure too, or the pull spinner
				// would keep turning.
				listview.onRefreshComplete();
			}

			@Override
			public void onResponse(String res) {
				listview.onRefreshComplete();
				try {
					MyNewsBean obj = JSON.parseObject(res, MyNewsBean.class);
					VPLog.d(tag, "vvv" + obj);
					// Rows change only when Data is reported non-empty and the call successful;
					// every other reply only shows a toast.
					if (!obj.isEmpty(obj.Data) && obj.isSuccess()) {
						if (page == 1) {
							if (mData == null) { // 没显示之前
								mData = obj.Data;
								setData();
							} else {
								// Clearing and refilling the same list, instead of assigning a new
								// one, keeps the adapter's reference pointing at the data shown.
								mData.clear();
								mData.addAll(obj.Data);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// The page is recorded only after it returns rows. For example, with
							// pageindex 2 a pull-up asks for 3; if page 3 is empty, pageindex
							// stays 2 and the next pull-up asks for 3 again.
							pageindex = page;
							if (mData == null) {
								mData = obj.Data;
								setData();
							} else {
								mData.addAll(obj.Data);
								mAdapter.notifyDataSetChanged();
							}
						}
					} else {
						// An empty later page means the list has reached its end, so the fixed
						// "not more" text is shown; for page 1 the server's own Message is shown.
						if (page > 1) {
							Toast.makeText(MyNewsActivity.this, R.string.not_more, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyNewsActivity.this, obj.Message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					new VPBaseBean().showErrorMsg();
				}
			}
		});
	}

	private void setData() {
		VPLog.d(tag, "vvv : " + mData.size());
		// The adapter is built once around mData; later calls only ask it to redraw.
		if (mAdapter == null) {
			mAdapter = new MyListAdapter(this, mData);
			listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		List<DataBean> mData;

		public MyListAdapter(MyNewsActivity context, List<DataBean> mData) {
			layoutInflater = LayoutInflater.from(context);
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Inflated rows are reused, and their ItemView holder travels in the view tag so the
			// findViewById lookups run once per row view.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_mynews, null);
				itemView.createHolder(convertView);
				convertView.setTag(itemView);
			} else {
				itemView = (MyNewsActivity.ItemView) convertView.getTag();
			}
			// The bean is final so the click listener below opens the row it was bound with, not
			// whatever position the recycled view shows later.
			final DataBean bean = mData.get(position);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the item read under the key "news_<Newsid>" (any value but 1);
					// notifyDataSetChanged then redraws the markers.
					helper.putIntegerValue("news_" + bean.Newsid, 0);
					Intent intent = new Intent(MyNewsActivity.this, WebViewActivity.class);
					intent.putExtra("url", bean.NewsUrl);
					startActivity(intent);
					mAdapter.notifyDataSetChanged();
				}
			});
			itemView.setData(bean);
			return convertView;
		}

	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting here means a pull-up after a reload asks for page 2.
		pageindex = 1;
		startHttp(pageindex);
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageindex is not changed here; the response callback advances it only once the page
		// actually has rows.
		startHttp(pageindex + 1);
	}

	class ItemView {
		public void createHolder(View convertView) {
			is_read = (TextView) convertView.findViewById(R.id.textView1);
			tv_title = (TextView) convertView.findViewById(R.id.textView2);
			tv_time = (TextView) convertView.findViewById(R.id.textView3);
		}

		TextView is_read;// 是否读选
		TextView tv_title;// 标题
		TextView tv_time;// 时间

		public void setData(DataBean bean) {
			tv_title.setText(bean.Title);
			tv_time.setText(fromatTime(bean.CreateTimeStr));
			int newid = helper.getIntegerValue("news_" + bean.Newsid);
			VPLog.d(tag, newid + "");
			// Only a stored 1 draws the red marker; the 0 written on click, or any other value,
			// draws grey.
			if (newid == 1) {
				is_read.setBackgroundColor(Color.parseColor("#FF3F3F"));
			} else {
				is_read.setBackgroundColor(Color.parseColor("#B2B2B2"));
			}
		}

		/**
		 * Parses a timestamp whose milliseconds follow a colon and reprints it as month/day
		 * hour:minute. A null or unparsable input is caught and yields null, which leaves the time
		 * text empty.
		 */
		public String fromatTime(String timeStr) {
			String time = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				Date date = format.parse(timeStr);
				format = new SimpleDateFormat("MM/dd HH:mm");
				time = format.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return time;
		}
	}

}
