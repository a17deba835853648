/*
 * Shows the page at UrlConfig.RECORD_LIST in a WebView and lets that page call into the app
 * through an object registered as "android". From script, the page can open another URL in
 * CommWebViewActivity. When its token is rejected, it can clear the stored login and return the
 * user to LoginActivity.
 */
package com.gw.android.fhrm.app.Main.Fragment;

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
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.Main.UI.CommWebViewActivity;
import com.gw.android.fhrm.app.Main.UI.LoginActivity;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

@ContentView(R.layout.fragment3)
public class Fragment3 extends AsukaFragment {
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void initView(View view) {
		// JavaScript must be enabled for the page to reach the bridge registered below. Cache and
		// history are cleared so each view creation fetches the page fresh, with no back history.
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

		webView.loadUrl(UrlConfig.RECORD_LIST);
		
	}

	@Override
	protected void initEvent() {

	}
	
	@Override
	protected void oberserMsg(String tag, JSONObject json) {

	}
	
	private class JSInterface {
		@JavascriptInterface
		public void jumpToPage(String url){
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			startActivity(CommWebViewActivity.class, "", bundle);
		}

		@JavascriptInterface
		public void tokenInvalid(){
			PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
			AppManager.getAppManager().finishAllActivity();
			startActivity(LoginActivity.class, "登录");
		}
	}
}
