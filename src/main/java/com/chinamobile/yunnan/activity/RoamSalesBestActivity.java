/*
 * Loads one list of sale items in the background and shows it in a grid; tapping a cell opens
 * RoamGoodsDetailActivity for that item. onCreate sets up the title bar and grid, then initValue
 * shows a progress dialog and starts GainActivityByIdTask with the caller's extras. The task
 * reports back through handler, whose message code picks the outcome. On success visibleJsonArray
 * is replaced and the adapter redraws from it. The adapter, the click listener and onPreview all
 * read that one array, and pop_index carries the tapped position from the listener to onPreview.
 */
package com.chinamobile.yunnan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.GainActivityByIdTask;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.VpAux;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamSalesBestActivity extends VpActivity {

    private LinearLayout Top = null;
    private PullToRefreshGridView ll_pullview = null; //宝贝展示
    private Context mContext = null;
    private MyGridAdapter adapter = null;

    int viewStatus = 0;
    private JSONArray visibleJsonArray = new JSONArray();
    private GridView actualGridView = null;
    /**
     * Index into visibleJsonArray of the last tapped cell; the click listener sets it just before
     * onPreview reads it.
     */
    private int pop_index = 0;
    private boolean isRoam = false;
    /**
     * True only when the isHotSale extra is exactly "5"; it is also sent on to the detail screen
     * as a boolean.
     */
    private boolean HOT_TAG = false;  //是不是hot5页面（产品预览需要用到）
    /**
     * Kept so stopAllTask can cancel it; it is set back to null after cancelling.
     */
    private GainActivityByIdTask gainActivityByIdTask = null;   //获取活动信息异步任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_sale_best);
        // Order matters: initTitleBar sets the default hot2 title, which initValue may overwrite
        // with hot5, and initView creates ll_pullview and the adapter before the task is started,
        // since the result handler uses both.
        initTitleBar();
        initView();
        initValue();
    }

    private void initValue() {
        try {
            isRoam = getIntent().getBooleanExtra("isRoam", false);
            // The null check keeps equals off a missing extra; for "5" the title switches to hot5,
            // and any other value keeps the hot2 title.
            if (getIntent().getStringExtra("isHotSale") != null && getIntent().getStringExtra("isHotSale").equals("5")) {
                HOT_TAG = true;
                ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot5);
            }
            // The dialog is dismissed in handler for every message, and in stopAllTask.
            ProgressDialogOperate.showProgressDialog(mContext, handler);
            gainActivityByIdTask = new GainActivityByIdTask(mContext, handler);
            // The task gets hot_view first and isHotSale second; either is null when that extra is
            // absent.
            String[] p = new String[]{getIntent().getStringExtra("hot_view"), getIntent().getStringExtra("isHotSale")};
            gainActivityByIdTask.execute(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        // 获得标题栏
        Top = (LinearLayout) findViewById(R.id.view_top);
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot2);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(listener);
        llBack.setVisibility(View.VISIBLE);
    }

    private void initView() {
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);

        adapter = new MyGridAdapter();
        // Pull gestures are off, so the onRefreshComplete calls elsewhere only end a refresh state
        // and are never triggered by the user.
        ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter); // 设置Adapter对象
    }

    // 按钮监听器
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ll_back:
                    finish();
                    break;
                case R.id.ll_image_addnow:      //加号预览
                    // addGoodView stores the cell position as the tag, so a tag of 3 gives "3" and
                    // then index 3.
                    pop_index = Integer.parseInt(v.getTag().toString());
                    onPreview();
                    break;
                case R.id.ll_goods_main:        //商品预览
                    pop_index = Integer.parseInt(v.getTag().toString());
                    onPreview();
                    break;

                default:
                    break;
            }
        }
    };


    // 获取活动信息的成功返回结果
    private void getActivitySuccess(JSONObject value) throws Exception {
        // The call succeeds only when ResultCode is "1000" and Data is not the text "null" in any
        // letter case. A missing key throws JSONException, and a null value (no msg.obj) throws
        // too; handler catches both and shows the timeout toast.
        if (value.getString("ResultCode").equals("1000") && !value.getString("Data").equalsIgnoreCase("null")) {

            // The whole array is replaced, not appended to; getCount reads its length, so
            // notifyDataSetChanged redraws every cell.
            visibleJsonArray = value.getJSONArray("Data");
            adapter.notifyDataSetChanged();
            ll_pullview.onRefreshComplete();

        } else {
            // On a failure code the server's Message text is shown, and the grid keeps its
            // previous items.
            Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
            ll_pullview.onRefreshComplete();
        }

    }

    public void onPreview() {
        try {
            Intent intent = new Intent(mContext, RoamGoodsDetailActivity.class);
            // An out-of-range pop_index throws JSONException, which the catch below prints, so no
            // screen is started.
            JSONObject json = visibleJsonArray.getJSONObject(pop_index);
            intent.putExtra("id", json.getString("productId"));
            intent.putExtra("isHotSale", HOT_TAG);
            // A non-numeric id throws NumberFormatException, which is also caught, so nothing
            // opens.
            intent.putExtra("activityId", Integer.parseInt(json.getString("id")));
            startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every method reads visibleJsonArray directly, so each grid position is the array index of
     * the same number.
     */
    private class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.i("lihe", "length:" + visibleJsonArray.length());
            return visibleJsonArray.length();

        }

        @Override
        public Object getItem(int position) {
            // Returns null when the element at that position is not a JSON object.
            JSONObject jsonObject = null;
            try {
                jsonObject = visibleJsonArray.getJSONObject(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            return addGoodView(position, convertView);
        }

        @SuppressWarnings("static-access")
        private View addGoodView(int position, View convertView) {
            View view = null;
            // A recycled view is reused only if it carries a BestGoodItemView holder; otherwise a
            // fresh item_salebest_good layout is inflated.
            if (convertView != null && (BestGoodItemView) convertView.getTag() != null) {

                view = convertView;
            } else {

                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.item_salebest_good, null);
            }
            BestGoodItemView item = (BestGoodItemView) view.getTag();

            // The holder is built once per inflated view, so the findViewById lookups are not
            // repeated on each bind.
            if (item == null) {
                item = new BestGoodItemView();
                item.ll_goods_main = (LinearLayout) view.findViewById(R.id.ll_goods_main);
                item.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
                item.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                item.tv_price = (TextView) view.findViewById(R.id.tv_price);
                item.tv_rebates = (TextView) view.findViewById(R.id.tv_rebates);
                item.ll_image_addnow = (LinearLayout) view.findViewById(R.id.ll_image_addnow);
                view.setTag(item);
            }
            // Position tags are rewritten on every bind because recycled cells move to new rows,
            // and the click listener relies on them.
            item.ll_goods_main.setTag(position);
            item.ll_image_addnow.setTag(position);

            try {

                // title, img_url, sell_price and rebates must all be present; the first missing
                // key throws, and binding stops there.
                JSONObject json = visibleJsonArray.getJSONObject(position);

                final String productName = json.getString("title");
                final String productImage = json.getString("img_url");
                final String productPrice = json.getString("sell_price");
                final String productRebates = json.getString("rebates");

                item.ll_goods_main.setOnClickListener(listener);
                item.ll_image_addnow.setOnClickListener(listener);

                item.tv_goods_name.setText(productName);
                item.tv_price.setText(productPrice);
                // The rebates value is shown after the FragmentRecommend_rebate string prefix.
                item.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate) + productRebates);
                // The plus button is hidden in every cell, so only a tap on ll_goods_main reaches
                // the listener.
                item.ll_image_addnow.setVisibility(View.GONE);

                // A recycled cell may still hold the previous item's background drawable; its
                // callback is cleared and it is removed before the new image loads.
                Drawable d = item.iv_image.getBackground();
                if (d != null) {
                    d.setCallback(null);
                    item.iv_image.destroyDrawingCache();
                    item.iv_image.setBackgroundDrawable(null);
                }

                // The image URL is stored as the image view's tag before loading starts.
                item.iv_image.setTag(productImage);
                DownloadImageFile downloadImageFile = new DownloadImageFile();
                downloadImageFile.pixels = 20;
                downloadImageFile.rectangle_tag = true;
                downloadImageFile.loadimage(item.iv_image, productImage, item.iv_image);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

    }

    /**
     * View holder stored as the tag of each grid cell's root view.
     */
    class BestGoodItemView {
        LinearLayout ll_goods_main;
        TextView tv_goods_name;
        ImageView iv_image;
        LinearLayout ll_price;
        TextView tv_price, tv_rebates;
        LinearLayout ll_image_addnow;
    }

    // 线程监听器
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {

            // Dismissing here first closes the dialog even for message codes the switch ignores.
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                // With no msg.obj, jsonObject stays null.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    // Result of the fetch; it is passed to getActivitySuccess.
                    case 169:      //获取活动信息
                        ProgressDialogOperate.dismissProgressDialog();
                        getActivitySuccess(jsonObject);

                        break;
                    // Code 155 only cancels the task, with no message to the user.
                    case 155:
                        ProgressDialogOperate.dismissProgressDialog();
                        stopAllTask();
                        break;

                    // Code 0 shows the timeout toast, cancels the task and ends the refresh state.
                    case 0:
                        ProgressDialogOperate.dismissProgressDialog();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        ll_pullview.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any parse or result error is handled like a timeout: toast shown and task
                // cancelled.
                e.printStackTrace();
                ProgressDialogOperate.dismissProgressDialog();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };

    private void onAddGoods() {
        Toast.makeText(this, "这个按钮是用来添加商品？", Toast.LENGTH_SHORT).show();
    }


    //当回收Activity实例的时候
    @Override
    protected void onDestroy() {
        // The task is cancelled before the views are released and before super.onDestroy runs.
        stopAllTask();
        destoryImageBackGround();
        super.onDestroy();
    }

    //回收视图资源
    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(this.findViewById(R.id.iv_salebest));
        VpAux.destroyView(this.findViewById(R.id.pull_ref_recommend_list));
    }

    /**
     * 关闭所有任务
     */
    private void stopAllTask() {
        // Dismisses the dialog, then cancels with interrupt allowed; because the reference is
        // cleared, a repeated call skips the cancel.
        ProgressDialogOperate.dismissProgressDialog();
        if (gainActivityByIdTask != null) {
            gainActivityByIdTask.cancel(true);
            gainActivityByIdTask = null;
        }
    }
}
