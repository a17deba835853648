/*
 * Robolectric tests of live monitoring in CollectActivity over a simulated Bluetooth LE link. open
 * fakes a device whose GATT connection exposes one service holding ch, binds the real
 * BLEBluetoothService, and starts the activity with that device; send then pushes raw frames
 * through the GATT callback as if notified. Tests check labels, dialogs and timer threads, and,
 * through records, what the test server stored for the signed-in user. The fields carry one test's
 * link, service, activity and server between open, send and the checks, and close destroys the
 * activity after each test.
 */
package com.gw.android.fhrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import androidx.appcompat.app.AlertDialog;
import android.bluetooth.*;
import android.content.*;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import com.alibaba.fastjson.*;
import com.gw.android.fhrm.app.Main.UI.*;
import com.gw.android.fhrm.app.service.BLEBluetoothService;
import com.gw.android.fhrm.utils.PreferencesUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import fhrmserver.FhrmServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private static final String ADDR = "00:11:22:33:AA:BB";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The notify property lets the activity subscribe; failedLink swaps in one with no properties
     * before open, which uses whichever is current.
     */
    private BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private BluetoothGatt gatt;
    private BLEBluetoothService svc;
    private CollectActivity act;
    private org.robolectric.android.controller.ActivityController<CollectActivity> ctl;
    /**
     * Set only in recordAndUpload, the one test that reads records.
     */
    private FhrmServer srv;

    @After
    public void close() {
        // Skips the destroy when a test already did it, as timersEndWithScreen does.
        if (!act.isDestroyed()) ctl.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward, running delayed tasks such as the 10 s interim record
     * upload.
     */
    private static void idleFor(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 s, idling the looper each round so work posted from other
     * threads runs.
     */
    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    private Dialog open(boolean connect) {
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(ADDR);
        BluetoothGattService gs = new BluetoothGattService(UUID.randomUUID(), 0);
        gs.addCharacteristic(ch);
        // The interceptor runs when the app connects, giving the GATT one service holding ch and
        // allowing notifications on it.
        shadowOf(dev).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(gs);
            shadowOf(g).allowCharacteristicNotification(ch);
        });
        svc = Robolectric.setupService(BLEBluetoothService.class);
        // Binding to BLEBluetoothService returns this service's binder, so svc is the instance the
        // activity talks to and whose record file is checked later.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEBluetoothService.class), svc.onBind(new Intent()));
        act = (ctl = Robolectric.buildActivity(CollectActivity.class, new Intent(app, CollectActivity.class).putExtra("device", dev)).setup()).get();
        idle();
        // Right after start-up the latest dialog is the connecting one; liveMonitoring relies on
        // that.
        Dialog d = ShadowDialog.getLatestDialog();
        gatt = shadowOf(dev).getBluetoothGatts().get(0);
        // With connect false the caller reports the connection itself.
        if (connect) {
            shadowOf(gatt).notifyConnection(ADDR);
            idle();
        }
        return d;
    }

    private void send(int fhr, int toco, int a) {
        // A 108-byte frame: header 0x55 and 0xAA, FHR at index 2, TOCO at 3, the status value at
        // 5, and last the sum of the first 107 bytes, wrapping mod 256 through byte arithmetic.
        // For send(140, 30, 0): 85 + 170 + 140 + 30 = 425, stored as 169, which is -87 as a signed
        // byte.
        byte[] f = new byte[108];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) fhr;
        f[3] = (byte) toco;
        f[5] = (byte) a;
        for (int i = 0; i < 107; i++) f[107] += f[i];
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, f);
        // Idling runs the label updates posted to the main thread after the callback.
        idle();
    }

    private void stream() throws InterruptedException {
        // Eight frames with real time passing between them; Thread.sleep does not move the looper
        // clock.
        for (int i = 0; i < 8; i++) {
            send(140, 30, 0xEE);
            Thread.sleep(120);
        }
    }

    private int points(String uid) {
        return JSON.parseArray(records(uid).getJSONObject(0).getString("paraContent")).size();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Null when the latest dialog has no standard message view.
     */
    private static String message() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** the connecting dialog closes on connection; labels and movement count follow the device; td; reconnect. */
    @Test
    public void liveMonitoring() {
        // Not connecting inside open keeps the connecting dialog up so its closing can be checked.
        Dialog connecting = open(false);
        assertTrue(connecting.isShowing());
        shadowOf(gatt).notifyConnection(ADDR);
        idle();
        assertFalse(connecting.isShowing());
        // Status value 4 is expected to give a movement count of 1, and a click on td adds one
        // more.
        send(140, 30, 0x04);
        assertEquals("140", text(R.id.fhr));
        assertEquals("30", text(R.id.toco));
        assertEquals("1", text(R.id.afm));
        act.findViewById(R.id.td).performClick();
        assertEquals("2", text(R.id.afm));
        // After a disconnect the reconnect text is set yet expected hidden, and frames still
        // arriving keep updating labels without closing the screen.
        shadowOf(gatt).notifyDisconnection(ADDR);
        idle();
        assertEquals("蓝牙正在尝试连接...", text(R.id.tv_reconnectBlue));
        assertFalse(act.findViewById(R.id.tv_reconnectBlue).isShown());
        send(120, 10, 0);
        assertEquals("120", text(R.id.fhr));
        assertFalse(act.isFinishing());
    }

    /** FHR shows only within 50..240 and TOCO within 0..100, else ---. */
    @Test
    public void displayRanges() {
        open(true);
        // Values on each side of the bounds: 49 and 241 fall outside 50..240 for FHR and 101
        // outside 0..100 for TOCO, while 50, 100, 240 and 0 show as sent.
        int[][] in = {{49, 101}, {50, 100}, {240, 0}, {241, 0}};
        String[][] out = {{"---", "---"}, {"50", "100"}, {"240", "0"}, {"---", "0"}};
        for (int i = 0; i < 4; i++) {
            send(in[i][0], in[i][1], 0);
            assertEquals(out[i][0], text(R.id.fhr));
            assertEquals(out[i][1], text(R.id.toco));
        }
    }

    /** A device without a data channel gives the disconnect notice, whose button closes the screen. */
    @Test
    public void failedLink() {
        // A characteristic with no properties cannot be subscribed, which the screen reports as a
        // broken link.
        ch = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        open(true);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("读取数据异常，蓝牙断开", ((TextView) d.findViewById(R.id.choice_dlg_content_tv)).getText().toString());
        d.findViewById(R.id.choice_dlg_posi_btn).performClick();
        assertTrue(act.isFinishing());
    }

    private static long timers() {
        // Counts live threads in the whole JVM whose names start with Timer-, the default naming
        // of java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** After a reconnect, leaving the screen stops every timer it started. */
    @Test
    public void timersEndWithScreen() throws Exception {
        // Baseline first, since threads from earlier tests may still be alive; await allows for
        // timer threads ending some time after they are cancelled.
        long before = timers();
        open(true);
        shadowOf(gatt).notifyDisconnection(ADDR);
        idle();
        ctl.destroy();
        await(() -> timers() <= before);
    }

    private JSONArray records(String userId) {
        JSONArray r = new JSONArray();
        // Filters the server's whole state down to one user's records, in stored order.
        for (Object o : srv.state().getJSONArray("records")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) r.add(o);
        }
        return r;
    }

    /** interim records every 10 s keep one id and carry status1 bits; Back asks; stop uploads and sends state 1. */
    @Test
    public void recordAndUpload() throws Exception {
        // A fresh sign-in gives a user with no records, so the counts below concern this test
        // alone.
        String uid = TestServer.signIn(app, "rec").getString("userId");
        srv = TestServer.get();
        open(true);
        act.findViewById(R.id.start).performClick();
        assertEquals("点击结束按钮，停止录制", text(R.id.hint_message));
        stream();
        // Ten seconds of looper time fire the interim upload; the request runs on a network
        // thread, hence await.
        idleFor(10);
        await(() -> records(uid).size() == 1);
        JSONObject r = records(uid).getJSONObject(0);
        assertEquals(0, r.getIntValue("state"));
        JSONObject p = JSON.parseArray(r.getString("paraContent")).getJSONObject(0);
        assertEquals(140, p.getIntValue("heartRate"));
        // The 0xEE status in every streamed frame is expected to arrive as status1 14.
        assertEquals(14, p.getIntValue("status1"));
        int n = points(uid);
        stream();
        idleFor(10);
        // A second interval adds points to the existing record; the single record found at the end
        // confirms the id was reused.
        await(() -> points(uid) > n);
        // Back while recording only asks; the negative button keeps both the recording and the
        // screen.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("正在录制中，确认要退出吗?", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(act.isFinishing());
        // A second press of start, confirmed with the right-hand button, stops recording, uploads
        // the sound and marks the record finished.
        act.findViewById(R.id.start).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否结束录制", ((TextView) d.findViewById(R.id.tv_alert_content)).getText().toString());
        d.findViewById(R.id.btn_alert_right).performClick();
        await(act::isFinishing);
        JSONArray all = records(uid);
        assertEquals(1, all.size());
        r = all.getJSONObject(0);
        assertEquals(1, r.getIntValue("state"));
        // The server maps each stored file's address to a local path; that copy must match the
        // service's record file in length.
        String f = srv.state().getJSONObject("files").getString(r.getString("audioAddr"));
        assertEquals(new File(svc.getRecordpath()).length(), new File(f).length());
    }

    /** A failed upload call shows 网络错误! and keeps the screen open. */
    @Test
    public void uploadFailure() throws Exception {
        TestServer.signIn(app, "fail");
        open(true);
        act.findViewById(R.id.start).performClick();
        File f = new File(svc.getRecordpath());
        // A directory in place of the record file leaves nothing to upload, so the upload at stop
        // fails.
        assertTrue(f.delete() && f.mkdir());
        act.findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        await(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
    }

    /** An error page instead of JSON to the record and upload calls: no crash, the upload shows 网络错误!. */
    @Test
    public void errorPageReply() throws Exception {
        TestServer.signIn(app, "page");
        open(true);
        // The private client field is swapped by reflection for one whose interceptor answers
        // every call with a 502 HTML page, never touching the network.
        Field client = CollectActivity.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(act, new OkHttpClient.Builder().addInterceptor(c -> new Response.Builder().request(c.request())
                .protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>502</html>")).build()).build());
        act.findViewById(R.id.start).performClick();
        // The interim record call fires; the sleep gives it time to finish on its network thread,
        // and idle delivers whatever it posted.
        idleFor(10);
        Thread.sleep(200);
        idle();
        act.findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        await(() -> "网络错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
    }

    /** A 401 reply to a record call offers login again; 确定 opens login. */
    @Test
    public void expiredLogin() throws Exception {
        // The server is obtained before opening so the record call gets an answer, and the stored
        // token is one it rejects.
        TestServer.get();
        PreferencesUtil.getInstatnce(app).saveUser("{\"userId\":\"0\",\"token\":\"bad\"}");
        open(true);
        act.findViewById(R.id.start).performClick();
        idleFor(10);
        await(() -> "登录过期，请重新登录！".equals(message()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
        // Besides finishing, the activity must have started LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
