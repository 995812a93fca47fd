/*
 * Loads the device's music tracks from MediaStore into Song objects and reports them to a listener
 * before the load method returns. Both loaders apply one filter: rows flagged as music whose file
 * still exists, outside the podcast following folder and outside every ignored folder.
 * LoadLastSongs asks for newest-added first and LoadAllSongs takes provider order; both then sort
 * by Song's own ordering and pass onComplete the same list that getAllSongs returns afterward. An
 * empty result or a null cursor goes to onNoSongs.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllSongs {
    private Context context;
    private List<Song> songs = new ArrayList<>();
    /**
     * Kept from the latest load call and invoked synchronously at its end.
     */
    private OnCompletionListener listener;
    /**
     * Path substrings to exclude, read again on each load; null turns the ignore filter off, which
     * also happens when reading the setting throws.
     */
    private String[] IgnoreFolder;

    public AllSongs(Context context){
        this.context = context;
    }

    public List<Song> getAllSongs(){ return songs; }

    public void LoadLastSongs(OnCompletionListener listener){
        this.listener = listener;

        // A new list on each load, so a list handed to an earlier onComplete is not refilled by
        // this one.
        songs = new ArrayList<>();

        try{
            IgnoreFolder = new Behavior_values(context).getIgnoredFolders();
        }catch (Exception e){
            IgnoreFolder = null;
        }


        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.AudioColumns.ALBUM_KEY, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.ALBUM_ID };
        // Only rows with IS_MUSIC=1 come back, newest DATE_ADDED first; a null cursor is handled
        // below.
        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.AudioColumns.IS_MUSIC+"=1", null, android.provider.MediaStore.Audio.Media.DATE_ADDED+" DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // DATA holds the file path; new File throws NullPointerException if a row has
                    // no path.
                    File f = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));

                    // Tracks under the podcast following folder are left out here; the test is a
                    // plain substring match on the path.
                    if (!f.getPath().contains("Infinity Player - Podcast/Following")) {
                        // Rows whose file no longer exists on disk are skipped.
                        if (f.exists()) {
                            if (IgnoreFolder != null) {
                                boolean ignored = false;
                                int i = 0;
                                // Stops at the first matching entry; matching is by substring, so
                                // an entry "Music" also excludes "/sdcard/MusicOld/a.mp3".
                                while (i < IgnoreFolder.length && !ignored) {
                                    if (f.getPath().contains(IgnoreFolder[i]))
                                        ignored = true;
                                    i++;
                                }

                                if (!ignored) {
                                    Song song = new Song(context,
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)),
                                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",
                                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));

                                    songs.add(song);
                                }
                            } else {

                                Song song = new Song(context,
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)),
                                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",
                                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));

                                songs.add(song);
                            }
                        }
                    }
                    // Reached for every row, kept or skipped, so the loop always advances.
                    cursor.moveToNext();
                }

            }
            // The cursor is closed before any callback runs.
            cursor.close();

            // The listener runs on the caller's thread, and songs still refers to this list
            // afterward.
            if (songs.size() < 1) {
                listener.onNoSongs();
            } else {
                // Collections.sort is stable, so songs that compare equal keep their newest-first
                // query order.
                Collections.sort(songs);
                listener.onComplete(songs);
            }
        }else{
            // A null cursor is reported the same way as finding no songs.
            listener.onNoSongs();
        }
    }

    public void LoadAllSongs(OnCompletionListener listener){
        this.listener = listener;

        songs = new ArrayList<>();

        try{
            IgnoreFolder = new Behavior_values(context).getIgnoredFolders();
        }catch (Exception e){
            IgnoreFolder = null;
        }


        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Audio.AudioColumns.ALBUM_KEY,MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.ALBUM_ID };
        // No sort order is passed, so rows come in the provider's default order until the sort
        // below.
        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.AudioColumns.IS_MUSIC+"=1", null,null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    File f = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));

                    if (!f.getPath().contains("Infinity Player - Podcast/Following")) {
                        if (f.exists()) {
                            if (IgnoreFolder != null) {
                                boolean ignored = false;
                                int i = 0;
                                while (i < IgnoreFolder.length && !ignored) {
                                    if (f.getPath().contains(IgnoreFolder[i]))
                                        ignored = true;
                                    i++;
                                }

                                if (!ignored) {
                                    Song song = new Song(context,
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)),
                                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)),
                                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",
                                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));

                                    songs.add(song);
                                }
                            } else {

                                Song song = new Song(context,
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_KEY)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)),
                                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));

                                songs.add(song);                            }
                        }
                    }
                    cursor.moveToNext();
                }

            }
            cursor.close();

            if (songs.size() < 1) {
                listener.onNoSongs();
            } else {
                // Songs that compare equal keep the provider order, because Collections.sort is
                // stable.
                Collections.sort(songs);
                listener.onComplete(songs);
            }
        }else{
            listener.onNoSongs();
        }
    }

    /**
     * Callbacks for both loaders: onComplete gets a non-empty sorted list, otherwise onNoSongs,
     * always on the calling thread.
     */
    public interface OnCompletionListener{
        public void onComplete(List<Song> songs);
        public void onNoSongs();
        public void onNoAlbumFound();
    }
}
