/*
 * Launch screen that gates startup, shows a one-time guide and attempts automatic login. onCreate
 * shows a data-charge notice dialog until the user accepts it with its box ticked, which stores
 * netRemind. Once netRemind is stored, onCreate calls initialization directly. initialization
 * shows a four-page guide pager on the first run only; otherwise, or when the last guide page is
 * tapped, initLogin starts LoginAsyncTask with stored credentials. One shared handler receives the
 * task's results, a 10-second timeout message and the guide's auto-advance message. The result
 * paths clear the timeout or cancel the task through removeLoginTimeoutMsg and stopAllTask; every
 * failure path ends in LoginActivity.
 */
package com.welretra.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.LoginAsyncTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.FileUtils;
import com.chinamobile.yunnan.util.GSHandler;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SDCardPathHelper;
import com.chinamobile.yunnan.util.SendResult;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.RegActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.login.bean.LoginLogoutAction;
import com.zte.statistics.sdk.ZTEStatistics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Launch_Activity 启动页面
 */
@SuppressLint("NewApi")
public class FirstPageActivity extends VpActivity implements OnClickListener {
    public final static String fistload = "firstload";
    /**
     * Message code that makes the handler move the guide from the splash page to page 1, sent once
     * with an INTERVAL delay.
     */
    private final static int CHANGE_PAGE = 1000;
    private static final int INTERVAL = 2000;
    /**
     * Used as a message what, while INTERVAL with the same value is only a delay. It stays
     * distinct from CHANGE_PAGE and CLEAR_CACHE in the handler's switch.
     */
    private static final int MSG_LOGIN_TIMEOUT = 2000;
    private static final int CLEAR_CACHE = 3000;
    private Context mContext;
    private Button btn_first_register = null;
    private Button btn_first_Preview = null;
    private Button btn_first_login = null;
    private LinearLayout ll_button = null;

    private ImageView mIvGuide1;
    private ImageView mIvGuide2;
    private ImageView mIvGuide3;
    /**
     * Set in onCreate before anything else uses it. initGuidePage, initLogin and the dialog's
     * positive button all read or write through it.
     */
    SharedPreferencesHelper sharedPreferencesHelper = null;
    /**
     * Filled only on the first run; onDestroy walks it to release each page's background.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    private GuidePageChangeListener guidePageChangeListener;
    private SharedPreferences sp;
    private ViewPager guidePages;
    /**
     * Non-null only while an automatic login runs; stopAllTask cancels it and clears it.
     */
    private LoginAsyncTask loginTask = null;
    TextView tvVersion;
    /**
     * Held in fields so the handler can pass the same credentials to onLoginSuccess after the task
     * reports back.
     */
    String username, password;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before initView, because every findViewById there needs it.
        setContentView(R.layout.activity_first);
        UILApplication.initImageLoader(this);
        initView();
        mContext = this;

