/*
 * Shows one bound bank card in read-only form, looked up by the "cardId" intent extra. onCreate
 * sets the title, finds the views and hides the status, callback, commit and tip sections, then
 * initData starts GainBindBankByIdTask only for a non-zero id. The task reports back through
 * mHandler, which dismisses the progress dialog, fills the form on message 401 and always clears
 * the task in its finally block. If the response marks the card as bound, the status section
 * appears and the card number is masked down to its last four digits.
 */
package com.chinamobile.yunnan.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.task.GainBindBankByIdTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.welretra.my.activity.BindcardListActivity;
import com.welretra.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 银行卡信息
 * 
 */
public class BankInfoActivity extends BaseActivity {

	private TitleEditView tev_bankcard_account, tev_bankcard_type, tev_bankcard_number, tev_bankcard_start;
	private TitleEditView tev_bankcard_address,tev_bankcard_branch;
	private TextView tv_state_total,tv_state_sub;
	private TitleEditView tev_callback_num;
	private TextView tv_callback_cardname, tv_end_num;
	protected static final String TAG = "BindcardActivity";

	private int id=0;
	private Button btn_commit;
	/**
	 * Filled from the response's province, city and Area keys, then joined with single spaces into
	 * the address field.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	private String bankAddress = "";
	private LinearLayout ll_bank_bind_tip,ll_bank_info,ll_bank_status,ll_fill_num_info,ll_callback;
	private View vw_space;
	/**
	 * Stays non-null while a request is in flight, so runGainBindBankByIdTask will not start a
	 * second one; stopAllTask resets it.
	 */
	private GainBindBankByIdTask gainBindBankByIdTask = null;
	private int status = 0;
	private int APPLY = 0;
	private int VALID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard);
		mContext = this;
		initTitleBar();
		initView();
		initData();
	}
	
	private void initData(){
		id=getIntent().getIntExtra("cardId", 0);
		Log.i(TAG, "cardId = " + id);
		// A missing extra falls back to 0, which means no card to load, so the form keeps its
		// empty defaults.
		if (id != 0) {
			runGainBindBankByIdTask(id);
		}
	}
	
	private void runGainBindBankByIdTask(int id) {
		if(gainBindBankByIdTask==null){
			// The dialog is shown before the task starts, and every message path through mHandler
			// dismisses it again.
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			gainBindBankByIdTask = new GainBindBankByIdTask(mContext, mHandler);
			gainBindBankByIdTask.execute(String.valueOf(id));
		}
	}
	/***
	 * 初始化TITLE
	 */
	private void initTitleBar() {
		String title = mContext.getResources().getString(R.string.bank_card_info);
		setTopViewTitleBack(title);
	}

	private void initView() {
		ll_bank_status = (LinearLayout)getView(R.id.ll_bank_status);
		ll_callback = (LinearLayout)getView(R.id.ll_callback);
		ll_fill_num_info = (LinearLayout)getView(R.id.ll_fill_num_info);
		ll_bank_bind_tip = (LinearLayout)getView(R.id.ll_bank_bind_tip);
		ll_bank_info = (LinearLayout)getView(R.id.ll_bank_info);
		vw_space = (View)getView(R.id.vw_space);
		tev_bankcard_account = (TitleEditView) getView(R.id.tev_bankcard_account);
		tev_bankcard_type = (TitleEditView) getView(R.id.tev_bankcard_type);
		// Defaults the type to the debit-card text and locks it; a loaded card overwrites this
		// text with its bankType.
		tev_bankcard_type.setText(getString(R.string.bankcard_type_jieji));
		tev_bankcard_type.getEditText().setEnabled(false);
		tev_bankcard_number = (TitleEditView) getView(R.id.tev_bankcard_number);
		tev_bankcard_start = (TitleEditView) getView(R.id.tev_bankcard_start);
		tev_bankcard_address = (TitleEditView) getView(R.id.tev_bankcard_address);
		tev_bankcard_branch = (TitleEditView) getView(R.id.tev_bankcard_branch);
		tv_state_total = (TextView)getView(R.id.tv_state_total);
		tv_state_sub = (TextView)getView(R.id.tv_state_sub);
		tev_callback_num = (TitleEditView)getView(R.id.tev_callback_num);
		tv_callback_cardname = (TextView)getView(R.id.tv_callback_cardname);
		tv_end_num = (TextView)getView(R.id.tv_end_num);
		
		limitInput();
		
		btn_commit = (Button) getView(R.id.btn_commit);
		btn_commit.setBackgroundResource(R.drawable.bg_solid_red);
		// These sections stay hidden unless a loaded card reports isIdentity true.
		ll_bank_status.setVisibility(View.GONE);
		ll_callback.setVisibility(View.GONE);
		btn_commit.setVisibility(View.GONE);
		ll_bank_bind_tip.setVisibility(View.GONE);
		vw_space.setVisibility(View.GONE);
		

	}
	
	/**
	 * setFilters replaces any filters the fields already had, capping account and card number at
	 * 20 characters; the card number also gets a numeric keyboard.
	 */
	private void limitInput(){
		tev_bankcard_account.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20) });
		tev_bankcard_number.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20) });
		tev_bankcard_number.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	/***
	 * 停止之前的线程
	 */
	protected void stopAllTask() {
		// Cancelling with true may interrupt the running request; nulling the field lets a later
		// call start a new task.
		if (gainBindBankByIdTask != null) {
			gainBindBankByIdTask.cancel(true);
			gainBindBankByIdTask = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}

	
	/**
	 * The finally block runs after every message, including timeouts and exceptions, so each
	 * request is torn down once its result is handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ProgressDialogOperate.dismissProgressDialog();

				switch (msg.what) {
				// Message 0 is handled as a network timeout; any exception thrown while handling a
				// message shows the same toast.
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 401:
					refreshGainBindBankById(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				stopAllTask();
			}
		};

	};
	
	/**
	 * Runs only when handleHttpResult2 accepts the response; it flags the card list for reload,
	 * opens the success screen and closes this one.
	 */
	protected void refreshSetBindBank(Object obj) {
		
		if (handleHttpResult2(obj,false,true))
		{
			BindcardListActivity.needRefresh = true;
			//提示绑定银行卡保存成功
			startActivity(new Intent(mContext, BindcardDoneActivity.class));
			finish();
		}
	}

	/***
	 * 绑定银行卡BYID
	 * 
	 * @param o
	 */
	private void refreshGainBindBankById(Object o) {
		if(handleHttpResult2(o,false, true)){
			try {
				JSONObject jObject = new JSONObject(o.toString());
				// Every field comes from the nested "Data" object; a missing key throws
				// JSONException, which leaves the fields filled before it and skips the rest.
				jObject=jObject.getJSONObject("Data");
				tev_bankcard_account.setText(jObject.getString("accountholder") );
				tev_bankcard_type.setText(jObject.getString("bankType"));
				tev_bankcard_number.setText(jObject.getString("bankCardcode"));
				tev_bankcard_start.setSelectContent(jObject.getString("bankName"));
				tev_bankcard_branch.setText(jObject.getString("bankSubbranch"));
				
				province = jObject.getString("province");
				city = jObject.getString("city");
				area = jObject.getString("Area");
				
				tev_bankcard_address.setText(new StringBuilder(province).append(" ").append(city).append(" ").append(area).toString());

				// A loaded card is view-only, so every input and the bank spinner are disabled.
				tev_bankcard_account.getEditText().setFocusable(false);
				tev_bankcard_account.getEditText().setEnabled(false);
				tev_bankcard_number.getEditText().setFocusable(false);
				tev_bankcard_number.getEditText().setEnabled(false);
				tev_bankcard_start.getSpinner().setFocusable(false);
				tev_bankcard_start.getSpinner().setEnabled(false);
				tev_bankcard_address.getEditText().setFocusable(false);
				tev_bankcard_address.getEditText().setEnabled(false);
				tev_bankcard_branch.getEditText().setFocusable(false);
				tev_bankcard_branch.getEditText().setEnabled(false);
				
				//查看绑定银行卡状态，根据状态处理
				Boolean isBind = jObject.getBoolean("isIdentity");
				//假如已绑定
				if (isBind) {
					ll_bank_status.setVisibility(View.VISIBLE);
					ll_callback.setVisibility(View.GONE);
					btn_commit.setVisibility(View.GONE);
					ll_bank_bind_tip.setVisibility(View.VISIBLE);
					tv_state_total.setText(getString(R.string.bankcard_bind_success));
					
					// Only the success title is kept; the separator line and the sub-status text
					// are hidden.
					findViewById(R.id.tv_bank_status_line).setVisibility(View.GONE);
					findViewById(R.id.tv_state_sub).setVisibility(View.GONE);

					tev_bankcard_account.getEditText().setFocusable(false);
					tev_bankcard_account.getEditText().setEnabled(false);
					tev_bankcard_type.getEditText().setFocusable(false);
					tev_bankcard_type.getEditText().setEnabled(false);
					tev_bankcard_number.getEditText().setFocusable(false);
					tev_bankcard_number.getEditText().setEnabled(false);
					
					// 只显示卡号后四位
					String okNum = jObject.getString("bankCardcode");
					int len = okNum.length();
					// Example: "6222021234567890" has length 16, so the first 12 characters are
					// replaced by 14 asterisks, giving "**************7890".
					String hideOkNum= okNum.replace(okNum.substring(0, len-4), "**************") ;
					tev_bankcard_number.setText(hideOkNum);
					
				} 
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
