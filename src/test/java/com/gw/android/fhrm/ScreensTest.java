/*
 * Checks the app's entry screens end to end: the launch screen's agreement dialog and its delayed
 * hand-off, the login page's JavaScript bridge, the four main tabs and the two custom toasts.
 * State passes between steps through the app's preference stores. Agreeing writes through
 * PreferencesUtil2, while TestServer.signIn and the login bridge write the user through
 * PreferencesUtil, and each later launch reads these to choose its next screen. Started screens
 * are checked through the shadow's queue of started intents, which next() pops one at a time.
 */
package com.gw.android.fhrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.alibaba.fastjson.JSONObject;
import com.gw.android.fhrm.app.JPush.ToastHelper;
import com.gw.android.fhrm.app.Main.UI.*;
import com.gw.android.fhrm.utils.*;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started intent and returns its target class name; fails if no screen was
     * started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** first launch shows the agreement; its link opens the privacy page; 同意 stores it and opens login. */
    @Test
    public void firstLaunchAgree() {
        FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TextView tv = d.findViewById(R.id.tv_dialog_content);
        Spanned s = (Spanned) tv.getText();
        // The dialog text must carry exactly one link, spanning the bracketed title; its handler
        // is then called directly with the text view.
        ClickableSpan[] sp = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(1, sp.length);
        assertEquals("《服务协议和隐私政策》", s.subSequence(s.getSpanStart(sp[0]), s.getSpanEnd(sp[0])).toString());
        sp[0].onClick(tv);
        // The intent the link started is used to build the web screen, which shows the privacy URL
        // reaching its WebView.
        Intent i = shadowOf(a).getNextStartedActivity();
        WebView w = Robolectric.buildActivity(CommWebViewActivity.class, i).setup().get().findViewById(R.id.webView);
        assertEquals(UrlConfig.PRIVATE_RULE, shadowOf(w).getLastLoadedUrl());
        d.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(d.isShowing());
        // Agreeing must both finish the launch screen and persist the choice.
        assertTrue(a.isFinishing() && PreferencesUtil2.getInstatnce(a).getAgree());
        assertEquals(LoginActivity.class.getName(), next(a));
    }

    /** 不同意 closes the app storing nothing; later launches wait 3 s, then open login or main by the stored user. */
    @Test
    public void declineAndLaterLaunches() throws Exception {
        FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(a.isFinishing());
        assertFalse(PreferencesUtil2.getInstatnce(a).getAgree());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Marks the agreement as given, as an earlier launch would have, so later() sees no
        // dialog. With no user stored, later() leads to login; after ann signs in, it leads to
        // main.
        PreferencesUtil2.getInstatnce(a).saveAgree(true);
        assertEquals(LoginActivity.class.getName(), later());
        TestServer.signIn(ctx, "ann");
        assertEquals(MainActivity.class.getName(), later());
    }

    /**
     * Launches the screen afresh after clearing the dialog record, so the null check proves this
     * launch showed no dialog. Time advances 2900 ms with nothing started, then 100 ms more, so
     * the hand-off fires at the 3000 ms mark; the screen then finishes and the started class name
     * is returned.
     */
    private String later() {
        ShadowDialog.reset();
        FlashActivity a = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.isFinishing());
        return next(a);
    }

    /** login loads LOGIN, hands every page load the install's one push id (as main does); jumpToHome stores the user, opens main. */
    @Test
    public void login() throws Exception {
        // Main is built before login. get(0) below reads the first id logged under registerId in
        // this test, whichever screen logged it, and each of the two page loads must pass that
        // same id into the page.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView w = a.findViewById(R.id.webview);
        assertEquals(UrlConfig.LOGIN, shadowOf(w).getLastLoadedUrl());
        for (int k = 0; k < 2; k++) {
            shadowOf(w).getWebViewClient().onPageFinished(w, UrlConfig.LOGIN);
            String id = ShadowLog.getLogsForTag("registerId").get(0).msg;
            // Word characters only, so the id can sit inside the quoted JavaScript argument
            // unescaped.
            assertTrue(id.matches("\\w+"));
            assertEquals("javascript:getRegisterId('" + id + "')", shadowOf(w).getLastLoadedUrl());
        }
        JSONObject user = TestServer.get().signIn("ann");
        // The bridge object is registered under the name android; its jumpToHome method is found
        // and called reflectively with the user's JSON, as the page would call it.
        Object b = shadowOf(w).getJavascriptInterface("android");
        Method m = b.getClass().getDeclaredMethod("jumpToHome", String.class);
        m.setAccessible(true);
        m.invoke(b, user.toJSONString());
        assertEquals(user, PreferencesUtil.getInstatnce(a).getUser());
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    /** four labelled tabs with icons; the current label colorPrimary, others grey; toolbar titled 监测 only on 监测. */
    @Test
    public void mainTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost h = a.findViewById(R.id.tabhost);
        TabWidget tw = h.getTabWidget();
        String[] names = {"首页", "监测", "记录", "我的"};
        assertEquals(4, tw.getChildCount());
        // Visits tabs in an order that leaves, revisits and returns to tabs, so colours and
        // toolbar visibility are checked after every kind of switch; idle lets each switch settle.
        for (int t : new int[]{0, 1, 2, 1, 3, 0}) {
            h.setCurrentTab(t);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                TextView n = tw.getChildAt(i).findViewById(R.id.name);
                assertEquals(names[i], n.getText().toString());
                assertNotNull(((ImageView) tw.getChildAt(i).findViewById(R.id.icon)).getDrawable());
                // Only the selected label uses colorPrimary; every other label must be exactly
                // #bbbbbb.
                assertEquals(i == t ? a.getColor(R.color.colorPrimary) : Color.parseColor("#bbbbbb"), n.getCurrentTextColor());
            }
            assertEquals(t == 1 ? View.VISIBLE : View.GONE, a.getToolBar().getVisibility());
            if (t == 1) assertEquals("监测", a.getToolBar().getTitle().toString());
        }
    }

    /** showOk / showOther show a centred toast with their own icon and the message. */
    @Test
    public void toasts() {
        // Index k picks both the helper and its expected icon: k=0 is showOk with d_ic_toast_ok
        // and message m0, and k=1 is showOther with d_ic_toast_other and m1.
        int[] icons = {R.drawable.d_ic_toast_ok, R.drawable.d_ic_toast_other};
        for (int k = 0; k < 2; k++) {
            if (k == 0) ToastHelper.showOk(ctx, "m0"); else ToastHelper.showOther(ctx, "m1");
            Toast t = ShadowToast.getLatestToast();
            assertEquals(Gravity.CENTER, t.getGravity());
            assertEquals("m" + k, ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString());
            ImageView iv = t.getView().findViewById(R.id.iv_icon);
            // The icon is matched by the resource id its drawable was created from.
            assertEquals(icons[k], shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
    }
}
