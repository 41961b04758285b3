/*
 * Hosts the four-page tabbed home screen. onCreate inflates the layout, builds a bottom tab bar
 * whose clicks move a non-swiping view pager, and starts statistics, sharing, update checking and
 * push registration. Pages come from getFragment, which creates each fragment once and caches it
 * in fragmentsMap, so the pager adapter keeps getting the same instance. Each onResume posts an
 * InitApp request and reports its result. A stored IsDirectSaler of "3" or "4" hands control to
 * OrangeMainActivity, and a "logout" command arriving in a new intent sends the user to
 * LoginActivity.
 */
package com.welretra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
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
import com.umeng.analytics.MobclickAgent;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.index.fragment.IndexPageFragment;
import com.welretra.login.activity.LoginActivity;
import com.welretra.my.fragment.AgainNewMyInfoFragment;
import com.welretra.ppshare.index.fragment.EveryMarketFragment;
import com.welretra.ppshare.store.fragment.StoreFragment;
import com.welretra.statistics.fragment.MyDataFragment2;
import com.welretra.util.VPLog;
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
 * Main activity.
 *
 */
public class MainActivity extends VpActivity {

    /**
     * Caches one fragment per pager position (0–3). getFragment fills it lazily and nothing clears
     * it, so each instance lives as long as this activity.
     */
    private HashMap<Integer, Fragment> fragmentsMap = new HashMap<>();
    private NoScrollViewPager viewPager;
    private FrameLayout flBottom; // 底部bar
    // 极光推送别名返回结果回调
    TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is logged as success. Code 6002 is logged as a timeout and retried at once if
            // the device is online; the retry passes the same tag set and no callback, so its
            // outcome is not reported here. Any other code is only logged.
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
        // Initialises the image loader only when YuPinHuiApplication reports that it has not done
        // so yet.
        if (!YuPinHuiApplication.getInitState()) {
            YuPinHuiApplication.initImageLoader(this);
        }
        setContentView(R.layout.activity_main_v2);
        // initView must follow setContentView, because it looks up the pager and bottom bar in the
        // inflated layout.
        initView();
        initData();
        //添加页面统计-演示
        HashMap<String,String> map = new HashMap<>();
        map.put("type","book");
        map.put("quantity","3");
        MobclickAgent.onEvent(this,"yinyon",map);
       // This check runs after initView and initData, so the tab bar and SDK setup happen even
       // when the activity hands over at once. A null or any other stored value keeps the user
       // here; "3".equals(...) tolerates null.
       String IsDirectSaler = SharedPreferencesHelper.getInstance(this).getStringValue("IsDirectSaler");
       VPLog.d(tag,"IsDirectSaler :"+IsDirectSaler);
        if("3".equals(IsDirectSaler) || "4".equals(IsDirectSaler)){
            Intent intent = new Intent(MainActivity.this,OrangeMainActivity.class);
            // The incoming "command" extra is forwarded so OrangeMainActivity receives the same
            // request. finish() then removes this activity from the back stack.
            intent.putExtra("command",getIntent().getStringExtra("command"));
            startActivity(intent);
            finish();

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Runs on every resume, not just the first launch, so returning from another screen sends
        // a new InitApp request.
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
        // setIntent makes later getIntent calls return this intent. Only a non-empty "logout"
        // command has an effect: it opens LoginActivity and finishes this activity. Any other
        // command is ignored.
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
        // The tab bar is built before the adapter is attached. Its four tab positions map
        // one-to-one onto the adapter positions 0–3.
        initTabView();
        // With four pages and a limit of 4, every page is within the limit of the current one. The
        // pager therefore never tears down a page's view when tabs switch.
        viewPager.setOffscreenPageLimit(4); //设置保留几个不销毁的pagerview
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

        // TextUtils.isEmpty treats null and "" alike, so either missing ID skips registration and
        // only logs an error. The alias is the push ID, and the tags are the push ID followed by
        // the group ID. The LinkedHashSet keeps that order and merges equal values: "42" and "42"
        // give the tag set {"42"}.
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
        // Reads the value saved under "jpushid"; an unset key makes initJPush skip registration.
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
		// Tabs are added in order, so their click positions 0–3 match getFragment's cases: home,
		// shop, statistics and personal page.
		tabView.addTabItem(R.drawable.orange_tabbar_home_nor,
				R.drawable.orange_tabbar_home_press, "首页")
				.addTabItem(R.drawable.orange_tabbar_shop_nor,
						R.drawable.orange_tabbar_shop_press, "店铺")
				.addTabItem(R.drawable.orange_footbar_data_nor,
						R.drawable.orange_footbar_data_press, "统计")
				.addTabItem(R.drawable.orange_tabbar_my_nor,
						R.drawable.orange_tabbar_my_press, "我的")
				.setDefaultTextColor(getResources().getColor(R.color.public_gray_textview_4A))
				.setSelectedTextColor(getResources().getColor(R.color.public_red_textview))
				.createView(new TabsBottomView.TabItemClickListener() {
			@Override
			public void onTabItemClick(int position) {
				// Passing false switches pages without the scroll animation.
				viewPager.setCurrentItem(position,false);
			}
		});
        flBottom.addView(tabView);
    }

    /**
     * getCount is fixed at 4 and getItem defers to getFragment, so the adapter itself holds no
     * fragments.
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
        // On a cache miss the position selects the class. Position 0 re-reads IsDirectSaler and
        // picks EveryMarketFragment for "5" and IndexPageFragment otherwise. Because the result is
        // cached, a later change to IsDirectSaler does not affect an existing page 0. A position
        // outside 0–3 matches no case, so null is cached and returned; the adapter only asks for
        // 0–3.
        if (fragment == null) {
            switch (position) {
                case 0:
                    String IsDirectSaler = SharedPreferencesHelper.getInstance(this).getStringValue("IsDirectSaler");
                    if ("5".equals(IsDirectSaler)){
                        fragment = EveryMarketFragment.getInstance(null);
                    }else{
                        fragment = new IndexPageFragment();
                    }
                    break;
                case 1:
                    fragment = new StoreFragment();
                    break;
                case 2:
                    fragment = new MyDataFragment2();
                    break;
                case 3:
                    fragment = new AgainNewMyInfoFragment();
                    break;
            }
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

        // Posts origin=1 to the InitApp endpoint; the trailing false is passed through to
        // OkHttpUtils.post.
        OkHttpUtils.post(this, "/SoapApiServer/AppStart/InitApp", hm, new StringCallback() {

            @Override
            public void onResponse(String response) {
                // A null body is ignored. ResultCode "1000" goes to InitAppSuccess, and any other
                // code shows the server's Message as a toast. Malformed JSON, a missing key or an
                // exception from InitAppSuccess is caught and only printed.
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("ResultCode").equals("1000")) {
                            InitAppSuccess(jsonObject);
                        } else {
                            Toast.makeText(MainActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport failures show a generic message through VPBaseBean rather than a toast
                // built here.
                new VPBaseBean().showErrorMsg();
            }

        }, false);
    }

    /**
     * Called only from the InitApp response handler, after ResultCode has already matched "1000".
     * getString throws if ResultCode or Data is absent, and that handler's catch absorbs the
     * exception.
     */
    private void InitAppSuccess(JSONObject value) throws Exception {
        System.out.println("InitAppSuccess");
        if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null") && value.getString("Data").length() <= 3) {
        }
    }

}
