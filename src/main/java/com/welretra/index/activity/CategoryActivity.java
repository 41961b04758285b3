/*
 * Shows a grid of categories handed over as a JSON array string in the "category" intent extra.
 * onCreate sets the layout, wires the title bar, builds the grid and its CategoryAdapter, then
 * parses the extra and gives the array to the adapter. initView must run before initValue, because
 * initValue calls setData on the adapter that initView creates. No network call is made here:
 * everything shown comes from the intent.
 */
package com.welretra.index.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.adapter.CategoryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.VpActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryActivity extends VpActivity {
    private LinearLayout Top = null;
    private Context mContext = null;
    private PullToRefreshGridView ll_pullview = null;
    private GridView actualGridView = null;

    private List<CategoryInfo> lstCategory = new ArrayList<CategoryInfo>();
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_category);

        initTitleBar();
        initView();
        initValue();
    }

    /**
     * Looks up the pull-to-refresh wrapper and attaches the adapter to the inner GridView it
     * wraps, which is the view that actually renders the cells.
     */
    private void initView() {
        ll_pullview = (PullToRefreshGridView) findViewById(R.id.lv_shop);
        adapter = new CategoryAdapter(this);
        // Pulling is off: the whole category comes at once, so there is nothing more to load.
        ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
        actualGridView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualGridView);
        actualGridView.setAdapter(adapter);
    }

    /**
     * If the extra cannot be parsed as JSON, the exception is only logged, so the adapter is never
     * given data from this screen.
     */
    private void initValue(){
        String category = getIntent().getStringExtra("category");
        try {
            JSONArray categoryJsonArray = new JSONArray(category);
            adapter.setData(categoryJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the fixed title text and shows the back button, whose click goes to the shared listener
     * below.
     */
    private void initTitleBar() {
        Top = (LinearLayout) findViewById(R.id.view_top);
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.SortSaleActivity_title);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(listener);
        llBack.setVisibility(View.VISIBLE);
    }

    /**
     * Only the back button is handled; any other view id falls through and does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_back:
                    CategoryActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private class CategoryInfo {
        int id;
        String img;
        String name;
    }
}
