/*
 * Presents a three-level province, city and county picker built from three spinners and returns
 * the chosen texts to the calling activity. onCreate fills the static arrays through
 * initSpinnerData before initView binds the views and builds adapters from those arrays. Picking a
 * province rebuilds the city adapter through updateCity, while the county list keeps only its
 * prompt entry. OK returns the three selected texts as the "province", "city" and "county" extras
 * with RESULT_OK, and cancel finishes without setting a result.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

/**
 * 选择地区
 * 
 */
public class ChoiseAreaActivity extends VpActivity implements View.OnClickListener {
	/**
	 * Static, so these are shared by every instance of the screen; entry 0 of each is a prompt
	 * string from resources.
	 */
	private static String[] arrayProvince = null;
	private static String[] arrayCity = null;
	private static String[] arrayCounty = null;

	private Context mContext = null;

	private TextView tv_choise_area = null;

	private TextView tv_province = null;
	private Spinner sp_province = null;

	private TextView tv_city = null;
	private Spinner sp_city = null;

	private TextView tv_county = null;
	private Spinner sp_county = null;

	private Button btn_cancel = null;
	private Button btn_ok = null;

	private ArrayAdapter adapterProvince = null;
	private ArrayAdapter adapterCity = null;
	private ArrayAdapter adapterCounty = null;

	private String area_province = null;
	private String area_city = null;
	private String area_county = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_area);
		
		mContext = this;

		// Must run before initView, because setDataForSpinner passes these arrays to ArrayAdapter,
		// which would get null otherwise.
		initSpinnerData();

		initView();
	}

	private void initView() {
		tv_choise_area = (TextView) findViewById(R.id.tv_choise_area);
		
		tv_province = (TextView) findViewById(R.id.tv_province);
		sp_province = (Spinner) findViewById(R.id.sp_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		tv_county = (TextView) findViewById(R.id.tv_county);
		sp_county = (Spinner) findViewById(R.id.sp_county);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		// A spinner reports its initial position once it is laid out, so updateCity runs with the
		// province prompt and the city list starts with only its prompt.
		sp_province.setOnItemSelectedListener(listenerProvince);
		sp_city.setOnItemSelectedListener(listenerCity);
		sp_county.setOnItemSelectedListener(listenerCounty);

		// The type codes are 1 for province, 2 for city and anything else for county.
		setDataForSpinner(1, arrayProvince);
		setDataForSpinner(2, arrayCity);
		setDataForSpinner(3, arrayCounty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();

			break;
		case R.id.btn_ok:
			// Each adapter holds at least its prompt entry, so getSelectedItem has an item here;
			// an untouched spinner yields its prompt text.
			area_province = sp_province.getSelectedItem().toString();
			area_city = sp_city.getSelectedItem().toString();
			area_county = sp_county.getSelectedItem().toString();

			Intent intent = new Intent();
			intent.putExtra("province", area_province);
			intent.putExtra("city", area_city);
			intent.putExtra("county", area_county);
			// The result is set before finish so the caller receives these extras.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Only "陕西省" has a city list; any other value, including the prompt, leaves just the city
	 * prompt. A new adapter also moves the city spinner back to position 0.
	 */
	private void updateCity(String provinceValue) {
		if (provinceValue.equals("陕西省")) {
			arrayCity = new String[] { getString(R.string.choise_city), "西安市", "铜川市",
					"宝鸡市", "咸阳市", "渭南市", "延安市", "汉中市", "榆林市", "安康市", "商洛市" };
		} else {
			arrayCity = new String[] { getString(R.string.choise_city) };
		}

		adapterCity = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayCity);
		adapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_city.setAdapter(adapterCity);
	}

	private AdapterView.OnItemSelectedListener listenerProvince = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView tv = (TextView) view;
			String provinceValue = (String) sp_province
					.getItemAtPosition(pos);
			updateCity(provinceValue);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to position 0, the prompt entry.
			sp_province.setSelection(0);
		}
	};

	private AdapterView.OnItemSelectedListener listenerCity = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView tv = (TextView) view;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			sp_city.setSelection(0);
		}
	};

	private AdapterView.OnItemSelectedListener listenerCounty = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView tv = (TextView) view;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			sp_county.setSelection(0);
		}
	};

	/**
	 * Each array starts with its prompt, so index 0 means nothing has been chosen yet.
	 */
	private void initSpinnerData() {
		arrayProvince = new String[] { getString(R.string.choise_province),
				"北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省", "上海市",
				"江苏省", "浙江省", "陕西省" };

		arrayCity = new String[] { getString(R.string.choise_city) };

		arrayCounty = new String[] { getString(R.string.choise_county) };
	}

	/**
	 * Wraps arrayValue in a simple spinner adapter with a dropdown layout and attaches it to the
	 * spinner chosen by type.
	 */
	private void setDataForSpinner(int type, String[] arrayValue) {
		if (type == 1) {
			adapterProvince = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrayValue);
			adapterProvince
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(adapterProvince);
		} else if (type == 2) {
			adapterCity = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrayValue);
			adapterCity
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(adapterCity);
		} else {
			adapterCounty = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrayValue);
			adapterCounty
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_county.setAdapter(adapterCounty);
		}
	}
	
    @Override
    protected void onDestroy() {
    	// Runs VpAux.destroyView with this activity before the base class finishes tearing it
    	// down.
    	VpAux.destroyView(this);
        super.onDestroy();
    }
}
