/*
 * Tests the two launch paths. On a first run, storage is not granted: the test pages through the
 * welcome screen, refuses and then grants storage, picks the dark theme, leaves the headset screen
 * and reaches the main screen. On a later start with saved settings, the splash leads to the main
 * screen in the dark theme. Back pressed during that splash keeps the main screen from opening.
 * Each test creates its own AppHost, which tearDown stops.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.telsalor.player.Activitys.BT_observer_action_activity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.StartActivity;
import com.telsalor.player.Activitys.ThemeActivity;
import com.telsalor.player.Activitys.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunGoesThroughWelcomePermissionThemeAndHeadsetSetupToMain() throws Exception {
        // Without storage granted, the welcome screen must ask for it.
        host = new AppHost(false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        WelcomeActivity welcome = host.<WelcomeActivity>follow(start).get();
        ViewPager pages = welcome.findViewById(R.id.viewpager);
        // Advances the main clock 2.5 s; by then the pager has moved to page 1 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, pages.getCurrentItem());
        Button next = welcome.findViewById(R.id.btWelcome);
        // Each Next tap moves one page, from page 2 to page 4.
        for (int page = 2; page <= 4; page++) {
            next.performClick();
            host.idle();
            assertEquals(page, pages.getCurrentItem());
        }
        // Next on the last page shows the storage dialog.
        next.performClick();
        host.idle();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Refusing shows the dialog again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric shows no system permission prompt, so the test calls the result callback
        // itself with request code 1.
        welcome.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Granting first keeps later permission checks in step with the granted result.
        shadowOf(host.app).grantPermissions(asked);
        welcome.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ThemeActivity theme = host.<ThemeActivity>follow(welcome).get();
        // Choosing the dark example and then finishing saves "true" to the theme setting.
        theme.findViewById(R.id.ivDarkThemeExample).performClick();
        theme.findViewById(R.id.btThemeFinish).performClick();
        assertEquals("true", host.read("DarkThemeStatus.txt").trim());

        BT_observer_action_activity headset = host.<BT_observer_action_activity>follow(theme).get();
        // The headset screen's button shares its id with the theme screen's finish button.
        headset.findViewById(R.id.btThemeFinish).performClick();
        MainActivity main = host.<MainActivity>follow(headset).get();
        assertTrue(main.findViewById(R.id.viewpager).isShown());
        // The setup screen is not shown a second time.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nextStartGoesThroughSplashToMainInTheChosenTheme() throws Exception {
        host = new AppHost();
        // With both settings saved, start takes the returning path instead of the welcome path.
        host.write("DarkThemeStatus.txt", "true");
        host.write("HeadSetObserver.txt", "false");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.findViewById(R.id.startIconGif).isShown());
        // Waits up to 5 s for the splash to finish itself.
        assertTrue(host.waitFor(start::isFinishing, 5000));
        MainActivity main = host.<MainActivity>follow(start).get();
        // A black status bar shows the dark theme was applied.
        assertEquals(Color.BLACK, main.getWindow().getStatusBarColor());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back during the next intro leaves the app; the main screen does not open after it
        // (a start from before Back, on a slow machine, is not this case).
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        left.get().onBackPressed();
        // Takes the splash through to destroyed, as leaving the app would.
        left.pause().stop().destroy();
        // Drops any start made up to now, so only a start made after destruction counts.
        shadowOf(host.app).clearNextStartedActivities();
        // Idles for 2.6 s of wall time, which covers the splash delay.
        host.waitFor(() -> false, 2600);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
