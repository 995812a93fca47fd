/*
 * Decides, on API 26 and above only, whether a Bluetooth broadcast should bring up the headset
 * connection card. A connection-state change passes only when the saved observer setting is on and
 * the new state is connected; any other action passes when the device's major class is
 * audio/video. showHeadSetConnection then either binds BTHeadSetConnectionService through
 * dialogServiceManager, which draws the card as an overlay once bound, or, without overlay
 * permission, opens HeadSetConnectionActivity.
 */
package com.telsalor.player.Services.HeadSet_Observer;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.telsalor.player.Activitys.HeadSetConnectionActivity;
import com.telsalor.player.Objects.Behavior_values;

public class BTHeadSetConnectionReceiver extends BroadcastReceiver {

    private dialogServiceManager mServiceManager;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (context == null || intent == null) {return;}

        String action = intent.getAction();
        if (action == null) {return;}

        // A missing extra falls back to 0, the disconnected state, so it never counts as
        // connected.
        final int headsetConnectionState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
        final BluetoothDevice headSetdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (headSetdevice == null) { return; }

        final String name = headSetdevice.getName();
        final BluetoothClass bluetoothclass = headSetdevice.getBluetoothClass();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                if(new Behavior_values(context).getHeadSetObserverStatus()){
                    if(headsetConnectionState == BluetoothHeadset.STATE_CONNECTED){
                        showHeadSetConnection(context, name);
                    }
                }
            } else if(bluetoothclass != null) {
                    if (bluetoothclass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                            showHeadSetConnection(context, name);
                    }
            }
        }

    }

    private void showHeadSetConnection(Context context, String name){


        if (Settings.canDrawOverlays(context)) {

            // Each call makes a new binding and the field keeps only the latest; the connected
            // callback arrives after bindService returns, so the field is already set when it
            // runs.
            mServiceManager = new dialogServiceManager(context.getApplicationContext(),
                    new dialogServiceManager.OnConnectedListener() {
                        @Override
                        public void connected() {
                            mServiceManager.showDialog(name);
                        }
                    });

        }else{Intent myIntent = new Intent(context, HeadSetConnectionActivity.class);
            // The receiver context is not an activity, so the new-task flag is needed to start one
            // from it.
            context.startActivity(myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}
    }
}
