package com.telsalor.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.telsalor.player.Services.HeadSet_Observer.BTHeadSetConnectionService;
import com.telsalor.player.Services.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, what a device gives the app: storage access, the
 * app's own services created and bound (Robolectric creates none on bindService) and started
 * intents delivered to them, the running-services list, a media store over real audio files, and
 * their durations known to ShadowMediaPlayer. All the rest is the app's own code.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static SQLiteDatabase media;
    private Process standIn;

    static {
        // Android's URLConnection.getContent hands back the stream; the JVM's turns images into AWT sources.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection c) throws IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    public AppHost() {
        this(true);
    }

    public AppHost(boolean storageGranted) {
        if (storageGranted)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bind(MediaPlayerService.class);
        bind(BTHeadSetConnectionService.class);
        media = SQLiteDatabase.create(null);
        media.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, album_key TEXT, duration INTEGER, is_music INTEGER, date_added INTEGER)");
        Robolectric.setupContentProvider(MediaStore.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                durationOf(ReflectionHelpers.getField(source, "dataSource")), 0));
        // The search service is on this machine: nothing answers here until standIn() runs.
        try {
            write("SearchService.txt", "http://127.0.0.1:1");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MediaPlayerService player() {
        return (MediaPlayerService) services.get(MediaPlayerService.class).get();
    }

    private void bind(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = service(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), controller.get().onBind(intent));
    }

    private ServiceController<? extends Service> service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
        }
        return controller;
    }

    /** Registers every file under folder in the media store: album = its folder, "Artist - Title.ext" names. */
    public List<File> music(File folder) {
        List<File> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    found.addAll(music(f));
                    continue;
                }
                String name = f.getName().replaceFirst("\\.[^.]*$", "");
                String[] parts = name.split(" - ", 2);
                String album = f.getParentFile().getName();
                Cursor c = media.rawQuery("SELECT album_id FROM audio WHERE album = ?", new String[]{album});
                long albumId = c.moveToFirst() ? c.getLong(0) : album.hashCode() & 0xffff;
                c.close();
                ContentValues row = new ContentValues();
                row.put("_data", f.getPath());
                row.put("title", parts.length > 1 ? parts[1] : name);
                row.put("artist", parts.length > 1 ? parts[0] : "<unknown>");
                row.put("album", album);
                row.put("album_id", albumId);
                row.put("album_key", album.toLowerCase());
                row.put("duration", durationOf(f.getPath()));
                row.put("is_music", 1);
                row.put("date_added", f.lastModified() / 1000);
                media.insert("audio", null, row);
                found.add(f);
            }
        return found;
    }

    /** Writes a silent 8 kHz mono WAV file of the given length under external storage. */
    public File song(String path, int seconds) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        int data = seconds * 8000;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            out.write(le(36 + data, 4));
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0});
            out.write(le(8000, 4));
            out.write(le(8000, 4));
            out.write(new byte[]{1, 0, 8, 0, 'd', 'a', 't', 'a'});
            out.write(le(data, 4));
            out.write(new byte[data]);
        }
        // One fixed date for every song, so that the media store's newest-first order does not
        // depend on whether the writes straddle a second.
        f.setLastModified(1_700_000_000_000L);
        return f;
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /** WAV: from its header; another local file: its size at 128 kbit/s; a stream: one minute. */
    static int durationOf(String source) {
        File f = new File(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
        if (!f.isFile()) return 60000;
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            byte[] h = new byte[44];
            r.readFully(h);
            if (new String(h, 0, 4).equals("RIFF")) {
                int rate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
                return (int) ((f.length() - 44) * 1000 / rate);
            }
        } catch (IOException ignored) {
        }
        return (int) (f.length() * 8 / 128);
    }

    /** The text of one of the app's files (its settings). */
    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    public void write(String name, String text) throws IOException {
        Files.write(new File(app.getFilesDir(), name).toPath(), text.getBytes());
    }

    /** Runs what is due on the main thread and hands started services their intents, until nothing is left. */
    public void idle() {
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            more = started != null;
            if (more && started.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    service(type).withIntent(started).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> c : services.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c.get().getClass());
            info.foreground = !shadowOf(c.get()).isForegroundStopped() && shadowOf(c.get()).getLastForegroundNotification() != null;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Idles the main thread, letting other threads (timers, downloads) run, until done says so or ms pass. */
    public boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Creates, starts and resumes the activity started last (from started it), as the system would; older starts are dropped. */
    @SuppressWarnings("unchecked")
    public <A extends Activity> ActivityController<A> follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        shadowOf(app).clearNextStartedActivities();
        try {
            Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(type, next).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts stubs/SearchStandIn.java on a free port and points the app's search service setting at it. */
    public String standIn() throws IOException {
        standIn = new ProcessBuilder("java", "stubs/SearchStandIn.java", "0").redirectErrorStream(true).start();
        String base = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        write("SearchService.txt", base);
        return base;
    }

    public void stop() {
        if (standIn != null) standIn.destroy();
    }

    /** Saves what the activity's window shows as a PNG (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A device's MediaStore.Images.Media, in place of Robolectric's, which returns a blank image where there is no art. */
    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
    }

    /** Android's media store, over the rows music() registered. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!uri.getPath().startsWith("/external/audio/media")) return null;
            return media.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
