/*
 * Loads the user's profile into editable fields and saves changes back. initValue shows a progress
 * dialog and runs GetMyProfileTask. Replies reach the shared handler: 95 fills the fields through
 * setViewValue when ResultCode is "1000", and 96 reports the result of ModifyProfileTask, which
 * saveMyProfile starts only after checkControlData passes. stopAllTask cancels and forgets both
 * tasks; it runs on errors, on messages 0 and 155, and in onDestroy. A text watcher passes the
 * nickname through FileUtils.stringFilter as it is typed.
 */
package com.welretra.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GetMyProfileTask;
import com.chinamobile.yunnan.task.ModifyProfileTask;
import com.chinamobile.yunnan.util.FileUtils;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 */
public class MyProfileActivity extends VpActivity implements OnClickListener {

	/** 修改电话号码 返回码 */
	public final static int MODIFY_PHONE_SUCCESS = 1;
	/** 修改邮箱返回码 */
	public final static int MODIFY_EMAIL_SUCCESS = 2;

	/**
	 * These codes are both compared against the server's gender value in setViewValue and sent
	 * back by saveMyProfile.
	 */
	private final static int GENDER_MAIL = 1;
	private final static int GENDER_FEMAIL = 2;
	private final static String BIRTHDAY_SEPERATER = " ";

	/**
	 * A task field is non-null only while its request is outstanding; the handler clears it when
	 * the matching reply arrives, and stopAllTask clears it too.
	 */
	private GetMyProfileTask getMyProfileTask = null;
	private ModifyProfileTask modifyProfileTask = null;

	private EditText etPhoneNum = null;
	private EditText etEmail = null;
	private EditText etNickName = null;
	private EditText etID = null;
	private RadioGroup rgGender = null;
	private RadioButton rbMale = null;
	private RadioButton rbFemail = null;
	private TextView tvSave = null;
	private Context mContext = null;

	private TextView tv_profile_gender = null;

	private Calendar nowCal = null;

