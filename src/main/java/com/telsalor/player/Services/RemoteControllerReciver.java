/*
 * Accepts broadcasts delivered to it and does nothing with them; onReceive is empty.
 */
package com.telsalor.player.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControllerReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
