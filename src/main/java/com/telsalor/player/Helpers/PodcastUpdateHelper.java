/*
 * Scans the Following folder on a background task, building one PodcastSubscribeHelper per
 * subscription folder, sorting them and loading played episodes; the results reach the listener on
 * the main thread. Two boolean results report whether folders with two fixed ids exist. The task
 * is created in the constructor and an AsyncTask may be executed only once, so each instance
 * supports a single run.
 */
package com.telsalor.player.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.telsalor.player.Objects.PodcastEpisodeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PodcastUpdateHelper {
    private PodcastUpdateBackgroundTask backgroundTask;
    private OnCompletionListener listener;

    public interface OnCompletionListener{
        void onComplete(List<PodcastSubscribeHelper> Channellist,
                        List<PodcastEpisodeObject> podcastPlayingEpisodes,
                        Boolean followingFodaCaustica, Boolean followingBarba);
    }

    public PodcastUpdateHelper(Context c){
        backgroundTask = new PodcastUpdateBackgroundTask(c);
    }

    /**
     * Stores the listener before execute, so onPostExecute, which calls it, finds it set.
     */
    public void run(OnCompletionListener listener){
        this.listener = listener;
        backgroundTask.execute();
    }

    private class PodcastUpdateBackgroundTask extends AsyncTask<String, Void, String> {
        private List<PodcastSubscribeHelper> Channellist;
        private List<PodcastEpisodeObject> podcastPlayingEpisodes;
        private Boolean followingFodaCaustica = false;
        private Boolean followingBarba = false;
        private Context context;

        public PodcastUpdateBackgroundTask(Context c){
            this.context = c;
        }

        @Override
        protected String doInBackground(String... strings) {
            Channellist = new ArrayList<>();
            String followingPath = context.getApplicationContext().getFilesDir() + "/Following";
            final File followingDir = new File(followingPath);
            // listFiles returns null when the folder does not exist yet, leaving the list empty
            // and both flags false.
            if (followingDir.listFiles() != null) {
                for (int i = 0; i < followingDir.listFiles().length; i++) {
                    // Each folder name is used as an id; the constructor may rename the folder to
                    // match its stored RSS.
                    Channellist.add(new PodcastSubscribeHelper(context, followingDir.listFiles()[i].getName()));
                    if("httpsanchorfmsa7f7e0cpodcastrss".equals(followingDir.listFiles()[i].getName())){
                        followingFodaCaustica = true;
                    }
                    if("1450406851".equals(followingDir.listFiles()[i].getName())){
                        followingBarba = true;
                    }
                }
            }
            // Uses PodcastSubscribeHelper.compareTo: helpers with the new-episode flag come first,
            // then each group goes by name.
            Collections.sort(Channellist);
            podcastPlayingEpisodes = PodcastEpisodeHelper.getPlayedEpisodes(context);
            return "done";
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            listener.onComplete(Channellist, podcastPlayingEpisodes, followingFodaCaustica, followingBarba);
        }
    }
}
