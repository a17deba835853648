// Stand-in for the maning update library's InstallUtils: downloads a file with OkHttp and reports
// progress on the main thread.
package com.maning.updatelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InstallUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** Gets every download's events, looked up when each event is delivered. */
    private static DownloadCallBack downloadCallBack;

    private String url;
    private String name;
    private String folder;

    private InstallUtils() {
    }

    public static InstallUtils with(Context context) {
        return new InstallUtils();
    }

    /** Sets the callback that gets the events of downloads (also of one already running). */
    public static void setDownloadCallBack(DownloadCallBack callBack) {
        downloadCallBack = callBack;
    }

    public InstallUtils setApkUrl(String apkUrl) {
        url = apkUrl;
        return this;
    }

    public InstallUtils setApkName(String apkName) {
        name = apkName;
        return this;
    }

    /** The folder the file is saved in. */
    public InstallUtils setApkPath(String apkPath) {
        folder = apkPath;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        downloadCallBack = callBack;
        return this;
    }

    /**
     * Downloads the URL in the background into folder/name. A failed download (including a
     * non-2xx reply) leaves no file behind.
     */
    public void startDownload() {
        final File file = new File(folder, name);
        deliver(new Event() {
            @Override
            public void to(DownloadCallBack callBack) {
                callBack.onStart();
            }
        });
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; OutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " for " + url);
                    }
                    final long total = r.body().contentLength();
                    InputStream in = r.body().byteStream();
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        deliver(new Event() {
                            @Override
                            public void to(DownloadCallBack callBack) {
                                callBack.onLoading(total, done);
                            }
                        });
                    }
                } catch (Exception e) {
                    file.delete();
                    fail(e);
                    return;
                }
                deliver(new Event() {
                    @Override
                    public void to(DownloadCallBack callBack) {
                        callBack.onComplete(file.getPath());
                    }
                });
            }
        });
    }

    private static void fail(final Exception e) {
        deliver(new Event() {
            @Override
            public void to(DownloadCallBack callBack) {
                callBack.onFail(e);
            }
        });
    }

    /** Gives event to the current callback (if any) on the main thread. */
    private static void deliver(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (downloadCallBack != null) {
                    event.to(downloadCallBack);
                }
            }
        });
    }

    private interface Event {
        void to(DownloadCallBack callBack);
    }

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }
}
