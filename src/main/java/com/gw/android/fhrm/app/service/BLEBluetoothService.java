package com.gw.android.fhrm.app.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Reads the monitor over Bluetooth LE: connects, enables notifications on the first notifying
 * characteristic and hands every notification's bytes to the decoder.
 */
public class BLEBluetoothService extends BluetoothBaseService {

    /** Client Characteristic Configuration descriptor. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new BluetoothBinder();
    private BluetoothGatt gatt;
    /** Set by cancel(), so the disconnect it causes is not reported. */
    private volatile boolean cancelled = false;

    public class BluetoothBinder extends Binder {
        public BluetoothBaseService getService() {
            return BLEBluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void start() {
        cancelled = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || device == null) {
            fail("蓝牙未开启或未选择设备");
            return;
        }
        infor("正在连接 " + device.getAddress());
        gatt = device.connectGatt(this, false, gattCallback);
    }

    @Override
    public void cancel() {
        cancelled = true;
        reading = false;
        recordFinished();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void reconnectBluetoothBLE() {
        if (cancelled) {
            return;
        }
        infor("正在重新连接");
        if (gatt != null && gatt.connect()) {
            return;
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        start();
    }

    private void fail(String why) {
        infor(why);
        status("-3");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (cancelled) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                infor("已连接，正在查找服务");
                if (!g.discoverServices()) {
                    fail("查找服务失败");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a link that was up counts as dropped; a failed attempt means no link.
                boolean wasUp = reading;
                reading = false;
                if (wasUp) {
                    infor("蓝牙连接断开");
                    status("-1");
                } else {
                    fail("蓝牙连接失败");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (cancelled) {
                return;
            }
            BluetoothGattCharacteristic c = status == BluetoothGatt.GATT_SUCCESS ? findNotifying(g) : null;
            if (c == null || !g.setCharacteristicNotification(c, true)) {
                fail("未找到数据通道");
                return;
            }
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(d);
            }
            reading = true;
            infor("开始读取数据");
            status("0");
        }

        /** Called up to Android 12, and by the default of the overload below. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onDeviceBytes(c.getValue());
        }

        /** Called from Android 13 on. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            onDeviceBytes(value);
        }
    };

    private static BluetoothGattCharacteristic findNotifying(BluetoothGatt g) {
        for (BluetoothGattService s : g.getServices()) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    return c;
                }
            }
        }
        return null;
    }
}
