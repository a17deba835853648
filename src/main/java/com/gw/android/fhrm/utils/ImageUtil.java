package com.gw.android.fhrm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from the network into ImageViews.
 */
public class ImageUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Downloads and decodes the image at url off the main thread, then shows it in iv. */
    public static void ShowIamge(final ImageView iv, String url) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ImageUtil", "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                if (bitmap != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /** Shows an avatar; loaded the same way as ShowIamge. */
    public static void ShowHeader(ImageView iv, String url) {
        ShowIamge(iv, url);
    }
}
