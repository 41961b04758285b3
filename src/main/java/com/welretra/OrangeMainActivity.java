/*
 * Hosts a four-page tabbed home screen inside a sliding-menu activity, with MenuLeft placed behind
 * the content. onCreate stores the preferences helper, makes the status bar translucent on API 19
 * and up, and configures the sliding menu. It then builds the bottom tab bar and the non-swiping
 * pager and starts statistics, sharing, update checking and push registration. getFragment creates
 * each page once and caches it; the first two pages are web views whose URLs are built from the
 * stored store master ID and token. Each onResume posts an InitApp request, and a "logout" command
 * in a new intent sends the user to LoginActivity.
 */
package com.welretra;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.YuPinHuiApplication;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.UpdateOperation;
import com.chinamobile.yunnan.util.ZteUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.Contents;
import com.welretra.comm.fragment.WebViewFragment;
import com.welretra.login.activity.LoginActivity;
import com.welretra.orange.my.OrangeMyInfoFragment;
import com.welretra.store.fragment.MyShopFragment;
import com.welretra.util.VPLog;
import com.welretra.widget.MenuLeft;
import com.welretra.widget.NoScrollViewPager;
import com.welretra.widget.TabsBottomView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *
 * Orange Main activity 包含4个Fragment.
 *
 */
public class OrangeMainActivity extends SlidingFragmentActivity {


    /**
     * Caches one fragment per pager position (0–3). getFragment fills it on first request and
     * nothing clears it, so an instance lasts as long as this activity.
     */
    private HashMap<Integer, Fragment> fragmentsMap = new HashMap<>();
    private NoScrollViewPager viewPager;
    private FrameLayout flBottom; // 底部bar
    /**
     * Assigned in onCreate before initView. getFragment reads storeMasterId and token through it
     * for pages 0 and 1, so it must be set before the adapter is attached.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    // 极光推送别名返回结果回调
    TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is logged as success. Code 6002 is logged as a timeout and retried
            // immediately when ZteUtil reports a connection; the retry reuses the received tag set
            // and passes no callback, so its result is not seen here. Other codes are only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("", logs);
                    if (ZteUtil.isConnected(getApplicationContext())) {
                        JPushInterface.setAliasAndTags(getApplicationContext(), null, tags);
                    } else {
                        Log.i("", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i("", logs);
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the image loader only when YuPinHuiApplication says it has not been initialised
        // yet.
        if (!YuPinHuiApplication.getInitState()) {
            YuPinHuiApplication.initImageLoader(this);
        }
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        // On API level 19 and up, FLAG_TRANSLUCENT_STATUS lets the layout draw under the status
        // bar; older versions keep the normal bar. The flag is applied before setContentView
        // inflates the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main_v2);
        // The left menu sits behind the content. TOUCHMODE_NONE means a swipe on the content never
        // opens it, so opening it is left to code. A behind scroll scale of 0.5 moves the menu at
        // half the content's speed, and 0.5 sets how strongly the menu fades while sliding.
        this.setBehindContentView(new MenuLeft(this));
        SlidingMenu menu = this.getSlidingMenu();
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setBehindScrollScale(0.5f);
        menu.setFadeDegree(0.5f);
        // initView needs the inflated layout and the helper stored above, so it runs after both.
        initView();
        initData();

        VPLog.d("onNewIntent", "oncreate");


    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Runs on every resume, so each return to this screen sends a fresh InitApp request.
        InitApp();


    }

    @Override
    public void onDestroy() {
        // Stops ShareSDK before super.onDestroy, pairing with the initSDK calls in initData.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent. Only a non-empty "logout" command
        // acts: it opens LoginActivity and finishes this activity; other commands are ignored.
        setIntent(intent);
        VPLog.d("onNewIntent", "onNewIntent");
        String command = intent.getStringExtra("command");

        if (!TextUtils.isEmpty(command) && command.equals("logout")) {
            Intent intent3 = new Intent(this, LoginActivity.class);
            startActivity(intent3);
            finish();
        }


    }

    /**
     * 初始化控件
     */
    private void initView() {

        flBottom = (FrameLayout) findViewById(R.id.fl_bottom_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpage);
        initTabView();
        // No offscreen limit is set, so the ViewPager default applies and far pages may lose their
        // views on tab switches. fragmentsMap still keeps their instances, so the adapter hands
        // back the same fragment when the page returns.
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

    }


    /**
     * 初始化布局数据
     */
    private void initData() {
        //百度统计
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setSessionTimeOut(30);
        StatService.setDebugOn(true);
        ShareSDK.initSDK(this);
        //升级检测
        UpdateOperation updateOperation = new UpdateOperation(this);
        updateOperation.checkUpdateOnceADay();
        //设置Alias 和Tag
        String jpushid = getJPushId();
        String groupid = getJPushGroupId();
        initJPush(jpushid, groupid);
        //分享初始化
        ShareSDK.initSDK(this);

    }

