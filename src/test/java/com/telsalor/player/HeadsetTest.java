/*
 * Robolectric tests for the headset observer: its switch and always-on checkbox in Options and in
 * BT_observer_action_activity, the card shown on a Bluetooth headset connection, the permission
 * activity used when overlays are not allowed, and the start after boot. Settings live in
 * "true"/"false" text files read and written through AppHost. Connections are simulated by
 * broadcasting the system's headset state-change intent. The local idle() stands in for the system
 * by destroying an observer that stopped itself, so containsKey on host.services tells whether it
 * runs, and animateUntil mixes fake main-looper time with real-time waiting.
 */
package com.telsalor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.telsalor.player.Activitys.BT_observer_action_activity;
import com.telsalor.player.Activitys.HeadSetConnectionActivity;
import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.Options;
import com.telsalor.player.Activitys.StartActivity;
import com.telsalor.player.Services.HeadSet_Observer.BTHeadSetConnectionService;
import com.telsalor.player.Services.HeadSet_Observer.headSetObserverService;
import com.telsalor.player.Services.retorno;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadsetTest {
    /**
     * Each test assigns its own host before use; tearDown stops it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** The system destroys the observer once it has stopped itself; a later start creates it anew. */
    private void idle() {
        // Pending work runs first so a stopSelf by the service is visible; the controller is then
        // removed from the map and destroyed, so later containsKey checks read false and a new
        // start builds a fresh service.
        host.idle();
        if (host.services.containsKey(headSetObserverService.class) && observer().isStoppedBySelf())
            host.services.remove(headSetObserverService.class).destroy();
    }

    /**
     * Called only while the observer is in host.services; its shadow exposes the foreground
     * notification and stop state.
     */
    private ShadowService observer() {
        return shadowOf(host.services.get(headSetObserverService.class).get());
    }

    /** The system's broadcast for a headset that has just connected. */
    private void connect(String name) {
        // The same hardware address serves every call; only the name set on its shadow changes,
        // and that name is what the card shows.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // Carries STATE_CONNECTED and the device as the platform's broadcast does, so each
        // receiver registered for this action sees a connection.
        host.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Delivers the broadcast and runs any service or dialog it starts before the caller
        // inspects them.
        host.idle();
    }

    /** Lets animations run (fake clock) while real-time timers fire, until done or ms pass. */
    private boolean animateUntil(BooleanSupplier done, long ms) {
        // Each poll advances the main looper by 100 ms of fake time before testing done, so
        // animations progress while waitFor bounds the real time; 3000 gives up after about 3 s if
        // the GIF never loads.
        return host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, ms);
    }

    @Test
    public void settingsTurnTheObserverOnAndOffAndStartAndStopTheAlwaysOnObserver() throws Exception {
        host = new AppHost();
        host.write("HeadSetObserver.txt", "false");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.bt_config).performClick();
        ActivityController<Options> options = host.follow(main.get());
        Switch observerSwitch = options.get().findViewById(R.id.behavior_switch_headSetObserver);
        CheckBox always = options.get().findViewById(R.id.cbHeadSetAlwaysObserver);

        // Without the overlay permission, turning it on opens HeadSetConnectionActivity, whose
        // button opens the system's overlay-permission screen for the app.
        observerSwitch.performClick();
        // The choice is stored at once, before the permission is known.
        assertEquals("true", host.read("HeadSetObserver.txt"));
        HeadSetConnectionActivity ask = host.<HeadSetConnectionActivity>follow(options.get()).get();
        ask.findViewById(R.id.btOpenFileNext).performClick();
        Intent system = shadowOf(ask).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        // The data URI names the app's own package, so the system screen opens on its entry.
        assertEquals("package:com.telsalor.player", system.getDataString());
        shadowOf(ask).receiveResult(system, Activity.RESULT_CANCELED, null);
        // Any return from the system screen finishes the activity, whatever the result code.
        assertTrue(ask.isFinishing());
        // Back without the permission: the observer is off again.
        options.pause().resume();
        assertFalse(observerSwitch.isChecked());
        assertEquals("false", host.read("HeadSetObserver.txt"));

        ShadowSettings.setCanDrawOverlays(true);
        observerSwitch.performClick();
        idle();
        // With the permission granted no permission screen is started.
        assertNull(shadowOf(options.get()).getNextStartedActivity());
        // Receiver count before the always-on observer starts, the baseline for the check below.
        int listeners = shadowOf(host.app).getReceiversForIntent(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)).size();
        always.performClick();
        idle();
        assertEquals("true", host.read("HeadSetObserverAlways.txt"));
        // The observer runs in the foreground with the app's searching channel and title string.
        Notification searching = observer().getLastForegroundNotification();
        assertEquals(host.app.getString(R.string.HeadSetObserverNotificationMessege), searching.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.telsalor.player.searching", searching.getChannelId());
        // The always-on observer listens for headset connections itself.
        assertEquals(listeners + 1, shadowOf(host.app).getReceiversForIntent(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)).size());

        always.performClick();
        idle();
        assertEquals("false", host.read("HeadSetObserverAlways.txt"));
        // The observer stopped itself and idle() destroyed it.
        assertFalse(host.services.containsKey(headSetObserverService.class));

        // Its notification opens the headset settings screen.
        ActivityController<BT_observer_action_activity> screenController = Robolectric.buildActivity(BT_observer_action_activity.class,
                shadowOf(searching.contentIntent).getSavedIntent()).setup();
        // Built from the notification's saved content intent, as tapping the notification would
        // open it.
        BT_observer_action_activity screen = screenController.get();
        Switch screenSwitch = screen.findViewById(R.id.behavior_switch_headSetObserver);
        CheckBox screenAlways = screen.findViewById(R.id.cbHeadSetAlwaysObserver);
        // The screen reads the stored flags: observer on, always-on off.
        assertTrue(screenSwitch.isChecked());
        assertFalse(screenAlways.isChecked());
        assertEquals(host.app.getString(R.string.Done), ((Button) screen.findViewById(R.id.btThemeFinish)).getText().toString());
        screenAlways.performClick();
        idle();
        assertEquals("true", host.read("HeadSetObserverAlways.txt"));
        assertTrue(screen.findViewById(R.id.tvCuntinuousExecutionMsg).getVisibility() == View.VISIBLE);
        assertFalse(observer().isForegroundStopped());
        screenSwitch.performClick();
        idle();
        // Switching the observer off also clears always-on, stops the service and makes the
        // checkbox unclickable.
        assertEquals("false", host.read("HeadSetObserver.txt"));
        assertEquals("false", host.read("HeadSetObserverAlways.txt"));
        assertFalse(host.services.containsKey(headSetObserverService.class));
        assertFalse(screenAlways.isClickable());
        screen.findViewById(R.id.btThemeFinish).performClick();
        assertTrue(screen.isFinishing());
        // Done finishes the screen without opening anything else.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Leaving stores what the screen shows: always-on went off with the observer.
        screenController.pause().stop().destroy();
        assertEquals("false", host.read("HeadSetObserverAlways.txt"));
    }

    @Test
    public void aConnectionShowsTheOverlayCardWhichPlayOrTheTimeCloses() throws Exception {
        host = new AppHost();
        // Observer on and overlays allowed, so a connection should show the card in an overlay
        // window.
        host.write("HeadSetObserver.txt", "true");
        ShadowSettings.setCanDrawOverlays(true);
        connect("Galaxy Buds+ (4F2A)");
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, card.getWindow().getAttributes().type);
        // The shown name drops the parenthesized suffix of the device name: "X (4F2A)" shows as
        // "X".
        assertEquals("Galaxy Buds+", ((TextView) card.findViewById(R.id.tvDeviceName)).getText().toString());
        View cardView = card.findViewById(R.id.card_view);
        ImageView gif = card.findViewById(R.id.ivGifHeadSetConnection);
        // The animation loads asynchronously into a GifDrawable, hence the bounded wait.
        assertTrue(animateUntil(() -> gif.getDrawable() instanceof GifDrawable, 3000));
        assertEquals(View.VISIBLE, cardView.getVisibility());

        card.findViewById(R.id.btAlertPlay).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        // Play goes through retorno, which in turn starts StartActivity.
        assertEquals(retorno.class.getName(), open.getComponent().getClassName());
        retorno back = Robolectric.buildActivity(retorno.class, open).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(animateUntil(() -> !card.isShowing(), 2000));

        // A second connection within 10 s shows nothing.
        connect("Galaxy Buds+ (4F2A)");
        // The latest dialog is still the first card, so no second card was built.
        assertSame(card, ShadowDialog.getLatestDialog());
        BTHeadSetConnectionService service = (BTHeadSetConnectionService) host.services.get(BTHeadSetConnectionService.class).get();
        // The service reports isShowing until the 10 s quiet period ends; 11 s of real time leaves
        // a margin.
        assertTrue(host.waitFor(() -> !service.isShowing(), 11000));

        // Left alone, the card closes by itself 4 s later.
        connect("Speaker 2");
        // A connection after that period builds a new dialog.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(card, second);
        assertTrue(second.isShowing());
        // The 6 s bound leaves 2 s of margin over the 4 s auto-close.
        assertTrue(animateUntil(() -> !second.isShowing(), 6000));
    }

    @Test
    public void withoutTheOverlayPermissionAConnectionOpensHeadSetConnectionActivity() throws Exception {
        host = new AppHost();
        host.write("DarkThemeStatus.txt", "true");
        host.write("HeadSetObserver.txt", "false");
        connect("Headset");
        // With the observer off, a connection starts nothing.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        host.write("HeadSetObserver.txt", "true");
        connect("Headset");
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(HeadSetConnectionActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is required because the start comes from a non-activity context.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        HeadSetConnectionActivity ask = Robolectric.buildActivity(HeadSetConnectionActivity.class, open).setup().get();
        assertTrue(ask.findViewById(R.id.btOpenFileNext).isShown());
        // No card is built while overlays are not allowed.
        assertNull(ShadowDialog.getLatestDialog());

        // Granted in the system's screen: back from it, the card's service starts.
        ask.findViewById(R.id.btOpenFileNext).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        // Even with RESULT_CANCELED the now-granted permission starts the card's service, so the
        // check goes by the permission, not the result code.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(BTHeadSetConnectionService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void afterBootTheAlwaysOnObserverStartsWhenSet() throws Exception {
        host = new AppHost();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        // With no always-on flag written, boot starts no observer.
        assertFalse(host.services.containsKey(headSetObserverService.class));

        host.write("HeadSetObserverAlways.txt", "true");
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        // With the flag "true", boot starts the observer in the foreground on the searching
        // channel.
        assertFalse(observer().isForegroundStopped());
        assertEquals("com.telsalor.player.searching", observer().getLastForegroundNotification().getChannelId());
    }
}
