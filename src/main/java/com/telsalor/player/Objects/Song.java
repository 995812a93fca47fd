/*
 * Holds one playable track, built either from a local media-store row (path, title, artist, album,
 * album id, duration and a sort key) or from a PodcastEpisodeObject, whose URL or downloaded file
 * path becomes the playable path. Getters expose the fields. getUri and getMusic turn the path
 * into a Uri or File, getAlbumArtImg builds a media-store album-art Uri from the album id, and
 * getDurationMask formats the millisecond duration as text. getBitmapFromURL stores a listener in
 * a field and starts a background task that downloads the podcast image and hands the bitmap to
 * that listener when it completes.
 */
package com.telsalor.player.Objects;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class Song implements Comparable<Song> {
    private String path;
    private String albumId;
    private String name;
    private String album;
    private String artist;
    private String defaut_order;
    private int duration;
    private boolean isPodcast=false;
    private boolean isDownloaded = false;
    private String PodCastID,PodCastEpisodeID,PodCastName,PodCastImage,PodCastEpisodeDescription,Rss;
    private Date PodcastEpisodeDate;
    private Context context;
    public Song(final Context context,String Defaut_Order, String path,String title,String Artist,String Album,String albumId,int dur) {
        name = title;
        artist = Artist;
        defaut_order = Defaut_Order;
        album = Album;
        this.albumId = albumId;
        this.duration = dur;
        // java.io.File normalises the separators, so a value like "/a//b/" is stored as "/a/b".
        this.path = new File(path).getPath();
        this.context = context;
    }

    public Song(PodcastEpisodeObject podcastEpisode) {
        isPodcast = true;
        name = podcastEpisode.getTitle();
        artist = podcastEpisode.getPodcastName();
        album = podcastEpisode.getAuthor();
        path = podcastEpisode.getUrl();
        // The fixed id "000" parses to 0 in getAlbumArtImg.
        albumId = "000";
        PodCastName = podcastEpisode.getPodcastName();
        PodCastImage = podcastEpisode.getImage();
        PodCastID = podcastEpisode.getPodcastId();
        PodCastEpisodeID = podcastEpisode.getEpisodeID();
        PodcastEpisodeDate = podcastEpisode.getDate();
        PodCastEpisodeDescription = podcastEpisode.getDescription();
        isDownloaded = podcastEpisode.isDownloaded();
        // A streamed episode keeps the remote URL as its path; a downloaded one is played from its
        // local file instead.
        if(isDownloaded){
            this.path = podcastEpisode.getPath();
        }
        this.Rss = podcastEpisode.getRss();
    }

    @Override
    public int compareTo(Song song) {
        // The default-order key is used only when both songs have one; podcast songs never set it,
        // so they fall back to case-sensitive title order.
        if(defaut_order!=null && song.getDefaut_order()!=null) return defaut_order.compareTo(song.getDefaut_order());
        else return name.compareTo(song.getName());
    }

    public String getRss() {
        return Rss;
    }

    public Date getPodcastEpisodeDate(){
        return PodcastEpisodeDate;
    }

    public String getPodCastID() {
        return PodCastID;
    }

    public String getPodCastEpisodeID() {
        return PodCastEpisodeID;
    }

    public String getImageURL() {
        return PodCastImage;
    }

    public String getPodCastEpisodeDescription(){
        return PodCastEpisodeDescription;
    }

    public String getPodCastName() {
        return PodCastName;
    }

    public void setDuration(int duration){
        this.duration=duration;
    }

    public boolean isPodcast() {
        return isPodcast;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void getBitmapFromURL(OnImageLoadListener onImageLoadListener){
        // The task reads this field only when it finishes, so the listener set by the most recent
        // call receives each result.
        this.onImageLoadListener = onImageLoadListener;
        new AsyncTaskLoadImage().execute(getImageURL());
    }

    public String getDefaut_order() {
        return defaut_order;
    }
    public String getAlbumID() {
        return albumId;
    }

    public String getPath() {
        return path;
    }
    public String getAlbumName() {
        return album;
    }

    public String getAlbum() {
        return album;
    }

    public String getName() {
        return name;
    }
    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Builds m:ss, or h:mm:ss from one hour up, with seconds always two digits and minutes padded
     * only after an hour: 125000 ms gives seconds 5 and "2:05", while 3725000 ms gives hour "1:",
     * minutes 62%60=2 and "1:02:05".
     */
    public String getDurationMask(){
        long seconds = (duration / 1000)%60;
        String hour ="";
        if(duration/3600000 >= 1){
            hour = (duration/3600000) + ":";
        }
        // The first else belongs to the inner hour test and the second to seconds<10, so the outer
        // split only decides whether a 0 goes before the seconds.
        if(seconds<10) if(hour.equals("")){
            hour= hour+(duration/60000)%60+":0"+seconds;
        }else {
            if((duration/60000)%60 < 10) hour=hour+"0"+(duration/60000)%60+":0"+seconds;
            else hour=hour+(duration/60000)%60+":0"+seconds;
        }
        else {
            if(hour.equals("")){
                hour= hour+(duration/60000)%60+":"+seconds;
            }else {
                if((duration/60000)%60 < 10) hour=hour+"0"+(duration/60000)%60+":"+seconds;
                else hour=hour+(duration/60000)%60+":"+seconds;
            }
        }
        return hour;
    }

    public File getMusic(){
        return new File(path);
    }

    public Uri getAlbumArtImg(){
        try {
            // A non-numeric or null album id makes parseLong throw, and the method then returns
            // null.
            return ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    Long.parseLong(getAlbumID()));
        }catch (Exception ignored){ return null;}
    }

    public Uri getUri(){
        // For a streamed podcast this parses an http URL; otherwise it parses a local file path.
        return Uri.parse(getPath());
    }

    //Loads the podcast image from its URL in the background
    class AsyncTaskLoadImage  extends AsyncTask<String, String, Bitmap>
    {
        private final static String TAG = "AsyncTaskLoadImage";


        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap bitmap = null;
            try
            {
                URL url = new URL(params[0]);
                // The URL content is cast to an InputStream and decoded; an IOException leaves
                // bitmap null.
                bitmap = BitmapFactory.decodeStream((InputStream)url.getContent());
            }
            catch (IOException e)
            {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
           // AsyncTask delivers this on the main thread, and the result, possibly null, is always
           // passed to onLoad.
           onImageLoadListener.onLoad(bitmap);
        }
    }

    private OnImageLoadListener onImageLoadListener;
    public interface  OnImageLoadListener{
        void onLoad(Bitmap bitmap);
        void onError();
    }

}
