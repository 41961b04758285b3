/*
 * Settings screen with five rows: change password, clear cache, update/about, feedback and logout.
 * Feedback opens FeedBackActivity only when the stored "IsDirectSaler" preference equals "50000".
 * Otherwise it opens a dialog whose view starts the dialer. The other rows run their action
 * through a Handler after a short delay of 150 to 250 ms. Clearing the cache walks the image
 * directory in Contents.imagepath and deletes every regular file found.
 */
package com.welretra.my.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.UiUtils;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.login.bean.LoginLogoutAction;
import com.welretra.ppshare.index.activity.FeedBackActivity;

import java.io.File;

public class SettingActivity extends VpActivity implements View.OnClickListener {

    /**
     * <p>Description: 上下文<br/></p>
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fragment_setting);
        initPublicTitle();
        initView(this);
    }

    private void initView(Context context) {
        mContext = context;

        setTitle("\u6211\u7684");
        View.inflate(mContext, R.layout.view_slide_menu, null);

        findViewById(R.id.ll_changepw).setOnClickListener(this);
        findViewById(R.id.ll_cleancache).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback: {
                // Read on every click, so a change to the stored value takes effect without
                // reopening the screen.
                String isdailiyun = SharedPreferencesHelper.getInstance(this).getStringValue("IsDirectSaler");
                // The literal is compared against the stored value, so a missing preference also
                // leads to the dialog branch.
                if ("50000".equals(isdailiyun)) {
                    mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
                } else {
                    // otherwise show a dialog that dials the feedback number when tapped
                    final View textEntryView = View.inflate(mContext, R.layout.menu_feedback_dialog_item, null);
                    final AlertDialog myDialog = new AlertDialog.Builder(mContext).create();
                    myDialog.show();
                    // Set after show() because AlertDialog installs its own layout when first
                    // shown, which would otherwise replace this view.
                    myDialog.getWindow().setContentView(textEntryView);
                    textEntryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number filled in; no call
                            // is placed until the user confirms.
                            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mContext.getString(R.string.feedback_phone_num)));
                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(phoneIntent);
                        }
                    });
                }
            }
            break;

            case R.id.ll_changepw:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, RegActivity.class);
                        // "TAG" 5 and "isChangePwd" true are handed to RegActivity with the
                        // request.
                        intent.putExtra("TAG", 5);
                        intent.putExtra("isChangePwd", true);
                        mContext.startActivity(intent);
                    }
                }, 250);
                break;

            case R.id.ll_update:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(new Intent(mContext, AboutUsActivity.class));
                    }
                }, 170);
                break;

            case R.id.ll_cleancache:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearImageFile();
                        // The success toast appears whether or not any file was actually deleted.
                        UiUtils.ToastMessage(mContext, mContext.getString(R.string.set_menu_clear_cache_success));
                    }
                }, 150);
                break;

            case R.id.ll_logout:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginLogoutAction.showLogoutDialog(SettingActivity.this);
                    }
                }, 150);
                break;
        }

    }

    /**
     * <p>Description: 清除缓存</p>
     */
    private void clearImageFile() {
        File file = new File(Contents.imagepath);
        deleteFile(file);
    }

    /**
     * <p>Description: 删除文件</p>
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                // listFiles returns null on an I/O error; that directory is then skipped.
                if (files == null) {
                    return;
                }
                for (File file2 : files) { // 遍历目录下所有的文件
                    deleteFile(file2); // 把每个文件用这个方法进行迭代
                }
            }
        }
    }
}
