/*
 * Shows one product's detail page. onCreate reads the product id, hot-sale flag and activity id
 * from the intent, binds the views, and then loads the product with GetProductByIdTask. That
 * task's results, like results, and ChooseInfoDialog's listing notice all arrive as messages on
 * the shared handler. A successful load fills the header, gifts, buttons and image pager, and
 * keeps the JSON in mJsonObject, which most click actions read. Listing the product in the user's
 * own shop, whether it is done here or by the dialog, always ends in onGoodsAdded. finish reports
 * a listing back to the caller, and onDestroy cancels any running tasks.
 */
package com.welretra.store.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.RoamGoodsDetailActivity;
import com.chinamobile.yunnan.task.AddPraiseTask;
import com.chinamobile.yunnan.task.GetProductByIdTask;
import com.chinamobile.yunnan.util.ChooseInfoDialog;
import com.chinamobile.yunnan.util.MyViewPager;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.comm.EventBusTypes;
import com.welretra.comm.activity.WebActivity;
import com.welretra.store.fragment.MyShopFragment;
import com.welretra.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 (登录后): 价格, 图片, 规格; 购买和加入购物车走 ChooseInfoDialog, 可上架到自己的店铺和分享.
 * 上架成功后返回 RESULT_OK 和 add_goods_id; 带 addNotify 打开时再发 INDEX_ADDGODDS_SUCCESS 事件
 */
public class GoodsDetailActivity extends VpActivity implements View.OnClickListener {

    private Context mContext;

    private MyViewPager viewPager;
    private FragmentStatePagerAdapter fragmentPagerAdp;
    private LinearLayout ll_back, ll_goodpraise, viewGroup;
    private TextView tv_getmore, tv_seven_deal, tv_top_title;
    private TextView tv_header_title, tv_header_oldprice, tv_header_sold, tv_header_stock;
    private TextView tv_gift, tv_header_price, tv_header_praisnum;
    /**
     * Indicator dots, one per album image; each load rebuilds them so their count matches imglist.
     */
    private ImageView[] imageViews;
    /**
     * Image URLs behind the pager adapter; it is cleared and refilled on each load before the
     * adapter is attached.
     */
    private List<String> imglist = new ArrayList<String>();
    private Button btn_cart, btn_buy;
    private ImageView iv_add, iv_praise, iv_share, iv_tocart;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Non-null only while a load is running; the handler clears it when a result arrives, and
     * stopAllTask cancels and clears it.
     */
    private GetProductByIdTask mGetProductByIdTask;
    /**
     * Also guards runAddPraiseTask: while it is non-null, further like taps start nothing.
     */
    private AddPraiseTask addPraiseTask;

    /** 商品详情 (接口返回的 Data) */
    private JSONObject mJsonObject;
    /**
     * Product id from the intent; it is sent to both tasks and to the listing request, and it is
     * returned to the caller as add_goods_id.
     */
    private String id;
    /**
     * Stays 0 when the extra is missing or empty; it is passed to the dialog only for hot-sale
     * products.
     */
    private int activityId;
    /**
     * When set, the cart buttons are hidden, share is always shown, and the buy button may start
     * out disabled.
     */
    private boolean isHotSale;
    /** 商品还没有上架到自己的店铺 */
    private boolean addGood = false;
    /** 在本页上架成功 */
    private boolean addGoodRet = false;
    /**
     * Set after a like succeeds; finish reads it to decide whether my shop reloads its goods.
     */
    private boolean addPraiseSuc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        mContext = this;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        id = getIntent().getStringExtra("id");
        isHotSale = getIntent().getBooleanExtra("isHotSale", false);
        // 活动id 有的页面传 int, 有的传 String
        Object activity = getIntent().getExtras().get("activityId");
        // Going through toString accepts both forms: an Integer 12 and a String "12" both give 12,
        // while null or "" gives 0.
        activityId = activity == null || activity.toString().length() == 0 ? 0 : Integer.parseInt(activity.toString());
        // Views are bound before the load starts, because the handler fills them when the result
        // arrives.
        initView();
        runGetProductByIdTask();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(getString(R.string.myshop_product_info));

        ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
        ll_goodpraise.setOnClickListener(this);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        btn_cart = (Button) findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(this);
        tv_getmore = (TextView) findViewById(R.id.tv_getmore);
        tv_getmore.setOnClickListener(this);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        tv_seven_deal = (TextView) findViewById(R.id.tv_seven_deal);
        tv_header_praisnum = (TextView) findViewById(R.id.tv_header_praisnum);
        tv_header_price = (TextView) findViewById(R.id.tv_header_price);
        tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
        tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
        tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_gift = (TextView) findViewById(R.id.tv_gift);

