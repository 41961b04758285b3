/*
 * Builds a home page whose pull-to-refresh list stacks one banner row, one service-shortcut row
 * and one topic row, followed by a paged run of recommended products. The inner adapter draws
 * every row from lists that three asynchronous POST requests fill in. initValue starts all three
 * requests, and each response stores its parsed list and calls notifyDataSetChanged; the product
 * response also updates hCount so the adapter's row count grows. Pull-down resets paging and
 * reloads everything, pull-up appends the next product page, and a static flag set through
 * setRefreshRecommendGoods asks for a reload on the next onStart or when the page becomes visible.
 * Product-row taps record the row in shared fields before opening detail, sharing, or adding the
 * product.
 */
package com.welretra.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.SalesBestActivity;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.comm.Contents;
import com.welretra.comm.RebateUtils;
import com.welretra.comm.activity.WebActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.index.activity.SearchActivity2;
import com.welretra.index.activity.SortSaleActivity2;
import com.welretra.index.bean.IndexBannerBean;
import com.welretra.index.bean.IndexCategoryBean;
import com.welretra.index.bean.IndexHotBean;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.ShoppingCartActivity;
import com.welretra.util.ToastUtil;
import com.welretra.util.VPLog;
import com.welretra.util.VpGlideUtils;
import com.welretra.widget.CommonAutoBannerLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for both pull directions and for the back-to-top button; every other
 * click handler is an anonymous class.
 */
