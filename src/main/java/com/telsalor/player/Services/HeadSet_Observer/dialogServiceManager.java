/*
 * Binds BTHeadSetConnectionService as soon as it is built and reports the finished binding through
 * OnConnectedListener. showDialog forwards to the service only while bound and only when no card
 * is showing, so callers should call it from the connected callback.
 */
package com.telsalor.player.Services.HeadSet_Observer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class dialogServiceManager {

    public interface OnConnectedListener{public void connected();}

    private BTHeadSetConnectionService headSetConnectionService = null;
    private boolean isConnected = false;
    private Context context;
    private OnConnectedListener listener;

    public dialogServiceManager(Context context, OnConnectedListener listener)
    {
        this.listener = listener;
        this.context = context;

        Intent playerIntent = new Intent(context, BTHeadSetConnectionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding completes
        // asynchronously.
        context.bindService(playerIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected(){
        return isConnected;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BTHeadSetConnectionService.LocalBinder binder = (BTHeadSetConnectionService.LocalBinder) service;
            headSetConnectionService = binder.getInstance();
            isConnected = true;
            // Runs after the instance and flag are set, so a showDialog call from the listener
            // reaches the service.
            listener.connected();}

        @Override
        public void onServiceDisconnected(ComponentName className) {
            headSetConnectionService = null;
            isConnected = false;
        } };

    public void showDialog(String name){
        // Before connection, or after the service disconnects, the request is dropped silently.
        if(isConnected){
            if(!headSetConnectionService.isShowing()) {
                headSetConnectionService.showDialog(name);
            }
        }
    }
}
