/*
 * Shows comments in a pull-to-refresh list that loads ten entries per page through a
 * DataSourceDelegate supplied by the host activity. onViewCreated builds the view and requests
 * page one. Pulling down resets to page one, and pulling up asks for the next page. Each response
 * is parsed into mCommentInfoBeans, which the inner adapter reads directly. When a later page
 * fails, the page counter is stepped back so the next pull retries the same page, and no requests
 * are sent while the fragment is detached.
 */
package com.welretra.ppshare.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.ListGroupAdapter;
import com.welretra.ppshare.store.bean.CommentInfoBean;
import com.welretra.ppshare.store.view.CommentItemView;
import com.welretra.util.DensityUtil;
import com.welretra.widget.PublicTitleView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 大家怎么说 详情（全部）
 */
public class CommentListFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * One-based index of the page most recently requested; it is changed before the request is
     * sent and undone when a later page fails.
     */
    int page = 1;
    int pagesize = 10;
    PublicTitleView mPublicTitleView;
    private PullToRefreshListView mListView;
    private ShopSearchAdapter adapter;
    DataSourceDelegate mDataSourceDelegate;
    /**
     * Backing list for the adapter: the response handler clears it for page one, appends later
     * pages, then notifies the adapter.
     */
    private LinkedList<CommentInfoBean> mCommentInfoBeans;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rrshare_comment_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPublicTitleView = (PublicTitleView) view.findViewById(R.id.publicTitleView1);
        mPublicTitleView.setTitle("大家怎么说");
        mPublicTitleView.mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().finish();
            }
        });

        mListView = (PullToRefreshListView) view.findViewById(R.id.listView1);
        // A 10dp blank header in the divider colour that leaves a gap above the first comment.
        View headview = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DensityUtil.dip2px(getActivity(), 10));
        headview.setBackgroundResource(R.color.gray_divier_bg);
        headview.setLayoutParams(params);
        mListView.getRefreshableView().addHeaderView(headview);

        mCommentInfoBeans = new LinkedList<>();
        adapter = new ShopSearchAdapter(mCommentInfoBeans, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up loading, which map to the two refresh
        // callbacks below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        getCommentList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // DataSourceDelegate, so every host must implement it.
        mDataSourceDelegate = (DataSourceDelegate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, getCommentList returns without sending a request.
        mDataSourceDelegate = null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh restarts at page one; the response handler clears the list before adding that
        // page.
        page = 1;
        getCommentList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request; a failed response decrements it again, so page 3 failing
        // returns the counter to 2.
        page++;
        getCommentList();
    }

    public void getCommentList() {
        if (mDataSourceDelegate == null) return;

        mDataSourceDelegate.findComments(new HashMap<String, String>(), page, pagesize, new StringCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The refresh indicator is stopped before parsing, so it ends whatever the parse
                // result is.
                mListView.onRefreshComplete();
                try {
                    // The anonymous TypeReference subclass keeps the full generic type, so
                    // fastjson can build the nested list of CommentInfoBean.
                    TypeReference<NetResultBean<LinkedList<CommentInfoBean>>> tf = new TypeReference<NetResultBean<LinkedList<CommentInfoBean>>>() {
                    };
                    NetResultBean<LinkedList<CommentInfoBean>> result = JSON.parseObject(response, tf);

                    // Page one replaces the list, so old entries are dropped even when the new
                    // page is empty or fails.
                    if (page == 1) {
                        mCommentInfoBeans.clear();
                    }
                    if (result.isSuccess() && !result.isEmpty(result.Data)) {
                        mCommentInfoBeans.addAll(result.Data);
                    } else {
                        // Only a failed request rolls the page back; a successful but empty later
                        // page keeps the advanced number.
                        if (!result.isSuccess() && page > 1) {
                            page--;
                        }
                        result.showErrorMsg();
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed is handled like a failure: page one empties the
                    // list, a later page steps back, and a generic error message is shown.
                    e.printStackTrace();
                    if (page == 1) {
                        mCommentInfoBeans.clear();
                    }
                    if (page > 1) {
                        page--;
                    }
                    new NetResultBean<String>().showErrorMsg();
                }
                // Redraw after every parsed or unparsable response, because the adapter reads
                // mCommentInfoBeans directly.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // On a network error the list is left untouched and not redrawn; only the page
                // number is rolled back.
                mListView.onRefreshComplete();
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Adapter that takes its rows straight from the outer mCommentInfoBeans list.
     */
    public class ShopSearchAdapter extends ListGroupAdapter {
        LayoutInflater mInflater;

        public ShopSearchAdapter(List<CommentInfoBean> CommentInfoBeans, Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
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
        public int getRow(int section) {
            // Each section reports one row per loaded comment.
            return mCommentInfoBeans.size();
        }

        @Override
        public View getView(int position, IndexPath indexPath, View convertView, ViewGroup parent) {
            final CommentItemView view;
            // Recycled views are reused through a cast, so every row view from this adapter must
            // be a CommentItemView.
            if (convertView != null) {
                view = (CommentItemView) convertView;
            } else {
                view = new CommentItemView(getActivity());
            }

            // indexPath.row indexes the comment list directly, matching the row count returned by
            // getRow.
            CommentInfoBean bean = mCommentInfoBeans.get(indexPath.row);
            view.updateView(bean);
            return view;
        }
    }

    /**
     * 数据请求代理
     */
    public interface DataSourceDelegate {
        /**
         * Implemented by the host activity; it must send the request for the given one-based page
         * and page size and pass the response text to the callback.
         */
        void findComments(HashMap<String, String> params, int page, int PageSize, StringCallback callback);
    }
}
