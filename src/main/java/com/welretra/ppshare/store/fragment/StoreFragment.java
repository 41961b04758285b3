/*
 * Shows one store's goods in a two-per-row list under a header that carries store info, sort
 * buttons and a category drop-down, and loads the goods page by page from the server. onCreateView
 * registers with EventBus and resolves storeId, and initView wires the pull-to-refresh list, the
 * header and the adapter and then asks for the first page. Every reload goes through
 * getProductListTask, which builds its request from the shared fields sort, page, sequence,
 * lastMyShopTypeMenu and mHotId and from the recommend radio button. Its callback fills
 * myStoreGoods, which the adapter reads directly. Category menus post Messages to typeHandler,
 * which sets those fields before reloading, and store info is fetched again on every resume.
 */
package com.welretra.ppshare.store.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.demo.Laiwang;
import com.chinamobile.yunnan.task.AddPraiseTask;
import com.chinamobile.yunnan.util.Category;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.SubCategory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.EventBusTypes;
import com.welretra.comm.ListGroupAdapter;
import com.welretra.index.activity.SearchActivity2;
import com.welretra.ppshare.index.activity.StoreBusinessActivity;
import com.welretra.ppshare.store.bean.StoreGoodsBean;
import com.welretra.ppshare.store.bean.StoreInfoBean;
import com.welretra.ppshare.store.view.StoreGoodsNullView;
import com.welretra.ppshare.store.view.StoreGoodsView;
import com.welretra.store.activity.AddNewGoodsActivity2;
import com.welretra.store.activity.EditShopActivity;
import com.welretra.store.activity.ShoppingCartActivity;
import com.welretra.store.widget.GoodsTypeFilterDropMenu;
import com.welretra.util.DensityUtil;
import com.welretra.util.GlideImg;
import com.welretra.util.VPLog;
import com.welretra.widget.PraiseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak","InflateParams", "NewApi"})
public class StoreFragment extends Fragment implements View.OnClickListener {
	/**
	 * 日志表识
	 */
	protected static final String TAG = "StoreFragment";
	
    // Sent as the "sequence" parameter; onClick resets it to 0, and only the sales button sets it
    // to 1, while that button is selected.
    private int sequence = 0;

    ListView actualListView = null;
    // Reads myStoreGoods directly, so every change to that list must be followed by
    // notifyDataSetChanged.
    private MyListAdapter adapter = null;// 商品对象填充
                                         // 自定义的商品适配器对象
    private int sort = 6;
    // One-based page index. A pull-up increments it before the request, and any failed or empty
    // answer steps it back, never below 1; e.g. at page 3 a pull-up asks for 4, and if that fails
    // page returns to 3.
    private int page = 1; // 商品列表请求的分页码
    

    // Category picked in the drop-down. While it is set and not hot, every later request sends its
    // id as categoryId, including plain refreshes and sort changes, and it is handed to the menu
    // as the current choice.
    private Category lastMyShopTypeMenu = null; // 改动历史记录点击栏目
    
    // Set by message 228 and cleared by getMyshopList; the request builder does not read it.
    private SubCategory lastMyShopThirdMenu = null;
    
    // Holds the open drop-down; it is set to null on dismissal so that showCategory can tell open
    // from closed.
    public PopupWindow typeGoodMenu = null; // 用户点击的二级分类菜单
    public PopupWindow thirdGoodMenu = null; // 用户点击的三级分类菜单
    // The scroll listener and the list response close the menus only while this popup is showing.
    public PopupWindow pwGoodCtgLeftMenu = null; // 商品一级分类的下拉框。
    
    // Rebuilt from the cached "today_recomend_type" JSON each time the menu opens; it keeps its
    // previous value when the cache is empty.
    private ArrayList<Category> category = null; // 全局的分类
    
    // Inflated once in initView, added to the list, and refreshed by StoreInfoBean.updateHeader on
    // each store info response.
    private View header = null;
    
    private PullToRefreshListView ll_pullview;
    
    private TextView shop_selecter;
    
	private Context mContext;
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	// The chosen category's id when that category is hot, otherwise null; sent as "is_hot" on
	// every request, so the map may hold a null value.
	private String mHotId;

