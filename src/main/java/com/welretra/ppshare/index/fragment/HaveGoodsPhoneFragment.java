/*
 * Lists phones in a pull-to-refresh grid and queries the search server again whenever a sort
 * button, a filter choice or a pull gesture changes the request. goSearchGoods builds the request
 * from the checked radio button, the selected state of the price and rebate buttons, the last
 * FilterTypeBean and the page counter. It then replaces or appends items in mStoreGoodsBeans,
 * which the inner adapter reads. Filter choices arrive as EventBus events on the main thread, and
 * page returns to 1 for each new query, grows on pull-up and steps back when a page fails.
 */
package com.welretra.ppshare.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.GSApplication;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.Contents;
import com.welretra.comm.ListGroupAdapter;
import com.welretra.ppshare.index.bean.FilterTypeBean;
import com.welretra.ppshare.index.bean.HaveGoodsBean;
import com.welretra.ppshare.index.widget.HaveGoodsView;
import com.welretra.ppshare.store.view.StoreGoodsNullView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有货手机列表
 */
public class HaveGoodsPhoneFragment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<GridView> {

    public static final String tag = "HaveGoodsPhoneFragment";

    /**
     * Backing list for the adapter; it is cleared whenever page 1 is loaded and appended to for
     * later pages.
     */
    List<HaveGoodsBean> mStoreGoodsBeans = new LinkedList<>();
    private RelativeLayout topTitleView;
    private RadioGroup radiogroup1;
    private RadioButton radioSale;
    private RadioButton radioPrice;
    private RadioButton radioRebate;
    private RadioButton radioDianping;
    private RadioButton radioMore;
    private PullToRefreshGridView ll_pullview;
    MyHaveGoodsAdapter mAdapter;
    StoreGoodsNullView storeGoodsNullView;
    StoreGoodsNullView emptyView;
    /**
     * Placed into root_layout of the host activity in onViewCreated and opened by the more button.
     */
    FilterTypeFragment filterTypeFragment;
    /**
     * Last filter received from EventBus; null means no filter parameters are sent, and any sort
     * tap resets it to null.
     */
    private FilterTypeBean filterType;
    /**
     * page is the next page to request, starting at 1; pagesize asks for ten items per page.
     */
    private int page = 1, pagesize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.have_good_phone_list_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topTitleView = (RelativeLayout) view.findViewById(R.id.top_title_view);
        radiogroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
        radioSale = (RadioButton) view.findViewById(R.id.radio_sale);
        radioPrice = (RadioButton) view.findViewById(R.id.radio_price);
        radioRebate = (RadioButton) view.findViewById(R.id.radio_rebate);
        radioDianping = (RadioButton) view.findViewById(R.id.radio_dianping);
        radioMore = (RadioButton) view.findViewById(R.id.radio_more);
        ll_pullview = (PullToRefreshGridView) view.findViewById(R.id.pg_have_goods_pullview);

        radioSale.setOnClickListener(this);
        radioPrice.setOnClickListener(this);
        radioMore.setOnClickListener(this);
        radioDianping.setOnClickListener(this);
        radioRebate.setOnClickListener(this);
        filterTypeFragment = new FilterTypeFragment();
        storeGoodsNullView = new StoreGoodsNullView(getActivity());
        storeGoodsNullView.setVisibility(View.GONE);
        ((ViewGroup) ll_pullview.getParent()).addView(storeGoodsNullView);
        mAdapter = new MyHaveGoodsAdapter(getActivity());
        ll_pullview.setAdapter(mAdapter);
        ll_pullview.setOnRefreshListener(this);
        // BOTH enables the pull-down and pull-up callbacks, which reset or advance page.
        ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyView = new StoreGoodsNullView(getActivity());
        ((ViewGroup) ll_pullview.getParent()).addView(emptyView);
        emptyView.tvRemind.setText("暂无商品");
        emptyView.imgRemind.setImageResource(R.drawable.orange_common_downpush);
        // emptyView is added to the same parent so the grid can swap it in when the adapter has no
        // rows.
        ll_pullview.setEmptyView(emptyView);

