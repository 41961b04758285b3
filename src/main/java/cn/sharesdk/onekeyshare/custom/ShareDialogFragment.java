/*
 * Shows a bottom-anchored, full-width dialog of share buttons and sends a ShareModel's content to
 * the platform a button names. A caller passes the model through show(manager, tag, model) and
 * sets the PlatformActionListener. Nothing is built until a button is clicked; onClick then turns
 * the model into the shareParams field with initShareParams and hands it, or a copy made by
 * getShareParams, to the chosen ShareSDK platform. The SMS button bypasses ShareSDK and opens the
 * messaging app with the model's text. The dialog also shows a stored rebate amount, made visible
 * only for a given stored seller flag and a rebate other than "0".
 */
package cn.sharesdk.onekeyshare.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView mIvSina;
    private ImageView mIvWechat;
    private ImageView mIvWechatMoments;
    private ImageView mIvQzone;
    private ImageView mIvQQ;
    private ImageView mIvDouban;


    private TextView mTvCannel;
    /**
     * Read only when a button is clicked and handed to the platform, so it may be set after
     * show().
     */
    private PlatformActionListener platformActionListener;
    /**
     * Built fresh from mShareModel on each click; null until the first click.
     */
    private Platform.ShareParams shareParams;
    private Context mContext;
    /**
     * Set by show(manager, tag, model); onClick shares nothing while it is null.
     */
    private ShareModel mShareModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested here, before the dialog's content is attached, so no title bar is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.dialog_share, null);
        mIvSina = (ImageView) view.findViewById(R.id.ll_share_xl);
        mIvWechat = (ImageView) view.findViewById(R.id.ll_share_wx_f);
        mIvWechatMoments = (ImageView) view.findViewById(R.id.ll_share_wx_q);
        mIvQzone = (ImageView) view.findViewById(R.id.ll_share_qqkj);
        mIvQQ = (ImageView) view.findViewById(R.id.ll_share_qq);
        mIvDouban = (ImageView) view.findViewById(R.id.ll_share_douban);

        mTvCannel = (TextView) view.findViewById(R.id.share_cancel);

        mIvSina.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvWechatMoments.setOnClickListener(this);
        mIvQzone.setOnClickListener(this);
        mIvQQ.setOnClickListener(this);
        mIvDouban.setOnClickListener(this);
        mTvCannel.setOnClickListener(this);
         TextView tvShareMoney=(TextView)view.findViewById(R.id.tv_share_money);
        // Concatenating with "" turns the stored value, even a null one, into a string for
        // setText.
        String shareRebate= SharedPreferencesHelper.getInstance(getContext()).getStringValue("ShareRebate");
        tvShareMoney.setText( shareRebate+ "");
        String isDirectSaler = SharedPreferencesHelper.getInstance(mContext).getStringValue("IsDirectSaler");
        // A missing rebate (null) is not equal to "0", so with seller flag "5" it still shows the
        // rebate area.
        if ("5".equals(isDirectSaler) && ! "0".equals(shareRebate)){
            view.findViewById(R.id.share_contanir_layout).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.share_contanir_layout).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The model is stored before showing so that later clicks can build share parameters from it.
     */
    public void show(FragmentManager manager, String tag, ShareModel model) {
        this.mShareModel = model;
        this.show(manager, tag);

    }

    @Override
    public void onStart() {
        // Layout is changed in onStart, once the dialog window exists: width becomes the screen's
        // pixel width and height keeps its current attribute value.
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;

        getDialog().getWindow().setAttributes(params);
        Window window = getDialog().getWindow();
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        // Without a model nothing is shared and the dialog stays open, showing only a toast.
        if (mShareModel == null) {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        } else {
            // Parameters are rebuilt on every click, so each share reflects the current model.
            initShareParams(mShareModel);

            switch (v.getId()) {
                case R.id.ll_share_xl://新浪微博
                    sinaShare();
                    break;
                case R.id.ll_share_wx_f://微信好友
                    wechatShare();
                    break;
                case R.id.ll_share_wx_q://微信朋友圈
                    wechatMomentsShare();
                    break;
                case R.id.ll_share_qqkj://QQ空间
                    qqZoneShare();
                    break;
                case R.id.ll_share_qq://QQ
                    qqShare();
                    break;
                case R.id.ll_share_douban://豆瓣(短信)
                    smsShare();
                    break;
                case R.id.share_cancel:
                    //取消
                    this.dismiss();
                    break;
            }
            // Each click that reaches here, cancel included, ends by closing the dialog.
            this.dismiss();
        }
    }

    private void sinaShare() {

        Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
        weibo.setPlatformActionListener(platformActionListener);
        // This platform gets the title joined directly to the text, with no separator, replacing
        // the text initShareParams set; the change stays in shareParams until the next click
        // rebuilds it.
        shareParams.setText(mShareModel.getTitle()+mShareModel.getText());
        weibo.share(shareParams);
    }

    private void wechatShare() {

        Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
        wechat.setPlatformActionListener(platformActionListener);
        // Shares the shareParams object itself, not a copy.
        wechat.share(shareParams);

    }

    private void wechatMomentsShare() {

        Platform wechat = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
        wechat.setPlatformActionListener(platformActionListener);
        wechat.share(shareParams);
    }

    private void qqShare() {

        // Gets a copy from getShareParams, in which title URL and site URL are both the model's
        // url.
        Platform.ShareParams sp = getShareParams();

        Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
        qq.setPlatformActionListener(platformActionListener);
        qq.share(sp);

    }

    private void qqZoneShare() {

        Platform.ShareParams sp = getShareParams();
        Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);

    }

    private void doubanShare() {

        Platform.ShareParams sp = getShareParams();

        Platform qzone = ShareSDK.getPlatform(mContext, Douban.NAME);
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);

    }

    //短信分享
    private void smsShare(){
        // Message text is the description alone when there is no title; otherwise the title
        // followed directly by url, or by titleUrl when url is empty. For example title "Shop"
        // with url "/p/1" gives "Shop/p/1".
        String text = mShareModel.getText();
        String title = mShareModel.getTitle();
        String titleUrl = mShareModel.getTitleUrl();
        String url = mShareModel.getUrl();
        if (TextUtils.isEmpty(title)){
            title=text;
        }else {
            title += TextUtils.isEmpty(url) ? titleUrl : url;
        }
        // An smsto: URI with no recipient lets the user choose the number; the text travels in the
        // sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent mIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        mIntent.putExtra("sms_body", title);
        mIntent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(mIntent, 1002);

    }

    /**
     * Copies fields from shareParams, so initShareParams must have run first; title URL and site
     * URL both take the url, and site takes the title rather than the model's site.
     */
    private Platform.ShareParams getShareParams() {

        Platform.ShareParams sp = new Platform.ShareParams();


        sp.setImageUrl(shareParams.getImageUrl());

        sp.setImageData(shareParams.getImageData());

        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setComment(shareParams.getComment());//我对此分享内容的评论
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());

        return sp;
    }

    /**
     * A null model leaves shareParams unchanged. Null model fields are skipped, with two
     * fallbacks: a missing image URL uses the launcher icon as bitmap data, and a missing comment
     * uses a string resource.
     */
    public void initShareParams(ShareModel shareModel) {

        if (shareModel != null) {
            Platform.ShareParams sp = new Platform.ShareParams();
            // The second call leaves the share type at 4.
            sp.setShareType(1);
            sp.setShareType(4);

            if (shareModel.getTitle() != null) {
                sp.setTitle(shareModel.getTitle());
            }
            if (shareModel.getTitleUrl() != null) {
                sp.setTitleUrl(shareModel.getTitleUrl());
            }

            if (shareModel.getText() != null) {
                sp.setText(shareModel.getText());
            }
            if (shareModel.getUrl() != null) {
                sp.setUrl(shareModel.getUrl());
            }

            if (shareModel.getImageUrl() != null) {
                sp.setImageUrl(shareModel.getImageUrl());
            } else {
                // Decoded again on every click whose model has no image URL.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
                sp.setImageData(bitmap);
            }
            if (shareModel.getComment() == null) {
                sp.setComment(mContext.getString(R.string.MyShopActivity_share_des));//我对此分享内容的评论
            } else {
                sp.setComment(shareModel.getComment());//我对此分享内容的评论
            }
            if (shareModel.getSite() != null) {
                sp.setSite(shareModel.getSite());
            }
            if (shareModel.getSiteUrl() != null) {
                sp.setSiteUrl(shareModel.getSiteUrl());
            }
            shareParams = sp;
        }
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }
}
