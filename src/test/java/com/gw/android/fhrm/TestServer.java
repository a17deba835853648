package com.gw.android.fhrm;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;

import java.io.IOException;
import java.net.URI;

import fhrmserver.FhrmServer;

/**
 * The tests' one helper: the server stand-in, started once on the port that UrlConfig names, and a
 * signed-in user stored the way the login page stores it.
 */
public final class TestServer {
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
