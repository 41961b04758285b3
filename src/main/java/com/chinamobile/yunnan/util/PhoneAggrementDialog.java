/*
 * Shows a dialog that collects a phone number, a verification code and an agreement check, then
 * sends them to a server task chosen by the purchase type NAKED, CONTRACT or FOURG. The get-code
 * button checks the phone, then starts a code-request or number-check task and a 60-tick
 * countdown. The confirm button checks all input and starts a sign-code or contract validation
 * task. Every task reports back through ContractPhoneHandler, which dismisses the shared
 * ProgressDialogOperate spinner, parses the reply as JSON and clears the finished task's field.
 * The JSON and product setters must run before the buttons that read them.
 */
package com.chinamobile.yunnan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.IsYIDONGNumberTask;
import com.chinamobile.yunnan.task.ValidateContractTask;
import com.chinamobile.yunnan.task.VerifySignCodeTask;
import com.welretra.comm.activity.WebActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAggrementDialog extends Dialog implements View.OnClickListener{
	private View mDialogView;
	private ImageButton mCloseBtn;
	private TextView mReadAggrementView;
	private CheckBox mAggrementView;
	
	private EditText mIDCardsNumView;
	private EditText mPhoneView;
	private EditText mVerifyCodeView;
	private TextView mTv_note;
	private String mIDCardsNum;
	private String mPhone;
	private String mVerifyCode;
	private String mStoreid;
	private boolean mAggrement;
	private Button mConfrimBtn;
	private Button mGetVerifyCode;
	private Context mContext;
	/**
	 * Countdown value shown on the get-code button; startCountDown resets it to 60 before
	 * scheduling, so this starting value is replaced before any tick reads it.
	 */
	private int time = 120;
	/**
	 * Created by the first countdown and cancelled when the dialog stops; each countdown schedules
	 * a new TimerTask on it.
	 */
	private Timer timer;
	private TimerTask task;
	private JSONObject jsonTotolObject;
	private JSONObject jsonSkuObject;
	boolean fromCart = false;
	//从购物车点击直接购买，由购物车界面传入已选择的购买数组参数
	private JSONArray checkedCartArray = null;
	private String productID;
	private String SkuID;
	private int type=0;							//裸机，合约，流量
	/**
	 * Values compared with type to pick the hint texts in initView and the request path in
	 * onClick; any other type gets no hint change and no action on confirm.
	 */
	private int NAKED = 4;
	private int CONTRACT = 1;
	private int FOURG = 11;
	private int num;
	private boolean isNeedVerifyCode;

	/**
	 * Each task field is set when its request starts and reset to null by its handler case or by
	 * stopAllTask; while it is non-null, the matching start method does nothing.
	 */
	private VerifySignCodeTask verifySignCodeTask;
	
	private ValidateContractTask validateContractTask;
	private GetVerifyCode4gTask getVerifyCodeTask;
	private IsYIDONGNumberTask isYIDONGNumberTask;

	//消息处理器
	private ContractPhoneHandler handler = new ContractPhoneHandler();
	
	/**
	 * The type must be passed here because initView reads it to choose the phone hint and note
	 * text; a later setType changes the request path but not those texts.
	 */
	@SuppressLint("InflateParams") 
	public PhoneAggrementDialog(Context context,int theme,int type) {
		super(context,theme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_phone_aggrement, null);
		setContentView(mDialogView);
		mContext=context;
		this.type = type;
		initView();
		initEvent();
	}
	
	/**
	 * Must be set before a FOURG code request or validation, both of which read its goods_no
	 * string.
	 */
	public void setjsonTotolObject(JSONObject jsonTotolObject){
		this.jsonTotolObject = jsonTotolObject;
	}
	
	/**
	 * Read for its Id when a CONTRACT confirm builds the validation parameters.
	 */
	public void setjsonSkuObject(JSONObject jsonSkuObject){
		this.jsonSkuObject = jsonSkuObject;
	}
	public void setType(int type){
		this.type = type;
	}
	
	public void setNum(int num){
		this.num = num;
	}

	/**
	 * Sent as the fourth validation parameter for CONTRACT.
	 */
	public void setProductID(String productID){
		this.productID = productID;
	}
	
	public void setStoreid(String storeid){
		this.mStoreid = storeid;
	}
	
	public void setIsNeedVerifyCode(boolean isNeedVerifyCode){
		
		this.isNeedVerifyCode = isNeedVerifyCode;
	}
	
	private void initView() {
		mGetVerifyCode = (Button) mDialogView.findViewById(R.id.btn_agreement_getverifycode);
		mCloseBtn = (ImageButton) mDialogView.findViewById(R.id.ib_close);
		mReadAggrementView = (TextView) mDialogView.findViewById(R.id.aggrement_detail);
		mAggrementView = (CheckBox) mDialogView.findViewById(R.id.cb_detail);
		mIDCardsNumView = (EditText) mDialogView.findViewById(R.id.et_aggrement_IDCard);
		mPhoneView = (EditText) mDialogView.findViewById(R.id.et_aggrement_phone);		
		mVerifyCodeView = (EditText) mDialogView.findViewById(R.id.et_aggrement_code);
		mConfrimBtn = (Button) mDialogView.findViewById(R.id.btn_confirm);
		mTv_note = (TextView) mDialogView.findViewById(R.id.tv_note);
		if (type == NAKED) {
			mPhoneView.setHint(R.string.aggrement_phone_hint1);
			mTv_note.setText(R.string.aggrement_check1);
		} else if (type == CONTRACT){
			mPhoneView.setHint(R.string.aggrement_phone_hint2);
			mTv_note.setText(R.string.aggrement_check2);
		} else if(type == FOURG) {
			mPhoneView.setHint(R.string.aggrement_phone_hint3);
			mTv_note.setText(R.string.aggrement_check3);
		}
	}
	
	public void setFromCart(boolean flag){
		this.fromCart = flag;
	}
	
	public void setCheckedCartArray(JSONArray array){
		this.checkedCartArray = array;	
	}
	
	private void initEvent() {
		mCloseBtn.setOnClickListener(this);
		mReadAggrementView.setOnClickListener(this);
		mConfrimBtn.setOnClickListener(this);
		mGetVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intentPreview;
		switch (v.getId()) {

		case R.id.ib_close:
			dismiss();
			break;
		case R.id.aggrement_detail:
			intentPreview = new Intent(mContext, WebActivity.class);
			intentPreview.putExtra("url", "http://h5.example/html/contractProtocol.html");
			mContext.startActivity(intentPreview);				
			break;
		case R.id.btn_agreement_getverifycode:
			// The phone is checked here as well because the code request goes out before
			// verifyInput runs.
			mPhone = mPhoneView.getText().toString();
			if (TextUtils.isEmpty(mPhone)||(!VerifyUtils.checkPhone(mPhone))){
				Toast.makeText(mContext, R.string.aggrement_phone_null, Toast.LENGTH_SHORT).show();				
			}else{					
					// For FOURG the countdown starts only when a task is in place afterwards; a
					// missing goods_no makes getVeriyCodeTask toast and return without creating
					// one, so the button stays enabled.
					if (type == FOURG) {					
					getVeriyCodeTask();		
					if (getVerifyCodeTask != null) {
						startCountDown();
					}
					}else{
					// Other types start the number check and the countdown together, with no
					// progress spinner.
					IsYIDONGNumberTask();
					startCountDown();
					}
			}
			break;
		case R.id.btn_confirm:
			// verifyInput shows its own toast on failure, so nothing more happens here when it
			// returns false.
			if (verifyInput()) {
				if (type==NAKED||type==FOURG) {
					validateTask();
				}else if(type==CONTRACT){
					ValidateContractTask();	
				}
			}
			break;

		}

	}

	/**
	 * Runs the sign-code check for NAKED and FOURG; a click while one is still running does
	 * nothing. The spinner is shown only if not already showing, and both the spinner and the
	 * field are undone when goods_no is missing.
	 */
	private void validateTask(){
		String phonenum = mPhoneView.getText().toString();
		String verifycode = mVerifyCodeView.getText().toString();
		
		if (verifySignCodeTask == null) {
			if (!ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.showProgressDialog(mContext,handler);
			}
							
				verifySignCodeTask = new VerifySignCodeTask(mContext,handler);
				if (type==FOURG) {
					try {
						String goods_no = jsonTotolObject.getString("goods_no");
						// FOURG sends code, phone, the fixed value "11" and goods_no; NAKED below
						// sends empty strings in the last two places.
						String [] params = { verifycode,phonenum,"11",goods_no};
						verifySignCodeTask.execute(params);
					} catch (JSONException e) {
						e.printStackTrace();
						verifySignCodeTask = null;
						ProgressDialogOperate.dismissProgressDialog();
					}					
				}
				if (type==NAKED) {
					String [] params = { verifycode,phonenum,"","" };	
					verifySignCodeTask.execute(params);
				}				
		}
	}
	
	/**
	 * Reads SkuID from the sku object's Id before the in-flight check; a missing Id prints the
	 * error and returns before any spinner is shown. Parameters go as phone, SkuID, code,
	 * productID.
	 */
	private void ValidateContractTask(){
				
		String phonenum = mPhoneView.getText().toString();
		String verifycode = mVerifyCodeView.getText().toString();
		
		
			try {
				Log.i("PhoneAggrement","jsonSkuObject = " + jsonSkuObject.toString());
				SkuID = jsonSkuObject.getString("Id");
				Log.i("PhoneAggrement","phonenum = " + phonenum);
				Log.i("PhoneAggrement","SkuID = " + SkuID);
				Log.i("PhoneAggrement","productID = " + productID);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
				
		if (validateContractTask == null) {
			if (!ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.showProgressDialog(mContext,handler);
			}
							
				validateContractTask = new ValidateContractTask(mContext,handler);
				String [] params = { phonenum,SkuID,verifycode,productID};	
				validateContractTask.execute(params);
		}
	}
	
	
	
	/**
	 * Shows the spinner whenever it starts a task, without checking isShowing first; the
	 * parameters are phone, "11" and goods_no.
	 */
	private void getVeriyCodeTask(){
		
		String phonenum = mPhoneView.getText().toString();
		try {
			String goods_no = jsonTotolObject.getString("goods_no");
			if (getVerifyCodeTask == null) {
				ProgressDialogOperate.showProgressDialog(mContext,handler);
				getVerifyCodeTask =new GetVerifyCode4gTask(mContext, handler);
				String[] params = { phonenum,"11",goods_no};
				getVerifyCodeTask.execute(params);	
			}						
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.getverifycode_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the raw, untrimmed phone text; the handler's 226 case reports the result.
	 */
	private void IsYIDONGNumberTask(){
		
		String phonenum = mPhoneView.getText().toString();
//判断是否是移动的合约号
		if (isYIDONGNumberTask == null) {							
				isYIDONGNumberTask = new IsYIDONGNumberTask(mContext,handler);
				String  [] params = { phonenum };
				isYIDONGNumberTask.execute(params);

	}
	}
	
	/**
	 * Non-cancellable notice whose positive button closes it; the handler opens it when a reply
	 * has a ResultCode other than 1000 and Data equal to 1.
	 */
	private void showNotYidongDialog() {
		final NoYidongDialog lmDialog = new NoYidongDialog(mContext);
		lmDialog.setCancelable(false);
		lmDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lmDialog.cancel();
			}
		});
		lmDialog.show();

	}
	
	private boolean  isNoYidong(String phone) {
		
		String phoneBandString =phone.trim().substring(0, 3);
		Log.i("PhoneAggrement","phoneBandString == " + phoneBandString);
		if(phoneBandString.equals("134")||
		phoneBandString.equals("135")||
		phoneBandString.equals("136")||
		phoneBandString.equals("137")||
		phoneBandString.equals("138")||
		phoneBandString.equals("139")||
		phoneBandString.equals("158")||
		phoneBandString.equals("159")||
		phoneBandString.equals("157")||
		phoneBandString.equals("150")||
		phoneBandString.equals("151")||
		phoneBandString.equals("187")||
		phoneBandString.equals("188")){
			return false;
		}else{
			return true;
		}
	
	
	}
	
	
	/**
	 * Timer.cancel ends the timer for good, so the field is nulled and the next startCountDown
	 * builds a fresh Timer; the button is reset here because no later tick will do it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mGetVerifyCode.setEnabled(true);
		mGetVerifyCode.setText(mContext.getString(R.string.aggrement_code_get));
	}

	/**
	 * Ticks every second from zero delay, and each tick hops to the UI thread, which needs
	 * mContext to be an Activity. From 60 the button shows 60 down to 1 over 60 ticks; the 61st
	 * tick sees 0, re-enables the button and cancels the task.
	 */
	private void startCountDown() {
		mGetVerifyCode.setEnabled(false);
		task = new TimerTask() {
			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (time <= 0) {
							mGetVerifyCode.setEnabled(true);
							mGetVerifyCode.setText(mContext
									.getString(R.string.aggrement_code_get));
							task.cancel();
						} else {
							mGetVerifyCode.setText(time + "");
						}
						time--;
					}
				});
			}
		};
		// Reset before scheduling so each run starts from 60 whatever the last one left, for
		// example -1 after a finished countdown.
		time = 60;
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(task, 0, 1000);
	}
	
	
	/**
	 * Checks the agreement box, then the phone, then the code, and toasts only the first failure;
	 * trimmed values are stored in the fields.
	 */
	private boolean verifyInput() {
		mIDCardsNum = mIDCardsNumView.getText().toString().trim();
		mPhone = mPhoneView.getText().toString().trim();
		mVerifyCode = mVerifyCodeView.getText().toString().trim();
		mAggrement = mAggrementView.isChecked();
		if (!mAggrement) {
			Toast.makeText(mContext, R.string.aggrement_readed_no,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPhone) || (!VerifyUtils.checkPhone(mPhone))) {
							
			Toast.makeText(mContext, R.string.aggrement_phone_null,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mVerifyCode)) {
			Toast.makeText(mContext, R.string.aggrement_code_null,
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
	
	protected void sendtoBuy(){
	}
	
		private void putGiftProduct(JSONArray jsonToBuy,int num){
			JSONArray array;
			try {
				array = jsonTotolObject.getJSONArray("Gifts");

				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = new JSONObject();
					jobj.put("img_url", array.getJSONObject(i).getString("ImageUrl"));
					jobj.put("type", "2");
					jobj.put("title", array.getJSONObject(i).getString("ProductName"));
					jobj.put("skuid", "0");
					jobj.put("color_title", "");
					jobj.put("unit_title", "");
					jobj.put("package_title", "");
					jobj.put("color_basetitle","");
					jobj.put("unit_basetitle", "");
					jobj.put("package_basetitle", "");
					jobj.put("color_id", "");
					jobj.put("unit_id", "");
					jobj.put("package_id", "");
					jobj.put("currentPrice", array.getJSONObject(i).get("SellPrice"));
					jobj.put("goodsid", array.getJSONObject(i).get("Id"));
					jobj.put("parentid", jsonTotolObject.getString("Id"));
					jobj.put("storeid", mStoreid);
					jobj.put("goodsnum",num);
					jsonToBuy.put(jobj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Alert with a title and a single button that only closes it; the handler uses it for a
		 * failed code request reply.
		 */
		private void showTipDialog(String msg){
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg).setCancelable(true).setNegativeButton("确认", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
				}).create().show();
		}

		/**
		 * Built by a field initialiser with the no-argument Handler constructor, so it runs on the
		 * looper of the thread that creates the dialog.
		 */
		class ContractPhoneHandler extends Handler {
			/**
			 * Every message first dismisses the spinner. A reply that is not valid JSON, or lacks
			 * a key a case reads, ends in the catch, which shows the timeout toast and stops every
			 * task. For example, what 227 with a null obj leaves an empty object,
			 * getInt("ResultCode") throws, and the catch runs.
			 */
			@Override
			
			public void handleMessage(Message msg) {
				ProgressDialogOperate.dismissProgressDialog();
				super.handleMessage(msg);
				JSONObject jsonObject = new JSONObject();

				try {
					// A null obj or the literal "anyType{}" leaves jsonObject empty.
					if (msg.obj != null && !msg.obj.equals("anyType{}")) {
						jsonObject = new JSONObject(msg.obj.toString());
					}
					
					switch (msg.what) {

					// Clears validateContractTask; ResultCode 1000 shows the message and calls
					// sendtoBuy, and anything else also empties the code field so a fresh code
					// must be typed.
					case 227:
						ProgressDialogOperate.dismissProgressDialog();
						validateContractTask = null;
						if (jsonObject.getInt("ResultCode") == 1000) {

							Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							sendtoBuy();						

						} else {
							mVerifyCodeView.setText("");
							Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}

						break;
						
					// Data is read only when ResultCode is not 1000; a value of 1 opens the notice
					// dialog, and any other value shows the message.
					case 226:
						isYIDONGNumberTask = null;
				
						if(	jsonObject.getInt("ResultCode") == 1000){
							
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

						}else if (jsonObject.getInt("Data") == 1) {
							showNotYidongDialog();
						} else {
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

						}
						break;
					// Clears getVerifyCodeTask; success shows a toast, and a failure message goes
					// to a dialog that stays until it is closed.
					case 800:
						
						getVerifyCodeTask =null;
						if(	jsonObject.getInt("ResultCode") == 1000){
							Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
						}else{
							showTipDialog(jsonObject.getString("Message"));
						}
						
					break;
					
					case 801:
						getVerifyCodeTask =null;
						Toast.makeText(mContext, R.string.getverifycode_fail, Toast.LENGTH_LONG).show();
					
					break;
					// Clears only the sign-code task field, with no message to the user.
					case 7:
						ProgressDialogOperate.dismissProgressDialog();
						verifySignCodeTask = null;
						break;
					// Besides the toast, stops every task so all in-flight fields are cleared and
					// new requests can start.
					case 0:
						ProgressDialogOperate.dismissProgressDialog();
						mVerifyCodeView.setText("");
						Toast.makeText(mContext,
								mContext.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;

					// Unlisted codes change nothing here, including the 155 that the loading
					// dialog sends when cancelled.
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							mContext.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					
					stopAllTask();
				}
			}
			
			private boolean isTransact(JSONObject jsonObject) throws JSONException{
				boolean istrans = false;
				int flat = jsonObject.getInt("Data");
				Log.i("ContractPhone", "ContractPhone isTransact flat=" + flat);
				
				if(flat==0){
					istrans = true;
				}
				
				return istrans;
			}
		}
		
		/**
		 * Cancels each running task with interruption allowed and nulls its field, so any request
		 * can be started again afterwards; fields already null are skipped.
		 */
		public void stopAllTask() {
			if (getVerifyCodeTask != null) {
				getVerifyCodeTask.cancel(true);
				getVerifyCodeTask = null;
			}
			
			if (verifySignCodeTask != null) {
				verifySignCodeTask.cancel(true);
				verifySignCodeTask = null;				
			}
			
			if (isYIDONGNumberTask != null) {
				isYIDONGNumberTask.cancel(true);
				isYIDONGNumberTask = null;				
			}
			
			if (validateContractTask != null) {
				validateContractTask.cancel(true);
				validateContractTask = null;				
			}		
			
		}
}
