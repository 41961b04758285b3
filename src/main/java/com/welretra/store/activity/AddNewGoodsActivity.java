/*
 * Lets a store owner page through a product library, filter it by brand, category, merchant, goods
 * type or search text, sort it, tick products and submit their ids to be added. When the
 * "addgoods" extra is not 2, it instead returns the "jsongoods" list with result code 3. Each
 * library request passes getProductLibraryTask a positional array: 0 store, 1 page, 2 brand, 3
 * category, 4 search text, 5 sort key, 6 direction, 7 merchant, 8 goods type. Replies arrive on
 * handler, keyed by what. freshfrom records which filter built the list so paging and reloads
 * rebuild it, and markCheckStatue holds the ticked ids.
 */
package com.welretra.store.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.activity.RecommendFragment;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GetBusinessTask;
import com.chinamobile.yunnan.task.GetCategoryTask;
import com.chinamobile.yunnan.task.GetMerchantTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.task.getProductLibraryTask;
import com.chinamobile.yunnan.util.Business;
import com.chinamobile.yunnan.util.Category;
import com.chinamobile.yunnan.util.Merchant;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.SubCategory;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.comm.Contents;
import com.welretra.comm.RebateUtils;
import com.welretra.index.activity.GoodsHotType;
import com.welretra.store.fragment.MyShopFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AddNewGoodsActivity extends BaseActivity {

    private String TAG = AddNewGoodsActivity.class.getSimpleName();
    /**
     * 默认排序
     */
    private int priceCurrSequence = 1;
    // Each sort button keeps its own direction. The first click gives 1, and later clicks
    // alternate 0 and 1, because the matching click-state flag starts false and is flipped on
    // every click. The click handler copies the chosen value into sequence.
    private int rebateCurrSequence = 1;
    private int salenumCurrSequence = 1;
    private int stockCurrSequence = 1;
    // Toggle flags behind the per-button directions: true means the last click on that button
    // produced direction 1, so the next click on it will produce 0.
    private boolean clickPriceState = false;
    private boolean clickRebateState = false;
    private boolean clickSaleNumState = false;
    private boolean clickStockState = false;

    private boolean clickPriceSwift = false;
    private boolean clickRebateSwift = false;
    private boolean clickSaleNumSwift = false;
    private boolean clickStockSwift = false;

    private boolean clickPriceLastState = false;
    private boolean clickRebateLastState = false;
    private boolean clickSaleNumLastState = false;
    private boolean clickStockLastState = false;

    // Shared sort direction, sent as parameter 6 and read when picking the arrow drawable: 0
    // selects the down arrow and any other value the up arrow. It must be set before
    // setFilterTextViewState2 or setTextColor runs.
    private int sequence = 1;

    private TextView tvTopTitle = null;
    private LinearLayout ll_back;
    private LinearLayout ivSearch = null;
    private RelativeLayout topSearchBar = null;
    private EditText etSearchText = null;
    private ImageView ivSearchClear = null;
    // True while the search bar replaces the title; the back arrow and the search icon both branch
    // on it.
    private boolean isTopSearchBarShown = false;

    // Read once from shared preferences in initValue and sent as parameter 0 of every library
    // request.
    private int storeId = 0;
    // Value of the "addgoods" extra. Equal to FRESH_FROM_BUSINESS (2), it selects library
    // browsing; any other value selects the mode that edits and returns the passed-in jsongoods
    // list.
    private int item = 0;
    private PullToRefreshListView ll_pullview;
    private LinearLayout ll_null_goods;
    private Toast toast;
    // One-based page index sent as parameter 1. Each new filter or sort resets it to 1, and each
    // pull-up adds 1 before the request is built, so the third pull after a reset asks for page 4.
    private int page = 1;
    // pop_index is the position dropped from allJsonArray when the list is rebuilt after an add;
    // onActivityResult copies pop_index_for_addbackground into it when a positive add_goods_id
    // comes back.
    private int pop_index = 0, pop_index_for_addbackground = 0;
    public String productId = null;
    private MyGridAdapter adapter = null;

    CheckBox cb_all;
    TextView bt_points, tv_pay_actual;
    private CheckBox btStock = null;
    private CheckBox btRebates = null;
    private CheckBox btPrice = null;
    private CheckBox btSales = null;
    private Button btCategory = null;
    private Button btBrand = null;
    private Button btMerchant = null;

    private String categoryParentName = null;
    private String busParentName = null;

    // Products from the jsongoods extra in the returning mode. Confirm sends them back as
    // {"product":[...]}, or in library mode joins their ids. Case 74 empties it.
    private List<JSONObject> listjson = new ArrayList<JSONObject>();
    // The rows on screen. MyGridAdapter reads this field directly, so each replacement of the
    // array has to be followed by notifyDataSetChanged, or the list keeps drawing the old count.
    private JSONArray allJsonArray = new JSONArray();

    private ListView listview_pars = null;
    private ListView listview_son = null;
    private ListView list_show = null;
    private CatgFMenuListAdapter catgFlistAdp = null;
    private BusinessFMenuListAdapter busFlistAdp = null;
    private MerchantListAdapter merAdp = null;
    private LinearLayout lay_menu_bg = null;
    private LinearLayout lay_menu = null;
    // Current filter ids: busifmenu_select fills slot 2, catgfmenu_select or smenu_select slot 3,
    // and all_goods_select slot 8. A null value leaves its slot empty in the request.
    private String busifmenu_select = null;
    private String catgfmenu_select = null;
    private String smenu_select = null;
    private String all_goods_select = null;
    private String merchantId = null;
    // True while the matching drop-down is open. When brand, category or merchant data arrives,
    // the handler expands that menu only if its flag is already set.
    private boolean busiBTselect = false;
    private boolean catgBTselect = false;
    private boolean merchBTselect = false;
    private ArrayList<Business> business = null;
    private ArrayList<Category> category = null;
    private ArrayList<Merchant> merchant = null;
    private ArrayList<GoodsHotType> mPointsConditionDatas;
    // Which filter built the current list. Pull-up paging, the reload after a successful add and
    // onActivityResult each switch on it to rebuild matching parameters for the next request.
    private int freshfrom = FRESH_FROM_DEFAULT;
    private String searchText = null;
    // Sort key of the last sort click, replayed as parameter 5 by buildRefreshParmsFromType: 1
    // stock, 2 rebate, 3 price, 4 sales.
    private int mSort = 0;
    // Set when position 0 of a category menu was picked. The parameter builders then send the
    // parent id, or only the brand, instead of smenu_select.
    private boolean secdall = false;
    // Set after a successful add. Back, the back arrow and onDestroy then ask the shop shelf to
    // refresh, and clear the flag so it is asked only once.
    private boolean addgoodSuc = false;

    MenuAdapter menuAdapter;

    private AddProductsTask addProductsTask = null;
    private GetBusinessTask getBusinessTask = null;
    private GetCategoryTask getCategoryTask = null;
    private GetMerchantTask getMerchantTask = null;
    private getProductLibraryTask getProductLibraryTask_ = null;
    private Button btn_add;

    // Values of freshfrom. FRESH_FROM_BUSINESS also serves as the "addgoods" extra value that
    // switches the screen into library mode.
    private static final int FRESH_FROM_DEFAULT = 1;
    private static final int FRESH_FROM_BUSINESS = 2;
    private static final int FRESH_FROM_CATEGORY = 3;
    private static final int FRESH_FROM_SEARCH = 4;
    private static final int FRESH_FROM_Type = 5;
    private static final int FRESH_FROM_MERCHANT = 6;
    // Request code that onActivityResult reacts to; other codes are ignored.
    private static final int RESULT_ADD_GOODS = 1;

    // Last scroll state reported by scrollListener.
    int viewStatus = 0;
    ListView actualGridView = null;
    protected Context mContext = null;
    private SharedPreferencesHelper sharedPreferencesHelper;

    // Ticked products keyed by product id. Only true values are ever stored, so the map size is
    // the count in tv_pay_actual and its keys are exactly the ids onAddGoods submits.
    private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();
    // Fallback tick state for rows whose id is not in markCheckStatue. It follows the select-all
    // box and is cleared whenever a single row is unticked.
    private boolean chChoiseChecked = false;
    private String addProIDs = null;

    // The launching intent. initValue reads its extras, and in returning mode it is reused as the
    // result intent.
    private Intent cbintent;

    // 列表的滚动监听器
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the state is kept; onScroll does nothing.
            viewStatus = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

    };

    // Raised while a row untick forces cb_all off, so that cb_all's listener returns early instead
    // of clearing every other tick.
    private boolean isAllNotChecked = false;

    /**
     * 处理跳转事件
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        public void onClick(View v) {
            // Dispatches all clicks of the screen's buttons, tabs and backdrop by view id.
            switch (v.getId()) {
            // Tapping the title bar or the dimmed backdrop closes every open menu.
            case R.id.lay_topbar:
            case R.id.lay_menu_bg:
                drawbackAllMenu();
                break;
            case R.id.tv_bottom_confirm:
                // Confirm acts only when no drop-down is open and listjson holds something;
                // otherwise it just closes the menus.
                if ((busiBTselect == false) && (catgBTselect == false)
                        && (merchBTselect == false) && (listjson.size() != 0)) {
                    // In library mode, the ids of listjson are joined with commas and no trailing
                    // comma, e.g. ids 5, 8 and 9 give "5,8,9". An element without "id" is skipped
                    // but still gets its separator.
                    if (AddNewGoodsActivity.FRESH_FROM_BUSINESS == item) {
                        int allidsize = listjson.size();
                        String ids = "";
                        for (int i = 0; i < allidsize; i++) {
                            try {
                                ids += listjson.get(i).getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (i != allidsize - 1) {
                                ids += ",";
                            }
                        }
                        // A non-null task means an add is still running, so a second tap starts
                        // nothing until 124, 125 or stopAllTask clears it.
                        if (addProductsTask == null) {
                            ProgressDialogOperate.showProgressDialog(
                                    AddNewGoodsActivity.this, handler);
                            addProductsTask = new AddProductsTask(
                                    AddNewGoodsActivity.this, handler);
                            String[] params = { ids };
                            addProductsTask.execute(params);
                        }
                    } else {
                        try {
                            JSONObject jsonobject = new JSONObject();
                            JSONArray jsonarray = new JSONArray();
                            for (int i = 0; i < listjson.size(); i++) {
                                jsonarray.put(listjson.get(i));
                            }
                            jsonobject.put("product", jsonarray);
                            // The list is wrapped in the same {"product":[...]} shape that
                            // initValue reads from the jsongoods extra, so the caller can pass it
                            // straight back in.
                            cbintent.putExtra("jsongoods",
                                    jsonobject.toString());
                            setResult(3, cbintent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    drawbackAllMenu();
                }
                break;
            // Each sort button closes the menus, flips its own direction, publishes it in
            // sequence, restyles the buttons and reloads page 1 with its key. Sales uses key 4.
            case R.id.sort_sales:
                drawbackAllMenu();
                if (clickSaleNumState) {
                    salenumCurrSequence = 0;
                    clickSaleNumState = false;
                } else {
                    salenumCurrSequence = 1;
                    clickSaleNumState = true;
                }

                // sequence has to be assigned before setFilterTextViewState2, because that method
                // picks the arrow from it.
                sequence = salenumCurrSequence;

                clickPriceSwift = true;
                clickRebateSwift = true;
                clickSaleNumSwift = false;
                clickStockSwift = true;

                setFilterTextViewState2(v.getId()); // 更新自身样式
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                // Key 4 goes out as parameter 5. The reload also resets page to 1 and switches
                // freshfrom to FRESH_FROM_Type, so later pages keep this sort.
                getProductLibraryBySort(4);
                break;
            // Rebate sort, key 2; the button is hidden when Contents.hideRebate is set.
            case R.id.sort_rebate:
                drawbackAllMenu();

                if (clickRebateState) {
                    rebateCurrSequence = 0;
                    clickRebateState = false;
                } else {
                    rebateCurrSequence = 1;
                    clickRebateState = true;
                }

                sequence = rebateCurrSequence;

                clickPriceSwift = true;
                clickRebateSwift = false;
                clickSaleNumSwift = true;
                clickStockSwift = true;

                setFilterTextViewState2(v.getId()); // 更新自身样式
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                getProductLibraryBySort(2);
                break;
            // Price sort, key 3, with the same flip-then-reload order as the other sort buttons.
            case R.id.sort_price:
                drawbackAllMenu();
                if (clickPriceState) {
                    priceCurrSequence = 0;
                    clickPriceState = false;
                } else {
                    priceCurrSequence = 1;
                    clickPriceState = true;
                }

                sequence = priceCurrSequence;

                clickPriceSwift = false;
                clickRebateSwift = true;
                clickSaleNumSwift = true;
                clickStockSwift = true;

                setFilterTextViewState2(v.getId()); // 更新自身样式
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                getProductLibraryBySort(3);
                break;
            // Stock sort, key 1; it also records the previous toggle state before flipping it.
            case R.id.sort_stock:
                drawbackAllMenu();

                clickStockLastState = clickStockState;
                if (clickStockState) {
                    stockCurrSequence = 0;
                    clickStockState = false;
                } else {
                    stockCurrSequence = 1;
                    clickStockState = true;
                }

                sequence = stockCurrSequence;

                clickPriceSwift = true;
                clickRebateSwift = true;
                clickSaleNumSwift = true;
                clickStockSwift = false;

                setFilterTextViewState2(v.getId()); // 更新自身样式
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                getProductLibraryBySort(1);
                break;
            // Adds the ticked products through onBuy and onAddGoods.
            case R.id.btn_add:
                onBuy();
                break;
            // Toggles the goods-type menu; allGoodsSelect tells whether it is open.
            case R.id.bt_points:
                setTextColor(v.getId());
                if (allGoodsSelect == false)
                    expandAllGoodsMenu();
                else
                    drawbackAllMenu();
                break;
            // Resets the three filter labels and closes the other menus, then toggles the category
            // menu. If no categories are loaded, it only requests them, and because catgBTselect
            // is still false, case 72 then stores the list without opening the menu; the next tap
            // opens it.
            case R.id.bt_category:
                // 分类
                setTextColor(v.getId());
                btBrand.setText(R.string.CkGoods_title_brand);
                btCategory.setText(R.string.CkGoods_title_type);
                btMerchant.setText(R.string.CkGoods_title_merchant);
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                else {
                    if ((category == null) || (category.size() <= 0)) {
                        getCategoryInitValue();
                    } else {
                        expandCatgMenu();
                    }
                }
                break;
            // Brand tab, with the same pattern: it loads the brands if business is empty, and
            // otherwise opens list_show with them.
            case R.id.bt_brand:
                // 品牌
                setTextColor(v.getId());
                btBrand.setText(R.string.CkGoods_title_brand);
                btCategory.setText(R.string.CkGoods_title_type);
                btMerchant.setText(R.string.CkGoods_title_merchant);

                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                if (busiBTselect == true)
                    drawbackBusinessBT();
                else {
                    if ((business == null) || (business.size() <= 0)) {
                        getBusinessInitValue();
                    } else {
                        expendBusMenu();
                    }
                }
                break;
            // Merchant tab, with the same pattern, loading through GetMerchantTask and opening
            // with expandMerchant.
            case R.id.bt_merchant:
                setTextColor(v.getId());
                btBrand.setText(R.string.CkGoods_title_brand);
                btCategory.setText(R.string.CkGoods_title_type);
                btMerchant.setText(R.string.CkGoods_title_merchant);
                if (busiBTselect == true)
                    drawbackBusinessBT();
                if (catgBTselect == true)
                    drawbackCategoryBT();
                if (merchBTselect == true)
                    drawbackMerchantBT();
                else {
                    if ((merchant == null) || (merchant.size() <= 0)) {
                        getMerchantInitValue();
                    } else {
                        expandMerchant();
                    }
                }
                break;
            // With the search bar open, back clears the text and reruns the search with empty text
            // before hiding the bar. Otherwise it leaves the screen, first flagging the shelf for
            // refresh if something was added.
            case R.id.ll_back:
                if (isTopSearchBarShown) {
                    String text_null = "";
                    etSearchText.setText(text_null);
                    searchProduct();
                    hideTopSearchBar();
                } else {
                    // 添加商品完成后，点返回，刷新商城货架
                    if (addgoodSuc) {
                        MyShopFragment.setRefreshGoods();
                        addgoodSuc = false;
                    }
                    finish();
                }
                break;
            // Clearing the text also reruns the search, so the list goes back to the unfiltered
            // search result right away.
            case R.id.img_search_clear:
                String text = "";
                etSearchText.setText(text);
                searchProduct();
                break;
            // The first tap only reveals the bar; a tap while the bar is shown runs the search.
            case R.id.img_search:
                if (isTopSearchBarShown) {
                    searchProduct();
                } else {
                    showTopSearchBar();
                }
                break;
            default:
                break;
            }
        }
    };

    // True while the goods-type menu is open; onBackPressed closes the menus instead of leaving
    // while it is set.
    public boolean allGoodsSelect = false;

    // Receives the result of every task, with what as the kind and obj carrying the response as
    // JSON text. The progress dialog is dismissed first for every message. Any exception while
    // handling it shows the timeout toast and cancels all tasks.
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg.what=" + msg.what);
            ProgressDialogOperate.dismissProgressDialog();
            try {
                JSONObject jsonObject = null;
                // obj is parsed only when present; cases 0, 155 and the default do not read it.
                if (null != msg.obj) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {

                // Code 0, a network timeout: running tasks are cancelled so that no late result
                // lands on the screen.
                case 0:
                    toast.setText(getString(R.string.common_network_timeout));
                    toast.show();
                    stopAllTask();
                    break;

                // Code 18: page 1 replaces the list with the "product" array, later pages append
                // to it, and an empty array leaves it as it was. No redraw is requested here.
                case 18:
                    JSONArray array = jsonObject.getJSONArray("product");
                    if (array.length() != 0) {
                        if (1 == page) {
                            allJsonArray = array;
                        } else {
                            int arraylength = array.length();
                            if (arraylength > 0) {
                                for (int i = 0; i < arraylength; i++)
                                    allJsonArray.put(array.getJSONObject(i));
                            }
                        }
                    }

                    break;

                // Code 70, brand list: it replaces business and opens the menu only if the brand
                // tab is marked open.
                case 70:
                    // 品牌类表
                    Log.i("zhaohui", "busiBTselect = " + busiBTselect);
                    business = parseBusiness(jsonObject);
                    if (busiBTselect) {
                        expendBusMenu();
                    }
                    break;

                // Code 72, category list, handled like the brand list.
                case 72:
                    // 分类类表
                    Log.i("zhaohui", "catgBTselect = " + catgBTselect);
                    category = parseCategory(jsonObject);
                    if (catgBTselect) {
                        expandCatgMenu();
                    }
                    break;

                /***
                 * 商品库
                 */
                case 74:
                    // Code 74, a fresh result: listjson and the displayed list are reset, then
                    // replaced by "Data" unless it is the text "null" or empty. When nothing comes
                    // back, the empty-goods view takes the list's place.
                    try {
                        listjson.clear();
                        allJsonArray = new JSONArray();
                        if (!jsonObject.getString("Data").equalsIgnoreCase(
                                "null") && jsonObject.getString("Data").length() > 0) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            allJsonArray = ja;
                        }

                        // After a fresh list the next pull-up asks for page 2.
                        page = 1;
                        if (allJsonArray.length() == 0) {
                            ll_null_goods.setVisibility(View.VISIBLE);
                            ll_pullview.setVisibility(View.GONE);
                        } else {
                            ll_null_goods.setVisibility(View.GONE);
                            ll_pullview.setVisibility(View.VISIBLE);
                        }

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lihe", "yichang :" + e.toString());
                        toast.setText(getString(R.string.common_network_timeout));
                        toast.show();
                    }
                    break;
                // Code 76, a further page. If it is empty, a running refresh stops with a
                // no-more-goods toast. Otherwise each item is appended unless its JSON text
                // already occurs inside the whole list's text, e.g. an item identical to row 3 is
                // skipped.
                case 76:
                    try {
                        JSONArray j = new JSONArray();
                        if (!jsonObject.getString("Data").equalsIgnoreCase(
                                "null") && jsonObject.getString("Data").length() > 0) {
                            j = jsonObject.getJSONArray("Data");
                        }
                        Log.i(TAG, "REFRASH_PRODUCT_LIBRARY_SUCCESSj.length()"
                                + j.length());
                        if (j.length() == 0) {
                            if (ll_pullview.isRefreshing()) {
                                ll_pullview.onRefreshComplete();
                                toast.setText(getString(R.string.addgoods_nomore_goods));
                                toast.show();
                            }
                            adapter.notifyDataSetChanged();
                        } else if (j.length() > 0) {
                            // index starts at the current length, so put(index, …) appends the new
                            // items in order without leaving gaps.
                            int index = allJsonArray.length();
                            for (int i = 0; i < j.length(); i++) {
                                if (allJsonArray.toString().contains(
                                        j.get(i).toString())) {
                                    continue;
                                } else {
                                    allJsonArray.put(index, j.get(i));
                                    index++;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            ll_pullview.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lihe", "这是咋啦？");
                        toast.setText(e.getMessage());
                        toast.show();
                    }
                    break;
                // Code 75, failed first page: page goes back to 1 so the next pull asks for page
                // 2.
                case 75:
                    page = 1;
                    toast.setText(getString(R.string.common_network_timeout));
                    toast.show();
                    ll_pullview.onRefreshComplete();
                    break;
                // Code 77, failed further page: only the refresh spinner is stopped, and page
                // keeps the value it was raised to.
                case 77:
                    ll_pullview.onRefreshComplete();
                    toast.setText(getString(R.string.common_network_timeout));
                    toast.show();
                    break;
                // 添加商品
                case 124:
                    // Code 124, add succeeded. The shelf and recommend pages are flagged, the
                    // current filter's parameters are rebuilt with the current page, the row at
                    // pop_index is dropped, the query is sent again, the server "Message" is shown
                    // and every tick is cleared.
                    addgoodSuc = true;
                    addProductsTask = null;
                    String[] par = null;

                    // 刷新其它页面
                    RecommendFragment.setRefreshRecommendGoods();
                    MyShopFragment.setRefreshGoods();

                    Log.i("zhaohui", "freshfrom = " + freshfrom);
                    // Same freshfrom switch as pull-up paging and onActivityResult; a new filter
                    // mode has to be added to all three places.
                    switch (freshfrom) {
                    case FRESH_FROM_DEFAULT:
                        par = new String[8];
                        par[0] = String.valueOf(storeId);
                        par[1] = String.valueOf(page);
                        break;

                    case FRESH_FROM_BUSINESS:
                        par = buildRefreshParmsFromBusi();
                        break;

                    case FRESH_FROM_CATEGORY:
                        par = buildRefreshParmsFromCatg();
                        break;

                    case FRESH_FROM_SEARCH:
                        par = new String[8];
                        par[0] = String.valueOf(storeId);
                        par[1] = String.valueOf(page);
                        par[4] = searchText;
                        break;

                    case FRESH_FROM_Type:
                        par = buildRefreshParmsFromType();
                        break;

                    case FRESH_FROM_MERCHANT:
                        par = new String[8];
                        par[0] = String.valueOf(storeId);
                        par[1] = String.valueOf(page);
                        par[7] = merchantId;
                        break;

                    default:
                        break;
                    }
                    // Copies every row except pop_index, e.g. with 4 rows and pop_index 1, rows 0,
                    // 2 and 3 remain.
                    JSONArray tmpJA = new JSONArray();
                    for (int i = 0; i < allJsonArray.length(); i++) {
                        if (i != pop_index) {
                            tmpJA.put(allJsonArray.get(i));
                        }
                    }
                    allJsonArray = tmpJA;
                    getProductLibraryTask_ = new getProductLibraryTask(
                            AddNewGoodsActivity.this, handler);
                    getProductLibraryTask_.execute(par);
                    toast.setText(jsonObject.getString("Message"));
                    toast.show();
                    // 修改全选，已选择状态
                    allCheckMardCheckedState(false);
                    break;

                // Code 125, add failed: clearing the task lets the add button work again, and the
                // server message is shown.
                case 125:
                    addProductsTask = null;
                    toast.setText(jsonObject.getString("Message"));
                    toast.show();
                    break;

                // Code 155 cancels every running task.
                case 155:
                    stopAllTask();
                    break;

                // Code 237, merchant list, handled like the brand and category lists.
                case 237:
                    // 商户类表
                    merchant = parseMerchant(jsonObject);
                    Log.i("zhaohui", "merchBTselect = " + merchBTselect);
                    if (merchBTselect) {
                        expandMerchant();
                    }
                    break;

                // Any other code just stops the pull-to-refresh spinner.
                default:
                    ll_pullview.onRefreshComplete();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogOperate.dismissProgressDialog();
                toast.setText(getString(R.string.common_network_timeout));
                toast.show();
                stopAllTask();
            }
        }
    };

    HashMap<String, ArrayList<SubCategory>> subsMap = new HashMap<String, ArrayList<SubCategory>>();

    // Handles a result for RESULT_ADD_GOODS with RESULT_OK. It flags the shelf refresh, drops the
    // row at pop_index from the list and resends the current query.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case RESULT_ADD_GOODS:

            if (resultCode == RESULT_OK) {
                int addproductid = 0;
                if (data != null) {
                    String addid = data.getStringExtra("add_goods_id");
                    if (addid != null)
                        addproductid = Integer.parseInt(addid);
                }
                // pop_index changes only for a positive add_goods_id; otherwise the earlier
                // pop_index is dropped in the loop below. A non-numeric id makes parseInt throw.
                if (addproductid > 0) {
                    pop_index = pop_index_for_addbackground;
                }
                addgoodSuc = true;

                String[] par = null;
                // Same per-mode parameter choice as paging and case 124.
                switch (freshfrom) {
                case FRESH_FROM_DEFAULT:
                    par = new String[8];
                    par[0] = String.valueOf(storeId);
                    par[1] = String.valueOf(page);
                    break;

                case FRESH_FROM_BUSINESS:
                    par = buildRefreshParmsFromBusi();
                    break;

                case FRESH_FROM_CATEGORY:
                    par = buildRefreshParmsFromCatg();
                    break;

                case FRESH_FROM_SEARCH:
                    par = new String[8];
                    par[0] = String.valueOf(storeId);
                    par[1] = String.valueOf(page);
                    par[4] = searchText;
                    break;

                case FRESH_FROM_Type:
                    par = buildRefreshParmsFromType();
                    break;

                case FRESH_FROM_MERCHANT:
                    par = new String[8];
                    par[0] = String.valueOf(storeId);
                    par[1] = String.valueOf(page);
                    par[7] = merchantId;
                    break;

                default:
                    break;
                }
                // Keeps every row except pop_index before the reload arrives.
                JSONArray tmpJA = new JSONArray();
                for (int i = 0; i < allJsonArray.length(); i++) {
                    if (i != pop_index) {
                        try {
                            tmpJA.put(allJsonArray.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                allJsonArray = tmpJA;

                ProgressDialogOperate.showProgressDialog(this, handler);
                getProductLibraryTask_ = new getProductLibraryTask(this,
                        handler);
                getProductLibraryTask_.execute(par);

            }

            break;

        default:
            break;
        }

    }

    // The order of setup matters. toast exists before any handler message can use it, and
    // initTitleBar and initView bind the views that the requests started by initValue and their
    // replies update.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 键盘不弹出
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_add_newgoods);

        mContext = this;

        // One reusable toast: later messages replace its text instead of stacking new toasts.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        initTitleBar();
        initView();
        initValue();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause in reporting page visits to the statistics service.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // Add button entry point.
    void onBuy() {
        onAddGoods();
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        // Binds the title, back arrow and search bar, all wired to mListener.
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.addgoods_activity_add_goods);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(mListener);
        ll_back.setVisibility(View.VISIBLE);

        isTopSearchBarShown = false;
        topSearchBar = (RelativeLayout) findViewById(R.id.top_search_bar);
        ivSearch = (LinearLayout) findViewById(R.id.img_search);
        ivSearch.setOnClickListener(mListener);
        ivSearch.setVisibility(View.VISIBLE);

        etSearchText = (EditText) findViewById(R.id.et_search_text);

        etSearchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs the search and is consumed, so one press
                // searches once.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 按下的如果是回车键
                    searchProduct();
                    return true;
                }
                return false;
            }
        });
        ivSearchClear = (ImageView) findViewById(R.id.img_search_clear);
        ivSearchClear.setOnClickListener(mListener);
    }

    /**
     * 初使化界面
     */
    private void initView() {
        // 根据配置是否隐藏商品返利功能
        Button bt_sort_rebate = (Button) findViewById(R.id.sort_rebate);
        // The rebate sort button is shown or hidden by a global setting.
        if (Contents.hideRebate) {
            bt_sort_rebate.setVisibility(View.GONE);
        } else {
            bt_sort_rebate.setVisibility(View.VISIBLE);
        }
        ll_null_goods = (LinearLayout) findViewById(R.id.ll_null_goods);
        btCategory = (Button) this.findViewById(R.id.bt_category);
        btBrand = (Button) this.findViewById(R.id.bt_brand);
        btMerchant = (Button) this.findViewById(R.id.bt_merchant);
        bt_points = (TextView) this.findViewById(R.id.bt_points);
        bt_points.setOnClickListener(mListener);

        btCategory.setOnClickListener(mListener);
        btBrand.setOnClickListener(mListener);
        btMerchant.setOnClickListener(mListener);

        lay_menu_bg = (LinearLayout) this.findViewById(R.id.lay_menu_bg);
        lay_menu = (LinearLayout) this.findViewById(R.id.lay_menu);
        listview_pars = (ListView) findViewById(R.id.list_menu_parents);
        listview_son = (ListView) findViewById(R.id.list_menu_son);
        list_show = (ListView) findViewById(R.id.list_show);

        lay_menu_bg.setOnClickListener(mListener);
        lay_menu.setOnClickListener(mListener);

        ll_pullview = (PullToRefreshListView) this
                .findViewById(R.id.pull_add_list);
        // The list pulls only from the end, so each pull asks for the next page with the
        // parameters of the current freshfrom mode.
        ll_pullview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Incremented before the parameters are built, because every builder reads
                        // page.
                        page++;
                        Log.i(TAG, "page=" + page + ",freshfrom=" + freshfrom);
                        String[] par = null;
                        switch (freshfrom) {
                        case FRESH_FROM_DEFAULT:
                            par = new String[8];
                            par[0] = String.valueOf(storeId);
                            par[1] = String.valueOf(page);
                            break;

                        case FRESH_FROM_BUSINESS:
                            par = buildRefreshParmsFromBusi();
                            break;

                        case FRESH_FROM_CATEGORY:
                            par = buildRefreshParmsFromCatg();
                            break;

                        case FRESH_FROM_SEARCH:
                            par = new String[8];
                            par[0] = String.valueOf(storeId);
                            par[1] = String.valueOf(page);
                            par[4] = searchText;
                            break;

                        case FRESH_FROM_Type:
                            par = buildRefreshParmsFromType();
                            break;

                        case FRESH_FROM_MERCHANT:
                            par = new String[8];
                            par[0] = String.valueOf(storeId);
                            par[1] = String.valueOf(page);
                            par[7] = merchantId;
                            break;

                        default:
                            break;
                        }
                        getProductLibraryTask_ = new getProductLibraryTask(
                                AddNewGoodsActivity.this, handler);
                        getProductLibraryTask_.execute(par);
                    }

                });
        Log.i(TAG, "call-MyListAdapter=");
        adapter = new MyGridAdapter(AddNewGoodsActivity.this);
        // Only the bottom pull is enabled; reloading from the top happens through filters and
        // sorts, which reset page to 1.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);

        actualGridView.setAdapter(adapter);
        actualGridView.setOnScrollListener(scrollListener);

        btStock = (CheckBox) findViewById(R.id.sort_stock);
        btStock.setOnClickListener(mListener);
        btRebates = (CheckBox) findViewById(R.id.sort_rebate);
        btRebates.setOnClickListener(mListener);
        btPrice = (CheckBox) findViewById(R.id.sort_price);
        btPrice.setOnClickListener(mListener);
        btSales = (CheckBox) findViewById(R.id.sort_sales);
        btSales.setOnClickListener(mListener);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(mListener);

        cb_all = (CheckBox) findViewById(R.id.cb_all);
        tv_pay_actual = (TextView) findViewById(R.id.tv_pay_actual);

        // Select-all box: ticking marks every loaded row and unticking clears the map.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Skipped while a row untick forces this box off, so the other ticks survive.
                if (!isAllNotChecked) {
                    chChoiseChecked = isChecked;
                    allCheckMardCheckedState(isChecked);
                    ll_pullview.onRefreshComplete();
                }
            }
        });

        // Goods-type menu entries with type ids 14 and 11, sent as parameter 8. MenuAdapter puts
        // an "all" row in front, so menu position p maps to entry p-1.
        mPointsConditionDatas = new ArrayList<GoodsHotType>();
        mPointsConditionDatas.add(new GoodsHotType(14, getString(R.string.goods_type_point)));
        mPointsConditionDatas.add(new GoodsHotType(11, getString(R.string.goods_type_ticket)));

    }

    // Ticking puts true under the id of every row now in allJsonArray. Unticking clears the map
    // and cb_all, which can re-enter cb_all's listener and repeat the clear. Either way the rows
    // are redrawn and the count label is rewritten.
    private void allCheckMardCheckedState(boolean isChecked) {
        JSONArray jsoncartArray = allJsonArray;
        // Rows loaded later by paging are not added to the map; they show as ticked only through
        // chChoiseChecked.
        if (isChecked) {
            try {
                for (int i = 0; i < jsoncartArray.length(); i++) {
                    JSONObject jso = jsoncartArray.getJSONObject(i);
                    String cartID = jso.getString("id");
                    if (markCheckStatue.containsKey(cartID)) {
                        markCheckStatue.remove(cartID);
                    }
                    markCheckStatue.put(cartID, isChecked);
                }
            } catch (JSONException e) {
                // A row without "id" ends the loop there, so earlier rows stay ticked and later
                // ones are not added.
                e.printStackTrace();
            }
        } else {
            markCheckStatue.clear();
            cb_all.setChecked(false);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The label shows the map size, e.g. 3 ticked ids give a count of 3.
        tv_pay_actual.setText("\u5df2\u9009\u62e9(" + markCheckStatue.size()
                + ")\u4ef6\u5546\u54c1");
    }

    // Reads the mode from the launching intent and starts the matching setup; a missing extras
    // bundle throws here.
    private void initValue() {

        cbintent = getIntent();
        Bundle bundle = cbintent.getExtras();
        // A missing "addgoods" key reads as 0, which selects the returning mode.
        item = bundle.getInt("addgoods");

        storeId = getStroeID();

        // Library mode loads page 1 and all three menu lists at once.
        if (AddNewGoodsActivity.FRESH_FROM_BUSINESS == item) {
            page = 1;
            getMenuInitValue();
        } else {
            // The returning mode copies each object of the "product" array into listjson. A
            // malformed array keeps the items read before the error.
            String jsons = bundle.getString("jsongoods");
            try {
                JSONObject jsonObj = new JSONObject(jsons);
                JSONArray jsonArray = jsonObj.getJSONArray("product");
                for (int i = 0; i < jsonArray.length(); i++) {
                    listjson.add(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Stores the preferences helper in its field as a side effect.
    private int getStroeID() {
        sharedPreferencesHelper = SharedPreferencesHelper
                .getInstance(AddNewGoodsActivity.this);
        String id = sharedPreferencesHelper.getStringValue("storeid");

        // A non-numeric "storeid" value makes parseInt throw and stops onCreate.
        return Integer.parseInt(id);
    }

    // Starts four tasks together: library page 1 with only store and page set, then brands,
    // categories with arguments "1" and "1", and merchants. The handler takes their replies in
    // whatever order they arrive.
    private void getMenuInitValue() {
        ProgressDialogOperate.showProgressDialog(this, handler);
        String[] par = new String[8];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);

        getBusinessTask = new GetBusinessTask(this, handler);
        getBusinessTask.execute();
        getCategoryTask = new GetCategoryTask(this, handler);
        String[] categoryPar = { "1", "1" };
        getCategoryTask.execute(categoryPar);

        getMerchantTask = new GetMerchantTask(this, handler);
        getMerchantTask.execute();
    }

    /**
     * 显示顶部搜索框
     */
    private void showTopSearchBar() {
        // The bar takes the title's place; hideTopSearchBar reverses both changes.
        isTopSearchBarShown = true;
        tvTopTitle.setVisibility(View.GONE);
        topSearchBar.setVisibility(View.VISIBLE);
    }

    // Resets only the three tab labels; the filter id fields keep their values.
    private void initMenu() {
        btCategory.setText(R.string.CkGoods_title_type);
        btBrand.setText(R.string.CkGoods_title_brand);
        btMerchant.setText(R.string.CkGoods_title_merchant);
    }

    /**
     * 修改顶部点击按钮的颜色
     */
    private void setFilterTextViewState2(int id) {
        // First puts all four sort buttons back to the neutral arrow with a clear background.
        Drawable img = getResources().getDrawable(R.drawable.common_sort_nor);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        btSales.setCompoundDrawables(null, null, img, null);
        btRebates.setCompoundDrawables(null, null, img, null);
        btPrice.setCompoundDrawables(null, null, img, null);
        btStock.setCompoundDrawables(null, null, img, null);
        btRebates.setBackgroundColor(0);
        btPrice.setBackgroundColor(0);
        btStock.setBackgroundColor(0);
        btSales.setBackgroundColor(0);

        // Then gives the clicked button the arrow for sequence and the selected text colour; the
        // other three turn gray.
        if (sequence == 0) {
            img = getResources().getDrawable(R.drawable.common_sort_press_down);
        } else {
            img = getResources().getDrawable(R.drawable.common_sort_press_up);
        }
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

        switch (id) {
        case R.id.sort_sales:
            btRebates.setBackgroundColor(0);
            btPrice.setBackgroundColor(0);
            btStock.setBackgroundColor(0);
            btRebates.setTextColor(getResources().getColor(R.color.text_gray));
            btPrice.setTextColor(getResources().getColor(R.color.text_gray));
            btStock.setTextColor(getResources().getColor(R.color.text_gray));
            btSales.setCompoundDrawables(null, null, img, null);

            btSales.setTextColor(getResources().getColor(
                    R.color.store_add_goods_radio_text_color_selected));
            break;
        case R.id.sort_rebate:
            btSales.setBackgroundColor(0);
            btPrice.setBackgroundColor(0);
            btStock.setBackgroundColor(0);
            btSales.setTextColor(getResources().getColor(R.color.text_gray));
            btPrice.setTextColor(getResources().getColor(R.color.text_gray));
            btStock.setTextColor(getResources().getColor(R.color.text_gray));
            btRebates.setCompoundDrawables(null, null, img, null);

            btRebates.setTextColor(getResources().getColor(
                    R.color.store_add_goods_radio_text_color_selected));
            break;
        case R.id.sort_price:
            btSales.setBackgroundColor(0);
            btRebates.setBackgroundColor(0);
            btStock.setBackgroundColor(0);
            btStock.setTextColor(getResources().getColor(R.color.text_gray));
            btRebates.setTextColor(getResources().getColor(R.color.text_gray));
            btSales.setTextColor(getResources().getColor(R.color.text_gray));
            btPrice.setCompoundDrawables(null, null, img, null);

            btPrice.setTextColor(getResources().getColor(
                    R.color.store_add_goods_radio_text_color_selected));
            break;
        case R.id.sort_stock:
            btSales.setBackgroundColor(0);
            btRebates.setBackgroundColor(0);
            btPrice.setBackgroundColor(0);
            btSales.setTextColor(getResources().getColor(R.color.text_gray));
            btRebates.setTextColor(getResources().getColor(R.color.text_gray));
            btPrice.setTextColor(getResources().getColor(R.color.text_gray));
            btStock.setCompoundDrawables(null, null, img, null);

            btStock.setTextColor(getResources().getColor(
                    R.color.store_add_goods_radio_text_color_selected));
            break;
        }
    }

    /**
     * 设置顶部按钮的颜色
     */
    private void setTextColor(int id) {
        // Highlights one filter tab. bt_points, category and brand get red text with the red
        // underline drawable, merchant gets white text on the main colour, and the others go back
        // to white with default text. An id outside these four changes nothing.
        Drawable img;
        if (sequence == 0) {
            img = getResources().getDrawable(R.drawable.common_sort_press_down);
        } else {
            img = getResources().getDrawable(R.drawable.common_sort_press_up);
        }
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        switch (id) {
        case R.id.bt_points:
            btMerchant.setTextColor(getResources().getColor(R.color.default_text_content));
            btMerchant.setBackgroundColor(getResources().getColor(R.color.white));
            btCategory.setBackgroundColor(getResources().getColor(R.color.white));
            btBrand.setBackgroundColor(getResources().getColor(R.color.white));
            btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
            btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
            bt_points.setBackgroundResource(R.drawable.buttom_line_red);
            bt_points.setTextColor(getResources().getColor(R.color.red));
            break;
        case R.id.bt_category:
            btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
            btMerchant.setTextColor(getResources().getColor(R.color.default_text_content));
            btCategory.setTextColor(getResources().getColor(R.color.red));
            btCategory.setBackgroundResource(R.drawable.buttom_line_red);
            btBrand.setBackgroundColor(getResources().getColor(R.color.white));
            btMerchant.setBackgroundColor(getResources().getColor(R.color.white));
            bt_points.setBackgroundColor(getResources().getColor(R.color.white));
            bt_points.setTextColor(getResources().getColor(R.color.default_text_content));
            break;
        case R.id.bt_brand:
            btBrand.setTextColor(getResources().getColor(R.color.red));
            btBrand.setBackgroundResource(R.drawable.buttom_line_red);
            btCategory.setBackgroundColor(getResources().getColor(R.color.white));
            btMerchant.setBackgroundColor(getResources().getColor(R.color.white));
            bt_points.setBackgroundColor(getResources().getColor(R.color.white));
            bt_points.setTextColor(getResources().getColor(R.color.default_text_content));
            btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
            btMerchant.setTextColor(getResources().getColor(R.color.default_text_content));
            break;
        case R.id.bt_merchant:
            btMerchant.setTextColor(getResources().getColor(R.color.white));
            btMerchant.setBackgroundColor(getResources().getColor(R.color.default_color_main));
            btCategory.setBackgroundColor(getResources().getColor(R.color.white));
            btBrand.setBackgroundColor(getResources().getColor(R.color.white));
            btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
            btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
            bt_points.setBackgroundColor(getResources().getColor(R.color.white));
            bt_points.setTextColor(getResources().getColor(R.color.default_text_content));
            break;
        default:
            break;
        }
    }

    /**
     * 隐藏顶部搜索框
     */
    private void hideTopSearchBar() {
        // Shows the title again; the search text and results are left as they are.
        isTopSearchBarShown = false;
        topSearchBar.setVisibility(View.GONE);
        tvTopTitle.setVisibility(View.VISIBLE);
    }

    // Reloads page 1 sorted by key sort in direction sequence. It keeps the brand, category and
    // goods-type filters and leaves slots 4 and 7 empty. The list is emptied before the request so
    // stale rows vanish at once.
    private void getProductLibraryBySort(int sort) {
        ProgressDialogOperate.showProgressDialog(this, handler);
        initMenu();
        freshfrom = FRESH_FROM_Type;
        mSort = sort;
        page = 1;
        // Nine slots, because slot 8 carries the goods type.
        String[] par = new String[9];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[2] = busifmenu_select;
        par[3] = catgfmenu_select;
        String s = String.valueOf(sort);
        par[5] = String.valueOf(s);
        par[6] = String.valueOf(sequence);
        par[8] = all_goods_select;
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();

        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
    }

    // Fetches brands; the reply comes back as code 70.
    private void getBusinessInitValue() {
        getBusinessTask = new GetBusinessTask(AddNewGoodsActivity.this, handler);
        getBusinessTask.execute();
    }

    // Fetches categories with the same two arguments as the first load; the reply comes back as
    // code 72.
    private void getCategoryInitValue() {
        getCategoryTask = new GetCategoryTask(AddNewGoodsActivity.this,
                handler);
        String[] par = { "1", "1" };
        getCategoryTask.execute(par);
    }

    // Fetches merchants; the reply comes back as code 237.
    private void getMerchantInitValue() {
        getMerchantTask = new GetMerchantTask(AddNewGoodsActivity.this, handler);
        getMerchantTask.execute();
    }

    // Clears all four open-menu flags and hides the backdrop and list_show.
    private void drawbackAllMenu() {
        catgBTselect = false;
        busiBTselect = false;
        merchBTselect = false;
        allGoodsSelect = false;
        lay_menu_bg.setVisibility(View.GONE);
        list_show.setVisibility(View.GONE);
    }

    // Clears only the brand flag and hides the backdrop; list_show is left visible.
    private void drawbackBusinessBT() {
        busiBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }

    private void drawbackCategoryBT() {
        catgBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }

    private void drawbackMerchantBT() {
        merchBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open menu. Only with none open does it leave, flagging the shelf
        // and recommend pages for refresh after an add.
        if (busiBTselect || catgBTselect || merchBTselect || allGoodsSelect) {
            drawbackAllMenu();
        } else {
            // 添加商品完成后，点返回，刷新商城货架
            if (addgoodSuc) {
                RecommendFragment.setRefreshRecommendGoods();
                MyShopFragment.setRefreshGoods();
                addgoodSuc = false;
            }
            super.onBackPressed();
        }

    }

    // Cancels every task so no result reaches the handler after the screen is gone. It also flags
    // the shelf refresh for exits that do not go through back.
    @Override
    public void onDestroy() {
        // 添加商品完成后，点返回，刷新商城货架
        if (addgoodSuc) {
            MyShopFragment.setRefreshGoods();
            addgoodSuc = false;
        }
        stopAllTask();
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * 搜索
     */
    private void searchProduct() {
        // Resets the tab labels, switches to search mode, closes the menus and reloads page 1 with
        // only store, page and the trimmed text. An empty text is sent as it is.
        setDefaultButton();
        freshfrom = FRESH_FROM_SEARCH;
        // Stored so that paging and reloads in search mode resend the same text.
        searchText = etSearchText.getText().toString().trim();
        Log.i(TAG, "text_search=" + searchText);
        drawbackAllMenu();

        page = 1;

        // search
        ProgressDialogOperate.showProgressDialog(this, handler);
        String[] par = new String[8];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[4] = searchText;
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();

        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
    }

    // Puts the three filter tabs back to their default label, colour and background.
    private void setDefaultButton() {
        btCategory.setBackgroundColor(getResources().getColor(R.color.white));
        btCategory.setText(R.string.CkGoods_title_type);
        btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
        btBrand.setBackgroundColor(getResources().getColor(R.color.white));
        btBrand.setText(R.string.CkGoods_title_brand);
        btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
        btMerchant.setTextColor(getResources()
                .getColor(R.color.default_text_content));
        btMerchant.setText(R.string.CkGoods_title_merchant);
        btMerchant.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 品牌
     */
    public void expendBusMenu() {
        // Marks the brand menu open and, when business is non-empty, shows it in list_show with a
        // new adapter. business has to be loaded before this is called.
        busiBTselect = true;
        if (business.size() > 0) {
            list_show.setVisibility(View.VISIBLE);
            list_show
                    .setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
            busFlistAdp = new BusinessFMenuListAdapter(AddNewGoodsActivity.this);
            list_show.setAdapter(busFlistAdp);
        }
    }

    /**
     * 分类
     */
    public void expandCatgMenu() {
        // Shows the backdrop with the parent list only and hides the sub-list and list_show; the
        // parent list gets a new adapter on each call.
        catgBTselect = true;
        if (category.size() > 0) {
            lay_menu_bg.setVisibility(View.VISIBLE);
            listview_pars.setVisibility(View.VISIBLE);
            listview_son.setVisibility(View.GONE);
            list_show.setVisibility(View.GONE);

            listview_pars
                    .setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
            catgFlistAdp = new CatgFMenuListAdapter(AddNewGoodsActivity.this);
            listview_pars.setAdapter(catgFlistAdp);
        }
    }

    /**
     * 展开或收起商品类型（全部、积分、券）菜单
     */
    public void expandAllGoodsMenu() {
        // A toggle: closing removes the adapter from listview_pars, and opening sets a new
        // MenuAdapter with the goods-type click listener.
        if (allGoodsSelect == true) {
            allGoodsSelect = false;
            lay_menu_bg.setVisibility(View.GONE);
            listview_pars.setAdapter(null);
        } else {
            allGoodsSelect = true;
            lay_menu_bg.setVisibility(View.VISIBLE);
            listview_pars.setVisibility(View.VISIBLE);
            listview_son.setVisibility(View.GONE);
            list_show.setVisibility(View.GONE);

            listview_pars
                    .setOnItemClickListener(new AllGoodsOnItemClickListener());
            listview_pars.setAdapter(new MenuAdapter());
        }
    }

    /**
     * 商户
     */
    public void expandMerchant() {
        // Same as the brand menu, but for merchants, with its own adapter and click listener.
        merchBTselect = true;
        if (merchant.size() > 0) {
            list_show.setVisibility(View.VISIBLE);
            list_show
                    .setOnItemClickListener(new MerchantListOnItemClickListener());
            merAdp = new MerchantListAdapter(AddNewGoodsActivity.this);
            list_show.setAdapter(merAdp);
        }
    }

    // Reloads page 1 with "0" in the brand slot and no other filter, switches to default mode and
    // closes the menus. Later pages in default mode send only store and page.
    private void selectAllGoods() {
        ProgressDialogOperate.showProgressDialog(this, handler);
        page = 1;
        String[] par = new String[8];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[2] = "0";
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();
        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
        freshfrom = FRESH_FROM_DEFAULT;
        drawbackAllMenu();
    }

    /**
     * 获取品牌查询参数
     */
    private String[] buildRefreshParmsFromBusi() {
        // As a side effect, clears the goods-type and category filter fields, so later requests
        // drop them too.
        all_goods_select = null;
        String par[];

        catgfmenu_select = null;

        // With secdall set, it sends only the brand and forces smenu_select to "0"; otherwise it
        // sends the brand plus smenu_select. Example: brand "12" with sub-category "3" gives slots
        // 2="12" and 3="3".
        if (secdall == true) {
            par = new String[8];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[2] = busifmenu_select;
            smenu_select = "0";
        } else {
            par = new String[8];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[2] = busifmenu_select;
            par[3] = smenu_select;
        }
        return par;
    }

    /**
     * 获取分类查询参数
     */
    private String[] buildRefreshParmsFromCatg() {
        // Clears the goods-type and brand fields as side effects.
        all_goods_select = null;
        String par[];

        busifmenu_select = null;

        // Slot 3 gets the parent category when position 0 was picked, otherwise smenu_select.
        if (secdall == true) {
            par = new String[8];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[3] = catgfmenu_select;
        } else {
            par = new String[8];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[3] = smenu_select;
        }
        return par;
    }

    /**
     * The sorted list's parameters: the sort with the brand, category, search and goods-type
     * filters that its first page sent.
     */
    private String[] buildRefreshParmsFromType() {
        // Slot 7 (merchant) stays empty, so a sorted list never carries a merchant filter.
        String par[] = new String[9];

        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[2] = busifmenu_select;
        par[3] = catgfmenu_select;
        par[4] = searchText;
        par[5] = String.valueOf(mSort);
        par[6] = String.valueOf(sequence);
        par[8] = all_goods_select;
        return par;
    }

    /**
     * 获取所有商品查询参数
     */
    private String[] buildRefreshParmsFromAllGoods() {
        // Clears brand and category so later builds do not bring them back; only store, page and
        // goods type are sent.
        busifmenu_select = null;
        catgfmenu_select = null;
        String par[] = new String[9];

        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[8] = all_goods_select;
        return par;
    }

    // Cancels each task that exists, interrupting it if it is running, and nulls its field. A null
    // addProductsTask also lets the add button start a new add.
    private void stopAllTask() {

        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }

        if (getBusinessTask != null) {
            getBusinessTask.cancel(true);
            getBusinessTask = null;
        }

        if (getCategoryTask != null) {
            getCategoryTask.cancel(true);
            getCategoryTask = null;
        }

        if (getMerchantTask != null) {
            getMerchantTask.cancel(true);
            getMerchantTask = null;
        }

        if (getProductLibraryTask_ != null) {
            getProductLibraryTask_.cancel(true);
            getProductLibraryTask_ = null;
        }
    }

    // Reads "Data" unless it is the text "null" or empty, and turns each element's Jgid and Name
    // into a Merchant. An all-merchants entry with an empty id goes in before the first one, so 2
    // merchants give 3 rows. An empty array gives an empty list, and any parse error gives null.
    private ArrayList<Merchant> parseMerchant(JSONObject json) {
        try {
            ArrayList<Merchant> list = new ArrayList<Merchant>();
            JSONObject jo = json;
            if (!jo.getString("Data").equalsIgnoreCase("null")
                    && jo.getString("Data").length() > 0) {
                JSONArray ja = new JSONArray(jo.getString("Data"));
                Log.i(TAG, "parseMerchant-size=" + ja.length());
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = ja.getJSONObject(i);
                    // The placeholder is added inside the loop, so it exists only when there is at
                    // least one merchant; position 0 of the menu then means no merchant filter.
                    if (i == 0) {
                        Merchant mer = new Merchant();
                        mer.merchantId = "";
                        mer.merchantName = getString(R.string.CkGoods_all_merchant);
                        list.add(mer);
                    }
                    Merchant mer = new Merchant();
                    mer.merchantId = jo1.getString("Jgid");
                    mer.merchantName = jo1.getString("Name");
                    list.add(mer);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Builds one Category per element, with an all-goods entry (empty id, sort id "0") in front.
    // Each category's Childs become sub-categories behind an all-goods sub-entry, and each
    // sub-list and then the whole list are sorted. Any parse error returns null.
    private ArrayList<Category> parseCategory(JSONObject json) {
        try {
            ArrayList<Category> list = new ArrayList<Category>();
            JSONObject jo = json;
            if (!jo.getString("Data").equalsIgnoreCase("null")
                    && jo.getString("Data").length() > 0) {
                JSONArray ja = new JSONArray(jo.getString("Data"));
                Log.i(TAG, "parseCategory-size=" + ja.length());
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo1 = ja.getJSONObject(i);
                    if (i == 0) {
                        Category cg = new Category();
                        cg.categoryId = "";
                        cg.categoryName = getString(R.string.CkGoods_all_goods);
                        cg.categoryParentId = "0";
                        cg.categorySortId = "0";
                        list.add(cg);
                    }
                    Category cg = new Category();
                    cg.categoryId = jo1.getString("Id");
                    cg.categoryName = jo1.getString("Name");
                    cg.categoryParentId = jo1.getString("Pid");
                    // The sort id is the category's own Id, so the top level is ordered by numeric
                    // id, and the all-goods entry with 0 stays first as long as the ids are
                    // positive.
                    cg.categorySortId = jo1.getString("Id");

                    // "Childs" is read as text and parsed again as an array; a missing key fails
                    // the whole parse.
                    JSONArray subja = new JSONArray(jo1.getString("Childs"));

                    // The all-goods sub-entry has an empty id, so picking it sends an empty
                    // sub-category.
                    SubCategory scg = new SubCategory();
                    scg.subCategoryId = "";
                    scg.subCategoryName = getString(R.string.CkGoods_all_goods);
                    scg.subCategorySortId = "0";
                    cg.subcategory.add(scg);

                    for (int j = 0; j < subja.length(); j++) {
                        jo1 = subja.getJSONObject(j);

                        SubCategory scg1 = new SubCategory();
                        scg1.subCategoryId = jo1.getString("Id");
                        scg1.subCategoryName = jo1.getString("Name");
                        scg1.subCategoryParentId = jo1.getString("Pid");
                        // Every sub-entry gets sort id "0", so the sort only moves the all-goods
                        // entry to the front; the others keep server order, since Collections.sort
                        // is stable.
                        scg1.subCategorySortId = "0";
                        cg.subcategory.add(scg1);
                    }
                    // Sorted before being added, so the adapters can show the lists as they are.
                    sortCategorySubCategory(cg);
                    list.add(cg);
                }
                sortCategory(list);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The entry named like the all-goods label goes first; otherwise the numeric sort ids decide,
    // and equal ids compare as 0.
    private void sortCategorySubCategory(Category cg) {
        Comparator<SubCategory> subCategory = new Comparator<SubCategory>() {
            public int compare(SubCategory lhs, SubCategory rhs) {
                int i = 0;
                // The match is by display name, so a real sub-category with the same name would
                // also be put first.
                if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
                    i = -1;
                } else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
                    i = 1;
                } else {
                    int intLhs = Integer.parseInt(lhs.subCategorySortId);
                    int intRhs = Integer.parseInt(rhs.subCategorySortId);
                    if (intLhs != intRhs) {
                        i = intLhs - intRhs;
                    }
                }
                return i;
            }
        };
        Collections.sort(cg.subcategory, subCategory);
    }

    // Orders by numeric categorySortId, ascending. A non-numeric id makes parseInt throw, and
    // parseCategory then returns null.
    private void sortCategory(ArrayList<Category> result) {
        Comparator<Category> categoryComparator = new Comparator<Category>() {
            public int compare(Category lhs, Category rhs) {
                int i = 0;
                int s1, s2;
                s1 = Integer.parseInt(lhs.categorySortId);
                s2 = Integer.parseInt(rhs.categorySortId);
                if (s1 != s2) {
                    i = s1 - s2;
                }
                return i;
            }
        };
        Collections.sort(result, categoryComparator);
    }

    // Each brand's "Categorys" become sub-categories, with an all-goods entry (id "0") inserted at
    // position 0. Any parse error returns null, and it clears subsMap first.
    private ArrayList<Business> parseBusiness(JSONObject json) {
        try {
            subsMap.clear();
            ArrayList<Business> list = new ArrayList<Business>();
            JSONObject jo = json;
            if (!jo.getString("Data").equalsIgnoreCase("null")
                    && jo.getString("Data").length() > 0) {
                JSONArray ja = new JSONArray(jo.getString("Data"));
                Log.i("shb", "abc:" + ja.length());
                for (int i = 0; i < ja.length(); i++) {
                    Business bs = new Business();
                    bs.id = ja.getJSONObject(i).getString("BrandId");
                    bs.businessName = ja.getJSONObject(i).getString("BrandName");
                    bs.businessSortId = ja.getJSONObject(i).getString("BrandId");

                    // Unlike "Data", this array is read directly as a JSON array rather than
                    // parsed from text.
                    JSONArray subja = ja.getJSONObject(i).getJSONArray(
                            "Categorys");
                    for (int j = 0; j < subja.length(); j++) {
                        JSONObject temp = subja.getJSONObject(j);

                        SubCategory scg = new SubCategory();
                        scg.subCategoryId = temp.getString("Id");
                        scg.subCategoryName = temp.getString("Name");
                        scg.subCategorySortId = "0";
                        bs.subcategory.add(scg);
                    }

                    SubCategory scg = new SubCategory();
                    scg.subCategoryId = "0";
                    scg.subCategoryName = getString(R.string.CkGoods_all_goods);
                    scg.subCategorySortId = "0";
                    bs.subcategory.add(0, scg);
                    list.add(bs);
                }
                // A placeholder brand with id "0" goes to position 0 after the loop, so it exists
                // even for an empty array. This is why a click on position 0 means no brand
                // filter.
                Business bs = new Business();
                bs.id = "0";
                bs.businessName = getString(R.string.CkGoods_title_brand);
                bs.businessSortId = "0";
                list.add(0, bs);

            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("shb", e.toString());
            return null;
        }
    }

    // View holder for one product row, kept in the row's tag so recycled rows skip the
    // findViewById calls.
    private class ItemView {
        LinearLayout ll_shelf_item;
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_price;
        CheckBox cb_goods;
    }

    private static class BusParsItemView {
        TextView tv_parents_munu;
        Business business;
    }

    private static class SonItemView {
        TextView tv_son_munu;
        SubCategory subCategory;
    }

    // Brand list adapter over the shared business field. selectedPosition (-1 for none) marks the
    // chosen row as selected and pressed.
    private class BusinessFMenuListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        /**
         * Set by the click listener followed by notifyDataSetInvalidated, so every visible row
         * redraws its highlight.
         */
        private int selectedPosition = -1;

        public BusinessFMenuListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return business.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            BusParsItemView itemView;
            if (convertView == null) {
                itemView = new BusParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu,
                        null);
                itemView.tv_parents_munu = (TextView) convertView
                        .findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            } else {
                itemView = (BusParsItemView) convertView.getTag();
            }
            // The holder keeps the Business, because the click listener reads it back from the
            // view's tag instead of from getItem, which returns null.
            Business busin = business.get(position);
            itemView.tv_parents_munu.setText(" " + busin.businessName);

            itemView.business = busin;
            // 当前位置的指定背景色
            setSelectBGColor(position, itemView);
            return convertView;
        }

        private void setSelectBGColor(int position, BusParsItemView itemView) {
            if (selectedPosition == position) {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
            } else {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
            }
        }
    }

    // Lists a given sub-category list with indented names; the holder carries each SubCategory for
    // SecdMenuListOnItemClickListener.
    public class SecondMenuListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        ArrayList<SubCategory> subcategory = null;

        public SecondMenuListAdapter(Context context,
                ArrayList<SubCategory> subcategory) {
            layoutInflater = LayoutInflater.from(context);
            this.subcategory = subcategory;
        }

        public int getCount() {
            return subcategory.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SonItemView itemView;
            if (convertView == null) {
                itemView = new SonItemView();
                convertView = layoutInflater.inflate(R.layout.item_son_menu,
                        null);
                itemView.tv_son_munu = (TextView) convertView
                        .findViewById(R.id.tv_son_munu);
                convertView.setTag(itemView);
            } else {
                itemView = (SonItemView) convertView.getTag();
            }
            itemView.subCategory = subcategory.get(position);
            itemView.tv_son_munu.setText("   "
                    + itemView.subCategory.subCategoryName);
            return convertView;
        }
    }

    // Category list adapter over the shared category field, with the same selected-row
    // highlighting as the brand adapter.
    public class CatgFMenuListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        private int selectedPosition = -1;

        public CatgFMenuListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return category.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CatgParsItemView itemView;
            if (convertView == null) {
                itemView = new CatgParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu,
                        null);
                itemView.tv_parents_munu = (TextView) convertView
                        .findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            } else {
                itemView = (CatgParsItemView) convertView.getTag();

            }
            itemView.category = category.get(position);
            itemView.tv_parents_munu.setText(" "
                    + itemView.category.categoryName);

            // 当前位置的指定背景色
            if (selectedPosition == position) {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
            } else {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
            }
            return convertView;
        }
    }

    private static class CatgParsItemView {
        TextView tv_parents_munu;
        Category category;
    }

    // Row click opens the product detail screen with the product id as the "id" extra.
    class GoodsOnClickListener implements View.OnClickListener {
        String id;

        public GoodsOnClickListener(String id) {
            this.id = id;
        }

        public void onClick(View v) {
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    // Goods-type menu adapter: one fixed "all" row followed by the entries of
    // mPointsConditionDatas.
    private class MenuAdapter extends BaseAdapter {

        /**
         * One more than the entries because of the "all" row, e.g. 2 entries give 3 rows; a null
         * list still shows the "all" row.
         */
        @Override
        public int getCount() {
            return mPointsConditionDatas != null ? (
                    mPointsConditionDatas.size() + 1) :
                    1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            if (convertView == null) {
                itemView = new TextView(AddNewGoodsActivity.this);
            } else {
                itemView = (TextView) convertView;
            }
            // Row 0 shows the fixed label, and row p shows entry p-1, matching
            // AllGoodsOnItemClickListener.
            String val = position == 0 ? "全部" : mPointsConditionDatas.get(position - 1)
                    .getName();
            itemView.setText(val);
            itemView.setGravity(Gravity.CENTER);
            itemView.setHeight(ZteUtil
                    .dip2px(AddNewGoodsActivity.this, 50));
            return itemView;
        }
    }

    // Merchant list adapter over the shared merchant field, with the same highlighting as the
    // brand adapter.
    public class MerchantListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        private int selectedPosition = -1;

        public MerchantListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return merchant.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MerchantItemView itemView;
            if (convertView == null) {
                itemView = new MerchantItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu,
                        null);
                itemView.tv_parents_munu = (TextView) convertView
                        .findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            } else {
                itemView = (MerchantItemView) convertView.getTag();

            }
            itemView.merchant = merchant.get(position);
            itemView.tv_parents_munu.setText(" "
                    + itemView.merchant.merchantName);

            // 当前位置的指定背景色
            if (selectedPosition == position) {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
            } else {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
            }
            return convertView;
        }
    }

    private static class MerchantItemView {
        TextView tv_parents_munu;
        Merchant merchant;
    }

    // Product list adapter that reads allJsonArray live; getItem returns null for an index outside
    // the array.
    @SuppressLint("InflateParams")
    private class MyGridAdapter extends BaseAdapter {
        public MyGridAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Reads the current field each time, so replacing allJsonArray without a notify leaves
            // the count stale.
            return allJsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = allJsonArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one product row: image, name, price, a click opening the detail screen, and a
         * checkbox tied to markCheckStatue by product id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView = null;
            if (convertView == null) {
                itemView = new ItemView();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_shelf_item, null);
                itemView.ll_shelf_item = (LinearLayout) convertView
                        .findViewById(R.id.ll_shelf_item);
                itemView.iv_pic = (ImageView) convertView
                        .findViewById(R.id.iv_pic);
                itemView.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                itemView.tv_price = (TextView) convertView
                        .findViewById(R.id.tv_price);
                itemView.cb_goods = (CheckBox) convertView
                        .findViewById(R.id.cb_goods);
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                JSONObject json = allJsonArray.getJSONObject(position);

                String productName = json.getString("productName");
                // The product id is captured by both listeners, so a recycled row acts for the
                // product it now shows.
                final String id = json.getString("id");
                String productPrice = json.getString("productPrice");
                String rebate = json.getString("rebates");
                String productImage = json.getString("productImage");
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(productImage, itemView.iv_pic,
                        options);

                itemView.tv_name.setText(productName);

                // 返利关闭时隐藏“返利”字样
                if (RebateUtils.isOpen()) {
                    itemView.tv_price.setText("￥ " + productPrice + "   返利 "
                            + rebate);
                } else {
                    itemView.tv_price.setText("￥ " + productPrice);
                }

                itemView.ll_shelf_item.setTag(position);
                itemView.ll_shelf_item.setOnClickListener(new GoodsOnClickListener(id));

                // Replaced on every bind, so a recycled checkbox drops the listener of the product
                // it showed before.
                itemView.cb_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // An untick also turns cb_all off without clearing the other ticks.
                        // isAllNotChecked is raised around that call so cb_all's listener returns
                        // early.
                        if (!isChecked) {
                            chChoiseChecked = false;
                            isAllNotChecked = true;
                            cb_all.setChecked(false);
                        }
                        isAllNotChecked = false;

                        // The entry is removed and put back only on a tick, so the map never holds
                        // false and its size is the ticked count.
                        if (markCheckStatue.containsKey(id)) {
                            markCheckStatue.remove(id);
                        }
                        if (isChecked) {
                            markCheckStatue.put(id, isChecked);
                        }
                        tv_pay_actual.setText("\u5df2\u9009\u62e9("
                                + markCheckStatue.size() + ")\u4ef6\u5546\u54c1");
                    }
                });
                // Attached before this setChecked, so a state change made while binding goes
                // through this row's listener with this row's id.
                itemView.cb_goods.setChecked(setMarkCheckedState(position));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return convertView;
        }
    }

    // A row's tick state: its entry in markCheckStatue when its id is present, otherwise
    // chChoiseChecked.
    private boolean setMarkCheckedState(int position) {
        if (markCheckStatue == null) {
            return chChoiseChecked;
        }
        // 选中状态按商品id记录
        JSONObject json = allJsonArray.optJSONObject(position);
        // A row without an object or an id falls back to chChoiseChecked.
        String key = json != null ? json.optString("id", null) : null;
        return key != null && markCheckStatue.containsKey(key) ? markCheckStatue
                .get(key) : chChoiseChecked;
    }

    // Goods-type menu clicks: position 0 loads all goods, and other positions filter by the chosen
    // type.
    class AllGoodsOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

            // Position 0 is MenuAdapter's "all" row.
            if (pos == 0) { // 所有商品
                selectAllGoods();
                bt_points.setText(R.string.CkGoods_all_goods);
            } else {
                // Entry pos-1 gives the type id for slot 8 and the tab label.
                // buildRefreshParmsFromAllGoods clears brand and category, so only the type filter
                // is sent.
                GoodsHotType obj = mPointsConditionDatas.get(pos - 1);
                all_goods_select = String.valueOf(obj.getId());
                bt_points.setText(obj.getName());
                page = 1;
                String par[] = buildRefreshParmsFromAllGoods();
                allJsonArray = new JSONArray();
                adapter.notifyDataSetChanged();
                getProductLibraryTask_ = new getProductLibraryTask(AddNewGoodsActivity.this, handler);
                getProductLibraryTask_.execute(par);
                drawbackAllMenu();
            }
        }
    }

    // Brand menu clicks: the row is highlighted, then position 0 clears the brand filter, and any
    // other row loads page 1 for the chosen brand.
    class BusFirstMenuListOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            busFlistAdp.setSelectedPosition(pos);
            busFlistAdp.notifyDataSetInvalidated();

            // Position 0 is the placeholder brand from parseBusiness, so it sets "0" and reloads
            // all goods.
            if (pos == 0) {
                busifmenu_select = "0";
                selectAllGoods();
                btBrand.setText(R.string.CkGoods_title_brand);

                setTextColor(R.id.tv_title_brand);
            } else {
                // The Business comes from the holder in the row's tag. smenu_select and secdall
                // from earlier picks still shape the parameters that buildRefreshParmsFromBusi
                // builds.
                Business busniss = ((BusParsItemView) v.getTag()).business;
                busifmenu_select = busniss.id;
                busParentName = busniss.businessName;

                btBrand.setText(busParentName);
                btCategory.setTextColor(getResources().getColor(R.color.default_text_content));

                btCategory.setText(R.string.CkGoods_title_type);
                btMerchant.setText(R.string.CkGoods_title_merchant);

                page = 1;
                ProgressDialogOperate.showProgressDialog(AddNewGoodsActivity.this, handler);
                String[] par = buildRefreshParmsFromBusi();
                allJsonArray = new JSONArray();
                adapter.notifyDataSetChanged();

                getProductLibraryTask_ = new getProductLibraryTask(
                        AddNewGoodsActivity.this, handler);
                getProductLibraryTask_.execute(par);
                drawbackAllMenu();
            }
        }
    }

    // Merchant menu clicks: the row is highlighted, then position 0 reloads all goods, and any
    // other row loads page 1 for that merchant.
    class MerchantListOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            merAdp.setSelectedPosition(pos);
            merAdp.notifyDataSetInvalidated();

            if (pos == 0) {
                selectAllGoods();
                btMerchant.setText(R.string.CkGoods_title_merchant);
                btMerchant.setTextColor(getResources().getColor(R.color.white));

                setTextColor(R.id.bt_merchant);
            } else {
                // The Merchant comes from the holder in the row's tag.
                Merchant merchant = ((MerchantItemView) v.getTag()).merchant;
                merchantId = merchant.merchantId;
                btMerchant.setText(merchant.merchantName);

                // Switching to merchant mode makes paging and reloads send merchantId in slot 7.
                freshfrom = FRESH_FROM_MERCHANT;

                page = 1;
                String par[] = new String[8];
                par[0] = String.valueOf(storeId);
                par[1] = String.valueOf(page);
                // The first page also carries the current category filter, but later pages built
                // by the merchant branch send only store, page and merchant.
                par[3] = catgfmenu_select;
                par[7] = merchant.merchantId;

                getProductLibraryTask_ = new getProductLibraryTask(
                        AddNewGoodsActivity.this, handler);
                getProductLibraryTask_.execute(par);
                drawbackAllMenu();
            }
        }
    }

    // Category menu clicks: the row is highlighted, then position 0 reloads all goods, and any
    // other row loads page 1 for the chosen category.
    class CatgFirstMenuListOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            catgFlistAdp.setSelectedPosition(pos);
            catgFlistAdp.notifyDataSetInvalidated();

            if (pos == 0) {
                selectAllGoods();
                btCategory.setText(R.string.CkGoods_title_type);
                btCategory.setTextColor(getResources().getColor(
                        R.color.default_color_main));
                setTextColor(R.id.bt_category);
            } else {
                // The picked id goes into both catgfmenu_select and smenu_select, so slot 3
                // carries it whichever way buildRefreshParmsFromCatg branches.
                Category category = ((CatgParsItemView) v.getTag()).category;
                catgfmenu_select = category.categoryId;
                smenu_select = category.categoryId;
                String categoryName = category.categoryName;
                String par[] = null;
                if (pos == 0) {
                    secdall = true;
                } else {
                    secdall = false;
                }

                if (catgBTselect == true) {
                    if (pos == 0) {
                        btCategory.setText(categoryParentName);
                    } else {
                        btCategory.setText(categoryName);
                    }
                    btBrand.setText(R.string.CkGoods_title_brand);
                    btMerchant.setText(R.string.CkGoods_title_merchant);

                    page = 1;
                    ProgressDialogOperate.showProgressDialog(AddNewGoodsActivity.this, handler);
                    par = buildRefreshParmsFromCatg();
                } else if (busiBTselect == true) {
                    if (pos == 0) {
                        btBrand.setText(busParentName);
                    } else {
                        btBrand.setText(categoryName);
                    }
                    btCategory.setText(R.string.CkGoods_title_type);
                    btMerchant.setText(R.string.CkGoods_title_merchant);

                    page = 1;
                    ProgressDialogOperate.showProgressDialog(AddNewGoodsActivity.this, handler);
                    par = buildRefreshParmsFromBusi();
                }

                allJsonArray = new JSONArray();
                adapter.notifyDataSetChanged();

                getProductLibraryTask_ = new getProductLibraryTask(
                        AddNewGoodsActivity.this, handler);
                getProductLibraryTask_.execute(par);
                drawbackAllMenu();
            }
        }
    }

    // Sub-category clicks: the chosen sub-id goes to smenu_select, and position 0 (the all-goods
    // sub-entry) sets secdall so the parent id or brand alone is sent.
    class SecdMenuListOnItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            String par[] = null;
            SubCategory subc = ((SonItemView) v.getTag()).subCategory;
            smenu_select = subc.subCategoryId;
            String categoryName = subc.subCategoryName;
            // Position 0 holds the all-goods sub-entry that parseCategory and parseBusiness insert
            // first.
            if (pos == 0) {
                secdall = true;
            } else {
                secdall = false;
            }

            if (catgBTselect == true) {
                if (pos == 0) {
                    btCategory.setText(categoryParentName);
                } else {
                    btCategory.setText(categoryName);
                }
                btBrand.setText(R.string.CkGoods_title_brand);
                btMerchant.setText(R.string.CkGoods_title_merchant);

                page = 1;
                ProgressDialogOperate.showProgressDialog(AddNewGoodsActivity.this, handler);
                par = buildRefreshParmsFromCatg();
            } else if (busiBTselect == true) {
                if (pos == 0) {
                    btBrand.setText(busParentName);
                } else {
                    btBrand.setText(categoryName);
                }
                btCategory.setText(R.string.CkGoods_title_type);
                btMerchant.setText(R.string.CkGoods_title_merchant);

                page = 1;
                ProgressDialogOperate.showProgressDialog(AddNewGoodsActivity.this, handler);
                par = buildRefreshParmsFromBusi();
            }

            allJsonArray = new JSONArray();
            adapter.notifyDataSetChanged();

            getProductLibraryTask_ = new getProductLibraryTask(
                    AddNewGoodsActivity.this, handler);
            getProductLibraryTask_.execute(par);
            drawbackAllMenu();
        }
    }

    // Joins the ticked ids and submits them. An empty map shows a toast and returns without a
    // request.
    private void onAddGoods() {
        // Because the map holds only true entries, a non-empty map gives at least one id below, so
        // trimming the last character is always in range.
        if (markCheckStatue.isEmpty()) {
            Toast.makeText(mContext, R.string.add_goods_null, Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, Boolean>> entrySet = markCheckStatue.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            String id = entry.getKey();
            Boolean isCheck = entry.getValue();
            if (isCheck == true) {
                sb.append(id).append(",");
            }
        }

        // Drops the trailing comma, e.g. ids 7 and 3 give "7,3" or "3,7", since HashMap order is
        // not defined.
        addProIDs = sb.substring(0, sb.length() - 1);
        Log.e("onAddGoods", "=====addProIDs：" + sb);

        runAddProductsTask();
    }

    // Allows one add at a time: while addProductsTask is set, a toast is shown instead of a
    // request.
    private void runAddProductsTask() {
        // Cleared by codes 124 and 125 and by stopAllTask. The dialog is shown only if it is not
        // already up.
        if (addProductsTask == null) {
            if (!ProgressDialogOperate.isShowing()) {
                ProgressDialogOperate.showProgressDialog(this, handler);
            }
            addProductsTask = new AddProductsTask(AddNewGoodsActivity.this,
                    handler);
            String[] params = { addProIDs };
            addProductsTask.execute(params);
        } else {
            toast.setText(getString(R.string.common_network_exist));
            toast.show();
        }
    }
}
