/*
 * Searches stores by keyword and shows each store found as a group header in a list that loads
 * more pages on pull-up. The keyword comes from the search box and the sort order from a radio
 * group. goSearchStore packs both into parameters for a DataSourceDelegate implemented by the host
 * activity. Every request reports to the shared callback field, which parses the response into
 * storeGoodsBeans, the same list the adapter holds, and rolls the page counter back on failure.
 * The first load, a new keyword or a sort click resets to page one and replaces the list, while
 * pull-up appends the next page.
 */
package com.welretra.ppshare.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.ListGroupAdapter;
import com.welretra.ppshare.index.bean.SearchStoreGoodsBean;
import com.welretra.ppshare.index.widget.SearchGoodsBodyView;
import com.welretra.ppshare.index.widget.ShopItemView;
import com.welretra.ppshare.store.view.StoreGoodsNullView;
import com.welretra.util.DensityUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 搜索列表页面 fragment
 */
public class SearchStoreFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * One-based page of the latest request; it is set before sending and decremented by the
     * callback when a later page fails.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Keyword last searched from the box and sent as the keyword parameter; it is null until then
     * unless set from outside, so the first load sends a null keyword, which HashMap accepts.
     */
    public String mkey;
    private PullToRefreshListView mListView;
    private RadioButton radioSale;
    private RadioButton radioDianping;
    private RadioButton radioMore;
    private StoreGoodsNullView emptyView;
    private ShopSearchAdapter adapter;
    private RelativeLayout topTitleView;
    private ImageView goBack;
    private EditText etKeyword;
    DataSourceDelegate mDataSourceDelegate;
    /**
     * Same list instance the adapter holds as orderBeans; the callback clears and fills it.
     */
    private LinkedList<SearchStoreGoodsBean> storeGoodsBeans;
    private RadioGroup radiogroup1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_shop_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radiogroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
        radioSale = (RadioButton) view.findViewById(R.id.radio_sale);
        radioDianping = (RadioButton) view.findViewById(R.id.radio_dianping);
        radioMore = (RadioButton) view.findViewById(R.id.radio_more);
        // Each sort button click restarts the search at page one with the new order.
        radioSale.setOnClickListener(this);
        radioDianping.setOnClickListener(this);
        radioMore.setOnClickListener(this);

        topTitleView = (RelativeLayout) view.findViewById(R.id.top_title_view);
        goBack = (ImageView) view.findViewById(R.id.go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        etKeyword = (EditText) view.findViewById(R.id.et_keyword);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A search runs only when the text differs from the stored keyword. The keyword is
                // stored only when it is searched, so submitting the same text again does nothing.
                if (!etKeyword.getText().toString().equals(mkey)) {
                    Log.d("search", "" + actionId);
                    // Accepts either the keyboard's search action or an Enter key event; event is
                    // null for plain IME actions, hence the null check.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Returning before mkey is stored keeps the text counted as new, so it can
                        // be submitted again once a host is attached.
                        if (mDataSourceDelegate == null) return false;
                        mkey = etKeyword.getText().toString();
                        page = 1;
                        goSearchStore();
                    }
                }

                // Reports the action as not consumed in every case.
                return false;
            }
        });

        mListView = (PullToRefreshListView) view.findViewById(R.id.listView1);
        View headview = new View(getActivity());
        // 10dp spacer header in the divider colour above the first store.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DensityUtil.dip2px(getActivity(), 10));
        headview.setBackgroundResource(R.color.gray_divier_bg);
        headview.setLayoutParams(params);
        mListView.getRefreshableView().addHeaderView(headview);
        // Only pull-up is enabled, so the pull-down callback is never triggered by a gesture; a
        // new keyword or sort order refreshes the list instead.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(this);
        storeGoodsBeans = new LinkedList<>();
        adapter = new ShopSearchAdapter(storeGoodsBeans, getActivity());
        mListView.setAdapter(adapter);
        // The empty view is added to the list's parent so it can take the list's place when the
        // adapter has no stores.
        emptyView = new StoreGoodsNullView(getActivity());
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        emptyView.tvRemind.setText("暂无店铺");
        emptyView.imgRemind.setImageResource(R.drawable.orange_common_downpush);
        mListView.setEmptyView(emptyView);
        // Initial load at page one with the current mkey; onAttach runs before onViewCreated, so
        // the delegate is already set here.
        goSearchStore();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // DataSourceDelegate.
        mDataSourceDelegate = (DataSourceDelegate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataSourceDelegate = null;
    }

    /**
     * Builds the request from mkey, the checked sort button and page; mDataSourceDelegate is used
     * without a null check, so this may only be called while attached.
     */
    public void goSearchStore() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", mkey);
        // If no button is checked, getCheckedRadioButtonId returns -1, no case matches, and only
        // the keyword is sent.
        switch (radiogroup1.getCheckedRadioButtonId()) {
            case R.id.radio_sale:
                params.put("orderBy", "2");
                break;
            case R.id.radio_dianping:
                params.put("orderBy", "4");
                break;
            case R.id.radio_more:
                params.put("orderBy", "3");
                // The selected flag, flipped on each click of this button, picks sortType: the
                // first click marks it selected and sends 1, the next sends 0, and so on.
                if (radioMore.isSelected()) {
                    params.put("sortType", "1");
                } else {
                    params.put("sortType", "0");
                }

                break;
        }
        // Every result is delivered to the shared callback field declared below.
        mDataSourceDelegate.searchGoods(params, page, pageSize, callback);
    }

    @Override
    public void onClick(View v) {
        // Any click resets to page one before the switch, so the newly ordered results replace the
        // list.
        page = 1;
        switch (v.getId()) {
            case R.id.radio_sale:
                Log.d("search", "price");

                goSearchStore();
                break;
            case R.id.radio_dianping:
                Log.d("search", "sale");
                goSearchStore();
                break;
            case R.id.radio_more:
                Log.d("search", "radio_more");
                // Toggles the selected state that goSearchStore turns into sortType.
                radioMore.setSelected(radioMore.isSelected() ? false : true);
                goSearchStore();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page; the callback steps the counter back if that page fails.
        page++;
        if (mDataSourceDelegate == null) return;
        goSearchStore();
    }

    /**
     * Shows each store as a group header; getRow returns 0, so no section adds body rows.
     */
    public class ShopSearchAdapter extends ListGroupAdapter implements View.OnClickListener {
        LayoutInflater mInflater;
        public List<SearchStoreGoodsBean> orderBeans;

        public ShopSearchAdapter(List<SearchStoreGoodsBean> searchOrdersBeans, Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // The same LinkedList instance as storeGoodsBeans, so changes made by the callback
            // appear after notifyDataSetChanged.
            orderBeans = searchOrdersBeans;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getSection() {
            // One section per store in the results.
            return orderBeans.size();
        }

        @Override
        public int getRow(int section) {
            return 0;
        }

        @Override
        public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent) {
            final SearchGoodsBodyView view;
            if (convertView != null) {
                view = (SearchGoodsBodyView) convertView;
            } else {
                view = new SearchGoodsBodyView(getActivity());
            }

            return view;
        }

        @Override
        public boolean isGroupHeaderForSection(int section) {
            // Every section has a header, and the store is drawn in that header.
            return true;
        }

        @Override
        public View getHeaderView(int position, int section, View convertView, ViewGroup parent) {
            final ShopItemView view;
            if (convertView != null) {
                view = (ShopItemView) convertView;
            } else {
                view = new ShopItemView(getActivity());
            }

            // section indexes orderBeans directly, so section 0 shows the first store.
            final SearchStoreGoodsBean bean = orderBeans.get(section);
            view.updateView(bean);

            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_show_all:
                    // The clicked view's tag must hold the section index as an Integer; the cast
                    // unboxes it and throws on a null or non-Integer tag.
                    int section = (int) v.getTag();
                    SearchStoreGoodsBean bean = orderBeans.get(section);
                    // Flips that store's isShowAll flag, then redraws the list.
                    bean.isShowAll = !bean.isShowAll;
                    notifyDataSetChanged();

                    break;
            }
        }
    }


    /**
     * 数据请求代理
     */
    public interface DataSourceDelegate {
        /**
         * Implemented by the host activity; it must run the search for the given parameters,
         * one-based page and page size and pass the response text to the callback.
         */
        void searchGoods(HashMap<String, String> params, int page, int pageSize, StringCallback callback);
    }

    /**
     * Shared by every search request; it replaces storeGoodsBeans on page one and appends to it on
     * later pages.
     */
    public StringCallback callback = new StringCallback() {
        @Override
        public void onResponse(String response) {
            // Stopped first, so the pull-up indicator ends in every outcome.
            mListView.onRefreshComplete();
            try {
                TypeReference<NetResultBean<LinkedList<SearchStoreGoodsBean>>> tf = new TypeReference<NetResultBean<LinkedList<SearchStoreGoodsBean>>>() {
                };
                NetResultBean<LinkedList<SearchStoreGoodsBean>> result = JSON.parseObject(response, tf);
                // Page one is cleared before the success check, so a failed first page leaves the
                // list empty and the empty view appears.
                if (page == 1) {
                    storeGoodsBeans.clear();
                }
                if (result.isSuccess()) {
                    // A successful response whose Data is null makes addAll throw
                    // NullPointerException, which the catch below treats as a failure.
                    storeGoodsBeans.addAll(result.Data);
                } else {
                    result.showErrorMsg();
                    // A failed later page steps back, for example from 3 to 2, so the next pull-up
                    // asks for page 3 again.
                    if (page > 1) {
                        page--;
                    }
                }
            } catch (Exception e) {
                // Parse failures clear page one and roll back later pages, but unlike the failure
                // branch above they show no message.
                e.printStackTrace();
                if (page == 1) {
                    storeGoodsBeans.clear();
                }
                if (page > 1) {
                    page--;
                }
            }
            // Redraws after both success and failure; the network error path below does not
            // redraw.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Call call, Exception e) {
            super.onError(call, e);
            mListView.onRefreshComplete();
            // On a network error the list stays as it is; only the page number is rolled back.
            if (page > 1) {
                page--;
            }
        }
    };
}
