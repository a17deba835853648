/*
 * Login screen that runs a web page and links it to the app. The page loads with JavaScript and
 * DOM storage enabled. When a page finishes loading, the push registration ID is passed to the
 * page's getRegisterId function. The page calls back through an object named android: jumpToHome
 * stores the JSON it receives as the user record that the splash screen checks, then opens the
 * main screen and closes this one.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AsukaActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(UrlConfig.LOGIN);
        // This client replaces the plain one set above. onPageFinished fires for every page load,
        // so the ID is sent again after each navigation inside the view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String registerId = JPushInterface.getRegistrationID(LoginActivity.this);
                Log.e("registerId",registerId);
                webView.loadUrl("javascript:getRegisterId('" + registerId + "')");
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String source, JSONObject data) {

    }

    private class JSInterface {
        @JavascriptInterface
        public void jumpToHome(String json) {
            Log.e("LoginActivity", json);
            PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(json);
            startActivity(MainActivity.class, "首页");
            finish();
        }
    }
}
