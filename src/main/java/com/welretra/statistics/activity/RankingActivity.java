/*
 * Shows a ranking list of either shops or clerks, chosen by the isShopRanking intent extra, under
 * a header with three sort checkboxes and a sales target figure. Shop rankings come from a Volley
 * POST; clerk rankings come from GetSallerBoardOfShopMasterListTask, whose result arrives as a
 * Message to the handler. Both routes end in onSallerBoardOfShopMasterList, which fills the
 * adapter. A progress dialog is shown before each request and each result path dismisses it. A new
 * clerk request only starts while the task field is null; parsing and stopAllTask clear it.
 */
package com.welretra.statistics.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.adapter.RankingAdapter;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.task.GetSallerBoardOfShopMasterListTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:代表排行统计详情界面
 */
@SuppressLint("InflateParams")
public class RankingActivity extends BaseActivity implements View.OnClickListener {
    private static final String ASC = "ASC";
    private static final String DESC = "DESC";
    /**
     * 门店排行或店员排行，true:门店排行，false:店员排行。
     */
    private boolean isShopRanking = true;
    @Bind(R.id.pull_list)
    PullToRefreshListView mPullListView;
    private CheckBox mShareRanking;
    private CheckBox mBrowseRanking;
    private CheckBox mSaleRanking;
    private TextView clerk_title;
    private Button mRankingHint;
    private RankingAdapter mAdapter;
    /**
     * 待达销售目标,判断是否为空，没有传默认给“0.00%”
     */
    private String salesTarget;
    private LinearLayout Top;
    private LinearLayout ll_back;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        mContext = this;
        // Binding must come before initView, which uses mPullListView straight away.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "Operate is null!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // A missing extra defaults to false, so the clerk ranking is shown unless the caller asks
        // for shops; the field's own true default is replaced here.
        isShopRanking = intent.getBooleanExtra("isShopRanking", false);
        // May be null; initHeaderView substitutes 0.00 for null or empty.
        salesTarget = intent.getStringExtra("salesTarget");
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        Top = (LinearLayout) findViewById(R.id.title_layout);
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);

        if (isShopRanking) {
            tvTopTitle.setText(getString(R.string.operate_shop));
        } else {
            tvTopTitle.setText(getString(R.string.operate_clerk));
        }

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mPullListView.getRefreshableView().setDividerHeight(1);
        mAdapter = new RankingAdapter(this);
        // Pull-to-refresh is disabled, so the list only reloads through the header sort
        // checkboxes.
        mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        View header = LayoutInflater.from(this).inflate(R.layout.layout_ranking_header, null);
        initHeaderView(header);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mPullListView.getRefreshableView().addHeaderView(header);
        mPullListView.setAdapter(mAdapter);
        // The first load asks for query type 2 descending. This matches isClickShare starting
        // true, so the first share click switches to ascending.
        runHttpData(2, DESC);
    }

    private void initHeaderView(View header) {
        mShareRanking = (CheckBox) header.findViewById(R.id.share_ranking);
        mShareRanking.setOnClickListener(this);
        mBrowseRanking = (CheckBox) header.findViewById(R.id.browse_ranking);
        mBrowseRanking.setOnClickListener(this);
        mSaleRanking = (CheckBox) header.findViewById(R.id.sale_ranking);
        mSaleRanking.setOnClickListener(this);
        clerk_title = (TextView) header.findViewById(R.id.clerk_title);
        // e.g. a salesTarget of 12.5 shows 12.5%, and null or empty shows 0.00%.
        clerk_title.setText((salesTarget != null && !("".equals(salesTarget)) ? salesTarget : "0.00") + "%");
        mRankingHint = (Button) header.findViewById(R.id.ranking_hint);
        if (isShopRanking)
            mRankingHint.setText("门店名");
        else
            mRankingHint.setText("店员名");
    }

    /**
     * Loads one ranking for the given query type and sort order, using the identity and store
     * master ids from shared preferences.
     */
    private void runHttpData(int query, String sort) {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        String identityid = sharedPreferencesHelper.getStringValue("identityId");
        String storemasterid = sharedPreferencesHelper.getStringValue("storeMasterId");

        ProgressDialogOperate.showProgressDialog(mContext);
        if (!isShopRanking) {
            Log.i("RankingLog", "getSallerBoardOfShopMasterListTask");
            // While a clerk task is still pending no new one starts, though the progress dialog is
            // still shown. The field is cleared when a result is parsed or the task is stopped.
            if (getSallerBoardOfShopMasterListTask == null) {
                getSallerBoardOfShopMasterListTask = new GetSallerBoardOfShopMasterListTask(mContext, handler);
                // Task parameters are positional: store master id, query type, sort, identity id.
                String[] params = {storemasterid, String.valueOf(query), sort, identityid};
                getSallerBoardOfShopMasterListTask.execute(params);
            }
        } else {
            final HashMap<String, String> map = new HashMap<>();
            map.put("identityid", identityid);
            map.put("storemasterid", storemasterid);
            map.put("querytype", String.valueOf(query));
            map.put("sorttype", sort);
            // Only the first page of five entries is requested.
            map.put("pageindex", "1");
            map.put("pageSize", "5");
            Log.i("RankingLog", "SallerBoardList");
            VolleyHelper.post(
                    "/StatisticServer/Statistic/SallerBoardList",
                    "/StatisticServer/Statistic/SallerBoardList", map,
                    new VolleyHelper.VolleyResponse() {

                        @Override
                        public void onSucceed(String result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                Log.e("VolleyHelper", "=====result：" + result);
                                // Keys missing from the reply make the parser throw, which lands
                                // in the catch that dismisses the dialog.
                                onSallerBoardOfShopMasterList(json);
                            } catch (JSONException e) {
                                ProgressDialogOperate.dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String string) {
                            // The null check covers a reply arriving after unbind has cleared the
                            // field.
                            if (mPullListView != null) {
                                mPullListView.onRefreshComplete();
                            }
                            ProgressDialogOperate.dismissProgressDialog();
                            showToast(getString(R.string.common_network_timeout));
                        }
                    });
        }
    }

    /**
     * Shared result parser for both routes. It clears the task field first, so later clerk
     * requests can start even when the reply is rejected. A reply is rejected, with its Message
     * toasted, when ResultCode is not 1000, Data is the text null, or Data's text is at most five
     * characters, e.g. {} or []. Otherwise Data.SallerList replaces the adapter's rows.
     */
    private void onSallerBoardOfShopMasterList(JSONObject value) throws JSONException {
        getSallerBoardOfShopMasterListTask = null;

        if (!(value.getString("ResultCode").equals("1000")) || value.getString("Data").equalsIgnoreCase("null") || value.getString("Data").length() <= 5) {
            ProgressDialogOperate.dismissProgressDialog();
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray sallerListArray = value.getJSONObject("Data").getJSONArray("SallerList");
        mAdapter.setData(sallerListArray);
        mAdapter.notifyDataSetChanged();
        ProgressDialogOperate.dismissProgressDialog();
    }

    /**
     * Created while the activity is constructed, so messages from the task are handled on the main
     * thread. The dialog is dismissed before the message code is examined. A what of 236 is parsed
     * as a ranking reply, and a what of 0 shows a timeout and stops the task.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject;
            try {
                jsonObject = null;
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case (236):
                        onSallerBoardOfShopMasterList(jsonObject);
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                }
            } catch (JSONException e) {
                stopAllTask();
                e.printStackTrace();
            }

        }
    };

    /**
     * Per-column direction flags: true means the next click requests ascending, after which the
     * flag flips.
     */
    boolean isClickShare = true;
    boolean isClickBrowse = true;
    boolean isClickSale = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_ranking:
                setFilterTextViewState2(R.id.share_ranking);
                // Clicks only reload once the list already holds data; the arrow is moved even
                // when they don't.
                if (isRunRanking()) {
                    if (isClickShare) {
                        runHttpData(2, ASC);
                        isClickShare = false;
                    } else {
                        runHttpData(2, DESC);
                        isClickShare = true;
                    }
                }
                break;
            case R.id.browse_ranking:
                setFilterTextViewState2(R.id.browse_ranking);
                if (isRunRanking()) {
                    if (isClickBrowse) {
                        runHttpData(3, ASC);
                        isClickBrowse = false;
                    } else {
                        runHttpData(3, DESC);
                        isClickBrowse = true;
                    }
                }
                break;
            case R.id.sale_ranking:
                setFilterTextViewState2(R.id.sale_ranking);
                if (isRunRanking()) {
                    if (isClickSale) {
                        runHttpData(5, ASC);
                        isClickSale = false;
                    } else {
                        runHttpData(5, DESC);
                        isClickSale = true;
                    }
                }
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:

                break;
        }
    }

    /**
     * description:列表是否已加载
     */
    private boolean isRunRanking() {
        // True only when the adapter reports more than one row; an empty or single-row list, or no
        // adapter yet, blocks re-sorting.
        return !(mAdapter == null || mAdapter.getCount() <= 1);
    }

    private void setRightImage(CheckBox v) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without bounds it would draw at zero size.
        Drawable nav_up = getResources().getDrawable(R.drawable.sort_check2);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        v.setCompoundDrawables(null, null, nav_up, null);// 显示在右边
    }

    /**
     * Shows the sort arrow only on the clicked checkbox and clears it from the other two; the same
     * drawable is used for both directions.
     */
    private void setFilterTextViewState2(int id) {
        switch (id) {
            case R.id.share_ranking:
                setRightImage(mShareRanking);
                mBrowseRanking.setCompoundDrawables(null, null, null, null);
                mSaleRanking.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.browse_ranking:
                setRightImage(mBrowseRanking);
                mShareRanking.setCompoundDrawables(null, null, null, null);
                mSaleRanking.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.sale_ranking:
                setRightImage(mSaleRanking);
                mBrowseRanking.setCompoundDrawables(null, null, null, null);
                mShareRanking.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The pending task is cancelled and cleared before teardown; the unbind afterwards nulls
        // mPullListView.
        stopAllTask();
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Set when a clerk request starts, and back to null once a result is parsed or stopAllTask
     * runs.
     */
    private GetSallerBoardOfShopMasterListTask getSallerBoardOfShopMasterListTask;

    protected void stopAllTask() {
        if (getSallerBoardOfShopMasterListTask != null) {
            getSallerBoardOfShopMasterListTask.cancel(true);
            getSallerBoardOfShopMasterListTask = null;
        }

    }

}
