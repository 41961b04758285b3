/*
 * Shows a web page inside the fragment: onCreateView builds a JavaScript-enabled WebView, fills
 * the query page path with the H5 base address, a fixed app id and the store id saved in
 * SharedPreferences under storeid, and loads it.
 */
package com.welretra.ppshare.index.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.BaseFragment;
import com.welretra.comm.Contents;

public class BusinessQueryFragment extends BaseFragment
{
	/**
	 * Factory that attaches the given Bundle as arguments; nothing in this class reads them.
	 */
	public static BusinessQueryFragment getInstance(Bundle bd) {
		BusinessQueryFragment rf = new BusinessQueryFragment();
		rf.setArguments(bd);
		return rf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The WebView is built in code from the container's context and returned as the whole
		// view, so container must be non-null here.
		WebView webView = new WebView(container.getContext());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		String id = SharedPreferencesHelper.getInstance(getContext()).getStringValue("storeid");
		String appid = "100000015";
		String url = "%s/Pages/YDSaleclub/QueryIntergral.aspx?Appid=%s&storeid=%s&type=5";
		String libUrl = String.format(url, Contents.H5_URL,appid,id);
		webView.loadUrl(libUrl);
		return webView;
	}

	

	
}
