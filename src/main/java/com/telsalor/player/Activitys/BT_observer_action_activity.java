/*
 * Lets the user turn a headset observer on or off and choose whether it runs always, storing both
 * choices through Behavior_values and starting or stopping headSetObserverService to match.
 * onCreate picks the dark or light layout, binds the views and restores the switch and checkbox
 * from stored values before attaching their listeners, so restoring never starts or stops the
 * service. onResume turns the observer off on API 26+ when the overlay permission is missing, then
 * after 1800 ms slides a card up and plays a GIF once. onDestroy writes the on-screen states back
 * to storage.
 */
package com.telsalor.player.Activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;
import com.telsalor.player.Services.HeadSet_Observer.headSetObserverService;
import com.telsalor.player.Services.ServiceManager;

import java.io.File;

public class BT_observer_action_activity extends AppCompatActivity {

    /**
     * Stored preferences; created in onCreate and read or written by every listener and lifecycle
     * method.
     */
    private Behavior_values bv;
    private ImageView HeadSetConnectionGif;
    private Button next ;
    private Switch mSwitchHSOberver;
    private CheckBox checkBoxHeadSetAlwaysObserver;
    private CardView cardView;
    /**
     * Becomes true only once anim() actually runs, which keeps later onResume calls from replaying
     * the slide-up.
     */
    private boolean animate = false ;
    private TextView tvMsg;
    /**
     * Cleared when HeadSetObserver.txt exists in the files directory; it decides what the Next
     * button does and its label.
     */
    private boolean firstAcess = true;
    /**
     * Created on the thread that builds the activity, so the delayed anim() call runs on that
     * thread's looper.
     */
    private Handler mWaitHandler = new Handler();

