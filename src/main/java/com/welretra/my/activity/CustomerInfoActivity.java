/*
 * Shows one customer's contact details and purchase totals, with shortcuts to dial or text the
 * customer. onCreate reads the int extra "customerid" and turns it into a string. initData posts
 * that string to "/StoreServer/Store/GainCustomer", and a successful non-empty reply goes to
 * setData. setData fills the text views and keeps the record in mData. The call and SMS icons do
 * nothing until mData is set, then hand the phone number to the system dialer or a messaging app.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.CustomerInfoBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**客户详情
 *
 */
public class CustomerInfoActivity extends VpActivity implements View.OnClickListener{

	private TextView tv_name;
	private TextView tv_phoneNumber;
	private TextView tv_address;
	private TextView tv_remark;
	private ImageView img_call;
	private ImageView img_sms;
	private TextView tv_bug_record;
	private TextView tv_buy_money;
	/**
	 * Decimal string of the int extra, because the request parameters map holds strings; an extra
	 * of 42 is sent as "42".
	 */
	private String customerId;
	/**
	 * Null until a successful reply; onClick checks it so taps before the load completes are
	 * ignored.
	 */
	private CustomerInfoBean.DataBean mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extras bundle holds no "customerid" int, getInt yields 0 and "0" is what gets
		// requested.
		customerId=new StringBuilder().append(getIntent().getExtras().getInt("customerid")).toString();
		setContentView(R.layout.at_customer_info);
		initPublicTitle();
		initView();
		initValue();
		
			
	}
	
	private void initView(){
		setTitle("客户详情");
		tv_name = (TextView) findViewById(R.id.customer_name);
		tv_phoneNumber = (TextView) findViewById(R.id.costomer_contact);
		tv_address = (TextView) findViewById(R.id.costomer_address);
		tv_remark = (TextView) findViewById(R.id.costomer_remark);
		img_call = (ImageView) findViewById(R.id.constomer_call);
		img_sms = (ImageView) findViewById(R.id.costomer_sms);
		tv_bug_record = (TextView) findViewById(R.id.costomer_buy_record);
		tv_buy_money = (TextView) findViewById(R.id.costomer_buy_money);
		
		img_call.setOnClickListener(this);
		img_sms.setOnClickListener(this);
	}
	
	private void initValue(){
		initData();
	}
	
	
	private void initData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerid", customerId);
		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/StoreServer/Store/GainCustomer", params,
				new StringCallback() {

					@Override
					public void onResponse(String result) {
						CustomerInfoBean obj = JSON.parseObject(result,CustomerInfoBean.class);
						// A failed or empty reply shows the server's Message and leaves the views
						// and mData untouched.
						if (obj.isSuccess()&&!obj.isEmpty(obj.Data)) {
							setData(obj.Data);
						}else {
							Toast.makeText(CustomerInfoActivity.this, obj.Message,Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onError(Call arg0, Exception e) {
						// A network error shows the generic message from VPBaseBean; mData stays
						// null, so the call and SMS icons stay inert.
						new VPBaseBean().showErrorMsg();
					}

				});
	}
    
     
	protected void setData(CustomerInfoBean.DataBean data) {
		mData = data;
		// Empty name, phone and address fields show a single space, while an empty remark shows
		// "无".
		tv_name.setText(TextUtils.isEmpty(data.consignee)?" ":data.consignee);
		tv_phoneNumber.setText(TextUtils.isEmpty(data.phoneNumber)?" ":data.phoneNumber);
		tv_address.setText(TextUtils.isEmpty(data.deliveryAddress)?" ":data.deliveryAddress);
		tv_remark.setText(TextUtils.isEmpty(data.buyerRemark)?"无":data.buyerRemark);
		// Example: totalBuyAmount 3 shows "3 笔". A totalBuyMoney of 0 shows "0.0元" with no space,
		// and any other value is printed as is, followed by " 元".
		tv_bug_record.setText(data.totalBuyAmount == 0 ? "0 笔" :new StringBuilder().append(data.totalBuyAmount).append(" 笔").toString());
		tv_buy_money.setText(data.totalBuyMoney==0 ? "0.0元" :new StringBuilder().append(data.totalBuyMoney).append(" 元").toString());
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.img_call));
		VpAux.destroyView(findViewById(R.id.img_sms));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.constomer_call:
			if (mData != null) {
				Intent intentDial = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				intentDial.setAction(Intent.ACTION_DIAL);
				intentDial.setData(Uri.parse("tel:"+mData.phoneNumber));
				startActivity(intentDial);
			}
			break;
		case R.id.costomer_sms:
			if (mData != null) {
				// An "smsto:" URI with ACTION_SENDTO opens a messaging app addressed to the
				// customer's number.
				Uri uri = Uri.parse("smsto:"+mData.phoneNumber);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(sendIntent);
			}

			break;
		case R.id.ll_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}

	
	 public class MyListAdapter extends BaseAdapter {  
	        LayoutInflater layoutInflater; 
	  
	        public MyListAdapter(Context context) {  
	            layoutInflater = LayoutInflater.from(context);  
	        }  
	  
	        public int getCount() {  
	            return 0;  
	        }  
	  
	        public Object getItem(int pos) {  
	            return null; 
	        }  
	  
	        public long getItemId(int pos) {  
	            return 0;  
	        }  
	  
	        /**
	         * Inflates item_customer_info and caches its four text views in an ItemView tag; no
	         * row values are set on them here.
	         */
	        @Override
			public View getView(int pos,  View view, ViewGroup arg2) {
				ItemView itemview = null;
				if (view == null) {
					itemview = new ItemView();;
					view = layoutInflater.inflate(R.layout.item_customer_info, null);
					itemview.tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
					itemview.tv_ordernumber = (TextView) view.findViewById(R.id.tv_ordernumber);
					itemview.tv_deliver_time = (TextView) view.findViewById(R.id.tv_deliver_time);
					itemview.tv_deliver_state = (TextView) view.findViewById(R.id.tv_deliver_state);
					
					
					view.setTag(itemview);
				} else {
					itemview = (ItemView)view.getTag();
				}
				return view;
			}
	    }   
	 
	   class ItemView {
		   TextView tv_goodsname;
		   TextView tv_ordernumber;
		   TextView tv_deliver_time;
		   TextView tv_deliver_state;

	   }
	
}
