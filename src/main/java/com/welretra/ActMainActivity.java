/*
 * Hosts a bottom tab bar whose fragments, icons and titles come from one of two parallel sets of
 * arrays, chosen by whether ZteUtil reports a clerk build. onCreate reads that flag, builds the
 * tabs and the static reside layout, and starts the analytics, sharing and update services. Each
 * resume starts an InitAppTask that replies through the handler, and each pause cancels it. The
 * back key closes the reside layout before it offers the exit dialog.
 */
package com.welretra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.YuPinHuiApplication;
import com.chinamobile.yunnan.activity.BaseResideLayout;
import com.chinamobile.yunnan.activity.DataFragment;
import com.chinamobile.yunnan.activity.MyDataFragment;
import com.chinamobile.yunnan.activity.RecommendFragment;
import com.chinamobile.yunnan.task.InitAppTask;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.UpdateOperation;
import com.chinamobile.yunnan.util.ZteUtil;
import com.chinamobile.yunnan.widget.FragmentTabHost2;
import com.chinamobile.yunnan.widget.ResideLayout;
import com.welretra.login.bean.LoginLogoutAction;
import com.welretra.my.fragment.MyInfoFragment;
import com.welretra.store.fragment.MyShopFragment;

import org.json.JSONObject;

/**
 * app主接面
 * <p>
 */

