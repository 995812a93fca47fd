/*
 * Screen listing the folders stored as ignored in Behavior_values. After picking a dark or light
 * layout it fills a RecyclerView through rvAdapterHiddenFolders, or hides the list and shows a
 * no-hidden-folders message when the array is empty or reading it throws. Both header buttons just
 * close the screen.
 */
package com.telsalor.player.Activitys;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telsalor.player.Adapters.rvAdapterHiddenFolders;
import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;

public class FilesActivity extends AppCompatActivity {


    /**
     * Clears Glide's in-memory image cache when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
    }

    /**
     * In landscape the window goes fullscreen only when density times 160 is under 2; any other
     * orientation clears the flag.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dpi = (int) (this.getResources().getDisplayMetrics().density * 160f);
            if (dpi < 2)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The theme choice selects both the layout and the system bar styling below.
        boolean darkTheme = new Behavior_values(this).getDarkThemeStatus();
        if (darkTheme) {
            setContentView(R.layout.activity_files_dark);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.rgb(0, 0, 0));
                getWindow().setNavigationBarColor(Color.rgb(0, 0, 0));
                // SYSTEM_UI_FLAG_VISIBLE is zero, so this drops any light-status-bar flag and
                // keeps bar icons light against the black bars.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        } else {
            setContentView(R.layout.activity_files);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Dark status bar icons on the near-white bar need Marshmallow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                getWindow().setStatusBarColor(Color.rgb(247, 247, 247));
            }
        }

        Button btBack = findViewById(R.id.btBack), btFiles = findViewById(R.id.btFiles);

        TextView tvNoHidden = findViewById(R.id.tvNoHidden);

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // btFiles closes the screen exactly like the back button.
        btFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView rvFiles = findViewById(R.id.rvFiles);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        rvFiles.setHasFixedSize(true);
        rvFiles.setLayoutManager(new LinearLayoutManager(this));

        // Any exception while reading the folders or building the adapter ends in the same empty
        // state as an empty array.
        try {
            Behavior_values behavior_values = new Behavior_values(this);
            String[] hidden_folders = behavior_values.getIgnoredFolders();

            // An empty array hides the list and reuses the text view for the message.
            if (hidden_folders.length == 0) {
                rvFiles.setVisibility(View.GONE);
                tvNoHidden.setText(getString(R.string.noHiddenFolders));
            } else {
                rvAdapterHiddenFolders rv = new rvAdapterHiddenFolders(this, hidden_folders);
                rvFiles.setAdapter(rv);
            }

        } catch (Exception e) {
            rvFiles.setVisibility(View.GONE);
            tvNoHidden.setText(getString(R.string.noHiddenFolders));
        }
    }
}
