/*
 * Shows a bottom-anchored, full-width dialog with three linked wheels for province, city and
 * district, filled from a JSON tree bundled as a raw resource. Moving the province wheel rebuilds
 * the city list and resets it to the first entry, which in turn rebuilds the district list, so the
 * three wheels always show one consistent branch. OK reports the three names and the code of the
 * deepest level that has entries, then closes; cancel just closes.
 */
package com.welretra.my.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.kankan.wheel.widget.OnWheelChangedListener;
import com.kankan.wheel.widget.WheelView;
import com.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.welretra.util.ScreenUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/** 选择省市区对话框, 地区数据在 res/raw/select_address_area.json */
public class SelectAddressDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    /** 默认选中的省份 */
    private static final String DEFAULT_PROVINCE = "530000";

    private Context mContext;
    private WheelView mProvinceView;
    private WheelView mCityView;
    private WheelView mAreaView;
    private TextView mTvCancle;
    private TextView mTvOk;
    private OnSelectedListener listener;

    /** 省份列表, 每个省份带 city 列表, 每个城市带 area 列表 */
    private JSONArray mProvinces;
    /**
     * The child lists of the current selection, replaced on each wheel change and read again when
     * OK is tapped.
     */
    private JSONArray mCities;
    private JSONArray mAreas;

    public SelectAddressDialog(Context context, OnSelectedListener listener) {
        super(context, R.style.CustomDialogTheme);
        mContext = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_address, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The context is cast to Activity here, so the dialog must be built from an Activity.
        ScreenUtils.initScreen((Activity) context);
        lp.width = ScreenUtils.getScaleScreenWidth((float) 1.0);
        dialogWindow.setAttributes(lp);
        // Outside taps do not close the dialog; only the two buttons do.
        setCanceledOnTouchOutside(false);

        mProvinceView = (WheelView) view.findViewById(R.id.wv_select_address_province);
        mCityView = (WheelView) view.findViewById(R.id.wv_select_address_city);
        mAreaView = (WheelView) view.findViewById(R.id.wv_select_address_area);
        mTvCancle = (TextView) view.findViewById(R.id.tv_select_address_cancle);
        mTvOk = (TextView) view.findViewById(R.id.tv_select_address_ok);
        mTvCancle.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        initData();
    }

    private void initData() {
        try {
            InputStream in = mContext.getResources().openRawResource(R.raw.select_address_area);
            // The \A delimiter matches only at the start of input, so a single next() call returns
            // the whole file.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            mProvinces = new JSONArray(scanner.next());
            scanner.close();
            int current = 0;
            // The loop does not stop at a match, and if no province matches, the first one stays
            // selected.
            for (int i = 0; i < mProvinces.length(); i++) {
                if (DEFAULT_PROVINCE.equals(mProvinces.getJSONObject(i).getString("code"))) {
                    current = i;
                }
            }
            setWheel(mProvinceView, mProvinces);
            mProvinceView.setCurrentItem(current);
            updateCities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached after the initial fill, so setting the starting items triggers no
        // rebuilds; they are attached even if loading failed. The district wheel gets none, since
        // nothing depends on it.
        mProvinceView.addChangingListener(this);
        mCityView.addChangingListener(this);
    }

    private void setWheel(WheelView wheel, JSONArray items) throws Exception {
        String[] names = new String[items.length()];
        for (int i = 0; i < items.length(); i++) {
            names[i] = items.getJSONObject(i).getString("name");
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, names);
        adapter.setItemResource(R.layout.select_address_dialog_adapter_item_tv);
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
    }

    private void updateCities() throws Exception {
        // Each province object must hold a city array; the city wheel then resets to its first
        // item.
        mCities = mProvinces.getJSONObject(mProvinceView.getCurrentItem()).getJSONArray("city");
        setWheel(mCityView, mCities);
        mCityView.setCurrentItem(0);
        updateAreas();
    }

    private void updateAreas() throws Exception {
        // A province with no cities gets an empty district wheel instead of an index lookup on an
        // empty array.
        mAreas = mCities.length() == 0 ? new JSONArray()
                : mCities.getJSONObject(mCityView.getCurrentItem()).getJSONArray("area");
        setWheel(mAreaView, mAreas);
        mAreaView.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        try {
            if (wheel == mProvinceView) {
                updateCities();
            } else if (wheel == mCityView) {
                updateAreas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvCancle)) {
            dismiss();
        } else if (v.equals(mTvOk)) {
            try {
                // 地区编码取选中的最下一级
                JSONObject province = mProvinces.getJSONObject(mProvinceView.getCurrentItem());
                // The code starts as the province code and is overwritten by each deeper level
                // that has entries. With cities and districts the district code is sent; with no
                // cities it is the province code, and the empty levels' names stay empty strings.
                String cityName = "", areaName = "", code = province.getString("code");
                if (mCities.length() > 0) {
                    JSONObject city = mCities.getJSONObject(mCityView.getCurrentItem());
                    cityName = city.getString("name");
                    code = city.getString("code");
                }
                if (mAreas.length() > 0) {
                    JSONObject area = mAreas.getJSONObject(mAreaView.getCurrentItem());
                    areaName = area.getString("name");
                    code = area.getString("code");
                }
                listener.onSelected(province.getString("name"), cityName, areaName, code);
            } catch (Exception e) {
                // A JSON failure lands here and skips the listener call, but the dismiss below
                // still runs.
                e.printStackTrace();
            }
            dismiss();
        }
    }

    /** 页面销毁时关闭对话框 */
    public void destory() {
        // The isShowing guard lets the owner call this during teardown whether or not the dialog
        // is open.
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnSelectedListener {
        void onSelected(String proviceName, String cityName, String districtName, String code);
    }
}