    /**
     * Frees Glide's memory cache and saves the final switch and checkbox states, including any
     * change onResume made; the null check covers bv never having been set.
     */
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        if(bv != null)
        {
            bv.setHeadSetObserverStatus(mSwitchHSOberver.isChecked());
            bv.setHeadSetObserverAlwaysStatus(checkBoxHeadSetAlwaysObserver.isChecked());
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The listener is attached by now and the switch was on, so setChecked(false) fires it
        // with false: it stores false for both flags, unchecks the checkbox and sends the stop
        // action once more.
        if(mSwitchHSOberver.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(BT_observer_action_activity.this)){
            bv.setHeadSetObserverAlwaysStatus(false);
            mSwitchHSOberver.setChecked(false);
            checkBoxHeadSetAlwaysObserver.setClickable(false);
            checkBoxHeadSetAlwaysObserver.setActivated(false);
            Intent i = new Intent(BT_observer_action_activity.this, headSetObserverService.class);
            i.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
            BT_observer_action_activity.this.startService(i);
            tvMsg.setVisibility(View.INVISIBLE);
        }

        // Re-reads the stored always-on flag into the checkbox, then shows the message only if the
        // box is still checked.
        if(checkBoxHeadSetAlwaysObserver.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkBoxHeadSetAlwaysObserver.setChecked(bv.getHeadSetObserverAlwaysStatus());
                if(checkBoxHeadSetAlwaysObserver.isChecked())
                    tvMsg.setVisibility(View.VISIBLE);
                else tvMsg.setVisibility(View.INVISIBLE);
            }

            if(!animate) {
                // start the card animation after a short delay
                mWaitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim();
                    }
                }, 1800);
            }
    }

    /**
     * Slides the card in from the bottom; the card becomes visible when the animation starts, and
     * the GIF is loaded only after it ends.
     */
    private void anim(){
        animate = true;
        Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.bottom_to_up);

        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cardView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fresh local Behavior_values, separate from the field, used only to read the
                // theme flag.
                Behavior_values bv = new Behavior_values(BT_observer_action_activity.this);
                int   gif;
                if(bv.getDarkThemeStatus())
                    gif = R.drawable.headsetconnection_generic_dark;
                else  gif = R.drawable.headsetconnection_generic;
                Glide.with(BT_observer_action_activity.this)
                        .asGif()
                        .load(gif)
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide's default
                                // behaviour for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A loop count of 1 plays the GIF once; returning false lets Glide
                                // still place it into HeadSetConnectionGif.
                                resource.setLoopCount(1);
                                return false;
                            }
                        })
                        .into(HeadSetConnectionGif);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardView.startAnimation(slide_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final float scale = this.getResources().getDisplayMetrics().density;
            // Fullscreen is set only when 160 times the density is below 2; at density 2.0 this
            // gives 320, so the flag stays off.
            int pixels = (int) (160 * scale);
            if(pixels < 2 ) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else{
            // Portrait always leaves fullscreen mode.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        bv = new Behavior_values(this);

        // Dark theme gets its own layout and black status and navigation bars; bar colours can
        // only be set from API 21.
        if(bv.getDarkThemeStatus()){
            setContentView(R.layout.activity_bt_observer_action_activity_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        }
        else{
            setContentView(R.layout.activity_bt_observer_action_activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag is required for setStatusBarColor to take effect; on API 23+ the
                // light-status-bar flag gives dark icons on the near-white bar.
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                this.getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        tvMsg = findViewById(R.id.tvCuntinuousExecutionMsg);
        mSwitchHSOberver = findViewById(R.id.behavior_switch_headSetObserver);
        checkBoxHeadSetAlwaysObserver = findViewById(R.id.cbHeadSetAlwaysObserver);
        cardView = findViewById(R.id.card_view);

        // This marker file only decides firstAcess here; nothing in this class writes it.
        File file = new File(getFilesDir()+"/HeadSetObserver.txt");
        if(file.exists())
            firstAcess = false;

        HeadSetConnectionGif =findViewById(R.id.ivGifHeadSetConnection);
        next = findViewById(R.id.btThemeFinish);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the file exists, Next only finishes, and onDestroy then stores the states.
                if(firstAcess) {
                    // Stored before MainActivity starts: it opens this screen while the file is absent.
                    bv.setHeadSetObserverStatus(mSwitchHSOberver.isChecked());
                    Intent i = new Intent(BT_observer_action_activity.this, MainActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                }
                finish();
            }
        });

        if(!firstAcess)
            next.setText(R.string.Done);

        if(checkBoxHeadSetAlwaysObserver.isChecked())
            tvMsg.setVisibility(View.VISIBLE);
        else tvMsg.setVisibility(View.INVISIBLE);
        // Set before the listener is attached, so restoring the stored value neither stores it
        // again nor sends any service intent.
        mSwitchHSOberver.setChecked(bv.getHeadSetObserverStatus());
        mSwitchHSOberver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bv.setHeadSetObserverStatus(isChecked);
                // Turning the observer off also clears the always-on setting, unchecks the
                // checkbox and makes it unclickable, and stops the foreground service.
                if(!isChecked){
                    bv.setHeadSetObserverAlwaysStatus(isChecked);
                    checkBoxHeadSetAlwaysObserver.setClickable(false);
                    checkBoxHeadSetAlwaysObserver.setActivated(false);
                    checkBoxHeadSetAlwaysObserver.setChecked(false);
                    Intent i = new Intent(BT_observer_action_activity.this,headSetObserverService.class);
                    i.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
                    startService(i);
                }
                else {
                    checkBoxHeadSetAlwaysObserver.setClickable(true);
                    checkBoxHeadSetAlwaysObserver.setActivated(true);
                    // The foreground service is started only on API 26 and later, if always-on is
                    // checked and the service is not already running in the foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && checkBoxHeadSetAlwaysObserver.isChecked() && !ServiceManager.RunningInForeground(BT_observer_action_activity.this, headSetObserverService.class)) {
                        Intent i = new Intent(BT_observer_action_activity.this,headSetObserverService.class);
                        startForegroundService(i);
                    }

                    // Without the overlay permission (asked for from API 23), HeadSetConnectionActivity
                    // is opened.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(BT_observer_action_activity.this))
                        startActivity(new Intent(BT_observer_action_activity.this,HeadSetConnectionActivity.class));
                }
            }
        });

        // While the observer is off, the always-on checkbox cannot be clicked and is shown as not
        // activated.
        if(!bv.getHeadSetObserverStatus()){
            checkBoxHeadSetAlwaysObserver.setClickable(false);
            checkBoxHeadSetAlwaysObserver.setActivated(false);
        }

        // Restored before its listener exists for the same reason: no service start or stop on
        // screen creation.
        checkBoxHeadSetAlwaysObserver.setChecked(bv.getHeadSetObserverAlwaysStatus());
        checkBoxHeadSetAlwaysObserver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The choice is stored at once, before any service call.
                bv.setHeadSetObserverAlwaysStatus(isChecked);

                // Starts the service in the foreground only on API 26+, and only if ServiceManager
                // reports it is not already in the foreground, so repeated checks do not start it
                // twice.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ServiceManager.RunningInForeground(BT_observer_action_activity.this, headSetObserverService.class)){
                    Intent i = new Intent(BT_observer_action_activity.this,headSetObserverService.class);
                    startForegroundService(i);
                }
                // Stopping needs no API check; the stop action is sent only when the service is
                // reported as running in the foreground.
                if (!isChecked &&ServiceManager.RunningInForeground(BT_observer_action_activity.this, headSetObserverService.class)) {
                    Intent i = new Intent(BT_observer_action_activity.this,headSetObserverService.class);
                    i.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
                    startService(i);
                }

                // The continuous-execution message is visible exactly while always-on is checked;
                // it is hidden, not removed, so the layout does not shift.
                if(isChecked)
                    tvMsg.setVisibility(View.VISIBLE);
                else tvMsg.setVisibility(View.INVISIBLE);
            }
        });
    }
}
