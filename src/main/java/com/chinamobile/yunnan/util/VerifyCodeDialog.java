/*
 * Shows a captcha dialog whose image and expected code come from the shared VerificationCode
 * instance. The positive button compares the typed text with the stored code, ignoring case. A
 * match sends a message with what 220 to the handler passed in and closes the dialog. A miss
 * clears the input, shows a toast and draws a new image, which tapping the image also does.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;

/**
 * @desc ：验证码的自定义Dialog
 */
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private Button btn_common_dialog_negative;
    private Button btn_common_dialog_positive;
    private EditText et_verifycode ;
    private ImageView iv_verifycode;

    private Context mContext;
    /**
     * Holds the code for the image now on screen; it is re-read right after every createBitmap
     * call so the image and code stay paired.
     */
    private String code = null;
    /**
     * One Toast is reused, so repeated wrong entries update its text instead of queuing new
     * toasts.
     */
    private Toast toast ;
    private Handler mhandler;

    public VerifyCodeDialog(Context context, Handler handler) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_verify_code, null);
        setContentView(mDialogView);
        this.mContext = context;
        this.mhandler = handler;
        // The toast starts with no text; its text is set just before each show.
        toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        TextView tv_please_input = ((TextView) mDialogView.findViewById(R.id.tv_please_input));
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        btn_common_dialog_negative.setOnClickListener(this);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
        btn_common_dialog_positive.setOnClickListener(this);
        iv_verifycode=(ImageView) mDialogView.findViewById(R.id.iv_verifycode);
        iv_verifycode.setOnClickListener(this);
        iv_verifycode.setImageBitmap(VerificationCode.getInstance().createBitmap());
        code = VerificationCode.getInstance().getCode();
        et_verifycode= (EditText) mDialogView.findViewById(R.id.et_verifycode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_negative:
                dismiss();
                break;
            case R.id.btn_positive:
                // The comparison ignores case, so typing "ab3k" matches a code of "AB3K".
                if (et_verifycode.getText().toString().equalsIgnoreCase(code)) {
                    Log.i("verify", "code:" + code);
                    setRightCodeBack();
                    dismiss();
                } else {
                    // On a miss the old code is replaced, so the user must solve the newly drawn
                    // image.
                    et_verifycode.setText("");
                    toast.setText(mContext.getString(R.string.VerifyCodeDialog_code_err));
                    toast.show();
                    iv_verifycode.setImageBitmap(VerificationCode.getInstance().createBitmap());
                    code = VerificationCode.getInstance().getCode();
                }
                break;
            case R.id.iv_verifycode:
                iv_verifycode.setImageBitmap(VerificationCode.getInstance().createBitmap());
                code = VerificationCode.getInstance().getCode();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the caller's handler a new Message with what 220 and no object; a null handler makes
     * sendMessage throw NullPointerException.
     */
    private void setRightCodeBack() {
        Message msg = new Message();
        msg.what = 220;
        msg.obj = null;
        mhandler.sendMessage(msg);
        Log.i("verify", "msg:" + msg);
    }

}
