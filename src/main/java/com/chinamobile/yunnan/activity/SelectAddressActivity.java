/*
 * Lets the user pick a delivery address from a pull-to-refresh list loaded from the server, and
 * hands the chosen entry's JSON back to the caller as the activity result. Background tasks run on
 * a two-thread pool and report to addressHandler by message code. Each task field stays non-null
 * while its task runs, which blocks a second launch, and the handler clears it when the task
 * finishes. The right title opens ManageAddressActivity with the last list response, and a
 * successful return from it reloads the list. Leaving by back reports RESULT_OK with an empty
 * intent when the address passed in as AddressId no longer appears in the loaded list.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.CancelBookTask;
import com.chinamobile.yunnan.task.GetAddressListTask;
import com.chinamobile.yunnan.task.SettingDefaultBookTask;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.my.activity.ManageAddressActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends VpActivity implements OnClickListener {
	/**
	 * Request code for ManageAddressActivity; onActivityResult matches on it to decide whether to
	 * reload the list.
	 */
	private static final int RESULT_ADD_BOOK = 1;
	private Context mContext = null;
	private static final int REFRESH_STEP = 10;
	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private AddressListAdapter adapter = null;
	private ListView actualListView = null;
	/**
	 * Rows shown by the adapter. It starts empty, so getCount returns 0 before the first load, and
	 * each successful response replaces it whole.
	 */
	private JSONArray addressJsonArray = new JSONArray();
	/**
	 * Whole last successful list response, forwarded to ManageAddressActivity as the "address"
	 * extra; null until a load succeeds.
	 */
	private JSONObject addressJsonObject=null;
	/**
	 * Non-null while a list load is in flight. runGetAddressListTask only starts a task when this
	 * is null, so callers that must force a reload reset it first.
	 */
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask = null;
	private CancelBookTask cancelBookTask = null;
	private int viewStatus = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Shared by all three task types, so at most two tasks run at once; it is shut down in
	 * onDestroy.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/**
	 * Position of the row to mark as default; -1 means the badge follows each row's isdefult flag
	 * instead.
	 */
	private int defaultPos = -1;
	private int stopIndex = REFRESH_STEP;
	private LinearLayout ll_back=null;
	private TextView tv_top_title=null;

	private LinearLayout ll_right_title=null;
	private TextView tv_right_title=null;
	/**
	 * consignee_id of the address the caller had selected, read from the launch intent and
	 * compared against each loaded row.
	 */
	private String AddressId;
	/**
	 * True when the last load did not contain AddressId; back navigation then returns RESULT_OK
	 * with no address extra.
	 */
	private Boolean isDelete=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seclet_address);
		mContext = this;
		initView();
		initValue();
	}
	
	private void initView() {
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.select_addreee));
		
		
		ll_right_title=(LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		tv_right_title=(TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.layout_dialog_edit));
		tv_right_title.setOnClickListener(this);
		
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_address);
		
		adapter = new AddressListAdapter();
		// Mode.BOTH lets both pull-down and pull-up trigger a load; neither pages, and each
		// refetches the full list.
		ll_pullview.setMode(Mode.BOTH);
		ll_pullview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Clearing the field first lets a pull start a new load even while an earlier
					// one is still marked in flight.
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception e) {
					ll_pullview.onRefreshComplete();
					e.printStackTrace();
				}
			}
		});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}
	
	private void initValue() {
		AddressId = getIntent().getStringExtra("AddressId");
		runGetAddressListTask();
	}
	
	private void runSettingDefaultBookTask(String consignee_id) {
		// The dialog is shown even when a task is already running and no new one starts; that
		// earlier task's handler message is what dismisses it.
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (null == settingDefaultBookTask) {
			settingDefaultBookTask = new SettingDefaultBookTask(mContext, addressHandler);
			String[] par = new String[1];
			par[0] = consignee_id;
			settingDefaultBookTask.executeOnExecutor(threadPool, par);
		}
	}
	
	private void runCancelBookTask(String consignee_id) {
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (null == cancelBookTask) {
			cancelBookTask = new CancelBookTask(mContext, addressHandler);
			String[] par = new String[1];
			par[0] = consignee_id;
			cancelBookTask.executeOnExecutor(threadPool, par);
		}
	}
	
	 /**
	  * Created on the main thread, so messages are handled there; every case dismisses the
	  * progress dialog before updating the UI. A non-null msg.obj is parsed as a JSON object
	  * first, so a non-JSON payload goes to the catch block, which shows the timeout toast and
	  * cancels all tasks.
	  */
	 Handler addressHandler = new Handler() {
		@SuppressLint("NewApi")
		 @Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				if (null != msg.obj) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Code 0 is handled as a network timeout: it ends the refresh animation and
				// cancels every running task.
				case 0:
					ProgressDialogOperate.dismissProgressDialog();
					ll_pullview.onRefreshComplete();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// List loaded: the raw response is kept for the edit screen, and its Data array
				// replaces the rows.
				case 188:
					ProgressDialogOperate.dismissProgressDialog();
					getAddressListTask = null;
					addressJsonObject=jsonObject;
					getAddressList(jsonObject);
					break;
				case 189:
					ProgressDialogOperate.dismissProgressDialog();
					getAddressListTask = null;
					Toast.makeText(mContext, getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
					ll_pullview.onRefreshComplete();
					break;
				// Setting the default succeeded, so the screen closes without setting a result.
				case 196:
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					finish();
					break;
				case 197:
					ProgressDialogOperate.dismissProgressDialog();
					settingDefaultBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT).show();
					break;
				// After a successful delete the list is reloaded so the removed row disappears.
				case 190:
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					getAddressListTask = null;
					runGetAddressListTask();
					Toast.makeText(mContext, getString(R.string.book_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
				case 191:
					ProgressDialogOperate.dismissProgressDialog();
					cancelBookTask = null;
					Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	private class ItemType {
		public static final int TYPE_ADDRESSINFO = 1;
	}
	
	/**
	 * Expects a "Data" array of address objects. If that key is missing, the exception is logged,
	 * the previous rows stay, and the refresh animation still ends.
	 */
	private void getAddressList(JSONObject jsonObject) {
		try {
			addressJsonArray = jsonObject.getJSONArray("Data");
			// the passed-in address counts as deleted unless it is still in the list
			isDelete=true;
			for(int  i=0;i<addressJsonArray.length();i++){
				if(addressJsonArray.getJSONObject(i).get("consignee_id").equals(AddressId)){
					isDelete=false;
					break;
				}
			}
			// An empty Data array still replaces the rows, so the list clears and a no-data toast
			// explains why.
			if (addressJsonArray.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.no_data_gainBook), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ll_pullview.onRefreshComplete();
	}
	
	private void runGetAddressListTask() {
		ProgressDialogOperate.showProgressDialog(mContext, addressHandler);
		if (null == getAddressListTask) {
			getAddressListTask = new GetAddressListTask(mContext, addressHandler);
			String[] par = new String[1];
			par[0] = "";
			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}
	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		// shutdown lets already-submitted tasks finish but rejects new submissions.
		threadPool.shutdown();
		super.onDestroy();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
	
	/**
	 * Cancels each running task with interruption and nulls its field so later run calls can start
	 * fresh ones; called on timeout and on any handler exception.
	 */
	private void stopAllTask() {
		if (null != getAddressListTask) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if (null != cancelBookTask) {
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		if (null != settingDefaultBookTask) {
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			// Any change of scroll state ends a pending pull-to-refresh animation, even while a
			// load is still running.
			ll_pullview.onRefreshComplete();
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};

	private class AddressItemView {
		LinearLayout ll_address;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_default_address;
		TextView tv_address;
	}

	/**
	 * Stored as the row view's tag so a recycled view can be checked for its type and can reuse
	 * its cached child views.
	 */
	private class ItemTag {
		int type;
		AddressItemView item;
	}
	
	private class AddressListAdapter extends BaseAdapter {
		private int count = 0;
		@Override
		public int getCount() {
			// Read live from addressJsonArray, so replacing the array and calling
			// notifyDataSetChanged is enough to redraw.
			count = addressJsonArray.length();
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = addressJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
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
			AddressItemView itemView;
			// A recycled view is reused only if its tag marks it as an address row; otherwise a
			// fresh row is inflated and tagged.
			if (null == convertView || !isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO)) {
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_address, null);
				itemView.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_default_address = (TextView) convertView.findViewById(R.id.tv_default_address);
				itemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}
			try {
				// Every listed key must be present. If one is missing, the JSONException is logged
				// and the row is returned with whatever content it held from its previous use.
				final JSONObject json = addressJsonArray.getJSONObject(position);
				String type = json.getString("isdefult");
				String name = json.getString("receiveUserName");
				String phone = json.getString("receiveUserTel");
				String deliveryAddress = json.getString("deliveryAddress");
				String strPro = json.getString("provice");
				String strProCode = json.getString("provicecode");
				String strCity = json.getString("city");
				String strCityCode = json.getString("citycode");
				String strCounty = json.getString("deliveryArea");
				String deliveryAreaCode = json.getString("deliveryAreacode");
				// Joins province, city, area and street with no separators; for example "A", "B",
				// "C" and "D" give "ABCD".
				String address = strPro + strCity + strCounty + deliveryAddress;
				String deliveryZip = json.getString("deliveryZip");
				String pay_userTel = json.getString("pay_usertel");
				String pay_username = json.getString("pay_username");
				String consignee_id = json.getString("consignee_id");
				final int id = json.getInt("isdefult");
				
				// With defaultPos at -1, the badge shows on rows whose isdefult is "1"; once
				// defaultPos is 0 or more, only that position shows it, whatever the flag says.
				if ((type.equals("1") && (defaultPos == -1)) || (defaultPos >= 0 && defaultPos == position)) {
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				} else {
					itemView.tv_default_address.setVisibility(View.GONE);
				}
				
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);
				TextView tv_default_address = itemView.tv_default_address;
				// Tapping a row returns that row's full JSON as the "address" extra with RESULT_OK
				// and closes the screen.
				itemView.ll_address.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("address", json.toString());
						setResult(RESULT_OK, intent);
						SelectAddressActivity.this.finish();
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Returns false for views with no tag; any tag found is cast to ItemTag.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean z = false;
			if (null != convertView && null != convertView.getTag()) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					z = true;
				}
			}
			return z;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before the default back handling so the caller learns its selected
		// address was deleted.
		if(null != isDelete&&isDelete){
			Intent intent=new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				// The title back button does the same as onBackPressed.
				if(null != isDelete&&isDelete){
					Intent intent=new Intent();
					setResult(RESULT_OK, intent);
				}
				finish();	
				break;
			case R.id.tv_right_title:
				Intent addIntent=new Intent();
				addIntent.putExtra("page_from", "");
				addIntent.setClass(mContext, ManageAddressActivity.class);
				if (null != addressJsonObject)
					addIntent.putExtra("address", addressJsonObject.toString());
				Log.i("zzzz", "addressJsonObject:"+addressJsonObject);
				// Opens ManageAddressActivity, passing the last raw list response when one exists.
				startActivityForResult(addIntent, RESULT_ADD_BOOK);
				break;	
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("zzzz", "CkGoodsActivity requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		switch (requestCode) {
			case RESULT_ADD_BOOK:
				// -1 is Activity.RESULT_OK; any other result leaves the list as it is.
				if (resultCode == -1) {
					runGetAddressListTask();
				}
				break;
	
			default:
				break;
		}
	}
	
}
