/*
 * Settings screen that reads stored preferences through Behavior_values, picks a dark or light
 * layout and system bar colours from them, and wires switches, a checkbox and cards to save
 * changes or open other screens. Toggling the theme restarts the activity so that onCreate applies
 * the other layout. The headset observer controls work only on API 26 and above: the switch and
 * the "always" checkbox each start or stop headSetObserverService, and the checkbox is clickable
 * only while the switch is on. onResume re-reads the stored observer flags and switches the
 * observer off when overlay permission is missing, which covers returning from
 * HeadSetConnectionActivity.
 */
package com.telsalor.player.Activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;
import com.telsalor.player.Services.HeadSet_Observer.headSetObserverService;
import com.telsalor.player.Services.ServiceManager;

public class Options extends AppCompatActivity {
    private CardView cvClickHidenFolders, cvClickEqualizer, cvObeserverLayout;
    private Switch mSwitchDarkTheme, mSwitchSuggestions, mSwitchHSOberver;
    /**
     * Holds the persisted settings. onCreate and onResume read from it, and each listener writes
     * its new value back right away.
     */
    private Behavior_values bv;
    private Button btback, btbackname;
    private CheckBox checkBoxHeadSetAlwaysObserver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();

        // Fullscreen in landscape only on very low density screens
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if ((int) (metrics.density * 160f) < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }
        // The theme must be known before setContentView, because the dark and light variants are
        // separate layouts.
        bv = new Behavior_values(this);
        final boolean isdark = bv.getDarkThemeStatus();

