/*
 * Scans for nearby Bluetooth Low Energy devices whose advertisement record contains a fixed hex
 * pattern and lists them; tapping one stops the scan and opens CollectActivity with that device. A
 * Handler ticks every 30 ms to advance the circular progress bar, so the ring doubles as a timer
 * that ends the scan by itself. The scan button toggles scanning on and off. A broadcast receiver
 * registered in initView and removed in onDestroyView adds classic or dual-mode devices from
 * discovery broadcasts into the same list.
 */
package com.gw.android.fhrm.app.Main.Fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.asuka.android.asukaandroid.AsukaFragment;
import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;
import com.asuka.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.asuka.android.asukaandroid.widget.recycleView.RecyclerView;
import com.asuka.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.gw.android.fhrm.R;
import com.gw.android.fhrm.app.Main.UI.CollectActivity;
import com.gw.android.fhrm.utils.FullyGridLayoutManager;
import com.gw.android.fhrm.utils.PermisionUtils;
import com.gw.android.fhrm.views.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: Fragment2
 * Profile: 监测
 */
@ContentView(R.layout.fragment2)
public class Fragment2 extends AsukaFragment implements UITableViewDelegate {

    @ViewInject(R.id.progress)
    private CircleProgressBar progressBar;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Shared by the LE callback, the discovery receiver and onBindData, which indexes it by
     * position; after each change it is passed to setDataSource again so the list redraws.
     */
    private List<BluetoothDevice> deviceList;
    /**
     * Counts 30 ms ticks from 0 up to 360, matching the degrees of the progress ring.
     */
    private int progress = 0;
    private final int START = 1;
    /**
     * Boxed Boolean that stays null until initView sets it to false; startScanBLE unboxes it, so
     * initView must run first.
     */
    private Boolean isScaning;

    @Override
    protected void initView(View v) {
        PermisionUtils.checkSelfPermission(getActivity());
        regesiterBroadcastReceiver();
        isScaning = false;
        deviceList = new ArrayList<>();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 1));
        recyclerView.setDelegate(this);
    }

    @Event(R.id.btn_scan)
    private void onScan(View v) {
        openBT();
        startScanBLE();
    }

    private BluetoothAdapter mBluetoothAdapter = null;

    private void openBT() {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth; only a toast is shown, and
        // startScanBLE then returns at once because mBluetoothAdapter stays null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.open_bluetooth), Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    public void startScanBLE() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // Toggle: a press while scanning stops the scan; otherwise old results are cleared before
        // a new scan starts.
        if (isScaning) {
            stopScanBle();
        } else {
            isScaning = true;
            clearBlueList();
            scanLeDevice();
        }
    }

    private void stopScanBle() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Removing queued START messages ends the tick loop; without it the handler would keep
        // advancing the ring after a manual stop.
        if (handler.hasMessages(START)) {
            handler.removeMessages(START);
        }
        content.setText("点击图标，开始搜索蓝牙设备");
        isScaning = false;
        progress = 0;
        progressBar.update(progress);
    }

    private void clearBlueList() {
        if (deviceList != null) {
            deviceList.clear();
        }
        recyclerView.setDataSource(deviceList);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START) {
                // Trace: the first tick arrives 30 ms after scanLeDevice, and each tick increments
                // and requeues itself, so progress reaches 360 after about 360 × 30 ms = 10.8 s;
                // the following tick takes this branch, resets to 0 and stops the scan without
                // queuing another message.
                if (progress == 360) {
                    progress = 0;
                    if (isScaning) {
                        stopScanBle();
                    }
                } else {
                    progress++;
                    sendEmptyMessageDelayed(START, 30);
                }
                progressBar.update(progress);
            }
        }
    };

    private void scanLeDevice() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            content.setText("请查看设备上的序列号进行选择");
            handler.sendEmptyMessageDelayed(START, 30);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            String address = device.getAddress();
            // 如果已经添加过，则不再重新添加
            if (deviceList.contains(device)) {
                return;
            }
            if (name == null || name.length() == 0 || address == null) {
                return;
            }
            String record = "";
            // Each byte is written as unpadded hex with no separator, for example 0x05 gives "5"
            // and 0xA8 gives "a8", and the joined string is then searched for the fixed pattern.
            for (int i = 0; i < scanRecord.length; i++) {
                record = record + Integer.toHexString(scanRecord[i] & 0xFF);
            }
            if (record.contains("ffa8111021")) {
                deviceList.add(device);
                recyclerView.setDataSource(deviceList);
            }

        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND is handled; the bond, scan-mode and adapter-state broadcasts in
            // the filter also arrive here and do nothing.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getType exists from API 18, so on older versions every found device passes; from
                // then on, LE-only and unknown-type devices are skipped.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if ((device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) && (device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL)) {
                        return;
                    }
                }

                if (deviceList.contains(device)) {
                    return;
                }
                deviceList.add(device);
                recyclerView.setDataSource(deviceList);
            }
        }
    };

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_device, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final BluetoothDevice device = deviceList.get(position);
        viewHolder.name.setText(device.getName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the scan and its tick loop before leaving this screen, so they do not keep
                // running in the background.
                if (isScaning) {
                    stopScanBle();
                }
                Bundle args = new Bundle();
                // BluetoothDevice is Parcelable, so the device itself travels in the bundle under
                // the key "device".
                args.putParcelable("device", device);
                startActivity(CollectActivity.class, "胎心监测", args);
            }
        });

    }

    private class ViewHolder extends BaseViewHolder {

        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public void regesiterBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the host activity, so it stays active until onDestroyView calls
        // unregisterBroadcastReceiver.
        getActivity().registerReceiver(receiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen resets the ring, status text and list, so results from an
        // earlier scan do not reappear.
        stopScanBle();
        clearBlueList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

}
