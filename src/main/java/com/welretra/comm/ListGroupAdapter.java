/*
 * Flattens sectioned data into a single list of positions. Subclasses give the number of sections,
 * the rows per section and which sections have a header or footer. getCount adds up the section
 * sizes, indexPathOf walks the sections to turn a flat position back into a section and row, and
 * getItemViewType and getView send each position to the header, row or footer builder.
 */
package com.welretra.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器: 每组可有组头, 若干行, 组尾. 三种视图类型, 复用时不会混用
 */
public abstract class ListGroupAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_FOOTER = 2;

    public Context mContext;

    public static class IndexPath {
        public int section;
        public int row;
    }

    /**
     * Counts only the data rows, without the header or footer.
     */
    public abstract int getRow(int section);

    public abstract View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent);

    public int getSection() {
        return 1;
    }

    public boolean isGroupHeaderForSection(int section) {
        return false;
    }

    public boolean isGroupFooterForSection(int section) {
        return false;
    }

    public View getHeaderView(int position, int section, View convertView, ViewGroup parent) {
        return null;
    }

    public View getFooterView(int position, int section, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSection(); section++) {
            count += sizeOfSection(section);
        }
        return count;
    }

    private int sizeOfSection(int section) {
        // A section's size is its rows plus 1 for a header and 1 for a footer.
        return (isGroupHeaderForSection(section) ? 1 : 0) + getRow(section)
                + (isGroupFooterForSection(section) ? 1 : 0);
    }

    /**
     * 平铺位置 -> 组与行; 组头的 row 为 -1, 组尾的 row 为 getRow(section)
     */
    private IndexPath indexPathOf(int position) {
        IndexPath indexPath = new IndexPath();
        int section = 0;
        // Subtracts whole section sizes until the position falls inside one. For example, with
        // headed sections of sizes 3 and 4, position 5 becomes 2 in section 1, which is row 1.
        while (position >= sizeOfSection(section)) {
            position -= sizeOfSection(section);
            section++;
        }
        indexPath.section = section;
        // A header gets row -1 and a footer gets row getRow(section).
        indexPath.row = position - (isGroupHeaderForSection(section) ? 1 : 0);
        return indexPath;
    }

    @Override
    public int getViewTypeCount() {
        // Always three types, even without headers or footers, so a recycled view is only handed
        // back to the builder of its own kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        IndexPath indexPath = indexPathOf(position);
        if (indexPath.row < 0) {
            return TYPE_HEADER;
        }
        return indexPath.row < getRow(indexPath.section) ? TYPE_ROW : TYPE_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = indexPathOf(position);
        // getItemViewType repeats the section walk that indexPathOf just did for the same
        // position.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return getHeaderView(position, indexPath.section, convertView, parent);
            case TYPE_FOOTER:
                return getFooterView(position, indexPath.section, convertView, parent);
            default:
                // Data rows go to the subclass's four-argument getView with their section and row.
                return getView(position, indexPath, convertView, parent);
        }
    }
}
