/*
 * Backs a shopping-cart list that shows each cart line either as a read-only row or as an editable
 * row with add, minus and delete buttons, chosen by the current cart mode. Rows read from a shared
 * goods list and from a gift map, with each gift listed under the row whose cart id equals its
 * parent id. Checkbox taps change the goods list in place, while quantity and delete taps post to
 * the cart service and change the list only after a success code. Every refresh goes through the
 * overridden notifyDataSetChanged, which also pushes the checked total and the all-checked state
 * to the owning activity.
 */
package com.chinamobile.yunnan.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenrario.image.selector.utils.GlideUtils;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.bean.GoodsInfo;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.store.activity.ShoppingCartActivity;
import com.welretra.store.activity.ShoppingCartActivity.CartType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartAdapter extends BaseAdapter {

    /**
     * Receives total-price and check-all updates on every refresh, and is used for toasts and for
     * opening the product detail screen.
     */
    private ShoppingCartActivity mActivity;
    /**
     * Held by reference, not copied; clear, remove and checkbox taps change this list in place.
     */
    private List<GoodsInfo> mGoodsList;
    /**
     * Gifts are matched to a row by comparing each value's parent id with the row's cart id, so
     * the keys play no part in that match. Only the three-argument setData assigns this field.
     */
    private Map<String, GoodsInfo> mGiftList;
    /**
     * Decides in getView whether rows use the normal or the edit layout.
     */
    private CartType mType;

    public ShoppingCartAdapter(ShoppingCartActivity shoppingCartActivity,
            CartType cartType, List<GoodsInfo> list) {
        this.mActivity = shoppingCartActivity;
        this.mType = cartType;
        this.mGoodsList = list;
        // Runs the override below, so the activity receives an initial total and check-all state
        // at once.
        notifyDataSetChanged();
    }

    public void setData(CartType cartType, List<GoodsInfo> list, Map<String, GoodsInfo> gift) {
        this.mType = cartType;
        this.mGoodsList = list;
        this.mGiftList = gift;
        notifyDataSetChanged();
    }

    /**
     * Leaves the current gift map as it was.
     */
    public void setData(CartType cartType, List<GoodsInfo> list) {
        this.mType = cartType;
        this.mGoodsList = list;
        notifyDataSetChanged();
    }

    /**
     * The cart type argument is not read. The list is emptied in place, so a caller holding the
     * same list instance also sees it empty.
     */
    public void clear(CartType cartType) {
        mGoodsList.clear();
        notifyDataSetChanged();
    }

    /**
     * Later rows shift down by one index; click handlers bound earlier keep their old positions
     * until the rows are drawn again.
     */
    public void remove(int currentPosition) {
        mGoodsList.remove(currentPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGoodsList.size();
    }

    @Override
    public GoodsInfo getItem(int position) {
        return mGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the cart id, not the product id, as the row id.
        return getItem(position).getCartId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each mode stores its holder under its own string-resource tag key, so a recycled row
        // built for the other mode reads null under this mode's key and is inflated again.
        switch (mType) {
            case NORMAL:
                view = this.getNormalItem(position, convertView, parent, R.string.getViewKey0);
                break;
            case EDIT:
                view = this.getEditItem(position, convertView, parent, R.string.getViewKey1);
                break;

            default:
                view = this.getNormalItem(position, convertView, parent, R.string.getViewKey0);
                break;
        }

        return view;
    }

    @SuppressLint("InflateParams")
    private View getNormalItem(int position, View convertView, ViewGroup parent, final int viewKey) {
        ItemViewNormal itemView;
        // A recycled view built in edit mode has no holder under this key, so it is replaced
        // rather than cast to the wrong holder type.
        if (convertView == null || convertView.getTag(viewKey) == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_shoppingcart_normal, null);
            itemView = new ItemViewNormal(convertView);

            // These two views have no binding annotation in the holder, so they are found here
            // once and kept with the holder for later reuse.
            itemView.goodsPrice = (TextView) convertView.findViewById(R.id.tv_productPrice);
            itemView.goodsNum = (TextView) convertView.findViewById(R.id.tv_productQuantity);


            convertView.setTag(viewKey, itemView);
        } else {
            itemView = (ItemViewNormal) convertView.getTag(viewKey);
        }

        final GoodsInfo data = getItem(position);
        GlideUtils.loadImage(parent.getContext(), data.getImgUrl(), itemView.iv_pic,
                R.drawable.ic_launcher);
        itemView.tv_name.setText(data.getName());
        // The listener is set again on each bind, so it opens the details of whichever product
        // this row currently shows.
        itemView.iv_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailGoodsIntent = new Intent(mActivity,
                        GoodsDetailActivity.class);
                detailGoodsIntent.putExtra("id", String.valueOf(data.getProductid()));
                mActivity.startActivity(detailGoodsIntent);
            }
        });

        // Price is shown as the unit price formatted by ZteUtil.getUnitMoney; quantity is prefixed
        // with x, as in x3.
        itemView.goodsPrice.setText("¥" + ZteUtil.getUnitMoney(data.getUnitPrice()));//商品单价
        itemView.goodsNum.setText("x" + data.getNum());//商品数量

        String colors = data.getColors();

        String packages = data.getPackages();

        // The specification line is hidden only when both colors and packages are empty. If just
        // one is empty, its title still shows with a blank value.
        if (TextUtils.isEmpty(colors) && TextUtils.isEmpty(packages)) {
            itemView.tv_num.setVisibility(View.GONE);
        } else {

            itemView.tv_num.setVisibility(View.VISIBLE);
            itemView.tv_num.setText(data.getColorTitle() + " " + colors + "\t\t\t"
                    + data.getPackageTitle() + " " + packages);
        }

        itemView.cb_goods.setChecked(data.isChecked());
        itemView.cb_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the shared GoodsInfo object, and set writes that same object back. The
                // refresh then recomputes the total and the check-all flag.
                data.setChecked(!data.isChecked());

                mGoodsList.set(position, data);
                notifyDataSetChanged();
            }
        });

        // Joins, one per line, the names of every gift whose parent id equals this row's cart id;
        // for gifts A and B the buffer holds A, newline, B, newline.
        Set<Map.Entry<String, GoodsInfo>> entrySet = mGiftList.entrySet();

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, GoodsInfo> entry : entrySet) {
            GoodsInfo info = entry.getValue();
            if (info.getParentid() == data.getCartId()) {
                sb.append(info.getName());
                sb.append("\n");
            }
        }

        // A row with no gifts, or with only blank gift names, hides the gift area. Otherwise the
        // trailing newline is cut, leaving A and B on two lines.
        if (TextUtils.isEmpty(sb.toString().trim())) {
            itemView.gift_layout.setVisibility(View.GONE);

        } else {
            itemView.gift_layout.setVisibility(View.VISIBLE);
            itemView.gift.setText(sb.substring(0, sb.length() - 1));
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
    private View getEditItem(int position, View convertView, ViewGroup parent, final int viewKey) {
        ItemViewEdit itemView;
        // Same reuse rule as the normal row, keyed by the edit-mode tag so a normal-mode holder is
        // never cast here.
        if (convertView == null || convertView.getTag(viewKey) == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_shoppingcart_edit, null);
            itemView = new ItemViewEdit(convertView);
            convertView.setTag(viewKey, itemView);
        } else {
            itemView = (ItemViewEdit) convertView.getTag(viewKey);
        }

        final GoodsInfo data = getItem(position);
        GlideUtils.loadImage(parent.getContext(), data.getImgUrl(), itemView.iv_pic,
                R.drawable.ic_launcher);
        itemView.tv_name.setText("" + data.getName());
        itemView.tv_num.setText("" + data.getNum());
        itemView.iv_pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent detailGoodsIntent = new Intent(mActivity,
                        GoodsDetailActivity.class);
                detailGoodsIntent.putExtra("id", String.valueOf(data.getProductid()));
                mActivity.startActivity(detailGoodsIntent);
            }
        });
        itemView.ib_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At a quantity of one or less, no request is sent: the count is forced to 1, the
                // list refreshed and a toast shown. Above one, the decrease is requested with the
                // type value plus.
                if (Integer.valueOf(data.getNum()) <= 1) {
                    data.setNum(1);
                    notifyDataSetChanged();
                    mActivity.showToast(R.string.shoppingcart_product_reduce);
                } else {
                    loadCartGoods(data, "plus", position);
                }
            }
        });
        itemView.ib_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the increase with type add; the shown count changes only when the reply
                // arrives.
                loadCartGoods(data, "add", position);
            }
        });

        itemView.ib_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server deletes the item first; the row leaves the list only on a success
                // reply.
                loadCartGoodDeleteById(data, position);
            }
        });
        itemView.cb_goods.setChecked(data.isChecked());
        itemView.cb_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setChecked(!data.isChecked());

                mGoodsList.set(position, data);
                notifyDataSetChanged();
            }
        });

        // Same gift lookup and display rule as the normal row.
        Set<Map.Entry<String, GoodsInfo>> entrySet = mGiftList.entrySet();


        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, GoodsInfo> entry : entrySet) {
            GoodsInfo info = entry.getValue();
            if (info.getParentid() == data.getCartId()) {
                sb.append(info.getName());
                sb.append("\n");
            }
        }

        if (TextUtils.isEmpty(sb.toString().trim())) {
            itemView.gift_layout.setVisibility(View.GONE);

        } else {
            itemView.gift_layout.setVisibility(View.VISIBLE);
            itemView.gift.setText(sb.substring(0, sb.length() - 1));
        }
        return convertView;
    }

    /**
     * Sends the row's cart id under the key "productid". On ResultCode "1000" the row at the
     * captured position is removed; any other code leaves the list unchanged. If the reply does
     * not parse as JSON, the dialog is still closed.
     */
    private void loadCartGoodDeleteById(GoodsInfo dataDelete, final int position) {

        ProgressDialogOperate.showProgressDialog(mActivity);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("productid", "" + dataDelete.getCartId());
        VolleyHelper.post("/ProductServer/ShopCart/ClearShopCartByProductId",
                "/ProductServer/ShopCart/ClearShopCartByProductId", map,
                new VolleyHelper.VolleyResponse() {
                    @Override
                    public void onSucceed(String result) {

                        JSONObject json;

                        try {
                            json = new JSONObject(result);
                            if (json.getString("ResultCode").equals("1000")) {
                                mActivity.showToast("删除成功！");
                                remove(position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProgressDialogOperate.dismissProgressDialog();

                    }

                    @Override
                    public void onFailed(String error) {
                        ProgressDialogOperate.dismissProgressDialog();
                        mActivity.showToast(mActivity
                                .getString(R.string.common_network_timeout));
                    }
                });
    }

    /**
     * Posts the product id, the change type and the SKU id. The shown quantity changes only when
     * the reply carries ResultCode 1000 and a Data object, which is passed to
     * handleCartGainResultInfo for the same row position. The dialog shown first is dismissed on
     * failure and on success, including when the reply fails to parse.
     */
    private void loadCartGoods(GoodsInfo dataMinus, String type, final int position) {
        ProgressDialogOperate.showProgressDialog(mActivity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productId", "" + dataMinus.getProductid());
        params.put("type", type);
        params.put("Skuid", "" + dataMinus.getSkuid());
        VolleyHelper.post("/ProductServer/ShopCart/ModifyPrpductNum",
                "/ProductServer/ShopCart/ModifyPrpductNum", params, new VolleyHelper.VolleyResponse() {
                    @Override
                    public void onSucceed(String result) {
                        //商品加减接口请求成功
                        JSONObject json;

                        try {
                            json = new JSONObject(result);
                            if (json.getString("ResultCode").equals("1000")) {
                                JSONObject data = json.getJSONObject("Data");
                                if (data != null) {
                                    handleCartGainResultInfo(data, position);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ProgressDialogOperate.dismissProgressDialog();

                    }

                    @Override
                    public void onFailed(String error) {
                        ProgressDialogOperate.dismissProgressDialog();
                        mActivity.showToast(mActivity
                                .getString(R.string.common_network_timeout));
                    }
                });
    }

    /**
     * Reads the new quantity from the CartList entry at the same index as the adapter row, so the
     * server's list must be in the same order as mGoodsList. For position 2 it reads
     * CartList[2].goodsnum, for example 4, and stores 4 on that row. goodsnum must be an integer
     * string, because a NumberFormatException from parseInt is not caught here.
     */
    private void handleCartGainResultInfo(JSONObject data, int position) {

        try {
            JSONArray mCartList = data.getJSONArray("CartList");

            GoodsInfo oldGoodsInfo = mGoodsList.get(position);

            oldGoodsInfo.setNum(Integer.parseInt(mCartList.getJSONObject(position).getString("goodsnum")));

            mGoodsList.set(position, oldGoodsInfo);

            notifyDataSetChanged();
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mActivity.setTotalPrice(getTotalPrice());
        mActivity.isCheckAll(isCheckAll());
    }

    /**
     * Stops at the first unchecked row. An empty list counts as all checked and returns true.
     */
    private Boolean isCheckAll() {
        Boolean isCheckAll = true;
        for (int i = 0; i < mGoodsList.size(); i++) {
            if (!mGoodsList.get(i).isChecked()) {
                isCheckAll = false;
                break;
            }
        }
        return isCheckAll;
    }


    /**
     * Returns the backing list itself, with checked and unchecked rows alike.
     */
    public List<GoodsInfo> getSelectedList() {
        return mGoodsList;
    }

    /**
     * Sums unit price times quantity over checked rows only. Checked rows of 12.5 x 2 and 3 x 1
     * give 28.0; no checked rows give 0.
     */
    public Double getTotalPrice() {
        Double totalPrice = 0.00;
        for (int i = 0; i < mGoodsList.size(); i++) {
            GoodsInfo goodsInfo = mGoodsList.get(i);
            if (goodsInfo.isChecked()) {
                totalPrice += goodsInfo.getUnitPrice() * goodsInfo.getNum();
            }
        }
        return totalPrice;
    }


    /**
     * Holder for read-only rows. Six views come from binding, and goodsPrice and goodsNum are
     * filled in by getNormalItem after construction.
     */
    static class ItemViewNormal {
        @Bind(R.id.iv_pic) ImageView iv_pic;//缩略图
        @Bind(R.id.tv_name) TextView tv_name;//商品名称
        @Bind(R.id.tv_num) TextView tv_num;//商品颜色 大小
        TextView goodsPrice; //商品单价
        TextView goodsNum; //商品数量
        @Bind(R.id.gift_layout) RelativeLayout gift_layout;
        @Bind(R.id.gift) TextView gift;
        @Bind(R.id.cb_goods) CheckBox cb_goods;

        public ItemViewNormal(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Holder for editable rows; binding in the constructor sets every field.
     */
    static class ItemViewEdit {
        @Bind(R.id.iv_pic) ImageView iv_pic;
        @Bind(R.id.tv_name) TextView tv_name;
        @Bind(R.id.gift_layout) RelativeLayout gift_layout;
        @Bind(R.id.ib_add) ImageButton ib_add;
        @Bind(R.id.ib_delete) Button ib_delete;
        @Bind(R.id.tv_num) TextView tv_num;
        @Bind(R.id.ib_minus) ImageButton ib_minus;
        @Bind(R.id.gift) TextView gift;
        @Bind(R.id.cb_goods) CheckBox cb_goods;

        public ItemViewEdit(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
