/*
 * Lists customers a page at a time, with pull-down reloading page 1 and pull-up asking for the
 * next page. Each pull updates pageindex and calls startHttp, which posts pageindex and pagesize
 * to "/StoreServer/Store/GainCustomerList". A successful non-empty reply either creates mData and
 * the adapter, refills mData in place for page 1, or appends for later pages. A failed or empty
 * later page rolls pageindex back so the next pull-up asks for the same page again. Tapping a row
 * opens CustomerInfoActivity with that customer's id.
 */
package com.welretra.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.CustomerBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 客户数据管理
 *
 */
public class CustomerActivity extends VpActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private static final String TAG = "CustomerActivity";
	private PullToRefreshListView listview;
	private MyListAdapter mAdapter;
	/**
	 * 1-based number of the page last requested; pull-down resets it to 1 and pull-up increments
	 * it before each request.
	 */
	private int pageindex =1;
	private int pagesize =10;
	private LinearLayout ll_null;
	/**
	 * Null until the first non-empty reply; from then on the same list object is shared with the
	 * adapter, so it is cleared and filled in place rather than reassigned.
	 */
	private List<CustomerBean.DataBean> mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		initPublicTitle();
		initView();
		initValue();
	}
	
	private void initView(){
		setTitle(R.string.fragment_mysales_customer);
		listview= (PullToRefreshListView) findViewById(R.id.listview);
		
		ll_null= (LinearLayout) findViewById(R.id.ll_null);
		// BOTH enables pull-down and pull-up, routed to onPullDownToRefresh and onPullUpToRefresh
		// below.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(this);
		
		listview.setEmptyView(ll_null);
	}
	

	private void initValue(){
		startHttp(pageindex);
	}
	
	
	/**
	 * page is final so the callback compares against the page this request asked for, not whatever
	 * pageindex holds when the reply arrives.
	 */
	private void startHttp(final int page){
		HashMap<String, String> params =new HashMap<String, String>();
		params.put("pageindex", page+"");
		params.put("pagesize", pagesize+"");
		
		OkHttpUtils.post(this, "/StoreServer/Store/GainCustomerList", params, new StringCallback() {
			
			@Override
			public void onResponse(String result) {
				// Called before parsing, so the indicator stops even when parsing throws.
				listview.onRefreshComplete();
				
				try {
					CustomerBean obj = JSON.parseObject(result,CustomerBean.class);
					
					if (obj.isSuccess()&&!obj.isEmpty(obj.Data)) {
						// mData==null also covers a first success that arrives for a page above 1;
						// that page's rows then become the whole list.
						if (page==1 || mData==null) {
							if (mData==null) {
								mData=obj.Data;
								setData();
							}else {
								// Clearing in place keeps the adapter's reference valid; a new
								// list object here would leave the adapter showing the old rows.
								mData.clear();
								mData.addAll(obj.Data);
								mAdapter.notifyDataSetChanged();
							}
						}else {
							mData.addAll(obj.Data);
							mAdapter.notifyDataSetChanged();
						}
						
					}else {
						// Example: on page 3, pull-up sets pageindex to 4; an empty reply for 4
						// sets it back to 3 and shows the no-more toast, so the next pull-up asks
						// for 4 again. The pageindex==page check skips the rollback once a newer
						// pull has already changed pageindex.
						if (page>1) {
							if (pageindex==page) {
								pageindex=page-1;
							}
							Toast.makeText(CustomerActivity.this, R.string.not_more, Toast.LENGTH_SHORT).show();
						} else {
							// On page 1 the server's Message is shown and the rows already listed
							// stay.
							Toast.makeText(CustomerActivity.this, obj.Message, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or bind failure only shows the generic error from VPBaseBean;
					// mData and pageindex are left as they were.
					new VPBaseBean().showErrorMsg();
				}

			}
			
			@Override
			public void onError(Call call, Exception e) {
				// Stops the indicator and steps back a failed later page; the list keeps its rows.
				listview.onRefreshComplete();
				if (page>1 && pageindex==page) {
					pageindex=page-1;
				}
				
			}
		});
		
	}

	private void setData(){
			// Reached only right after mData is first assigned, so the adapter is built over that
			// list and attached to the view.
			if (mAdapter==null) {
				mAdapter = new MyListAdapter(this, mData);
				listview.setAdapter(mAdapter);
			}else {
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
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 1, whose reply replaces the whole list.
		pageindex=1;
		startHttp(pageindex);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageindex++;
		startHttp(pageindex);
	}
	
	
	 public class MyListAdapter extends BaseAdapter {  
	        LayoutInflater layoutInflater; 
	    	/**
	    	 * The same list object as the activity's mData, so appends made there appear after
	    	 * notifyDataSetChanged.
	    	 */
	    	List<CustomerBean.DataBean> mData;

	        public MyListAdapter(CustomerActivity context,List<CustomerBean.DataBean> data) {  
	            layoutInflater = LayoutInflater.from(context);  
	            mData = data;
	        }  
	  
	        public int getCount() {  
	            return mData!=null?mData.size():0;  
	        }  
	  
	        public Object getItem(int pos) {  
	        	return mData!=null?mData.get(pos):null; 
	        }  
	  
	        public long getItemId(int pos) {  
	            return pos;  
	        }  
	  
	        @Override
			public View getView(int pos,  View view, ViewGroup arg2) {
				ItemView itemview = null;
				// A recycled row reuses the ItemView stored in its tag instead of looking its text
				// views up again.
				if (view == null) {
					itemview = new ItemView();;
					view = layoutInflater.inflate(R.layout.item_customer, null);
					itemview.createHolder(view);
					view.setTag(itemview);
				} else {
					itemview = (ItemView)view.getTag();
				}
				final CustomerBean.DataBean bean = mData.get(pos);
				// The listener is set on every bind so a recycled row opens the customer now at
				// this position, not the one it first showed.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CustomerActivity.this, CustomerInfoActivity.class);
						// Sent as the "customerid" extra, which CustomerInfoActivity reads back
						// with getInt.
						intent.putExtra("customerid",bean.id);
						startActivity(intent);
					}
				});
				itemview.setData(bean);
				return view;
			}
	    }
	 
	   class ItemView {
		   TextView tv_consignee;
		   TextView tv_phoneNumber;
		   TextView tv_deliveryAddress;
		   
		   public void createHolder(View v)
		   {
			   tv_consignee = (TextView) v.findViewById(R.id.tv_consignee);
			   tv_phoneNumber = (TextView) v.findViewById(R.id.tv_phoneNumber);
			   tv_deliveryAddress = (TextView) v.findViewById(R.id.tv_deliveryAddress);
		   }
		   
		   public void setData(CustomerBean.DataBean bean){
			   tv_consignee.setText(bean.consignee);
			   tv_phoneNumber.setText(bean.phoneNumber);
			   tv_deliveryAddress.setText(bean.deliveryAddress);
		   }
	   }
}
