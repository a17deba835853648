package com.gw.android.fhrm;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

import android.widget.TabHost;

import java.io.IOException;
import java.net.URI;

import fhrmserver.FhrmServer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The tests' one helper: the server stand-in, started once on the port that UrlConfig names, and a
 * signed-in user stored the way the login page stores it. Its two empty shadows (named in
 * robolectric.properties) let the real TabHost code run: Robolectric's own TabHost shadow leaves the
 * TabWidget empty, where MainActivity finds its tabs.
 */
public final class TestServer {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private static FhrmServer server;

    public static synchronized FhrmServer get() throws IOException {
        if (server == null) {
            server = FhrmServer.start(URI.create(UrlConfig.SERVER).getPort());
        }
        return server;
    }

    public static JSONObject signIn(Context context, String name) throws IOException {
        JSONObject user = get().signIn(name);
        PreferencesUtil.getInstatnce(context).saveUser(user.toJSONString());
        return user;
    }
}
