/*
 * Screen for editing a five-band equalizer: five vertical sliders, each ranging 0 to 3000, a
 * preset spinner and an on/off switch. Moving a slider copies its progress into the short fields
 * f0 to f4 and into the Eq_values object. check() then selects the one of nine hard-coded presets
 * that matches all five fields, or Custom when none does. Choosing a preset pushes its values back
 * through the sliders, so the sliders, fields and spinner stay in step. Once ServiceManager
 * reports a connection, Eq_values may be swapped for the service's instance and each change is
 * also applied through applayEqualizer; band values are written out on destroy.
 */
package com.telsalor.player.Activitys;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.Objects.Eq_values;
import com.telsalor.player.Objects.VerticalSeekBar;
import com.telsalor.player.R;
import com.telsalor.player.Services.ServiceManager;

/**
 * Implements OnClickListener itself so the back button can be wired with setOnClickListener(this).
 */
public class Equalizer extends AppCompatActivity implements View.OnClickListener {
    VerticalSeekBar frequencia0, frequencia1, frequencia2, frequencia3, frequencia4;
    Switch Eq_status;
    Button btBack;
    boolean darkTheme = false;
    Spinner presetSpinner;
    /**
     * Shared band store, created locally in onCreate and replaced by the service's instance when
     * the connected callback finds one; every slider and preset change writes into whichever
     * object it holds at that moment.
     */
    Eq_values Eq_values;
    /**
     * Stays false until the connected callback has run; until then changes are only recorded in
     * Eq_values and serviceManager is never asked to apply or enable anything.
     */
    boolean canOperateWithTheService = false;


    private ServiceManager serviceManager;