	private Boolean birthdayClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);
		mContext = this;
		initView();
		initValue();
	}

	private void initView() {
		initPublicTitle();
		setTitle(R.string.my_profile_title);
		etPhoneNum = (EditText) findViewById(R.id.my_profile_phone_num);
		etEmail = (EditText) findViewById(R.id.my_profile_email);
		etNickName = (EditText) findViewById(R.id.my_profile_nickname);
		etID = (EditText) findViewById(R.id.my_profile_id);
		rgGender = (RadioGroup) findViewById(R.id.my_profile_gender);
		rbMale = (RadioButton) findViewById(R.id.my_profile_gender_male);
		rbFemail = (RadioButton) findViewById(R.id.my_profile_gender_female);
		tvSave = (TextView) findViewById(R.id.my_profile_save);
		tv_profile_gender = (TextView) findViewById(R.id.tv_profile_gender);

		etNickName.addTextChangedListener(mynickNameTextWatcher);

		tvSave.setOnClickListener(this);

	}

	private void initValue() {
		// The dialog is dismissed at the top of handleMessage, so any message the tasks post
		// closes it.
		ProgressDialogOperate.showProgressDialog(this, handler);
		getMyProfileTask = new GetMyProfileTask(this, handler);
		getMyProfileTask.execute();

		nowCal = Calendar.getInstance();
	}

	/**
	 * 停止所有的请求
	 */
	private void stopAllTask() {
		// Nulling each field after cancelling lets stopAllTask run repeatedly without touching a
		// task that has already been dropped.
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}
		if (modifyProfileTask != null) {
			modifyProfileTask.cancel(true);
			modifyProfileTask = null;
		}
	}

	/**
	 * 设置页面数据
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void setViewValue(JSONObject jsonObject) throws JSONException {

		// Each field has its own try block, so a missing key or bad value skips only that field.
		// An empty value or the text "null" leaves the field as it was.
		try {
			String phoneNum = jsonObject.getString("phoneNumber");
			if (!"".equals(phoneNum) && !"null".equals(phoneNum)) {
				etPhoneNum.setText(phoneNum);
			}
		} catch (Exception e) {
		}

		String email;
		try {
			email = jsonObject.getString("email");
			if (!"".equals(email) && !"null".equals(email)) {
				etEmail.setText(email);
			}
		} catch (Exception e) {
		}

		String nickname;
		try {
			nickname = jsonObject.getString("nickname");
			if (!"".equals(nickname) && !"null".equals(nickname)) {
				etNickName.setText(nickname);
			}
		} catch (Exception e) {
		}

		String id;
		try {
			id = jsonObject.getString("passPort");
			if (!"".equals(id) && !"null".equals(id)) {
				etID.setText(id);
			}
		} catch (Exception e) {
		}

		String gender;
		try {
			gender = jsonObject.getString("gender");
			if (!"".equals(gender) && !"null".equals(gender)) {
				// "1" checks male and "2" checks female; other numbers check neither, and
				// non-numeric text throws and is swallowed by the catch.
				if (Integer.parseInt(gender) == GENDER_MAIL) {
					rbMale.setChecked(true);
				} else if (Integer.parseInt(gender) == GENDER_FEMAIL) {
					rbFemail.setChecked(true);
				}
			}
		} catch (Exception e) {
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject;
			switch (msg.what) {

			case 95:
				getMyProfileTask = null;
				try {
					if (msg.obj != null) {
						jsonObject = new JSONObject(msg.obj.toString());
						String resultcode = jsonObject.getString("ResultCode");
						// Any other ResultCode leaves the fields empty and shows nothing.
						if ("1000".equals(resultcode)) {
							setViewValue(jsonObject.getJSONObject("Data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
				break;

			case 96:
				modifyProfileTask = null;
				try {
					if (msg.obj != null) {
						jsonObject = new JSONObject(msg.obj.toString());
						String resultcode = jsonObject.getString("ResultCode");
						// On success the screen closes after showing the server's message; on
						// failure it stays open, with the message shown, so the user can retry.
						if ("1000".equals(resultcode)) {
							Toast.makeText(mContext,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
				break;

			case 0:
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;

			// 155 stops the tasks without a toast; the dialog has already been dismissed above.
			case 155:
				stopAllTask();
				break;

			default:
				break;
			}
		}

	};

	TextWatcher mynickNameTextWatcher = new TextWatcher() {

		private int cou = 0;
		int selectionEnd = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text that the filter changes is written back, which fires this watcher again with
			// text that now matches. The caret is then placed after an insertion (typing 2
			// characters at 3 puts it at 5), or at start for a deletion or for an edit at the end.
			String destString = FileUtils.stringFilter(etNickName.getText()
					.toString());
			if (!etNickName.getText().toString().equals(destString)) {
				etNickName.setText(destString);
				etNickName.setSelection(start);
			} else {
				if (start < etNickName.getText().length()) {
					if (before <= 0) {
						etNickName.setSelection(start + count);
					} else {
						etNickName.setSelection(start);
					}
				} else {
					etNickName.setSelection(start);
				}
			}
			cou = etNickName.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_profile_save:
			saveMyProfile();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent itn) {
		// Dispatches on resultCode, not requestCode. A phone change is passed on to this screen's
		// caller, which then closes; an email change fills the field from the "modify_result"
		// extra.
		switch (resultCode) {
		case MODIFY_PHONE_SUCCESS:
			Intent i = new Intent();
			this.setResult(MODIFY_PHONE_SUCCESS, i);
			finish();
			break;
		case MODIFY_EMAIL_SUCCESS:
			String email = itn.getExtras().getString("modify_result");
			etEmail.setText(email);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, itn);
	}

	/**
	 * 保存个人信息
	 */
	private void saveMyProfile() {
		// Nothing is sent, and no dialog is shown, unless every check passes.
		if (checkControlData()) {
			ProgressDialogOperate.showProgressDialog(this, handler);
			// 获取性别
			String id = etID.getText().toString().trim();
			String gender = "";
			// checkControlData already requires male or female to be checked, so the "0" branch is
			// only a fallback.
			int genderId = rgGender.getCheckedRadioButtonId();
			if (R.id.my_profile_gender_male == genderId) {
				// Appending the int to "" yields "1" or "2".
				gender += GENDER_MAIL;
			} else if (R.id.my_profile_gender_female == genderId) {
				gender += GENDER_FEMAIL;
			} else {
				gender += "0";
			}
			// ID first, gender second, then the nickname; email and birthday are sent empty.
			String[] param = {
					id,
					gender,
					etNickName.getText().toString().trim(),
					"",
					"" };
			modifyProfileTask = new ModifyProfileTask(this, handler);
			modifyProfileTask.execute(param);
		}
	}

	/**
	 * 检测输入框信息
	 * 
	 * @return
	 */
	private boolean checkControlData() {

		// The fields are checked in screen order, and only the first problem is reported. For
		// example, with a phone number filled in and the email empty, the toast is the input
		// prompt plus the email label, and the later fields are not checked. Returns true only
		// when all four fields have text and a gender is checked.
		boolean result = false;
		String toastMes, toastInput, toastCheck;
		toastInput = mContext.getString(R.string.my_profile_input_mes);
		toastCheck = mContext.getString(R.string.my_profile_check_mes);

		if (etPhoneNum.length() <= 0) {
			toastMes = toastInput
					+ mContext.getString(R.string.my_profile_phone_num);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
		} else if (etEmail.length() <= 0) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_email);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
		} else if (etNickName.length() <= 0) {
			toastMes = toastInput
					+ mContext.getString(R.string.my_profile_nickname);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
		} else if (etID.length() <= 0) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_id);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
		} else if (rbMale.isChecked() || rbFemail.isChecked()) {
			result = true;
		} else {
			toastMes = toastCheck
					+ mContext.getString(R.string.my_profile_gender);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();

		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a reply that arrives after the screen is gone from reaching the
		// handler through a live task.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
}
