/*
 * Backs a grid of picked image file paths followed by one "add" cell, until the list reaches
 * BaseSelectActivity.IMAGE_MAX_SIZE. getCount reserves the extra cell, and isShowAddItem
 * recognises it as the position equal to the list size. getView builds either the add-picture cell
 * or a Glide thumbnail for the path at that position. Each view is tagged with an ItemView that
 * records its kind, so a recycled view is reused only for the same kind. add swaps in a new list
 * and remove drops one path, and both refresh the grid.
 */
package com.zenrario.image.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenrario.image.selector.BaseSelectActivity;
import com.zenrario.image.selector.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored as given, without a copy, so remove also changes the caller's list.
     */
    private List<String>   mItems;
    private Context        mContext;

    public SelectAdapter(Context context, List<String> items) {
        this.mContext = context;
        if (items == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = items;
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With 3 paths the count is 4 and position 3 is the add cell. Once the size equals
        // IMAGE_MAX_SIZE, the count equals it and no add cell is shown. A null list yields 1, just
        // the add cell.
        return mItems == null ? 1 : (mItems.size() == BaseSelectActivity.IMAGE_MAX_SIZE ? BaseSelectActivity.IMAGE_MAX_SIZE
            : mItems.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions map straight to the list, as in getView; the add cell and out-of-range
        // positions return null.
        return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * Replaces the whole list rather than appending to it; the passed list is used directly.
     */
    public void add(ArrayList<String> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    /**
     * position must index a path, not the add cell, or List.remove throws.
     */
    public void remove(int position) {
        this.mItems.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The labelled block lets each branch break out to the single return, and only one branch
        // runs.
        landloop:
        {
            if (isShowAddItem(position)) {
                ViewHolder holder;
                // Reuse the recycled view only when it was built as an add cell (type 0);
                // otherwise inflate a new one.
                if (convertView != null && ((ItemView) convertView.getTag()).type == 0) {
                    ItemView itemView = (ItemView) convertView.getTag();
                    holder = (ViewHolder) itemView.obj;
                } else {
                    convertView = inflater.inflate(R.layout.layout_select_item, parent, false);
                    holder = new ViewHolder();
                    holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
                    ItemView itemView = new ItemView(0, holder);
                    convertView.setTag(itemView);
                }
                holder.mSelectImage.setImageResource(R.drawable.wish_add_picture);
                break landloop;
            }
            {
                ViewHolder holder;
                // type 1 marks image cells; a recycled add cell is re-inflated here.
                if (convertView != null && ((ItemView) convertView.getTag()).type == 1) {
                    ItemView itemView = (ItemView) convertView.getTag();
                    holder = (ViewHolder) itemView.obj;
                } else {
                    convertView = inflater.inflate(R.layout.layout_select_item, parent, false);
                    holder = new ViewHolder();
                    holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
                    ItemView itemView = new ItemView(1, holder);
                    convertView.setTag(itemView);
                }

                // Decodes the file at 400 by 400, centre-cropped, with the error image shown while
                // loading and on failure.
                Glide.with(mContext).load(new File(mItems.get(position))).override(400, 400)
                    .error(R.drawable.default_error)
                    .placeholder(R.drawable.default_error).centerCrop().into(holder.mSelectImage);

                break landloop;
            }
        }
        return convertView;
    }

    private boolean isShowAddItem(int position) {
        int size = mItems == null ? 0 : mItems.size();
        // Only the position equal to the size is the add cell. When the list is full, getCount
        // stops before it, so it never appears.
        return position == size;
    }

    private static class ItemView {
        int    type;

        /**
         * Holds the ViewHolder for that cell.
         */
        Object obj;

        {
            // Default kind 0; the only constructor always overwrites it.
            this.type = 0;
        }

        public ItemView(int type, Object obj) {
            this.type = type;
            this.obj = obj;
        }
    }

    class ViewHolder {
        ImageView mSelectImage;
    }
}
