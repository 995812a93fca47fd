/*
 * Screen that makes sure BTHeadSetConnectionService is started, asking for the
 * draw-over-other-apps permission first on Marshmallow and later. With the permission, or on older
 * releases, it starts the service when ServiceManager.RunningInForeground reports it is not
 * running and closes at once without setting a layout. Otherwise it shows an explanation whose
 * button opens the system overlay settings, and onActivityResult rechecks the permission before
 * closing.
 */
package com.telsalor.player.Activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalor.player.Objects.Behavior_values;
import com.telsalor.player.R;
import com.telsalor.player.Services.HeadSet_Observer.BTHeadSetConnectionService;
import com.telsalor.player.Services.ServiceManager;

public class HeadSetConnectionActivity extends AppCompatActivity {

    /**
     * Request code passed when opening the overlay settings screen and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 54241;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDrawOverlayPermission();
    }

    /**
     * Below Marshmallow there is no runtime overlay permission, so only the running check applies
     * there.
     */
    public void checkDrawOverlayPermission() {
        // Checks if app already have permission to draw overlays
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission the activity stays open on the request layout instead of
            // finishing.
            if (!Settings.canDrawOverlays(this))
                showPermissionRequest();
            else {
                if (!ServiceManager.RunningInForeground(this, BTHeadSetConnectionService.class))
                    startService(new Intent(this, BTHeadSetConnectionService.class));

                finish();
            }
        } else {
            if (!ServiceManager.RunningInForeground(this, BTHeadSetConnectionService.class))
                startService(new Intent(this, BTHeadSetConnectionService.class));

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The user may come back without granting; then the service is not started, but
                // the screen still closes.
                if (Settings.canDrawOverlays(this)) {
                    if (!ServiceManager.RunningInForeground(this, BTHeadSetConnectionService.class))
                        startService(new Intent(this, BTHeadSetConnectionService.class));
                }
            }
            finish();
        }
    }

    /**
     * Shows the permission explanation. The button opens the system overlay settings for this
     * package; this activity closes when they return.
     */
    private void showPermissionRequest() {
        // The dark-theme setting only picks which of the two permission layouts is shown.
        boolean darkTheme = new Behavior_values(this).getDarkThemeStatus();

        if (darkTheme) {
            setContentView(R.layout.activity_set_overlay_permission_dark);
        } else {
            setContentView(R.layout.activity_set_overlay_permission);
        }

        Button btOpenFileNext = findViewById(R.id.btOpenFileNext);

        btOpenFileNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package URI opens the overlay settings entry for this app directly.
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(settingsIntent, REQUEST_CODE);
            }
        });
    }
}
