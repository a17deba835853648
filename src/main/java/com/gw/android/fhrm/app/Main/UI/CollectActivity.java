/*
 * Runs one fetal monitoring session. It binds the BLE Bluetooth service for the device passed in
 * the intent, then plots and shows the readings the service delivers, and records and uploads
 * them. Service callbacks post messages to a main-thread Handler, which updates the labels, starts
 * or stops the DataThread timer, and drives the reconnect and disconnect dialogs. The DataThread
 * timer samples the latest reading every 100 ms into the monitor view and, while the service
 * records, into array. Recording starts from the start button, and every 10 s the collected points
 * go to the server as an interim record. On stop, the recorded file is uploaded, its URL is sent
 * with the final record, and the activity closes.
 */
package com.gw.android.fhrm.app.Main.UI;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaActivity;
import com.asuka.android.asukaandroid.comm.AppManager;
import com.asuka.android.asukaandroid.comm.utils.StringUtils;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.service.BLEBluetoothService;
import com.gw.android.fhrm.app.service.BluetoothBaseService;
import com.gw.android.fhrm.dialog.CustomAlertDialog;
import com.gw.android.fhrm.dialog.OnNewClickListener;
import com.gw.android.fhrm.utils.Listener;
import com.gw.android.fhrm.utils.MyProgressDialog;
import com.gw.android.fhrm.utils.PreferencesUtil;
import com.gw.android.fhrm.utils.UrlConfig;
import com.gw.android.fhrm.views.Dialogs.CustomDialog;
import com.gw.android.fhrm.views.MonitorView;
import com.luckcome.lmtpdecorder.data.FhrData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_collect)
public class CollectActivity extends AsukaActivity {

    /**
     * Device handed over in the "device" extra. It stays null when the intent has no extras, and
     * it is passed as is to the service once that is bound.
     */
    private BluetoothDevice device;
    //用来与ble服务进行通信交换数据
    private BluetoothBaseService mBluetoothBaseService = null;
    //与主线程数据交换
    private final int MSG_SERVICE_INFOR = 0x01;    //与服务线程提示信息交换时，MSG=1，同时bundle里加入数据
    private final int MSG_SERVICE_DATA = 0x02;    //与服务线程数据交换时，MSG=2，同时bundle里加入数据
    /**
     * Bit-packed in dispData: bits 0–1 hold signal quality, bit 2 the automatic movement flag, bit
     * 3 the fm flag and bit 4 the toco flag. It is copied into each sampled point.
     */
    public byte status1 = 0x00;  //表征胎心信号质量
    /**
     * Bit-packed in dispData: bits 0–2 hold device power, and bits 4–7 tell whether fhr1, fhr2,
     * toco and afm are present. Bit 3 stays 0.
     */
    public byte status2 = 0X00;  //表征传感器或电池状态

