package com.gw.android.fhrm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.http.EGRequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the server's API methods for the signed-in user.
 */
public class HttpHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public interface Ok {
        /** The reply's "data" as JSON text (a list's JSON array). */
        void success(String result);

        /** Called last, whatever happened, with the reply text (null when no reply came). */
        void complete(String s);
    }

    /**
     * POSTs the params as JSON to BASE_API_APP + method with the stored user's token. Both
     * callbacks run on the main thread; a reply whose code is not 200 shows its "msg" instead.
     */
    public static void post(final AsukaActivity activity, String method, EGRequestParams params, final Ok ok) {
        Request.Builder request = new Request.Builder()
                .url(UrlConfig.BASE_API_APP + method)
                .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(params.getParams())));
        JSONObject user = PreferencesUtil.getInstatnce(activity).getUser();
        if (user != null) {
            request.addHeader("Authorization", "Bearer " + user.getString("token"));
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(activity, ok, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deliver(activity, ok, response.body().string());
            }
        });
    }

    private static void deliver(final AsukaActivity activity, final Ok ok, final String body) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = JSON.parseObject(body);
                } catch (RuntimeException notJson) {
                    // shown as a network error below
                }
                if (reply != null && reply.getIntValue("code") == 200) {
                    ok.success(reply.getString("data"));
                } else {
                    String msg = reply == null ? null : reply.getString("msg");
                    activity.showWarning(msg != null ? msg : "网络错误!");
                }
                ok.complete(body);
            }
        });
    }
}