    /**
     * Persists the five slider values under band indexes 0 to 4 as decimal strings, then calls
     * LoadValues on the same object; the whole block is skipped if Eq_values was never set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Eq_values != null) {
            Eq_values.WriteFileBand("" + f0, 0);
            Eq_values.WriteFileBand("" + f1, 1);
            Eq_values.WriteFileBand("" + f2, 2);
            Eq_values.WriteFileBand("" + f3, 3);
            Eq_values.WriteFileBand("" + f4, 4);

            Eq_values.LoadValues();
        }

        // Disconnects only if onCreate got far enough to create the manager.
        if (serviceManager != null)
            serviceManager.disconect(false, false, false ,false);

    }

    /**
     * Re-evaluates orientation on each configuration change: in landscape the window goes
     * fullscreen only when density times 160 is under 2, and any other orientation clears a
     * fullscreen flag an earlier landscape pass may have set.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dpi = (int) (this.getResources().getDisplayMetrics().density * 160f);
            if (dpi < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds the screen in a fixed order: theme and layout, service connection, local Eq_values,
     * slider listeners, switch state, initial slider progress from the stored bands, preset
     * listener, and finally check(). The slider listeners are attached before the stored values
     * are pushed into the sliders so that those progress changes also fill f0 to f4 and Eq_values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same landscape rule as onConfigurationChanged, but here it only sets the flag; there is
        // no branch that clears it.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dpi = (int) (this.getResources().getDisplayMetrics().density * 160f);
            if (dpi < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The stored dark-theme choice picks the screen layout here and the spinner item layout
        // further down.
        darkTheme = new Behavior_values(this).getDarkThemeStatus();

        if (darkTheme) {
            setContentView(R.layout.activity_equalizer_dark);
            // Status and navigation bar colours can only be set from Lollipop on; the dark theme
            // paints both black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
            }
        } else {
            setContentView(R.layout.activity_equalizer);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Dark status bar icons need Marshmallow; they go with the near-white status bar
                // colour set next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        //setting sevice manager
        serviceManager = new ServiceManager(this, new ServiceManager.OnConnectedListener() {
            // Runs when ServiceManager reports the connection: adopts the service's Eq_values
            // after calling LoadValues on it, or builds a fresh one when the service has none,
            // then applies the equalizer.
            @Override
            public void connected() {
                //geting the equalizer values from the service, if not, the values will be genreted from the eq_values class
                if (serviceManager.getEq_values() == null)
                    Eq_values = new Eq_values(Equalizer.this);
                else {
                    serviceManager.getEq_values().LoadValues();
                    Eq_values = serviceManager.getEq_values();
                }

                serviceManager.applayEqualizer();
                // Set last, after the first applayEqualizer, so the slider, switch and preset
                // listeners reach the service only once it is connected.
                canOperateWithTheService = true;
            }
        });

        // Local instance so the switch and sliders can be initialised before the service connects;
        // the connected callback may replace it.
        Eq_values = new Eq_values(this);
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Eq_status = findViewById(R.id.eq_status);
        btBack = findViewById(R.id.back);
        frequencia0 = findViewById(R.id.frequencia0);
        frequencia1 = findViewById(R.id.frequencia1);
        frequencia2 = findViewById(R.id.frequencia2);
        frequencia3 = findViewById(R.id.frequencia3);
        frequencia4 = findViewById(R.id.frequencia4);
        presetSpinner = findViewById(R.id.equalizer);

        // Index order is the contract shared with onItemSelected and check(): position 0 is
        // Custom, and positions 1 to 9 map to the hard-coded band sets in the same order.
        String[] presets = {"Custom", "Acoustic", "Clássica", "Eletronica", "HipHop", "Indie Folk", "Indie Pop", "Normal", "Pop", "Rock"};

        //definintg the spinner layout
        int itemLayout = R.layout.equalizer_item;
        // Either item layout must contain a view with id textView, which the adapter fills with
        // each preset name.
        if (darkTheme)
            itemLayout = R.layout.equalizer_item_dark;

        //getting array adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), itemLayout, R.id.textView, presets);
        //setting the spinner adapter
        presetSpinner.setAdapter(adapter);

        // setting the seekbars max
        frequencia0.setMax(3000);
        // Each slider listener follows the same steps: store progress in its field, re-run check()
        // so the spinner follows the sliders, record the band in Eq_values, then apply through the
        // service if connected. The cast to short loses nothing because progress stays within 0 to
        // 3000.
        frequencia0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                f0 = (short) progress;//setting frequency
                check();//cechking the current values, and setting the equalizer from spinner
                Eq_values.setBandValue(f0, 0);//writing the changes on the Eq_values
                if (canOperateWithTheService)//applying the changes
                    serviceManager.applayEqualizer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frequencia1.setMax(3000);
        frequencia1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                f1 = (short) progress;//setting frequency
                check();//cechking the current values, and setting the equalizer from spinner
                Eq_values.setBandValue(f1, 1);//writing the changes on the Eq_values
                if (canOperateWithTheService)//applying the changes
                    serviceManager.applayEqualizer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frequencia2.setMax(3000);
        frequencia2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                f2 = (short) progress;//setting frequency
                check();//cechking the current values, and setting the equalizer from spinner
                Eq_values.setBandValue(f2, 2);//writing the changes on the Eq_values
                if (canOperateWithTheService)//applying the changes
                    serviceManager.applayEqualizer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frequencia3.setMax(3000);
        frequencia3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                f3 = (short) progress;//setting frequency
                check();//cechking the current values, and setting the equalizer from spinner
                Eq_values.setBandValue(f3, 3);//writing the changes on the Eq_values
                if (canOperateWithTheService)//applying the changes
                    serviceManager.applayEqualizer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frequencia4.setMax(3000);
        frequencia4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                f4 = (short) progress;//setting frequency
                check();//cechking the current values, and setting the equalizer from spinner
                Eq_values.setBandValue(f4, 4);//writing the changes on the Eq_values
                if (canOperateWithTheService)//applying the changes
                    serviceManager.applayEqualizer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //setting the equalizer status (swich)
        if (Eq_values.ReadFileStatus().equals("true"))
            Eq_status.setChecked(true);
        else
            Eq_status.setChecked(false);

        // Attached after the initial setChecked, so restoring the stored state neither writes it
        // back nor touches the service. isChecked + "" yields "true" or "false", the same text
        // compared when the state is read.
        Eq_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Eq_values.WriteFileStatus(isChecked + "");

                if (canOperateWithTheService)
                    serviceManager.setEqualizerEnable(isChecked);
            }
        });
        //setting frequency
        try {
            // Each setProgress fires the band listener above, which fills the matching field and
            // Eq_values; if GetBand throws, the sliders not yet set keep their default progress.
            frequencia0.setProgress(Eq_values.GetBand(0));
            frequencia1.setProgress(Eq_values.GetBand(1));
            frequencia2.setProgress(Eq_values.GetBand(2));
            frequencia3.setProgress(Eq_values.GetBand(3));
            frequencia4.setProgress(Eq_values.GetBand(4));
        } catch (Exception e) {
        }

        //spinner state change
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0, Custom, changes nothing, which lets check() fall back to it without
            // resetting the sliders. For positions 1 to 9 all five fields are assigned first, so
            // when each setProgress below fires its listener, check() already sees the complete
            // preset and keeps the same position.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //setting the frequecnies values
                if (position != 0) {
                    if (position == 1) {
                        f0 = 2108;
                        f1 = 1722;
                        f2 = 2140;
                        f3 = 2666;
                        f4 = 2448;
                    }
                    if (position == 2) {
                        f0 = 2441;
                        f1 = 2330;
                        f2 = 2493;
                        f3 = 2683;
                        f4 = 2508;
                    }
                    if (position == 3) {
                        f0 = 2570;
                        f1 = 1847;
                        f2 = 2373;
                        f3 = 2442;
                        f4 = 2558;
                    }
                    if (position == 4) {
                        f0 = 2445;
                        f1 = 1809;
                        f2 = 2103;
                        f3 = 2513;
                        f4 = 2312;
                    }
                    if (position == 5) {
                        f0 = 1960;
                        f1 = 1584;
                        f2 = 1853;
                        f3 = 2248;
                        f4 = 2413;
                    }
                    if (position == 6) {
                        f0 = 2284;
                        f1 = 2997;
                        f2 = 2310;
                        f3 = 2560;
                        f4 = 2710;
                    }
                    // Normal puts every band at 1500, the middle of the 0 to 3000 slider range.
                    if (position == 7) {
                        f0 = 1500;
                        f1 = 1500;
                        f2 = 1500;
                        f3 = 1500;
                        f4 = 1500;
                    }
                    if (position == 8) {
                        f0 = 2568;
                        f1 = 1833;
                        f2 = 2132;
                        f3 = 2340;
                        f4 = 2113;
                    }
                    if (position == 9) {
                        f0 = 1841;
                        f1 = 1774;
                        f2 = 1972;
                        f3 = 2095;
                        f4 = 2155;
                    }

                    // Progress changes run the slider listeners, which also write to Eq_values;
                    // the explicit setBandValue calls below record all five bands regardless of
                    // which listeners fired.
                    frequencia0.setProgress(f0);
                    frequencia1.setProgress(f1);
                    frequencia2.setProgress(f2);
                    frequencia3.setProgress(f3);
                    frequencia4.setProgress(f4);

                    Eq_values.setBandValue(f0, 0);
                    Eq_values.setBandValue(f1, 1);
                    Eq_values.setBandValue(f2, 2);
                    Eq_values.setBandValue(f3, 3);
                    Eq_values.setBandValue(f4, 4);

                    if (canOperateWithTheService)
                        serviceManager.applayEqualizer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Handled by this activity's own onClick, matched by the back id.
        btBack.setOnClickListener(this);

        //cehcking the equalizer status
        check();
    }


    /**
     * Start at 1, a value no preset uses; they are overwritten as the stored bands are pushed into
     * the sliders during onCreate.
     */
    private short f0 = 1, f1 = 1, f2 = 1, f3 = 1, f4 = 1;

