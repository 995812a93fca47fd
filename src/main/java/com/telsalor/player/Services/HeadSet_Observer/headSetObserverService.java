/*
 * Foreground service that keeps a BTHeadSetConnectionReceiver registered for headset
 * connection-state changes for as long as it lives. onCreate registers the receiver and posts the
 * ongoing notification, onStartCommand stops the service on the Stop action, and onDestroy
 * unregisters the receiver. It cannot be bound.
 */
package com.telsalor.player.Services.HeadSet_Observer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.telsalor.player.Activitys.BT_observer_action_activity;
import com.telsalor.player.R;

public class headSetObserverService extends Service {

    /**
     * Intent actions; BTHeadSetConnectionService sends STOPFOREGROUND_ACTION when overlay
     * permission is lost.
     */
    public static String STARTFOREGROUND_ACTION = "Start";
    public static String STOPFOREGROUND_ACTION = "Stop";
    private Notification.Builder builder;
    private BTHeadSetConnectionReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        receiver = new BTHeadSetConnectionReceiver();
        registerReceiver(receiver, intentFilter);

        String NOTIFICATION_CHANNEL_ID = "com.telsalor.player.searching";

        // The channel and the channel-based builder below need API 26, which BootReceiver checks
        // before starting this service.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Searching for bluetooth headset", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);


        Intent notificationIntent = new Intent(this, BT_observer_action_activity.class);
        // Tapping the notification opens BT_observer_action_activity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_mini_transparent_notification)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.HeadSetObserverNotificationMessege));

        // Called from onCreate so the service enters the foreground promptly after
        // startForegroundService; the notification id must not be 0.
        startForeground(2, builder.build());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.getAction() != null) {
                // Start, any other action, a missing action or the null intent of a sticky restart
                // all leave the service running; only Stop ends it.
                if (!intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                    if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