        // Stores the version code globally before the dialog or initialization runs.
        Contents.VERSION_CODE = ZteUtil.GetVersionCode(mContext);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        // Shows the notice dialog unless netRemind was saved as true. Saving happens only when the
        // user accepts with the box ticked; otherwise initialization runs straight away.
        if (!sharedPreferencesHelper.getBooleanValue("netRemind")) {
            showDataChargeDialog();
        } else {
            sharedPreferencesHelper = SharedPreferencesHelper
                    .getInstance(FirstPageActivity.this);
            if (!sharedPreferencesHelper.getBooleanValue("netRemind")) {
                showDataChargeDialog();
            } else {
                initialization();

            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Deletes the Contents.imagepath folder on a background thread only when it exists, so this
     * method returns before deletion finishes. Errors during deletion are logged and otherwise
     * ignored. It is called after the dialog is accepted.
     */
    public void clearCache() {
        Log.i("eeee", "set firstload false");
        if (FileUtils.isFolderExist(Contents.imagepath)) {
            new Thread() {
                public void run() {
                    Log.i("eeee", "folder is exit");
                    try {
                        FileUtils.deleteFile(Contents.imagepath);
                        Log.i("eeee", "step2");
                        super.run();
                    } catch (Exception e) {
                        Log.i("eeee", "catch:" + e.getMessage());
                    }

                }
            }.start();

        } else {
            Log.i("eeee", "step 3");
        }

    }

    /**
     * The guide or login step starts first. Statistics are initialised and sent next, and
     * createFileDir registers the crash handler and creates the folders last.
     */
    private void initialization() {
        initGuidePage();
        ZTEStatistics.init(this);
        ZTEStatistics.increaseUseTimes();
        // 发送收集数据
        ZTEStatistics.sendCollectionInfo(new SendResult());
        // 建立缓存文件目录及异常捕捉
        createFileDir();

    }

    /**
     * 返回时移除登录超时消息并停止登录任务
     */
    public void onBackPressed() {
        // The pending timeout is removed first, so it cannot open LoginActivity after the user has
        // left. The running login task is then cancelled.
        this.removeLoginTimeoutMsg();
        this.stopAllTask();
        super.onBackPressed();

    }

    /**
     * 创建缓存文件夹及文件
     */
    private void createFileDir() {
        // 判断SD卡是否存在应用缓存文件夹
        GSHandler crashHandler = GSHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        File fileapp;
        File filememo;
        // With storage mounted, the Contents paths are used. Otherwise the second entry of
        // StorePathList is used, so that list must hold at least two paths.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.i("FirstPage", "Enter 1");
            fileapp = new File(Contents.HOME_DIR);
            filememo = new File(Contents.imagepathmemo);
        } else {

            Log.i("FirstPage", "Enter 2");
            String[] SDCardPath = SDCardPathHelper
                    .StorePathList(FirstPageActivity.this);
            String pathString = SDCardPath[1] + "/zteweidian/";

            fileapp = new File(pathString.trim());
            filememo = new File(SDCardPath[1] + "/zteweidian/image/memo/");
        }
        Log.i("LoginActivity", "YBB1-createFileDir-fileapp" + fileapp);
        // mkdirs also creates missing parents; its result is not checked, so a failed create goes
        // unnoticed here.
        if (!fileapp.exists()) {
            Log.i("FirstPage", "1 not exist");
            fileapp.mkdirs();
        }

        if (!filememo.exists()) {

            Log.i("FirstPage", "2 not exist");
            filememo.mkdirs();
        }

    }

    private void initGuidePage() {
        Log.i("", "initGuidePage");

        guidePages = (ViewPager) findViewById(R.id.guidePages);
        // The oneint flag is saved before the guide is built, so the guide appears only once even
        // if the user quits midway.
        if (!sharedPreferencesHelper.getBooleanValue("oneint")) {
            sharedPreferencesHelper.putBooleanValue("oneint", true);
            guidePages.setVisibility(View.VISIBLE);
            ll_button.setVisibility(View.GONE);
            // Four full-screen pages are built: index 0 is the splash, and indices 1 to 3 are the
            // guide images matching the three indicator dots.
            View view = new View(this);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            view.setBackgroundResource(R.drawable.splash_page);
            pageViews.add(view);
            View view2 = new View(this);
            view2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            view2.setBackgroundResource(R.drawable.guide_page1);
            pageViews.add(view2);
            View view3 = new View(this);
            view3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            view3.setBackgroundResource(R.drawable.guide_page2);
            pageViews.add(view3);
            View view4 = new View(this);
            view4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            view4.setBackgroundResource(R.drawable.guide_page3);
            pageViews.add(view4);
            // Only a tap on the last page ends the guide and starts the login flow.
            view4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏引导页并开始登录
                    guidePages.setVisibility(View.GONE);
                    findViewById(R.id.ll_guide_container).setVisibility(
                            View.GONE);
                    initLogin();
                }
            });