        if (isdark) {
            setContentView(R.layout.activity_options_dark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_options);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On the light theme the status bar is drawn by the window in a near-white colour.
                // On API 23 and above, light status bar icons are requested so they stay visible
                // on it.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        cvObeserverLayout = findViewById(R.id.cvHeadSetConnectionObserver);
        mSwitchDarkTheme = findViewById(R.id.behavior_switch);
        mSwitchSuggestions = findViewById(R.id.behavior_switch_suggestions);
        mSwitchHSOberver = findViewById(R.id.behavior_switch_headSetObserver);
        checkBoxHeadSetAlwaysObserver = findViewById(R.id.cbHeadSetAlwaysObserver);
        cvClickHidenFolders = findViewById(R.id.cvHidenFoldersClick);
        cvClickEqualizer = findViewById(R.id.cvEqualizerClick);
        TextView TVThanks = findViewById(R.id.tvThanksMessanger);
        // Builds the thanks text as HTML from two string resources. Each string is placed above a
        // heading and a link.
        TVThanks.setText(Html.fromHtml("<p><strong>Sample Community</strong></p><p class=\"p4\"><span class=\"s2\">"+getString(R.string.OptionsThanksMessenger1)+":\n <a href=\"https://www.community.example/groups/sample-group/\"><span class=\"s3\">www.community.example/groups/sample-group</span></a></span></p>" +
                "<p></p>" +
                "<p>  <strong>Sample Channel</strong></p>" +
                "<p class=\"p4\"><span class=\"s2\">"+getString(R.string.OptionsThanksMessenger3)+":\n <a href=\"https://www.channel.example/channel/sample-channel\"><span class=\"s3\">www.channel.example/channel/sample-channel</span></a></span></p>"));

        btback = findViewById(R.id.FOLDER);
        btbackname = findViewById(R.id.folder);

        // Both back controls finish the activity. Calling overridePendingTransition after finish
        // sets the exit slide animation.
        btbackname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        cvClickHidenFolders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens FilesActivity with the forward slide animation. This activity stays on the
                // back stack underneath it.
                Intent file = new Intent(Options.this, FilesActivity.class);
                startActivity(file);
                overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
            }
        });
        cvClickEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, Equalizer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
            }
        });
        // Restores the saved state before the listener is attached, so that setting the initial
        // value does not run the save-and-restart code.
        mSwitchDarkTheme.setChecked(isdark);
        mSwitchDarkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                bv.setDarkThemeStatus(b);
                // Saves the choice, then starts a fresh Options and finishes this one. The new
                // instance reads the saved value in onCreate and inflates the matching layout.
                // overridePendingTransition(0, 0) hides the swap.
                Intent refresh = new Intent(Options.this, Options.class);
                startActivity(refresh);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        mSwitchSuggestions.setChecked(bv.getSuggestionsStatus());
        mSwitchSuggestions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                bv.setSuggestionsStatus(b);
            }
        });
        // startForegroundService exists only from API 26. On older systems the observer card is
        // hidden instead, and none of these listeners are attached.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mSwitchHSOberver.setChecked(bv.getHeadSetObserverStatus());
            mSwitchHSOberver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    bv.setHeadSetObserverStatus(b);
                    // Turning the observer off also clears the stored "always" flag, then locks
                    // and unchecks the checkbox. If the checkbox was checked, setChecked(false)
                    // fires its listener, which stops the service if it is in the foreground. A
                    // stop action is then sent to the service in every case.
                    if (!b) {
                        bv.setHeadSetObserverAlwaysStatus(b);
                        checkBoxHeadSetAlwaysObserver.setClickable(false);
                        checkBoxHeadSetAlwaysObserver.setActivated(false);
                        checkBoxHeadSetAlwaysObserver.setChecked(false);
                        Intent headSetService = new Intent(Options.this, headSetObserverService.class);
                        headSetService.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
                        startService(headSetService);
                    }else {
                        checkBoxHeadSetAlwaysObserver.setClickable(true);
                        checkBoxHeadSetAlwaysObserver.setActivated(true);
                        // The foreground service is started only when "always" was already ticked
                        // and the service is not yet in the foreground. This avoids a second
                        // start.
                        if(checkBoxHeadSetAlwaysObserver.isChecked()&&!ServiceManager.RunningInForeground(Options.this, headSetObserverService.class))
                        {
                            Intent observerLoad = new Intent(Options.this, headSetObserverService.class);
                            startForegroundService(observerLoad);
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Inside the API 26 branch this check always runs. Without overlay
                            // permission the user is sent to HeadSetConnectionActivity, and
                            // onResume checks the permission again on return.
                            if (!Settings.canDrawOverlays(Options.this)) {
                                Intent intent = new Intent(Options.this, HeadSetConnectionActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            // Matches the checkbox to the stored switch state at startup. While the observer is
            // off, the checkbox cannot be toggled.
            if(!bv.getHeadSetObserverStatus()){
                checkBoxHeadSetAlwaysObserver.setClickable(false);
                checkBoxHeadSetAlwaysObserver.setActivated(false);
            }
            checkBoxHeadSetAlwaysObserver.setChecked(bv.getHeadSetObserverAlwaysStatus());
            // Starts the service only when checking the box while it is not already in the
            // foreground. Stops it only when unchecking the box while it is running. A repeated
            // value therefore sends nothing to the service.
            checkBoxHeadSetAlwaysObserver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    bv.setHeadSetObserverAlwaysStatus(b);
                    if(b&&!ServiceManager.RunningInForeground(Options.this, headSetObserverService.class))
                    {
                        Intent observerLoad = new Intent(Options.this, headSetObserverService.class);
                        startForegroundService(observerLoad);
                    }
                    if(!b&&ServiceManager.RunningInForeground(Options.this, headSetObserverService.class))
                    {
                        Intent headSetService = new Intent(Options.this, headSetObserverService.class);
                        headSetService.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
                        startService(headSetService);
                    }
                }
            });
        }else {
            cvObeserverLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the landscape fullscreen test from onCreate. Unlike onCreate, it clears the flag
        // again when the orientation is no longer landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if ((int) (metrics.density * 160f) < 2) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the switch with the stored flag. If it is still on but overlay permission is
        // absent on return, the "always" flag is cleared and the switch is unchecked. That fires
        // the switch listener with false, which stores the observer as off, locks the checkbox and
        // stops the service. A further stop action is then sent here.
        if(mSwitchHSOberver.isChecked()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mSwitchHSOberver.setChecked(bv.getHeadSetObserverStatus());
                if(mSwitchHSOberver.isChecked()){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(Options.this)) {
                            bv.setHeadSetObserverAlwaysStatus(false);
                            mSwitchHSOberver.setChecked(false);
                            checkBoxHeadSetAlwaysObserver.setClickable(false);
                            checkBoxHeadSetAlwaysObserver.setActivated(false);
                            Intent headSetService = new Intent(Options.this, headSetObserverService.class);
                            headSetService.setAction(headSetObserverService.STOPFOREGROUND_ACTION);
                            startService(headSetService);
                        }
                    }
                }
            }
        }
        // Reloads the checkbox from storage. For example, after the overlay check above has stored
        // false, a still-checked box becomes unchecked, and its listener stops a service that is
        // running in the foreground.
        if(checkBoxHeadSetAlwaysObserver.isChecked()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                checkBoxHeadSetAlwaysObserver.setChecked(bv.getHeadSetObserverAlwaysStatus());
            }
        }
    }
}