    //selects the spinner preset that matches the current band values
    public void check() {

        // Resetting to Custom first means the spinner ends on position 0 unless all five fields
        // equal one preset exactly. Example: 2108, 1722, 2140, 2666, 2448 passes only the first
        // block and selects Acoustic, position 1; with f4 at 2449 instead, no block passes and
        // Custom stays selected.
        presetSpinner.setSelection(0);
        if (f0 == 2108)
            if (f1 == 1722)
                if (f2 == 2140)
                    if (f3 == 2666)
                        if (f4 == 2448) {
                            presetSpinner.setSelection(1);
                        }

        if (f0 == 2441)
            if (f1 == 2330)
                if (f2 == 2493)
                    if (f3 == 2683)
                        if (f4 == 2508) {
                            presetSpinner.setSelection(2);
                        }

        if (f0 == 2570)
            if (f1 == 1847)
                if (f2 == 2373)
                    if (f3 == 2442)
                        if (f4 == 2558) {
                            presetSpinner.setSelection(3);
                        }

        if (f0 == 2445)
            if (f1 == 1809)
                if (f2 == 2103)
                    if (f3 == 2513)
                        if (f4 == 2312) {
                            presetSpinner.setSelection(4);
                        }

        if (f0 == 1960)
            if (f1 == 1584)
                if (f2 == 1853)
                    if (f3 == 2248)
                        if (f4 == 2413) {
                            presetSpinner.setSelection(5);
                        }

        if (f0 == 2284)
            if (f1 == 2997)
                if (f2 == 2310)
                    if (f3 == 2560)
                        if (f4 == 2710) {
                            presetSpinner.setSelection(6);
                        }

        // All five bands at 1500 select Normal, position 7.
        if (f0 == 1500)
            if (f1 == 1500)
                if (f2 == 1500)
                    if (f3 == 1500)
                        if (f4 == 1500) {
                            presetSpinner.setSelection(7);
                        }
        if (f0 == 2568)
            if (f1 == 1833)
                if (f2 == 2132)
                    if (f3 == 2340)
                        if (f4 == 2113) {
                            presetSpinner.setSelection(8);
                        }

        if (f0 == 1841)
            if (f1 == 1774)
                if (f2 == 1972)
                    if (f3 == 2095)
                        if (f4 == 2155) {
                            presetSpinner.setSelection(9);
                        }


        // check() runs on every slider change, so when connected the service gets the current
        // bands on each move.
        if (canOperateWithTheService)
            serviceManager.applayEqualizer();
    }

    /**
     * Only the back button is handled: a 45 millisecond vibration, then the screen closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(45);
            finish();
        }
    }
}