	AlertDialog.Builder mDialog;

	// Static so that other screens can set it; onResume then reloads page 1 and clears it through
	// clearCache.
	public static boolean isNeedRefreshMyGoods = false;
	public static boolean isNeedRefreshMyShop = false;
    
    private ImageView img_top;
    int viewStatus = 0;
    // A change of scroll state closes any open menu. The back-to-top button appears once the first
    // visible position is past 5, and the list header counts as position 0; e.g. firstVisibleItem
    // 6 shows it and 5 hides it.
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
			if(pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing())
            		dismissGoodsFilterDropMenu();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem <= 5) {
            	img_top.setVisibility(View.GONE);
            } else {
            	img_top.setVisibility(View.VISIBLE);
            }
		}
	};
	private AddPraiseTask addPraiseTask;

	/**
     * 点赞任务及进度框使用的Handler
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
        };
    };
    
    /**
     * 所有本类点击菜单都需要在此处添加异步处理事件触发
     */
    Handler typeHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // Any exception while handling a message shows the network timeout toast and dismisses
            // the progress dialog.
            try {
                switch (msg.what) {
                    // A SubCategory arrives in obj; page goes back to 1 so that the result
                    // replaces the list, and sort is set to 9 before the reload.
                    case 228: // 条件过滤菜单
                        if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
                        	dismissGoodsFilterDropMenu();
                        }
                        page = 1;
                        sort = 9;
                        SubCategory subc = ((SubCategory) msg.obj);
                        lastMyShopThirdMenu = subc;
                        getProductListTask(subc.subCategoryId);
                        break;
                    // Posted on timeout: a toast, then the progress dialog is closed.
                    case 0:
                        Toast.makeText(mConextActivity, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
                                .show();
                        stopAllTask();
                        break;
                    // A Category arrives in obj. A hot category reaches the server through is_hot,
                    // because getProductListTask leaves out categoryId when isHot is true; any
                    // other category reaches it through categoryId.
                    case 108: // 所属类别的分类菜单
                        if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
                        	dismissGoodsFilterDropMenu();
                        }
                        page = 1;
                        lastMyShopTypeMenu = (Category) msg.obj;
                        if(lastMyShopTypeMenu.isHot)
                        	mHotId = lastMyShopTypeMenu.categoryId;
                        else
                        	mHotId = null;
                        getProductListTask(lastMyShopTypeMenu.categoryId);
                        break;
                    // Only closes the shared progress dialog.
                    case 155:
                        stopAllTask();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mConextActivity, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        };
    };
    
    /**
     * 商品分类下拉选择器
     *
     * @param v
     *            点击的View
     */
    private void showCategory(TextView v) {
        // Works as a toggle: a tap while the menu is open closes it, and otherwise a new menu is
        // built from the cached categories, typeHandler and the last selection.
        try {

            if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
                // 取消
                typeGoodMenu.dismiss();
                typeGoodMenu = null;
            } else {// 显示
                String list = sharedPreferencesHelper.getStringValue("today_recomend_type");
                // With no cached string, category keeps whatever it held before, possibly null,
                // and is passed to the menu as is.
                if (list != null && list.length() > 0) {
                    try {
                        category = parseCategory(new JSONArray(list));
                    } catch (JSONException e) {

                    }
                }
                typeGoodMenu = new GoodsTypeFilterDropMenu(mConextActivity, typeHandler, lastMyShopTypeMenu, category);
                // The negative offsets place the popup 10dp to the left of and 5dp above the
                // anchor's lower-left corner.
                typeGoodMenu.showAsDropDown(v, -DensityUtil.dip2px(getActivity(), 10), -DensityUtil.dip2px(getActivity(), 5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭当前打开的分类菜单
     */
    public void dismissGoodsFilterDropMenu() {
        // Each menu is closed only if it is showing and is then nulled, so the next tap on the
        // selecter opens a fresh menu.
        if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
            typeGoodMenu.dismiss();
            typeGoodMenu = null;
        }
        if (thirdGoodMenu != null && thirdGoodMenu.isShowing()) {
        	thirdGoodMenu.dismiss();
            thirdGoodMenu = null;
        }
    }
    
    /**
     * 解析分类数组（字段 Id、Name、Pid），出错时返回 null
     */
    private ArrayList<Category> parseCategory(JSONArray ja) {
        // Any JSON error throws away the partial list and returns null, and showCategory then
        // stores that null in category.
        ArrayList<Category> list = null;
        try {
            list = new ArrayList<Category>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Category cg = new Category();
                cg.categoryId = jo.getString("Id");
                cg.categoryName = jo.getString("Name");
                cg.categoryParentId = jo.getString("Pid");
                // The sort id is filled with the same Id value as categoryId.
                cg.categorySortId = jo.getString("Id");

                JSONArray subja = new JSONArray();
                for (int j = 0; j < subja.length(); j++) {
                    jo = subja.getJSONObject(j);
                    SubCategory scg = new SubCategory();
                    scg.subCategoryId = jo.getString("Id");
                    scg.subCategoryName = jo.getString("Name");
                    scg.subCategoryParentId = jo.getString("Pid");
                    scg.subCategorySortId = "0";
                    cg.subcategory.add(scg);
                } // end for : 子分类
                list.add(cg);
            } // end for : 所有分类

        } catch (Exception e) {
            list = null;
        }
        return list;
    }
    
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myshop, container, false);
		mContext = getActivity();
        mConextActivity = getActivity();
        
        
		// EventBus throws if an object is registered twice, so unregistering first lets
		// onCreateView run again on a recreated view.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
        // storeId is public and may be set before the view is created; the saved own id is used
        // only when it is empty. The + "" turns a missing value into the text "null", and the
        // ownership checks append "" to both sides in the same way.
        if(TextUtils.isEmpty(storeId))
        	storeId = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("storeid") + "";

        // initView also sends the first product request and the first store info request.
        initView(v);
        
        return v;
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // Runs after the activity exists; it fetches categories only when none are cached.
        initValue();
        
    }

    public void clearCache() {
        isNeedRefreshMyGoods = false;
    }
    
    private FragmentActivity mConextActivity;

    private void getMyshopList() {
        // Resets sorting, paging and the third-level filter, then reloads.
        sort = 1;
        page = 1;
        lastMyShopThirdMenu = null;
        getProductListTask(null);
    }

    private void runGetSummaryTask() {
    }
    
    private void onShareShop() {
    	// Needs storeInfoBean from getSavedStoreInfo; a tap before the first store info response
    	// does nothing.
    	if(storeInfoBean != null){
    		String title = getString(R.string.MyShopActivity_welcome_start) + storeInfoBean.StoreName + getString(R.string.MyShopActivity_welcome_end);
			VpShareUtils.share(getActivity(), 
					getFragmentManager(),
					title, 
					mContext.getString(R.string.myshop_share_text), 
					storeInfoBean.StoreUrl, 
					null, 
					storeInfoBean.StoreLogo,
					true);
    	}
    }
    
    StoreInfoBean storeInfoBean;
    public String storeId;
    private String storeUrl, storeLogo, storeName;
    
    
    @Override
    public void onResume() {
    	super.onResume();
		VPLog.d("result", "onResume");
		// Another screen can set the static flag to force page 1 to reload here.
		if (isNeedRefreshMyGoods) {
			clearCache();
			page = 1;
			getProductListTask(null);
		}
    	// Store info is fetched again 800ms after each resume, so header changes made on other
    	// screens show up; on first display this follows the request already sent from initView.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getSavedStoreInfo();
			}
		}, 800);
    	
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        // Each cleanup step runs inside one try, so an exception skips the steps after it;
        // System.gc in finally runs either way.
        try {
        	EventBus.getDefault().unregister(this);
        	ShareSDK.unregisterPlatform(Laiwang.class);
        	ShareSDK.stopSDK(mConextActivity);
            unregisterForContextMenu(actualListView);
            stopAllTask();

            getResources().flushLayoutCache();
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
        super.onDestroy();
    }

    List<StoreGoodsBean> myStoreGoods;
    private RadioButton mSortTuijian, mSortTime, mSortSales, mSortPrice, mSortRebate;

	public StoreGoodsNullView storeGoodsNullView;

    private void stopAllTask() {
        // Closes the shared progress dialog; no request is cancelled.
        ProgressDialogOperate.dismissProgressDialog();
    }
    
    
    /**
     * 获取商品列表奥
     */
    @SuppressWarnings("unchecked")
	private void getProductListTask(String categoryid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sort", sort + "");
		params.put("pageindex", page + "");
        // Non-hot categories filter by categoryId; hot ones use is_hot below.
        if(lastMyShopTypeMenu != null && !lastMyShopTypeMenu.isHot)
        	params.put("categoryId", lastMyShopTypeMenu.categoryId);
		params.put("sequence", sequence + "");
        
        boolean isShowLoadingDialog = false;
        // Only first-page loads show the loading dialog, so pull-up paging runs without one.
        if(page == 1)
        	isShowLoadingDialog = true;
        params.put("is_hot", mHotId);
        
		String s;
		// is_red is "1" while the recommend button is checked and "0" otherwise.
		if (mSortTuijian.isChecked()) {
			s = "1";
		}else {
			s = "0";
		}
		if (s != null)
			params.put("is_red", s);
		
		params.put("storeid", storeId);
		
		OkHttpUtils.post(getActivity(), "/ProductServer/Product/GetStoreProductList", params, new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				// The refresh spinner stops before parsing, so it ends even if the body is
				// malformed.
				ll_pullview.onRefreshComplete();
	            if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
	            	dismissGoodsFilterDropMenu();
	            }
				// Page 1 replaces the list and later pages append; e.g. a pull-down with 40 goods
				// shown leaves only the new first page.
				if(page == 1) {
					myStoreGoods.clear();
				}
				try {
					TypeReference<NetResultBean<LinkedList<StoreGoodsBean>>> tf = new TypeReference<NetResultBean<LinkedList<StoreGoodsBean>>>() { };
					NetResultBean<LinkedList<StoreGoodsBean>> result = JSON.parseObject(response, tf);
					// A null Data makes addAll throw, and the catch below then steps the page
					// back.
					myStoreGoods.addAll(result.Data);
					// The one-key share event is posted only once the first page holds items, so
					// its listeners never run before any goods have arrived.
					if(page == 1 && result.Data.size() != 0) {//处理一键分享是否显示,防止加载还未过来时执行
						Message message = new Message();
						message.what = EventBusTypes.STORE_ONE_KEY_SHARE_SHOWING.getType();
						EventBus.getDefault().post(message);
					}
					// An empty or unsuccessful page shows the server message and steps page back,
					// so the next pull-up asks for the same page again; e.g. page 4 comes back
					// empty, page becomes 3, and the next pull-up asks for 4.
					if (result.Data != null && result.Data.size() != 0 && result.isSuccess()) {
						
					}else {
						result.showErrorMsg();
						page--;
						if (page < 1) {
							page = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					page--;
					if (page < 1)
						page = 1;
				}
				// Runs after failures too, so a list cleared for page 1 still redraws and shows
				// the empty-state header.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Call call, Exception e) {
				super.onError(call, e);
				ll_pullview.onRefreshComplete();
				// A network error leaves the list untouched and only undoes the page step.
				page--;
				if (page < 1)
					page = 1;
				
			}
			
		},isShowLoadingDialog);
    }
	
	// The order matters: initHeaderView must bind mSortTuijian and the header before any request,
	// and myStoreGoods must exist before getProductListTask, whose callback writes into it.
	private void initView(View v) {
        img_top = (ImageView) v.findViewById(R.id.img_top);
        img_top.setVisibility(View.GONE);
		img_top.setOnClickListener(clickListener);
		storeGoodsNullView = new StoreGoodsNullView(getActivity());
		tvTitleTextView = (TextView) 
				v.findViewById(R.id.tv_store_name);
		ImageView img_cart = (ImageView) v.findViewById(R.id.img_cart);
		img_cart.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
			}
		});
		ImageView go_search = (ImageView)v.findViewById(R.id.go_search);
		go_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			Intent intent = new Intent(mContext, SearchActivity2.class);
    			intent.putExtra("tag_search_all", false);
    			startActivity(intent);
			}
		});
        ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_fragshop_good_list);
        // BOTH lets pull-down reload page 1 and pull-up load the next page.
        ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mConextActivity);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.orange_yphshop_header, null);
        initHeaderView(header);
        getSavedStoreInfo();
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // 商品组商品
                    page = 1;
                    getProductListTask(null);
                } catch (Exception ex) {
                    Log.i("storedev", "异常：" + ex.toString());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    page++;
                    getProductListTask(null);
                } catch (Exception ex) {
                    Log.i(TAG, "异常：" + ex.toString());
                    ex.printStackTrace();
                }
            }
        });
        actualListView = ll_pullview.getRefreshableView();
        // The header is added before setAdapter, which older platform versions require.
        actualListView.addHeaderView(header);
        // Paired with unregisterForContextMenu in onDestroy.
        registerForContextMenu(actualListView);
        myStoreGoods = new LinkedList<StoreGoodsBean>();
        adapter = new MyListAdapter(getActivity());
        actualListView.setAdapter(adapter);
        actualListView.setFocusable(false);
        actualListView.setOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();
        clearCache();
        getProductListTask(null);
        
    }
	TextView tvTitleTextView;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_top:
	        	// Resets both the pull-to-refresh container and the inner list so the view returns
	        	// fully to the top.
	        	ll_pullview.scrollTo(0,  0);
	        	actualListView.setSelection(0);
				break;

			case R.id.img_shop_good_favour:
				// A new praise task starts only while addPraiseTask is null. The clicked view's
				// tag must hold the goods id string, since it is cast and passed as the task's
				// only parameter.
				if (addPraiseTask == null) {
	                if (!ProgressDialogOperate.isShowing()) {
	                    ProgressDialogOperate.showProgressDialog(mConextActivity, handler);
	                }
	                
	                String id = (String) v.getTag();
	                addPraiseTask = new AddPraiseTask(mConextActivity, handler);
	                String[] params = { id };
	                addPraiseTask.execute(params);
				}
				break;
			case R.id.ll_ownerinfo:
				Intent intentEditShop = new Intent(mConextActivity, EditShopActivity.class);
				startActivity(intentEditShop);
				break;
			case R.id.ll_header_add:
				Intent intent = new Intent(mConextActivity, AddNewGoodsActivity2.class);
	            // SINGLE_TOP reuses the add-goods screen if it is already on top; the extras give
	            // the add mode and the target store.
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            intent.putExtra("addgoods", 2);
	            intent.putExtra("storeId", storeId);
	            startActivity(intent);
				break;
			case R.id.ll_header_shareshop:
				onShareShop();
				break;

			default:
				break;
			}
		} 

	};
	
	private void initHeaderView(View header){
        try {
                ImageView headerLogo = (ImageView) header.findViewById(R.id.user_header);
    			GlideImg.load(getActivity(), headerLogo, storeLogo);
                headerLogo.setOnClickListener(new View.OnClickListener() {
                    
                    @SuppressWarnings("deprecation")
    				@Override
                    public void onClick(View v) {

        				String myStoreid = sharedPreferencesHelper.getStringValue("storeid") + "";
        				// Only the owner's store opens the edit screen: the ids match, or storeId
        				// is empty.
        				if (myStoreid.equals(storeId + "") || TextUtils.isEmpty(storeId)) {
        					Intent intentEditShop = new Intent(mConextActivity, EditShopActivity.class);
        					startActivity(intentEditShop);
        				}
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
        header.findViewById(R.id.shop_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            Intent intent = new Intent(mConextActivity, AddNewGoodsActivity2.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            intent.putExtra("addgoods", 2);
	            intent.putExtra("storeId", storeId);
	            startActivity(intent);
			}
		});

        // When the stored IsDirectSaler value is "5", the add-goods button is hidden.
        String IsDirectSaler = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("IsDirectSaler");
        if ("5".equals(IsDirectSaler)) {
            header.findViewById(R.id.shop_add).setVisibility(View.GONE);
        }
        shop_selecter = (TextView) header.findViewById(R.id.shop_selecter);
        header.findViewById(R.id.shop_selecter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategory((TextView) v);
			}
		});
        
        // share
        header.findViewById(R.id.shop_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShareShop();
			}
		});
		header.findViewById(R.id.shop_qr_code).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StoreBusinessActivity.class);
				startActivity(intent);
			}
		});

        mSortTuijian = (RadioButton) header.findViewById(R.id.sort_tuijian);
        mSortTime = (RadioButton) header.findViewById(R.id.sort_new);
        mSortSales = (RadioButton) header.findViewById(R.id.sort_sales);
        mSortPrice = (RadioButton) header.findViewById(R.id.sort_price);
        mSortRebate = (RadioButton) header.findViewById(R.id.sort_rebate);

        mSortTuijian.setOnClickListener(this);
        mSortTime.setOnClickListener(this);
        mSortSales.setOnClickListener(this);
        mSortPrice.setOnClickListener(this);
        mSortRebate.setOnClickListener(this);

        
        String myStoreid = sharedPreferencesHelper.getStringValue("storeid") + "";
        // For another user's store, the owner button group and its divider are collapsed to zero
        // height. Otherwise storeId is set to the own id and the praise view is hidden.
        if (!myStoreid.equals(storeId + "") && !TextUtils.isEmpty(storeId)){
        	header.findViewById(R.id.top_button_groups).getLayoutParams().height = 0;
        	header.findViewById(R.id.store_divier_line).getLayoutParams().height = 0;
        }else {
        	storeId = myStoreid;
            PraiseView tv_store_praise = (PraiseView) header.findViewById(R.id.tv_store_praise);
            tv_store_praise.setVisibility(View.INVISIBLE);
		}
    }
	
	private void getSavedStoreInfo() {
		// Applies the result to the header and keeps it for sharing; any failure, such as a null
		// Data, leaves the earlier info in place.
		StoreInfoBean.getStoreInfo(getActivity(), storeId, new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				VPLog.d("result_store", "" + response);
				try {
					TypeReference<NetResultBean<StoreInfoBean>> tf = new TypeReference<NetResultBean<StoreInfoBean>>() { };
					NetResultBean<StoreInfoBean> result = JSON.parseObject(response, tf);
					result.Data.updateHeader(header);
					storeInfoBean = result.Data;
					//判断是否为不是自己的店铺标题显示正确
					String myStoreid = SharedPreferencesHelper.getInstance(getActivity()).getStringValue("storeid") + "";
					// The title is set from the response only for another user's store.
					if(!(myStoreid + "").equals(storeId)){
						tvTitleTextView.setText(result.Data.StoreName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * 初始化数据
     */
    private void initValue() {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mConextActivity);
        String list = sharedPreferencesHelper.getStringValue("today_recomend_type");
        // The category request is sent only when no category list is cached; showCategory reads
        // that cache.
        if (TextUtils.isEmpty(list) || list.length() == 0)
            runGetCategorTask();
    }
    
    /**
     * 开始今日推荐数据
     */
    private void runGetCategorTask() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("showself", "0");
        hm.put("showref", "0");
        OkHttpUtils.post(getActivity(), "/ProductServer/Product/GetCategory", hm, new StringCallback() {

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
					try {
						JSONObject value = new JSONObject(response);
						// The cache is written only when ResultCode is "1000" and Data is neither
						// empty nor the text "null"; the whole response and the Data array are
						// stored under separate keys.
						if(value.getString("ResultCode").equals("1000")){
							if (!value.getString("Data").equalsIgnoreCase("null")
									&& value.getString("Data").length() > 0) {
								sharedPreferencesHelper.putStringValue("today_recomend_list", value.toString());

								JSONArray categoryJsonArray = value.getJSONArray("Data");
								sharedPreferencesHelper.putStringValue("today_recomend_type",
										categoryJsonArray.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                
			}
        	
        });

    }
    
    // Delivered on the main thread, so the adapter can be notified directly.
    @Subscribe( threadMode = ThreadMode.MAIN)
    public void onEventMore(Message msg){
    	//如果是刷新当前显示的商品
    	if(msg.what == EventBusTypes.REFRESH_STORE_GOODS.getType()){
    		try {
    			String myStoreid = sharedPreferencesHelper.getStringValue("storeid") + "";
    			//刷新当前商品
    			StoreGoodsBean bean = (StoreGoodsBean) msg.obj;
    			//判断当前店铺是否是自己店铺,是否为空
    			if (myStoreid.equals(storeId + "") || TextUtils.isEmpty(storeId)){
    				// remove relies on StoreGoodsBean equality, so only an equal bean in the list
    				// is dropped, and only while the shown store is the user's own.
    				myStoreGoods.remove(bean);
    				adapter.notifyDataSetChanged();
    			}
			} catch (Exception e) {
			}
    	}
    }

	@Override
	public void onClick(View v) {
		// Every sort tap first resets sort, sequence and page, so the recommend button keeps sort
		// 0 and differs only through is_red.
		sort = 0;
		sequence = 0;
		page = 1;
		switch (v.getId()) {
		case R.id.sort_tuijian:
			getProductListTask(null);
			break;
		case R.id.sort_new:
			sort = 6;
			getProductListTask(null);
			break;
		case R.id.sort_sales:
			sort = 2;
			// Each tap flips the selected state: the first tap selects it and sends sequence 1,
			// and the second clears it and sends 0.
			mSortSales.setSelected(!mSortSales.isSelected());
			sequence = (!mSortSales.isSelected()) ? 0 : 1;
			getProductListTask(null);
			break;
		case R.id.sort_price:
			sort = 7;
			getProductListTask(null);
			break;
		case R.id.sort_rebate:
			sort = 8;
			getProductListTask(null);
			break;

		default:
			break;
		}
	}
	
	private class MyListAdapter extends ListGroupAdapter implements View.OnClickListener
    {
		MyListAdapter(Context context) {
			mContext = context;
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
		public int getRow(int section) {
			// Two goods per row, rounded up; e.g. 5 goods give 3 rows.
			return myStoreGoods == null ? 0 : ((myStoreGoods.size() + 1) / 2);
		}

    	@Override
    	public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent){

    		if (convertView == null) {
    			convertView = LayoutInflater.from(mContext).inflate(R.layout.rrshare_store_item_layout, null);
    		}
    		StoreGoodsView left = (StoreGoodsView) convertView.findViewById(R.id.left_goods);
    		StoreGoodsView right = (StoreGoodsView) convertView.findViewById(R.id.right_goods);
			// Row r shows goods 2r and 2r+1.
			StoreGoodsBean leftBean = myStoreGoods.get(indexPath.row * 2);
			left.updateView(leftBean);
			// With an odd count the right cell is hidden but keeps its space; e.g. with 5 goods,
			// row 2 shows index 4 and hides the right cell.
			if (myStoreGoods.size() <= (indexPath.row * 2 + 1)){
				right.setVisibility(View.INVISIBLE);
			}else {
				StoreGoodsBean rithBean = myStoreGoods.get(indexPath.row * 2 + 1);
				right.setVisibility(View.VISIBLE);
				right.updateView(rithBean);
			}
			return convertView;
    	}

    	//重载父类的内部类 ListGroupAdapter
    	@Override
        public boolean isGroupHeaderForSection(int section) {         
            // The group header appears only when the list has no rows, and it then serves as the
            // empty-state view.
            return section==0 && getRow(0) == 0;
        }

		@Override
		public View getHeaderView(int position, int section, View convertView,
				ViewGroup parent) {
			String str = "";
			// The empty message depends on the recommend button, and one storeGoodsNullView
			// instance is reused each time.
			if(mSortTuijian.isChecked())
	   			 str = "暂无推荐商品\n请在已上架的商品列表中添加";
			else
	   			 str = "暂无商品\n请去补货";
			storeGoodsNullView.tvRemind.setText(str);
			return storeGoodsNullView;
		}

		@Override
		public void onClick(View v) {
			
		}
		
    }
}