        viewPager = (MyViewPager) findViewById(R.id.vp_gooddetail);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_tocart = (ImageView) findViewById(R.id.iv_tocart);
        iv_tocart.setOnClickListener(this);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        // Both the add and share icons start hidden; handleGetProductInfo decides which one
        // appears once the product is known.
        iv_add.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);

        // 限时抢购还没开始时不能购买
        if (isHotSale && !getIntent().getBooleanExtra("isStartBuy", true)) {
            // A disabled button also keeps its not-started label, because handleGetProductInfo
            // changes the text only when the button is enabled.
            btn_buy.setEnabled(false);
            btn_buy.setText(R.string.sale_will);
        }

        // The adapter reads imglist live, so its page count follows whatever the last load put
        // there.
        fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return imglist.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page is a fragment that shows one image URL.
                return RoamGoodsDetailActivity.EnlargeFragment.newInstance(imglist.get(position));
            }
        };
    }

    /**
     * Shows the progress dialog; the handler closes it on the next message whose what is not 217.
     */
    private void runGetProductByIdTask() {
        ProgressDialogOperate.showProgressDialog(mContext, handler);
        mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
        mGetProductByIdTask.execute(id);
    }

    private void runAddPraiseTask() {
        // A non-null task means a like is still in flight, so repeated taps do nothing until the
        // handler clears the field.
        if (addPraiseTask == null) {
            ProgressDialogOperate.showProgressDialog(mContext, handler);
            addPraiseTask = new AddPraiseTask(mContext, handler);
            addPraiseTask.execute(id);
        }
    }

    /**
     * Cancels and forgets both tasks. It is called on no network, on message 155, on malformed
     * JSON and in onDestroy.
     */
    private void stopAllTask() {
        if (mGetProductByIdTask != null) {
            mGetProductByIdTask.cancel(true);
            mGetProductByIdTask = null;
        }
        if (addPraiseTask != null) {
            addPraiseTask.cancel(true);
            addPraiseTask = null;
        }
    }

    /**
     * Runs on the main thread and receives results from both tasks and from ChooseInfoDialog. Each
     * result case clears its own task field so a later call can start a new task.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 217 来自 ChooseInfoDialog, 它的请求还在进行, 不关进度框
            if (msg.what != 217) {
                // The progress dialog shown by runGetProductByIdTask or runAddPraiseTask is closed
                // here, whichever task answered.
                ProgressDialogOperate.dismissProgressDialog();
            }
            try {
                switch (msg.what) {
                    case 0:// 无网络
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    case 122:// 商品详情
                        // The finished task is forgotten before its result is parsed.
                        mGetProductByIdTask = null;
                        JSONObject result = new JSONObject(msg.obj.toString());
                        // Only ResultCode "1000" counts as success; any other code shows the
                        // server's Message instead.
                        if (result.getString("ResultCode").equals("1000")) {
                            handleGetProductInfo(result.getJSONObject("Data"));
                        } else {
                            Toast.makeText(mContext, result.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 123:
                        // A failure reported by the load task: the task is forgotten and the
                        // timeout text is shown.
                        mGetProductByIdTask = null;
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 214:// 点赞
                        // The like task is forgotten first, so a later tap can start a new one.
                        addPraiseTask = null;
                        handlePraise(new JSONObject(msg.obj.toString()));
                        break;
                    case 217:// 购买或加入购物车前, ChooseInfoDialog 已把商品上架
                        onGoodsAdded();
                        break;
                    case 155:
                        stopAllTask();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                stopAllTask();
                e.printStackTrace();
            }
        }
    };

    /**
     * mJsonObject is stored first, so clicks are enabled even if a later key is missing. A missing
     * key throws JSONException to the handler, and any views already filled keep their new values.
     */
    private void handleGetProductInfo(JSONObject jsonObject) throws JSONException {
        mJsonObject = jsonObject;
        tv_header_title.setText(jsonObject.getString("ProductName"));
        // 市场价划线, 不划前面的 "市场价：" 四个字
        SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice)
                + jsonObject.getString("MarketPrice"));
        // Worked example: with a four-character prefix and MarketPrice "99.00", ss has length 9
        // and the span covers indexes 4 to 9, which is the price alone.
        ss.setSpan(new StrikethroughSpan(), 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_header_oldprice.setText(ss);
        String praisnum = jsonObject.getString("Superb");
        // A count of "0" shows the wish icon; any other count shows the liked icon.
        iv_praise.setBackgroundResource(praisnum.equals("0") ? R.drawable.ic_wish_praise : R.drawable.img_praise);
        tv_header_praisnum.setText(praisnum);
        tv_header_price.setText(getString(R.string.common_money_unit) + jsonObject.getString("SellPrice"));
        tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));
        tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales) + jsonObject.getString("Sales"));

        JSONArray gifts = jsonObject.getJSONArray("Gifts");
        // With no gifts the row is hidden. Otherwise the names follow the gift prefix, separated
        // by a newline and five tabs so that later names line up under the first. For example,
        // gifts A and B give prefix + "A\n\t\t\t\t\tB", with no separator after the last name.
        if (gifts.length() > 0) {
            StringBuilder giftString = new StringBuilder(getString(R.string.GoodsDetailActivity_gift));
            for (int i = 0; i < gifts.length(); i++) {
                giftString.append(gifts.getJSONObject(i).getString("ProductName"));
                if (i != gifts.length() - 1) {
                    giftString.append("\n\t\t\t\t\t");
                }
            }
            tv_gift.setText(giftString.toString());
            tv_gift.setVisibility(View.VISIBLE);
        } else {
            tv_gift.setVisibility(View.GONE);
        }
        // The seven-day return note is shown unless ReturnMoney7day is 0.
        tv_seven_deal.setVisibility(jsonObject.getInt("ReturnMoney7day") == 0 ? View.GONE : View.VISIBLE);
        // 号卡、合约等业务类商品是 "立即办理"
        int virtualType = jsonObject.getInt("virtual_type");
        // Virtual types 1, 4 and 11 get the handle-now text, and every other type gets buy-now; a
        // disabled button keeps its not-started label.
        if (btn_buy.isEnabled()) {
            btn_buy.setText(virtualType == 1 || virtualType == 4 || virtualType == 11
                    ? R.string.ChooseInfoDialog_handle_now : R.string.ChooseInfoDialog_buy_now);
        }

        // 热销商品不能加入购物车; 其他商品没上架时显示上架按钮, 上架后显示分享
        if (isHotSale) {
            // INVISIBLE rather than GONE, so the bottom bar keeps its layout while the cart entry
            // points are unusable.
            iv_tocart.setVisibility(View.INVISIBLE);
            btn_cart.setVisibility(View.INVISIBLE);
            iv_share.setVisibility(View.VISIBLE);
        } else {
            // IsAdded 0 means the product is not yet in the user's shop: the add icon shows and
            // share hides, and any other value swaps the two. addGood is also passed to the
            // dialog.
            addGood = jsonObject.getInt("IsAdded") == 0;
            iv_add.setVisibility(addGood ? View.VISIBLE : View.GONE);
            iv_share.setVisibility(addGood ? View.GONE : View.VISIBLE);
        }

        JSONArray albums = jsonObject.getJSONArray("Albums");
        // Clearing both imglist and the dots keeps the pager and the indicator in step on a repeat
        // load.
        imglist.clear();
        viewGroup.removeAllViews();
        for (int i = 0; i < albums.length(); i++) {
            imglist.add(albums.getJSONObject(i).getString("original_path"));
        }
        // The adapter is attached only after imglist is filled, so the pager reads the new count.
        viewPager.setAdapter(fragmentPagerAdp);
        imageViews = new ImageView[albums.length()];
        // Each dot is 12 by 12 pixels with 5-pixel side margins; all dots share this one params
        // object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
        layoutParams.setMargins(5, 0, 5, 0);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(mContext);
            imageViews[i].setLayoutParams(layoutParams);
            viewGroup.addView(imageViews[i]);
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        // Highlights the first dot to match the pager's first page; with no album images the array
        // is empty and nothing is highlighted.
        selectIndicator(0);
    }

    /**
     * Only the dot at position gets the selected drawable; a position outside the array leaves
     * every dot plain.
     */
    private void selectIndicator(int position) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setBackgroundResource(i == position ? R.drawable.page_indicator_sel : R.drawable.page_indicator);
        }
    }

    /**
     * The server message is always shown. On "1000" the displayed count goes up by one (for
     * example "7" becomes "8") and the icon switches to liked; the count is read back from the
     * TextView that the load filled from Superb.
     */
    private void handlePraise(JSONObject jsonObject) throws JSONException {
        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
        if (jsonObject.getString("ResultCode").equals("1000")) {
            addPraiseSuc = true;
            int praisnum = Integer.parseInt(tv_header_praisnum.getText().toString()) + 1;
            tv_header_praisnum.setText(praisnum + "");
            iv_praise.setBackgroundResource(R.drawable.img_praise);
        }
    }

    /**
     * 上架到自己的店铺
     */
    private void addGoods() {
        HashMap<String, String> hm = new HashMap<String, String>();
        // The request carries this single product id as productIds.
        hm.put("productIds", id);
        OkHttpUtils.post(mContext, "/ProductServer/Product/AddProducts", hm, new StringCallback() {

            @Override
            public void onResponse(String response) {
                // A null response is ignored without a message, and parse errors are only logged.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("ResultCode").equals("1000")) {
                            onGoodsAdded();
                            ToastUtil.showToast(mContext, "商品上架成功", Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network error only shows a toast; addGood stays true, so the add icon stays
                // visible for another try.
                Toast.makeText(mContext, "商品上架失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Common end of a listing, whether it was done here or by the dialog (message 217). It clears
     * addGood so the next dialog does not list the product again, swaps the add icon for share,
     * and flags my shop for reload. When the page was opened with addNotify, it also posts the
     * product id on EventBus.
     */
    private void onGoodsAdded() {
        addGood = false;
        addGoodRet = true;
        iv_add.setVisibility(View.GONE);
        iv_share.setVisibility(View.VISIBLE);
        MyShopFragment.setRefreshGoods();
        if (getIntent().getBooleanExtra("addNotify", false)) {
            Message message = new Message();
            // An android.os.Message is the event object; subscribers tell events apart by what and
            // read the product id from obj.
            message.what = EventBusTypes.INDEX_ADDGODDS_SUCCESS.getType();
            message.obj = id;
            EventBus.getDefault().post(message);
        }
    }

    /**
     * 选规格后购买或加入购物车; 商品没上架时对话框先把它上架
     */
    private void showChooseInfoDialog(String title) {
        // The dialog receives the full product JSON, which is why onClick blocks buy and cart
        // until the load has stored mJsonObject.
        ChooseInfoDialog dialog = new ChooseInfoDialog(mContext, handler, title,
                sharedPreferencesHelper.getStringValue("storeid"), mJsonObject.toString(), isHotSale, addGood);
        // Only hot-sale purchases pass the activity id and the stored user name.
        if (isHotSale) {
            dialog.setActivityParam(activityId, sharedPreferencesHelper.getStringValue(" username"));
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ChooseInfoDialog);
        // The width is applied after show, stretching the bottom-anchored dialog to the full
        // display width.
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(lp);
    }

    /**
     * The title is the store name, then the share title text, then the product name. The product
     * Id is saved in preferences under share_goods_id before the share sheet opens, with the
     * product Url as the link and Image_300_300 as the picture.
     */
    private void onShareGoods() throws JSONException {
        String storeName = sharedPreferencesHelper.getStringValue("storeName");
        String title = storeName + getString(R.string.myshop_goods_share_title) + mJsonObject.getString("ProductName");
        sharedPreferencesHelper.putIntegerValue("share_goods_id", mJsonObject.getInt("Id"));
        VpShareUtils.share(this, getSupportFragmentManager(), title, getString(R.string.myshop_share_text),
                mJsonObject.getString("Url"), null, mJsonObject.getString("Image_300_300"), false);
    }

    @Override
    public void onClick(View v) {
        // 商品没加载出来前, 只有返回和购物车可用
        if (mJsonObject == null && v.getId() != R.id.ll_back && v.getId() != R.id.iv_tocart) {
            // Taps on any other control are ignored until the product has loaded.
            return;
        }
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.btn_buy:
                    // The dialog title reuses the buy button's current text, so it matches the
                    // buy-now or handle-now wording chosen by the load.
                    showChooseInfoDialog(btn_buy.getText().toString());
                    break;
                case R.id.btn_cart:
                    showChooseInfoDialog(getString(R.string.goods_detail_add_cart));
                    break;
                case R.id.iv_tocart:
                    startActivity(new Intent(mContext, ShoppingCartActivity.class));
                    break;
                case R.id.iv_add:
                    addGoods();
                    break;
                case R.id.iv_share:
                    onShareGoods();
                    break;
                case R.id.ll_goodpraise:
                    runAddPraiseTask();
                    break;
                case R.id.tv_getmore:
                    // Opens the product's Url in the in-app web page.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", mJsonObject.getString("Url"));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A JSONException from sharing or from the Url lookup is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 上架成功后把商品id 带回给打开本页的页面; 从我的店铺打开并点过赞时, 我的店铺刷新商品
     */
    @Override
    public void finish() {
        // A result is set only when a listing succeeded on this page; otherwise the caller
        // receives the default canceled result with no data.
        if (addGoodRet) {
            Intent intent = new Intent();
            intent.putExtra("add_goods_id", id);
            setResult(RESULT_OK, intent);
        }
        // The reload is flagged only when the page was opened from my shop and a like succeeded.
        if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
            MyShopFragment.setRefreshGoods();
        }
        // setResult runs before super.finish so that the result reaches the caller.
        super.finish();
    }

    /**
     * Cancels any outstanding tasks when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopAllTask();
        super.onDestroy();
    }
}
