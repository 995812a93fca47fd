/*
 * Shows the headset connection card as a system overlay dialog whose content is a ViewPager driven
 * by HeadSetConnectionPageAdapter. A client binds, gets the instance through LocalBinder and calls
 * showDialog; the adapter's play, animation-end and close callbacks all lead to close, which plays
 * the closing animation, dismisses the dialog and, ten seconds later, clears isShowing and stops
 * the service. dialogServiceManager reads isShowing to avoid a second card, and without overlay
 * permission showDialog turns the always-on observer off instead.
 */
package com.telsalor.player.Services.HeadSet_Observer;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Adapters.HeadSetConnectionPageAdapter;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Services.retorno;

import java.util.Timer;
import java.util.TimerTask;

public class BTHeadSetConnectionService extends Service {

    private final IBinder iBinder = new LocalBinder();
    private AlertDialog alerta;
    private HeadSetConnectionPageAdapter adapter;
    /**
     * True from just before the dialog is shown until ten seconds after it is dismissed.
     */
    private boolean isShowing = false;

    public class LocalBinder extends Binder {
        BTHeadSetConnectionService getInstance() {return BTHeadSetConnectionService.this;}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Needs adapter and alerta from an earlier showDialog.
     */
    private void close() {

        adapter.startCloseAnimation(new HeadSetConnectionPageAdapter.onAnimationEndsListenner() {
            @Override
            public void onEnding() {

                alerta.dismiss();

                // The 10*1000 ms delay keeps isShowing true for 10 seconds after dismissal, so
                // connection events arriving then are skipped; the Timer runs this on its own
                // thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isShowing = false;
                        stopSelf();}
                }, 10*1000);


            }
        });
    }

    public void showDialog(final String name){

        if (!Settings.canDrawOverlays(this)){

            // Clears the always-on flag that BootReceiver reads and sends the Stop action to
            // headSetObserverService, so observing ends and is not restarted at boot.
            new Behavior_values(this).setHeadSetObserverAlwaysStatus(false);
            Intent stopForegroundIntent = new Intent(this, headSetObserverService.class);
            stopForegroundIntent.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
            startService(stopForegroundIntent);
        }else if(new Behavior_values(this).getHeadSetObserverStatus()){

            // A dialog already on screen wins: the service stops itself and no second one is
            // built.
            if(alerta != null) {

                if(alerta == null || alerta.isShowing()){

                    this.stopSelf();
                    return;}
            }

            // Built on the application context; the overlay window type set below is what lets it
            // appear without an activity.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getApplicationContext());
            final ViewPager view = new ViewPager(this);

            adapter = new HeadSetConnectionPageAdapter(this, name, new HeadSetConnectionPageAdapter.onClickListener() {
                @Override
                public void onPlayClick() {
                    // A service has no task of its own, so retorno is opened in a new task before
                    // the card closes.
                    Intent goToRetorno = new Intent(BTHeadSetConnectionService.this, retorno.class);
                    startActivity(goToRetorno.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    close();
                }

                @Override
                public void onAnimationEnds() {
                    // Called on the adapter's Timer thread; the card is closed on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }

                @Override
                public void onClose() {
                    close();
                }
            });

            view.setAdapter(adapter);

            dialogBuilder.setView(view);

            alerta = dialogBuilder.create();

            // TYPE_APPLICATION_OVERLAY is required from API 26; older versions use
            // TYPE_SYSTEM_ALERT.
            final int LAYOUT_FLAG;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;}
            else {LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;}

            alerta.getWindow().setBackgroundDrawable(null);
            // Back presses and outside taps cannot dismiss it; only close does.
            alerta.setCancelable(false);
            alerta.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alerta.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            alerta.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alerta.getWindow().setType(LAYOUT_FLAG);

            isShowing = true;

            // The adapter starts its work only once the dialog is actually on screen.
            alerta.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    adapter.startWork();
                }
            });

            alerta.show();

        }

    }

    /**
     * False until a dialog has been built at least once.
     */
    public boolean isShowing() {
        if(alerta != null){
           return isShowing;
        }

        return false;
    }
}
