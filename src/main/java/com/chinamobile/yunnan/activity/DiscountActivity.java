/*
 * Shows a paged list of discounted products for the category named in the launching intent, and
 * lets the user open a product's details or add it to their shop. A list task posts each result to
 * the shared handler, which appends that page's JSON items to allJsonArray, the only data the
 * adapter reads. The page counter rises before each request and falls back when a request fails or
 * returns nothing, so the next pull asks for the same page again. A separate add task reports to
 * the same handler, and on success that item's "flage" is marked as existing, so its row swaps the
 * add button for share. Row buttons carry their position as a tag, which the click listener copies
 * into pop_index before acting.
 */
package com.chinamobile.yunnan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.AddProductsTask;
import com.chinamobile.yunnan.task.GetProuctByListTask;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.fragment.MyShopFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 专属特惠
public class DiscountActivity extends VpActivity {

    private Context mContext = null;
    TextView tv_top_title;// 标题
    LinearLayout ll_back;// 返回
    private PullToRefreshListView ll_pullview = null;// 刷新
    private ListView actualListView = null;
    private GoodNullView mGoodNullView = null;// 此分类下暂无商品
    private View mNoGoodView = null;// 此分类下暂无商品
    private GetProuctByListTask getProuctByListTask = null;// 获取分类下商品列表
    private AddProductsTask addProductsTask = null; // 调用添加商品到我的店铺接口
    private String addProID = null;// 添加商品id
    /**
     * Value of an item's "flage" meaning the product is already in the shop; the adapter,
     * onPreview and refreshGoodsList all compare against it.
     */
    private String TAG_RECOMMEND_EXIST = "1";// 存在此商品

    private int mCategoryId = 0;// 传过来的id
    private String mCategoryName = "";// 传过来的button上面显示的名称
    /**
     * One-based page number sent as the fourth request parameter; a pull raises it and a failed or
     * empty result lowers it again, never below 1.
     */
    int page = 1;// 页数
    /**
     * Position of the row last tapped; the click listener sets it before onPreview, onShare or
     * onAddGoods reads allJsonArray at that index.
     */
    private int pop_index = 0;// 位置
    private MyListAdapter adapter = null;
    /**
     * Holds every page loaded so far, in arrival order; the adapter's count and rows come straight
     * from it.
     */
    private JSONArray allJsonArray = new JSONArray();// 所有商品
    private JSONArray newJsonArray = null;// 获取最新数据数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        mContext = this;

