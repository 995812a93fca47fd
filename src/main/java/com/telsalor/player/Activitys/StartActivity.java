/*
 * Shows a splash screen when storage read and write permissions are both granted: it plays a
 * themed intro video and, 2100 ms later on a Timer thread, opens MainActivity and finishes.
 * Without both permissions it goes straight to WelcomeActivity. onDestroy cancels the timer so no
 * launch happens after the screen is gone.
 */
package com.telsalor.player.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start Activity
 */
public class StartActivity extends AppCompatActivity {
    private Handler mWaitHandler = new Handler();
    private boolean darkTheme;
    private VideoView startIcon;
    /**
     * Schedules the hand-off to MainActivity; kept in a field so onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same fullscreen rule as onConfigurationChanged: only in landscape, and only when density
        // times 160 is below 2.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int fullScreenDP = (int) (getResources().getDisplayMetrics().density * 160.0f);

            if (fullScreenDP < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //Check permission for access to external storage
        if (checkPermission()) {
            //Get behavior values
            Behavior_values behavior_values = new Behavior_values(this);
            darkTheme = behavior_values.getDarkThemeStatus();

            if (darkTheme) {
                setContentView(R.layout.activity_start_dark);
            } else {
                setContentView(R.layout.activity_start);
            }

            startIcon = findViewById(R.id.startIconGif);

            Uri videoUri;
            // The video is loaded by resource path from res/raw, with a dark and a light variant.
            if (darkTheme)
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/intro_animation_dark");
            else
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/intro_animation");

            startIcon.setVideoURI(videoUri);

            // On Oreo and later the video is told not to request audio focus, so it does not
            // interrupt audio that is already playing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startIcon.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }

            // Places the video surface above the window so the layout does not hide it.
            startIcon.setZOrderOnTop(true);
            startIcon.start();

            timer = new Timer();
            // The 2100 ms delay is counted by the Timer on its own background thread, regardless
            // of how long the video actually runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    start();
                }
            }, 2100);
        } else {
            // Without storage access the app goes to WelcomeActivity instead, and this screen
            // closes.
            Intent i = new Intent(this, WelcomeActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        if (mWaitHandler != null)
            mWaitHandler.removeCallbacksAndMessages(null);
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int fullScreenDP = (int) (getResources().getDisplayMetrics().density * 160.0f);

            if (fullScreenDP < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns true only when both external storage read and write are granted; if either is
     * missing, onCreate sends the user to WelcomeActivity.
     */
    private boolean checkPermission() {
        int check_external_storage_reading = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        int check_external_storage_writing = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return check_external_storage_reading == PackageManager.PERMISSION_GRANTED && check_external_storage_writing == PackageManager.PERMISSION_GRANTED;
    }

    private void start() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

}
