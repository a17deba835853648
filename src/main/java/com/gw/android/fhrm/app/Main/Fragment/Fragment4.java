/*
 * Hosts the page at UrlConfig.MINE in a WebView with a JavaScript bridge named "android", through
 * which the page can sign out, open a URL, or report an invalid token. URLs opened by jumpToPage
 * are started for a result. When that activity returns RESULT_OK with a non-empty "url" extra,
 * onActivityResult loads that URL here, so the child page can change what this fragment shows.
 */
package com.gw.android.fhrm.app.Main.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.comm.AppManager;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.Main.UI.CommWebViewActivity;
import com.gw.android.fhrm.app.Main.UI.LoginActivity;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

@ContentView(R.layout.fragment4)
public class Fragment4 extends AsukaFragment {
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void initView(View view) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebChromeClient(new WebChromeClient());
		// 主要处理各种通知、请求事件
		webView.setWebViewClient(new WebViewClient());
		// 设置接口
		webView.addJavascriptInterface(new JSInterface(), "android");

		webView.loadUrl(UrlConfig.MINE);
	}

	@Override
	protected void initEvent() {

	}
	
	@Override
	protected void oberserMsg(String tag, JSONObject json) {

	}

	/**
	 * Each nested check covers a case that yields nothing to load: no Intent, no extras, or a null
	 * or empty "url" leaves the current page as it is. Cache and history are cleared before
	 * loading, so the new page is fetched fresh and back navigation starts over.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String url = bundle.getString("url");
					if (!StringUtils.isEmpty(url)) {
						webView.clearCache(true);
						webView.clearHistory();
						webView.loadUrl(url);
					}
				}
			}
		}
	}

	private class JSInterface {
		@JavascriptInterface
		public void signOut() {
			PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
			startActivity(LoginActivity.class, "登录");
			getActivity().finish();
		}

		@JavascriptInterface
		public void jumpToPage(String url){
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			startActivityForResult(CommWebViewActivity.class, "", bundle);
		}

		@JavascriptInterface
		public void tokenInvalid(){
			PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
			AppManager.getAppManager().finishAllActivity();
			startActivity(LoginActivity.class, "登录");
		}
	}
}
