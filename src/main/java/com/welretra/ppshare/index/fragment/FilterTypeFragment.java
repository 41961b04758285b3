/*
 * Shows a filter panel of category, city and brand choices in collapsible groups with two choices
 * per row, and broadcasts the one tapped. onViewCreated hides the panel, attaches FilterAdapter
 * and calls getNetData, which posts to the brand-list endpoint, stores the raw response in
 * SharedPreferences under tag, and has parseJson rebuild typeGroups from that stored copy. The
 * adapter reads typeGroups for every section and row and tags each clickable view, so onClick can
 * find its bean or section. A tapped choice is posted on the default EventBus and marked through
 * changeSelect, and the panel hides.
 */
package com.welretra.ppshare.index.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.ListGroupAdapter;
import com.welretra.ppshare.index.bean.FilterTypeBean;
import com.welretra.ppshare.index.bean.FilterTypeGroups;
import com.welretra.ppshare.index.bean.SearchBrandListBean;
import com.welretra.util.DensityUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterTypeFragment extends Fragment implements View.OnClickListener {
    ListView mListView;
    RelativeLayout leftlayout;
    View rootView;

    /**
     * Key under which the raw brand-list response is cached in SharedPreferences; parseJson reads
     * the same key back, and a parse failure overwrites it with null.
     */
    public static final String tag = "FilterTypeFragment";
    /**
     * One entry per list section, in the order category, city, brand; parseJson clears and refills
     * it.
     */
    List<FilterTypeGroups> typeGroups = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.filter_listView1);

        leftlayout = (RelativeLayout) view.findViewById(R.id.left_layout);
        leftlayout.setOnClickListener(this);
        rootView = view;
        // The panel starts hidden and only goShow makes it visible.
        rootView.setVisibility(View.GONE);

        // A 60-pixel empty header view pads the top of the list above the first group header.
        View headview = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60);
        headview.setLayoutParams(params);
        mListView.addHeaderView(headview);
        // The adapter's body, header and footer views are inflated through mContext, so it is
        // assigned before the adapter is attached.
        adapter = new FilterAdapter();
        adapter.mContext = getActivity();
        mListView.setAdapter(adapter);
        // Until the response arrives typeGroups is empty and getSection returns 0, so only the
        // padding header shows.
        getNetData();
    }

    /**
     * Posts with an empty parameter map; only a response whose result reports success changes the
     * cache or the groups.
     */
    public void getNetData() {
        String url = "/ProductServer/Product/SearchBrandList";
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.post(getActivity(), url, params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    TypeReference<NetResultBean<SearchBrandListBean>> tf = new TypeReference<NetResultBean<SearchBrandListBean>>() {
                    };
                    // Parsing here only checks isSuccess. The raw text is stored first because
                    // parseJson reads from SharedPreferences, not from this result. Any exception,
                    // including one from a null result, is caught and printed, leaving typeGroups
                    // as it was.
                    NetResultBean<SearchBrandListBean> result = JSON.parseObject(response, tf);
                    if (result.isSuccess()) {
                        SharedPreferencesHelper.getInstance(getActivity()).putStringValue(tag, response);
                        parseJson();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the three groups from the cached response rather than from an argument. With an empty
     * cache it calls getNetData instead, whose success path stores the response and calls
     * parseJson again.
     */
    public void parseJson() {
        String ob = SharedPreferencesHelper.getInstance(getActivity()).getStringValue(tag);
        if (TextUtils.isEmpty(ob)) {
            getNetData();
        } else {
            try {
                // Clearing first keeps repeated calls from appending a second copy of every group.
                typeGroups.clear();
                TypeReference<NetResultBean<SearchBrandListBean>> tf = new TypeReference<NetResultBean<SearchBrandListBean>>() {
                };
                NetResultBean<SearchBrandListBean> result = JSON.parseObject(ob, tf);

                FilterTypeGroups categorys = new FilterTypeGroups();
                categorys.typeBeans = new ArrayList<>();
                // Each category's id becomes the bean's type and its title the shown name.
                for (int i = 0; i < result.Data.category.size(); i++) {

                    FilterTypeBean bean = new FilterTypeBean();
                    bean.type = result.Data.category.get(i).id;
                    bean.name = result.Data.category.get(i).title;
                    categorys.typeBeans.add(bean);
                }
                categorys.title = "类型";
                typeGroups.add(categorys);

                FilterTypeGroups areas = new FilterTypeGroups();
                areas.typeBeans = new ArrayList<>();
                // City entries are plain strings, so these beans keep the default type of 0 and
                // carry only a name.
                for (int i = 0; i < result.Data.areas.size(); i++) {

                    FilterTypeBean bean = new FilterTypeBean();
                    bean.name = result.Data.areas.get(i);
                    areas.typeBeans.add(bean);
                }
                areas.title = "地市";
                typeGroups.add(areas);

                FilterTypeGroups brands = new FilterTypeGroups();
                brands.typeBeans = new ArrayList<>();
                // Each hot brand's id becomes the type and brandname the shown name.
                for (int i = 0; i < result.Data.hotBrands.size(); i++) {

                    FilterTypeBean bean = new FilterTypeBean();
                    bean.type = result.Data.hotBrands.get(i).id;
                    bean.name = result.Data.hotBrands.get(i).brandname;
                    brands.typeBeans.add(bean);
                }
                brands.title = "品牌";
                typeGroups.add(brands);
            } catch (Exception e) {
                SharedPreferencesHelper.getInstance(getActivity()).putStringValue(tag, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sectioned list with one section per group: a header showing the group title, body rows
     * holding two choices side by side, and a divider footer.
     */
    class FilterAdapter extends ListGroupAdapter {

        @Override
        public int getRow(int section) {

            // Rows pack two beans each, rounding up: 5 beans give (5 + 1) / 2 = 3 rows, the last
            // holding only a left cell. A collapsed group (isShowAll false) or one with no bean
            // list has 0 rows, leaving just its header and footer.
            int i = 0;
            FilterTypeGroups bean = typeGroups.get(section);
            if (bean != null && bean.isShowAll && bean.typeBeans != null) {
                i = (bean.typeBeans.size() + 1) / 2;
            }
            return i;
        }

        @Override
        public int getSection() {
            return typeGroups == null ? 0 : typeGroups.size();
        }

        /**
         * Every section gets both a header and a footer, collapsed or not.
         */
        @Override
        public boolean isGroupFooterForSection(int section) {
            return true;
        }

        @Override
        public boolean isGroupHeaderForSection(int section) {
            return true;
        }

        @Override
        public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its texts, tags and selection are refreshed.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.filter_type_group_body, null);
            }
            TextView type1 = (TextView) view.findViewById(R.id.body_type_name1);
            TextView type2 = (TextView) view.findViewById(R.id.body_type_name2);
            // Both cells carry the same IndexPath; onClick tells them apart by view id, taking
            // index row * 2 for the left cell and row * 2 + 1 for the right.
            type1.setTag(indexPath);
            type2.setTag(indexPath);
            type1.setOnClickListener(FilterTypeFragment.this);
            type2.setOnClickListener(FilterTypeFragment.this);

            FilterTypeGroups bean = typeGroups.get(indexPath.section);
            type1.setText(bean.typeBeans.get(indexPath.row * 2).name);
            type1.setSelected(bean.typeBeans.get(indexPath.row * 2).isSelected);
            // The right cell exists only when an item sits at row * 2 + 1. For 5 beans, row 2
            // tests 5 > 5, which fails, so the cell becomes INVISIBLE and keeps its space, so the
            // left cell does not shift.
            if (bean.typeBeans.size() > indexPath.row * 2 + 1) {
                type2.setVisibility(View.VISIBLE);
                type2.setText(bean.typeBeans.get(indexPath.row * 2 + 1).name);
                type2.setSelected(bean.typeBeans.get(indexPath.row * 2 + 1).isSelected);
            } else {
                type2.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        /**
         * Items are never looked up by position; clicks resolve beans through view tags instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getHeaderView(int position, int section, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.filter_type_group_header, null);
            }
            // The section number is the tag on the header root, so onClick can toggle that group.
            View roView = view.findViewById(R.id.header_root_layout);
            roView.setTag(section);
            roView.setOnClickListener(FilterTypeFragment.this);
            FilterTypeGroups bean = typeGroups.get(section);

            TextView tvname = (TextView) view.findViewById(R.id.type_name);
            tvname.setText(bean.title);

            return view;
        }

        @Override
        public View getFooterView(int position, int section, View conView, ViewGroup parent) {
            // Every footer looks the same, so a recycled one is returned untouched.
            View view = conView;
            if (view != null) {
                return view;
            }

            // Builds a 10dp tall container with a 1-pixel grey line pinned to its bottom as the
            // group divider.
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 10));
            relativeLayout.setLayoutParams(params);
            view = new View(mContext);
            view.setBackgroundColor(Color.parseColor("#D8D8D8"));
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            relativeLayout.addView(view);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(params2);
            return relativeLayout;
        }
    }

    FilterAdapter adapter;

    /**
     * Moves the single selection mark. It clears isSelected on the previously chosen bean, marks
     * mfFilterTypeBean and remembers it for next time. The mark spans all groups, so picking a
     * brand unmarks an earlier category. Callers must set mfFilterTypeBean first, since it is
     * dereferenced without a null check.
     */
    public void changeSelect() {
        if (mOldFilterTypeBean != null) {
            mOldFilterTypeBean.isSelected = false;
        }
        mOldFilterTypeBean = mfFilterTypeBean;
        mfFilterTypeBean.isSelected = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * mOldFilterTypeBean is the bean currently marked; mfFilterTypeBean is the bean just tapped,
     * set in onClick before changeSelect runs.
     */
    FilterTypeBean mOldFilterTypeBean;
    FilterTypeBean mfFilterTypeBean;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.body_type_name1: {

                ListGroupAdapter.IndexPath indexPath = (ListGroupAdapter.IndexPath) v.getTag();
                if (indexPath != null) {
                    // The bean is stamped with its group's title before posting, so subscribers
                    // can tell which group the choice came from.
                    FilterTypeBean bean = typeGroups.get(indexPath.section).typeBeans.get(indexPath.row * 2);
                    bean.title = typeGroups.get(indexPath.section).title;
                    mfFilterTypeBean = bean;
                    // The bean itself is the event on the default EventBus. The panel hides after
                    // the selection mark moves.
                    EventBus.getDefault().post(bean);
                    changeSelect();
                    goGone();
                }
            }
            break;
            case R.id.body_type_name2: {

                ListGroupAdapter.IndexPath indexPath = (ListGroupAdapter.IndexPath) v.getTag();
                if (indexPath != null) {
                    FilterTypeBean bean = typeGroups.get(indexPath.section).typeBeans.get(indexPath.row * 2 + 1);
                    bean.title = typeGroups.get(indexPath.section).title;
                    mfFilterTypeBean = bean;
                    changeSelect();
                    EventBus.getDefault().post(bean);
                    goGone();
                }
            }
            break;
            case R.id.header_root_layout: {
                // A header tap flips isShowAll for that group. getRow then reports 0 rows for a
                // collapsed group, so the refresh hides or restores its body.
                int section = (int) v.getTag();
                FilterTypeGroups bean = typeGroups.get(section);
                bean.isShowAll = !bean.isShowAll;
                adapter.notifyDataSetChanged();
            }
            break;
            // Tapping left_layout hides the panel without choosing anything.
            case R.id.left_layout:
                goGone();
                break;
        }
    }

    public void goGone() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Fetches again only when no group has been built yet, as after a failed first request.
     */
    public void goShow() {
        rootView.setVisibility(View.VISIBLE);

        if (typeGroups.size() == 0) {
            getNetData();
        }
    }
}
