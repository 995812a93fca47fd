/*
 * Client-side handle on MediaPlayerService: the binding constructor binds the service, stores the
 * instance when the connection arrives and then notifies OnConnectedListener. Most methods forward
 * straight to the stored instance and need that connection first; a few check isConnected or null
 * and fall back instead. disconect unbinds, optionally removing chosen listeners first, and the
 * static RunningInForeground checks whether a service class is running in the foreground.
 */
package com.telsalor.player.Services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telsalor.player.Objects.Eq_values;
import com.telsalor.player.Objects.Song;

import java.util.List;

public class ServiceManager {

    public interface OnConnectedListener{public void connected();}

    private MediaPlayerService mediaPlayerService = null;
    private boolean isConnected = false;
    private Context context;
    private OnConnectedListener listener;

    /**
     * Binds nothing and leaves context and service null; only the static helper, gotPlay and the
     * null-checked methods make sense here, which report serviceIsDown true, isPodCast false,
     * isCurrentSongNull true and mustPlay false.
     */
    public ServiceManager(){}

    public ServiceManager(Context context, OnConnectedListener listener)
    {
        this.listener = listener;
        this.context = context;

        Intent playerIntent = new Intent(context, MediaPlayerService.class);
        context.bindService(playerIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected(){
        return isConnected;
    }
    /**
     * Replaces the listener and, if the connection already exists, calls it at once so a late
     * caller still sees it; otherwise onServiceConnected calls it later.
     */
    public void setConnectionListenner(OnConnectedListener listener){
        this.listener = listener;
        if(isConnected){
            listener.connected();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be MediaPlayerService.LocalBinder, which hands back the instance
        // directly.
        MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
        mediaPlayerService = binder.getInstance();
        isConnected = true;
        listener.connected();}

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mediaPlayerService = null;
            isConnected = false;
        } };

    /**
     * Scans every running service entry for an exact class-name match and answers true only if
     * that entry is in the foreground; a match running only in the background gives false.
     */
    public static boolean RunningInForeground(Context context, Class<?> cls){

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for(ActivityManager.RunningServiceInfo info : services) {
            if(cls.getName().equals(info.service.getClassName()))
            {
                if(info.foreground)
                 return true;
            }
        }

        return false;}


    public void disconect(){
        context.unbindService(mConnection);
    }

    /**
     * Listeners are removed only while the instance is still stored; each flag picks one, and
     * unbinding follows either way.
     */
    public void disconect(Boolean disableListennerMiniPlayer, boolean disableListennerSongActivity,
                          boolean disableListennerMainActivity, boolean disableListennerFullscreen){

        if(mediaPlayerService != null){

            if(disableListennerMiniPlayer) mediaPlayerService.removePlayerListenner();
            if(disableListennerFullscreen) mediaPlayerService.removePlayerListennerfullscreen();
            if(disableListennerSongActivity) mediaPlayerService.removeChangeListenerSongList();
            if(disableListennerMainActivity) mediaPlayerService.removeChangeListenerMainActivity();
        }

        context.unbindService(mConnection);
    }

    /**
     * Uses the passed context, not the stored one, so it works on any instance.
     */
    public boolean gotPlay(Context context){
        return RunningInForeground(context, MediaPlayerService.class);
    }

    public void addToPlaylist(List<Song> playlist){
        mediaPlayerService.addToPlaylist(playlist);
    }

    public void newPlayList(Song selectedSong, List<Song> playlist)
    {
        mediaPlayerService.playNewPlaylist(selectedSong, playlist);
    }

    public void newPlaylistShuffle(Song selectedSong, List<Song> playlist)
    {
        mediaPlayerService.playNewPlaylistShuffle(selectedSong, playlist);
    }

    /**
     * When not connected the listener is dropped without error, so register it from the connected
     * callback.
     */
    public void setOnChangeSongListenerMainActivity(MediaPlayerService.OnSongChangeListener onSongChangeListener){

        if(isConnected)
        {
            mediaPlayerService.setOnChangeSongListennerMainActivity(onSongChangeListener);
        }
    }

    public void setOnChangeSongListenerSongActivity(MediaPlayerService.OnSongChangeListener onSongChangeListener){

        if(isConnected)
        {
            mediaPlayerService.setOnChangeSongListennerSongList(onSongChangeListener);
        }
    }

    public void setOnChangeSongPlayerListener(MediaPlayerService.OnSongChangePlayerListener onSongChangePlayerListener){
        if(isConnected)
        {mediaPlayerService.setOnChangeSongPlayerListenner(onSongChangePlayerListener);}
    }
    public void setOnChangeSongPlayerListener_fullscreen(MediaPlayerService.OnSongChangePlayerListener onSongChangePlayerListener){
        if(isConnected)
        {mediaPlayerService.setOnChangeSongPlayerListennerfullscreen(onSongChangePlayerListener);}
    }

    /**
     * These forwarders dereference the instance without a check, so call them only after
     * connecting.
     */
    public List<Song> getPlayList(){return mediaPlayerService.getPlaylist();}

    public int getCurrentPosition(){return mediaPlayerService.getCurrentPosition();}

    public void removeFromPlaylist(int position){mediaPlayerService.removeFromPlaylist(position);}

    public void MoveOnPlaylist(int oldPosition, int newPosition){mediaPlayerService.MoveOnPlaylist(oldPosition,newPosition);}

    public boolean isPlayerNull(){
        return mediaPlayerService.isPlayerNull();
    }

    public boolean isPlaying(){
       return mediaPlayerService.isPlaying();
    }

    /**
     * Reports false rather than throwing when there is no service instance.
     */
    public boolean isPodCast(){
        if(serviceIsDown()){return false;}

        return mediaPlayerService.isPodcast();
    }

    /**
     * With no service instance the song counts as null.
     */
    public boolean isCurrentSongNull(){
        if(serviceIsDown()){return true;}

        return mediaPlayerService.getCurrentSong() == null;
    }

    public boolean serviceIsDown(){
        return mediaPlayerService == null;
    }

    public boolean isShuffle()
    {
        return mediaPlayerService.isShuffle();
    }

    public boolean isCycling()
    {
        return mediaPlayerService.isCycling();
    }

    public boolean mustPlay()
    {
        // Gives false without an instance, and setMustPlay below is skipped then.
        return mediaPlayerService != null ? mediaPlayerService.mustPlay() : false;
    }

    public void setMustPlay(boolean mustPlay)
    {
        if(mediaPlayerService != null){
            mediaPlayerService.setMustPlay(mustPlay);
        }
    }

    public void seekTo(int Position){
        mediaPlayerService.seekTo(Position);
    }

    public int getCurrentTime(){return mediaPlayerService.getCurrentProgress();}

    /**
     * Formats the playback position as m:ss, or h:mm:ss from one hour up; minutes are padded only
     * when an hour part is present. For 3,725,000 ms the hour is 1, minutes 62 % 60 = 2 and
     * seconds 3725 % 60 = 5, giving "1:02:05"; for 65,000 ms it gives "1:05".
     */
    public String getCurrentTimeMask(){

        // One reading, so the branches and the fields all come from the same moment.
        int progress = mediaPlayerService.getCurrentProgress();
        String current;
        String Hour = "";
        // The hour part appears only from 3,600,000 ms upward.
        if(((progress / 3600000)) >= 1){
            Hour = ((progress / 3600000))+":";}

        // Seconds below 10 get a leading 0 after the colon.
        if(((progress / 1000) % 60) < 10){
            if(!Hour.equals("")) {
                if( (progress / 60000) % 60 < 10){
                    current = Hour + 0 + (progress / 60000) % 60 + ":0" + ((progress / 1000) % 60);
                }else {current = Hour + (progress / 60000) % 60 + ":0" + ((progress / 1000) % 60);}
            }else {current = Hour + (progress / 60000) % 60 + ":0" + ((progress / 1000) % 60);}
        }else {
            if(!Hour.equals("")) {
                if( (progress / 60000) % 60 < 10){
                    current = Hour + 0 + (progress / 60000) % 60 + ":" + ((progress / 1000) % 60);
                }else {current = Hour + (progress / 60000) % 60 + ":" + ((progress / 1000) % 60);}
            } else {
                current = Hour + (progress / 60000) % 60 + ":" + ((progress / 1000) % 60);}
        }
        return current;
    }

    /**
     * Throws when there is no current song; isCurrentSongNull checks that beforehand.
     */
    public String getCurrentUrl(){return mediaPlayerService.getCurrentSong().getUrl();}

    public String getCurrentTitle(){return mediaPlayerService.getCurrentSong().getName();}

    public void playSong(int position){mediaPlayerService.playSong(position);}

    public void playSong(Song song){mediaPlayerService.playSong(song);}

    public void play() {mediaPlayerService.externalPlay();}

    public void nxt() {mediaPlayerService.externalNext();}

    public void prv() {mediaPlayerService.externalPrv();}

    public void realPrv() {mediaPlayerService.externalRealPrv();}

    public void setShuffle(Boolean shuffle){mediaPlayerService.setShuffle(shuffle);}

    public void setCycle(Boolean cycle){mediaPlayerService.setCycle(cycle);}

    public void setOnPodcastLoadListener(MediaPlayerService.OnPodcastLoadListener onPodcastLoadListener){
        mediaPlayerService.setOnPodcastLoadListenner(onPodcastLoadListener);
    }

    public void playerPodcastCancel(){mediaPlayerService.playerPodcastCancel();}

    public Eq_values getEq_values(){
        return mediaPlayerService.getEq_values();
    }

    public void applayEqualizer(){
        // The equalizer is applied only while a player exists.
        if(!mediaPlayerService.isPlayerNull())
            mediaPlayerService.setEqualizer();
    }

    /**
     * Sets the equalizer's enabled state and re-applies it; with no equalizer object nothing
     * happens.
     */
    public void setEqualizerEnable(boolean enable)
    {
        if(mediaPlayerService.getEqualizer() != null)
        {
            mediaPlayerService.getEqualizer().setEnabled(enable);
            applayEqualizer();
        }
    }
}
