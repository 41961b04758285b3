/*
 * Hosts a comment list fragment in one container and acts as its data source. The fragment asks
 * for pages through findComments, which posts a paged request for either a product's comments or a
 * sub-order's comments, using the extras read in onCreate.
 */
package com.welretra.ppshare.store.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.welretra.ppshare.store.fragment.CommentListFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class CommentListActivity extends FragmentActivity implements CommentListFragment.DataSourceDelegate {
    private RelativeLayout root;
    public String id;
    public String suborderno;
    public static final String ID = "id";
    public static final String SUB_ORDER_NO = "suborderno";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = new RelativeLayout(this);
        root.setId(123);

        setContentView(root);


        id = getIntent().getStringExtra(ID);
        suborderno = getIntent().getStringExtra(SUB_ORDER_NO);

        // The container was given an id above so this transaction can place the fragment in it. id
        // and suborderno are assigned before the fragment is added.
        getSupportFragmentManager().beginTransaction().replace(root.getId(), new CommentListFragment(), "comment").commit();

        HashMap<String, String> hm = new HashMap<>();

    }


    @Override
    public void findComments(HashMap<String, String> hm, int index, int size, StringCallback callback) {
        String url = "/OrderServer/Order/GetCommentByProductId";
        // A non-empty suborderno selects the sub-order endpoint. A missing extra gives null, which
        // TextUtils.isEmpty treats as empty, so the product endpoint is used; both keys are still
        // put into the map.
        if (!TextUtils.isEmpty(suborderno)) {
            url = "/OrderServer/Order/GetCommentBySubOrderNo";
        }
        hm.put("pageIndex", index + "");
        hm.put("pageSize", size + "");
        hm.put("Productid", id);
        hm.put("suborderno", suborderno);

        OkHttpUtils.post(this, url, hm, callback);
    }
}
