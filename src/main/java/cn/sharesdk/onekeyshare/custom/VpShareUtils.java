/*
 * Builds a ShareModel from product or store details, opens a ShareDialogFragment with it and,
 * after a share completes, reports the shared product or store to the server. For non-store shares
 * the stored store-owner id is appended to the share URL, and that one URL fills titleUrl, url and
 * siteUrl. On completion a stored goods id is read and cleared, so the report names either that
 * product or, when none is stored, the store owner.
 */
package cn.sharesdk.onekeyshare.custom;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

/**
 * 封装分享的分享
 */
public class VpShareUtils {

    private static final String KEY_FLAG = "key_flag";


    /**
     * mapUrl becomes the share comment, and isStrore set to true leaves the URL unchanged.
     * Example: url "/item?id=3" with stored id 42 becomes "/item?id=3&storeMasterId=42"; a URL
     * whose "?" is absent or at position 0 gets "?storeMasterId=42" appended instead.
     */
    public static void share(final Context context, FragmentManager manager, final String itemName, final String des, String url, final String mapUrl, final String imgUrl, boolean isStrore) {
        final ShareModel model = new ShareModel();
        String site = context.getResources().getString(R.string.app_name);
        String storeMasterId = SharedPreferencesHelper.getInstance(context)
                .getStringValue("storeMasterId");
        if (!TextUtils.isEmpty(storeMasterId) && !isStrore) {
            if (url.indexOf("?") > 0) {
                url += "&storeMasterId=" + storeMasterId;
            } else {
                url += "?storeMasterId=" + storeMasterId;
            }
        }
        model.setComment(mapUrl);
        model.setImageUrl(imgUrl);//产品图片或者店铺
        model.setSite(site);//应该是app的名字
        model.setSiteUrl(url);//分享到web后的连接
        model.setText(des);//描述
        model.setTitle(itemName);//产品标题
        model.setTitleUrl(url);//web 连接
        model.setUrl(url);//web 连接

        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.show(manager, KEY_FLAG, model);
        // Set after show(); the dialog reads the listener only when a button is clicked, so it is
        // in place by then.
        dialog.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context,  "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                // A positive goods id is reset to 0 after it is read, so the next share reports
                // the store unless a new id is stored.
                int goodsid = SharedPreferencesHelper.getInstance(context).getIntegerValue("share_goods_id");
                if (goodsid>0) {
                    SharedPreferencesHelper.getInstance(context).putIntegerValue("share_goods_id", 0);
                }
                String storeMasterId = SharedPreferencesHelper.getInstance(context)
                        .getStringValue("storeMasterId");
                HashMap<String, String> pram = new HashMap<>();
                pram.put("pid", goodsid + "");
                // pid is the goods id when positive, otherwise the store-owner id; e.g. goods id 0
                // sends the stored storeMasterId.
                if (goodsid <= 0) {
                    pram.put("pid", storeMasterId);
                }
                OkHttpUtils
                        .post(context, "/StoreServer/Store/ShareProductOrStore", pram, new StringCallback() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                // The server's reply is only logged; the share result does not
                                // depend on it.
                                VPLog.d("share", "share :" + response);
                            }
                        }, false);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context,  "", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
