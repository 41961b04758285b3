/*
 * Shows one OrderFragment with "sort" 5 in R.id.container under this screen's title. Unlike the
 * five order pages, it has no tabs and no pager.
 */
package com.welretra.my.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.my.fragment.OrderFragment;

public class RefundActivity extends VpActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_refund_layout);
        initPublicTitle();
        setTitle("\u9000\u8d27/\u9000\u6b3e");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        OrderFragment fragment = new OrderFragment();
        // resumeView is called before the arguments are set and before the transaction adds the
        // fragment to the activity.
        fragment.resumeView(5);
        Bundle args = new Bundle();
        args.putInt("sort", 5);
        fragment.setArguments(args);
        // replace rather than add, so that on re-creation with saved state the restored fragment
        // is swapped out and only one list remains.
        ft.replace(R.id.container, fragment);
        ft.commit();
    }
}
