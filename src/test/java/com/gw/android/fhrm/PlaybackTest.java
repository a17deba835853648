/*
 * Robolectric tests of recording playback in CollectDetailActivity. record posts a finished
 * 100-point record straight to the test server; soundRecord also uploads an 800-byte file as its
 * sound and registers the path the activity downloads it to with ShadowMediaPlayer as a 10 s
 * medium. Tests open the activity with the record id, then drive play and pause, looper time and
 * drags on the PlaydemoView, and compare the time, FHR, TOCO and movement labels.
 */
package com.gw.android.fhrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import com.alibaba.fastjson.*;
import com.gw.android.fhrm.app.Main.UI.CollectDetailActivity;
import com.gw.android.fhrm.utils.*;
import com.luckcome.lmtpdecorder.help.Utils;
import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OkHttpClient http = new OkHttpClient();
    private CollectDetailActivity act;

    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    private JSONObject post(String url, RequestBody body, String token) throws Exception {
        Request r = new Request.Builder().url(url).header("Authorization", "Bearer " + token).post(body).build();
        return JSON.parseObject(http.newCall(r).execute().body().string());
    }

    private String record(String token, String audioAddr) throws Exception {
        JSONArray p = new JSONArray();
        // Values rise every second point since i / 2 is integer division: points 0 and 1 carry
        // 100, 0, 0; points 2 and 3 carry 110, 1, 1; and so on.
        for (int i = 0; i < 100; i++) p.add(new Listener.TimeData(100 + i / 2 * 10, i / 2, i / 2, 0, 0, 0));
        JSONObject b = new JSONObject();
        b.put("paraContent", p.toJSONString());
        // State 1 makes it a finished record, and audioAddr tells the activity where to fetch the
        // sound.
        b.put("state", 1);
        b.put("audioAddr", audioAddr);
        return post(UrlConfig.UPLOAD_RECORD_CURRENT, RequestBody.create(MediaType.parse("application/json"), b.toJSONString()), token).getString("msg");
    }

    /** A record whose 10 s sound, uploaded under name, the player accepts. */
    private String soundRecord(String name) throws Exception {
        String token = TestServer.signIn(app, "play").getString("token");
        RequestBody wav = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(null, new byte[800])).build();
        String id = record(token, post(UrlConfig.UPLOAD_FILE, wav, token).getString("relativeUrl"));
        // The shadow player prepares only sources with registered media info; the 10000 ms
        // duration is what the time label shows as 00:10.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.getRecordFilePath().getPath() + "/" + name),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        return id;
    }

    private CollectDetailActivity open(String id) {
        // setup runs create, start and resume, which begin loading the record with that id.
        return act = Robolectric.buildActivity(CollectDetailActivity.class, new Intent(app, CollectDetailActivity.class).putExtra("id", id)).setup().get();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int icon() {
        // The resource id the start button's drawable was made from, which tells the play and
        // pause images apart.
        return shadowOf(((ImageView) act.findViewById(R.id.start)).getDrawable()).getCreatedFromResId();
    }

    private void labels(String time, String fhr, int i) {
        // Time shows as position/duration, and in the test's data TOCO and movement always share a
        // value.
        assertEquals(time + "/00:10", text(R.id.time));
        assertEquals(fhr, text(R.id.fhr));
        assertEquals("" + i, text(R.id.toco));
        assertEquals("" + i, text(R.id.afm));
    }

    /** the record's sound downloads; play/pause, time and labels follow playback; dragging the chart seeks. */
    @Test
    public void playback() throws Exception {
        // A name from nanoTime keeps each test's downloaded file new.
        open(soundRecord(System.nanoTime() + ".wav"));
        await(() -> "00:00/00:10".equals(text(R.id.time)));
        View start = act.findViewById(R.id.start);
        start.performClick();
        assertEquals(R.mipmap.play_icon, icon());
        // 1200 ms of looper time bring playback to the 00:01 label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        labels("00:01", "140", 4);
        start.performClick();
        assertEquals(R.mipmap.pause_icon, icon());
        View chart = act.findViewById(R.id.playdemoView);
        // 20 dp is ten of PlaydemoView's 2 dp steps, and a leftward drag moves time forward: ten
        // points of 240 ms add 2400 ms, taking the label from 00:01 to 00:03.
        float dx = 20 * chart.getResources().getDisplayMetrics().density;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 - dx, 50, 0));
        labels("00:03", "---", 14);
        // Resuming and letting 150 ms pass moves TOCO from 14 to 15 within the same second.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        labels("00:03", "---", 15);
    }

    /** Leaving the screen while the sound downloads: the download's end reaches no released player. */
    @Test
    public void leaveDuringDownload() throws Exception {
        String name = System.nanoTime() + ".wav";
        String id = soundRecord(name);
        // Each new shadow player emulates a real player's reaction to calls in an invalid state,
        // so use of a released player shows up instead of passing silently.
        ShadowMediaPlayer.setCreateListener((p, sp) -> sp.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<CollectDetailActivity> c;
        // The server answers one request at a time: an unfinished one holds the record call back.
        try (Socket hold = new Socket("127.0.0.1", URI.create(UrlConfig.SERVER).getPort())) {
            // A request whose declared one-byte body is never sent keeps the server busy until the
            // socket closes; the sleep lets the server take it first.
            hold.getOutputStream().write("POST /api/x HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
            Thread.sleep(200);
            c = Robolectric.buildActivity(CollectDetailActivity.class, new Intent(app, CollectDetailActivity.class).putExtra("id", id)).setup();
        }
        // Waits up to 500 rounds of 5 ms for the record reply to post a task, runs just that one,
        // then destroys the activity while the sound download is still going.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).runOneTask();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(c.get());
        File sound = new File(Utils.getRecordFilePath(), name);
        // The test passes if the download's end, once the file is complete and the looper idled,
        // throws nothing against the destroyed screen.
        await(() -> sound.length() == 800);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reply other than 200 shows its msg; a failed sound download shows the dialog whose button closes the screen. */
    @Test
    public void errors() throws Exception {
        String token = TestServer.signIn(app, "play").getString("token");
        // An id the server does not know gives a non-200 reply, whose msg the toast shows.
        open("999999");
        await(() -> "record not found".equals(ShadowToast.getTextOfLatestToast()));
        // This record points at a sound file the server does not hold, so the download fails and
        // the error dialog appears.
        open(record(token, "files/0/none.wav"));
        await(() -> {
            TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return t != null && "下载失败,请检查网络是否稳定！".equals(t.getText().toString());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }
}
