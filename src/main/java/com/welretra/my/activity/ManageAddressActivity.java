/*
 * Lists the user's delivery addresses in a swipe-menu list and lets them pick, edit, add, delete
 * or mark one as the default. Each change is posted to the server, and after a success initData
 * fetches the whole list again from GainBook; setData then puts a new adapter over mData. mData is
 * shared by the adapter, the swipe-menu handler and the row-tap handler, so the same position
 * means the same address in all three. When the activity is started with "isResult" true, tapping
 * a row hands that address back to the caller.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.my.bean.ReceiveAddressBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 收货地址列表
 */
public class ManageAddressActivity extends VpActivity implements
		View.OnClickListener {
	private Context mContext = null;

	private SwipeMenuListView ll_pullview = null;

	/**
	 * Replaced by a new instance on each non-empty load rather than refreshed in place.
	 */
	private AddressListAdapter adapter = null;
	/**
	 * Rows from the last server reply. It is null until the first reply arrives, and getCount
	 * treats null as zero rows.
	 */
	List<ReceiveAddressBean> mData;
	/**
	 * Request codes for AddAddressActivity. onActivityResult treats both the same way.
	 */
	private static final int RESULT_ADD_BOOK = 100;
	private static final int RESULT_EDIT_BOOK = 101;
	/**
	 * Chooses between picking mode, where a row tap returns the address, and plain management
	 * mode.
	 */
	private boolean isResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_address);
		mContext = this;
		initPublicTitle();
		// A missing extra means management mode.
		isResult = getIntent().getBooleanExtra("isResult", false);
		initView();
		initData();

	}

	private void initData() {
		OkHttpUtils.getInstance().post(this, "/StoreServer/Store/GainBook",
				null, new StringCallback() {

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						VPLog.d(tag, response);
						ReceiveAddressBean obj = JSON.parseObject(response,
								ReceiveAddressBean.class);
						// Reaches setData only when the call succeeded and Data has rows; any
						// other reply shows the bean's own error message. A successful empty
						// reply clears the rows on screen; a failed one leaves them as they are.
						if (obj.isSuccess()&&!obj.isEmpty(obj.Data)) {
							setData( obj.Data);
						}else{
							if (obj.isSuccess()) {
								mData = obj.Data;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							obj.showErrorMsg();
						}
					}
				});
	}
	/**
	 * Null or empty data returns without touching mData or the adapter, so the caller must clear
	 * the rows itself; initData does this for a successful empty reply.
	 */
	protected void setData(List<ReceiveAddressBean> data) {
		if(data==null||data.size()==0){
			return ;
		}
		mData = data;
		if(adapter!=null){
			adapter=null;
		}
		adapter = new AddressListAdapter();
		ll_pullview.setAdapter(adapter);
		ll_pullview.setFocusable(false);
			
		
	}
 
	private void initView() {
		setTitle("管理收获地址");
		mPublicTitleView.mBtnRight.setText("添加");
		mPublicTitleView.mRightLayout.setOnClickListener(this);
		ll_pullview = (SwipeMenuListView) findViewById(R.id.pull_address);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
 
			@Override
			public void create(SwipeMenu menu) {

				// The menu depends on the row's view type. Type 1 is the current default address
				// and gets only a delete button. Every other row gets "set default" and then
				// delete, each 60dp wide.
				if (menu.getViewType() == 1) {
					createJustDelete(menu);
				} else {
					createSettingAndDelete(menu);
				}
			}

			private void createSettingAndDelete(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						ManageAddressActivity.this);
				openItem.setBackground(new ColorDrawable(Color
						.parseColor("#E0E0E0")));
				openItem.setTitle("设为默认");
				openItem.setTitleSize(DensityUtil.dip2px(
						ManageAddressActivity.this, 12));
				openItem.setTitleColor(Color.parseColor("#767676"));
				openItem.setWidth(DensityUtil.dip2px(
						ManageAddressActivity.this, 60));
				menu.addMenuItem(openItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ManageAddressActivity.this);
				deleteItem.setBackground(new ColorDrawable(0xFFFF0000));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(DensityUtil.dip2px(
						ManageAddressActivity.this, 12));
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				deleteItem.setWidth(DensityUtil.dip2px(
						ManageAddressActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}

			private void createJustDelete(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ManageAddressActivity.this);
				deleteItem.setBackground(new ColorDrawable(0xFFFF0000));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(DensityUtil.dip2px(
						ManageAddressActivity.this, 12));
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				deleteItem.setWidth(DensityUtil.dip2px(
						ManageAddressActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}
		};
		ll_pullview.setMenuCreator(creator);
		ll_pullview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The position indexes mData directly. The index order must match the
						// order in which the creator adds items: for type 0, index 0 sets the
						// default and index 1 deletes; for type 1, index 0 deletes.
						ReceiveAddressBean bean = mData
								.get(position);
						switch (menu.getViewType()) {
						case 0:
							if (index == 0) {
								setDefault(bean);
							} else if (index == 1) {
								delete(bean);
							}
							break;
						case 1:
							if (index == 0) {
								delete(bean);
							}
							break;
 
						}

						// Returning false lets the list close the open menu after the click.
						return false;
					}
				});
		ll_pullview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows respond only in picking mode; in management mode, editing goes through each
				// row's edit icon instead.
				if(isResult){
					ReceiveAddressBean receiveAddressBean = mData.get(position);
					Intent intent = new Intent();
					// putExtra can accept the bean only because ReceiveAddressBean is Serializable
					// or Parcelable.
					intent.putExtra("obj",receiveAddressBean);
					setResult(RESULT_OK, intent);
					finish();
				}
			 
				
			}
		});
	}

	/**
	 * Posts consignee_id to CancelBook. A network error shows a fixed retry toast. A reply with
	 * ResultCode "1000" triggers a full reload, and the server's Message is shown as a toast
	 * whatever the code. A reply that cannot be parsed is only logged.
	 */
	protected void delete(ReceiveAddressBean bean) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("consignee_id", bean.consignee_id);
		OkHttpUtils.getInstance().post(mContext,
				"/StoreServer/Store/CancelBook", params, new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						Toast.makeText(mContext, "删除失败，请重试",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							JSONObject obj = new JSONObject(response);
							if ("1000".equals(obj.optString("ResultCode"))) {
								initData();
							}
							Toast.makeText(mContext, obj.optString("Message"),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same flow as delete, but the toast comes before the reload. After the reload, the marked row
	 * shows the default icon and switches to the delete-only menu, because its view type comes
	 * from isdefult.
	 */
	private void setDefault(ReceiveAddressBean bean) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("consignee_id", bean.consignee_id);
		OkHttpUtils.getInstance().post(mContext,
				"/StoreServer/Store/SettingDefaultBook", params,
				new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						super.onError(call, e);
						Toast.makeText(mContext, "设置失败，请重试",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						try {
							JSONObject obj = new JSONObject(response);
							Toast.makeText(mContext, obj.optString("Message"),
									Toast.LENGTH_SHORT).show();
							if ("1000".equals(obj.optString("ResultCode"))) {
								initData();
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Holder cached in the row view's tag so that a recycled row skips the findViewById lookups.
	 */
	private class AddressItemView {
		TextView tv_name, tv_phone, tv_address;
		ImageView iv_isDefault;
		ImageView iv_edit;
	}

	private class AddressListAdapter extends BaseSwipListAdapter {

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for the default address and otherwise whatever the superclass returns. The
			// menu click handler only acts on types 0 and 1, so the two must stay in step.
			return mData.get(position).isdefult == 1 ? 1 : super
					.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			// Must cover both type values used above.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return mData != null ? mData
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return addAddressView(position, convertView);
		}

		private View addAddressView(int position, View convertView) {
			AddressItemView itemView = null;
		 		// A row is inflated only when there is no recycled view; otherwise the holder from
		 		// its tag is reused. That is why every field below is set again on each bind.
		 		if (convertView == null) {
					itemView = new AddressItemView();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_consignee_address, null);
					itemView.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					itemView.tv_phone = (TextView) convertView
							.findViewById(R.id.tv_phone);
					itemView.iv_isDefault = (ImageView) convertView
							.findViewById(R.id.tv_default_address);
					itemView.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					itemView.iv_edit = (ImageView) convertView
							.findViewById(R.id.iv_edit);
					convertView.setTag(itemView);
				} else {
					itemView = (AddressItemView) convertView.getTag();
				}
			final ReceiveAddressBean bean = mData
					.get(position);
			// Writes the row's current position onto the bean each time it is drawn.
			bean.position = position;
				itemView.iv_isDefault
						.setVisibility(bean.isdefult == 1 ? View.VISIBLE
								: View.GONE);
				itemView.tv_name.setText(bean.receiveUserName);
				itemView.tv_phone.setText(bean.receiveUserTel);
				// The four address parts are joined with no separator.
				itemView.tv_address.setText(bean.provice + bean.city
						+ bean.deliveryArea + bean.deliveryAddress);
				// A fresh listener is attached on each bind, so a recycled icon opens the bean of
				// its current row. The bean goes to AddAddressActivity as "obj", and the result
				// comes back under RESULT_EDIT_BOOK.
				itemView.iv_edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent addIntent = new Intent();
						addIntent.setClass(mContext, AddAddressActivity.class);
						addIntent.putExtra("obj", bean);
						startActivityForResult(addIntent,
								RESULT_EDIT_BOOK);
					}
				});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's right area, labelled "添加", is handled here.
		if (mPublicTitleView.mRightLayout.equals(v)) {
			Intent addIntent = new Intent();
			addIntent.setClass(mContext, AddAddressActivity.class);
			startActivityForResult(addIntent, RESULT_ADD_BOOK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either request code with RESULT_OK reloads the whole list; a canceled result or any
		// other code leaves it unchanged.
		if ((requestCode == RESULT_ADD_BOOK||requestCode == RESULT_EDIT_BOOK)
				&& resultCode == RESULT_OK) {
			initData();
		}
	}
}
