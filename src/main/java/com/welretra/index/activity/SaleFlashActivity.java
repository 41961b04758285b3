/*
 * Lists the goods of one sale activity page by page, loading each page with
 * GainActivityByPageAndIdTask and receiving the result through the handler. onStart always reloads
 * page 1 behind a progress dialog, and pulling from the end of the list asks for the next page.
 * handleMessage dismisses the dialog, merges a good result through reflashView or shows a timeout
 * toast, then cancels and clears the task. The page counter, the accumulated JSON array and the
 * current task are shared by all these paths. Tapping an item opens GoodsDetailActivity for that
 * product.
 */
package com.welretra.index.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.adapter.SaleFlashAdapter;
import com.chinamobile.yunnan.task.GainActivityByPageAndIdTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.VpActivity;
import com.welretra.store.activity.GoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SaleFlashActivity extends VpActivity implements View.OnClickListener {
    LinearLayout ll_back;
    TextView tv_top_title;
    private Context mContext = null;
    /**
     * Accumulated goods across every loaded page; stays null until a page-1 load succeeds.
     */
    JSONArray value = null;
    GainActivityByPageAndIdTask gainActivityByIdTask = null;
    private String ACTIVITY_ID = "";
    private String ACTIVITY_TYPE = "";
    private String ORDERSTYLE_ID = "4";
    private PullToRefreshListView ll_pullview = null;
    private ListView actualListView = null;
    /**
     * Page most recently requested; rolled back by one when a later page fails, so the next pull
     * asks for it again.
     */
    int page = 1;
    private String activityId = null;
    private int ActivityType = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_sale_flash);
        this.mContext = this;
        // initView runs first because initValue writes the title into tv_top_title, which initView
        // looks up.
        initView();
        initValue();
    }

    /**
     * Runs on every start, including returning from the goods detail screen, and reloads the list
     * from page 1.
     */
    @Override
    protected void onStart() {
        super.onStart();
        runGainActivityByIdTask();
    }

    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_sale_flash:
                case R.id.tv_sale:
                    JSONObject jo = (JSONObject) view.getTag();
                    onPreview(jo);
                    break;
                case R.id.ll_back:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any load still running before the activity is torn down and drops the reference.
     */
    @Override
    public void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }

    SaleFlashAdapter adapter;
    ImageView iv_tip;

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initValue() {
        String coverImge = getIntent().getStringExtra("CoverImage");
        String activityName = getIntent().getStringExtra("ActivityName");
        activityId = getIntent().getStringExtra("hot_view");
        tv_top_title.setText(activityName);
        String ActivityTypeString = getIntent().getStringExtra("ActivityType");
        // Parsed only when the extra is present; otherwise ActivityType keeps its default of 0 and
        // the adapter gets that.
        if (ActivityTypeString != null) {
            ActivityType = Integer.parseInt(getIntent().getStringExtra("ActivityType"));
        }
        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_timebuy_list);
        adapter = new SaleFlashAdapter(this, value);
        adapter.setCoverImage(coverImge);
        adapter.setActivityType(ActivityType);
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);

        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	Log.i("devlog", "reflash");
                // With nothing loaded yet, the pull asks for page 1 again instead of skipping
                // ahead; after page 2 has loaded, a pull asks for page 3.
                page = value == null ? 1 : page + 1;
                gainActivityByIdTask = new GainActivityByPageAndIdTask(mContext, handler, page);
                // Reuses the id and type that runGainActivityByIdTask read, so it depends on
                // onStart having run first; the page number goes in through the constructor.
                String[] p = {ACTIVITY_ID, ACTIVITY_TYPE, "10"};
                gainActivityByIdTask.execute(p);
            }
        });
    }

    /**
     * Resets to page 1, so reflashView replaces the list instead of appending to it.
     */
    public void runGainActivityByIdTask() {
        page = 1;
        ACTIVITY_ID = getIntent().getStringExtra("hot_view");
        ACTIVITY_TYPE = getIntent().getStringExtra("type");
        Log.i("devlog", "SaleFlashActivity ACTIVITY_ID = "+ACTIVITY_ID);
        // The dialog is closed by handleMessage, which dismisses it on every message.
        ProgressDialogOperate.showProgressDialog(mContext, handler);
        String[] p = {ACTIVITY_ID, ACTIVITY_TYPE, "10"};
        gainActivityByIdTask = new GainActivityByPageAndIdTask(mContext, handler, page);
        gainActivityByIdTask.execute(p);
    }

    public String getActivityId() {
        return ACTIVITY_ID;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ProgressDialogOperate.dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(mContext, SaleFlashActivity.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        ll_pullview.onRefreshComplete();
                        // Undoes the increment from onRefresh; e.g. a failed load of page 3 sets
                        // page back to 2, so the next pull retries page 3.
                        if (page > 1) {
                            page--;
                        }
                        break;
                    // activity goods page loaded
                    case 230:
                        reflashView(msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, SaleFlashActivity.this.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                // Runs after every message, so the finished task is cancelled and cleared whatever
                // the outcome.
                stopAllTask();
            }
        }
    };

    private void reflashView(Object obj) throws Exception {
        JSONObject jo = new JSONObject(obj.toString());
        // Accepts the page only when ResultCode is "1000" and Data is longer than five characters;
        // an empty array "[]" has length 2 and is treated as no data, showing the server Message
        // instead.
        if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 5) {
            if (page == 1) {
                value = jo.getJSONArray("Data");
            } else {
                // Appends after the existing items: with 10 already loaded and 10 new ones, the
                // new items go to indexes 10 to 19.
                int index = value.length();
                JSONArray temp = jo.getJSONArray("Data");
                for (int i = 0; i < temp.length(); i++) {
                    value.put(index, temp.get(i));
                    index++;
                }
            }
            adapter.setData(value);
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();
        } else {
            Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
            if (page > 1) {
                page--;
            }
        }
    }

    /**
     * The tapped view's tag carries the item's JSON, whose productId picks the product;
     * ORDERSTYLE_ID and the type "4" are passed unchanged.
     */
    private void onPreview(JSONObject jo) throws Exception {
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        intent.putExtra("id", jo.getString("productId"));
        intent.putExtra("activityId", ACTIVITY_ID);
        Log.i("devlog", "SaleFlashActivity onPreview ACTIVITY_ID = "+ACTIVITY_ID);
        intent.putExtra("orderStyleid", ORDERSTYLE_ID);
        intent.putExtra("ACTIVITY_TYPE", "4");
        startActivity(intent);
    }

    /**
     * Safe to call repeatedly: once the reference is null, later calls do nothing.
     */
    private void stopAllTask() {
        if (gainActivityByIdTask != null) {
            gainActivityByIdTask.cancel(true);
            gainActivityByIdTask = null;
        }
    }
}
