/*
 * Screen for entering or changing the bank card that an account is bound to. onCreate reads the
 * "addbank" extra, wires the views and starts myProfitThread with the shared handler. That handler
 * fills the form from a what=28 reply, showing the stored name and card number masked. Save runs
 * through a confirmation dialog into chgBankAccount, which validates the fields and starts at most
 * one BandbankaccountTask at a time. The handler clears that task reference when a what=35 reply
 * arrives. The isNameChange and isNumChange flags decide whether the stored server values or the
 * typed field text are submitted.
 */
package com.chinamobile.yunnan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.BandbankaccountTask;
import com.chinamobile.yunnan.thread.myProfitThread;
import com.chinamobile.yunnan.util.ChoiseAreaDialog;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.FileUtils;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.ActMainActivity;
import com.welretra.base.VpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankNumActivity extends VpActivity implements AdapterView.OnItemSelectedListener 
{

	private String TAG = "AddBankNumActivity";
	LinearLayout ll_back = null;
	Context mContext = this;
	private TextView tvTopTitle = null;
	
	private EditText et_person_name;
	private Spinner spinner_account_open_bank;
	private EditText et_bank_num;
	private EditText et_bank_num_retype;
	private EditText et_bank_branch;
	private TextView tv_save_info,tv_skip,account_bank_view;
	private TextView tv_tips,tv_address;
	private Dialog mDialog;
	private String province = "";
	private String city = "";
	private String area = "";
	
	/**
	 * True when opened for first-time binding: the back arrow is hidden, the skip button is shown,
	 * the system back key does nothing, and a successful save goes to ActMainActivity instead of
	 * returning.
	 */
	private boolean addbank = false;
	/**
	 * Unmasked values from the what=28 reply. chgBankAccount submits bankaccount and masterName
	 * unless the matching field has been focused, because the fields only hold masked copies.
	 */
	private String bankaccount = null;
	private String bankname = null;
	private String masterName = null;
	private String bank_branch = null;
	/**
	 * Loaded from the same array resource as the spinner, so popup list positions index straight
	 * into it.
	 */
	private String[] banks = null;
	
	private PopupWindow pop = null;
	
	@Override
	protected void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_bank);

		// initTopBar must run before initView, because initView reads addbank to decide whether to
		// widen the button row and show skip.
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * One listener shared by the bank picker, save, skip and back views, dispatched by view id.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{ 
			switch (view.getId()) {
			case R.id.account_bank_view:
				showBankPop();
				break;
			case R.id.tv_save_info:
				chgBankAccountDialog();
				break;
			// Skip leaves without saving and finishes this screen, so back cannot return to it.
			case R.id.tv_skip:
				Intent intent = new Intent(AddBankNumActivity.this, ActMainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.ll_back:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};
	private void initTopBar() 
	{
		Intent intent = getIntent();
		addbank = intent.getBooleanExtra("addbank", false);
		Log.i("", "haveBeenBind="+addbank);
		
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(myOnClickListener);
		ll_back.setVisibility(View.VISIBLE);
		if (addbank) 
		{
			tvTopTitle.setText(R.string.AddBankNum_add_bank);
			ll_back.setVisibility(View.GONE);
		} else {
			tvTopTitle.setText(R.string.AddBankNum_chg_bank);
			ll_back.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs stringFilter over the whole name on every change. If the filter alters the text,
	 * setText replaces it, which fires this method again with text that already matches, and the
	 * cursor goes to the edit start. Otherwise the cursor is placed by edit kind. Typing one char
	 * at the end of "ab" gives start=2, before=0, count=1 and old length 3, so the cursor goes to
	 * 3. Deleting the char at index 1 of "abc" gives before=1, so the cursor goes to 1.
	 */
	TextWatcher mynameTextWatcher = new TextWatcher() 
	{
		int selectionEnd = 0;

		private int cou = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
				{
			String old = et_person_name.getText().toString();
			String result = FileUtils.stringFilter(old);
			if (!old.equals(result)) 
			{
				et_person_name.setText(result);
				et_person_name.setSelection(start);
			} 
			else 
			{
				if (start < old.length() && before <= 0) 
				{
					et_person_name.setSelection(start + count);
				} 
				else 
				{
					et_person_name.setSelection(start);
				}
			}
			cou = et_person_name.length();
				}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) 
				{
				}

		@Override
		public void afterTextChanged(Editable arg0) 
		{
		}
	};

	/**
	 * Same filter-and-cursor logic as the name watcher, applied to the branch field.
	 */
	TextWatcher mybranchTextWatcher = new TextWatcher() 
	{
		int selectionEnd = 0;

		private int cou = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
				{
			String old = et_bank_branch.getText().toString();

			String result = FileUtils.stringFilter(old);

			if(old.equals(result))
			{
				if(start < old.length() && before <= 0)
				{
					et_bank_branch.setSelection(start + count);
				}
				else
				{
					et_bank_branch.setSelection(start);
				}
			}
			else
			{
				et_bank_branch.setText(result);
				et_bank_branch.setSelection(start);

			}
			cou = et_bank_branch.length();
				}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) 
				{
				}

		@Override
		public void afterTextChanged(Editable arg0) 
		{
		}
	};

	/**
	 * Same filter-and-cursor logic as the name watcher, applied to the card number field.
	 */
	TextWatcher myBanckNumTextWatcher = new TextWatcher() 
	{
		int selectionEnd = 0;

		private int cou = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
				{
			String old = et_bank_num.getText().toString();

			String result = FileUtils.stringFilter(old);

			if(old.equals(result))
			{
				if(start < old.length() && before <= 0)
				{
					et_bank_num.setSelection(start + count);
				}
				else
				{
					et_bank_num.setSelection(start);
				}
			}
			else
			{
				et_bank_num.setText(result);
				et_bank_num.setSelection(start);

			}
			cou = et_bank_num.length();
				}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) 
				{
				}

		@Override
		public void afterTextChanged(Editable arg0) 
		{
		}
	};

	private void initView() 
	{
		
		et_person_name = (EditText) findViewById(R.id.et_person_name);
		spinner_account_open_bank = (Spinner) findViewById(R.id.spinner_account_open_bank);
		et_bank_num = (EditText) findViewById(R.id.et_bank_num);
		et_bank_num_retype = (EditText) findViewById(R.id.et_bank_num_retype);
		et_bank_branch = (EditText) findViewById(R.id.et_bank_branch);
		
		tv_save_info = (TextView) findViewById(R.id.tv_save_info);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		account_bank_view = (TextView) findViewById(R.id.account_bank_view);
		account_bank_view.setOnClickListener(myOnClickListener);
		tv_save_info.setOnClickListener(myOnClickListener);
		tv_skip.setOnClickListener(myOnClickListener);
		
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		
		et_person_name.addTextChangedListener(mynameTextWatcher);
		et_bank_branch.addTextChangedListener(mybranchTextWatcher);
		et_bank_num.addTextChangedListener(myBanckNumTextWatcher);

		// Focusing a masked field clears it so the user types the full value
		et_person_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
					if (et_person_name.getText().toString().contains("*")) {
						et_person_name.setText("");
					}
					// Set on any focus, even when the field held no mask, so from then on the
					// field text replaces masterName in chgBankAccount.
					isNameChange = true;
					
				}
				
			}
		});
		
		et_bank_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(et_bank_num.getText().toString().contains("*")){
						et_bank_num.setText("");
					}
					// Once set, chgBankAccount sends the typed card number instead of the stored
					// unmasked bankaccount.
					isNumChange = true;

				}
			}

		});

		// In add mode the button row is fixed at 250dp wide to hold the extra skip button.
		if(addbank){
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			 p.width = ZteUtil.dip2px(this, 250);
			LinearLayout lladdnum = (LinearLayout) findViewById(R.id.ll_bank_num_but);
			lladdnum.setLayoutParams(p);
			tv_skip.setVisibility(View.VISIBLE);
		}
		
		tv_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog opens preset to the current province, city and area, which are empty
				// until picked or loaded from the server.
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,province,city,area,true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(null != mDialog){
							mDialog.cancel();
						}
					}
				});
				
				mDialog.setOkBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A partial choice only shows a toast and leaves the dialog open; the
						// stored fields change only on a full selection.
						if (!mDialog.isFullArea()) {
							Toast.makeText(mContext, getString(R.string.choise_full_area),
									Toast.LENGTH_LONG).show();
						}else {
							province = mDialog.getProvince();
							city = mDialog.getCity();
							area = mDialog.getCounty();
							// chgBankAccount only checks that this label is non-empty; the
							// submitted parts come from the province, city and area fields.
							tv_address.setText(mDialog.getProvince() + " "
									+ mDialog.getCity()+" "+mDialog.getCounty());
							if(null != mDialog){
								mDialog.cancel();
							}
						}
					}
				});
				mDialog.show();
			}
		});

	}

	private void initValue() 
	{
		// The progress dialog stays up until the handler's first message, which dismisses it
		// whatever its what value.
		ProgressDialogOperate.showProgressDialog(AddBankNumActivity.this,handler);
		new myProfitThread(handler,
				MUtil.getStringTime(1393603300000l),
				MUtil.getNoewStringTime(),AddBankNumActivity.this).start();
		Resources res = getResources();

		ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				res.getStringArray(R.array.banks));

		apModeAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_account_open_bank.setAdapter(apModeAdapter);
		spinner_account_open_bank.setOnItemSelectedListener(this);

		// The popup list reads this array; the spinner gets its own copy through the adapter.
		banks = res.getStringArray(R.array.banks);

	}

	private void showBankPop() 
	{
				try {
					// The keyboard is hidden first and the popup is built 300 ms later, after the
					// hide request.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(account_bank_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							View view = LayoutInflater.from(AddBankNumActivity.this).inflate(R.layout.menu_bank, null);
									ListView listview = (ListView) view.findViewById(R.id.listview);
									ListAdapter aa = new ListAdapter(AddBankNumActivity.this);
									listview.setAdapter(aa);

									listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView parent, View view, int position, long id) {
											// The chosen entry becomes the label text, which
											// chgBankAccount later reads back as the opening bank.
											account_bank_view.setText(banks[position]);
											account_bank_view.setTextColor(getResources().getColor(com.chinamobile.yunnan.R.color.top_background_red));
											if(null != pop){
												pop.dismiss();
												pop = null;
											}
										}
									});
									pop = new PopupWindow();
									pop.setFocusable(true);
									pop.setOutsideTouchable(true);
									pop.setContentView(view);
									WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									int width = wm.getDefaultDisplay().getWidth();
									int height = wm.getDefaultDisplay().getHeight();
									pop.setWidth(width);
									// The width set just above is replaced two lines below by the
									// anchor's width. Only the height keeps the screen-based
									// value: 3/5 of the display, for example 1920 px gives 1152
									// px.
									pop.setHeight(height * 3 / 5);
									// A background drawable together with outside-touchable lets a
									// touch outside the popup dismiss it.
									pop.setBackgroundDrawable(new BitmapDrawable());
									pop.setAnimationStyle(R.style.activityAnimation);
									pop.setWidth(account_bank_view.getWidth());
									pop.showAsDropDown(account_bank_view, 0, 0);
						}
					},300);
				} catch (Exception e) {
					e.printStackTrace();
				}
	}

	/**
	 * One row per banks entry. getItem returns null and getItemId returns 0, so the click listener
	 * works only from the position.
	 */
	public class ListAdapter extends BaseAdapter 
	{
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ItemView itemView;
			// Rows are recycled: a new view stores its TextView in a tag holder, and reused views
			// fetch it back instead of calling findViewById again.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_integral_one,
						null);
				itemView.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			final ItemView fitemView = itemView;
			fitemView.tv_text.setText(banks[position]);
			return convertView;
		}

		class ItemView
		{
			TextView tv_text;
		}
	}

	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Dismissed before any parsing, so even failed or malformed replies close the progress
			// dialog.
			ProgressDialogOperate.dismissProgressDialog();
			super.handleMessage(msg);
			try 
			{
				JSONObject jsonData = null;
				// Any reply whose ResultCode is not 1000 shows the server Message, releases a pending
				// save, and returns before the switch. The cases below only see success payloads or messages with no
				// obj.
				if(msg.obj != null)
				{
					jsonData = new JSONObject(msg.obj.toString());
					if (jsonData.getInt("ResultCode") != 1000) 
					{
						Toast.makeText(AddBankNumActivity.this, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
						if (msg.what == 35) {
							bandbankaccountTask = null;
						}
						return;
					}
				}
				switch (msg.what) 
				{
				case 35:
					// Cleared before acting, so a later save can start a new task.
					bandbankaccountTask = null;
					if (jsonData.getInt("ResultCode") == 1000) 
					{
						// First-time binding moves on to the main screen; change mode returns
						// through onBackPressed, which finishes because addbank is false.
						if (addbank) {
							Intent intent = new Intent(AddBankNumActivity.this, ActMainActivity.class);
							startActivity(intent);
							finish();
						} else {
							onBackPressed();
						}
						Toast.makeText(AddBankNumActivity.this,getString(R.string.AddBankNum_save_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddBankNumActivity.this, jsonData.getString("Message"), Toast.LENGTH_SHORT).show();
					}
					break;

				case 28:
					JSONObject jsondata = jsonData.getJSONObject("Data");
					
					// getString throws JSONException when a key is absent, and the catch below
					// then treats the reply like a timeout.
					bankaccount =jsondata.getString("bankaccount").trim();
					bankname = jsondata.getString("bankname").trim();
					masterName = jsondata.getString("masterName").trim();
					province = jsondata.getString("bank_province").trim();
					city = jsondata.getString("bank_city").trim();
					area = jsondata.getString("bank_area").trim();
					// The server stores bank name and branch as one string separated by a space
					int len = bankname.indexOf(" ");
					Log.i("BankInfo", "len=" + len);
					// Splits at the first space only. For "Bank1 Main Branch", bankname becomes
					// "Bank1" and bank_branch becomes "Main Branch". With no space, bank_branch
					// keeps its previous value, which is null on first load.
					if(len > 0)
					{
						bank_branch = bankname.substring(len+1, bankname.length());
						bankname = bankname.substring(0, len);
					}
					Log.i("BankInfo", "bank_branch=" + bank_branch);
					Log.i("BankInfo", "bankname=" + bankname);
					Log.i("BankInfo", "masterName = " + masterName);
					if (!TextUtils.isEmpty(masterName)) {
						// Only the first character is masked: "Abc" shows as "*bc". Focusing the
						// field later clears it because of the asterisk.
						String stringEnd = masterName.substring(1);
						Log.i("BankInfo", "stringEnd == " + stringEnd);
						et_person_name.setText("*"+stringEnd);
					}else{
						et_person_name.setText(masterName);
					}
					
					et_bank_branch.setText(bank_branch);
					setMyBankName();

					// The title is reset here from the server data, overriding the choice made
					// from the addbank extra.
					if (!TextUtils.isEmpty(bankaccount)) {
						tvTopTitle.setText(R.string.AddBankNum_chg_bank);
						// Shows the first three and last four digits around nine asterisks. For
						// example "6222001234567890" shows as "622*********7890".
						String stringEnd = bankaccount.substring(bankaccount.length()-4);
						String stringStart = bankaccount.substring(0, 3);
						Log.i("BankInfo", "stringEnd == "+stringEnd);
						Log.i("BankInfo", "stringStart== "+stringStart);
						et_bank_num.setText(stringStart+ "*********" + stringEnd);
					}else{
						tvTopTitle.setText(R.string.AddBankNum_add_bank);
						et_bank_num.setText(bankaccount);
					}
					
					// The address label is filled when any one of the three parts is non-empty.
					if(!TextUtils.isEmpty(province)||!TextUtils.isEmpty(city)||!TextUtils.isEmpty(area)){
						tv_address.setText(province + " "
								+ city+" "+area);
					}
					
					break;
				case 0:
					// what=0 is handled as a network timeout and also cancels any pending save.
					Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				Toast.makeText(AddBankNumActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}
	};

	/**
	 * Non-null while a save request is in flight. chgBankAccount starts a new one only when this
	 * is null.
	 */
	private BandbankaccountTask bandbankaccountTask = null;

	private boolean isNameChange = false;
	private boolean isNumChange = false;

	/**
	 * With no stored bank name the label shows the placeholder string, which chgBankAccount treats
	 * as "no bank chosen".
	 */
	private void setMyBankName() 
	{
		if (bankname == null || bankname.equals("")) 
		{
			account_bank_view.setText(getString(R.string.AddBankNum_china_bank));
		} 
		else 
		{
			account_bank_view.setText(bankname);
			account_bank_view.setTextColor(getResources().getColor(R.color.default_text_content));
		}
	}

	public void chgBankAccount() 
	{
		// Starts from the unmasked server values, because the fields hold masked copies until the
		// user focuses them.
		String name = masterName;
		String bank_num = bankaccount; 
		if (isNameChange) {
			name = et_person_name.getText().toString();
		}
		if (isNumChange) {
			bank_num = et_bank_num.getText().toString();
		}
		Log.i("BankInfo", "name = " + name);
		Log.i("BankInfo", "bankaccount = " + bank_num);
		String bank_num_retype = et_bank_num_retype.getText().toString();
		String bank_branch = et_bank_branch.getText().toString();
		String bank_open = account_bank_view.getText().toString(); 
		String address  = tv_address.getText().toString();
		// The placeholder is compared ignoring case and turned into an empty value, so it fails
		// the empty-bank check below.
		if(bank_open.equalsIgnoreCase(getString(R.string.AddBankNum_china_bank))){
			bank_open ="";
		}
		
		// A single failure reports only the first match, in this order: name, bank, branch or
		// address, card number, mismatch, then length. An empty retype with a filled card number
		// gives the mismatch message.
		if (TextUtils.isEmpty(name) || 
				TextUtils.isEmpty(bank_open) || 
				TextUtils.isEmpty(bank_num)||
				TextUtils.isEmpty(bank_branch)||
				TextUtils.isEmpty(bank_num_retype)||
				TextUtils.isEmpty(address)||
				!bank_num.equals(bank_num_retype)||
				bank_num.length()<=7)
		{
			if (TextUtils.isEmpty(name)) 
			{
				Toast.makeText(this, getString(R.string.AddBankNum_input_bank_owner),Toast.LENGTH_SHORT).show();
			} 
			else if (TextUtils.isEmpty(bank_open))
			{
				Toast.makeText(this, getString(R.string.AddBankNum_china_bank),Toast.LENGTH_SHORT).show();
			} 
			else if (TextUtils.isEmpty(bank_branch)||TextUtils.isEmpty(address))
			{
				Toast.makeText(this, getString(R.string.layout_activityaddbank_branch),Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(bank_num))
			{
				Toast.makeText(this, getString(R.string.AddBankNum_input_card_id),Toast.LENGTH_SHORT).show();
			}
			else if (!bank_num.equals(bank_num_retype))
			{
				Toast.makeText(this, getString(R.string.AddBankNum_input_card_id_dif),Toast.LENGTH_SHORT).show();
			}
			else if (bank_num.length()<8)
			{
				Toast.makeText(this, getString(R.string.AddBankNum_conform_card_id),Toast.LENGTH_SHORT).show();
			}
			return;
		} 
		// Bank and branch are joined with one space, matching the split done on the what=28 reply.
		String openBankAndBranch = bank_open +" "+ bank_branch;
		Log.i(TAG, "name  = "+name);
		Log.i(TAG, "bank_num  = "+bank_num);
		Log.i(TAG, "openBankAndBranch  = "+openBankAndBranch);
		Log.i(TAG, "province  = "+province);
		Log.i(TAG, "city  = "+city);
		Log.i(TAG, "area  = "+area);
		// A second save while one is pending is silently ignored. The handler resets this
		// reference on the what=35 reply.
		if (bandbankaccountTask == null)
		{
			bandbankaccountTask = new BandbankaccountTask(this, handler);
			String[] params = { name, bank_num, openBankAndBranch,province, city,area};
			bandbankaccountTask.execute(params);
		}
	}

	/**
	 * Confirmation comes before validation, so a positive answer can still end in a validation
	 * toast and no request.
	 */
	public void chgBankAccountDialog() 
	{
		final CommonTipDialog mDialog = new CommonTipDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.AddBankNum_conform_modify_card_info));
		mDialog.setNegativeBtnListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (mDialog != null) 
				{
					mDialog.cancel();
				}
			}
		});

		mDialog.setPositiveBtnListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog is closed before validation runs, so a validation toast shows over
				// the form rather than over the dialog.
				if (mDialog != null) 
				{
					mDialog.cancel();
				}
				chgBankAccount();
			}
		});
		mDialog.show();
	}

	/**
	 * Cancels with interruption and drops the reference, so a new save can start afterward.
	 */
	private void stopAllTask() {
		if (bandbankaccountTask != null) {
			bandbankaccountTask.cancel(true);
			bandbankaccountTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		// Cancels any in-flight save so it does not outlive the destroyed screen.
		stopAllTask();
	}
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
		VpAux.destroyView((View)findViewById(R.id.ll_add_back));
		VpAux.destroyView((View)findViewById(R.id.et_person_name));
	}

	/**
	 * Spinner selection is ignored; the bank shown comes from the popup list in showBankPop.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	/**
	 * Shared by the back arrow and the system back key. In add mode both do nothing, so the user
	 * must save or skip.
	 */
	@Override
	public void onBackPressed() {
		if(!addbank){
			finish();
		}
	}
	
}
