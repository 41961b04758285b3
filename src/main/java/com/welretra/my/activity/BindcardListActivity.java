/*
 * Shows the user's bound bank cards in a pull-to-refresh list and decides whether the title-bar
 * add action may open BindcardActivity. On create, and on resume while the static needRefresh flag
 * is set, it reads the stored "key_isbank" status; a nonzero status starts GainBindBankListTask,
 * which is given mHandler. The handler dismisses the progress dialog and passes what 400 to
 * refreshBindBankList. Whatever the message, it then ends the refresh animation and drops the task
 * so a later fetch can start. refreshBindBankList replaces the adapter data, records whether every
 * card has isIdentity true, and clears needRefresh; the add action checks the card count and that
 * flag.
 */
package com.welretra.my.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.adapter.BindBankcardAdapter;
import com.chinamobile.yunnan.task.GainBindBankListTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BindcardListActivity extends BaseActivity {
	protected static final String TAG = "BindcardListActivity";
	private BaseActivity mActivity;
	private GainBindBankListTask gainBindBankListTask;
	private PullToRefreshListView lv_pull;
	private ListView mListView;
	private BindBankcardAdapter mAdapter;
	/**
	 * Starts empty so the adapter and the card-count check in the add action have a non-null array
	 * before any response; refreshBindBankList swaps in the server's array.
	 */
	private JSONArray mJsonArray = new JSONArray();
	/**
	 * Status read from shared preferences under "key_isbank"; 0 skips the fetch, and
	 * refreshBindBankList switches on it to pick the title text.
	 */
	private int isbank;//用户的认证状态
	/**
	 * Static, so it is shared by every instance and stays false after a successful load until it
	 * is set back to true; while false, onResume starts no fetch.
	 */
	public static boolean needRefresh = true;
	/**
	 * Becomes false when any returned card has isIdentity false, which makes the add action show a
	 * tip instead of opening BindcardActivity.
	 */
	private boolean canAddNewCard = true;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				// Dismissed before the switch, so the dialog closes for every message, including a
				// what that neither case handles.
				ProgressDialogOperate.dismissProgressDialog();
				switch (msg.what) {
				case 400:
					refreshBindBankList(msg.obj);
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());

			} finally {
				// In finally, so a thrown exception still ends the pull animation and clears
				// gainBindBankListTask; without the clear, runGainBindBankListTask would never
				// start another fetch.
				lv_pull.onRefreshComplete();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		mContext = this;
		mActivity = this;
		initView();
		initData();
		initEvent();
		initTitleBar();
	}

	/**
	 * 
	 * 方法说明：初始化事件
	 * 
	 */
	private void initEvent() {
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull while a task is still held starts nothing, because
				// runGainBindBankListTask only creates a task when the field is null.
				runGainBindBankListTask();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isbank is read again here because the stored status may have changed while this screen
		// was paused.
		if (needRefresh) {
			isbank=SharedPreferencesHelper.getInstance(mContext).getIntegerValue("key_isbank");
			if (isbank!=0) {
				runGainBindBankListTask();
			} else {
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
			}
		}
	}
	
	/**
	 * 
	 * 方法说明：标题初始
	 */
	private void initTitleBar(){
		initTopView();
		setTopView(mContext.getString(R.string.wallet_bankcard_bind_title), R.drawable.icon_add_bank, new View.OnClickListener() {
			
			// More than 4 cards, i.e. 5 or more, shows the count tip; with exactly 4 cards the add
			// still goes ahead if canAddNewCard allows it.
			@Override
			public void onClick(View v) {
				//绑定银行卡数量超过上限时提示
				 if (mJsonArray.length()>4) {
					 showTipDialog(mContext.getString(R.string.bindcar_num_tip));
				} else {
					//有未认证通过的银行卡时不能添加
					if (!canAddNewCard) {
						showTipDialog(mContext.getString(R.string.bindcar_state_tip));
					}else {
						startActivity(new Intent(mContext, BindcardActivity.class));						
					}
				}
			}
		});
		tv_right_title.setVisibility(View.VISIBLE);
	}
	
	private void showTipDialog(String msg){
		new AlertDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage(msg)
		.setCancelable(true)
		.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * 
	 * 方法说明：初始化数据
	 * 
	 */
	private void initData() {
		// onCreate fetches once here, and onResume may fetch again while needRefresh is true; the
		// null check in runGainBindBankListTask keeps the two from running at once.
		isbank=SharedPreferencesHelper.getInstance(mContext).getIntegerValue("key_isbank");
		if (isbank!=0) {
			runGainBindBankListTask();
		} else {
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(R.string.wallet_bindcard_add);
		}
	}

	/**
	 * 
	 * 方法说明：初始化组件
	 * 
	 */
	private void initView() {
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(findViewById(R.id.tv_empty));
		// 设置下拉刷新
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 实际的listview控件
		mListView = lv_pull.getRefreshableView();
		// 去掉listview的分割线
		mListView.setDividerHeight(0);
		// The adapter gets the initial empty array; later results reach it through setData, since
		// mJsonArray is reassigned rather than filled in place.
		mAdapter = new BindBankcardAdapter(mActivity, mJsonArray);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 方法说明：获取绑定银行卡列表
	 * 
	 */
	private void runGainBindBankListTask() {

		// Single-flight guard: a call while a task is held shows no second dialog and starts no
		// second request.
		if (gainBindBankListTask == null) {
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			gainBindBankListTask = new GainBindBankListTask(
					mContext, mHandler);
			gainBindBankListTask.execute();
		}
	}

	/**
	 * 
	 * 方法说明：停止获取绑定银行卡列表
	 * 
	 */
	private void stopGainBindBankListTask() {
		if (gainBindBankListTask != null) {
			// Setting the field to null is what lets the next runGainBindBankListTask call create
			// a new task.
			gainBindBankListTask.cancel(true);
			gainBindBankListTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}

	/**
	 * 
	 * 方法说明：停止所有的异步任务
	 * 
	 */
	protected void stopAllTask() {
		stopGainBindBankListTask();

	}

	/**
	 * 
	 * 方法说明：刷新获取绑定银行卡列表
	 * 
	 */
	protected void refreshBindBankList(Object obj) {
		try {
			// The list and canAddNewCard change only when handleHttpResult2 accepts the response;
			// otherwise the previous cards stay shown.
			if (handleHttpResult2(obj, true, false)) {
				JSONArray jsonArray = new JSONObject(obj.toString()).getJSONArray("Data");
				boolean allIdentified = true;
				// Example: three cards with isIdentity true, false, true leave allIdentified
				// false, so canAddNewCard becomes false; an empty Data array leaves it true.
				for (int i = 0; i < jsonArray.length(); i++) {//是否全部认证通过
					if (!jsonArray.getJSONObject(i).getBoolean("isIdentity")) {
						allIdentified = false;
					}
				}
				canAddNewCard = allIdentified;
				mJsonArray = jsonArray;
				mAdapter.setData(mJsonArray);
				mAdapter.notifyDataSetChanged();
				needRefresh = false;
			}
			// Runs whether or not the response was accepted. Status 0 and any value outside 0 to 4
			// show the add label, 3 shows the edit label, and 1, 2 and 4 leave the title text
			// unchanged.
			switch (isbank) {
			case 0://未认证
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			case 1://已认证
				break;
			case 2://认证中
				break;
			case 3://认证失败
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.layout_dialog_edit);
				break;
			case 4://解绑状态
				break;
			default:
				tv_right_title.setVisibility(View.VISIBLE);
				tv_right_title.setText(R.string.wallet_bindcard_add);
				break;
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON or lacks "Data" or "isIdentity" lands here before any
			// field is assigned, so the old list and flag remain and the title switch is skipped.
			Log.e(TAG, e.toString());
		}
	}

}
