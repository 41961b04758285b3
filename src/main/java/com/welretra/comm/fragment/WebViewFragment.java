/*
 * Hosts an H5 page inside a tab, using a JavaScript-enabled bridge WebView under an optional
 * orange title bar. The creator sets the public mUrl, showTop and isShowActivity fields before the
 * fragment is shown. onSaveInstanceState writes them out and onCreateView reads them back, so a
 * recreated fragment reloads the same page and title mode. The page title and load progress feed
 * the title bar and progress bar, downloads are handed to another app, and the WebView follows the
 * fragment's pause, resume and view teardown.
 */
package com.welretra.comm.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welretra.util.DensityUtil;
import com.welretra.util.VPLog;
import com.welretra.widget.PublicTitleView;

/**
 * 首页标签中的 H5 页面. showTop: 显示标题栏, 左边按钮打开侧边菜单; isShowActivity: 活动列表, 显示标题栏;
 * 两者都不设时不显示标题栏
 */
public class WebViewFragment extends Fragment {

    /**
     * These are plain public fields rather than arguments, and they must be set before
     * onCreateView runs, since title setup and loadUrl both read them there.
     */
    public String mUrl;
    public boolean showTop;
    public boolean isShowActivity;

    private BridgeWebView mWebView;
    private ProgressBar mProgressbar;
    private PublicTitleView mTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring before any view setup lets the restored values drive initTitle and initWebView
        // below.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("mUrl");
            showTop = savedInstanceState.getBoolean("showTop");
            isShowActivity = savedInstanceState.getBoolean("isShowActivity");
        }
        View view = inflater.inflate(R.layout.public_webview_activity, container, false);
        initTitle(view);
        initWebView(view);
        return view;
    }

    private void initTitle(View view) {
        mTitleView = (PublicTitleView) view.findViewById(R.id.publicTitleView1);
        // With neither flag set the bar is hidden and otherwise left alone, though page titles are
        // still written to it later.
        if (!showTop && !isShowActivity) {
            mTitleView.setVisibility(View.GONE);
            return;
        }
        // INVISIBLE hides the bar's default left content but keeps its space in the layout.
        mTitleView.mLeftLayout.setVisibility(View.INVISIBLE);
        mTitleView.mTvTitle.setTextColor(getResources().getColor(R.color.white));
        mTitleView.setBackgroundResource(R.drawable.orange_toobar_bg_andriod);
        if (showTop) {
            TextView menu = new TextView(getActivity());
            menu.setText(R.string.web_view_fragment_menu);
            menu.setTextColor(Color.WHITE);
            menu.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Converts 15 dp to pixels for the current screen density.
            lp.leftMargin = DensityUtil.dip2px(getActivity(), 15.0F);
            mTitleView.addView(menu, lp);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the host is not a SlidingFragmentActivity, the menu label does nothing
                    // when tapped.
                    if (getActivity() instanceof SlidingFragmentActivity) {
                        ((SlidingFragmentActivity) getActivity()).toggle();
                    }
                }
            });
        }
    }

    private void initWebView(View view) {
        mWebView = (BridgeWebView) view.findViewById(R.id.public_webview);
        mProgressbar = (ProgressBar) view.findViewById(R.id.webview_progressBar);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleView.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once loading reaches 100 and shows again whenever a later load
                // reports a lower value.
                if (newProgress == 100) {
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.VISIBLE);
                    mProgressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Download links are opened by whatever app handles the URL; if none exists,
                    // the event is only logged and the page stays as it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("mUrl", mUrl);
        outState.putBoolean("showTop", showTop);
        outState.putBoolean("isShowActivity", isShowActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart page activity together
        // with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed along with the view because onCreateView builds a fresh one
        // each time.
        mWebView.destroy();
    }
}
