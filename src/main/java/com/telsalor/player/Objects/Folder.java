/*
 * Builds albums from MediaStore audio rows, either for songs directly inside one folder or for
 * songs whose artist field matches a name. Each load resets the album list and reloads ignored
 * folder paths through Behavior_values. It then drops rows whose file is missing, lies under the
 * podcast following path or contains an ignored path, and groups the rest into Album objects by
 * album id. Results reach the OnCompletionListener before the load returns: onNoAlbumFound when
 * nothing survived, otherwise onComplete after each album sorts its songs. songCount is not reset
 * by a load, so it adds up across loads on one instance.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Folder {

    /**
     * Albums appear in the order their first song is met, which follows the query's album-name
     * sort.
     */
    private List<Album> allAlbums = new ArrayList<>();
    private File folderFile;
    private OnCompletionListener listener;
    /**
     * Incremented once per added song and never reset.
     */
    private int songCount=0;
    private Context context;
    /**
     * Starts as the folder's name; setArtistAsFolderName replaces it for artist views.
     */
    private String FolderName;
    private String[] IgnoreFolder;

    public Folder(Context c){
        context =c;
    }

    public Folder(Context c,String FolderPath){
        folderFile = new File(FolderPath);
        context =c;
        FolderName=folderFile.getName();
    }

    public void setArtistAsFolderName(String artist){
        FolderName=artist;
    }

    public String getFolderName(){
        return FolderName;
    }

    /**
     * True only for instances built with the context-only constructor, which leaves folderFile
     * null.
     */
    public boolean isArtist(){
        if(folderFile==null)
            return true;
        else
            return false;
    }

    /**
     * Needs the path constructor; with folderFile null this throws NullPointerException.
     */
    public boolean exist(){
        return folderFile.exists();
    }

    public void LoadSongsFromFolder(String path, OnCompletionListener onCompletionListener){
        listener = onCompletionListener;
        allAlbums=new ArrayList<>();

        try{
            Behavior_values bv=new Behavior_values(context);
            // Null when no folders are hidden or reading failed; then no path filtering is done.
            IgnoreFolder=bv.getIgnoredFolders();
        }catch (Exception e){
            IgnoreFolder=null;
        }

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media.ALBUM_KEY,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };


        // For path "/sdcard/Music", the first pattern matches anything below it and the second
        // anything in a subfolder, so LIKE with NOT LIKE keeps only direct children; "%" or "_"
        // inside path also act as wildcards.
        String DirectoryQuery1 ="%"+path+"/%";
        String DirectoryQuery2 ="%"+path+"/%/%";

        final String[] selectionArgs = new String[] {
                DirectoryQuery1,
                DirectoryQuery2
        };

        // Only files directly inside the folder, not in its subfolders
        String selection =
                MediaStore.Audio.Media.DATA + " LIKE ? AND "
                         + MediaStore.Audio.Media.DATA + " NOT LIKE ? ";

        Cursor musicCursor=context.getContentResolver().query(musicUri, projection, selection,selectionArgs, MediaStore.Audio.Albums.ALBUM);

        if(musicCursor.moveToFirst()){

            while(!musicCursor.isAfterLast()){
                File f=new File(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

                // Songs under the podcast following folder are never listed as music.
                if(!f.getPath().contains("Infinity Player - Podcast/Following")) {
                    if (f.exists()) {
                        boolean ignore = false;

                        if (IgnoreFolder != null) {
                            for (int a = 0; a < IgnoreFolder.length; a++) {
                                // Substring match: hiding "/sdcard/Music/Rock" also hides files
                                // under "/sdcard/Music/Rock2".
                                if (f.getPath().contains(IgnoreFolder[a])) {
                                    ignore = true;
                                    break;
                                }
                            }

                            if (!ignore) {
                                Song newS = new Song(context, musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                        musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) + "",
                                        musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                                addSongToAlbum(newS);
                            }
                        } else {
                            Song newS = new Song(context, musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                    musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) + "",
                                    musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                            addSongToAlbum(newS);
                        }
                    }
                }

                musicCursor.moveToNext();
            }

        }
        musicCursor.close();

        // listener holds the same object as onCompletionListener, set at the start of this load.
        if(allAlbums.size()==0)
            listener.onNoAlbumFound();
        else{
            sortAlbumsSongs();
            onCompletionListener.onComplete(allAlbums);
        }
    }

    /**
     * Sorts songs within each album; the order of the albums is unchanged.
     */
    private void sortAlbumsSongs(){
        for(int a=0;a<allAlbums.size();a++){
            allAlbums.get(a).sortSongs();
        }
    }

    public void LoadSongsFromArtist(String artistName, OnCompletionListener onCompletionListener){
        listener = onCompletionListener;
        allAlbums=new ArrayList<>();


        try{
            Behavior_values bv=new Behavior_values(context);
            IgnoreFolder=bv.getIgnoredFolders();
        }catch (Exception e){
            IgnoreFolder=null;
        }

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Media.ALBUM_KEY,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };


        // The first pattern keeps any artist containing the name, e.g. "Queen" matches "Queen &
        // Friends"; the second drops artist values where the name is followed by "/" and a further
        // "/".
        String DirectoryQuery1 ="%"+artistName+"%";
        String DirectoryQuery2 ="%"+artistName+"/%/%";

        final String[] selectionArgs = new String[] {
                DirectoryQuery1,
                DirectoryQuery2
        };

        String selection =
                MediaStore.Audio.Media.ARTIST + " LIKE ? AND "
                        + MediaStore.Audio.Media.ARTIST + " NOT LIKE ? ";

        Cursor musicCursor=context.getContentResolver().query(musicUri, projection, selection,selectionArgs, MediaStore.Audio.Albums.ALBUM);

        if(musicCursor.moveToFirst()){

            while(!musicCursor.isAfterLast()){
                File f=new File(musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

                if(!f.getPath().contains("Infinity Player - Podcast/Following")) {
                    if (f.exists()) {
                        boolean ignore = false;

                        if (IgnoreFolder != null) {
                            for (int a = 0; a < IgnoreFolder.length; a++) {
                                if (f.getPath().contains(IgnoreFolder[a])) {
                                    ignore = true;
                                    break;
                                }
                            }

                            if (!ignore) {
                                Song newS = new Song(context, musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                        musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                        musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) + "",
                                        musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                                addSongToAlbum(newS);
                            }
                        } else {
                            Song newS = new Song(context, musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                    musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                    musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) + "",
                                    musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                            addSongToAlbum(newS);
                        }
                    }
                }

                musicCursor.moveToNext();
            }

        }
        musicCursor.close();

        if(allAlbums.size()==0)
            listener.onNoAlbumFound();
        else{
            sortAlbumsSongs();
            onCompletionListener.onComplete(allAlbums);
        }
    }

    public int getSongCount(){
        return songCount;
    }

    /**
     * Linear search by album id; the first song of a new id creates the Album with that song's
     * album name.
     */
    private void addSongToAlbum (Song s){
        Boolean found=false;
        songCount++;

        for(int a=0;a<allAlbums.size();a++){
            if(allAlbums.get(a).getAlbumID().equals(s.getAlbumID())){
                found=true;
                allAlbums.get(a).addSong(s);
                break;
            }
        }

        if(!found){
            Album alb=new Album(context,s.getAlbumID(),s.getAlbumName());
            alb.addSong(s);
            allAlbums.add(alb);
        }

    }

    /**
     * Called on the loading thread, exactly once per load: one of the two methods, never both.
     */
    public interface OnCompletionListener{

        void onComplete(List<Album> songList);

        void onNoAlbumFound();
    }
}