            Log.i("", "initGuidePage-onPageSelected(0)");
            guidePageChangeListener = new GuidePageChangeListener();
            guidePages.setAdapter(new GuidePageAdapter(pageViews));
            guidePages
                    .setOnPageChangeListener(guidePageChangeListener);
            // Calling onPageSelected(0) by hand sets the initial state: the indicator container is
            // hidden and all three dots show as normal.
            guidePageChangeListener.onPageSelected(0);
            // Moves to page 1 after 2000 ms unless the user swipes first, in which case
            // onPageSelected removes this message.
            handler.sendEmptyMessageDelayed(CHANGE_PAGE, INTERVAL);
        } else {
            // Later launches skip the guide and go straight to the login attempt.
            initLogin();
        }

    }

    private void initView() {
        Log.i("", "initView");
        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        btn_first_register = (Button) findViewById(R.id.btn_first_register);
        btn_first_register.setOnClickListener(this);
        btn_first_login = (Button) findViewById(R.id.btn_first_login);
        btn_first_login.setOnClickListener(this);
        btn_first_Preview = (Button) findViewById(R.id.btn_first_Preview);
        btn_first_Preview.setOnClickListener(this);
        mIvGuide1 = (ImageView) findViewById(R.id.iv_guide_page1);
        mIvGuide2 = (ImageView) findViewById(R.id.iv_guide_page2);
        mIvGuide3 = (ImageView) findViewById(R.id.iv_guide_page3);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        // The label reads as the app name followed by "V" and the version string.
        String version = ZteUtil.GetVersion(this);
        tvVersion.setText(getResources().getString(R.string.app_name) + "V"
                + version);

    }

    public void onClick(View v) {

        // Register and login finish this screen, while preview leaves it in the back stack so back
        // returns here.
        switch (v.getId()) {

            case R.id.btn_first_register:
                Intent intent = new Intent(FirstPageActivity.this,
                        RegActivity.class);
                intent.putExtra("login", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_first_login:
                Intent intentLogin = new Intent(FirstPageActivity.this,
                        LoginActivity.class);
                startActivity(intentLogin);
                finish();
                break;
            case R.id.btn_first_Preview:
                Intent intentPreview = new Intent(FirstPageActivity.this,
                        WebActivity.class);
                intentPreview.putExtra("url", "http://preview.example/ztewd/137.html");
                intentPreview.putExtra("web_title", getString(R.string.login_preview_title));
                startActivity(intentPreview);
                break;

        }
    }

    /***
     * 初始化登陆
     */
    private void initLogin() {

        // These keys are read exactly as written. If either value is empty, the manual login
        // screen opens instead of a background login.
        username = sharedPreferencesHelper.getStringValue(" username");
        password = sharedPreferencesHelper.getStringValue(" password");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            startLoginActivity();
        } else {
            String[] par = new String[]{username, password};
            this.loginTask = new LoginAsyncTask(this, handler);
            this.loginTask.execute(par);
            // Sets a 10 * 1000 ms = 10 s deadline; if no result removes this message first, the
            // handler cancels the task and opens LoginActivity.
            this.handler
                    .sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 10 * 1000);
        }
    }

    /***
     * 开启登录页面
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the main thread and serves the login task, the timeout and the guide pager. Every
     * message dismisses the progress dialog first, page changes included.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ProgressDialogOperate.dismissProgressDialog();
                JSONObject jsonObject = null;
                // msg.obj is parsed as JSON only when present, so jsonObject stays null otherwise.
                // A parse failure jumps to the catch, which opens LoginActivity.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }

                switch (msg.what) {
                    // For what 69, the timeout is cleared, the task is cancelled, and the manual
                    // login screen opens.
                    case 69:
                        removeLoginTimeoutMsg();
                        stopAllTask();
                        startLoginActivity();
                        break;
                    // For what 68, the timeout is cleared and the task reference is dropped
                    // without cancelling. The parsed JSON (possibly null) and the stored
                    // credentials go to onLoginSuccess.
                    case 68:
                        removeLoginTimeoutMsg();
                        loginTask = null;
                        LoginLogoutAction.onLoginSuccess(FirstPageActivity.this,
                                jsonObject, username, password);
                        break;
                    case CHANGE_PAGE:
                        // Only jumps from the splash to page 1, the first guide image.
                        guidePages.setCurrentItem(1);
                        break;
                    // No removeLoginTimeoutMsg is needed, since the message being handled is the
                    // timeout itself.
                    case MSG_LOGIN_TIMEOUT:
                        Toast.makeText(FirstPageActivity.this,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        startLoginActivity();
                        break;
                    // Same result as the timeout, but a still-pending timeout is removed first so
                    // LoginActivity is not started twice.
                    case 0:
                        removeLoginTimeoutMsg();
                        Toast.makeText(FirstPageActivity.this,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        startLoginActivity();
                        break;
                    case CLEAR_CACHE:
                        Log.i("eeee", "receive clear cache");
                        Intent intent = new Intent(mContext,
                                FirstPageActivity.class);
                        mContext.startActivity(intent);
                        Log.i("eeee", "delete finished");
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                startLoginActivity();
            }
        }
    };

    /**
     * Serves the prebuilt page views. instantiateItem returns the view itself as the key, so
     * isViewFromObject can compare by identity.
     */
    class GuidePageAdapter extends PagerAdapter {

        ArrayList<View> mlistview;

        public GuidePageAdapter(ArrayList<View> listview) {
            mlistview = listview;
        }

        public int getCount() {
            return mlistview.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the view for this position. The list keeps it, so a later instantiateItem
         * re-adds the same instance.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mlistview.get(position));
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mlistview.get(position));
            return mlistview.get(position);
        }

        public void startUpdate(View container) {

        }

        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        public Parcelable saveState() {
            return null;
        }

        public void finishUpdate(View container) {

        }

    }

    /**
     * Keeps the button row, the indicator container and the three dots in step with the current
     * guide page.
     */
    private class GuidePageChangeListener implements OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * While the left-hand page of a scroll is the splash (position 0), the button row stays
         * hidden. From page 1 onward it is shown.
         */
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg0 == 0) {
                ll_button.setVisibility(View.GONE);
            } else {
                ll_button.setVisibility(View.VISIBLE);
            }
        }

        public void onPageSelected(int arg0) {
            // Selecting any page after the splash cancels the pending auto-advance, so it cannot
            // pull the user back to page 1.
            if (arg0 > 0 && handler.hasMessages(CHANGE_PAGE)) {
                handler.removeMessages(CHANGE_PAGE);
            }
            findViewById(R.id.ll_guide_container).setVisibility(
                    arg0 == 0 ? View.GONE : View.VISIBLE);

            // Dot n is highlighted only on page n for n from 1 to 3. On the splash (0) none is
            // highlighted.
            mIvGuide1
                    .setImageResource(arg0 == 1 ? R.drawable.launcher_img_press
                            : R.drawable.launcher_img_nor);
            mIvGuide2
                    .setImageResource(arg0 == 2 ? R.drawable.launcher_img_press
                            : R.drawable.launcher_img_nor);
            mIvGuide3
                    .setImageResource(arg0 == 3 ? R.drawable.launcher_img_press
                            : R.drawable.launcher_img_nor);
        }
    }

    private boolean isNetWorkVersion() {
        try {
            Class cls = Class.forName("com.zte.config.zteConfig");
            Method[] methods = cls.getDeclaredMethods();
            Field[] fieldlist = cls.getDeclaredFields();

            Constructor ct = cls.getConstructor();
            Object config = ct.newInstance();

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                Object returned = method.invoke(config);
                Integer versionType = (Integer) returned;
                for (int j = 0; j < fieldlist.length; j++) {
                    if (fieldlist[j].getName().equals("NETWORK_VER")) {
                        int network_ver_value = fieldlist[j].getInt(fieldlist);
                        if (versionType == network_ver_value) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }


    /**
     * Not cancelable, so the user must pick a button. Negative closes the screen. Positive runs
     * initialization and clearCache, and saves netRemind only if the box is ticked, so an unticked
     * accept shows the dialog again next launch.
     */
    private void showDataChargeDialog() {
        final CommonTipDialog mDialog = new CommonTipDialog(this);
        mDialog.setCancelable(false);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewGravity(Gravity.LEFT);
        mDialog.setOneContentViewText(getString(R.string.common_remind_info));
        mDialog.setCheckBoxVisible(true);
        mDialog.setNegativeBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
                finish();

            }
        });
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (mDialog.getCheckBoxChecked()) {
                    sharedPreferencesHelper.putBooleanValue("netRemind",
                            true);

                }

                initialization();
                clearCache();

            }
        });
        mDialog.show();
    }

    /**
     * <p>
     * Title: removeLoginTimeoutMsg
     * </p>
     * <p>
     * Description: 移除handler中的超时处理
     * </p>
     */
    private void removeLoginTimeoutMsg() {
        if (this.handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
            this.handler.removeMessages(MSG_LOGIN_TIMEOUT);
        }
    }

    /**
     * <p>
     * Title: stopAllTask
     * </p>
     * <p>
     * Description: 停止登录任务
     * </p>
     */
    private void stopAllTask() {
        // cancel(true) may interrupt the running task. Nulling the field makes later calls do
        // nothing.
        if (this.loginTask != null) {
            this.loginTask.cancel(true);
            this.loginTask = null;
        }
    }

    @Override
    public void onDestroy() {

        try {
            // guidePages is null when initialization never ran, such as after the dialog was
            // declined; the catch absorbs that as well as other cleanup errors.
            for (int i = 0; i < pageViews.size(); i++) {
                View v = pageViews.get(i);
                destroyView(v);
            }
            guidePages.removeAllViews();
            guidePages.removeAllViewsInLayout();
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDestroy();

    }

    private void destroyView(View v) {
        if (v != null) {
            try {
                // Detaching the drawable's callback unlinks it from the view before the background
                // is cleared. A view without a background throws here, and the local catch absorbs
                // that.
                v.getBackground().setCallback(null);
                v.destroyDrawingCache();
                v.setBackgroundDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