    /**
     * These codes share one Handler with MSG_SERVICE_INFOR, MSG_SERVICE_DATA and REFRESH, so each
     * value must stay distinct from those.
     */
    public static final int CONNECT_SUCCESS = 0X04;//蓝牙连接成功
    public static final int RECONNECT_BLUE_SPP = 0X05;//蓝牙SPP尝试重连
    public static final int RECONNECT_BLUE_BLE = 0X06;//蓝牙BLE尝试重连
    public static final int BLUETOOTH_DISCONNECT = 0X07;//关闭蓝牙BLE
    public static final int START_RECORD = 0X08;//开始或停止记录
    public static final int CURRENT_RECORD = 0X09;//即时记录
    /**
     * Posted after every reading and after every second sampled tick. The handler then redraws the
     * labels from the latest stored values.
     */
    public final int REFRESH = 0X03;   //刷新数据显示
    @ViewInject(R.id.fhr)
    private TextView fhr;
    @ViewInject(R.id.afm)
    private TextView afm;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.toco)
    private TextView toco;
    @ViewInject(R.id.start)
    private ImageView start;
    @ViewInject(R.id.tv_reconnectBlue)
    private TextView reconnectBlueTv;
    @ViewInject(R.id.fhrview)
    private MonitorView mMonitorView;

    @ViewInject(R.id.hint_message)
    private TextView hint_message;
    public boolean serveiceBindFlag = false;
    private boolean isListen = false;
    private boolean isRecord = false;
    /**
     * Latest readings, written by the MSG_SERVICE_DATA case on the main thread and read by the
     * DataThread timer when it builds a point.
     */
    private int heartRate;
    /**
     * Flips on each timer tick that finds new data; a point is built only when it comes back to 0.
     */
    private int tickParity = 0;
    private int tocoWave;
    private int afmWave;
    public byte afmFlag = 0x00;
    public int afmCount = 0;
    /**
     * Set by the handler on each reading and cleared by the timer tick that consumes it, so each
     * reading is sampled at most once.
     */
    private boolean hasNewData = false;
    private MyProgressDialog dialog = null;
    /**
     * Recording time text, built by the timer tick and shown by the REFRESH case. It is null until
     * the first recorded point.
     */
    private String formatTime = null;

    private Listener.TimeData timeData;
    /**
     * Number of points stored while recording; the timer tick passes half of it to formatTime.
     */
    private int timeCount = 0;
    /**
     * Shared with the MonitorView through setDataList in initView, so the view draws from this
     * list.
     */
    private LinkedList<Listener.TimeData> dataList = new LinkedList<>();
    /**
     * Points collected during recording, sent with every record post. Both the timer thread and
     * the handler append to it, hence the synchronized list.
     */
    JSONArray array = new JSONArray(Collections.synchronizedList(new ArrayList<Object>()));

    private Boolean isStart = false;

    Listener listener;

    /**
     * Built once in initView and used for the file upload and for the record posts.
     */
    OkHttpClient client;
    private AlertDialog noteDialog;
    /**
     * Set when recording starts; sendCurrntData derives the elapsed seconds from it.
     */
    private long startTime;

    /**
     * Empty until uploadFile runs. Once it is set, the start button retries the upload instead of
     * starting a new recording.
     */
    private String record_path;

    /**
     * Server-assigned id from a successful record post. It is sent back on later posts so they
     * refer to the same record.
     */
    private String recordId;

    @Override
    protected void initEvent() {
    }

    @Override
    protected void oberserMsg(String s, JSONObject object) {
    }

    /**
     * Keeps the screen on and shows the connecting dialog, which CONNECT_SUCCESS dismisses. It
     * then builds the HTTP client and binds the service last, so the device and the view's list
     * are ready when onServiceConnected runs.
     */
    @Override
    protected void initView() {
        //保持应用常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取从上一intent得到的BluetoothDevice
        Bundle tempData = this.getIntent().getExtras();
        if (tempData != null) {
            device = tempData.getParcelable("device");
        }
        if (dialog == null) {
            dialog = new MyProgressDialog(this, "正在连接...");
        }
        dialog.show();
        // Allows 15 s to connect and 60 s for each read and write, which leaves room for the
        // recorded file upload. The 5 s ping applies to HTTP/2 connections.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        listener = new Listener();
        mMonitorView = (MonitorView) this.findViewById(R.id.fhrview);
        mMonitorView.setDataList(dataList);
        bindBlueService();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. All setup of the bound service happens in
     * mSCon.onServiceConnected, not here.
     */
    private void bindBlueService() {
        Intent intent = new Intent(CollectActivity.this, BLEBluetoothService.class);
        bindService(intent, mSCon, Service.BIND_AUTO_CREATE);
        serveiceBindFlag = true;
    }

    /**
     * Only the first call changes state; later calls do nothing.
     */
    private void startListen() {
        if (isListen == false) {
            isListen = true;
            isRecord = true;
        }
    }

    /**
     * Reuses one AlertDialog for every message and does nothing while the activity is finishing.
     * Its only button stops the service and closes the activity, so showing it ends the session.
     */
    private void noteDialog(String message) {
        if (null == noteDialog) {
            noteDialog = new AlertDialog.Builder(this).create();
        }
        if (!isFinishing()) {
            noteDialog.show();
            // The custom layout is put on the dialog's window after show(), in place of the
            // dialog's default content.
            Window window = noteDialog.getWindow();
            View noteView = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
            TextView content_tv = (TextView) noteView.findViewById(R.id.choice_dlg_content_tv);
            Button posi_btn = (Button) noteView.findViewById(R.id.choice_dlg_posi_btn);
            content_tv.setText(message);
            posi_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.dismiss();
                    if (mBluetoothBaseService != null) {
                        mBluetoothBaseService.cancel();
                        mBluetoothBaseService = null;
                    }
                    finish();
                }
            });

            int width = (int) getResources().getDimension(R.dimen.dialog_width);
            int height = (int) getResources().getDimension(R.dimen.dialog_height);
            LinearLayout.LayoutParams paramsNote = new LinearLayout.LayoutParams(width,
                    height);
            paramsNote.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            window.setContentView(noteView, paramsNote);
            // Only the button closes it; touching outside does not.
            noteDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Needs a bound service that is reading. While recording, it asks for confirmation before
     * stopping. Otherwise it starts a recording, or retries an earlier upload when record_path is
     * already set.
     */
    @Event(R.id.start)
    private void onStart(View view) {
        if (mBluetoothBaseService == null) {
            Toast.makeText(this, getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mBluetoothBaseService.getReadingStatus() == true) {
            if (mBluetoothBaseService.getRecordStatus() == true) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.addContentView("是否结束录制");
                dialog.setLeftButton("否");
                dialog.setRightButton("是");
                dialog.setOnNewClickListener(new OnNewClickListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        // Recording is finished before the service is cancelled, then the recorded
                        // file is uploaded.
                        mBluetoothBaseService.recordFinished();
                        mBluetoothBaseService.cancel();
                        start.setImageResource(R.mipmap.pause_icon);
                        uploadFile();

                    }
                });
                dialog.show();
            } else {
                // record_path is only filled by uploadFile, so an empty path means no upload has
                // been attempted yet.
                if (StringUtils.isEmpty(record_path)) {
                    mBluetoothBaseService.recordStart();
                    start.setImageResource(R.mipmap.play_icon);
                    startTime = System.currentTimeMillis();
                    hint_message.setText("点击结束按钮，停止录制");
                    // The first interim post runs after 10 s; each successful interim post
                    // schedules the next one.
                    handler.sendEmptyMessageDelayed(CURRENT_RECORD,10000);
                } else {
                    uploadFile();
                }

            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread. It reads the recording path from the service and posts the file as a
     * multipart "file" part. On a reply with code "200" and a relativeUrl, it sends the final
     * record with that URL. A missing file only logs and returns, before any loading indicator is
     * shown.
     */
    private void uploadFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored in the field so that a later tap on start retries the upload.
                record_path = mBluetoothBaseService.getRecordpath();
                File file = new File(record_path);
                if (!file.exists()) {
                    Log.e(record_path, "文件不存在");
                    return;
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), body)
                        .build();
                Request request = new Request.Builder()
                        .url(UrlConfig.UPLOAD_FILE)
                        .addHeader("Content-Type", "multipart/form-data")
                        .post(requestBody)
                        .build();
                showLoging();
                Log.e("name", file.getName());
                Log.e("url", UrlConfig.UPLOAD_FILE);
                // OkHttp calls back on its own thread; the response path switches to the UI thread
                // before touching views.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showWarning("网络错误!");
                        dissmisLoging();
                        Log.e("error", "" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            final String data = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("data", data);
                                    JSONObject object = null;
                                    try {
                                        object = JSON.parseObject(data);
                                    } catch (Exception e) {
                                        Log.e("error", "" + e.getMessage());
                                    }
                                    if (object != null) {
                                        // The code is compared here as the string "200", while
                                        // sendCurrntData reads it as an int.
                                        if ("200".equals(object.getString("code"))) {
                                            String relativeUrl = object.getString("relativeUrl");
                                            if (!StringUtils.isEmpty(relativeUrl)) {
                                                // The final record (state 1) carries the uploaded
                                                // file's relative URL.
                                                sendCurrntData(1, relativeUrl);
                                            } else {
                                                showWarning("网络错误!");
                                            }
                                        } else {
                                            showWarning(object.getString("msg"));
                                        }
                                    } else {
                                        showWarning("网络错误!");
                                    }
                                    dissmisLoging();
                                }
                            });
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWarning("网络错误");
                                    Log.e("error", "" + e.getMessage());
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
     * Posts the collected points as a record: state 0 is the periodic interim post, state 1 the
     * final post with audioAddr. For example, with startTime 95,400 ms before the call, duration
     * is 95. On a reply of 200 it keeps msg as recordId, then finishes the activity for state 1 or
     * schedules the next interim post 10 s later for state 0. Any other code only dismisses the
     * loading indicator, so the 10 s chain stops.
     */
    private void sendCurrntData(final int state, String audioAddr) {
        // The stored user supplies the userId field and the bearer token.
        JSONObject jsonObject = PreferencesUtil.getInstatnce(this).getUser();
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("duration", (System.currentTimeMillis() - startTime) / 1000);
        if (state == 1) {
            requestBody.put("audioAddr", audioAddr);
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            Listener.TimeData tempdata = (Listener.TimeData) array.get(i);
            Listener.TimeData data1 = new Listener.TimeData(tempdata.heartRate, tempdata.tocoWave, tempdata.afmWave, tempdata.status1, tempdata.status2, tempdata.beatBd);
            jsonArray.add(tempdata);
            jsonArray.add(data1);
        }
        // The points go as a JSON string inside the JSON body, not as a nested array.
        requestBody.put("paraContent", JSON.toJSONString(jsonArray));
        requestBody.put("userId", jsonObject.getString("userId"));
        // Left out until the server has returned an id; after that, each post carries it.
        if (!StringUtils.isEmpty(recordId)) {
            requestBody.put("recordId", recordId);
        }
        requestBody.put("state", state);
        JSONObject logParam = new JSONObject(requestBody);
        Log.e("requestBodyJson", logParam.toJSONString());
        String jsonStr = logParam.toString();

        RequestBody requestBodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder()
                .url(UrlConfig.UPLOAD_RECORD_CURRENT)
                .addHeader("Authorization", "Bearer " + jsonObject.getString("token"))
                .post(requestBodyJson)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("error", "onFailure: " + (e != null ? e.getMessage() : ""));
                        dissmisLoging();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Log.e("body", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSON.parseObject(body);
                        } catch (Exception e) {
                            Log.e("error", "" + e.getMessage());
                        }
                        // A body that is no JSON object counts as a reply with neither code.
                        if (jsonObject == null) {
                            dissmisLoging();
                            return;
                        }
                        // Read as an int; fastjson gives 0 for a missing code, which matches
                        // neither branch.
                        if (jsonObject.getIntValue("code") == 401) {
                            new CustomDialog(CollectActivity.this).setMessage("登录过期，请重新登录！").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes every activity through AppManager before opening the
                                    // login screen.
                                    AppManager.getAppManager().finishAllActivity();
                                    startActivity(LoginActivity.class, "登录");
                                }
                            }).create().show();
                        } else if (jsonObject.getIntValue("code") == 200) {
                            // The server returns the record id in the msg field.
                            recordId = jsonObject.getString("msg");
                            if (state == 1) {
                                finish();
                            } else {
                                // Keeps the interim chain going: the next CURRENT_RECORD posts
                                // state 0 again.
                                handler.sendEmptyMessageDelayed(CURRENT_RECORD,10000);
                            }
                        }
                        dissmisLoging();
                    }
                });
            }
        });
    }

    /**
     * Unbinds, then cancels the service and nulls the field, so later handler cases see no
     * service.
     */
    private void unbindBluerService() {
        unbindService(mSCon);
        serveiceBindFlag = false;
        if(mBluetoothBaseService != null) {
            mBluetoothBaseService.cancel();
            mBluetoothBaseService = null;
        }
    }

    /**
     * An ongoing recording is finished before the service is cancelled, and the sampling timer is
     * stopped. Pending interim posts and all data-loss timers are then cancelled, and the service
     * is unbound last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothBaseService != null) {
            if (mBluetoothBaseService.getRecordStatus() == true) {
                mBluetoothBaseService.recordFinished();
            }
            mBluetoothBaseService.cancel();
            if (dataThread != null) {
                dataThread.stopSelf();
                mMonitorView.clear();
            }
        }
        // Otherwise a queued CURRENT_RECORD would post another interim record after the activity
        // is gone.
        if (handler.hasMessages(CURRENT_RECORD)) {
            handler.removeMessages(CURRENT_RECORD);
        }
        for (DataLostDetector detector : detectors) {
            detector.timer.cancel();
        }
        unbindBluerService();
    }

    /**
     * Manual movement mark: each tap adds one to the same afmCount that the device's automatic
     * flags increase.
     */
    @Event(R.id.td)
    private void onTd(View view) {
        afmCount++;
        afm.setText("" + afmCount);
    }

    /**
     * The body is empty, so MSG_SERVICE_INFOR text is dropped here.
     */
    public void showServiceInfor(String infor) {
    }

    /**
     * Home goes through alertBack; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            alertBack();
        }
        return true;
    }

    /**
     * Back is consumed, so leaving by the back key always goes through alertBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            alertBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation only while the service is recording; otherwise it closes at once.
     * Either way, onDestroy then finishes any recording.
     */
    private void alertBack() {
        if (mBluetoothBaseService != null && mBluetoothBaseService.getRecordStatus()) {
            new CustomDialog(CollectActivity.this).setMessage("正在录制中，确认要退出吗?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CollectActivity.this.finish();
                }
            }).create().show();
        } else {
            finish();
        }
    }

    /**
     * Created as a field on the main thread, so every case runs on the UI thread. Service
     * callbacks and the timer reach the labels through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_INFOR://提示信息
                    Bundle bundle1 = msg.getData();
                    String dispInfor = bundle1.getString("infor");
                    showServiceInfor(dispInfor);
                    break;

                case MSG_SERVICE_DATA://数据信息

                    Bundle bundle2 = msg.getData();
                    // Only stores the values; the DataThread timer turns them into points and
                    // REFRESH shows them.
                    heartRate = bundle2.getInt("fhr1");
                    tocoWave = bundle2.getInt("toco");
                    afmWave = bundle2.getInt("afm");
                    hasNewData = true;
                    break;
                case REFRESH:
                    // Heart rates outside 50–240, such as 0 or 250, show "---".
                    if (heartRate >= 50 && heartRate <= 240) {
                        if (fhr != null) {
                            fhr.setText("" + heartRate);
                        }
                    } else {
                        fhr.setText("---");
                    }
                    // Toco is shown only within 0–100.
                    if (tocoWave > 100 || tocoWave < 0) {
                        toco.setText("---");
                    } else {
                        toco.setText("" + tocoWave);
                    }
                    if (formatTime != null) {
                        time.setText(formatTime);
                    }
                    break;
                case CONNECT_SUCCESS:
                    // Each successful connection starts a fresh DataThread, after stopping the last one.
                    if (dataThread != null) {
                        dataThread.stopSelf();
                    }
                    dataThread = new DataThread();
                    dataThread.start();
                    reconnectBlueTv.setVisibility(View.GONE);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (noteDialog != null) {
                        noteDialog.dismiss();
                    }
                    break;
                case RECONNECT_BLUE_BLE:
                    // Shows the reconnect notice and asks the service for a BLE reconnect.
                    reconnectBlueTv.setVisibility(View.VISIBLE);
                    reconnectBlueTv.setText("蓝牙正在尝试连接...");
                    if (mBluetoothBaseService != null) {
                        mBluetoothBaseService.reconnectBluetoothBLE();
                    }
                    break;
                case BLUETOOTH_DISCONNECT:
                    // The note dialog's button cancels the service and closes the activity.
                    noteDialog("读取数据异常，蓝牙断开");
                    if (dataThread != null) {
                        dataThread.stopSelf();
                    }
                    reconnectBlueTv.setVisibility(View.GONE);
                    break;
                case START_RECORD:
                    // Posts itself again 100 ms later, so one START_RECORD repeats on every run.
                    handler.sendEmptyMessageDelayed(START_RECORD, 100);
                    formatTime = Listener.formatTime(timeCount);
                    if (timeData != null) {
                        mMonitorView.addBeat(timeData);
                        listener.addBeat(timeData);
                        // Same array that sendCurrntData uploads.
                        array.add(timeData);
                        timeData = null;
                        Log.e("CollectActivity", "" + timeCount);
                    }
                    break;
                case CURRENT_RECORD:
                    // Interim post of the collected points; its reply handler schedules the next
                    // one.
                    sendCurrntData(0, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaced on each CONNECT_SUCCESS and stopped on disconnect and in onDestroy.
     */
    private DataThread dataThread;
    /**
     * Holds one entry per "-1" status; onDestroy cancels all their timers.
     */
    private final List<DataLostDetector> detectors = new ArrayList<>();

    /**
     * run() only schedules the TimerTask and returns. Sampling runs on the Timer's own thread
     * until stopSelf cancels it.
     */
    private class DataThread extends Thread {
        Timer timer = new Timer();
        /**
         * Runs every 100 ms on the Timer's thread. Only ticks that find new data count, and
         * tickParity flips on each of them, so a point is added on every second such tick.
         */
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (true == hasNewData) {
                    hasNewData = false;
                    if (tickParity == 0) {
                        tickParity = 1;
                    } else {
                        tickParity = 0;
                    }
                    if (tickParity == 0) {
                        // The third value is afmCount, the running movement count, and status2 is
                        // passed as 0.
                        Listener.TimeData data = new Listener.TimeData(heartRate, tocoWave, afmCount, status1, 0, 0);
                        mMonitorView.addBeat(data);
                        listener.addBeat(data);
                        // Every point is plotted, but only points taken while the service records
                        // are counted and stored. For example, timeCount 7 gives formatTime(3).
                        if (mBluetoothBaseService != null && mBluetoothBaseService.getRecordStatus()) {
                            timeCount += 1;
                            array.add(data);
                            formatTime = Listener.formatTime(timeCount/2);
                        }
                        // Redraws the labels, including the new time text.
                        handler.sendEmptyMessage(REFRESH);
                    }
                }
            }
        };

        @Override
        public void run() {
            // First run at once, then every 100 ms.
            timer.schedule(timerTask, 0, 100);
        }

        /**
         * Cancels the task and the timer and drops pending REFRESH messages. A cancelled Timer
         * cannot be scheduled again, so sampling needs a new DataThread.
         */
        public void stopSelf() {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            handler.removeMessages(REFRESH);
        }
    }

    /**
     * On connect the binder must be a BLEBluetoothService.BluetoothBinder. The device is handed
     * over, the service started, mCallback registered and the listening flags set, in that order.
     * On disconnect, only the field is cleared.
     */
    private ServiceConnection mSCon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothBaseService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            BLEBluetoothService.BluetoothBinder binder = (BLEBluetoothService.BluetoothBinder) service;
            mBluetoothBaseService = binder.getService();
            mBluetoothBaseService.setBluetoothDevice(device);
            mBluetoothBaseService.start();
            mBluetoothBaseService.setCallback(mCallback);
            startListen();
        }
    };

    /**
     * Forwards service events to the handler as messages. dispData also updates the status bytes,
     * the movement count and its label directly.
     */
    BluetoothBaseService.Callback mCallback = new BluetoothBaseService.Callback() {
        @Override
        public void dispInfor(String infor) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("infor", infor); //available for debug
            msg.setData(bundle);
            msg.what = MSG_SERVICE_INFOR;
            handler.sendMessage(msg);
        }

        @Override
        public void dispServiceStatus(String statue) {
            // Maps status strings: "0" means connected, "-1" a BLE reconnect plus a new data-loss
            // detector, "-2" an SPP reconnect and "-3" a disconnect. Null and other values are
            // ignored.
            if (statue != null) {
                if (statue.equals("0")) {
                    handler.sendEmptyMessage(CONNECT_SUCCESS);//蓝牙连接成功
                } else if (statue.equals("-1")) {
                    handler.sendEmptyMessage(RECONNECT_BLUE_BLE);//蓝牙尝试重连

                    // Each "-1" status starts a new detector with its own Timer, cancelled at onDestroy.
                    DataLostDetector detector = new DataLostDetector();
                    detectors.add(detector);
                    detector.startCounter();

                } else if (statue.equals("-2")) {
                    handler.sendEmptyMessage(RECONNECT_BLUE_SPP);//蓝牙SPP尝试重连
                } else if (statue.equals("-3")) {
                    handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);//关闭蓝牙BLE
                }
            }
        }

        @Override
        public void dispData(FhrData lmtpData) {
            // Example: fhrSignal 2, afmFlag 1, fmFlag 0 and tocoFlag 1 give 0x02 + 0x04 + 0x10 =
            // 0x16.
            status1 = (byte) ((lmtpData.fhrSignal & 0x03) + ((lmtpData.afmFlag << 2) & 0x04) + ((lmtpData.fmFlag << 3) & 0x08) + ((lmtpData.tocoFlag << 4) & 0x10));
            // Example: devicePower 3 with fhr1 and toco present gives 0x03 + 0x10 + 0x40 = 0x53.
            status2 = (byte) ((lmtpData.devicePower & 0x07) + ((lmtpData.isHaveFhr1 << 4) & 0x10) + ((lmtpData.isHaveFhr2 << 5) & 0x20) + ((lmtpData.isHaveToco << 6) & 0x40) + ((lmtpData.isHaveAfm << 7) & 0x80));

            afmFlag = lmtpData.afmFlag;
            // Each reading the device flags adds one movement to the count and a marker to the
            // plot.
            if (afmFlag == 1) {
                afmCount++;
                mMonitorView.addAutoBeat();
                afm.setText("" + afmCount);
            }

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("fhr1", lmtpData.fhr1);
            bundle.putInt("toco", lmtpData.toco);
            bundle.putInt("afm", lmtpData.afm);

            bundle.putInt("fhrSignal", lmtpData.fhrSignal);
            bundle.putInt("devicePower", lmtpData.devicePower);
            bundle.putInt("isHaveFhr1", lmtpData.isHaveFhr1);
            bundle.putInt("isHaveToco", lmtpData.isHaveToco);
            bundle.putInt("isHaveAfm", lmtpData.isHaveAfm);
            msg.setData(bundle);
            msg.what = MSG_SERVICE_DATA;
            handler.sendMessage(msg);
            // Queued after the data message, so the labels redraw only after the new values are
            // stored.
            handler.sendEmptyMessage(REFRESH);
        }
    };

    //数据丢失检测：连续两个周期未收到数据则视为蓝牙断开
    private class DataLostDetector {
        /**
         * Each detector runs its own Timer thread, cancelled by the detector on disconnect or in
         * onDestroy.
         */
        Timer timer = new Timer();

        public void startCounter() {
            if (timer != null) {
                // First check 25 s after start, then every 25 s.
                timer.schedule(new MyTimerTread(), 25 * 1000, 25 * 1000);
            }
        }

        class MyTimerTread extends TimerTask {
            @Override
            public void run() {
                // With no bound service the tick does nothing, and the timer keeps running.
                if (mBluetoothBaseService != null) {
                    // The first tick sets the service's flag. If nothing clears it before the next
                    // tick 25 s later, the detector stops and reports a disconnect, so an
                    // uncleared flag leads to a report about 50 s after start.
                    if (mBluetoothBaseService.isDataLostFlag() == false) {
                        mBluetoothBaseService.setDataLostFlag(true);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                        }

                        handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
                    }
                }
            }
        }

    }

}
