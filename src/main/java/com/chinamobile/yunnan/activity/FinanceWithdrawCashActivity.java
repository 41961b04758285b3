/*
 * Lets the user withdraw part of an available balance to one of their bound bank cards. onCreate
 * wires the views; initData then reads the balance and the auth flag from the intent and starts
 * GainBindBankListTask. Both that task and WithdrawaBalanceTask report back through mHandler,
 * which dismisses the progress dialog, routes the reply by msg.what, and then cancels and clears
 * both task fields. The selected card is held in bankName, bankcardnum and banktype. These are set
 * first from the bank list reply and then from the picker dialog, and they are sent with the
 * amount on confirm; a successful reply opens WithDrawCashDoneActivity.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.adapter.BankCardAdapter;
import com.chinamobile.yunnan.task.GainBindBankListTask;
import com.chinamobile.yunnan.task.WithdrawaBalanceTask;
import com.chinamobile.yunnan.util.Pinyin4jUtils;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FinanceWithdrawCashActivity extends BaseActivity {
    private EditText et_withdraw_money;
    /**
     * Text of the amount field, captured at confirm time and later passed on to the done screen.
     */
    private String money;
    private Button bt_confirm_withdraw_cash;
    private WithdrawaBalanceTask withdrawaBalanceTask;
    /**
     * Available balance taken from the intent; amounts above it are rejected before any request is
     * made.
     */
    private double finance;
    private TextView tv_can_withdraw;
    private LinearLayout ll_back;
    private TextView tv_top_title;
    private LinearLayout mBankCard;
    private TextView mCardTitle;
    private TextView mCardInfo;
    private ImageView mCardIcon;
    private BankCardAdapter mAdapter;
    private GainBindBankListTask gainBindBankListTask;
    /**
     * Amounts at or above this value are only accepted when isAuth is true.
     */
    private double withDrawMax = 800;//提现最大限额
    /**
     * Holds only the cards whose isIdentity is true, in reply order, and backs the picker list;
     * replies are appended to it, not swapped in.
     */
    private JSONArray mJsonArray = new JSONArray();
    private String TAG = FinanceWithdrawCashActivity.class.getSimpleName();
    private String bankcardnum = "";
    private String bankName = "";
    private String banktype = "";
    private boolean isAuth = false;
    /**
     * Runs on the main thread and is handed to both tasks and to the progress dialog. what 234
     * carries the withdrawal reply, 400 the bank list reply, and 0 a timeout.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                ProgressDialogOperate.dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        break;
                    case 234:
                        handleResult(msg.obj);
                        break;
                    case 400:
                        refreshBindBankList(msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                // Cancels whichever task is still running and clears both fields after any
                // message, so a later confirm can start a fresh withdrawal.
                stopAllTask();
            }
        }
    };
    /**
     * Index of the card last picked in the dialog; it is handed back to a new adapter each time
     * the picker opens.
     */
    private int mSelectPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_withdraw_cash);
        mContext = this;
        initTopBar();
        initView();
        // initView must run before initData, because initData writes to tv_can_withdraw.
        initData();
    }

    /**
     * 处理结果
     */
    protected void handleResult(Object obj) {
        // A null reply does nothing; a ResultCode other than "1000" shows the server's Message in
        // a tip dialog.
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                if (!jo.getString("ResultCode").equals("1000")) {
                    showTipDialog(jo.getString("Message"));
                } else {
                    if (jo.getString("ResultCode").equals("1000")) {

                        // The done screen receives the raw amount string and the card that is
                        // currently selected.
                        Intent mIntent = new Intent(mContext, WithDrawCashDoneActivity.class);
                        mIntent.putExtra("money", money);
                        mIntent.putExtra("bankcardnum", bankcardnum);
                        mIntent.putExtra("bankName", bankName);
                        mIntent.putExtra("banktype", banktype);

                        startActivity(mIntent);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void initData() {
        Intent mIntent = getIntent();
        // Missing extras give a balance of 0, so every amount the button accepts fails the balance
        // check, and the user counts as unauthorised.
        finance = mIntent.getDoubleExtra("available_money", 0);
        isAuth = mIntent.getBooleanExtra("isAuth", false);
        tv_can_withdraw.setText(ZteUtil.getUnitMoney(finance));
        runGainBindBankListTask();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        mCardTitle = (TextView) findViewById(R.id.bank_card_title);
        mCardInfo = (TextView) findViewById(R.id.bank_card_info);
        mCardIcon = (ImageView) findViewById(R.id.bank_card_icon);
        mBankCard = (LinearLayout) findViewById(R.id.ll_bank_card);
        mBankCard.setOnClickListener(this);
        et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);

        // The watcher fires only on later edits, by which time bt_confirm_withdraw_cash below has
        // been assigned.
        et_withdraw_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only for a number of at least 5. Empty text, a lone ".",
                // or "4.99" leave it grey and disabled, while "5" or "12.5" enable it.
                if (TextUtils.isEmpty(s) || ".".equals(s.toString()) || Float.parseFloat(s.toString()) < 5) {
                    bt_confirm_withdraw_cash.setEnabled(false);
                    bt_confirm_withdraw_cash.setBackgroundResource(R.drawable.bg_solid_gray);
                } else {
                    bt_confirm_withdraw_cash.setEnabled(true);
                    bt_confirm_withdraw_cash.setBackgroundResource(R.drawable.bg_solid_red);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bt_confirm_withdraw_cash = (Button) findViewById(R.id.bt_confirm_withdraw_cash);
        bt_confirm_withdraw_cash.setOnClickListener(this);
        tv_can_withdraw = (TextView) findViewById(R.id.tv_can_withdraw);

    }

    protected void refreshBindBankList(Object obj) {
        JSONObject jo;
        try {
            // Data is read only when handleHttpResult2 accepts the reply.
            if (handleHttpResult2(obj, true, true)) {
                jo = new JSONObject(obj.toString());
                Log.e("ll_bank_card", "=========JO：   " + jo);
                JSONArray mJsonArrays = jo.getJSONArray("Data");

                int length = mJsonArrays.length();
                if (length > 0) {
                    // Appends each identity card. If Data has entries but none qualify,
                    // getJSONObject(0) on the empty array throws, and the exception is only
                    // logged.
                    for (int i = 0; i < length; i++) {
                        JSONObject json = mJsonArrays.getJSONObject(i);
                        boolean isIdentity = json.getBoolean("isIdentity");
                        if (isIdentity) {
                            mJsonArray.put(json);
                        }
                    }
                    // Preselects the first identity card as the default withdrawal target.
                    JSONObject json = mJsonArray.getJSONObject(0);
                    String name = json.getString("bankName");
                    String cardCode = json.getString("bankCardcode");
                    String bankType = json.getString("bankType");
                    bankName = name;
                    bankcardnum = cardCode;
                    banktype = bankType;
                    mCardTitle.setText(name);
                    // Shows only the last four digits; for example, "6222021234567890" gives
                    // "7890".
                    String str = cardCode.substring(cardCode.length() - 4, cardCode.length());
                    mCardInfo.setText("尾号 " + str + "  " + bankType);
                    // The icon is the drawable whose name is the pinyin of the bank name, looked
                    // up by name at runtime.
                    mCardIcon.setImageResource(getResources().getIdentifier(Pinyin4jUtils.zh2Pinyin(name), "drawable", getPackageName()));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * BaseActivity's handling runs first. Then the card row opens the picker, and the confirm
     * button attempts a withdrawal.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Builds the picker as an AlertDialog that is already showing, replaces its content
            // with a ListView over mJsonArray, and uses a fresh adapter each time.
            case R.id.ll_bank_card:
                 /* 创建一个要显示的dialog */
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /*
                 * 自定义布局
                 */
                final Dialog dialog = builder.show();
                mAdapter = new BankCardAdapter(this);
                ListView listView = new ListView(this);

                listView.setDivider(getResources().getDrawable(R.color.bg));
                listView.setDividerHeight(1);
                listView.setScrollbarFadingEnabled(true);
                listView.setAdapter(mAdapter);
                mAdapter.setData(mJsonArray);
                mAdapter.setSelectPosition(mSelectPosition);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        JSONObject json = mAdapter.getItem(position);
                        // Picking a row updates the stored card and its summary the same way the
                        // bank list reply does. The finally closes the dialog even if a key is
                        // missing.
                        mSelectPosition = position;
                        Log.e("onItemClick", "==========json==：" + json);
                        try {
                            String name = json.getString("bankName");
                            bankName = name;
                            String cardCode = json.getString("bankCardcode");
                            bankcardnum = cardCode;
                            String bankType = json.getString("bankType");
                            banktype = bankType;
                            mCardTitle.setText(name);
                            String str = cardCode.substring(cardCode.length() - 4, cardCode.length());
                            mCardInfo.setText("尾号 " + str + "  " + bankType);
                            mCardIcon.setImageResource(getResources().getIdentifier(Pinyin4jUtils.zh2Pinyin(name), "drawable", getPackageName()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });

                dialog.setContentView(listView);
                break;
            case R.id.bt_confirm_withdraw_cash:
                runWithdrawaBalanceTask(mContext, mHandler);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order. Empty text or an amount above the balance shows withdraw_more; then an
     * amount of at least withDrawMax without auth shows the limit tip; otherwise a request starts
     * only if none is pending. With a balance of 1000 and no auth, "1200" hits the first check,
     * "900" the second, and "700" starts the task.
     */
    private void runWithdrawaBalanceTask(Context mContext, Handler mHandler) {
        money = et_withdraw_money.getText().toString();
        if (TextUtils.isEmpty(money) || Double.parseDouble(money) > finance) {
            showToast(R.string.withdraw_more);
        } else if (Float.parseFloat(money) >= withDrawMax && !isAuth) {
            showTipDialog(mContext.getString(R.string.withdraw_cash_maxtip));
        } else if (withdrawaBalanceTask == null) {
            ProgressDialogOperate.showProgressDialog(mContext, mHandler);
            // The task receives the amount first and the card number second.
            String[] par = {money, bankcardnum};
            withdrawaBalanceTask = new WithdrawaBalanceTask(mContext, mHandler);
            withdrawaBalanceTask.execute(par);
        }

    }

    /**
     * Starts the bank list request unless one is already pending; the request takes no parameters.
     */
    private void runGainBindBankListTask() {
        if (gainBindBankListTask == null) {
            ProgressDialogOperate.showProgressDialog(mContext, mHandler);
            gainBindBankListTask = new GainBindBankListTask(mContext, mHandler);
            String par[] = {};
            gainBindBankListTask.execute(par);
        }
    }

    /**
     * Shows a cancelable dialog whose only button just closes it.
     */
    private void showTipDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示").setMessage(message).setCancelable(true).setNegativeButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }).create().show();
    }

    /**
     * Cancels the bank list task and clears the field, so a later runGainBindBankListTask can
     * create a new one.
     */
    private void stopGainBindBankListTask() {
        if (gainBindBankListTask != null) {
            gainBindBankListTask.cancel(true);
            gainBindBankListTask = null;
        }
    }

    /**
     * Called from mHandler's finally block after every message.
     */
    protected void stopAllTask() {
        stopGainBindBankListTask();
        if (withdrawaBalanceTask != null) {
            withdrawaBalanceTask.cancel(true);
            withdrawaBalanceTask = null;
        }
    }


    /**
     * Shows the layout's own back row and title; tapping back finishes this activity.
     */
    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FinanceWithdrawCashActivity.this.finish();
            }
        });
        tv_top_title.setText(R.string.withdraw_cash);
    }
}
