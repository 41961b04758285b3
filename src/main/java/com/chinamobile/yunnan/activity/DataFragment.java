/*
 * Shows a seller ranking board. onCreateView inflates the layout, binds the list through
 * ButterKnife, adds a header with a title, the user's rank and three ranking checkboxes, then
 * loads the share ranking in descending order. runHttpData posts the identity and store ids from
 * SharedPreferences with a query type and sort order, fills the header texts and parses the reply
 * into SallerList rows for DataAdapter. Clicking a checkbox clears the list, refetches that
 * ranking with its sort order flipped on each click, and highlights the chosen box. onDestroyView
 * cancels the request and unbinds the views.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.adapter.DataAdapter;
import com.chinamobile.yunnan.bean.SallerList;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计界面
 */
@SuppressLint("InflateParams")
public class DataFragment extends BaseFragment {

    @Bind(R.id.pull_fragshop_good_list)
    PullToRefreshListView mPullListView;

    private TextView mClerkTitle, mRankNum;

    private DataAdapter mAdapter;

    private CheckBox mShareRanking;
    private CheckBox mBrowseRanking;
    private CheckBox mSaleRanking;

    private static final String ASC  = "ASC"; //升序
    private static final String DESC = "DESC"; //降序

    private SharedPreferencesHelper mHelper;
    /**
     * Holds the rows parsed from the last non-empty reply; it is cleared and refilled on each such
     * reply before being passed to the adapter.
     */
    private List<SallerList> lists = new ArrayList<SallerList>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data, container, false);
        ButterKnife.bind(this, rootView);
        setToolbar(rootView, getString(R.string.view_bottom_my_data));
        mHelper = SharedPreferencesHelper.getInstance(getActivity());
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // A fully transparent drawable hides the separator lines between rows.
        mPullListView.getRefreshableView().setDivider(new ColorDrawable(0x00000000));
        mAdapter = new DataAdapter(getActivity());

        // 设置模式,不支持下拉刷新和上拉加载更多
        mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_data_header, null);
        // The header must be set up before runHttpData is called, because onSucceed writes into
        // mClerkTitle and mRankNum.
        initHeaderView(header);
        mPullListView.getRefreshableView().addHeaderView(header);
        mPullListView.setAdapter(mAdapter);
        runHttpData(2,DESC);
    }

    /**
     * Shows the progress dialog and posts the request; both callbacks dismiss the dialog. query
     * picks the ranking type (2, 3 or 5 as noted below) and sort is ASC or DESC.
     */
    private void runHttpData(int query, String sort) {
        ProgressDialogOperate.showProgressDialog(getActivity());
        String url = "/StatisticServer/Statistic/SallerBoardList";
        HashMap<String, String> map = new HashMap<>();
        map.put("identityid",mHelper.getStringValue("IdentityId"));
        map.put("storemasterid",mHelper.getStringValue("storeMasterId"));
        //2 分享排名，3 浏览排名，5 销售排名
        map.put("querytype",String.valueOf(query));
        //ASC升序、DESC降序
        map.put("sorttype",sort);


        VolleyHelper.post(url,url, map, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    Log.e("VolleyHelper","=====result："+result);
                    // Only ResultCode "1000" counts as success; any other code leaves the header
                    // and list unchanged with no message, though the dialog is still dismissed
                    // below.
                    if(json.getString("ResultCode").equals("1000")){
                        JSONObject data = json.getJSONObject("Data");
                        mClerkTitle.setText(data.getString("SaleCompleteProcess"));
                        mRankNum.setText("我的销售排名: "+data.getString("RankNum"));

                        JSONArray array = data.getJSONArray("SallerList");
                        int size = array.length();
                        // An empty SallerList array keeps whatever rows lists already held, so
                        // lists is cleared only when a new non-empty set arrives.
                        if(size > 0){
                            lists.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = array.getJSONObject(i);
                                SallerList shelf = new SallerList();
                                shelf.setImageUrl(item.getString("ImageUrl"));
                                shelf.setSId(item.getString("SId"));
                                shelf.setSName(item.getString("SName"));
                                shelf.setSaleShare(item.getString("SaleShare"));
                                shelf.setSaleClicks(item.getString("SaleClicks"));
                                shelf.setSaleTotalMoney(item.getString("SaleTotalMoney"));
                                lists.add(shelf);
                            }
                            // All parsed rows are handed over in one call after the loop finishes.
                            mAdapter.add(lists);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body lands here and is reported with the same
                    // timeout message as a network failure.
                    e.printStackTrace();
                    showToast(getString(R.string.common_network_timeout));
                }
                // Reached after both success and parse failure, so every onSucceed path closes the
                // dialog.
                ProgressDialogOperate.dismissProgressDialog();
                mPullListView.onRefreshComplete();
            }

            @Override
            public void onFailed(String error) {
                // onDestroyView unbinds the views, leaving mPullListView null if the failure
                // arrives after that, so the list is touched only while it is still set.
                if (mPullListView != null) {
                    mPullListView.onRefreshComplete();
                }
                ProgressDialogOperate.dismissProgressDialog();
                showToast(getString(R.string.common_network_timeout));
            }
        });
    }

    private void initHeaderView(View header) {
        mClerkTitle = (TextView) header.findViewById(R.id.clerk_title);
        mRankNum    = (TextView) header.findViewById(R.id.rank_num);
        mShareRanking = (CheckBox) header.findViewById(R.id.share_ranking);
        // The fragment itself is the listener; its onClick dispatches on the checkbox id.
        mShareRanking.setOnClickListener(this);
        mBrowseRanking = (CheckBox) header.findViewById(R.id.browse_ranking);;
        mBrowseRanking.setOnClickListener(this);
        mSaleRanking   = (CheckBox) header.findViewById(R.id.sale_ranking);
        mSaleRanking.setOnClickListener(this);
    }

    /**
     * Per-button toggles: false means the next reload asks ASC, true means DESC. Example: the
     * startup load is share DESC, but isClickShare starts false, so the first share click requests
     * ASC and the second DESC.
     */
    boolean isClickShare = false;
    boolean isClickBrowse = false;
    boolean isClickSale = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_ranking:
                if(isRunRanking()){
                    ProgressDialogOperate.showProgressDialog(getActivity());
                    mAdapter.clear();
                    if(isClickShare){
                        runHttpData(2, DESC);
                        isClickShare = false;
                    }else{
                        runHttpData(2, ASC);
                        isClickShare = true;
                    }

                }
                // The highlight moves whether or not a reload happened.
                setFilterTextViewState2(R.id.share_ranking);
                break;
            case R.id.browse_ranking:
                if(isRunRanking()){
                    mAdapter.clear();
                    ProgressDialogOperate.showProgressDialog(getActivity());
                    if(isClickBrowse){
                        runHttpData(3, DESC);
                        isClickBrowse = false;
                    }else{
                        runHttpData(3, ASC);
                        isClickBrowse = true;
                    }
                }

                setFilterTextViewState2(R.id.browse_ranking);
                break;
            case R.id.sale_ranking:
                if(isRunRanking()){
                    mAdapter.clear();
                    ProgressDialogOperate.showProgressDialog(getActivity());
                    if(isClickSale){
                        runHttpData(5, DESC);
                        isClickSale = false;
                    }else{
                        runHttpData(5, ASC);
                        isClickSale = true;
                    }
                }
                setFilterTextViewState2(R.id.sale_ranking);
                break;
        }
    }

    /**
     * True only when the adapter exists and reports more than one item. With 0 or 1 rows a click
     * refetches nothing, and its sort flag also stays as it was.
     */
    private boolean isRunRanking() {
        return mAdapter != null && mAdapter.getCount() > 1;
    }

    /**
     * 设置筛选条件的样式，选择了哪一个就高亮哪一个
     * @param checkBox 被选中的控件id
     */
    private void setFilterTextViewState2(int checkBox) {
        // The chosen box gets the red2 background and white text; the other two get background 0
        // (transparent) and black text. Any other id changes nothing.
        switch (checkBox) {
            case R.id.share_ranking:
                mShareRanking.setBackgroundColor(getResources().getColor(R.color.red2));
                mBrowseRanking.setBackgroundColor(0);
                mSaleRanking.setBackgroundColor(0);
                mBrowseRanking.setTextColor(Color.BLACK);
                mSaleRanking.setTextColor(Color.BLACK);
                mShareRanking.setTextColor(Color.WHITE);
                break;
            case R.id.browse_ranking:
                mBrowseRanking.setBackgroundColor(getResources().getColor(R.color.red2));
                mShareRanking.setBackgroundColor(0);
                mSaleRanking.setBackgroundColor(0);

                mShareRanking.setTextColor(Color.BLACK);
                mSaleRanking.setTextColor(Color.BLACK);
                mBrowseRanking.setTextColor(Color.WHITE);
                break;
            case R.id.sale_ranking:
                mSaleRanking.setBackgroundColor(getResources().getColor(R.color.red2));
                mBrowseRanking.setBackgroundColor(0);
                mShareRanking.setBackgroundColor(0);

                mBrowseRanking.setTextColor(Color.BLACK);
                mShareRanking.setTextColor(Color.BLACK);
                mSaleRanking.setTextColor(Color.WHITE);
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A ranking still on its way is dropped with its dialog; initView asks again when the view
        // comes back.
        VolleyHelper.cancelRequest("/StatisticServer/Statistic/SallerBoardList");
        ProgressDialogOperate.dismissProgressDialog();
        // Unbinding nulls mPullListView through the view binder, which is why onFailed checks it
        // before use.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
