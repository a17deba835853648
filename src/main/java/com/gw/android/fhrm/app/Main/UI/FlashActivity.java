/*
 * Splash screen that picks the app's first screen. When the stored agreement flag is set, it posts
 * a delayed message to its handler. After 3000 ms the handler opens login if no user is stored, or
 * the main screen otherwise, then closes the splash. Without the flag it shows the agreement
 * dialog, whose text gets clickable links to the privacy web page from generateSp. Accepting saves
 * the flag and goes straight to login; declining just closes.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.Main.Dialog.AgreementDialog;
import com.gw.android.fhrm.app.Main.Dialog.QMUITouchableSpan;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.PreferencesUtil2;
import com.gw.android.fhrm.utils.UrlConfig;

@ContentView(R.layout.activity_flash)
public class FlashActivity extends AsukaActivity {
    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        boolean agree = PreferencesUtil2.getInstatnce(this).getAgree();
        if (agree) {
            // Message code 1 is the only one handleMessage acts on, and onDestroy removes that
            // same code.
            handler.sendEmptyMessageDelayed(1, 3000);
        } else {
            new AgreementDialog(this, generateSp("请您务必审慎阅读，充分理解“服务协议和隐私政策”各条款，包括但不限于：为了向你提供推送信息和第三方授权等服务，我们需要收集你的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                    "您可阅读《服务协议和隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。"), null, "服务协议和隐私政策").setBtName("同意", "不同意").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_dialog_no:
                            finish();
                            break;
                        case R.id.tv_dialog_ok:
                            // Saving the flag before leaving means the next launch skips the
                            // dialog and takes the delayed route instead.
                            PreferencesUtil2.getInstatnce(FlashActivity.this).saveAgree(true);
                            startActivity(LoginActivity.class,"登录");
                            finish();
                            break;
                    }
                }
            }).show();
        }
    }


    // Makes every occurrence of the agreement title in the text a link to the privacy page.
    private SpannableString generateSp(String text) {
        SpannableString sp = new SpannableString(text);
        int start = 0;
        int index;
        // Each match moves start past itself, so the loop keeps advancing. When there is no match,
        // indexOf returns -1 and the text comes back unstyled.
        while ((index = text.indexOf("《服务协议和隐私政策》", start)) > -1) {
            sp.setSpan(new QMUITouchableSpan(Color.parseColor("#0098FA"), Color.parseColor("#0098FA"),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.PRIVATE_RULE);
                    startActivity(CommWebViewActivity.class, "隐私政策和用户协议", bundle);
                }
            }, index, start = index + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        }
        return sp;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The user record is what LoginActivity's page bridge saves, so null sends the
                // person to log in first.
                if (PreferencesUtil.getInstatnce(FlashActivity.this).getUser() == null) {
                    startActivity(LoginActivity.class, "登录");
                } else {
                    startActivity(MainActivity.class, "首页");
                }
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the 3000 ms drops the pending move to login or home.
        handler.removeMessages(1);
    }

    @Override
    protected void initEvent() {


    }

    @Override
    protected void oberserMsg(String source, JSONObject data) {

    }
}