        // The first load starts before the filter fragment is committed; the commit is
        // asynchronous, so the filter panel is attached after this method returns.
        goSearchGoods();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, filterTypeFragment).commit();
    }

    /**
     * Renders one section whose row count is the size of mStoreGoodsBeans. getItem and getItemId
     * return null and 0, so items must be read from the list by indexPath.row, not through the
     * adapter.
     */
    class MyHaveGoodsAdapter extends ListGroupAdapter {

        public MyHaveGoodsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getRow(int section) {
            return mStoreGoodsBeans.size();
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent) {
            HaveGoodsView moreGoodsView;
            if (convertView == null) {
                moreGoodsView = new HaveGoodsView(mContext);
            } else {
                moreGoodsView = (HaveGoodsView) convertView;
            }
            HaveGoodsBean haveGoodsBean = mStoreGoodsBeans.get(indexPath.row);

            // Each bean is stamped with the currently checked sort button id just before
            // updateView receives it.
            haveGoodsBean.select_rid =radiogroup1.getCheckedRadioButtonId();

            moreGoodsView.updateView(mStoreGoodsBeans.get(indexPath.row));
            return moreGoodsView;
        }
    }

    public void goSearchGoods() {

        // The application lookup and preference reads below need the activity, so a detached
        // fragment skips the request.
        if (getActivity() == null)
            return;

        HashMap<String, String> params = new HashMap<String, String>();

        //	2:代表单位价格排序
        //	4:代表销量排序
        //	5:代表折扣力度排序
        //	6:代表热评排序
        int orderBy = 2;
        // The checked button picks orderBy, and with none of the four sort buttons checked orderBy
        // stays 2. For example, a checked rebate button gives orderBy 5.
        int cid = radiogroup1.getCheckedRadioButtonId();

        switch (cid) {
            case R.id.radio_sale:
                orderBy = 4;
                break;
            case R.id.radio_price:
                Log.d("search", "radio_price");
                orderBy = 2;
                break;
            case R.id.radio_rebate:
                Log.d("search", "radio_rebate");
                orderBy = 5;
                break;
            case R.id.radio_dianping:
                orderBy = 6;
                break;
        }
        params.put("orderBy", orderBy + "");
        //sortType 1倒序，其他值默认升序
        if ((radioPrice.isSelected() && radioPrice.isChecked()) || (radioRebate.isSelected() && radioRebate.isChecked())) {
            params.put("sortType", "1");
        } else {
            params.put("sortType", "0");
        }

        // Only one filter kind is sent: a title matching the category label sends categoryId and
        // categoryName, one matching the brand label sends brandId and brandName, and any other
        // title sends its name as cityName.
        if (filterType != null) {
            if ("类型".equals(filterType.title)) {
                params.put("categoryId", filterType.type + "");
                params.put("categoryName", filterType.name);
            } else if ("品牌".equals(filterType.title)) {
                params.put("brandId", filterType.type + "");
                params.put("brandName", filterType.name);
            } else {//地址
                params.put("cityName", filterType.name);
            }
        }

        String url = Contents.url_search + "/SearchServer/Product/GetProductByList2";
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(pagesize));
        params.put("productType", "15");


        GSApplication application = (GSApplication) getActivity().getApplication();
        application.location();

        String lat = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("lat");
        String lng = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("lng");

        if (TextUtils.isEmpty(lat)) {
        }

        if (TextUtils.isEmpty(lng)) {
        }

        params.put("lng", "0");
        params.put("lat", "0");
        OkHttpUtils.post(getActivity(), url, params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                // The pull indicator is stopped first in both callbacks, whatever the response
                // holds.
                ll_pullview.onRefreshComplete();
                try {
                    // The anonymous TypeReference subclass keeps the generic type, so fastjson can
                    // bind NetResultBean's type parameter to HaveGoodsBean.
                    TypeReference<NetResultBean<HaveGoodsBean>> tf = new TypeReference<NetResultBean<HaveGoodsBean>>() {
                    };
                    NetResultBean<HaveGoodsBean> result = JSON.parseObject(response, tf);
                    // Clearing happens before the success check, so a failed first page leaves the
                    // grid empty, while later pages append.
                    if (page == 1) {
                        mStoreGoodsBeans.clear();
                    }
                    if (result.isSuccess()) {
                        mStoreGoodsBeans.addAll(result.Data.productList);
                    } else {
                        result.showErrorMsg();
                        // Stepping page back makes the next pull-up request the same page again: a
                        // failed page 3 sets page to 2, and the next pull-up asks for 3.
                        if (page > 1)
                            page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page == 1) {
                        mStoreGoodsBeans.clear();
                    }
                    if (page > 1)
                        page--;
                }
                // Runs after both success and failure so that cleared or appended items reach the
                // grid.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                ll_pullview.onRefreshComplete();
                // On a network error the list is left untouched and the grid is not refreshed;
                // only the page counter is restored.
                if (page > 1)
                    page--;// 没有拿到数据，置回原页数
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The more button only opens the filter panel, leaving page and filterType unchanged.
        if (v.getId() == R.id.radio_more) {
            filterTypeFragment.goShow();
        } else {
            // Any sort tap starts a fresh query from page 1 and drops the current filter.
            page = 1;
            filterType = null;
            switch (v.getId()) {
                case R.id.radio_sale:
                    Log.d("search", "radio_sale");
                    goSearchGoods();
                    break;
                case R.id.radio_price:
                    Log.d("search", "radio_price");
                    radioPrice.setSelected(!radioPrice.isSelected());
                    goSearchGoods();

                    break;
                case R.id.radio_rebate:
                    radioRebate.setSelected(!radioRebate.isSelected());
                    Log.d("search", "radio_rebate");
                    goSearchGoods();

                    break;
                case R.id.radio_dianping:
                    Log.d("search", "radio_dianping");
                    goSearchGoods();
                    break;
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach and unregistering on detach pair up, so onEventMore only receives
        // events while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The argument is ignored, and the new fragment has no arguments bundle.
     */
    public static Fragment getInstance(Object o) {
        return new HaveGoodsPhoneFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMore(FilterTypeBean bean) {
        filterType = bean;

        Log.d("search", bean.name + " " + bean.title);
        page = 1;
        goSearchGoods();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        page = 1;
        goSearchGoods();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // page is advanced before the request and stepped back by the goSearchGoods callbacks if
        // that request fails.
        page++;
        goSearchGoods();
    }
}
