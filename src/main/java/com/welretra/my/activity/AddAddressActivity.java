/*
 * Adds a new delivery address or edits an existing one, then saves it to the server. onCreate
 * chooses the mode from the optional serializable "obj" extra. SelectAddressDialog reports the
 * chosen region through onSelected, which writes the province, city, district and code into
 * mDataClone. The Save button copies the text fields into that same object, validates them and
 * posts it to the EditBook endpoint. On success the activity finishes with RESULT_OK. mDataClone
 * is the working copy shared by both paths, while mData keeps the original values for change
 * detection.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.ReceiveAddressBean;
import com.welretra.my.dialog.SelectAddressDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class AddAddressActivity extends VpActivity implements
		View.OnClickListener, SelectAddressDialog.OnSelectedListener {
	/**
	 * Upper limit on the detailed-address length, enforced by the TextWatcher set up in initView.
	 */
	private static final int MAX_CHARACTER_COUNT = 200;
	private static final int RESULT_ADD_AREA = 1;
	// 上下文
	private Context mContext = null;
	// 控件
	// 收货人姓名
	private EditText et_consignee_name = null;
	// 收货人手机号
	private EditText et_consignee_phone = null;
	// 城市地区选择
	private TextView tv_address = null;
	// 详细地址
	private EditText et_consignee_address = null;
	// 保存按钮
	private Button btn_save = null;
	// 设置默认开关
	private CheckBox cb_defult = null;
	// 手机号
	private String pay_usertel;
	// 添加地址的dialog
	private SelectAddressDialog selectAddressDialog;
	// 地址信息
	private ReceiveAddressBean mData;
	/**
	 * Written by both onSelected and doAddBook, and created lazily by whichever runs first, so a
	 * region picked before Save is kept in add mode.
	 */
	private ReceiveAddressBean mDataClone;
	// 是否是编辑
	private boolean isEdit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null "obj" extra switches the screen to edit mode; null means a new address.
		mData = (ReceiveAddressBean) getIntent().getSerializableExtra("obj");
		setContentView(R.layout.activity_add_address);
		mContext = this;
		initPublicTitle();
		initView();
		if (mData != null) {//修改 
			// Edits go into the clone so that mData still holds the original values for the
			// toString comparison in doAddBook.
			mDataClone = (ReceiveAddressBean) mData.clone();//克隆一份数据，检测是否有修改
			isEdit = true;
			setTitle("编辑收获地址");
			setControlValue();
		} else {
			setTitle("添加收获地址");
			initValue();
		}
	}

	private void setControlValue() {
		// isdefult is an int flag where 1 means default, so any other value leaves the box
		// unchecked.
		cb_defult.setChecked(mData.isdefult==1);
		et_consignee_name.setText(mData.receiveUserName);
		et_consignee_phone.setText(mData.receiveUserTel);
		// The parts are joined with no separator, so "A", "B" and "C" display as "ABC", and a null
		// part shows as the text "null".
		tv_address.setText(mData.provice + mData.city + mData.deliveryArea);
		et_consignee_address.setText(mData.deliveryAddress);
	}

	private void initValue() {
		pay_usertel = SharedPreferencesHelper.getInstance(mContext)
				.getStringValue(" username");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 选择地址的dialog
		selectAddressDialog = new SelectAddressDialog(mContext, this);
		// 保存按钮
		btn_save = (Button) findViewById(R.id.btn_save);
		et_consignee_name = (EditText) findViewById(R.id.et_consignee_name);
		et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_consignee_address = (EditText) findViewById(R.id.et_consignee_address);
		cb_defult = (CheckBox) findViewById(R.id.cb_set_defult);
		// 设置保存按钮为点击
		btn_save.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		et_consignee_address.addTextChangedListener(new TextWatcher() {
			// One Toast is created lazily and reused, so repeated overflow warnings replace each
			// other instead of queuing up.
			Toast mToast = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read before any edit so the deletion below can target the
				// character just typed at the cursor.
				int nSelStart = et_consignee_address.getSelectionStart();
				int nSelEnd = et_consignee_address.getSelectionEnd();
				boolean nOverMaxLength = (s.length() > MAX_CHARACTER_COUNT);

				if (nOverMaxLength) {
					// Turning off long-press blocks the selection menu that would allow pasting
					// more text while at or over the limit.
					et_consignee_address.setLongClickable(false);
					if (mToast == null) {
						mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow)
								.toString(), Toast.LENGTH_SHORT);
					}
					mToast.show();
					// Removes the range from one before the selection start to the selection end.
					// For example, typing a 201st character with the cursor at 201 deletes range
					// 200–201. Editing s runs this watcher again.
					s.delete(nSelStart - 1, nSelEnd);
					et_consignee_address.setTextKeepState(s);
				} else if (s.length() == MAX_CHARACTER_COUNT) {
					et_consignee_address.setLongClickable(false);
					if (mToast == null) {
						mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow)
								.toString(), Toast.LENGTH_SHORT);
					}
					mToast.show();
				} else {
					et_consignee_address.setLongClickable(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is created in initView, so it exists here and is released along with the
		// activity.
		selectAddressDialog.destory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择地区
		case R.id.tv_address:
			// The check prevents a second show() while the dialog is already open.
			if (!selectAddressDialog.isShowing()) {
				selectAddressDialog.show();
			}
			break;
		// 点击保存按钮
		case R.id.btn_save:
			doAddBook();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加地址信息
	 */
	private void doAddBook() {
		// In add mode this is still null unless a region has already been picked.
		if (mDataClone == null) {
			mDataClone = new ReceiveAddressBean();
		}
		mDataClone.isdefult = cb_defult.isChecked() ? 1 : 0;
		mDataClone.deliveryAddress = et_consignee_address.getText().toString().trim();
		mDataClone.receiveUserName = et_consignee_name.getText().toString().trim();
		mDataClone.receiveUserTel = et_consignee_phone.getText().toString().trim();
		if (isEdit) {//编辑需要检测一下，是否有过更改
			// Change detection depends entirely on what ReceiveAddressBean.toString includes;
			// region changes made through onSelected are part of mDataClone as well.
			if (mDataClone.toString().equals(mData.toString())) {
				Toast.makeText(mContext, "内容没有修改,无需保存", Toast.LENGTH_SHORT).show();
			} else if (isSatisfyCondition()) {
				saveAddress(mDataClone);
			}
		} else {
			// A new address is checked for empty fields; an edited one is checked only when it
			// differs.
			if (isSatisfyCondition()) {
				// isAdd is set only on the path for new addresses.
				mDataClone.isAdd = true;
				saveAddress(mDataClone);
			}
		}
	}
	
	private void saveAddress(ReceiveAddressBean bean) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The int flag is sent as the string "0" or "1".
		params.put("isdefult", bean.isdefult + "");//是否是默认地址
		params.put("receiveUserName", bean.receiveUserName);//收货人姓名
		params.put("receiveUserTel", bean.receiveUserTel);//收货人手机号码
		params.put("provice", bean.provice);//省
		params.put("city", bean.city);//市
		params.put("consignee_id", bean.consignee_id);
		params.put("deliveryArea", bean.deliveryArea);//区域
		params.put("deliveryAddress", bean.deliveryAddress);//详细地址
		OkHttpUtils.getInstance();
		// On a server-side failure the activity stays open and shows the error, so the user can
		// retry.
		OkHttpUtils.post(mContext, "/StoreServer/Store/EditBook", params, new StringCallback() {
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				new VPBaseBean().showErrorMsg();
			}

			public void onResponse(String response) {
				super.onResponse(response);
				VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
				if (obj.isSuccess()) {
					// RESULT_OK is returned to the starting activity only after the server reports
					// success.
					setResult(RESULT_OK);
					finish();
				} else {
					obj.showErrorMsg();
				}
			}
		});
	}

	private boolean isSatisfyCondition() {
		// The checks run in a fixed order, and the first empty field shows its own message, so at
		// most one toast appears per attempt.
		if (et_consignee_name.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext,
					getString(R.string.consignee_name_not_null),
					Toast.LENGTH_SHORT).show();
			et_consignee_name.setFocusable(true);
		} else if (et_consignee_phone.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext,
					getString(R.string.consignee_phone_not_null),
					Toast.LENGTH_SHORT).show();
			et_consignee_phone.setFocusable(true);
		} else if (tv_address.getText().toString().trim().length() <= 0 || "请选择地区".equals(tv_address.getText().toString().trim())) {
			Toast.makeText(mContext,
					getString(R.string.choise_address_not_null),
					Toast.LENGTH_SHORT).show();
		} else if (et_consignee_address.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext,
					getString(R.string.consignee_address_not_null),
					Toast.LENGTH_SHORT).show();
			et_consignee_address.setFocusable(true);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 获取地址信息回调
	 */
	@Override
	public void onSelected(String proviceName, String cityName,
			String districtName, String code) {
		// The display uses the same unseparated concatenation as setControlValue.
		tv_address.setText(proviceName + cityName + districtName);
		tv_address.setTextColor(Color.parseColor("#4A4A4A"));
		// Created here if needed so that the region survives until doAddBook fills in the
		// remaining fields.
		if (mDataClone == null) {
			mDataClone = new ReceiveAddressBean();
		}
		mDataClone.provice = proviceName;
		mDataClone.city = cityName;
		mDataClone.deliveryArea = districtName;
		mDataClone.code = code;
	}
}
