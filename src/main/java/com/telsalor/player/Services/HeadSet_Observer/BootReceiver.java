/*
 * On any broadcast it gets, starts headSetObserverService in the foreground when the always-on
 * observer setting is on and the device runs API 26 or above, unless that service is already in
 * the foreground; the broadcast's action is never checked.
 */
package com.telsalor.player.Services.HeadSet_Observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Services.ServiceManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Behavior_values values = new Behavior_values(context);
        if (values.getHeadSetObserverAlwaysStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if(!ServiceManager.RunningInForeground(context,headSetObserverService.class)){
                Intent observer = new Intent(context, headSetObserverService.class);
                context.startForegroundService(observer);}

        }
    }
}