    // 初始化极光推送
    private void initJPush(String jpushid, String jpushGroupId) {

        // A null or empty ID skips registration and only logs an error. Otherwise the alias is the
        // push ID and the tags are the ID then the group ID, in insertion order: ID "7" with group
        // "g1" gives alias "7" and tags ["7", "g1"]. Equal values collapse to a single tag.
        if (!TextUtils.isEmpty(jpushid) && !TextUtils.isEmpty(jpushGroupId)) {
            VPLog.d("result-jpush", "" + jpushid);
            //设置开启debug模式（日志）
            JPushInterface.setDebugMode(true);
            Set<String> tagSet = new LinkedHashSet<>();
            tagSet.add(String.valueOf(jpushid));
            tagSet.add(String.valueOf(jpushGroupId));
            JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(jpushid), tagSet, mAliasCallback);
        } else {
            Log.e("", "jpushid is empty, error");
        }

    }

    // 获得极光id
    private String getJPushId() {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        // Reads "jpushid"; null or empty makes initJPush skip registration.
        String jpushid = sharedPreferencesHelper.getStringValue("jpushid");
        return jpushid;
    }

    // 获得极光group id
    private String getJPushGroupId() {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        String jpushGroupId = sharedPreferencesHelper.getStringValue("jpushGroupId");
        return jpushGroupId;
    }


    /**
     * 初始化自定义底部Tab
     */
    private void initTabView() {
        TabsBottomView tabView = new TabsBottomView(this);
        // Tab order fixes the click positions: 0 my home, 1 activity handling, 2 phone store, 3 my
        // settings. These match getFragment's cases: two web pages, MyShopFragment and
        // OrangeMyInfoFragment.
        tabView.addTabItem(R.drawable.orange_footbar_home_nor,
                R.drawable.orange_footbar_home_press, "我的首页")
                .addTabItem(R.drawable.orange_footbar_activity_nor,
                        R.drawable.orange_footbar_activity_press, "活动办理")
                .addTabItem(R.drawable.orange_footbar_store_nor,
                        R.drawable.orange_footbar_store_press, "手机卖场")
                .addTabItem(R.drawable.orange_footbar_set_nor,
                        R.drawable.orange_footbar_set_press, "我的设置")
                .setDefaultTextColor(getResources().getColor(R.color.public_gray_textview_4A))
                .setSelectedTextColor(getResources().getColor(R.color.public_orange_textview))
                .createView(new TabsBottomView.TabItemClickListener() {
                    @Override
                    public void onTabItemClick(int position) {
                        // Passing false switches pages without the scroll animation.
                        viewPager.setCurrentItem(position, false);
                    }
                });
        // Called after createView and before the bar is attached, with 0, the same position
        // initView gives the pager.
        tabView.changeStatus(0);
        flBottom.addView(tabView);
    }

    /**
     * getCount is fixed at 4 and getItem defers to getFragment, so page instances live in
     * fragmentsMap rather than in the adapter.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {


        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    public Fragment getFragment(int position) {
        Fragment fragment = fragmentsMap.get(position);
        if (fragment == null) {
            // Pages 0 and 1 fill a URL template whose four %s slots take, in order,
            // Contents.H5_URL, the fixed app ID, the stored storeMasterId and the stored token.
            // The URL is built only when the page is first created. Because the fragment is then
            // cached, a token saved later does not reach an existing page.
            switch (position) {
                case 0:
                    WebViewFragment webViewFragment = new WebViewFragment();
                    String url = "%s/Pages/YDSaleclub/ActivityIndex.aspx?appid=%s&storemasterid=%s&token=%s&ctype=1";
                    String turnUrl = String.format(url, Contents.H5_URL, "100000015", sharedPreferencesHelper.getStringValue("storeMasterId"), sharedPreferencesHelper.getStringValue("token"));
                    webViewFragment.mUrl = turnUrl;
                    // Only page 0 sets showTop and only page 1 sets isShowActivity; each flag
                    // keeps WebViewFragment's default on the other page.
                    webViewFragment.showTop = true;
                    fragment = webViewFragment;
                    break;
                case 1:
                    WebViewFragment sco = new WebViewFragment();
                    sco.isShowActivity = true;
                    String url3 = "%s/Pages/YDSaleclub/OrangeManActiveList.aspx?appid=%s&storemasterid=%s&token=%s&ctype=1";
                    String turnUrl3 = String.format(url3, Contents.H5_URL, "100000015", sharedPreferencesHelper.getStringValue("storeMasterId"), sharedPreferencesHelper.getStringValue("token"));
                    sco.mUrl = turnUrl3;
                    fragment = sco;
                    break;
                case 2:
                    fragment = new MyShopFragment();
                    break;
                case 3:
                    fragment = new OrangeMyInfoFragment();
                    break;
            }
            // A position outside 0–3 matches no case, so null is cached and returned; the adapter
            // only asks for 0–3.
            VPLog.d("main", "create");
            fragmentsMap.put(position, fragment);
        }
        return fragment;
    }


	/*
	initApp接口实现
	 */

    private void InitApp() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("origin", "1");

        // Posts origin=1 to the InitApp endpoint using the overload without a trailing flag.
        OkHttpUtils.post(this, "/SoapApiServer/AppStart/InitApp", hm, new StringCallback() {

            @Override
            public void onResponse(String response) {
                // A null body is ignored. ResultCode "1000" calls InitAppSuccess, and any other
                // code shows the server's Message in a toast. Bad JSON, a missing key or an
                // exception from InitAppSuccess is caught and only printed.
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("ResultCode").equals("1000")) {
                            InitAppSuccess(jsonObject);
                        } else {
                            Toast.makeText(OrangeMainActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request shows the generic message from VPBaseBean.
                new VPBaseBean().showErrorMsg();
            }

        });
    }

    /**
     * Reached only from the InitApp response handler once ResultCode equals "1000". getString
     * throws when ResultCode or Data is missing, and the caller's catch block handles that.
     */
    private void InitAppSuccess(JSONObject value) throws Exception {
        System.out.println("InitAppSuccess");
        if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null") && value.getString("Data").length() <= 3) {
        }
    }

}
