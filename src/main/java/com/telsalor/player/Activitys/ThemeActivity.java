/*
 * Runs the theme choice screen: two preview images are loaded with Glide, and tapping one shows
 * its flag card, hides the other and records the choice in darktheme. The finish button saves that
 * choice through Behavior_values.setDarkThemeStatus and then opens the next screen. On API 26 and
 * later the next screen depends on whether HeadSetObserver.txt exists in the app's files
 * directory: BT_observer_action_activity if it is missing, MainActivity if it is present. Below
 * API 26 it is always MainActivity.
 */
package com.telsalor.player.Activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;

import java.io.File;

public class ThemeActivity extends AppCompatActivity {
    /**
     * The pending choice. It stays false until the dark preview is tapped and is read only when
     * the finish button is pressed.
     */
    private boolean darktheme = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's in-memory cache once the screen is gone, so the decoded preview images
        // are not kept after this activity ends.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the window goes fullscreen only when density * 160 is below 2. Any other
        // orientation clears the flag, so rotating back from landscape always brings the status
        // bar back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((getResources().getDisplayMetrics().density * 160) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // Repeats the landscape check at creation, because onConfigurationChanged is not called
        // for the orientation the activity starts in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            if ((getResources().getDisplayMetrics().density * 160) < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView ivDarkThemeExample = findViewById(R.id.ivDarkThemeExample);
        ImageView ivLightThemeExample = findViewById(R.id.ivLightThemeExample);
        CardView flaglight = findViewById(R.id.cvLightThemeFlag);
        CardView flagdark = findViewById(R.id.cvDarkThemeFlag);
        Glide.with(this).load(R.drawable.darkthemepreview).into(ivDarkThemeExample);
        Glide.with(this).load(R.drawable.welcome1).into(ivLightThemeExample);
        // Created once and captured by the finish listener, which is its only user here.
        Behavior_values behavior_values = new Behavior_values(this);
        ivLightThemeExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagdark.setVisibility(View.INVISIBLE);
                flaglight.setVisibility(View.VISIBLE);
                darktheme = false;
            }
        });
        ivDarkThemeExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagdark.setVisibility(View.VISIBLE);
                flaglight.setVisibility(View.INVISIBLE);
                darktheme = true;
            }
        });

        Button btfinish = findViewById(R.id.btThemeFinish);
        // The same file test later picks the next screen, so the label and the destination agree:
        // WelcomeBt2 is shown below API 26, or on API 26+ when the file exists.
        File file = new File(getFilesDir() + "/HeadSetObserver.txt");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (file.exists()) {
                btfinish.setText(R.string.WelcomeBt2);
            }
        } else {
            btfinish.setText(R.string.WelcomeBt2);
        }
        btfinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved before navigating, so pressing finish without tapping any preview
                        // stores false.
                        behavior_values.setDarkThemeStatus(darktheme);
                // The file is checked again at click time instead of reusing the result from
                // onCreate.
                File file = new File(getFilesDir() + "/HeadSetObserver.txt");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!file.exists()) {
                        startActivity(new Intent(ThemeActivity.this, BT_observer_action_activity.class));
                    }else{
                        startActivity(new Intent(ThemeActivity.this, MainActivity.class));
                    }
                } else {
                    startActivity(new Intent(ThemeActivity.this, MainActivity.class));
                }
                overridePendingTransition(R.anim.right_to_left_open, R.anim.left_to_right_open);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();}
        });
    }
}
