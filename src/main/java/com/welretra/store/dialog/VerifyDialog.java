/*
 * Asks for an SMS authorization code and reports the outcome through OnSelectedListener. Cancel
 * dismisses the dialog and then calls onCancle. OK trims the input and, if nothing is left, only
 * shows a toast; otherwise it passes the code to onOk and leaves closing the dialog to the caller.
 */
package com.welretra.store.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;

/**
 * 输入短信授权码的对话框
 */
public class VerifyDialog extends Dialog implements View.OnClickListener {

    private EditText mEtCode;
    private TextView mTvCancle;
    private TextView mTvOk;
    private OnSelectedListener listener;

    public VerifyDialog(Context context, OnSelectedListener listener) {
        super(context, R.style.CustomDialogTheme);
        // The listener must not be null, because both button handlers call it without a check.
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_verify, null);
        setContentView(view);
        // Outside taps do not close the dialog; only the cancel button calls onCancle, and any
        // other dismissal calls no listener method.
        setCanceledOnTouchOutside(false);
        mEtCode = (EditText) view.findViewById(R.id.et_verify_dialog_code);
        mTvCancle = (TextView) view.findViewById(R.id.tv_verify_dialog_cancle);
        mTvOk = (TextView) view.findViewById(R.id.tv_verify_dialog_ok);
        mTvCancle.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvCancle)) {
            dismiss();
            listener.onCancle();
        } else if (v.equals(mTvOk)) {
            String code = mEtCode.getText().toString().trim();
            // Because the input is trimmed first, input made only of spaces counts as empty.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getContext(), getContext().getString(R.string.verify_dialog_input_code), Toast.LENGTH_SHORT).show();
            } else {
                // 对话框由调用方关闭
                listener.onOk(code);
            }
        }
    }

    public interface OnSelectedListener {
        void onOk(String code);

        void onCancle();
    }
}