@SuppressLint("HandlerLeak")
public class ActMainActivity extends BaseResideLayout {
    /**
     * 菜单开关
     **/
    public static ResideLayout mResideLayout;
    /**
     * Static flag read on every resume; when it is true, the reside layout is set up again.
     */
    public static boolean isNeedRefreshMyShop = false;
    private FragmentTabHost2 mTabHost;
    /**
     * The four-entry arrays mFragments, mDrawables and mTabTitles are index-aligned, as are the
     * three-entry arrays ending in 2. A new tab must go into every array of its set, because
     * getBottomView indexes them all with the same i.
     */
    private Class<?>[] mFragments = {RecommendFragment.class, MyShopFragment.class, MyDataFragment.class, MyInfoFragment.class};
    private Class<?>[] mFragments2 = {MyShopFragment.class, DataFragment.class, MyInfoFragment.class};
    private int[] mDrawables = {R.drawable.bottom_home_selector, R.drawable.bottom_shop_selector, R.drawable.bottom_profit_selector, R.drawable.bottom_my_selector};
    private int[] mDrawables2 = {R.drawable.bottom_shop_selector, R.drawable.bottom_profit_selector, R.drawable.bottom_my_selector};
    private int[] mTabTitles = {R.string.view_bottom_recommend, R.string.view_bottom_enter_store, R.string.view_bottom_my_data, R.string.view_bottom_myinfo};
    private int[] mTabTitles2 = {R.string.view_bottom_enter_store, R.string.view_bottom_my_data, R.string.view_bottom_myinfo};
    /**
     * 判断是导购版还是店员版  true 店员版   false 导购版
     */
    private boolean isClerk = false;
    /**
     * Non-null only between the resume that starts the task and the next pause, which cancels and
     * clears it.
     */
    private InitAppTask initAppTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layout_main);
        // This must be set before initView, because initView and getBottomView choose their arrays
        // by it.
        isClerk = ZteUtil.isClerk(getApplicationContext());
        if (!YuPinHuiApplication.getInitState()) {
            YuPinHuiApplication.initImageLoader(this);
        }
        initView();
        initData();
        // mResideLayout is assigned in initView, so this call must come after it.
        initResideLayout(mResideLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        //初始化、获取app配置信息
        if (initAppTask == null) {
            initAppTask = new InitAppTask(mContext, handler);
            initAppTask.execute("");
        }
        if (isNeedRefreshMyShop) {
            initResideLayout(mResideLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (initAppTask != null) {
            initAppTask.cancel(true);
            initAppTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // ShareSDK is stopped before super.onDestroy. Clearing mTabHost turns any later setIndex
        // call into a no-op.
        ShareSDK.stopSDK(this);
        mTabHost = null;
        super.onDestroy();
    }

    private void initData() {
        StatService.setAppKey("");
        // 用户访问app的session增长超过了用户访问app的session频率时间限制间隔就会话终止，超过限制时间就会新建一个session，用于记录用户一次访问信息
        StatService.setSessionTimeOut(30);
        StatService.setDebugOn(true);
        ShareSDK.initSDK(this);
        new UpdateOperation(this).checkUpdateOnceADay();
        initJPush(getJPushId(), getJPushGroupId());
        ShareSDK.initSDK(mContext);
    }

    private void initJPush(String jpushid, String jpushGroupId) {

        // Only logs an error when either stored id is empty; nothing else is done with the ids
        // here.
        if (TextUtils.isEmpty(jpushid) || TextUtils.isEmpty(jpushGroupId)) {
            Log.e("", "jpushid is empty, error");
        }
    }


    private String getJPushId() {
        return SharedPreferencesHelper.getInstance(mContext).getStringValue("jpushid");
    }

    private String getJPushGroupId() {
        return SharedPreferencesHelper.getInstance(mContext).getStringValue("jpushGroupId");
    }

    private void initView() {
        mResideLayout = (ResideLayout) findViewById(R.id.reside_layout);
        mTabHost = (FragmentTabHost2) this.findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Both branches pass the same i to getBottomView, which reads the same set by isClerk, so
        // tab i gets the title and icon at position i.
        mTabHost.getTabWidget().setDividerDrawable(null);
        if (isClerk) { // 店员版
            for (int i = 0; i < mFragments2.length; i++) {
                mTabHost.addTab(mTabHost.newTabSpec(getString(mTabTitles2[i])).setIndicator(getBottomView(i)), mFragments2[i], null);
            }
        } else { // 导购版
            for (int i = 0; i < mFragments.length; i++) {
                mTabHost.addTab(mTabHost.newTabSpec(getString(mTabTitles[i])).setIndicator(getBottomView(i)), mFragments[i], null);
            }
        }
    }

    private View getBottomView(int i) {
        View view = View.inflate(mContext, R.layout.item_tab_main, null);
        ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
        TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
        if (isClerk) {
            iv_tab.setBackgroundResource(mDrawables2[i]);
            tv_tab.setText(mTabTitles2[i]);
        } else {
            iv_tab.setBackgroundResource(mDrawables[i]);
            tv_tab.setText(mTabTitles[i]);
        }
        return view;
    }

    /**
     * Valid positions are 0 to 2 in the clerk version and 0 to 3 otherwise.
     */
    public void setIndex(int index) {
        if (mTabHost != null) {
            mTabHost.setCurrentTab(index);
        }
    }

    /**
     * Created during activity construction with the no-argument constructor, so it handles
     * messages on the thread that built the activity.
     */
    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Message 222 carries JSON text in msg.obj. Parse or lookup errors, and a null
                    // obj, are caught below and dropped without notice.
                    case 222:
                        JSONObject value = new JSONObject(msg.obj.toString());
                        InitAppSuccess(value);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }

        }

    };

    @Override
    public void onBackPressed() {
        // An open side layout takes the back press; the exit dialog shows only when the layout is
        // closed.
        if (isOpenResideLayout()) {
            closeResideLayout();
        } else {
            LoginLogoutAction.showExitDialog(this);
        }
    }

    /**
     * 获取数据成功
     *
     * @param value
     * @throws Exception
     */
    private void InitAppSuccess(JSONObject value) throws Exception {
        // getString throws when ResultCode or Data is absent, and that exception ends in the
        // handler's catch.
        System.out.println("InitAppSuccess");
        if (value.getString("ResultCode").equals("1000")) {
            if (!value.getString("Data").equalsIgnoreCase("null") && value.getString("Data").length() <= 3) {
            }

        }
    }
}
