/*
 * Shows search results as store groups with their products in a pull-up-to-load list, while the
 * host activity makes the actual request through DataSourceDelegate, which onAttach takes from the
 * context. A search runs with an empty keyword when the view is created, on a keyboard search or
 * Enter with a changed keyword, and on pull-up for the next page. All of them pass the shared
 * callback, which clears the list on page 1, appends on later pages and steps page back on
 * failure. ShopSearchAdapter draws one section per store: a header, up to two products unless
 * expanded, and a footer toggle.
 */
package com.welretra.ppshare.index.fragment;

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
import com.welretra.ppshare.index.widget.SearchGoodsFooterView;
import com.welretra.ppshare.index.widget.ShopItemView;
import com.welretra.ppshare.store.view.StoreGoodsNullView;
import com.welretra.util.DensityUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class SearchGoodsFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Backing list shared by reference with ShopSearchAdapter, so callback changes it in place and
     * then notifies the adapter.
     */
    private LinkedList<SearchStoreGoodsBean> storeGoodsBeans;
    private PullToRefreshListView mListView;
    private ShopSearchAdapter adapter;
    private RelativeLayout topTitleView;
    private EditText etKeyword;
    private ImageView goBack;
    private StoreGoodsNullView emptyView;
    /**
     * Last keyword submitted from the search box; it stays null until the first keyboard search,
     * and until then a pull-up sends an empty string.
     */
    public String mkey;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view_search=inflater.inflate(R.layout.search_goods_list_fragment,container,false);
        return view_search;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topTitleView=(RelativeLayout)view.findViewById(R.id.top_title_view);
        goBack=(ImageView)view.findViewById(R.id.go_back);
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
                // Resubmitting the same keyword does nothing, so repeated Enter presses do not
                // reload page 1.
                if(!etKeyword.getText().toString().equals(mkey)){
                    Log.d("search",actionId+"");
                    // Accepts either the IME search action or an Enter key event; event can be
                    // null when the call comes from an IME action, hence the null check.
                    if((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                        if(mDataSourceDelegate!=null){
                            mkey=etKeyword.getText().toString();
                            // A new keyword starts again at page 1 so callback replaces the list
                            // instead of appending to it.
                            page=1;
                            mDataSourceDelegate.searchGoods(etKeyword.getText().toString(), page, pageSize, callback);
                        }
                    }
                }
               // Returning false leaves the default editor-action handling in place.
               return false;
            }
        });
        mListView=(PullToRefreshListView)view.findViewById(R.id.listView1);
        //添加listview顶部空隙
        View headview = new View(SearchGoodsFragment.this.getActivity());
        // Header height is 10 dp converted to pixels for the current screen density.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 10));
        headview.setBackgroundResource(R.color.gray_divier_bg);
        headview.setLayoutParams(params);
        mListView.getRefreshableView().addHeaderView(headview);
        // Only pull-up is enabled, so the list never triggers onPullDownToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(this);
        storeGoodsBeans=new LinkedList<>();
        adapter=new ShopSearchAdapter(storeGoodsBeans,getActivity());
        mListView.setAdapter(adapter);
        emptyView = new StoreGoodsNullView(getActivity());
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        emptyView.tvRemind.setText("暂无商品");
        emptyView.imgRemind.setImageResource(R.drawable.orange_common_downpush);
        mListView.setEmptyView(emptyView);
        // Initial load of page 1 with no keyword. There is no null check here because onAttach has
        // already set the delegate before the view is created.
        mDataSourceDelegate.searchGoods("", page, pageSize, callback);
    }

    /**
     * The host activity is set in onAttach and cleared in onDetach; keyboard and pull-up searches
     * skip the request while it is null.
     */
    DataSourceDelegate mDataSourceDelegate;
    public interface DataSourceDelegate {
        public void searchGoods(String keyworld, int pageindex,int pagesize, StringCallback callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement DataSourceDelegate, otherwise this cast throws
        // ClassCastException at attach time.
        mDataSourceDelegate=(DataSourceDelegate)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataSourceDelegate=null;
    }

    /**
     * page is the page last requested and is shared with callback, which uses it to decide between
     * replacing and appending; pageSize stays 10.
     */
    int page=1,pageSize=10;
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
       // Incremented before the request so callback appends; onError or a parse failure steps it
       // back.
       page++;
        if(mDataSourceDelegate!=null){
            mDataSourceDelegate.searchGoods(mkey != null ? mkey : "", page, pageSize, callback);
        }
    }
    /**
     * One callback serves every search, so it relies on the value of page when the response
     * arrives, not on the request that produced it.
     */
    public StringCallback callback=new StringCallback() {
        @Override
        public void onResponse(String response) {
            mListView.onRefreshComplete();
            NetResultBean<LinkedList<SearchStoreGoodsBean>> result;
            try{
                TypeReference<NetResultBean<LinkedList<SearchStoreGoodsBean>>> tf=new TypeReference<NetResultBean<LinkedList<SearchStoreGoodsBean>>>(){};
                result= JSON.parseObject(response,tf);
                // Page 1 replaces the list and later pages append; for example, page 1 with 4
                // stores, then page 2 with 3, gives 7 sections.
                if(page==1){
                    storeGoodsBeans.clear();
                }
                // A null Data list makes addAll throw, which lands in the catch below the same way
                // a parse failure does.
                storeGoodsBeans.addAll(result.Data);
            }catch (Exception e){
                e.printStackTrace();
                // A failed first page empties the list. A failed later page is rolled back, so
                // page 3 failing returns page to 2, and an error message is shown.
                if(page==1){
                    storeGoodsBeans.clear();
                }else{
                    page--;
                    new NetResultBean<String>().showErrorMsg();
                }
            }
            // Runs on every outcome of onResponse, including the catch path.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Call call, Exception e) {
            mListView.onRefreshComplete();
            // A network failure rolls back a pull-up increment but leaves page 1 unchanged.
            if(page>1){
                page--;
            }
        }
    };


    /**
     * Groups products by store: one section per entry of orderBeans, each with a ShopItemView
     * header, product rows and a SearchGoodsFooterView toggle; getItem and getItemId return null
     * and 0.
     */
    public class ShopSearchAdapter extends ListGroupAdapter implements View.OnClickListener{
        public List<SearchStoreGoodsBean> orderBeans;
        LayoutInflater mInflater;
        public ShopSearchAdapter(List<SearchStoreGoodsBean> orderBeans,Context context){
            this.mContext=context;
            mInflater=LayoutInflater.from(context);
            this.orderBeans=orderBeans;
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
            return orderBeans.size();
        }

        /**
         * A collapsed store shows at most two rows and an expanded one shows all; a store with 5
         * products gives 2 rows collapsed and 5 expanded.
         */
        @Override
        public int getRow(int section) {
            SearchStoreGoodsBean bean = orderBeans.get(section);
            if (bean.isShowAll) {
                return bean.productList.size();
            } else {
                return bean.productList.size() > 2 ? 2 : bean.productList.size();
            }
        }

        @Override
        public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent) {
            SearchGoodsBodyView bodyView;
            // A recycled view is cast directly, so any non-null convertView passed here must be a
            // SearchGoodsBodyView.
            if (convertView != null) {
                bodyView = (SearchGoodsBodyView) convertView;
            } else {
                bodyView = new SearchGoodsBodyView(getActivity());
            }
            bodyView.updateView(orderBeans.get(indexPath.section).productList.get(indexPath.row));
            return bodyView;
        }
        @Override
        public boolean isGroupHeaderForSection(int section) {
            return true;
        }

        @Override
        public boolean isGroupFooterForSection(int section) {
            return true;
        }

        @Override
        public View getHeaderView(int position, int section, View convertView, ViewGroup parent) {
            ShopItemView headView;
            if (convertView != null) {
                headView = (ShopItemView) convertView;
            } else {
                headView = new ShopItemView(getActivity());
            }
            SearchStoreGoodsBean orderBean = orderBeans.get(section);
            headView.updateView(orderBean);
            return headView;
        }

        @Override
        public View getFooterView(int position, int section, View conView, ViewGroup parent) {
            SearchGoodsFooterView footerView;
            if (conView != null) {
                footerView = (SearchGoodsFooterView) conView;
            } else {
                footerView = new SearchGoodsFooterView(getActivity());
            }
            // The section index travels in the checkbox tag so onClick knows which store to
            // toggle.
            footerView.mCheckBox.setTag(section);
            SearchStoreGoodsBean orderBean = orderBeans.get(section);
            footerView.mCheckBox.setChecked(orderBean.isShowAll);
            if (orderBean.isShowAll) {
                footerView.mCheckBox.setText("收起");
            } else {
                // The collapsed label counts the hidden products, so 5 products read "view other 3
                // goods"; expanded, it reads "collapse".
                footerView.mCheckBox.setText("查看其它" + (orderBean.productList.size() - 2) + "个商品");
            }
            // With two or fewer products nothing is hidden, so the toggle is not shown at all.
            if (orderBean.productList.size() <= 2) {
                footerView.mCheckBox.setVisibility(View.GONE);
            } else {
                footerView.mCheckBox.setVisibility(View.VISIBLE);
            }
            // The adapter itself handles the click, and every footer shares it.
            footerView.mCheckBox.setOnClickListener(this);
            return footerView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cb_show_all:

                    // Only clicks from a view with id cb_show_all act. Flipping isShowAll and
                    // notifying makes getRow and getFooterView recompute that section.
                    int section= (int) v.getTag();
                    SearchStoreGoodsBean searchStoreGoodsBean = orderBeans.get(section);
                    searchStoreGoodsBean.isShowAll = !searchStoreGoodsBean.isShowAll;
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
