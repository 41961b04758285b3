/*
 * Feeds a list of bound bank cards from a JSONArray, one row per card plus a trailing tip row, and
 * turns each card's audit and identity fields into a status label and a tap that opens
 * BindcardActivity for that card. getView routes the last position, or the only one when there are
 * no cards, to addTipView and every other position to addBankCard. addBankCard also stores the
 * object it binds in the json field. When mHandler gets result code 403 it calls
 * refreshValidBindBank, which marks that stored object as identified, raises
 * BindcardListActivity.needRefresh and redraws the list.
 */
package com.chinamobile.yunnan.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.task.ValidBindBankTask;
import com.chinamobile.yunnan.util.Pinyin4jUtils;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.my.activity.BindcardActivity;
import com.welretra.my.activity.BindcardListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定银行卡Adapter
 *
 */
@SuppressLint("InflateParams")
public class BindBankcardAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private JSONArray mJsonArray;
	private LayoutInflater mInflater;
	private ValidBindBankTask validBindBankTask;
	private static final String TAG = "BindBankcardAdapter";
	/**
	 * Card object most recently bound by addBankCard; refreshValidBindBank writes isIdentity into
	 * this object, so the card it updates is whichever row was drawn last.
	 */
	private JSONObject json;

	@SuppressLint("InflateParams")
	public BindBankcardAdapter(BaseActivity activity, JSONArray jsonArray) {

		this.mActivity = activity;
		this.mJsonArray = jsonArray;
		this.mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Swaps the backing array without calling notifyDataSetChanged; callers redraw the list
	 * themselves.
	 */
	public void setData(JSONArray jsonArray) {
		this.mJsonArray = jsonArray;
	}

	public JSONArray getData() {
		return this.mJsonArray;
	}

	public int getCount() {
		// One extra slot for the tip row: three cards give a count of 4, with positions 0 to 2 as
		// cards and 3 as the tip; an empty array gives 1.
		return mJsonArray.length() + 1;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public int getViewTypeCount() {
		return this.mJsonArray.length() + 1;
	}

	@SuppressLint("InflateParams")
	public View getView(int i, View view, ViewGroup viewgroup) {
		// With no cards the single position 0 is the tip row.
		if (this.mJsonArray.length() == 0) {
			return addTipView(view);
		}

		if (i == this.mJsonArray.length()) {
			return addTipView(view);
		} else {
			return addBankCard(i, view);
		}
	}

	private View addBankCard(int i, View view) {
		ItemView itemView;
		// The holder is stored under a resource-id key rather than the plain tag; tip rows never
		// carry it, so a recycled tip view is reinflated as a card row instead of being reused.
		if ((view == null)
				|| (view.getTag(R.string.wallte_bindcard_identity_yes) == null)) {
			view = mInflater.inflate(R.layout.item_wallet_bankcard, null);
			itemView = new ItemView();
			itemView.tv_bankName = (TextView) view
					.findViewById(R.id.tv_bankName);
			itemView.tv_bankType = (TextView) view
					.findViewById(R.id.tv_bankType);
			itemView.tv_bankCardcode = (TextView) view
					.findViewById(R.id.tv_bankCardcode);
			itemView.tv_isIdentity = (TextView) view
					.findViewById(R.id.tv_isIdentity);
			itemView.bank_card_icon = (ImageView) view
					.findViewById(R.id.bank_card_icon);
			view.setTag(R.string.wallte_bindcard_identity_yes, itemView);
		} else {
			itemView = (ItemView) view
					.getTag(R.string.wallte_bindcard_identity_yes);
		}

		try {
			json = mJsonArray.getJSONObject(i);
			// Final copy for the case 1 listener: the json field is overwritten as other rows
			// bind, so reading auditOpinion from the field at click time could reach another card.
			final JSONObject item = json;
			String name = json.getString("bankName");
			String bankType = json.getString("bankType");
			
			itemView.tv_bankName.setText(name);
			itemView.tv_bankType.setText(bankType);
			String bankCardcode = json.getString("bankCardcode");
			String str = bankCardcode;
			// Only the last four digits are shown: 1234567890123456 becomes 3456, and the row
			// reads the tail-number prefix, 3456, two spaces and the bank type; numbers of four
			// digits or fewer are shown whole.
			if (bankCardcode.length() > 4) {
				str = bankCardcode
						.substring(bankCardcode.length() - 4,
								bankCardcode.length());
			}
			itemView.tv_bankCardcode.setText("尾号 " + str
					+ "  " + bankType);
			
			// 按银行名称的拼音查找对应的Logo图片
			String identify = Pinyin4jUtils.zh2Pinyin(name);  //转中文为拼音
			Resources res = mActivity.getResources();
			// getIdentifier returns 0 when no drawable of that name exists in this package.
			int resId = res.getIdentifier(identify, "drawable", mActivity.getPackageName());
			itemView.bank_card_icon.setImageResource(resId);  
			
			final String id = json.getString("id");
			// Written for every card that gets bound, so key_isbank_id ends up holding the id of
			// the last card drawn.
			SharedPreferencesHelper.getInstance(mActivity).putIntegerValue(
							"key_isbank_id", Integer.parseInt(id));
			int auditStatus = json.getInt("auditStatus");
			// 0 means approval in progress, 1 means it failed and the form gets the audit opinion,
			// 2 means validation in progress; other values clear the label and click target.
			switch (auditStatus) {
			case 0:
				itemView.tv_isIdentity.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
				itemView.tv_isIdentity.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				itemView.tv_isIdentity.setPadding(0, 0, 0, 0);
				itemView.tv_isIdentity.setText(R.string.validate_approve_ongoing);
				itemView.tv_isIdentity.setClickable(false);
								
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mActivity, BindcardActivity.class);
						intent.putExtra("cardId", Integer.parseInt(id));
						mActivity.startActivity(intent);
					}
				});
				break;
			case 1:
				itemView.tv_isIdentity.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
				itemView.tv_isIdentity.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				itemView.tv_isIdentity.setPadding(0, 0, 0, 0);
				itemView.tv_isIdentity.setText(R.string.validate_fail);
				itemView.tv_isIdentity.setClickable(true);
				
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String auditOpinion = item.getString("auditOpinion");
							Intent intent = new Intent(mActivity, BindcardActivity.class);
							intent.putExtra("cardId", Integer.parseInt(id));
							intent.putExtra("auditOpinion", auditOpinion);
							mActivity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 2:
				itemView.tv_isIdentity.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
				itemView.tv_isIdentity.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				itemView.tv_isIdentity.setPadding(0, 0, 0, 0);
				itemView.tv_isIdentity.setText(R.string.validate_ongoing);
				itemView.tv_isIdentity.setClickable(true);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mActivity, BindcardActivity.class);
						intent.putExtra("cardId", Integer.parseInt(id));
						mActivity.startActivity(intent);
					}
				});
				break;
			// Status codes outside 0 to 2 blank the label and drop the click target; colors and
			// padding stay as the recycled view had them.
			default:
				itemView.tv_isIdentity.setText("");
				view.setOnClickListener(null);
				break;
			}
			// Runs after the switch, so an identified card ends with the validate_succeed_bank
			// label and a tap opening BindcardActivity whatever its auditStatus was.
			if (json.getBoolean("isIdentity")) {
				itemView.tv_isIdentity.setTextColor(mActivity.getResources()
						.getColor(R.color.text_gray));
				itemView.tv_isIdentity.setBackgroundColor(mActivity
						.getResources().getColor(R.color.white));
				itemView.tv_isIdentity.setPadding(0, 0, 0, 0);
				itemView.tv_isIdentity.setText(R.string.validate_succeed_bank);
				itemView.tv_isIdentity.setClickable(false);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mActivity, BindcardActivity.class);
						intent.putExtra("cardId", Integer.parseInt(id));
						mActivity.startActivity(intent);
					}
				});
			}
		} catch (JSONException e) {
			// A missing or mistyped field stops binding at that point, and the row is returned
			// with whatever it already shows, which for a recycled view can be another card's
			// values.
			Log.e(TAG, e.toString());
		}
		return view;
	}

	/**
	 * 将银行卡号进行处理
	 * 
	 * @param originCode
	 * @return
	 */
	private String generateEncodeBankCode(String originCode) {
		if (originCode.length() >= 14) {

			return originCode.replace(
					originCode.substring(8, 13), "XXXXXX");
		} else {
			return originCode;
		}
	}

	/**
	 * 添加银行提示信息
	 */
	private View addTipView(View view) {
		// Inflates a fresh tip layout on each call and ignores the recycled view, since tip rows
		// carry no holder to reuse.
		view = mInflater.inflate(R.layout.item_wallet_bankcard_tip, null);
		return view;
	}

	/**
	 * 验证银行卡
	 * 
	 * @param id
	 * @param validMoneyText
	 */
	private void runValidBindBankTask(String id, EditText validMoneyText) {
		if (validBindBankTask != null) {
			return;
		}
		String validMoney = validMoneyText.getText().toString().trim();
		if (TextUtils.isEmpty(validMoney)) {
			mActivity.showToast(R.string.bankcard_validMoney_null);
			return;
		}
		ProgressDialogOperate.showProgressDialog(mActivity, mHandler);
		validBindBankTask = new ValidBindBankTask(mActivity, mHandler);
		String[] para = { id, validMoney };
		validBindBankTask.execute(para);
	}

	private void stopValidBindBankTask() {
		if (this.validBindBankTask != null) {
			this.validBindBankTask.cancel(true);
			this.validBindBankTask = null;
		}
	}

	private static class ItemView {
		TextView tv_bankName, tv_bankType, tv_bankCardcode, tv_isIdentity;
		ImageView bank_card_icon;
	}

	/**
	 * The progress dialog is dismissed first for every message; what 0 shows the network timeout
	 * toast, 403 passes msg.obj to refreshValidBindBank, and other codes do nothing more. Any
	 * exception shows the same timeout toast, and finally clears validBindBankTask so the field is
	 * null again whatever the outcome.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ProgressDialogOperate.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					mActivity.showToast(mActivity
							.getString(R.string.common_network_timeout));
					break;
				case 403:
					BindBankcardAdapter.this.refreshValidBindBank(msg.obj);
					break;
				}
			} catch (Exception e) {
				mActivity.showToast(mActivity
						.getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				stopValidBindBankTask();
			}
		}
	};

	/**
	 * 验签绑定银行卡信息刷新
	 * 
	 * @param obj
	 */
	protected void refreshValidBindBank(Object obj) {
		// Changes nothing unless handleHttpResult2 accepts obj; after that, the redraw shows the
		// identified label for the stored card, and needRefresh is a static flag read elsewhere by
		// BindcardListActivity.
		if (mActivity.handleHttpResult2(obj, false, true)) {
			try {
				json.put("isIdentity", true);
				BindcardListActivity.needRefresh = true;
				BindBankcardAdapter.this.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
}
