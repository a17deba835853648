/*
 * Plays back one stored recording, chosen by the "id" extra. It fetches the record's JSON with the
 * stored user's bearer token and turns every second entry of "paraContent" into a TimeData sample.
 * It then downloads the audio file, or reuses a copy already on disk, and prepares a MediaPlayer
 * on it. While audio plays, a runnable on the main-thread handler reads the player position every
 * 250 ms. It maps that position to a sample and updates the time, heart rate, toco and afm text
 * and the PlaydemoView chart. Seeking, scrolling the chart and reaching the end go through the
 * same setRate path, which needs datas filled before it runs.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.utils.FhrHeader;
import com.gw.android.fhrm.utils.Listener;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;
import com.gw.android.fhrm.views.PlaydemoView;
import com.luckcome.lmtpdecorder.help.Utils;
import com.maning.updatelibrary.InstallUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.activity_collect_detail)
public class CollectDetailActivity extends AsukaActivity {
    @ViewInject(R.id.playdemoView)
    private PlaydemoView playdemoView;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.start)
    private ImageView start;
    private MediaPlayer player;
    @ViewInject(R.id.fhr)
    private TextView rateTv;

    @ViewInject(R.id.toco)
    private TextView tocoTv;
    @ViewInject(R.id.afm)
    private TextView afmTv;
    /**
     * Samples indexed by playback time, one per 240 ms of audio (see setRate), filled from the
     * server response in getData.
     */
    private Listener.TimeData[] datas;
    /**
     * Formatted audio duration, set in parepar and shown as the right half of the "elapsed/total"
     * text.
     */
    private String totleTime;

    private InstallUtils.DownloadCallBack downloadCallBack;
    private String downloadUrl;
    private String saveFileName;
    private String id;
    private String savePath;
    private File recordPath;
    private int currRate;
    /**
     * Count of samples whose status1 has bit 8 set, incremented by getDatas and shown in afmTv by
     * parepar.
     */
    private int beatTimes;

    /**
     * After a seek, the display jumps to the new position at once instead of waiting for the next
     * poll of playR.
     */
    private MediaPlayer.OnSeekCompleteListener mpSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            int position = player.getCurrentPosition();
            setRate(position);
        }
    };
    /**
     * At the end of the audio the icon is reset, polling stops and the last sample is shown with
     * the total time as elapsed; any exception from setRate is ignored.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            start.setImageResource(R.mipmap.pause_icon);
            handler.removeCallbacks(playR);
            try {
                setRate(datas.length - 1, totleTime);
            }catch (Exception e){

            }
        }
    };
    /**
     * Polling loop: each run updates the display and schedules itself again in 250 ms, until pause
     * or completion removes it.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            int position = player.getCurrentPosition();
            setRate(position);
            handler.postDelayed(playR,250);
        }
    };

    /**
     * Created with the activity on the main thread, so playR and everything it updates run on the
     * UI thread; no messages are handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void initView() {
        // The trailing "/" lets downLoadFile append a bare file name.
        savePath = Utils.getRecordFilePath().getPath() + "/";
        player = new MediaPlayer();
        player.setOnCompletionListener(mpCompleListener);
        player.setOnSeekCompleteListener(mpSeekListener);
        recordPath = getRecordDir();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            id = bundle.getString("id");
            // Only a non-empty id starts the fetch; otherwise the screen stays empty.
            if(!StringUtils.isEmpty(id)){
                getData();
            }
        }
    }

    /**
     * Builds the request and enqueues it on the UI thread. OkHttp runs the call on its own thread,
     * and every result is posted back with runOnUiThread before views or fields are touched.
     */
    private void getData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored user's "token" field becomes the bearer token in the Authorization
                // header.
                JSONObject user = PreferencesUtil.getInstatnce(CollectDetailActivity.this).getUser();
                String url = UrlConfig.GET_RECORD + id;
                //创建OkHttpClient对象
                OkHttpClient mOkHttpClient = new OkHttpClient();
                //创建一个Request
                final Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer " + user.getString("token"))
                        .get().build();
                Log.e("url",url);
                showLoging();
                mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissmisLoging();
                                Log.e("error","onFailure: " + (e != null ? e.getMessage() : ""));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // The body is read on OkHttp's thread; parsing and view updates are
                            // posted to the main thread.
                            final String body = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("data",body);
                                    try {
                                        org.json.JSONObject json = new org.json.JSONObject(body);
                                        // Success is judged by the "code" field in the JSON body,
                                        // not by the HTTP status; any other code shows the
                                        // server's "msg".
                                        if(200 == json.getInt("code")) {
                                            // audioAddr is relative and gets the API base
                                            // prepended.
                                            downloadUrl = UrlConfig.BASE_API_APP + json.getJSONObject("data").getString("audioAddr");
                                            // paraContent holds a JSON array encoded as a string,
                                            // so it is parsed a second time.
                                            JSONArray paraJson = new JSONArray(json.getJSONObject("data").getString("paraContent"));
                                            Log.e("array","" + paraJson.length());
                                            // Only even-index entries become samples: an array of
                                            // 10 gives 5 samples from indices 0, 2, 4, 6 and 8,
                                            // and with 11 entries the last one is dropped.
                                            CollectDetailActivity.this.datas = new Listener.TimeData[paraJson.length() / 2];
                                            for(int i = 0; i < paraJson.length() / 2; i++){
                                                org.json.JSONObject paraData = (org.json.JSONObject)paraJson.get(i * 2);
                                                CollectDetailActivity.this.datas[i] = new Listener.TimeData(
                                                        paraData.getInt("heartRate"), paraData.getInt("tocoWave"), paraData.getInt("afmWave"),
                                                        paraData.getInt("status1"), paraData.getInt("status2"),paraData.getInt("beatBd")
                                                );
                                            }
                                            //执行下载
                                            downLoadFile();
                                        }else {
                                            dissmisLoging();
                                            showWarning(json.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        // Already on the UI thread here, so this only defers the
                                        // error handling to a later message.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                e.printStackTrace();
                                                dissmisLoging();
                                                Log.e("error",""+e.getMessage());
                                                showWarning("数据解析失败！");
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    e.printStackTrace();
                                    Log.e("IOException","" + e.getMessage());
                                    dissmisLoging();
                                }
                            });
                        }catch (final Exception ex){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("ex","" + ex.getMessage());
                                    dissmisLoging();
                                }
                            });
                        }
                    }
                });

            }
        });

    }

    /**
     * Stops quietly when there is no URL or the activity was destroyed before the response
     * arrived. The local name is the URL's last segment, so ".../files/rec.mp3" is saved as
     * savePath + "rec.mp3".
     */
    private void downLoadFile() {
        if(StringUtils.isEmpty(downloadUrl) || isDestroyed()){
            dissmisLoging();
            return;
        }
        int pathIndex = downloadUrl.lastIndexOf("/");
        if(pathIndex >= 0) {
            saveFileName = savePath + downloadUrl.substring(pathIndex + 1);
            Log.e("saveFileName", saveFileName);
            initCallBack();
            // Registers the callback with InstallUtils; onDestroy unregisters it again.
            InstallUtils.setDownloadCallBack(downloadCallBack);
            downloadPo(downloadUrl.substring(pathIndex + 1));
        }else {
            showWarning("无效的下载地址！");
            dissmisLoging();
        }
    }

    /**
     * On completion the player is prepared from saveFileName, not from the reported path. On
     * failure a dialog is shown whose button closes this screen.
     */
    private void initCallBack() {
        downloadCallBack = new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                Log.e("install","InstallUtils---onStart");
            }

            @Override
            public void onComplete(String path) {
                Log.e("install","InstallUtils---onComplete:" + path);
                dissmisLoging();
                parepar();
            }

            @Override
            public void onLoading(long total, long current) {
                Log.e("install","InstallUtils----onLoading:-----total:" + total + ",current:" + current);
            }

            @Override
            public void onFail(Exception e) {
                Log.e("install","InstallUtils---onFail:" + e.getMessage());
                dissmisLoging();
                AlertDialog.Builder builder = new AlertDialog.Builder(CollectDetailActivity.this);
                builder.setMessage("下载失败,请检查网络是否稳定！");
                // 点击监听
                builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // 显示
                builder.create().show();
            }

            @Override
            public void cancle() {
                Log.e("install","InstallUtils---cancle");
            }
        };
    }

    /**
     * Loads the downloaded file into the player and prepares it synchronously. It then shows the
     * duration and hands the samples and the player to the chart. Only IOException is caught and
     * reported to the user.
     */
    private void parepar() {
        try {
            player.setDataSource(saveFileName);
            player.prepare();
            afmTv.setText("" + beatTimes);
            // getDuration is in milliseconds, so it is divided by 1000 to give seconds for
            // formatTime.
            totleTime = Listener.formatTime(player.getDuration() / 1000);
            time.setText("00:00" + "/" + totleTime);
            // Dragging the chart reports a time in milliseconds, and the text follows through the
            // same setRate path used in playback.
            playdemoView.setNotifycrolledListener(new PlaydemoView.notifyScrolledListener() {
                @Override
                public void notifyScrolled(int time) {
                    setRate(time);
                }
            });
            playdemoView.setDatas(datas);
            playdemoView.setMediaPlay(player);
        } catch (IOException e) {
            e.printStackTrace();
            showWarning("音频文件读取失败！");
        }
    }

    /**
     * Converts a millisecond position into a sample index at 240 ms per sample. For example, 4800
     * ms gives timeStr formatTime(4) and pos 20.
     */
    private void setRate(int time) {
        playdemoView.setTime(time);
        String timeStr = Listener.formatTime(time / 1000);
        int pos = time / 240;
        setRate(pos, timeStr);
    }
    /**
     * The time text always updates, but the sample fields change only when pos is within datas.
     * Heart rates outside 50 to 210 show data_none, while currRate still keeps the raw value.
     */
    private void setRate(int pos,String timeStr){
        time.setText(timeStr + "/" + totleTime);
        if(pos < datas.length && pos >= 0) {
            Listener.TimeData timeData = datas[pos];
            if(timeData.heartRate >= 50 && timeData.heartRate <= 210) {
                rateTv.setText(String.valueOf(timeData.heartRate));
            }else {
                rateTv.setText(getString(R.string.data_none));
            }
            currRate = timeData.heartRate;
            tocoTv.setText(String.valueOf(timeData.tocoWave));
            afmTv.setText(String.valueOf(timeData.afmWave));
        }
    }
    /**
     * mkdir creates only the last directory level. A file already saved under the same name is
     * reused without downloading, so reopening a record plays the earlier copy.
     */
    private void downloadPo(final String fileName) {
        File file = new File(savePath);
        if (!file.exists()){
            //如果文件夹不存在，则新建文件夹
            file.mkdir();
        }
        File mp3 = new File(saveFileName);
        if (mp3.exists()) {
            dissmisLoging();
            parepar();
        }else {
            InstallUtils.with(this)
                    //必须-下载地址
                    .setApkUrl(downloadUrl)
                    //非必须-下载保存的文件名称
                    .setApkName(fileName)
                    //非必须-下载保存的文件夹
                    .setApkPath(savePath)
                    //非必须-下载回调
                    .setCallBack(downloadCallBack)
                    //开始下载
                    .startDownload();
        }
    }


    /**
     * Toggles between play and pause, based on whether the player is playing.
     */
    @Event(R.id.start)
    private void onPlay(View view){
        if(player != null){
            if(player.isPlaying()){
                pause();
            }else{
                play();
            }
        }
    }

    private void pause(){
        player.pause();
        start.setImageResource(R.mipmap.pause_icon);
        handler.removeCallbacks(playR);
    }
    /**
     * The first poll comes after 100 ms; playR then repeats every 250 ms.
     */
    private void play() {
        player.start();
        start.setImageResource(R.mipmap.play_icon);
        handler.postDelayed(playR,100);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String tag, JSONObject msg) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running then reports to no one.
        InstallUtils.setDownloadCallBack(null);
        if(player != null){
            // pause removes playR first, so no queued poll reads the player after release.
            pause();
            player.stop();
            player.release();
        }
    }

    /**
     * Builds locTimes = totleTime / 250 samples from a local .fhr file, so 60000 ms gives 240
     * slots. Data after any header is a stream of 6-byte records that alternate in role. The first
     * of each pair contributes only its two status bytes. The second supplies heart rate, toco and
     * afm, and its status bytes are ORed with the saved ones.
     */
    private Listener.TimeData[] getDatas(long totleTime){
        int locTimes = (int) (totleTime / 250L);
        Listener.TimeData[] datas = new Listener.TimeData[locTimes];
        File file = new File(recordPath, saveFileName + ".fhr");
        byte[] buf = null;
        FhrHeader fileHeader = new FhrHeader();
        int paramSize = 0;
        //读取数据
        try {
            fileHeader.readFromFile(file);
            FileInputStream fis = new FileInputStream(file);
            if(fileHeader.isHaveHead()) {
                fis.skip(fileHeader.length);
            }
            // 1020 is a multiple of 6, so a full read holds 170 whole records. Bytes past the last
            // whole record of a short read are skipped, while the pairing parity carries over
            // between reads.
            buf = new byte[1020];
            int readSize;
            boolean isHead = true;
            int status1 = 0, status2 = 0;
            readLoop:
            while ((readSize = fis.read(buf)) > 0) {
                for (int i = 0; i <= (readSize - 6); i=i+6) {
                    isHead = !isHead;
                    if(!isHead){
                        status1 = buf[i + 3] & 0xff;
                        status2 = buf[i + 4] & 0xff;
                    }
                    if (isHead) {
                        if(paramSize < locTimes) {
                            datas[paramSize] = new Listener.TimeData();
                            datas[paramSize].heartRate = buf[i] & 0xff;
                            datas[paramSize].tocoWave = buf[i + 1] & 0xff;
                            datas[paramSize].afmWave = buf[i + 2] & 0xff;
                            datas[paramSize].status1 = status1 | (buf[i + 3] & 0xff);
                            datas[paramSize].status2 = status2 | (buf[i + 4] & 0xff);
                            // Status bit 8 marks beatZd, which also counts toward beatTimes, and
                            // bit 4 marks beatBd.
                            if ((datas[paramSize].status1 & 8) != 0) {
                                datas[paramSize].beatZd = 1;
                            } else {
                                datas[paramSize].beatZd = 0;
                            }
                            if ((datas[paramSize].status1 & 4) != 0) {
                                datas[paramSize].beatBd = 1;
                            } else {
                                datas[paramSize].beatBd = 0;
                            }
                            if (datas[paramSize].beatZd == 1) {
                                beatTimes++;
                            } else {
                                datas[paramSize].beatZd = 0;
                            }
                            paramSize++;
                        }else {
                            // Once all locTimes slots are filled, the rest of the file is ignored.
                            break readLoop;
                        }
                    }
                }
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Slots left after end of file or an IOException are filled with TimeData(0,0), so the
            // returned array holds no nulls.
            for (int i = paramSize; i < locTimes; i++) {
                datas[i] = new Listener.TimeData(0,0);
            }
        }
        return datas;
    }
    /**
     * Creates "luckcome" and then "example" under external storage one level at a time, and
     * returns the inner directory.
     */
    public static File getRecordDir() {
        File path = Environment.getExternalStorageDirectory();
        File rootFile = new File(path, "luckcome");
        if (!rootFile.isDirectory()) {
            rootFile.mkdir();
        }
        path = new File(rootFile, "example");
        if (!path.isDirectory()) {
            path.mkdir();
        }
        return path;
    }
}
