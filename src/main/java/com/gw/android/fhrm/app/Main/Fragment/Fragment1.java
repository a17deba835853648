/*
 * Hosts the home page in a WebView and bridges it to native screens: page script calls the
 * "android" object to open a URL in CommWebViewActivity or to force a logout, and a URL handed
 * back by that activity on success is loaded into this same WebView.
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

/**
 * FileName: Fragment1
 * Profile: 首页
 */
@ContentView(R.layout.fragment1)
public class Fragment1 extends AsukaFragment {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void initView(View v) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Clearing cache and history before the first load makes each fragment creation fetch the
        // home page fresh, with an empty back stack.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the object named "android" already exists when the page's
        // scripts run; only methods marked @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(UrlConfig.HOME);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    private class JSInterface {

        /**
         * 当网页内部有按钮点击调用原生界面方法时
         * @param url
         */
        @JavascriptInterface
        public void jumpToPage(String url){
            Bundle args = new Bundle();
            args.putString("url", url);
            // Opens the URL in a separate activity for a result; onActivityResult below reloads
            // this page with whatever "url" that activity returns.
            startActivityForResult(CommWebViewActivity.class, "", args);
        }

        /**
         * token过期或非法则退出登录界面
         */
        @JavascriptInterface
        public void tokenInvalid() {
            // Login data is cleared and every activity finished before LoginActivity starts, so
            // back navigation cannot return to a screen that needed the old login.
            PreferencesUtil.getInstatnce(getActivity()).clearLoginUser();
            AppManager.getAppManager().finishAllActivity();
            startActivity(LoginActivity.class, "登录");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each nested check covers one way to skip the reload: a cancelled result, a null intent,
        // no extras, or an empty URL; in all of them the current page stays loaded.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String url = bundle.getString("url");
                    if (!StringUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }
            }
        }
    }

}
