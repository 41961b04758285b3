/*
 * A side menu view inflated from menu_left. Its header shows the shop saved as JSON under myshop
 * and is reloaded each time the view is attached to a window. All clicks go to onClick, which
 * first toggles the sliding menu when the context is a SlidingFragmentActivity. It then opens a
 * screen, clears cached images, or hands logout and exit to LoginLogoutAction dialogs. Feedback
 * either opens a screen or offers a dial dialog, depending on a stored flag.
 */
package com.welretra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.UiUtils;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.AboutUsActivity;
import com.welretra.comm.activity.RegActivity;
import com.welretra.login.bean.LoginLogoutAction;
import com.welretra.ppshare.index.activity.FeedBackActivity;
import com.welretra.store.activity.EditShopActivity;
import com.welretra.util.VpGlideUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Orange 主页的侧边菜单: 店铺头像和名称, 修改密码, 清除缓存, 关于我们, 意见反馈, 退出登录, 退出应用
 */
public class MenuLeft extends LinearLayout implements View.OnClickListener {

    /**
     * Starts every screen and hosts the dialogs; since no intent sets FLAG_ACTIVITY_NEW_TASK, this
     * should be an activity context.
     */
    private Context mContext;
    private ImageView mImgShop;
    private TextView mTvShop;

    public MenuLeft(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.menu_left, this);
        mImgShop = (ImageView) findViewById(R.id.img_titleshop);
        mTvShop = (TextView) findViewById(R.id.tv_shop);
        mImgShop.setOnClickListener(this);
        findViewById(R.id.ll_changepw).setOnClickListener(this);
        findViewById(R.id.ll_cleancache).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_logout).setOnClickListener(this);
        findViewById(R.id.ll_exit).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloading on each attach picks up whatever shop data was saved since the menu was last
        // attached.
        showShop();
    }

    /** 店铺头像和名称取自登录时保存的 myshop */
    private void showShop() {
        try {
            // A missing or invalid myshop value throws and is swallowed; if only storeName is
            // absent, the logo still loads but the name keeps its old text.
            JSONObject shop = new JSONObject(SharedPreferencesHelper.getInstance(mContext).getStringValue("myshop"));
            VpGlideUtils.displayImage(mContext, shop.getString("storeLogo"), mImgShop);
            mTvShop.setText(shop.getString("storeName"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // 先收起菜单
        if (mContext instanceof SlidingFragmentActivity) {
            ((SlidingFragmentActivity) mContext).toggle();
        }
        // The toggle above runs for every click, including ids that match no case.
        switch (v.getId()) {
            case R.id.img_titleshop:
                mContext.startActivity(new Intent(mContext, EditShopActivity.class));
                break;
            case R.id.ll_changepw:
                Intent intent = new Intent(mContext, RegActivity.class);
                intent.putExtra("TAG", 5);
                intent.putExtra("isChangePwd", true);
                mContext.startActivity(intent);
                break;
            case R.id.ll_cleancache:
                // Removes the files under the image cache path but keeps the directories; the
                // success toast is shown whatever the delete results are.
                deleteFile(new File(Contents.imagepath));
                UiUtils.ToastMessage(mContext, mContext.getString(R.string.set_menu_clear_cache_success));
                break;
            case R.id.ll_update:
                mContext.startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.ll_feedback:
                onFeedback();
                break;
            case R.id.ll_logout:
                LoginLogoutAction.showLogoutDialog(mContext);
                break;
            case R.id.ll_exit:
                LoginLogoutAction.showExitDialog(mContext);
                break;
        }
    }

    /** 与设置页相同: IsDirectSaler 为 50000 时进反馈页, 否则拨打反馈电话 */
    private void onFeedback() {
        // The constant comes first, so a null stored value takes the dial branch.
        if ("50000".equals(SharedPreferencesHelper.getInstance(mContext).getStringValue("IsDirectSaler"))) {
            mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
        } else {
            View textEntryView = View.inflate(mContext, R.layout.menu_feedback_dialog_item, null);
            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            // The content view is set after show(), because AlertDialog builds its own layout when
            // first shown and would replace a view set earlier.
            dialog.getWindow().setContentView(textEntryView);
            // A tap anywhere on the dialog view closes it and opens the dialer.
            textEntryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // ACTION_DIAL only fills in the number in the dialer; the user still places
                    // the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContext.getString(R.string.feedback_phone_num)));
                    mContext.startActivity(phoneIntent);
                }
            });
        }
    }

    private void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // listFiles gives null on an I/O error, and that directory is then skipped; a path
            // that does not exist matches neither branch.
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                deleteFile(child);
            }
        }
    }
}
