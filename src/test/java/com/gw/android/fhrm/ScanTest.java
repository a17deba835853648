/*
 * Drives the monitoring tab's Bluetooth scan under Robolectric. Each test builds MainActivity,
 * switches to the second tab and presses its scan button. It then feeds LE adverts to the scan
 * callback the app registered and checks the device list, the status text and the screen that was
 * started. The helpers share the main field that tab() sets, so list() and text() only work after
 * tab(). Every step that posts to the main looper is followed by idle(), so the views reflect it
 * before the assertions run.
 */
package com.gw.android.fhrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.gw.android.fhrm.app.Main.UI.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final byte[] AD = {2, 1, 6, (byte) 0xff, (byte) 0xa8, 0x11, 0x10, 0x21};
    private MainActivity main;

    /**
     * Selects tab index 1 and idles the main looper so its fragment is attached before the scan
     * button is looked up; each call builds a fresh activity.
     */
    private View tab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        idle();
        return main.findViewById(R.id.btn_scan);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports one advert for the device, at RSSI -50, to the single LE scan callback the app
     * registered. It then idles so the adapter's update reaches the RecyclerView.
     */
    private static BluetoothDevice see(String address, String name, byte[] ad) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(d, -50, ad);
        idle();
        return d;
    }

    private RecyclerView list() {
        // The view with id recyclerView is a container; the RecyclerView itself is its first
        // child.
        return (RecyclerView) ((ViewGroup) main.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** the scan turns Bluetooth on, lists the monitor, and tapping it opens monitoring for it. */
    @Test
    public void scanAndOpen() {
        tab().performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("请查看设备上的序列号进行选择", text(R.id.content));
        BluetoothDevice d = see("00:11:22:33:AA:BB", "FHR-1", AD);
        View row = list().getChildAt(0);
        assertEquals("FHR-1", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(d, next.getParcelableExtra("device"));
    }

    /** Only ffa8111021 adverts with a name are listed, once; a second press stops; 360 ticks (~10.8 s) stop a scan. */
    @Test
    public void filterToggleAndTimeout() {
        View scan = tab();
        scan.performClick();
        see("00:11:22:33:AA:01", "A", AD);
        see("00:11:22:33:AA:01", "A", AD);
        // This advert differs from AD only in its last byte, so it must be filtered out; the next
        // device has no name and is dropped too, and the repeated A is counted once, leaving one
        // item.
        see("00:11:22:33:AA:02", "B", new byte[]{2, 1, 6, (byte) 0xff, (byte) 0xa8, 0x11, 0x10, 0x22});
        see("00:11:22:33:AA:03", null, AD);
        assertEquals(1, list().getAdapter().getItemCount());
        ShadowBluetoothAdapter a = shadowOf(BluetoothAdapter.getDefaultAdapter());
        scan.performClick();
        assertTrue(a.getLeScanCallbacks().isEmpty());
        assertEquals("点击图标，开始搜索蓝牙设备", text(R.id.content));
        assertEquals(1, list().getAdapter().getItemCount());
        // A third press starts a fresh scan, which empties the list; the timeout is then
        // bracketed: still scanning at 10.7 s, stopped by 11.0 s.
        scan.performClick();
        assertEquals(0, list().getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10700));
        assertEquals(1, a.getLeScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(a.getLeScanCallbacks().isEmpty());
        assertEquals("点击图标，开始搜索蓝牙设备", text(R.id.content));
    }

    /** With no Bluetooth adapter the scan button only shows a toast. */
    @Test
    public void noAdapter() {
        // Set before the activity is built and the button is pressed.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tab().performClick();
        assertEquals(main.getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals("点击图标，开始搜索蓝牙设备", text(R.id.content));
    }
}
