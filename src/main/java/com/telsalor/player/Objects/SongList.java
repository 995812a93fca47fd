/*
 * Scans the device media store for music files and groups them by parent directory into Folder
 * entries and by artist name into Artist entries. LoadFolders queries path, album id, artist and
 * album, and skips paths under the podcast download folder and paths that match the ignored-folder
 * list. It wraps each kept row in the nested Song, which keeps only the parent directory, and
 * passes it to addSongToFolders and addSongToArtist, which add to an existing entry or create a
 * new one. After the scan the folders are sorted by name, and the listener's onComplete or
 * onNoSongs runs synchronously on the calling thread. Folder resolves its artwork lazily, from its
 * album ids or from stored artist data.
 */
package com.telsalor.player.Objects;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.telsalor.player.Helpers.ArtistDatahelper;
import com.telsalor.player.Helpers.FolderImageHelper;
import com.telsalor.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SongList {
    private List<Folder> Allfolders = new ArrayList<>();
    private List<Artist> Allartists = new ArrayList<>();
    private Context context;
    /**
     * Substring patterns read from Behavior_values; null means no folder filtering.
     */
    private String[] IgnoreFolder = null;
    private OnCompletionListener listener;

    public SongList(Context context) {
        this.context = context;
    }
        public void LoadFolders(OnCompletionListener onCompletionListener) {
            listener = onCompletionListener;
            // Any failure reading the setting turns filtering off instead of aborting the scan.
            try {
               IgnoreFolder = new Behavior_values(context).getIgnoredFolders();
            }catch (Exception e){ IgnoreFolder=null;}
            Uri MusicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.ALBUM
            };
            // Only rows flagged IS_MUSIC are returned, in the provider's default order.
            Cursor cursor = context.getContentResolver().query(MusicUri, projection, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows whose path contains the podcast download folder name are skipped
                        // entirely, before any ignore check.
                        File file = new File(
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)
                                ));
                        //Skip files from the podcast download folder
                        if(!file.getPath().contains("Infinity Player - Podcast/Following")){
                        //Skip files inside ignored folders
                        if (IgnoreFolder != null) {
                            boolean ignored = false;
                            int i = 0;
                            // Matching is by substring, so an entry "Music" also ignores
                            // "/sdcard/MusicOld/a.mp3"; the first match ends the loop.
                            while (i<IgnoreFolder.length){
                               if(file.getPath().contains(IgnoreFolder[i])){ignored=true;break;}
                               i++;
                            }
                            if(!ignored){
                                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                                String Artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                // Both null and the media store's "<unknown>" placeholder become
                                // the localised unknown string, so such songs group under one
                                // artist name.
                                if(album==null || album.equals("<unknown>")){
                                    album = context.getString(R.string.unknown);
                                }
                                if(Artist==null || Artist.equals("<unknown>")){
                                    Artist = context.getString(R.string.unknown);
                                }
                                // This Song is the private nested class, not the package's Song;
                                // it keeps only the parent directory, the album id and the tags.
                                Song song = new Song(
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",
                                        Artist,
                                        album);
                                addSongToFolders(song);
                                addSongToArtist(song);
                            }
                           }else{
                            // Without an ignore list, rows whose file no longer exists on disk are
                            // dropped.
                            if (file.exists()) {
                                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                                String Artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                if(album==null || album.equals("<unknown>")){
                                    album = context.getString(R.string.unknown);
                                }
                                if(Artist==null || Artist.equals("<unknown>")){
                                    Artist = context.getString(R.string.unknown);
                                }
                                Song song = new Song(
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)),
                                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)) + "",
                                        Artist,
                                        album);
                                addSongToFolders(song);
                                addSongToArtist(song);
                            }
                          }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // An empty result, including one where every row was filtered out, reports
                // onNoSongs and leaves the lists unsorted.
                if (Allfolders.size() < 1) {
                    onCompletionListener.onNoSongs();
                    return;
                }
                // Only folders are sorted; artists stay in the order they were first seen.
                Collections.sort(Allfolders);
                onCompletionListener.onComplete();
            } else {
                onCompletionListener.onNoSongs();
            }
        }

        /**
         * Linear search by exact parent path for each song. A Folder is created the first time a
         * path is seen, and creating it also reads its stored art reference.
         */
        private void addSongToFolders(Song song) {
            Boolean found = false;
            int i=0;
            while (i<Allfolders.size()){
                if(Allfolders.get(i).getFolderPath().equals(song.getFolderPath())){
                    found=true;
                    Allfolders.get(i).addSong(song);
                    break;
                }
                i++;
            }
            if(!found){
                Folder folder = new Folder(song.getFolderPath(),context);
                folder.addSong(song);
                Allfolders.add(folder);
            }
        }
        /**
         * Only the name is recorded: repeated names, including the unknown label, collapse into
         * one Artist, kept in first-seen order.
         */
        private void addSongToArtist(Song song) {
            Boolean found = false;
            int i=0;
            while (i<Allartists.size()){
                if(Allartists.get(i).getArtistName().equals(song.getArtist())){
                    found=true;
                    break;
                }
                i++;
            }
            if(!found){
                Artist artist = new Artist(song.getArtist());
                Allartists.add(artist);
            }
        }

        /**
         * size and get index into the folder list, which is sorted by name after a successful
         * load.
         */
        public int size() {
            return Allfolders.size();
        }
        public List<Artist> getArtists() {
            return Allartists;
        }

        public Folder get(int pos) {
            return Allfolders.get(pos);
        }

        /**
         * Appends without re-sorting, so the name order holds only until this is called.
         */
        public void add(Folder f) {
            Allfolders.add(f);
        }

        public interface OnCompletionListener{
            void onComplete();
            void onNoSongs();
        }

        /**
         * One directory of music: counts its songs and collects their album ids, which getArt uses
         * to pick a cover; folders order by name.
         */
        public static class Folder implements Comparable<Folder>{
            private File folderFile;
            /**
             * Placeholder kept by the no-argument constructor, which also leaves folderFile,
             * context and folderImageHelper null.
             */
            private String FolderName = "@#*(&#$(@$#@)@#)&*@)NHOY@HJ";
            private int SongCount=0;
            private ArrayList<String> albumsID = new ArrayList<>();
            private FolderImageHelper folderImageHelper;
            /**
             * Album id used for artwork; -1 means none is known.
             */
            private int art = -1;
            private Context context;
            /**
             * Set as soon as getArt tries a lookup, so the album-id scan runs at most once per
             * Folder.
             */
            private Boolean readed = false;
            private String ImgURL;
            public Folder() {}
            public Folder(String folderPath,Context c) {
                folderFile = new File(folderPath);
                FolderName = folderFile.getName();
                context = c;
                folderImageHelper = new FolderImageHelper(context,folderPath);
                // The art id starts from the helper's stored reference for this path; a negative
                // value lets getArt choose one.
                art = folderImageHelper.getAlbumReference();
            }
            public String getFolderName(){
                return FolderName;
            }
            public String getFolderPath(){
                return folderFile.getPath();
            }
            public int getSongCount(){
                return SongCount;
            }
            public void addSong(Song song){
                // An id is appended for every song, so duplicates are kept and the first song's
                // album comes first.
                albumsID.add(song.AlbumID);
                SongCount++;
            }
            /**
             * Looks up saved artist data under the folder's name and reads its "ImgURL" JSON
             * field. A found URL is cached in ImgURL; a missing record, bad JSON or an absent key
             * returns null without caching, so the next call tries again.
             */
            public String getArtFromWeb(){
                if(ImgURL == null){
                    ArtistDatahelper artistDatahelper = new ArtistDatahelper(context,FolderName);
                    if(artistDatahelper.exist()){
                        String data = artistDatahelper.getData();
                        try {
                            JSONObject object = new JSONObject(data);
                            ImgURL = object.get("ImgURL").toString();
                            return ImgURL;
                        }catch (Exception e){return null;}
                    }else return null;
                }else return ImgURL;
            }
            public Uri getArt(){
                Uri artUri = null;
                // This lazy branch runs only while no art id is known and no lookup has been
                // tried.
                if(art<0 && !readed){
                    readed = true;
                    try {
                        int i=0;
                        // Building the Uri does not fail for a numeric id, so the loop stops at
                        // the first id; a non-numeric id throws and the method returns null.
                        while (i<albumsID.size() && i<5){
                            artUri = ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"),
                                    Long.parseLong(albumsID.get(i)));
                            if(artUri !=null) break;
                            i++;
                        }
                        // With no album ids, i stays 0 and get(0) throws, so the catch returns
                        // null; otherwise the chosen id becomes art, e.g. "42" gives 42.
                        art = Integer.valueOf(albumsID.get(i)+"");
                        // Hands the chosen id to setAlbumReference, the counterpart of the
                        // getAlbumReference read in the constructor.
                        if(artUri !=null) folderImageHelper.setAlbumReference(art);
                        return artUri;
                    }catch (Exception e){return null;}
                }else {
                    // Later calls, and a Folder whose helper already had an id, rebuild the Uri
                    // from art; an art of -1 gives null.
                    try {if(art!=-1) return ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            art);else return null;}
                    catch (Exception ignored){return null;}
                }
            }
            /**
             * Clears only the helper's reference; this object's art and readed stay as they are.
             */
            public void forceUpdateImage(){
                folderImageHelper.setAlbumReference(-1);
            }
            @Override
            public int compareTo(SongList.Folder folder) {
                // Case-sensitive order: "Zed" sorts before "alpha" because uppercase letters have
                // lower code points.
                return getFolderName().compareTo(folder.getFolderName());
            }
        }
        /**
         * Used only during the scan; getFolderPath returns the parent directory, e.g.
         * "/sdcard/Music" for "/sdcard/Music/a.mp3".
         */
        private class Song{
            private String Path;
            private String Artist;
            private String Album;
            private String AlbumID;
            Song(String path,String albumID,String Artist,String Album){
                this.Album = Album;
                this.Artist = Artist;
                this.Path = new File(path).getParent();
                this.AlbumID = albumID;
            }
            public String getAlbumID(){
                return AlbumID;
            }
            public String getFolderPath(){
                return Path;
            }
            public  String getAlbum() {
                return Album;
            }
            public  String getArtist() {
                return Artist;
            }
        }
        public static class Artist implements Comparable<Artist>{
            /**
             * Placeholder kept only by the no-argument constructor.
             */
            private String ArtistName = "@#*(&#$(@$#@)@#)&*@)NHOY@HJ";

            public Artist(String name){
                ArtistName = name;
            }
            public Artist(){}
            public  String getArtistName() {
                return ArtistName;
            }

            @Override
            public int compareTo(Artist artist) {
                // Case-sensitive comparison, as for folders.
                return getArtistName().compareTo(artist.getArtistName());
            }
        }
    }
