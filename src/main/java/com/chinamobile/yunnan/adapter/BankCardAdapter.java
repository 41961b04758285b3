/*
 * List adapter for bank cards held in a JSONArray of objects with bankName, bankCardcode and
 * bankType. Each row shows the bank name, the last four digits with the card type, and a radio
 * button that is checked only on the row at mSelectPosition. The icon is a drawable found by name
 * from the pinyin of the bank name. setData and setSelectPosition both redraw the list, so a
 * caller changes the data or the selection only through them.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.Pinyin4jUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardAdapter extends BaseAdapter {
	Context mContext;
	private JSONArray mItems;
	/**
	 * Starts at 0, so the first card is shown as selected until setSelectPosition is called.
	 */
	private int mSelectPosition = 0;
	public BankCardAdapter(Context ctx) {
		mContext = ctx;
		if (null == mItems)
			mItems = new JSONArray();
	}

	public JSONArray getData() {
		return mItems;
	}

	/**
	 * The array is stored as given, not copied; a null array makes getCount return 0.
	 */
	public void setData(JSONArray items) {
		mItems = items;
		
		notifyDataSetChanged();
	}
	
	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (null == mItems ? 0 : mItems.length());
	}
	
	@Override
	public JSONObject getItem(int position) {
		JSONObject item = null;
		try {
			item = (JSONObject) mItems.get(position);
		} catch (Exception e) {
		}
		return item;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_item, parent, false);
			
			holder.mImage = (ImageView)convertView.findViewById(R.id.bank_card_icon);
			holder.mTitle = (TextView)convertView.findViewById(R.id.bank_card_title);
			holder.mInfo = (TextView)convertView.findViewById(R.id.bank_card_info);
			holder.mSelect = (RadioButton)convertView.findViewById(R.id.bank_card_select);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		try {
			final JSONObject data = mItems.getJSONObject(position);
			final String bankName = data.getString("bankName");
			final String bankCardcode = data.getString("bankCardcode");
			final String bankType = data.getString("bankType");

			holder.mTitle.setText(bankName);
			Log.e("SelectPosition", "==============SelectPosition===："+mSelectPosition);
			Log.e("SelectPosition", "==============position===："+position);
			holder.mSelect.setChecked((mSelectPosition==position));
			// Example: bankCardcode "6222021234567890" gives "7890", shown as "尾号 7890  " followed
			// by the card type.
			String num = bankCardcode.substring(bankCardcode.length()-4,bankCardcode.length());
			holder.mInfo.setText("尾号 "+num+"  "+bankType);
			
			// 银行图标按银行名称的拼音查找
			int bankIcon = mContext.getResources().getIdentifier(Pinyin4jUtils.zh2Pinyin(bankName), "drawable", mContext.getPackageName());
			holder.mImage.setImageResource(bankIcon);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Converts one character to lowercase pinyin with tone marks and ü written as a Unicode
	 * letter. Only characters from 0x4e00 to 0x9fa5 are looked up, and for a character with
	 * several readings the first is returned.
	 */
	public static String toPinYin(char c) {		
		HanyuPinyinOutputFormat mHp = new HanyuPinyinOutputFormat();
		mHp.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mHp.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		mHp.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		
		String[] pinyin = null;
		if (c >= 0x4e00 && c <= 0x9fa5){
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mHp);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} 
		
		return pinyin[0];
	}
	
	public class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mInfo;
		RadioButton mSelect;
	}
}