public class IndexPageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private FragmentActivity mContext;
    private PullToRefreshListView ll_pullview = null;
    private ListView actualListView = null;
    private MyListAdapter mAdapter = null;
    private int lViewStatus = 0;
    /**
     * Row count returned by getCount, kept equal to bCount + yCount + tCount + hCount by
     * initTotoalListViewCount; with the fixed counts 1, 1, 1 and 20 products it is 23.
     */
    private int totoalListViewCount = 0;
    private ArrayList<IndexBannerBean> mBannerDatas;//banner
    private ArrayList<IndexCategoryBean> mCategoryDatas;//专题数据
    private ArrayList<IndexHotBean> mHotDatas;//热销推荐数据
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Each fixed section takes one row, and getView's position thresholds are sums of these
     * counts, so changing one shifts every later section.
     */
    private int bCount = 1;     //活动页布局数量
    private int yCount = 1;     //营业厅数量
    private int tCount = 1;     //专题列表数量
    /**
     * Starts at 0, so until the first product response arrives the list shows only the three fixed
     * rows.
     */
    private int hCount = 0;     //热销数量
    /**
     * Next product page to request; it advances only after a non-empty page, and only onCreateView
     * and onPullDownToRefresh reset it to 1.
     */
    private int mPageIndex = 1;
    private int mPageSize = 20;
    /**
     * Set by every tap on a product row together with mCurrentHotItemPosition, which is an index
     * into mHotDatas rather than a list position.
     */
    private HotHolder mCurrentHotHolder;
    private int mCurrentHotItemPosition;
    private ImageView img_top;
    /**
     * Checked by setUserVisibleHint so that a visibility change arriving before onCreateView has
     * built the views does not start loading.
     */
    private boolean isInitComplete;
    private String mStoreId;
    /**
     * The static field is shared by every instance of this fragment. Whichever of onStart or
     * setUserVisibleHint (once the view exists) runs first clears it, so one request triggers a single reload.
     */
    private static boolean isRefreshForRecommand;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_recommend, container, false);
        mContext = this.getActivity();
        // The preferences helper must exist before initView, which reads IsDirectSaler, and before
        // initValue, which reads storeid.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        // Resetting here makes a recreated view load the first product page again instead of
        // continuing from an earlier index.
        mPageIndex = 1;
        initView(v);
        initValue();
        // Set only after loading has started, so a visible hint that arrives earlier does nothing.
        isInitComplete = true;
        return v;
    }
    @Override
    public void onStart() {
        super.onStart();
        // initValue requests products at the current mPageIndex; unlike pull-down, this path does
        // not reset the index to 1.
        if(isRefreshForRecommand){
            isRefreshForRecommand = false;
            initValue();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isInitComplete) {
            // Reloads only when the page, with its view, becomes visible and a refresh was
            // requested; before the view exists, onStart consumes the request. Hidden pages do not fetch.
            if(isRefreshForRecommand){
                isRefreshForRecommand = false;
                initValue();
            }
        }
    }
    /**
     * Looks up the views and wires the cart, search and back-to-top buttons. It attaches the
     * adapter and scroll listener to the list inside the pull-to-refresh wrapper, and shows the
     * log button only when the stored IsDirectSaler value is "1".
     */
    private void initView(View v){
        img_top = (ImageView) v.findViewById(R.id.img_top);
        // The back-to-top button starts hidden; the scroll listener shows it once the list has
        // moved down far enough.
        img_top.setVisibility(View.GONE);
        ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
        ImageView img_cart=(ImageView) v.findViewById(R.id.img_cart);
        img_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
            }
        });
        RelativeLayout go_search =(RelativeLayout) v.findViewById(R.id.go_search);
        go_search.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        Intent intent=new Intent(mContext,SearchActivity2.class);
		        startActivity(intent);
	        }
        });
        img_top.setOnClickListener(this);
        mAdapter = new MyListAdapter();
        // BOTH enables pull-down, handled by onPullDownToRefresh, as well as pull-up, handled by
        // onPullUpToRefresh.
        ll_pullview.setMode(PullToRefreshBase.Mode.BOTH); //下拉刷新
        // The adapter and scroll listener go on the inner ListView from getRefreshableView; the
        // wrapper itself only receives the refresh listener.
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(this.mAdapter);
        actualListView.setOnScrollListener(this.scrollListener);
        ll_pullview.setOnRefreshListener(this);

        ImageView ivMenu = (ImageView) v.findViewById(R.id.img_top_menu_logo);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Comparing with "1".equals keeps a null result from throwing; any value other than "1"
        // leaves the log button untouched.
        String isDs = sharedPreferencesHelper.getStringValue("IsDirectSaler");
        if("1".equals(isDs)){
            View view = v.findViewById(R.id.log_in_img);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "%s/Pages/YDSaleclub/BusinessLogEdit.aspx?appid=%s&storemasterid=%s&token=%s&ctype=1";
                    // The URL is formatted at tap time, so it uses the storeMasterId and token
                    // stored when the button is pressed, not when the view was created.
                    String turnUrl=String.format(url, Contents.H5_URL, "YOUR_APP_ID", sharedPreferencesHelper.getStringValue("storeMasterId"), sharedPreferencesHelper.getStringValue("token"));
                    Intent intent =new Intent(mContext,WebViewActivity.class);
                    intent.putExtra("url", turnUrl);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Records the scroll state and toggles the back-to-top button: a first visible row of 0 to 5
     * hides it, and 6 or more shows it. onScroll runs on every scroll step, so the log line fires
     * constantly while scrolling.
     */
    AbsListView.OnScrollListener scrollListener    = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            lViewStatus = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int childCount =  ll_pullview.getChildCount();
            VPLog.d("aaa", "firstVisibleItem  "+firstVisibleItem+" childCount = "+childCount);
            if(firstVisibleItem<=5){
                img_top.setVisibility(View.GONE);
            }else{
                img_top.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * getCount returns this cached sum instead of computing it, so this must run after any count
     * changes and before the next redraw.
     */
    private void initTotoalListViewCount()
    {
        totoalListViewCount = bCount + yCount + tCount + hCount;
    }

    /**
     * Rereads the store id, which the business links and shareGoods use, then fires the banner,
     * product and topic requests without waiting. They can finish in any order, and each response
     * redraws the list on its own. The product request here replaces the list rather than
     * appending.
     */
    private void initValue() {
		mStoreId = sharedPreferencesHelper.getStringValue("storeid");
        initTotoalListViewCount();
        getBannerDatas();
        getTodayRecommedDatas(false);
        getTopicDatas();
    }

    /**
     * 获取banner轮播图
     */
    private void getBannerDatas() {
        // The banner request sends no parameters.
        HashMap<String,String> hm=new HashMap<>();

        OkHttpUtils.post(mContext, "/ProductServer/Artivities/GainAdvertisementList", hm, new StringCallback() {
            @Override
            public void onResponse(String response) {
                // Each of the three loaders calls onRefreshComplete on its response, so the
                // refresh indicator can close before the other requests have finished.
                ll_pullview.onRefreshComplete();
                if(response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Only a ResultCode of "1000" counts as success; any other code shows the
                        // server's Message as a toast. Exceptions such as a missing key or
                        // malformed JSON are caught and only printed.
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            mBannerDatas= IndexBannerBean.parseJson(jsonObject.getJSONArray("Data"));
                            // A null or empty banner list still replaces mBannerDatas but skips
                            // the redraw.
                            if(mBannerDatas!=null && mBannerDatas.size()>0){
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                ll_pullview.onRefreshComplete();
            }
        });
    }

    /**
     * 获取推荐商品
     */
    private void getTodayRecommedDatas(final boolean isLoadMore){
        HashMap<String,String> hm=new HashMap<>();
        // Page index and size are sent as strings; with the defaults, the first call asks for page
        // 1 with 20 items.
        hm.put("pageindex",mPageIndex+"");
        hm.put("pagesize",mPageSize+"");
        OkHttpUtils.post(mContext, "/ProductServer/Product/TodayRecommed", hm, new StringCallback() {
            @Override
            public void onResponse(String response) {
                ll_pullview.onRefreshComplete();
                if(response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            ArrayList<IndexHotBean> datas=IndexHotBean.parseJson(jsonObject.getJSONArray("Data"));
                            if(datas!=null && datas.size()>0){
                                // Advances only when a page returns items, so an empty page is
                                // requested again next time; after pages 1 and 2 load, the index
                                // is 3.
                                mPageIndex++;
                                // A load-more appends to the existing list, while a first load or
                                // refresh replaces it; a load-more with mHotDatas still null also
                                // just assigns the page.
                                if(isLoadMore && mHotDatas!=null){
                                    mHotDatas.addAll(datas);
                                }else{
                                    mHotDatas = datas;
                                }
                                // hCount follows the list size, and the total is recomputed before
                                // the redraw so getCount matches the data: two pages of 20 give 3
                                // + 40 = 43 rows.
                                hCount = mHotDatas.size();
                                initTotoalListViewCount();
                                mAdapter.notifyDataSetChanged();
                            }else if(isLoadMore){
								ToastUtil.showToast(mContext,mContext.getString(R.string.not_more),0);
                            }
                        }else{
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                ll_pullview.onRefreshComplete();
            }
        });
    }

    /**
     * 获取专题分类
     */
    private void getTopicDatas(){
        // The topic request sends an empty parameter map and, unlike the other two loaders,
        // overrides only onResponse.
        OkHttpUtils.post(mContext, "/ProductServer/Product/GetCategory", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                ll_pullview.onRefreshComplete();
                if(response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            JSONArray categoryArray = jsonObject.getJSONArray("Data");
                            // The parsed categories replace the previous list; addTopicView reads
                            // at most the first four.
                            mCategoryDatas = IndexCategoryBean.parseJson(categoryArray);
                            if(mCategoryDatas!=null && mCategoryDatas.size()>0){
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //活动页布局
    private View addActivitiesView(View convertView){
        BannerHolder bannerHolder =null;
        if(convertView!=null && (convertView.getTag() instanceof BannerHolder)){
            bannerHolder =(BannerHolder) convertView.getTag();
        }else{
            convertView= View.inflate(mContext, R.layout.index_banner_view, null);
            bannerHolder =new BannerHolder();
            bannerHolder.flBanner =(FrameLayout) convertView.findViewById(R.id.fl_banner);
            convertView.setTag(bannerHolder);
        }
        if(mBannerDatas!=null && mBannerDatas.size()>0){
            // A new banner layout replaces the old one on every bind with data, which is why the
            // banner is read back as child 0 below.
            bannerHolder.flBanner.removeAllViews();
            bannerHolder.flBanner.addView(new CommonAutoBannerLayout(mContext));
            // picList is built in mBannerDatas order, so a pager position maps to the same index
            // in mBannerDatas in the click handler.
            ArrayList<String> picList = new ArrayList<String>();
            for(IndexBannerBean bean :mBannerDatas){
                picList.add(bean.getActivityImage());
            }
            CommonAutoBannerLayout bannerLayout =(CommonAutoBannerLayout) bannerHolder.flBanner.getChildAt(0);
            bannerLayout.setDatas(picList);
            bannerLayout.setBannerPagerChangeListner(new CommonAutoBannerLayout.BannerPagerClickListener() {
                @Override
                public void onPagerClick(int position) {
                    // Any exception from the lookup or from starting an activity is printed, and
                    // the tap is dropped.
                    try {
                        IndexBannerBean indexBannerBean = mBannerDatas.get(position);
                        String type = indexBannerBean.getSecondType();      //二级分类；
                        // Type "0" opens a web page with share extras, "1" opens the best-sales
                        // screen with the product id, and "3" opens product detail; "2" and any
                        // other value do nothing.
                        if(type.equals("0")){//外部链接
                            Intent intent = new Intent(mContext, WebActivity.class);
                            // 传标题和链接
                            intent.putExtra("url", indexBannerBean.getActivityUrl());
                            intent.putExtra("preview_url", indexBannerBean.getActivityUrl());
                            intent.putExtra("preview", true);
                            intent.putExtra("info", indexBannerBean.getActivityName());
                            intent.putExtra("img", indexBannerBean.getActivityImage());
                            intent.putExtra("sharebanner", true);
                            startActivity(intent);
                        }else if(type.equals("1")){//热销
                            Intent intent = new Intent(mContext, SalesBestActivity.class);
                            intent.putExtra("hot_view", indexBannerBean.getProductID());
                            intent.putExtra("isHotSale", "2");
                            startActivity(intent);
                        }else if(type.equals("2")){//暂无专题分类
                        }else if(type.equals("3")){//商品详情
                            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                            intent.putExtra("id", indexBannerBean.getProductID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Both branches return the row; with no banners, the reused or freshly inflated row
            // comes back without a banner being added.
            return convertView;
        }else{
            return convertView;
        }
    }

    //营业厅
    private View addBusinessView(View convertView){
        // names and url are parallel arrays, so index i's title goes with index i's template; each
        // template takes the H5 base URL, an app id and the store id, in that order.
        String []names={"4G套餐","营销活动","业务查询","宽带预约","宽带覆盖","其他活动"};
        String []url ={
                "%s/Pages/YDSaleclub/ContractPackageList.aspx?Appid=%s&storeid=%s&ctype=1",
                "%s/Pages/YDSaleclub/ContractPackageList.aspx?Appid=%s&storeid=%s&ctype=0",
                "%s/Pages/YDSaleclub/QueryIntergral.aspx?Appid=%s&storeid=%s",
                "%s/Pages/YDSaleclub/broadbrandmake.aspx?Appid=%s&storeid=%s",
                "%s/Pages/YDSaleclub/Broadbandquery.aspx?Appid=%s&storeid=%s",
                "%s/Pages/YDSaleclub/OtherActivity.aspx?Appid=%s&storeid=%s"};
        // Same reuse rule as the banner row, keyed on a BusinessHodler tag.
        BusinessHodler bannerHolder =null;
        if(convertView!=null && (convertView.getTag() instanceof BusinessHodler)){
            bannerHolder =(BusinessHodler) convertView.getTag();
        }else{
            convertView = View.inflate(mContext, R.layout.index_business_view, null);
            bannerHolder =new BusinessHodler();
            bannerHolder.ll_buss_4g = (LinearLayout) convertView.findViewById(R.id.ll_buss_4g);
            bannerHolder.ll_buss_marketing = (LinearLayout) convertView.findViewById(R.id.ll_buss_marketing);
            bannerHolder.ll_buss_business = (LinearLayout) convertView.findViewById(R.id.ll_buss_business);
            bannerHolder.ll_buss_broadband = (LinearLayout) convertView.findViewById(R.id.ll_buss_broadband);
            bannerHolder.ll_buss_broadbandquery = (LinearLayout) convertView.findViewById(R.id.ll_buss_broadbandquery);
            bannerHolder.ll_buss_moreactivities = (LinearLayout) convertView.findViewById(R.id.ll_buss_moreactivities);
            convertView.setTag(bannerHolder);
        }
        // Listeners are set on every bind, not only on inflate; since the templates are fixed,
        // each bind just replaces identical listeners.
        createItemClickListener(bannerHolder.ll_buss_4g, url[0], names[0]);
        createItemClickListener(bannerHolder.ll_buss_marketing, url[1], names[1]);
        createItemClickListener(bannerHolder.ll_buss_business, url[2], names[2]);
        createItemClickListener(bannerHolder.ll_buss_broadband, url[3], names[3]);
        createItemClickListener(bannerHolder.ll_buss_broadbandquery, url[4], names[4]);
        createItemClickListener(bannerHolder.ll_buss_moreactivities,url[5],names[5]);
        return convertView;
    }

    /**
     * Formats the URL when tapped, so it uses the mStoreId last read by initValue; a null store id
     * is written into the URL as the text "null" by String.format.
     */
    private void createItemClickListener(LinearLayout view,final String url,final String name){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String turnUrl=String.format(url, Contents.H5_URL, "YOUR_APP_ID", mStoreId);
                Intent webIntent=new Intent(mContext, WebActivity.class);
                webIntent.putExtra("title", name);
                webIntent.putExtra("url", turnUrl);
                startActivity(webIntent);
            }
        });
    }

    //专题分类
    private View addTopicView(View convertView){

        TopicHolder topicHolder =null;
        if(convertView!=null && (convertView.getTag() instanceof TopicHolder)){
            topicHolder =(TopicHolder) convertView.getTag();
        }else{
            convertView= View.inflate(mContext, R.layout.index_topic_view, null);
            topicHolder =new TopicHolder();
            // The tag is set before the views are looked up, which is harmless because the holder
            // is filled before this method returns.
            convertView.setTag(topicHolder);
            topicHolder.img1 =(ImageView) convertView.findViewById(R.id.index_topic_img1);
            topicHolder.img2 =(ImageView) convertView.findViewById(R.id.index_topic_img2);
            topicHolder.img3 =(ImageView) convertView.findViewById(R.id.index_topic_img3);
            topicHolder.img4 =(ImageView) convertView.findViewById(R.id.index_topic_img4);
        }

        if(mCategoryDatas!=null && mCategoryDatas.size()>0){
            if(mCategoryDatas.size()>0){
                VpGlideUtils.displayImage(mContext,mCategoryDatas.get(0).getImgUrl(),topicHolder.img1);
                createCategoryListener(topicHolder.img1,mCategoryDatas.get(0).getId(),mCategoryDatas.get(0).getName());
            }
            if(mCategoryDatas.size()>1){
                VpGlideUtils.displayImage(mContext, mCategoryDatas.get(1).getImgUrl(), topicHolder.img2);
                createCategoryListener(topicHolder.img2,mCategoryDatas.get(1).getId(),mCategoryDatas.get(1).getName());
            }
            if(mCategoryDatas.size()>2){
                VpGlideUtils.displayImage(mContext,mCategoryDatas.get(2).getImgUrl(),topicHolder.img3);
                createCategoryListener(topicHolder.img3,mCategoryDatas.get(2).getId(),mCategoryDatas.get(2).getName());
            }
            if(mCategoryDatas.size()>3){
                VpGlideUtils.displayImage(mContext,mCategoryDatas.get(3).getImgUrl(),topicHolder.img4);
                createCategoryListener(topicHolder.img4,mCategoryDatas.get(3).getId(),mCategoryDatas.get(3).getName());
            }

        }
        return convertView;
    }

    //热销
    private View addHotView(View convertView,final int position){
        // Subtracts the three fixed rows to get an index into mHotDatas: position 3 is product 0,
        // and position 22 is product 19.
        final int i=position-(bCount+yCount+tCount);	//热销商品的位置
        final HotHolder hotHolder;
        if(convertView!=null && (convertView.getTag() instanceof HotHolder)){
            hotHolder =(HotHolder) convertView.getTag();
        }else{
            convertView=View.inflate(mContext, R.layout.index_hot_view, null);
            hotHolder =new HotHolder();
            convertView.setTag(hotHolder);
            hotHolder.rlTitle =(RelativeLayout) convertView.findViewById(R.id.rl_hot_title);
            hotHolder.ivPic =(ImageView) convertView.findViewById(R.id.iv_hot_pic);
            hotHolder.ivIcon=(ImageView) convertView.findViewById(R.id.iv_hot_icon);
            hotHolder.tvName =(TextView) convertView.findViewById(R.id.tv_hot_name);
            hotHolder.tvPrice =(TextView) convertView.findViewById(R.id.tv_hot_price);
            hotHolder.tvRebate =(TextView) convertView.findViewById(R.id.tv_hot_rebate);
            hotHolder.tvZan =(TextView) convertView.findViewById(R.id.tv_hot_zan);
            hotHolder.tvShare =(TextView) convertView.findViewById(R.id.tv_hot_share);
            hotHolder.tvAdd =(TextView) convertView.findViewById(R.id.tv_hot_add);
            hotHolder.topLine=convertView.findViewById(R.id.view_top_line);
            hotHolder.middleLine=convertView.findViewById(R.id.view_middle_line);
        }

        IndexHotBean hotBean =mHotDatas.get(i);
        // Only the first product row shows the section title and its divider lines; every later
        // row hides them, which also resets reused rows.
        hotHolder.rlTitle.setVisibility(i==0?View.VISIBLE:View.GONE);
        hotHolder.topLine.setVisibility(i==0?View.VISIBLE:View.GONE);
        hotHolder.middleLine.setVisibility(i==0?View.VISIBLE:View.GONE);
        // Flag 1 shows share and hides add, and any other value does the reverse, matching the
        // addgoods extra that turnToGoodsDetail chooses.
        hotHolder.tvAdd.setVisibility(hotBean.getFlage()==1?View.GONE:View.VISIBLE);
        hotHolder.tvShare.setVisibility(hotBean.getFlage()==1?View.VISIBLE:View.GONE);

        VpGlideUtils.displayImage(mContext, hotBean.getProductImage_720_470(), hotHolder.ivPic,1);
        hotHolder.tvName.setText(hotBean.getProductName());
        hotHolder.tvPrice.setText("￥"+hotBean.getProductPrice());
        // The rebate text is cleared when rebates are off, so a reused row never keeps an old
        // rebate.
        if(RebateUtils.isOpen()){
	        hotHolder.tvRebate.setText("返"+hotBean.getRebates());
        }else{
	        hotHolder.tvRebate.setText("");
        }
        hotHolder.tvZan.setText((hotBean.getSuperb()+""));
        // The icon is made visible first so that a reused row that hid it can show it again; only
        // is_hot values 11 and 14 keep it.
        hotHolder.ivIcon.setVisibility(View.VISIBLE);
        if(hotBean.getIs_hot()==11){//营业厅
            hotHolder.ivIcon.setImageResource(R.drawable.h_store_ticketh);
        }else if(hotBean.getIs_hot()==14){//积分换购
            hotHolder.ivIcon.setImageResource(R.drawable.h_store_integral);
        }else{
            hotHolder.ivIcon.setVisibility(View.GONE);
        }

        // One listener type is attached to four views and dispatches on the view id, so both the
        // picture and the like count open detail.
        createHotViewClickListener(hotHolder, hotHolder.tvAdd, i);
        createHotViewClickListener(hotHolder, hotHolder.tvShare, i);
        createHotViewClickListener(hotHolder, hotHolder.tvZan, i);
        createHotViewClickListener(hotHolder, hotHolder.ivPic, i);
        return convertView;
    }

    private void createHotViewClickListener(final HotHolder hotHolder, final View view, final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row's holder and index are stored in fields for the handlers below.
                mCurrentHotHolder=hotHolder;
                mCurrentHotItemPosition=position;
                switch (view.getId()) {
                    case R.id.iv_hot_pic:
                    case R.id.tv_hot_zan:
                        turnToGoodsDetail();
                        break;
                    case R.id.tv_hot_add:
                        // addGoods receives the product id here and separately reads the bean at
                        // mCurrentHotItemPosition, so it can update that bean's flag on success.
                        addGoods(mHotDatas.get(mCurrentHotItemPosition).getId());
                        break;
                    case R.id.tv_hot_share:
                        shareGoods();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Captures the id and name when the row is bound, so a tap opens the sort screen for the
     * category shown at the last bind.
     */
    private void createCategoryListener(View v, final int categoryId, final String categoryName){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, SortSaleActivity2.class);
                intent.putExtra("id",categoryId);
                intent.putExtra("title", categoryName);
                startActivity(intent);
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_top://向上滑动到顶部
                // Resets the wrapper's own scroll offset and selects the first row of the inner
                // list.
                ll_pullview.scrollTo(0,0);
                actualListView.setSelection(0);
				break;

			default:
				break;
		}
	}



    /**
     * Maps positions to sections by cumulative counts: 0 is the banner, below bCount+yCount is
     * business, then below +tCount topics, then below +hCount products. getItem and getItemId
     * return null and 0, since rows are built directly from the fragment's lists.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return totoalListViewCount;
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
        public View getView(int position, View convertView,ViewGroup parent) {
            // Position 0 is tested directly rather than compared with bCount, so the banner
            // section assumes bCount is 1.
            if(position==0){//活动页布局
                convertView = addActivitiesView(convertView);
            }else if(position<bCount+yCount){//营业厅
                convertView = addBusinessView(convertView);
            }else if(position<bCount+yCount+tCount){//专题分类
                convertView = addTopicView(convertView);
            }else if(position<bCount+yCount+tCount+hCount){//热销商品
                convertView = addHotView(convertView,position);
            }
            return convertView;
        }
    }

    private void turnToGoodsDetail() {
        // Reads the product chosen by the tap that just set mCurrentHotItemPosition.
        IndexHotBean hotBean = mHotDatas.get(mCurrentHotItemPosition);
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        if(hotBean.getFlage()==1){//已上架
            intent.putExtra("addgoods", false);
        }else{//未上架
            intent.putExtra("addgoods", true);
        }
        // The id is passed as a string extra, while addActivitiesView passes the banner's product
        // id as returned by getProductID.
        intent.putExtra("id", hotBean.getId()+"");
        startActivity(intent);
    }

    private void shareGoods() {
        IndexHotBean hotBean = mHotDatas.get(mCurrentHotItemPosition);

        String type = "product";
        // The dialog receives the store id, product id, name, 300x300 image, preview URL, and
        // price and rebate as strings, plus the type "product".
        final ChangePriceDialog mdialog =new ChangePriceDialog(mContext,mStoreId,hotBean.getId()+"",  hotBean.getProductName(),  hotBean.getProductImage_300_300(),hotBean.getPreviewUrl(),(hotBean.getProductPrice()+""), (hotBean.getRebates()+""),type, getFragmentManager());
        mdialog.setGiveupOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//取消
                // The cancel button only closes the dialog.
                mdialog.cancel();
            }
        });
        mdialog.show();
    }

    private void addGoods(int productId) {
        HashMap<String,String> hm=new HashMap<>();
        hm.put("productIds",String.valueOf(productId));
        // The bean is captured before the request, so the success handler updates this product
        // even if another row is tapped while the request is running.
        final IndexHotBean addedBean = mHotDatas.get(mCurrentHotItemPosition);
        OkHttpUtils.post(mContext, "/ProductServer/Product/AddProducts", hm, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if(response!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            // The flag is set to 1 and the list is redrawn, so this product's row
                            // hides "add" and shows "share".
                            addedBean.setFlage(1);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.showToast(mContext,"商品上架成功",0);
                        }else{
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * 刷新推荐商品
     */
    public static void setRefreshRecommendGoods() {
        // Only sets the flag and loads nothing here; the reload runs at the next onStart, or when
        // an instance whose view exists becomes visible.
        isRefreshForRecommand=true;
    }

    /**
     * These holders are cached in each row's tag, and getView's instanceof checks on that tag
     * decide whether a recycled row can be reused for a section.
     */
    class BannerHolder{
        private FrameLayout flBanner;
    }

    class BusinessHodler{
        private LinearLayout ll_buss_4g;
        private LinearLayout ll_buss_marketing;
        private LinearLayout ll_buss_business;
        private LinearLayout ll_buss_broadband;
        private LinearLayout ll_buss_broadbandquery;
        private LinearLayout ll_buss_moreactivities;
    }

    class TopicHolder{
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView img4;
    }

    /**
     * Filled once when a product row is inflated; addHotView rebinds every field on each call,
     * because a reused row may have shown another product.
     */
    class HotHolder {
        ImageView ivPic;
        ImageView ivIcon;
        TextView tvName;
        TextView tvPrice;
        TextView tvRebate;
        TextView tvZan;
        TextView tvShare;
        TextView tvAdd;
        RelativeLayout rlTitle;
        View topLine;
        View middleLine;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 before initValue so the product request replaces the list with the
        // first page; banners and topics reload as well.
        mPageIndex =1;
        initValue();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page at mPageIndex and appends it; a failure or an empty page leaves the
        // index unchanged, so the next pull-up tries the same page again.
        getTodayRecommedDatas(true);
    }
}
