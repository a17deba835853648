/*
 * Exercises the app's web screens through their JavaScript bridge. Each test opens a tab's WebView
 * or a standalone CommWebViewActivity and checks the URL it first loads. It then calls bridge
 * methods reflectively, as a page would, and checks the started screens, returned results and
 * stored user. The field a holds whichever activity is under test; next() and the result delivery
 * in jumpAndBack and deliver all act on it, so it must be set before they run. V is the page a
 * screen opens, and U is the URL handed back from it.
 */
package com.gw.android.fhrm;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTabHost;

import com.gw.android.fhrm.app.Main.UI.*;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String U = UrlConfig.SERVER + "h5/private.html", V = UrlConfig.SERVER + "h5/records.html";
    private Activity a;

    /**
     * Each call builds a new main screen and switches to tab i; the tab's fragment is found by its
     * tag, and its root view is the WebView.
     */
    private WebView tab(int i, String tag) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) m.findViewById(R.id.tabhost)).setCurrentTab(i);
        shadowOf(getMainLooper()).idle();
        a = m;
        return (WebView) m.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * Looks the method up by name with one String parameter per argument, so a call with no
     * arguments finds the no-argument form.
     */
    private static void js(WebView w, String m, String... args) throws Exception {
        Object b = shadowOf(w).getJavascriptInterface("android");
        Class<?>[] t = new Class<?>[args.length];
        Arrays.fill(t, String.class);
        Method x = b.getClass().getDeclaredMethod(m, t);
        x.setAccessible(true);
        x.invoke(b, (Object[]) args);
    }

    private Intent next(Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** w's page opens V, whose page calls back(args); its result goes to a. */
    private void jumpAndBack(WebView w, String... args) throws Exception {
        js(w, "jumpToPage", V);
        Intent i = next(CommWebViewActivity.class);
        Activity c = Robolectric.buildActivity(CommWebViewActivity.class, i).setup().get();
        WebView cw = c.findViewById(R.id.webView);
        assertEquals(V, url(cw));
        js(cw, "back", args);
        assertTrue(c.isFinishing());
        // The child's own result code and intent are delivered to a as if the child had returned.
        shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /**
     * Delivers a hand-made result for the page V opened, without running the child screen.
     */
    private void deliver(WebView w, int code, Intent data) throws Exception {
        js(w, "jumpToPage", V);
        shadowOf(a).receiveResult(next(CommWebViewActivity.class), code, data);
    }

    /**
     * Four returns must leave the page at p: back with no argument, back with an empty string,
     * RESULT_OK with no url, and RESULT_CANCELED carrying U. Only back(U) from the child then
     * reloads the original WebView with U.
     */
    private void returns(WebView w, String p) throws Exception {
        jumpAndBack(w);
        jumpAndBack(w, "");
        deliver(w, RESULT_OK, new Intent());
        deliver(w, RESULT_CANCELED, new Intent().putExtra("url", U));
        assertEquals(p, url(w));
        jumpAndBack(w, U);
        assertEquals(U, url(w));
    }

    /**
     * A second screen o is opened first so the check shows that tokenInvalid finishes every open
     * screen, not just a; signing in beforehand makes the cleared user observable.
     */
    private void tokenInvalid(WebView w) throws Exception {
        Activity o = Robolectric.buildActivity(CommWebViewActivity.class).setup().get();
        TestServer.signIn(a, "ann");
        js(w, "tokenInvalid");
        assertNull(PreferencesUtil.getInstatnce(a).getUser());
        assertTrue(a.isFinishing() && o.isFinishing());
        next(LoginActivity.class);
    }

    /** 首页 loads HOME; back(url) from a page it opened loads url here, back(), back("") or other results leave it; tokenInvalid. */
    @Test
    public void home() throws Exception {
        WebView w = tab(0, "首页");
        assertEquals(UrlConfig.HOME, url(w));
        returns(w, UrlConfig.HOME);
        tokenInvalid(w);
    }

    /** 记录 loads RECORD_LIST; jumpToPage opens the page; tokenInvalid. */
    @Test
    public void records() throws Exception {
        WebView w = tab(2, "记录");
        assertEquals(UrlConfig.RECORD_LIST, url(w));
        js(w, "jumpToPage", V);
        assertEquals(V, next(CommWebViewActivity.class).getStringExtra("url"));
        tokenInvalid(w);
    }

    /** 我的 loads MINE and takes handed-back urls as 首页 does; signOut clears the user and opens login; tokenInvalid. */
    @Test
    public void mine() throws Exception {
        WebView w = tab(3, "我的");
        assertEquals(UrlConfig.MINE, url(w));
        returns(w, UrlConfig.MINE);
        TestServer.signIn(a, "ann");
        js(w, "signOut");
        assertNull(PreferencesUtil.getInstatnce(a).getUser());
        next(LoginActivity.class);
        assertTrue(a.isFinishing());
        // The earlier main screen finished after sign-out, so a fresh one is built for the last
        // check.
        tokenInvalid(tab(3, "我的"));
    }

    /** loads its url extra; nested pages hand urls back as on 首页; jumpToDetails opens playback; tokenInvalid. */
    @Test
    public void webScreen() throws Exception {
        // Here a is the web screen itself, so started screens are read from it.
        a = Robolectric.buildActivity(CommWebViewActivity.class, new Intent().putExtra("url", UrlConfig.HOME)).setup().get();
        WebView w = a.findViewById(R.id.webView);
        assertEquals(UrlConfig.HOME, url(w));
        returns(w, UrlConfig.HOME);
        js(w, "jumpToDetails", "7");
        assertEquals("7", next(CollectDetailActivity.class).getStringExtra("id"));
        tokenInvalid(w);
    }
}