        initView();
        initValue();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this.listener);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initValue() {
        // 点击分类上面传来的id
        mCategoryId = getIntent().getExtras().getInt("id", 0);
        mCategoryName = getIntent().getExtras().getString("title", "");
        tv_top_title.setText(mCategoryName);
        mGoodNullView = new GoodNullView();
        mNoGoodView = findViewById(R.id.goodNull);
        getIntent().getStringExtra("ActivityType");

        ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_goods_list);
        adapter = new MyListAdapter();
        // Only pulling up at the end of the list triggers the listener, so a pull always loads the
        // next page rather than reloading the first.
        ll_pullview.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);

        actualListView.setAdapter(adapter);
        // Until the first page arrives, a pull starts a new list task directly; addListview later
        // replaces this listener with one that goes through runGetProductByListTask.
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("DiscountActivity", "reflash");
                page++;
                getProuctByListTask = new GetProuctByListTask(mContext, handler);
                // Same parameters as runGetProductByListTask: the category id, two fixed zeros,
                // the page and a fixed "1".
                String[] p = {mCategoryId + "", "0", "0", page + "", "1"};
                getProuctByListTask.execute(p);
            }
        });
        runGetProductByListTask();
    }

    private void runGetProductByListTask() {
        // The blocking progress dialog is shown only for the first page; later pages rely on the
        // pull-to-refresh indicator.
        if (page <= 1) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
        }
        // A request starts only when no list task is held; the field is cleared by a 139 result or
        // by stopAllTask.
        if (getProuctByListTask == null) {
            getProuctByListTask = new GetProuctByListTask(mContext, handler);
            String[] params = {mCategoryId + "", "0", "0", page + "", "1"};
            getProuctByListTask.execute(params);
        }
    }

    /**
     * Every message is parsed as JSON before the switch, and a parse failure shows the timeout
     * toast. The finally block runs stopAllTask after every message except an add result, so a
     * list request still in flight is not cancelled by an add result.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                ProgressDialogOperate.dismissProgressDialog();
                JSONObject jsonObject = null;
                // With no obj, jsonObject stays null, so cases 124, 125 and 139 throw on it and
                // end in the catch, which shows the timeout toast.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    // The page rolls back only while a list task is still held and page is above
                    // 1; for example a failed pull for page 3 sets page to 2, so the next pull
                    // asks for 3 again.
                    case 0:// 网络异常
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        ll_pullview.onRefreshComplete();
                        if (getProuctByListTask != null && page > 1) {
                            page--;
                        }
                        break;
                    case 139:// 获取商品列表
                        ProgressDialogOperate.dismissProgressDialog();
                        // The task field is cleared before parsing, so the next pull can start a
                        // request even if parsing throws.
                        getProuctByListTask = null;
                        getProductByListSuccess(jsonObject);
                        break;
                    // addProID was stored by onAddGoods before the task ran; it is parsed to an
                    // int to find the row to mark as already in the shop.
                    case 124:// 添加商品成功
                        ProgressDialogOperate.dismissProgressDialog();
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        refreshGoodsList(Integer.parseInt(addProID));
                        break;
                    case 125:// 添加商品失败
                        ProgressDialogOperate.dismissProgressDialog();
                        addProductsTask = null;
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                if (msg.what != 124 && msg.what != 125) {
                    stopAllTask();
                }
            }
        }
    };

    /**
     * 获取商品列表成功
     *
     * @param value
     * @throws JSONException
     */
    private void getProductByListSuccess(JSONObject value) throws JSONException {
        getProuctByListTask = null;
        // Success needs ResultCode "1000" and a Data string longer than 5 characters that is not
        // "null"; for example Data "[]" has length 2, so it takes the else branch, showing the
        // server Message and rolling the page back.
        if (value.getString("ResultCode").equals("1000") && value.getString("Data").length() > 5
                && !value.getString("Data").equalsIgnoreCase("null")) {
            JSONArray temp = allJsonArray;
            try {
                newJsonArray = value.getJSONArray("Data");
                // A page with no items rolls the counter back so the same page is requested on the
                // next pull.
                if (newJsonArray.length() > 0) {
                    for (int i = 0; i < newJsonArray.length(); i++) {
                        allJsonArray.put(newJsonArray.getJSONObject(i));
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                }
            } catch (Exception e) {
                if (page > 1) {
                    page--;
                }
                allJsonArray = temp;
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }

            // With nothing loaded at all, the list is hidden and the empty-state view is shown
            // with its add section hidden.
            if (allJsonArray.length() == 0) {// 没有商品
                ll_pullview.setVisibility(View.GONE);
                mGoodNullView.ll_null = (LinearLayout) mNoGoodView.findViewById(R.id.ll_null_good);
                mGoodNullView.ll_null.setVisibility(View.VISIBLE);
                mGoodNullView.ll_null_add = (LinearLayout) mNoGoodView.findViewById(R.id.ll_null_add);
                mGoodNullView.ll_null_add.setVisibility(View.GONE);
                mNoGoodView.setVisibility(View.VISIBLE);
            } else {
                ll_pullview.setVisibility(View.VISIBLE);
                mNoGoodView.setVisibility(View.GONE);
            }

            // Installs the paging listener, redraws the rows and ends the pull indicator.
            addListview();
        } else {
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
            if (page > 1) {
                page--;
            }
        }
    }

    // 刷新列表
    private void refreshGoodsList(int addproductid) {
        // Rebuilds the array from the same item objects, setting "flage" to TAG_RECOMMEND_EXIST on
        // the item whose id matches, so its row shows share instead of add; an id of 0 or less
        // changes nothing.
        JSONArray freshJsonArray = new JSONArray();
        if (addproductid > 0) {
            try {
                for (int i = 0; i < allJsonArray.length(); i++) {
                    JSONObject json = allJsonArray.getJSONObject(i);
                    int id = json.getInt("id");

                    if (id == addproductid) {
                        json.remove("flage");
                        json.put("flage", TAG_RECOMMEND_EXIST);
                    }
                    freshJsonArray.put(json);
                }
                allJsonArray = freshJsonArray;
                adapter.notifyDataSetChanged();
                MyShopFragment.setRefreshGoods();
            } catch (Exception e) {
                e.printStackTrace();
                stopAllTask();
            }
        }
    }

    /**
     * 添加listview
     */
    public void addListview() throws JSONException {
        // Replaces the first listener so later pulls share the one-task-at-a-time guard in
        // runGetProductByListTask.
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                runGetProductByListTask();
            }
        });
        adapter.notifyDataSetChanged();
        ll_pullview.onRefreshComplete();
    }

    /**
     * 跳转相应的activity
     */
    public void onPreview() {
        try {
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            JSONObject json = allJsonArray.getJSONObject(pop_index);
            Log.i("zzzz", "json:" + json);
            // "addgoods" is true only when the product is not yet in the shop; a missing "flage"
            // or id throws, and the catch skips opening the details screen.
            if (this.TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {// 存在此商品
                intent.putExtra("addgoods", false);
            } else {
                intent.putExtra("addgoods", true);
            }
            intent.putExtra("id", json.getString("id"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加商品
     */
    private void onAddGoods() {
        try {
            // An already visible dialog is reused rather than shown twice.
            if (!ProgressDialogOperate.isShowing()) {
                ProgressDialogOperate.showProgressDialog(mContext, handler);
            }
            // Kept in a field because the handler's 124 case reads it after the task has returned.
            addProID = allJsonArray.getJSONObject(pop_index).getString("id");
            runAddProductsTask();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            stopAllTask();
        }
    }

    // 添加本店商品
    private void runAddProductsTask() {
        // Only one add task runs at a time; the handler's 124 and 125 cases clear the field.
        if (addProductsTask == null) {
            addProductsTask = new AddProductsTask(mContext, handler);
            String[] params = {addProID};
            addProductsTask.execute(params);
        }
    }

    /**
     * 分享商品
     */
    public void onShare() {
        shareAppGoods();
    }

    private void shareAppGoods() {
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allJsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position is out of range, since the JSONException is caught.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return addGoodView(position, convertView);
        }

        private View addGoodView(final int position, View convertView) {
            GOODSItemView itemView = null;
            // A new holder is built when there is no recycled row or it carries no holder tag;
            // otherwise the tagged holder is reused.
            if (null == convertView || null == (GOODSItemView) convertView.getTag()) {
                itemView = new GOODSItemView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discount_good, null);
                ((TextView) convertView.findViewById(R.id.tv_favour)).setVisibility(View.GONE);
                ((ImageView) convertView.findViewById(R.id.img_shop_good_favour)).setVisibility(View.GONE);
                itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_sort_good);
                itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_sort_good);
                itemView.iv_discount_type = (ImageView) convertView.findViewById(R.id.iv_discount_type);
                itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);

                itemView.ll_goods_main_sale = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale);
                itemView.ll_sort_good_share = (LinearLayout) convertView.findViewById(R.id.ll_shop_good_share);
                itemView.ll_goods_add = (LinearLayout) convertView.findViewById(R.id.ll_recommend_good_add);
                convertView.setTag(itemView);
            } else {
                itemView = (GOODSItemView) convertView.getTag();
            }

            try {
                // Any key read below that is missing throws JSONException, which skips the rest of
                // the binding and returns the row as inflated or as last bound.
                JSONObject json = allJsonArray.getJSONObject(position);
                String productName = json.getString("productName");
                json.getString("stock");
                String rebates = json.getString("rebates");
                json.getString("url");
                String productImage = json.getString("productImage_720_470");
                json.getString("productDescription");
                json.getString("id");
                String productPrice = json.getString("productPrice");

                // The "flage" value decides which of the two buttons shows: share for products
                // already in the shop, add for the rest.
                if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
                    itemView.ll_sort_good_share.setVisibility(View.VISIBLE);
                    itemView.ll_goods_add.setVisibility(View.GONE);
                } else {
                    itemView.ll_sort_good_share.setVisibility(View.GONE);
                    itemView.ll_goods_add.setVisibility(View.VISIBLE);
                }

                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(productImage, itemView.iv_image, options);

                // The type icon address is built from the category name passed in the intent, so
                // every row of one category shows the same icon.
                String typeImage = "http://images.example/upload/100000029/client/"+ mCategoryName+".png";
                imageLoader.displayImage(typeImage, itemView.iv_discount_type, options);
                itemView.tv_goods_name.setText(productName);

                itemView.tv_price.setText(getString(R.string.menu_sliding_unit) + productPrice);

                // Contents.hideRebate only toggles visibility; the rebate text is set either way.
                if (Contents.hideRebate) {
                    itemView.tv_rebates.setVisibility(View.GONE);
                } else {
                    itemView.tv_rebates.setVisibility(View.VISIBLE);
                }
                itemView.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate) + rebates);

                // Rows are recycled, so each clickable view is re-tagged with its current position
                // for the listener to read.
                itemView.ll_goods_main_sale.setTag(position);
                itemView.ll_sort_good_share.setTag(position);
                itemView.ll_goods_add.setTag(position);

                itemView.ll_goods_main_sale.setOnClickListener(listener);
                itemView.ll_sort_good_share.setOnClickListener(listener);
                itemView.ll_goods_add.setOnClickListener(listener);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Shared by the back button and every row button; row cases parse the view's tag back into
     * pop_index.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_goods_main_sale:
                    pop_index = Integer.parseInt(v.getTag().toString());
                    onPreview();// 商品详情页
                    break;
                case R.id.ll_shop_good_share:
                    pop_index = Integer.parseInt(v.getTag().toString());
                    onShare();
                    break;
                case R.id.ll_recommend_good_add:
                    pop_index = Integer.parseInt(v.getTag().toString());
                    onAddGoods();
                    break;
                case R.id.ll_back:
                    finish();
                    break;
            }
        }
    };

    // 该分类下暂无商品
    private class GoodNullView {
        /**
         * Filled from mNoGoodView only when a loaded list turns out empty.
         */
        LinearLayout ll_null;// 此分类下暂无商品
        LinearLayout ll_null_add;// 此分类下暂无商品
        TextView tv_add_info;
        Button btn_add_now;
    }

    // 商品列表项
    private static class GOODSItemView {
        ImageView iv_image;// 商品图标
        ImageView iv_discount_type;// 优惠类型图标
        TextView tv_goods_name;// 商品名称
        TextView tv_price;// 商品价格
        TextView tv_rebates;// 返利价格

        LinearLayout ll_goods_main_sale;// 进入商品详情
        LinearLayout ll_goods_add;// 添加商品
        LinearLayout ll_sort_good_share;// 分享商品
    }

    /**
     * Cancels and clears only the list task; an add task in flight is left running.
     */
    private void stopAllTask() {
        if (getProuctByListTask != null) {
            getProuctByListTask.cancel(true);
            getProuctByListTask = null;
        }
    }
}
