/*
 * Lists goods from the product server in a pull-to-refresh grid, lets the user filter them by
 * category, brand or a hot-type id and sort them four ways, and posts single items to AddProducts.
 * Every filter, sort and paging choice lives in fields, and searchGoods reads them all to build
 * the GetProductByList request. Its callback either replaces or extends mResultList and
 * allJsonArray, which GoodsAdapter draws and the select-all box reads. The three filter menus
 * share one ListView whose MenuAdapter picks its rows by mCurrentMenuType, with a fixed "all" row
 * at position 0, so list index is always row minus one. Item buttons go through
 * createHotViewClickListener, which records the tapped position before the detail, add or share
 * action reads it.
 */
package com.welretra.store.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ChangePriceDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;
import com.welretra.comm.RebateUtils;
import com.welretra.index.activity.GoodsHotType;
import com.welretra.index.bean.BrandBean;
import com.welretra.index.bean.IndexCategoryBean;
import com.welretra.index.bean.SubCategoryBean;
import com.welretra.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the sort headers, the three filter buttons and the back
 * row, and as the pull listener for both directions of the grid.
 */
public class NewAddNewGoodsActivity extends VpActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Read only by shareGoods, for the storeid value handed to the share dialog.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Context mContext;

    /**
     * Starts from the "id" intent extra, or -1 when the extra is absent. It becomes 0 when the
     * "all" row of the category menu is picked, and it is sent as categoryId on every search.
     */
    private int mCategoryId;
    /**
     * Taken from the "title" extra and used only as the first text of the category button.
     */
    private String mCategoryName;

    /**
     * Sort header labels; changeSortStatus colours the active one red and the other three gray.
     */
    private TextView tv_sort_stock;
    private TextView tv_sort_points;
    private TextView tv_sort_price;
    private TextView tv_sort_sales;
    /**
     * Sort arrows: the active header shows a down or up arrow following isSortDesc, the others
     * show the neutral icon.
     */
    private ImageView iv_sort_stock;
    private ImageView iv_sort_points;
    private ImageView iv_sort_price;
    private ImageView iv_sort_sales;

    /**
     * Tappable sort header rows, handled in onClick by their ids.
     */
    private RelativeLayout ll_sort_stock;
    private RelativeLayout ll_sort_points;
    private RelativeLayout ll_sort_price;
    private RelativeLayout ll_sort_sales;
    //搜索商品的gridview和adapter
    private PullToRefreshGridView ll_pullview;
    /**
     * Inner grid of the pull-to-refresh wrapper; GoodsAdapter is set on this view rather than on
     * the wrapper.
     */
    private GridView actualGridView;
    private GoodsAdapter mAdapter;
    //上架按钮
    private Button btn_add;
    //全选复选框
    private CheckBox cb_all;
    //已选择（*）件商品
    private TextView tv_pay_actual;

    /**
     * Goods area, hidden whenever the filter list is shown (see expandMenu).
     */
    private LinearLayout mLlGoodsContainer;

    /**
     * One list serves all three filter menus; what it shows depends on mCurrentMenuType at the
     * time MenuAdapter is asked.
     */
    private ListView mLvConditionContainer;

    /**
     * Goods currently in the grid; null after an empty or failed fresh search, which
     * GoodsAdapter.getCount turns into zero rows. Grid positions index straight into this list.
     */
    private ArrayList<SubCategoryBean> mResultList;
    /**
     * Set on every item-button click, together with the position below.
     */
    private GoodsHolder mCurrentHotHolder;
    /**
     * Grid position of the last tapped item button; turnToGoodsDetail, shareGoods and addGoods all
     * index mResultList with it.
     */
    private int mCurrentHotItemPosition;
    //设置翻页请求数据用
    private int mPageIndex = 1;
    //商品排序方式
    private int mCurrentSortType = SORT_TYPE_STOCK;
    /**
     * The default sort is stock, descending. The menu click
     * handler restores this same pair.
     */
    private boolean isSortDesc = true;

    /**
     * Filter menu toggles; setTextColor underlines whichever one was tapped last.
     */
    private Button btCategory;
    private Button btBrand;
    private Button btPoints;

    /**
     * 0 means every brand; set from the brand menu and sent as brandid.
     */
    private int mBrandId = 0;

    /**
     * Decides which list MenuAdapter shows and which filter field a menu row click writes.
     */
    private int mCurrentMenuType = MENUTYPE_CATEGORY;

    /**
     * True while the filter list replaces the goods area.
     */
    private boolean mExpand = false;
    private static final int MENUTYPE_CATEGORY = 0;
    private static final int MENUTYPE_BRAND = 1;
    private static final int MENUTYPE_POINTS = 2;
    /**
     * Hot-type filter sent as is_hot; defaults to 0, and the "all" row of the points menu sets it
     * back to 0.
     */
    private int mHotId;

    /**
     * Filled asynchronously by getCategoryDatas; stays null until a good response arrives, and
     * MenuAdapter then shows only the "all" row.
     */
    private ArrayList<IndexCategoryBean> mCategoryConditionDatas;
    /**
     * Filled asynchronously by getBrandDatas, with the same null handling as the category list.
     */
    private ArrayList<BrandBean> mBrandConditionDatas;
    /**
     * Built locally in initValue with two fixed hot-type ids, so this menu never waits on the
     * network.
     */
    private ArrayList<GoodsHotType> mPointsConditionDatas;

    private MenuAdapter mMenuAdapter;

    /**
     * Each sort constant is also the literal sortid value in the request, so changing one changes
     * what the server is asked for.
     */
    private static final int SORT_TYPE_SALES = 2;// 有效销量降序 参数：2

    private static final int SORT_TYPE_STOCK = 3;//商品库存降序 参数：3

    private static final int SORT_TYPE_PRICE = 7;//商品价格降序 参数：7

    private static final int SORT_TYPE_POINT = 8;//价格/积分降序 参数：8

    /**
     * When true, the select-all listener ignores check changes entirely.
     */
    private boolean isAllNotChecked = false;
    /**
     * Last state the select-all box passed on to allCheckMardCheckedState.
     */
    private boolean chChoiseChecked = false;
    /**
     * Raw JSON items for every loaded page, kept in step with mResultList; select-all reads the
     * "id" of each entry from here.
     */
    private JSONArray allJsonArray;
    //存放复选框的键和值
    private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();

    /**
     * Reads the intent extras before initView, because initView puts mCategoryName on the category
     * button; initValue then starts the first search and the menu loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_add_goods_list);
        mContext = this;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        mCategoryId = getIntent().getIntExtra("id", -1);
        mCategoryName = getIntent().getStringExtra("title");
        initView();
        initValue();
    }

    /**
     * Binds views and wires listeners. It must run before initValue, since changeSortStatus and
     * every network callback touch the fields set here.
     */
    private void initView() {
        initTopBar();
        tv_sort_stock = (TextView) findViewById(R.id.tv_sort_stock);
        tv_sort_points = (TextView) findViewById(R.id.tv_sort_points);
        tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);
        tv_sort_sales = (TextView) findViewById(R.id.tv_sort_sales);
        iv_sort_stock = (ImageView) findViewById(R.id.iv_sort_stock);
        iv_sort_points = (ImageView) findViewById(R.id.iv_sort_points);
        iv_sort_price = (ImageView) findViewById(R.id.iv_sort_price);
        iv_sort_sales = (ImageView) findViewById(R.id.iv_sort_sales);
        ll_sort_stock = (RelativeLayout) findViewById(R.id.ll_sort_stock);
        ll_sort_points = (RelativeLayout) findViewById(R.id.ll_sort_points);
        ll_sort_price = (RelativeLayout) findViewById(R.id.ll_sort_price);
        ll_sort_sales = (RelativeLayout) findViewById(R.id.ll_sort_sales);
        btCategory = (Button) findViewById(R.id.bt_category);
        btBrand = (Button) findViewById(R.id.bt_brand);
        btPoints = (Button) findViewById(R.id.bt_points);
        btCategory.setText(mCategoryName);

        mLlGoodsContainer = (LinearLayout) findViewById(R.id.ll_goods_container);
        mLvConditionContainer = (ListView) findViewById(R.id.lv_condition_container);
        mMenuAdapter = new MenuAdapter();
        mLvConditionContainer.setAdapter(mMenuAdapter);
        //宫格布局
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.pg_pullview);
        actualGridView = ll_pullview.getRefreshableView();
        mAdapter = new GoodsAdapter();
        actualGridView.setAdapter(mAdapter);
        // BOTH enables pull-down, which runs a fresh search, and pull-up, which loads the next
        // page.
        ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
        ll_pullview.setOnRefreshListener(this);

        ll_sort_stock.setOnClickListener(this);
        ll_sort_points.setOnClickListener(this);
        ll_sort_price.setOnClickListener(this);
        ll_sort_sales.setOnClickListener(this);
        btCategory.setOnClickListener(this);
        btBrand.setOnClickListener(this);
        btPoints.setOnClickListener(this);
        //上架按钮点击
        btn_add = (Button) findViewById(R.id.btn_add);
        // The add button only opens the confirm dialog in onBuy; it does not itself post anything.
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBuy();
            }
        });
        //全选复选框
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        //已选择（*）件商品
        tv_pay_actual = (TextView) findViewById(R.id.tv_pay_actual);

        // Checking the box puts every loaded item id into markCheckStatue; unchecking clears the
        // map. Both paths also end any running pull indicator.
        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isAllNotChecked != true) {
                    chChoiseChecked = isChecked;
                    allCheckMardCheckedState(chChoiseChecked);
                    ll_pullview.onRefreshComplete();
                } else {
                    return;
                }

            }
        });

        // Row 0 is the "all" row and sets the active filter back to 0; any other row maps to list
        // index position - 1, e.g. row 3 in brand mode reads mBrandConditionDatas.get(2). Every
        // pick then resets the sort, closes the menu and starts a fresh search from page 1.
        mLvConditionContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mCurrentMenuType == MENUTYPE_CATEGORY) {
                    if (position == 0) {
                        mCategoryId = 0;
                        btCategory.setText(getString(R.string.CkGoods_all_catetory));
                    } else {
                        mCategoryId = mCategoryConditionDatas.get(position - 1).getId();
                        btCategory.setText(mCategoryConditionDatas.get(position - 1).getName());
                    }
                } else if (mCurrentMenuType == MENUTYPE_BRAND) {
                    if (position == 0) {
                        mBrandId = 0;
                        btBrand.setText(getString(R.string.CkGoods_title_brand));
                    } else {
                        mBrandId = mBrandConditionDatas.get(position - 1).getBrandId();
                        btBrand.setText(mBrandConditionDatas.get(position - 1).getBrandName());
                    }
                } else if (mCurrentMenuType == MENUTYPE_POINTS) {
                    if (position == 0) {
                        mHotId = 0;
                        btPoints.setText(getString(R.string.CkGoods_all_goods));
                    } else {
                        mHotId = mPointsConditionDatas.get(position - 1).getId();
                        btPoints.setText(mPointsConditionDatas.get(position - 1).getName());
                    }
                }
                // Restores stock descending, the same pair the fields start with, so the header
                // arrows and the next request agree after a filter change.
                mCurrentSortType = SORT_TYPE_STOCK;
                isSortDesc = true;
                // Closing before the search makes the goods area visible again before results
                // arrive.
                mExpand = false;
                expandMenu();
                changeSortStatus();
                searchGoods(false);
            }
        });
    }


    /**
     * 点击上架按钮，弹出确认上架选中商品的对话框
     */
    void onBuy() {
        // An empty markCheckStatue means nothing is selected, so the add_goods_null toast is shown
        // instead of the confirm dialog.
        if (markCheckStatue.isEmpty()) {
            Toast.makeText(mContext, R.string.add_goods_null, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder exit_check_dialog = new AlertDialog.Builder(this)
                    .setMessage("确定要上架选中的商品吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            exit_check_dialog.show();
        }
    }

    /**
     * 根据全选复选框的状态更新所有商品的选中状态
     *
     * @param checkBoxState 复选框的点击状态
     */
    private void allCheckMardCheckedState(boolean checkBoxState) {
        // Works only on allJsonArray, so only goods from pages already loaded get selected; when
        // it is null (no results yet), checking leaves the map unchanged.
        JSONArray jsoncartArray = allJsonArray;
        if (checkBoxState) {
            if (jsoncartArray != null) {
                try {
                    for (int j = 0; j < jsoncartArray.length(); j++) {
                        String id = jsoncartArray.getJSONObject(j).getString("id");
                        if (markCheckStatue.containsKey(id)) {
                            markCheckStatue.remove(id);
                        }
                        markCheckStatue.put(id, checkBoxState);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            markCheckStatue.clear();
            // setChecked fires the listener only when the state actually changes, so this call
            // does not loop back when the box itself triggered the uncheck.
            cb_all.setChecked(false);
        }
        // Example: 20 loaded items with select-all on gives 20 entries, so the label reads
        // 已选择(20)件商品; unchecking brings it back to 0.
        tv_pay_actual.setText("已选择(" + markCheckStatue.size() + ")件商品");
    }

    /**
     * Sets the fixed title and shows the back row, whose click onClick turns into finish().
     */
    private void initTopBar() {
        ((TextView) findViewById(R.id.tv_top_title)).setText("主题广场");
        LinearLayout ll_back = ((LinearLayout) findViewById(R.id.ll_back));
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);

    }

    /**
     * Starts the first search with the default stock-descending sort and loads both server menus.
     * The three requests run independently, so their responses may come back in any order; each
     * menu response only refreshes MenuAdapter.
     */
    private void initValue() {
        changeSortStatus();
        searchGoods(false);
        getCategoryDatas();
        getBrandDatas();
        // The points menu holds two hot-type ids, 14 and 11, labelled from string resources; these
        // are the same two is_hot values GoodsAdapter gives badges to.
        mPointsConditionDatas = new ArrayList<GoodsHotType>();
        mPointsConditionDatas.add(new GoodsHotType(14, getString(R.string.goods_type_point)));
        mPointsConditionDatas.add(new GoodsHotType(11, getString(R.string.goods_type_ticket)));
        mPointsConditionDatas = new ArrayList<GoodsHotType>();
        mPointsConditionDatas.add(new GoodsHotType(14, getString(R.string.goods_type_point)));
        mPointsConditionDatas.add(new GoodsHotType(11, getString(R.string.goods_type_ticket)));

    }

    /**
     * Posts showself=1 and showref=1 to GetCategory. On ResultCode 1000 it replaces the category
     * list and refreshes the menu; other codes toast the server Message, and parse errors are only
     * logged, leaving the previous list in place.
     */
    private void getCategoryDatas() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("showself", "1");
        hm.put("showref", "1");
        OkHttpUtils.post(mContext,
                "/ProductServer/Product/GetCategory",
                hm,
                new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        // Ends the pull indicator on every response, even though this request is
                        // not started by a pull.
                        ll_pullview.onRefreshComplete();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString("ResultCode");
                                if (resultCode.equals("1000")) {
                                    JSONArray categoryArray = jsonObject.getJSONArray("Data");
                                    mCategoryConditionDatas = IndexCategoryBean.parseJson(categoryArray);
                                    mMenuAdapter.notifyDataSetChanged();
                                } else {
                                    String errorMsg = jsonObject.getString("Message");
                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Same flow as getCategoryDatas, but against GetBrandCategory with an empty body, filling the
     * brand list.
     */
    private void getBrandDatas() {
        OkHttpUtils.post(mContext,
                "/ProductServer/Product/GetBrandCategory",
                new HashMap<String, String>(),
                new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        ll_pullview.onRefreshComplete();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString("ResultCode");
                                if (resultCode.equals("1000")) {
                                    JSONArray array = jsonObject.getJSONArray("Data");
                                    mBrandConditionDatas = BrandBean.parseJson(array);
                                    mMenuAdapter.notifyDataSetChanged();
                                } else {
                                    String errorMsg = jsonObject.getString("Message");
                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Pure view update from mCurrentSortType and isSortDesc; call it after changing either so the
     * headers match the next request. A sort type outside the four constants colours all labels
     * gray and leaves the arrows as they were.
     */
    private void changeSortStatus() {
        tv_sort_stock.setTextColor(mCurrentSortType == SORT_TYPE_STOCK ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
        tv_sort_points.setTextColor(mCurrentSortType == SORT_TYPE_POINT ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
        tv_sort_price.setTextColor(mCurrentSortType == SORT_TYPE_PRICE ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
        tv_sort_sales.setTextColor(mCurrentSortType == SORT_TYPE_SALES ? getResources().getColor(R.color.public_red_textview) : getResources().getColor(R.color.text_gray));
        switch (mCurrentSortType) {
            case SORT_TYPE_STOCK:
                iv_sort_stock.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
                iv_sort_points.setImageResource(R.drawable.common_sort_nor);
                iv_sort_price.setImageResource(R.drawable.common_sort_nor);
                iv_sort_sales.setImageResource(R.drawable.common_sort_nor);

                break;
            case SORT_TYPE_POINT:
                iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
                iv_sort_points.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
                iv_sort_price.setImageResource(R.drawable.common_sort_nor);
                iv_sort_sales.setImageResource(R.drawable.common_sort_nor);
                break;
            case SORT_TYPE_PRICE:
                iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
                iv_sort_points.setImageResource(R.drawable.common_sort_nor);
                iv_sort_price.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);
                iv_sort_sales.setImageResource(R.drawable.common_sort_nor);

                break;
            case SORT_TYPE_SALES:
                iv_sort_stock.setImageResource(R.drawable.common_sort_nor);
                iv_sort_points.setImageResource(R.drawable.common_sort_nor);
                iv_sort_price.setImageResource(R.drawable.common_sort_nor);
                iv_sort_sales.setImageResource(isSortDesc ? R.drawable.common_sort_press_down : R.drawable.common_sort_press_up);

                break;
            default:
                break;
        }
    }

    /**
     * 为商品项的控件创建点击事件，区分查看详情、上架和分享
     */
    private void createHotViewClickListener(final GoodsHolder hotHolder, final View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action methods take their item from these fields, which is why they are set
                // before the switch rather than passed along.
                mCurrentHotHolder = hotHolder;
                mCurrentHotItemPosition = position;
                switch (view.getId()) {
                    case R.id.iv_search_goods_pic:
                        turnToGoodsDetail();
                        break;
                    case R.id.iv_goods_add:
                        addGoods(mResultList.get(mCurrentHotItemPosition).getId());
                        break;
                    case R.id.iv_goods_share:
                        shareGoods();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_points:
                setTextColor(v.getId());
                // The old menu type must be compared before it is overwritten. Example: category
                // open, tap brand, so mExpand becomes true and the brand list shows; tap brand
                // again and the list closes.
                mExpand = mCurrentMenuType == MENUTYPE_POINTS ? !mExpand : true;
                mCurrentMenuType = MENUTYPE_POINTS;
                expandMenu();
                break;
            case R.id.bt_category:
                setTextColor(v.getId());
                mExpand = mCurrentMenuType == MENUTYPE_CATEGORY ? !mExpand : true;
                mCurrentMenuType = MENUTYPE_CATEGORY;
                expandMenu();
                break;
            case R.id.bt_brand:
                setTextColor(v.getId());
                mExpand = mCurrentMenuType == MENUTYPE_BRAND ? !mExpand : true;
                mCurrentMenuType = MENUTYPE_BRAND;
                expandMenu();
                break;
            case R.id.ll_sort_stock:
                // Tapping the active sort header flips the direction; tapping another header
                // switches to it and starts descending, e.g. stock descending, tap stock gives
                // stock ascending, then tap price gives price descending.
                if (mCurrentSortType == SORT_TYPE_STOCK) {
                    isSortDesc = !isSortDesc;
                } else {
                    isSortDesc = true;
                    mCurrentSortType = SORT_TYPE_STOCK;
                }
                changeSortStatus();
                searchGoods(false);
                break;

            case R.id.ll_sort_points:
                if (mCurrentSortType == SORT_TYPE_POINT) {
                    isSortDesc = !isSortDesc;
                } else {
                    isSortDesc = true;
                    mCurrentSortType = SORT_TYPE_POINT;
                }
                changeSortStatus();
                searchGoods(false);
                break;
            case R.id.ll_sort_price:
                if (mCurrentSortType == SORT_TYPE_PRICE) {
                    isSortDesc = !isSortDesc;
                } else {
                    isSortDesc = true;
                    mCurrentSortType = SORT_TYPE_PRICE;
                }
                changeSortStatus();
                searchGoods(false);
                break;
            case R.id.ll_sort_sales:
                if (mCurrentSortType == SORT_TYPE_SALES) {
                    isSortDesc = !isSortDesc;
                } else {
                    isSortDesc = true;
                    mCurrentSortType = SORT_TYPE_SALES;
                }
                changeSortStatus();
                searchGoods(false);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Highlights the tapped filter button in red with the underline drawable and sets the other
     * two back to the content colour on white; ids other than the three buttons change nothing.
     */
    private void setTextColor(int id) {
        switch (id) {
            case R.id.bt_points:
                btPoints.setTextColor(getResources().getColor(R.color.red));
                btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
                btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
                btPoints.setBackgroundResource(R.drawable.buttom_line_red);
                btCategory.setBackgroundColor(getResources().getColor(R.color.white));
                btBrand.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.bt_category:
                btBrand.setTextColor(getResources().getColor(R.color.default_text_content));
                btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
                btCategory.setTextColor(getResources().getColor(R.color.red));
                btCategory.setBackgroundResource(R.drawable.buttom_line_red);
                btBrand.setBackgroundColor(getResources().getColor(R.color.white));
                btPoints.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.bt_brand:
                btBrand.setTextColor(getResources().getColor(R.color.red));
                btCategory.setTextColor(getResources().getColor(R.color.default_text_content));
                btPoints.setTextColor(getResources().getColor(R.color.default_text_content));
                btBrand.setBackgroundResource(R.drawable.buttom_line_red);
                btCategory.setBackgroundColor(getResources().getColor(R.color.white));
                btPoints.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Shows exactly one of the goods area and the filter list. Refreshing on open makes
     * MenuAdapter recount rows for the current menu type.
     */
    private void expandMenu() {
        mLlGoodsContainer.setVisibility(mExpand ? View.GONE : View.VISIBLE);
        mLvConditionContainer.setVisibility(mExpand ? View.VISIBLE : View.GONE);
        if (mExpand) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request from the current filter, sort and page fields. A fresh search restarts at
     * page 1 and replaces the grid contents; a load-more search appends the next page.
     */
    private void searchGoods(final boolean isLoadMore) {

        if (!isLoadMore) {
            mPageIndex = 1;
        }
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("categoryId", mCategoryId + "");
        hm.put("brandid", mBrandId + "");
        hm.put("sortid", mCurrentSortType + "");
        hm.put("pageIndex", mPageIndex + "");
        // sequence is 0 for descending and 1 for ascending.
        hm.put("sequence", isSortDesc ? "0" : "1");
        hm.put("is_hot", mHotId + "");
        OkHttpUtils.post(this,
                "/ProductServer/Product/GetProductByList",
                hm,
                new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        // Ends the pull indicator before parsing, so it stops even when parsing
                        // throws.
                        ll_pullview.onRefreshComplete();
                        String msg = null;
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString("ResultCode");
                                if (resultCode.equals("1000")) {
                                    msg = jsonObject.getString("Message");
                                    JSONArray resultArray = jsonObject.getJSONArray("Data");
                                    ArrayList<SubCategoryBean> datas = SubCategoryBean.parseJson(resultArray);
                                    // Empty page: a load-more keeps the goods already shown and
                                    // toasts not_more, while a fresh search empties the grid.
                                    if (datas == null || datas.size() <= 0) {
                                        if (isLoadMore) {
                                            ToastUtil.showToast(mContext, getString(R.string.not_more), Toast.LENGTH_SHORT);
                                        } else {
                                            mResultList = null;
                                            allJsonArray = null;
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // Example: a fresh search returns page 1 and mPageIndex
                                        // becomes 2, so the next pull-up sends pageIndex=2.
                                        mPageIndex++;
                                        // The null check falls back to replacing when there is
                                        // nothing to append to, e.g. a pull-up after an empty
                                        // fresh search.
                                        if (isLoadMore && mResultList != null) {
                                            mResultList.addAll(datas);
                                            // Copies the raw items across so select-all also
                                            // covers appended pages.
                                            for (int i = 0; i < resultArray.length(); i++) {
                                                allJsonArray.put(resultArray.get(i));
                                            }
                                        } else {
                                            mResultList = datas;
                                            allJsonArray = resultArray;
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // optString yields an empty string when Message is missing,
                                    // where getString would throw.
                                    msg = jsonObject.optString("Message");
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A failed load-more only toasts not_more and keeps the current
                                // goods; a failed fresh search clears the grid. msg holds Message
                                // only if it was read before the failure.
                                e.printStackTrace();
                                if (isLoadMore) {
                                    ToastUtil.showToast(mContext, getString(R.string.not_more), Toast.LENGTH_SHORT);
                                } else {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    mResultList = null;
                                    allJsonArray = null;
                                    mAdapter.notifyDataSetChanged();
                                }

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
     * Uses the position stored by the last item click. flage 1 marks an item already added
     * (addGoods sets it), so the detail screen gets addgoods=false for it and true otherwise; the
     * id is sent as a string.
     */
    private void turnToGoodsDetail() {
        SubCategoryBean goodsBean = mResultList.get(mCurrentHotItemPosition);
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        if (goodsBean.getFlage() == 1) {
            intent.putExtra("addgoods", false);
        } else {
            intent.putExtra("addgoods", true);
        }
        intent.putExtra("id", goodsBean.getId() + "");
        startActivity(intent);
    }

    /**
     * Hands the store id from preferences plus the item's id, name, getProductImage_300_300 image,
     * preview url, price and rebates, all as strings, to ChangePriceDialog with type "product";
     * the dialog's give-up button cancels it.
     */
    private void shareGoods() {
        SubCategoryBean goodsBean = mResultList.get(mCurrentHotItemPosition);
        String sid = sharedPreferencesHelper.getStringValue("storeid");
        String type = "product";
        final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, sid, goodsBean.getId() + "", goodsBean.getProductName(), goodsBean.getProductImage_300_300(),
                goodsBean.getPreviewUrl(), goodsBean.getProductPrice() + "", goodsBean.getRebates() + "", type, getSupportFragmentManager());
        mdialog.setGiveupOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.cancel();
            }
        });

        mdialog.show();
    }

    /**
     * Posts a single id as productIds. On ResultCode 1000 the captured item flips to added, and
     * the redraw swaps its add button for share; other codes toast the server Message, and parse
     * errors are only logged.
     */
    private void addGoods(int productId) {
        final SubCategoryBean addedBean = mResultList.get(mCurrentHotItemPosition);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("productIds", productId + "");
        OkHttpUtils.post(mContext,
                "/ProductServer/Product/AddProducts",
                hm,
                new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString("ResultCode");
                                if (resultCode.equals("1000")) {
                                    // Marks the product captured when the button was tapped and redraws
                                    // the grid, because the tapped row may have been recycled by now.
                                    addedBean.setFlage(1);
                                    mAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(mContext, "商品上架成功", Toast.LENGTH_SHORT);
                                } else {
                                    String errorMsg = jsonObject.getString("Message");
                                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Pull-down is a full reload from page 1 with the current filters and sort.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        searchGoods(false);

    }

    /**
     * Pull-up asks for mPageIndex, which the last successful page already advanced.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        searchGoods(true);

    }

    /**
     * Draws mResultList. getItem and getView read the list without a null check, which holds
     * because getCount reports 0 rows when the list is null.
     */
    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResultList != null ? mResultList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsHolder holder;
            // The holder is created once per inflated cell and then found again through the view's
            // tag when the cell is recycled.
            if (convertView == null) {

                convertView = View.inflate(mContext, R.layout.search_goods_item, null);
                holder = new GoodsHolder();
                convertView.setTag(holder);
                holder.iv_search_goods_pic = (ImageView) convertView.findViewById(R.id.iv_search_goods_pic);
                holder.iv_search_goods_icon = (ImageView) convertView.findViewById(R.id.iv_search_goods_icon);
                holder.iv_goods_add = (ImageView) convertView.findViewById(R.id.iv_goods_add);
                holder.iv_goods_share = (ImageView) convertView.findViewById(R.id.iv_goods_share);
                holder.iv_search_goods_name = (TextView) convertView.findViewById(R.id.iv_search_goods_name);
                holder.iv_search_goods_price = (TextView) convertView.findViewById(R.id.iv_search_goods_price);
                holder.iv_search_goods_rebates = (TextView) convertView.findViewById(R.id.iv_search_goods_rebates);

            } else {
                holder = (GoodsHolder) convertView.getTag();
            }
            SubCategoryBean goodsBean = mResultList.get(position);
            // The placeholder shows while loading and the same drawable is used when loading
            // fails.
            Glide.with(mContext)
                    .load(goodsBean.getProductImage_300_300())
                    .centerCrop()
                    .placeholder(R.drawable.common_defult_logo2)
                    .error(R.drawable.common_defult_logo2)
                    .into(holder.iv_search_goods_pic);

            holder.iv_search_goods_name.setText(goodsBean.getProductName());
            holder.iv_search_goods_price.setText("￥" + goodsBean.getProductPrice());
            // When rebates are off the text is cleared rather than left alone, so a recycled cell
            // never keeps an old rebate value.
            if (RebateUtils.isOpen()) {
                holder.iv_search_goods_rebates.setText("返" + goodsBean.getRebates());
            } else {
                holder.iv_search_goods_rebates.setText("");
            }
            // Add and share are mutually exclusive: flage 1 shows share only, and any other value
            // shows add only.
            holder.iv_goods_add.setVisibility(goodsBean.getFlage() == 1 ? View.GONE : View.VISIBLE);
            holder.iv_goods_share.setVisibility(goodsBean.getFlage() == 1 ? View.VISIBLE : View.GONE);

            // Visibility is reset first because a recycled cell may have been hidden by the last
            // branch; is_hot 11 and 14 each get their own badge, and any other value hides it.
            holder.iv_search_goods_icon.setVisibility(View.VISIBLE);
            if(goodsBean.getIs_hot()==11){
                holder.iv_search_goods_icon.setImageResource(R.drawable.h_store_ticketh);
            } else if(goodsBean.getIs_hot()==14){
                holder.iv_search_goods_icon.setImageResource(R.drawable.h_store_integral);
            }else{
                holder.iv_search_goods_icon.setVisibility(View.GONE);
            }

            // All three item views share one click path, told apart by view id inside
            // createHotViewClickListener.
            createHotViewClickListener(holder, holder.iv_goods_add, position);
            createHotViewClickListener(holder, holder.iv_goods_share, position);
            createHotViewClickListener(holder, holder.iv_search_goods_pic, position);
            return convertView;
        }
    }

    /**
     * Caches the child views of one grid cell so getView does not search for them again on every
     * redraw.
     */
    class GoodsHolder {
        ImageView iv_search_goods_pic;
        ImageView iv_search_goods_icon;
        ImageView iv_goods_add;
        ImageView iv_goods_share;

        TextView iv_search_goods_name;
        TextView iv_search_goods_price;
        TextView iv_search_goods_rebates;

    }

    /**
     * Row count is the active list's size plus one for the leading "all" row, e.g. 5 brands give 6
     * rows; a list not loaded yet gives the "all" row alone.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 1;
            if (mCurrentMenuType == MENUTYPE_CATEGORY) {
                if (mCategoryConditionDatas != null) {
                    count = mCategoryConditionDatas.size() + 1;
                }
            } else if (mCurrentMenuType == MENUTYPE_BRAND) {
                if (mBrandConditionDatas != null) {
                    count = mBrandConditionDatas.size() + 1;
                }
            } else if (mCurrentMenuType == MENUTYPE_POINTS) {
                if (mPointsConditionDatas != null) {
                    count = mPointsConditionDatas.size() + 1;
                }
            }
            return count;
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
            // Rows are plain TextViews built in code, centred and 50dp high via ZteUtil.dip2px; a
            // recycled row is reused and only its text changes.
            TextView itemView;
            if (convertView == null) {
                itemView = new TextView(NewAddNewGoodsActivity.this);
            } else {
                itemView = (TextView) convertView;
            }
            String val = "";
            // Row 0 is always "all"; later rows read index position - 1 of the active list, the
            // same mapping the item click handler uses.
            if (position == 0) {
                val = "全部";

            } else {
                if (mCurrentMenuType == MENUTYPE_CATEGORY) {
                    val = mCategoryConditionDatas.get(position - 1).getName();
                } else if (mCurrentMenuType == MENUTYPE_BRAND) {
                    val = mBrandConditionDatas.get(position - 1).getBrandName();
                } else if (mCurrentMenuType == MENUTYPE_POINTS) {
                    val = mPointsConditionDatas.get(position - 1).getName();
                }
            }
            itemView.setText(val);
            itemView.setGravity(Gravity.CENTER);
            itemView.setHeight(ZteUtil.dip2px(NewAddNewGoodsActivity.this, 50));
            return itemView;
        }
    }

}
