/*
 * Opens the page whose address arrives in the "url" intent extra, inside a JavaScript-enabled
 * bridge web view with a progress bar and a title-bar share button. onCreate reads the extras and
 * calls initView, which configures the view, installs the title, progress and download callbacks,
 * then loads the page. The page title is kept for the share dialog, and back steps through web
 * history before leaving.
 */
package com.welretra.comm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.chinamobile.yunnan.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.welretra.base.VpActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.util.DensityUtil;
import com.welretra.util.VPLog;

public class WebViewActivity extends VpActivity implements View.OnClickListener {
    BridgeWebView mWebView;
    private ProgressBar mProgressbar;
    public static final String URL = "url";
    public static final String SHARE_VISIABLE = "share_visiable";
    /**
     * Filled from the page's reported title and null until then; it is passed to the share dialog.
     */
    protected String title;
    public String mUrl;
    private String s;
    public ImageView shareImg;
    /**
     * Read from the intent with default 0; the value 2 makes finish open the login screen.
     */
    int is_direct_saler=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView because it loads mUrl straight away.
        mUrl = getIntent().getStringExtra(URL);
        is_direct_saler=getIntent().getIntExtra("is_direct_saler",0);
        setContentView(R.layout.public_webview_activity);
        initPublicTitle();
        initView();
        VPLog.d("web", "url:" + mUrl);
    }

    private void initView() {
        mWebView = (BridgeWebView) findViewById(R.id.public_webview);
        setTitle("");
        mProgressbar = (ProgressBar) findViewById(R.id.webview_progressBar);
        WebSettings settings = mWebView.getSettings();
        mWebView.clearCache(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.clearHistory();
        shareImg = new ImageView(this);
        shareImg.setImageResource(R.drawable.orange_topbar_share);
        mPublicTitleView.addView(shareImg);
        // Layout params exist only after addView, and the cast assumes the title view is a
        // RelativeLayout. The rules pin the icon to the right edge, vertically centered, 15 dp in.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareImg.getLayoutParams();
        lp.rightMargin = DensityUtil.dip2px(this, 15.0F);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        shareImg.setOnClickListener(this);
        // The button stays visible unless the extra is present and false; an absent extra counts
        // as true.
        boolean visiable = getIntent().getBooleanExtra(SHARE_VISIABLE, true);
        if (!visiable) {// 不显示分享按钮
            shareImg.setVisibility(View.GONE);
        }
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebViewActivity.this.title = title;
                super.onReceivedTitle(view, title);
                VPLog.i("ANDROID_LAB", "TITLE=" + title);
                setTitle(title);
                VPLog.i("ANDROID_LAB", "=" + view.getUrl());

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. A later load below 100 shows it again before setting
                // the progress, e.g. 40 after a finished page.
                if (newProgress == 100) {
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    if (mProgressbar.getVisibility() == View.GONE)
                        mProgressbar.setVisibility(View.VISIBLE);
                    mProgressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        };
        mWebView.setWebChromeClient(wvcc);
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whichever app handles ACTION_VIEW for the link; if none
                // exists, the request is only logged and dropped.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    VPLog.d("web", "no activity for download: " + url);
                }
            }
        });
        VPLog.d("web", "murl:" + mUrl);
        mWebView.loadUrl(mUrl);
        mWebView.registJsBridge();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the login screen starts while this activity closes; every
        // finish call with the flag at 2 does this.
        if (is_direct_saler==2) {
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivity(intent1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    public void onClick(View v) {
        // Only the share icon is registered with this listener, so other clicks are ignored.
        if (v.equals(shareImg)) {
            String title = "品质生活  无微不至！--销售宝";
            String site = "";
            String imgUrl = "http://img.example/upload/100000015/zixun_icon.jpg";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("img"))) {
                imgUrl = getIntent().getStringExtra("img");
            }
            String shareUrl = getIntent().getStringExtra("url");
            // A non-empty shareUrl extra wins; otherwise the loaded url extra is shared. For
            // example, with no shareUrl extra the page's own address goes out.
            String pureUrl = getIntent().getStringExtra("shareUrl");
            boolean showMeiju=false;
            VpShareUtils.share(this, getSupportFragmentManager(), this.title, title, TextUtils.isEmpty(pureUrl) ? shareUrl : pureUrl, site, imgUrl,showMeiju);

        }
    }

}
