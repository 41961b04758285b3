/*
 * Shows ranking entries from a JSONArray, each with a picture, a name and three sale figures.
 * setData swaps the array, getItem returns the JSONObject at a position, and getView fills a
 * holder-cached row from that object's SaleShare, SaleClicks, SaleTotalMoney, SName and ImageUrl
 * fields.
 */
package com.chinamobile.yunnan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrario.image.selector.utils.GlideUtils;
import com.chinamobile.yunnan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingAdapter extends BaseAdapter {

    private JSONArray mItems;

    public RankingAdapter(Context context) {
        // mItems starts as an empty array, so getCount is 0 until setData is called; the context
        // argument isn't stored.
        if (mItems == null) {
            mItems = new JSONArray();
        }
    }

    @Override
    public int getCount() {
        Log.i("dev_user", "mItems.length() = " + (mItems == null ? 0 : mItems.length()));
        // A null array passed to setData is counted as empty.
        return mItems == null ? 0 : mItems.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        try {
            object = (JSONObject) mItems.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(JSONArray jsonArray) {
        this.mItems = jsonArray;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions report type 0 and odd ones type 1, so the list recycles views only
        // between rows of the same parity, even though both types inflate the same layout.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing the parent with false applies the list's layout params without attaching the
            // view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ranking_item, parent, false);
            holder.mPic= convertView.findViewById(R.id.iv_pic);
            holder.mShare= convertView.findViewById(R.id.sale_share);
            holder.mBrowse= convertView.findViewById(R.id.sale_browse);
            holder.mOrders= convertView.findViewById(R.id.sale_orders);
            holder.mName= convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject s = getItem(position);
        try {

            // optString returns an empty string for a missing field, so these four never throw.
            // Only getString for ImageUrl can throw, and it runs after the texts are set, so on
            // failure the texts stay and the image is left unchanged.
            holder.mShare.setText(s.optString("SaleShare"));
            holder.mBrowse.setText(s.optString("SaleClicks"));
            holder.mOrders.setText(s.optString("SaleTotalMoney"));
            holder.mName.setText(s.optString("SName"));

            GlideUtils.loadRound(parent.getContext(),s.getString("ImageUrl"),holder.mPic,R.drawable.ic_launcher,R.drawable.ic_launcher);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mPic;
        TextView mShare;
        TextView mBrowse;
        TextView mOrders;
        TextView mName;
    }
}
