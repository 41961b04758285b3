/*
 * Screen for binding a bank card: it collects holder, card type, number, bank, branch and a
 * province/city/area choice, then submits them, or, when opened with a non-zero "cardId", loads
 * that card and puts the form in a mode set by the response. Every background task gets mHandler
 * and answers with a message whose what is 0 (timeout), 401 (load), 402 (save) or 403 (amount
 * verification). The handler always dismisses the progress dialog and, in its finally, calls
 * stopAllTask, which cancels and nulls all three task fields so the null guards let them run
 * again. The status field decides what the commit button does. The mStatus field decides whether
 * the address field can still be edited.
 */
package com.welretra.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.activity.sales.BankInfoActivity;
import com.chinamobile.yunnan.activity.sales.BindcardDoneActivity;
import com.chinamobile.yunnan.task.GainBindBankByIdTask;
import com.chinamobile.yunnan.task.SetBindBankTask;
import com.chinamobile.yunnan.task.ValidBindBankTask;
import com.chinamobile.yunnan.util.ChoiseAreaDialog;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.welretra.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 *
 */
public class BindcardActivity extends BaseActivity {
	protected static final String TAG = "BindcardActivity";
	/**
	 * Card id from the intent; 0 means a new card and is sent as "id" in the save request.
	 */
	private int id = 0;
	/**
	 * Form values copied out of the views by commitBankCard; province, city and area are set only
	 * by the address dialog or by the load response.
	 */
	private String accountholder = "",bankType = "",bankCardcode = "",bankName = "",bankSubbranch = "",province = "",city = "",area = "",bankAddress = "";
	private SetBindBankTask setBindBankTask = null;
	private GainBindBankByIdTask gainBindBankByIdTask = null;
	private ValidBindBankTask validBindBankTask;
	private TextView tv_state_total, tv_state_sub, tv_end_num, tv_callback_cardname, tv_fail_reason;
	private LinearLayout ll_callback;
	private LinearLayout ll_fill_num_info;
	private TitleEditView tev_bankcard_account, tev_bankcard_type, tev_bankcard_start, tev_bankcard_address, tev_bankcard_branch, tev_bankcard_number,tev_callback_num;
	private Button btn_commit;
	private LinearLayout ll_bank_status,ll_bank_bind_tip,ll_bank_info,ll_fail_reason;
	String auditOpinion;
	/**
	 * status is compared against APPLY (0, save the form) and VALID (1, send the verification
	 * amount); it moves to VALID on audit status 2 or on a verification reply whose code is not
	 * "1000".
	 */
	private int status = 0,APPLY = 0,VALID = 1;
	/**
	 * Stays -1 until a card is loaded; set to 3 for a verified card, otherwise to the server's
	 * auditStatus.
	 */
	private int mStatus = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard);
		mContext = this;
		initTitleBar();
		// initView must run before initEvent, which attaches a listener to the address field that
		// initView looks up.
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		auditOpinion=getIntent().getStringExtra("auditOpinion");
		id = getIntent().getIntExtra("cardId",0);
		Log.i(TAG,"cardId = " + id);
		// With no card id nothing is loaded, so mStatus stays -1 and the whole form stays
		// editable.
		if(id != 0){
			runGainBindBankByIdTask(id);
		}
	}

	private void runGainBindBankByIdTask(int id) {
		// The null guard stops a second load while one is pending; the handler's finally nulls the
		// field again.
		if(gainBindBankByIdTask == null){
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			gainBindBankByIdTask = new GainBindBankByIdTask(mContext, mHandler);
			gainBindBankByIdTask.execute(new String[]{String.valueOf(id)});
		}
	}

	private void initEvent() {
		// TYPE_NULL keeps the soft keyboard away, so the address can only be filled through the
		// selection dialog.
		tev_bankcard_address.setInputTypes(InputType.TYPE_NULL);
		tev_bankcard_address.getEditText().setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(isEditEnable()){
						showAddressSelect();
					}
					break;
				default:
					break;
				}
	            // Returning true consumes every touch, so the field never gets a cursor. Opening
	            // only on ACTION_DOWN opens the dialog once per tap, not again on the move and up
	            // events.
	            return true;
			}});
	}
	
	protected boolean isEditEnable() {
		boolean isEdit = false;
		// Editable only before any card is loaded (-1) or after a failed audit (1); states 0, 2
		// and 3 are read-only.
		if(mStatus == -1 || mStatus == 1){
			isEdit = true;
		}
		return isEdit;
	}

	protected void showAddressSelect() {
		// The dialog starts from the current province, city and area, so after a load it opens on
		// the saved region.
		final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,province,city,area,true);
		mDialog.setCancelBtnListener(new OnClickListener() {

			public void onClick(View v) {
				if(mDialog != null){
					mDialog.cancel();
				}
			}
		});
		mDialog.setOkBtnListener(new OnClickListener() {

			public void onClick(View v) {
				// An incomplete choice only shows a toast and leaves the dialog open; a full
				// choice updates the three fields and shows them joined by single spaces.
				if(!mDialog.isFullArea()){
					Toast.makeText(mContext,getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
				}else{
					
					province = mDialog.getProvince();
					city = mDialog.getCity();
					area = mDialog.getCounty();
					tev_bankcard_address.setText(province + " " + city + " " + area);
					if(mDialog != null){
						mDialog.cancel();
					}
				}
				
			}
		});
		mDialog.show();
		
	}

	private void initTitleBar() {
		setTopViewTitleBack(mContext.getResources().getString(R.string.wallet_bankcard_bind_title));
	}

	private void initView() {
		tv_fail_reason = (TextView)getView(R.id.tv_fail_reason);
		ll_fail_reason = (LinearLayout)getView(R.id.ll_fail_reason);
		ll_bank_status = (LinearLayout)getView(R.id.ll_bank_status);
		ll_callback = (LinearLayout)getView(R.id.ll_callback);
		ll_fill_num_info = (LinearLayout)getView(R.id.ll_fill_num_info);
		ll_bank_bind_tip = (LinearLayout)getView(R.id.ll_bank_bind_tip);
		ll_bank_info = (LinearLayout)getView(R.id.ll_bank_info);
		tev_bankcard_account = (TitleEditView) getView(R.id.tev_bankcard_account);
		tev_bankcard_type = (TitleEditView) getView(R.id.tev_bankcard_type);
		// Card type is preset and its edit text disabled, so the user cannot change it, though a
		// loaded card overwrites the text.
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
		
		
		// The activity is the click listener for both views; its onClick dispatches by view id.
		btn_commit.setOnClickListener(this);
		ll_bank_info.setOnClickListener(this);
		btn_commit.setBackgroundResource(R.drawable.bg_solid_red);
	}

	private void limitInput() {
		// Holder name and card number are capped at 20 characters, and the number field gets a
		// numeric keyboard.
		tev_bankcard_account.getEditText().setFilters(new InputFilter[]{new LengthFilter(20)});
		tev_bankcard_number.getEditText().setFilters(new InputFilter[]{new LengthFilter(20)});
		tev_bankcard_number.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_bank_info:
			Intent intent = new Intent(mContext,BankInfoActivity.class);
			// Passes the current id on, which is still 0 for a card not yet saved.
			intent.putExtra("cardId", id);
			startActivity(intent);
			break;
		case R.id.btn_commit:
			Log.i("tester", "btn_commit onClick status = " + status);
			Log.i("tester", "btn_commit onClick id = " + id);
			// In APPLY mode the form is checked and saved; in VALID mode only the entered amount
			// is sent for this card id.
			if(status == APPLY){
				commitBankCard();
			}else if(status == VALID){
				runValidBindBankTask(String.valueOf(id));
			}
			
			break;
		}
	}

	/**
	 * Checks run in order and only the first failing one shows its toast. A number of 9 digits
	 * such as "123456789" passes the empty check and fails the length check. The address text is
	 * only checked for being non-empty, while the request sends the separate province, city and
	 * area fields.
	 */
	private void commitBankCard() {
		accountholder = tev_bankcard_account.getText();
		bankType = tev_bankcard_type.getText();
		bankCardcode = tev_bankcard_number.getText();
		bankName = tev_bankcard_start.getSelectContent();
		bankSubbranch = tev_bankcard_branch.getText();
		bankAddress = tev_bankcard_address.getText();
		if(TextUtils.isEmpty(accountholder)){
			showToast(R.string.bankcard_account_null);
		}else if(TextUtils.isEmpty(bankType)){
			showToast(R.string.bankcard_type_null);
		}else if(TextUtils.isEmpty(bankCardcode)){
			showToast(R.string.bankcard_number_null);
		}else if(bankCardcode.length() < 10){
			showToast(R.string.bankcard_number_length);
		}else if(TextUtils.isEmpty(bankName)){
			showToast(R.string.bankcard_start_null);
		}else if(TextUtils.isEmpty(bankSubbranch)){
			showToast(R.string.bankcard_branch_null);
		}else if(TextUtils.isEmpty(bankAddress)){
			showToast(R.string.bankcard_address_null);
		}else{
			runSetBindBankTask();
		}
		
	}

	private void runSetBindBankTask() {
		// Same null guard as the load, so repeated taps while a save is running do not start a
		// second one.
		if(setBindBankTask == null){
			ProgressDialogOperate.showProgressDialog(mContext, mHandler);
			setBindBankTask = new SetBindBankTask(mContext, mHandler);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				jsonObject.put("accountholder", accountholder);
				jsonObject.put("bankType", bankType);
				jsonObject.put("bankCardcode", bankCardcode);
				jsonObject.put("bankName", bankName);
				jsonObject.put("bankSubbranch", bankSubbranch);
				jsonObject.put("province", province);
				jsonObject.put("city", city);
				jsonObject.put("area", area);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			setBindBankTask.execute(new String[]{jsonObject.toString()});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running task with interruption allowed and clears its reference when the
		// screen goes away.
		stopAllTask();
	}

	protected void stopAllTask() {
		if (setBindBankTask != null) {
			setBindBankTask.cancel(true);
			setBindBankTask = null;
		}
		if (gainBindBankByIdTask != null) {
			gainBindBankByIdTask.cancel(true);
			gainBindBankByIdTask = null;
		}
		if (validBindBankTask != null) {
			validBindBankTask.cancel(true);
			validBindBankTask = null;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed before dispatching, so the dialog closes on timeouts and on replies
				// alike.
				ProgressDialogOperate.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 401:
					refreshGainBindBankById(msg.obj);
					break;
				case 402:
					refreshSetBindBank(msg.obj);
					break;
				case 403:
					onValidBindBank(msg.obj);
					break;

				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				// Runs after every message. It nulls the save, load and validation tasks so a later
				// tap can start them again.
				stopAllTask();
			}
		}
	};

	protected void refreshSetBindBank(Object obj) {
		// Only when handleHttpResult2 returns true: it flags the list screen to refresh, opens the
		// done screen and finishes so Back does not return to the filled form.
		if (handleHttpResult2(obj, false, true)) {
			BindcardListActivity.needRefresh = true;
			startActivity(new Intent(mContext, BindcardDoneActivity.class));
			finish();
		}
		
	}
	
	private void onValidBindBank(Object obj) {
		// Cleared here as well as by the handler's finally, so a retry can start right after this
		// reply.
		validBindBankTask = null;
		JSONObject jo = null;
		if (handleHttpResult2(obj, false, true)) {
			try {
				jo = new JSONObject(obj.toString());
				// The server's "Message" is shown whether verification succeeded or not.
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();;
				// Any ResultCode other than "1000" keeps the screen in VALID mode so the user can
				// enter another amount; "1000" flags the list for refresh and closes the screen.
				if(!jo.getString("ResultCode").equals("1000")){
					status = VALID;
				}else{
					BindcardListActivity.needRefresh = true;
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void runValidBindBankTask(String id) {
		if(validBindBankTask == null){
			// An empty amount only shows a toast; otherwise the card id and amount are sent as two
			// string parameters.
			String validMoney = tev_callback_num.getText();
			if(TextUtils.isEmpty(validMoney)){
				showToast(R.string.bankcard_validMoney_null);
			}else{
				ProgressDialogOperate.showProgressDialog(mContext, mHandler);
				validBindBankTask = new ValidBindBankTask(mContext, mHandler);
				String[] para = {id,validMoney}; 
				validBindBankTask.execute(para);
			}
		}
	}
	
	private void refreshGainBindBankById(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			try {
				JSONObject json = new JSONObject(obj.toString());
				// Card fields are read from the "Data" object; the area key is "Area" with a
				// capital letter, unlike the others.
				json = json.getJSONObject("Data");
				tev_bankcard_account.setText(json.getString("accountholder"));
				tev_bankcard_type.setText(json.getString("bankType"));
				tev_bankcard_number.setText(json.getString("bankCardcode"));
				tev_bankcard_start.setSelectContent(json.getString("bankName"));
				tev_bankcard_branch.setText(json.getString("bankSubbranch"));
				province = json.getString("province");
				city = json.getString("city");
				area = json.getString("Area");
				tev_bankcard_address.setText(province + " " + city + " " + area);
				// A verified card becomes read-only: status panel shown, verification input and
				// commit button hidden, and the number masked.
				if(json.getBoolean("isIdentity")){
					mStatus = 3;
					setTopViewTitleBack(mContext.getResources().getString(R.string.bank_card_info));
					ll_bank_status.setVisibility(View.VISIBLE);
					ll_callback.setVisibility(View.GONE);
					btn_commit.setVisibility(View.GONE);
					ll_bank_bind_tip.setVisibility(View.VISIBLE);
					tv_state_total.setText(getString(R.string.bankcard_bind_success));
					findViewById(R.id.tv_bank_status_line).setVisibility(View.GONE);
					findViewById(R.id.tv_state_sub).setVisibility(View.GONE);
					tev_bankcard_account.getEditText().setFocusable(false);
					tev_bankcard_account.getEditText().setEnabled(false);
					tev_bankcard_type.getEditText().setFocusable(false);
					tev_bankcard_type.getEditText().setEnabled(false);
					tev_bankcard_number.getEditText().setFocusable(false);
					tev_bankcard_number.getEditText().setEnabled(false);
					String bankCardcode = json.getString("bankCardcode");
					String asterisk = "**************";
					// Everything but the last four characters is replaced by 14 asterisks, for
					// example "6222021234567890" loses its 12-character prefix and shows
					// "**************7890".
					String afterString = bankCardcode.replace(bankCardcode.substring(0,bankCardcode.length() - 4), asterisk);
					tev_bankcard_number.setText(afterString);
					tev_bankcard_start.getSpinner().setFocusable(false);
					tev_bankcard_start.getSpinner().setEnabled(false);
					tev_bankcard_branch.getEditText().setFocusable(false);
					tev_bankcard_branch.getEditText().setFocusableInTouchMode(false);
				}else{
					setTopViewTitleBack(mContext.getResources().getString(R.string.wallet_bankcard_bind_title));
					// Only audit states 0, 1 and 2 change the layout below; other values just set
					// the title.
					mStatus = json.getInt("auditStatus");
					switch (mStatus) {
					// Waiting for verification: card fields are locked, the commit button is
					// hidden and only the status text is shown.
					case 0:
						//等待验证，卡信息只读
						tev_bankcard_account.getEditText().setFocusable(false);
						tev_bankcard_account.getEditText().setEnabled(false);
						tev_bankcard_type.getEditText().setFocusable(false);
						tev_bankcard_type.getEditText().setEnabled(false);
						tev_bankcard_number.getEditText().setFocusable(false);
						tev_bankcard_number.getEditText().setEnabled(false);
						tev_bankcard_start.getSpinner().setFocusable(false);
						tev_bankcard_start.getSpinner().setEnabled(false);
						tev_bankcard_branch.getEditText().setFocusable(false);
						tev_bankcard_branch.getEditText().setEnabled(false);
						ll_fail_reason.setVisibility(View.GONE);
						ll_bank_status.setVisibility(View.VISIBLE);
						ll_fill_num_info.setVisibility(View.VISIBLE);
						ll_callback.setVisibility(View.GONE);
						btn_commit.setVisibility(View.GONE);
						ll_bank_bind_tip.setVisibility(View.VISIBLE);
						tv_state_total.setText(getString(R.string.validate_status1));
						tv_state_sub.setText(getString(R.string.bankcard_huitian_num));
						break;
					// Failed audit: status stays APPLY and id is kept, so the commit button
					// resubmits the same card with corrected values.
					case 1:
						//审核失败，显示失败原因，等待用户重新填写
						ll_fail_reason.setVisibility(View.VISIBLE);
						tv_fail_reason.setText("失败原因："+auditOpinion);
						ll_fill_num_info.setVisibility(View.VISIBLE);
						ll_callback.setVisibility(View.GONE);
						ll_bank_bind_tip.setVisibility(View.VISIBLE);
						tv_state_total.setText(getString(R.string.wallte_bindcard_check_fail));
						tv_state_sub.setText(getString(R.string.wallte_bindcard_full_info));
						// 显示界面填充原有值
						tev_bankcard_account.setText(json.getString("accountholder"));
						tev_bankcard_type.setText(json.getString("bankType"));
						tev_bankcard_number.setText(json.getString("bankCardcode"));
						tev_bankcard_start.setSelectContent(json.getString("bankName"));
						tev_bankcard_branch.setText(json.getString("bankSubbranch"));
						// Clearing the address makes commitBankCard refuse until the user picks it
						// again, while the loaded province, city and area still seed the dialog.
						tev_bankcard_address.setText("");
						btn_commit.setVisibility(View.VISIBLE);
						break;
					// Amount verification: card fields are locked, the amount input is shown and
					// status becomes VALID so the commit button calls runValidBindBankTask.
					case 2:
						//显示回填框，等待用户填写验证金额
						tev_bankcard_account.getEditText().setFocusable(false);
						tev_bankcard_account.getEditText().setEnabled(false);
						tev_bankcard_type.getEditText().setFocusable(false);
						tev_bankcard_type.getEditText().setEnabled(false);
						tev_bankcard_number.getEditText().setFocusable(false);
						tev_bankcard_number.getEditText().setEnabled(false);
						tev_bankcard_start.getSpinner().setFocusable(false);
						tev_bankcard_start.getSpinner().setEnabled(false);
						tev_bankcard_branch.getEditText().setFocusable(false);
						tev_bankcard_branch.getEditText().setEnabled(false);
						ll_fail_reason.setVisibility(View.GONE);
						ll_fill_num_info.setVisibility(View.GONE);
						ll_callback.setVisibility(View.VISIBLE);
						ll_bank_bind_tip.setVisibility(View.VISIBLE);
						tv_state_total.setText(getString(R.string.bankcard_huitian_num));
						tv_state_sub.setText(getString(R.string.bankcard_bind_success));
						status = VALID;
						btn_commit.setVisibility(View.VISIBLE);
						btn_commit.setText("提交");
						tv_callback_cardname.setText(json.getString("bankName"));
						String endNum = json.getString("bankCardcode");
						// Only the last four digits are shown, for example "6222021234567890"
						// gives "尾号7890". A code of four or fewer characters is shown whole.
						if(endNum.length()>4){
							endNum = endNum.substring(endNum.length()-4, endNum.length());
						}
						tv_end_num.setText("尾号"+endNum);
						break;
					}
				}
				
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
