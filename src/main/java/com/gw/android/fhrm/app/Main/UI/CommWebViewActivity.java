/*
 * Shows a full-screen WebView that loads the "url" extra with JavaScript and DOM storage on, and
 * exposes a bridge named "android" to its pages. Through the bridge a page can open another
 * instance of this screen for a result, or open CollectDetailActivity for a record id. It can also
 * clear the login and restart at LoginActivity, or close the screen, optionally passing a URL that
 * the parent then loads in onActivityResult.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.AppManager;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.utils.PreferencesUtil;

@ContentView(R.layout.activity_comm_webview)
public class CommWebViewActivity extends AsukaActivity {
    @ViewInject(R.id.webView)
    private WebView webView;
    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        String url = "";
        if(bundle != null){
            url = bundle.getString("url");
        }
        getToolBar().setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        // 让WebView(具有H5功能的)支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        // Clearing cache and history makes each new screen fetch its page afresh instead of
        // reusing an earlier visit.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient());
        // 覆盖WebViewClient，使网页在当前WebView中打开
        webView.setWebViewClient(new WebViewClient());
        // Pages reach the JSInterface methods as window.android, and only methods marked
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JSInterface(),"android");
        webView.loadUrl(url);
    }
    @Override
    protected void initEvent() {
    }
    /**
     * A child that closed with back(url) makes this page navigate to that URL; a plain back() sets
     * no result, so nothing reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                String url = bundle.getString("url");
                if(!StringUtils.isEmpty(url)){
                    webView.loadUrl(url);
                }
            }
        }
    }
    @Override
    protected void oberserMsg(String tag, JSONObject msg) {
    }
    private class JSInterface{
        @JavascriptInterface
        public void jumpToPage(String url){
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            // Opened for a result so that the child's back(url) can redirect this screen.
            startActivityForResult(CommWebViewActivity.class,"",bundle);
        }
        @JavascriptInterface
        public void jumpToDetails(String id){
            Bundle bundle = new Bundle();
            bundle.putString("id",id);
            startActivity(CollectDetailActivity.class,"播放记录",bundle);
        }
        @JavascriptInterface
        public void tokenInvalid(){
            // Clears the stored login and closes every activity before opening the login screen,
            // so no page remains behind it.
            PreferencesUtil.getInstatnce(CommWebViewActivity.this).clearLoginUser();
            AppManager.getAppManager().finishAllActivity();
            startActivity(LoginActivity.class,"登录");
        }
        @JavascriptInterface
        public void back(String url){
            // With an empty URL no result is set, and the parent stays on its page.
            if(!StringUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                CommWebViewActivity.this.setResult(RESULT_OK, intent);
            }
            finish();
        }
        @JavascriptInterface
        public void back(){
             finish();
        }
    }
}
