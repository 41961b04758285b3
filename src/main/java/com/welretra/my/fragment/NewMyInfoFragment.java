/*
 * Shows a pull-to-refresh list of today's recommended products, two per row, under a
 * MyinfoListViewHeader. Pull-down resets the page index to 1 and pull-up advances it, and both
 * call startHttp, which posts the page index and size and then either replaces, appends to or
 * clears mData before notifying the adapter. The first non-empty page builds the adapter through
 * setData; later pages reuse it.
 */
package com.welretra.my.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.MyInfoFragmentBean;
import com.welretra.my.widget.MyInfoListItem;
import com.welretra.my.widget.MyinfoListViewHeader;
import com.welretra.widget.PublicTitleView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class NewMyInfoFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private View mRootView;
	private PullToRefreshListView mListView;
	private MyAdapter mAdapter;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private List<MyInfoFragmentBean.DataBean> mData;

	private MyinfoListViewHeader header;
	/**
	 * Page number of the latest request, 1-based; only the pull handlers and onError change it.
	 */
	private int index = 1;
	private int size = 10;

	private String pagesize = "10";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.my_newmyinfo_fragment, container, false);
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);

		header = new MyinfoListViewHeader(getActivity());
		mListView.getRefreshableView().addHeaderView(header);
		initPublicTitle();

		initData();
		helper = SharedPreferencesHelper.getInstance(getActivity());

		return mRootView;
	}


	public void initPublicTitle(){//头部内容
		try {
			PublicTitleView top = (PublicTitleView) mRootView.findViewById(R.id.publicTitleView1);
			top.mLeftImage.setImageResource(R.drawable.topbar_sidebar);
			top.mLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			top.setTitle("我的");
		} catch (Exception e) {
		}
	}
	private void initData() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
		// BOTH enables pull-down and pull-up, which route to the two OnRefreshListener2 callbacks
		// at the end of the class.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);

		startHttp(index);
	}

	/**
	 * The index parameter shadows the field, so each callback acts on the page it asked for, not
	 * on the field's current value.
	 */
	private void startHttp(final int index) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageindex", index+"");
		params.put("pagesize", size+"");

		OkHttpUtils.getInstance().post(getActivity(),
				"/ProductServer/Product/TodayRecommed", params, new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						new VPBaseBean().showErrorMsg();
						// A failed later page is requested again on the next pull-up.
						if (index > 1 && NewMyInfoFragment.this.index == index) NewMyInfoFragment.this.index = index - 1;

						mListView.onRefreshComplete();
					}
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						// Ends the pull animation before parsing, so it stops even if the body
						// fails to parse.
						mListView.onRefreshComplete();
						final MyInfoFragmentBean vpbb = JSON.parseObject(response,
								MyInfoFragmentBean.class);

						// Three outcomes: success with data fills the list, success without data
						// clears it on page 1 or reports no more data on later pages, and failure
						// calls showErrorMsg.
						if (vpbb.isSuccess() && !vpbb.isEmpty(vpbb.Data)) {
							// mData stays null until the first non-empty page arrives, so that
							// page goes through setData, which also creates and attaches the
							// adapter.
							if(mData == null){
								setData(vpbb.Data);
							}else{
								// Page 1 replaces the list reference; the adapter reads mData on
								// each call, so notifying is enough for it to see the new list.
								if(index ==1) mData = vpbb.Data;
								else mData.addAll(vpbb.Data);
								mAdapter.notifyDataSetChanged();
							}
						}else if(vpbb.isSuccess()){
							if(index ==1){
								if (mData != null) {
									mData.clear();
									mAdapter.notifyDataSetChanged();
								}
								Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
							}
						}else {
							vpbb.showErrorMsg();
						}

					}
				});
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Stores the list and attaches the adapter on first use; afterwards it only notifies it.
	 */
	protected void setData(List<MyInfoFragmentBean.DataBean> data) {
		mData = data;
		for (int i = 0; i < data.size(); i++) {
			String productName = data.get(i).productName;
		
		}
		if (mAdapter == null) {
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	SharedPreferencesHelper helper;
	// Each list row shows two items, so the row count is half the data size, rounded up
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows.
			return mData != null ? mData.size() / 2 + mData.size() % 2 : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView by casting it, so every row in this list must be a MyInfoListItem;
		 * the whole list plus the row position are passed instead of a single item.
		 */
		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			MyInfoListItem vv = null;
			if (cv == null) {
				vv = new MyInfoListItem(getActivity());
				cv = vv;
			} else {
				vv = (MyInfoListItem) cv;
			}
			vv.setData(mData, position);
			return cv;
		}

	}



	private void shareGoods() {
	}
	/**
	 * 添加
	 * 
	 */
	private void addGoods(int productId) {
		// Posts the product id; the callback reads ResultCode from the raw JSON and prints any
		// parse error.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("productIds", productId + "");
		OkHttpUtils.post(getActivity(),
				"/ProductServer/Product/AddProducts", hm,
				new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jb = new JSONObject(response);
								String code = jb.getString("ResultCode");
								if (code.equals("1000")) {

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(okhttp3.Call call, Exception e) {
						super.onError(call, e);
						new VPBaseBean().showErrorMsg();

					}
				});
	}




	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Back to the first page, whose response replaces rather than extends mData.
		index = 1;
		startHttp(index);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Next page is requested; its data is appended, and an empty successful page shows a
		// no-more-data toast.
		index ++;
		startHttp(index);
	}
}
