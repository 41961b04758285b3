/*
 * Lets the user bind a bank card. On creation it loads the profile from GainMyProfile and
 * pre-fills the form. The two dialogs report a chosen bank and region back through the onSelected
 * callbacks, and the commit button validates the form before posting it to Bandbankaccount.
 * myProfileDataEntity is shared state: the profile response fills it, the region callback writes
 * province, city and area into its Data, and submit reads those three values from it rather than
 * from the address text. The bank name travels as one space-joined string, split into bank and
 * branch on load and joined again on submit.
 */
package com.welretra.my.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.MyProfileDataEntity;
import com.welretra.my.dialog.BankBranchDialog;
import com.welretra.my.dialog.SelectAddressDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class NewAddBankCardActivity extends VpActivity implements
		View.OnClickListener, SelectAddressDialog.OnSelectedListener, BankBranchDialog.OnSelectedListener {

	private EditText name;
	private EditText bankcard;
	private EditText bankcardnumber;
	private TextView bankbranch;
	private TextView bankaddress;
	private EditText bankinfo;
	private Button commit;
	private SelectAddressDialog selctAddressDialog;
	private BankBranchDialog bankDialog;
	/**
	 * Null until the profile response is parsed or a region is picked. The region callback creates
	 * it on demand so submit can read the region from it.
	 */
	public MyProfileDataEntity myProfileDataEntity;
	private LinearLayout bankBranch;
	private LinearLayout bankAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_add);
		initPublicTitle();
		initView();
	}

	private void initView() {
		setTitle("绑定银行卡");
		// The activity is passed for both arguments; it implements each dialog's
		// OnSelectedListener, so selections come back to the onSelected overloads below.
		selctAddressDialog = new SelectAddressDialog(this, this);
		bankDialog = new BankBranchDialog(this, this);
		name = (EditText) findViewById(R.id.name);
		bankcard = (EditText) findViewById(R.id.bankcard);
		bankcardnumber = (EditText) findViewById(R.id.bankcardnumber);
		bankbranch = (TextView) findViewById(R.id.bankbranch);
		bankaddress = (TextView) findViewById(R.id.bankaddress);
		bankinfo = (EditText) findViewById(R.id.bankinfo);
		commit = (Button) findViewById(R.id.commit);
		bankBranch = (LinearLayout) findViewById(R.id.bank_branch);
		bankAddress = (LinearLayout) findViewById(R.id.bank_address);
		commit.setOnClickListener(this);
		bankBranch.setOnClickListener(this);
		bankAddress.setOnClickListener(this);
		// Runs after every view is bound, because the response handler writes straight into these
		// fields.
		initData();

	}

	/**
	 * 获取个人信息
	 */
	private void initData() {
		String url="/StoreServer/StoreMasterInfo/GainMyProfile";
		OkHttpUtils.post(this, url, null, new StringCallback() {
			@Override
			public void onResponse(String response) {
				// A parse failure is caught and only printed, so the form keeps whatever the
				// layout shows.
				try {
					myProfileDataEntity = JSON.parseObject(response,
							MyProfileDataEntity.class);
					if (myProfileDataEntity.isSuccess()) {
						bindDataView();
					} else {
						myProfileDataEntity.showErrorMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * bankname 字段的值用空格分开，例如 招商银行 北京朝阳支行，
	 * 即表示开户行（招商银行） 支行名称（北京朝阳支行）
	 */
	public void bindDataView() {
		if (myProfileDataEntity != null && myProfileDataEntity.Data != null) {
			// The form is filled only when the profile already holds a bank account. Otherwise the
			// layout's own texts stay, and hashEmpty treats those prompt texts as unset.
			if (!TextUtils.isEmpty(myProfileDataEntity.Data.bankaccount)) {
				bankcard.setText(myProfileDataEntity.Data.bankaccount);
				name.setText(myProfileDataEntity.Data.masterName);
				// The three region parts are joined with no separator: province "A", city "B" and
				// area "C" show as "ABC".
				bankaddress.setText(myProfileDataEntity.Data.bank_province+myProfileDataEntity.Data.bank_city+myProfileDataEntity.Data.bank_area);
				bankaddress.setTextColor(Color.parseColor("#222222"));
				// The full name is set first, so it stays visible if the split below fails.
				bankbranch.setText(myProfileDataEntity.Data.bankname);
				if (!TextUtils.isEmpty(myProfileDataEntity.Data.bankname)) {
					// "BankX BranchY" gives names[0] "BankX" for the bank and names[1] "BranchY"
					// for the branch. With no space, names has one element and names[1] throws;
					// the catch then leaves bankinfo empty and the colours unchanged.
					String[] names = myProfileDataEntity.Data.bankname.split(" ");
					try {
						bankbranch.setText(names[0]);
						bankinfo.setText(names[1]);
						bankbranch.setTextColor(Color.parseColor("#222222"));
						bankinfo.setTextColor(Color.parseColor("#222222"));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(commit)) {
			// hashEmpty returns true when a check failed, after it has already shown its toast, so
			// nothing is sent.
			if (!hashEmpty()) {
				submit();
			}
		} else if (v.equals(bankBranch)) {
			if (!bankDialog.isShowing()) {
				bankDialog.show();
			}
		} else if (v.equals(bankAddress)) {
			if (!selctAddressDialog.isShowing()) {
				selctAddressDialog.show();
			}
		}
	}

	/*
	 * 请求提交
	 */
	private void submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("realname", name.getText().toString());
		params.put("bankaccount", bankcard.getText().toString());
		// Joined with one space, the same form bindDataView splits on load.
		params.put("bankname", bankbranch.getText() + " " + bankinfo.getText());
		// The region comes from the entity, filled either by the profile or by the region dialog,
		// not from the bankaddress text.
		params.put("province", myProfileDataEntity.Data.bank_province);
		params.put("city", myProfileDataEntity.Data.bank_city);
		params.put("area", myProfileDataEntity.Data.bank_area);

		OkHttpUtils.getInstance();
		OkHttpUtils.post(this, "/StoreServer/Store/Bandbankaccount", params, new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					VPBaseBean bean = JSON.parseObject(response, VPBaseBean.class);
					// Called on every parsed response, whatever its result; the activity is not
					// closed afterwards.
					bean.showErrorMsg();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		selctAddressDialog.destory();
	}

	// 判断是否为空
	private boolean hashEmpty() {
		// The checks run in this order. The first one that fails shows its toast and makes the
		// method return true; false is returned only when every check passes.
		if (isEmpty(name)) {
			Toast.makeText(this, "户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(bankcard)) {
			Toast.makeText(this, "请填写银行卡卡号", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(bankcardnumber)
				|| !bankcard.getText().toString().trim()
						.equals(bankcardnumber.getText().toString().trim())) {
			// Reached when the confirmation is empty or differs from the card after trimming:
			// "6222 " and "6222" match, "6222" and "6223" do not.
			Toast.makeText(this, "请确保两次的银行卡号一致", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankbranch.getText().toString().trim()) || "请选择".equals(bankbranch.getText().toString().trim())) {
			// bankbranch and bankaddress are TextViews filled by the dialogs. Besides being empty,
			// they count as unset while they still show their prompt text.
			Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(bankaddress.getText().toString()) || "请选择开户所在地区".equals(bankaddress.getText().toString().trim())) {
			Toast.makeText(this, "开户地不能为空", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(bankinfo)) {
			Toast.makeText(this, "支行信息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}

	// 判断是否为空
	private boolean isEmpty(EditText et) {
		// A null view counts as empty.
		if (et == null) {
			return true;
		} else {
			return TextUtils.isEmpty(et.getText().toString().trim());
		}
	}

	@Override
	public void onSelected(String proviceName, String cityName,
			String districtName, String code) {
		bankaddress.setTextColor(Color.parseColor("#222222"));
		bankaddress.setText(proviceName + cityName + districtName);
		// Stored on the entity because submit reads province, city and area from it. Data is
		// made here while the profile has not supplied it.
		if (myProfileDataEntity == null) {
			myProfileDataEntity = new MyProfileDataEntity();
		}
		if (myProfileDataEntity.Data == null) {
			myProfileDataEntity.Data = new MyProfileDataEntity.DataEntity();
		}
		myProfileDataEntity.Data.bank_province = proviceName;
		myProfileDataEntity.Data.bank_city = cityName;
		myProfileDataEntity.Data.bank_area = districtName;

	}

	@Override
	public void onSelected(String bankName) {
		// Only the bank is set here; the branch is typed separately into bankinfo.
		bankbranch.setTextColor(Color.parseColor("#222222"));
		bankbranch.setText(bankName);
	}
}
