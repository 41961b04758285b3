/*
 * Shows province, city and optional county spinners filled from a JSON list, and cascades them: a
 * new province rebuilds the city list, which in turn rebuilds the county list. A spinner position
 * p above 0 stands for JSON element p - 1. mProvinceIndex and mCityIndex record which selections
 * the child lists were built from, so callbacks that report an unchanged position keep the
 * preselection. Callers attach the button listeners and read the chosen names through the getters.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.chinamobile.yunnan.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择省市区的对话框(ChoiseAreaActivity 的对话框版), 地区数据在 res/raw/select_address_area.json.
 * 每个下拉框第 0 项是“请选择”
 */
public class ChoiseAreaDialog extends Dialog implements AdapterView.OnItemSelectedListener {

	private Context mContext;
	private Spinner sp_province, sp_city, sp_county;
	private boolean mHasCounty;

	/** 省份列表, 每个省份带 city 列表, 每个城市带 area 列表 */
	private JSONArray mProvinces = new JSONArray();
	/**
	 * Cities of the selected province; empty while no province is chosen.
	 */
	private JSONArray mCities = new JSONArray();
	/**
	 * Counties of the selected city. The list is still filled when hasCounty is false; only the
	 * spinner is hidden.
	 */
	private JSONArray mCounties = new JSONArray();
	/** 当前城市/区县列表是按哪一项省份/城市建的 */
	private int mProvinceIndex, mCityIndex;

	/**
	 * province, city, area 为已选的地区(可为空), 用来预选; hasCounty 为 false 时不选区县
	 */
	public ChoiseAreaDialog(Context context, String province, String city, String area, boolean hasCounty) {
		super(context, R.style.WeidianAlertDialogTheme);
		setContentView(R.layout.activity_choise_area);
		mContext = context;
		mHasCounty = hasCounty;
		sp_province = (Spinner) findViewById(R.id.sp_province);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_county = (Spinner) findViewById(R.id.sp_county);
		if (!hasCounty) {
			findViewById(R.id.tv_county).setVisibility(View.GONE);
			sp_county.setVisibility(View.GONE);
		}
		try {
			InputStream in = context.getResources().openRawResource(R.raw.select_address_area);
			// The \\A delimiter makes next() return the whole resource as one string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			mProvinces = new JSONArray(scanner.next());
			scanner.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setItems(sp_province, R.string.choise_province, mProvinces, province);
		// Must come after the province selection is set, because it reads sp_province's position
		// to choose the city list.
		updateCities(city, area);
		sp_province.setOnItemSelectedListener(this);
		sp_city.setOnItemSelectedListener(this);
	}

	public void setCancelBtnListener(View.OnClickListener listener) {
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}

	public void setOkBtnListener(View.OnClickListener listener) {
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

	/**
	 * 有下级可选的每一级都选了才算完整
	 */
	public boolean isFullArea() {
		// Example: a province that has no cities counts as full as soon as it is chosen. If it has
		// cities, position 0 on the city spinner makes the area incomplete. Counties are checked
		// only when hasCounty is true and the city has areas.
		return sp_province.getSelectedItemPosition() > 0
				&& (mCities.length() == 0 || sp_city.getSelectedItemPosition() > 0)
				&& (!mHasCounty || mCounties.length() == 0 || sp_county.getSelectedItemPosition() > 0);
	}

	public String getProvince() {
		return getName(sp_province);
	}

	public String getCity() {
		return getName(sp_city);
	}

	public String getCounty() {
		return getName(sp_county);
	}

	private String getName(Spinner spinner) {
		// Position 0 is the prompt, so an unselected level returns "" rather than the prompt text.
		return spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : "";
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 初次布局也会回调一次, 选中项没变时保留预选
		if (parent == sp_province && position != mProvinceIndex) {
			// Null names match nothing, so the rebuilt city and county lists start at their
			// prompts.
			updateCities(null, null);
		} else if (parent == sp_city && position != mCityIndex) {
			updateCounties(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void updateCities(String city, String area) {
		mProvinceIndex = sp_province.getSelectedItemPosition();
		// Subtracts one for the prompt entry; for example, spinner position 3 reads mProvinces
		// element 2.
		mCities = mProvinceIndex > 0 ? mProvinces.optJSONObject(mProvinceIndex - 1).optJSONArray("city")
				: new JSONArray();
		setItems(sp_city, R.string.choise_city, mCities, city);
		updateCounties(area);
	}

	private void updateCounties(String area) {
		mCityIndex = sp_city.getSelectedItemPosition();
		// Uses the same one-off mapping as for cities, indexing into the current mCities.
		mCounties = mCityIndex > 0 ? mCities.optJSONObject(mCityIndex - 1).optJSONArray("area") : new JSONArray();
		setItems(sp_county, R.string.choise_county, mCounties, area);
	}

	private void setItems(Spinner spinner, int promptId, JSONArray items, String selected) {
		ArrayList<String> names = new ArrayList<String>();
		names.add(mContext.getString(promptId));
		// Stays 0, the prompt, when selected is null or matches no name. If names repeat, the last
		// match wins.
		int position = 0;
		for (int i = 0; i < items.length(); i++) {
			String name = items.optJSONObject(i).optString("name");
			names.add(name);
			if (name.equals(selected)) {
				position = i + 1;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The position is applied at once, so the following getSelectedItemPosition calls in
		// updateCities and updateCounties already see it.
		spinner.setSelection(position);
	}
}
