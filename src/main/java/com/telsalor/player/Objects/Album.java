/*
 * Groups songs under a MediaStore album ID and name, and derives the album art content URI from
 * that ID.
 */
package com.telsalor.player.Objects;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Album{
    private Context context;
    private String albumName;
    private String albumID;
    private List<Song> songs = new ArrayList<>();

    public Album (){
        // This constructor leaves albumID null, so getId and getArtUri throw NumberFormatException
        // on such an album.
        albumName = "@#*(&#$(@$#@)@#)&*@)NHOY@HJ";
    }

    public Album (Context context,String ID,String name){
        this.context = context;
        albumID = ID;
        albumName = name;
    }

    public void addSong(Song song){
        songs.add(song);
    }

    public String getName(){
        return albumName;
    }

    public Long getId(){ return Long.parseLong(albumID);}
    public String getAlbumID(){return albumID;}

    public Uri getArtUri(){
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumID));
    }

    public int getSongsCont(){ return songs.size();}

    /**
     * Returns the live list, so sortSongs and any caller changes act on the same songs.
     */
    public List<Song> getSongs(){ return songs; }

    public void sortSongs(){
        Collections.sort(songs);
    }

}
