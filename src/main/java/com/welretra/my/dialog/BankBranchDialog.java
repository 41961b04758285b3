/*
 * Bottom-anchored dialog with a single wheel listing the bank names from a string array resource;
 * scrolling the wheel updates the remembered selection, and the OK text reports it to an
 * OnSelectedListener before closing. The constructor inflates the layout and sizes the window. It
 * wires the views before loading data, because initData attaches the adapter and change listener
 * to the wheel found in initView. Cancel just closes without reporting.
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

/** 选择银行卡对话框 */
public class BankBranchDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {


    private View view;
    /** 选择银行 */
    private WheelView mBankView;


    /** 银行列表 */
    private String[] mBanks;

    private TextView mTvCancle;
    private TextView mTvOk;
    private OnSelectedListener listener;
    private Context mContext;

   /**
    * Bank under the wheel; it starts as the first bank and changes only through onChanged, so
    * pressing OK without scrolling reports the first entry.
    */
   private String mCurrentBankName;


    /**
     * Goes through the theme constructor, so the view is fully built before the listener is
     * stored; the listener may be null, in which case OK only closes.
     */
    public BankBranchDialog(Context context, OnSelectedListener listenr) {
        this(context, R.style.CustomDialogTheme);
        this.listener = listenr;
    }

    public BankBranchDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.select_bank_card_branch_dialog_layout, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        ScreenUtils.initScreen((Activity) context);
        lp.width = ScreenUtils.getScaleScreenWidth((float) 1.0);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initData() {
        /** 初始化银行 */
        mBanks = mContext.getResources().getStringArray(R.array.banks);
        ArrayWheelAdapter<String> bankAdapter = new ArrayWheelAdapter<String>(mContext, mBanks);
        bankAdapter.setItemResource(R.layout.select_address_dialog_adapter_item_tv);
        mBankView.setVisibleItems(5);
        mBankView.setViewAdapter(bankAdapter);
        mBankView.addChangingListener(this);
        // Needs R.array.banks to hold at least one entry; an empty array throws here.
        mCurrentBankName = mBanks[0];
    }

    private void initView() {

       mBankView = (WheelView) findViewById(R.id.banks_view);
        mTvCancle = (TextView) view.findViewById(R.id.cancle);
        mTvOk = (TextView) view.findViewById(R.id.ok);

        mTvCancle.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvCancle)) {
            dismiss();
        } else if (v.equals(mTvOk)) {
            if (listener != null) {
                listener.onSelected(mCurrentBankName);
            }
            dismiss();
        }
    }

    public interface OnSelectedListener {
        void onSelected(String bankName);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mBankView) {
            // newValue is the wheel's item index, which matches the position in mBanks because the
            // adapter was built from that same array.
            mCurrentBankName = mBanks[newValue];
        }

    }
}
