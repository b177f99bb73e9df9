/*
 * Handles Bluetooth broadcasts for the payment success screen to find, pair with and connect to a
 * device whose name contains POS58MB. A discovered unpaired match gets a bond request made through
 * reflection, while an already paired match is connected at once. Bond state changes are followed,
 * and a device that reaches the bonded state is handed to the owner's connectDevice, which
 * completes the path started by the bond request. The owner's bluetoothAdapter and context must be
 * set before these broadcasts arrive.
 */
package cn.drabevo.tftpay.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支付成功Activity的蓝牙广播接收器
 *
 */
class BluetoothReceiver extends BroadcastReceiver {
    final TFT_Pay_Succuess owner;

    BluetoothReceiver(TFT_Pay_Succuess activity) {
        this.owner = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Logs every extra as a key/value pair at error level; this is diagnostic only and does
        // not change which branch runs below.
        Object[] keys = extras.keySet().toArray();
        int i = 0;
        while (i < keys.length) {
            String key = keys[i].toString();
            Log.e(key, String.valueOf(extras.get(key)));
            i++;
        }
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            BluetoothDevice foundDevice = (BluetoothDevice) intent
                    .getParcelableExtra("android.bluetooth.device.extra.DEVICE");

            String name = foundDevice.getName();
            String address = foundDevice.getAddress();

            // Devices with no name are skipped, and the match is a substring test, so any name
            // containing POS58MB qualifies.
            if ((name != null) && (name.contains("POS58MB"))) {
                // The device is looked up again by address through the owner's adapter before its
                // bond state is read.
                BluetoothDevice remoteDevice = this.owner.bluetoothAdapter
                        .getRemoteDevice(address);
                // Only unbonded devices get a bond request; a device already in the bonding state
                // matches neither branch and is left alone.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
                    try {
                        // createBond 通过反射调用
                        Method createBondMethod = BluetoothDevice.class
                                .getMethod("createBond");

                        Toast.makeText(this.owner.context, "开始配对", Toast.LENGTH_LONG).show();

                        // createBond only starts pairing; success arrives later as
                        // BOND_STATE_CHANGED, and the branch below then connects.
                        createBondMethod.invoke(remoteDevice);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } else
                    if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Toast.makeText(this.owner.context, "正在开始连接", Toast.LENGTH_LONG).show();

                        this.owner
                                .connectDevice(remoteDevice);
                    }
            }

        } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED"
                .equals(action)) {
            BluetoothDevice device = (BluetoothDevice) intent
                    .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Connects as soon as the device reports bonded; BOND_NONE only logs, so a refused or
            // cancelled pairing leaves the device unconnected.
            switch (device.getBondState()) {
                default:
                    break;
                case BluetoothDevice.BOND_NONE:
                    Log.d("BlueToothTestActivity", "取消配对");
                    break;
                case BluetoothDevice.BOND_BONDING:
                    Log.d("BlueToothTestActivity", "正在配对......");
                    Toast.makeText(this.owner, "开始配对", 3000).show();

                    break;
                case BluetoothDevice.BOND_BONDED:
                    Log.d("BlueToothTestActivity", "完成配对");
                    this.owner.connectDevice(device);
                    break;
            }
        }
    }
}
