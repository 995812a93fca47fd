/*
 * Stores one podcast episode's data as small files in a per-episode folder "Infinity Player -
 * Podcast/Following/<podCastID>/<episodeID>", which exists under two roots. Cover art and playback
 * position go under the app's private files directory (through context). Text metadata goes under
 * external storage, one text file per field, each written by a private saver and read back by a
 * matching public getter. The saveEpisode overloads write a batch of metadata at once, and the
 * static getPlayedEpisodes scans all episode folders to rebuild a sorted list. Save failures are
 * swallowed, and most getters fall back to an empty string, 0 or null.
 */
package com.telsalor.player.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import com.telsalor.player.Objects.PodcastEpisodeObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each instance is bound to one podcast/episode pair, and every path it builds is derived from
 * those two ids. No state beyond the ids and the context is read by the methods.
 */
public class PodcastEpisodeHelper {

    /**
     * Last path segment of both the private and the external episode folder.
     */
    private String episodeID;
    /**
     * Parent folder segment shared by all episodes of one podcast, and the value getId returns.
     */
    private String podCastID;
    private String Name;
    /**
     * Used only to resolve the private files directory. External paths come from Environment and
     * do not need it.
     */
    private Context context;
    private boolean NewEpisodeFlag = false;

    /**
     * Only stores the ids, so no folder is created until a save method runs createDirIfNotExists
     * or createDirIfNotExistsPrivate.
     */
    public PodcastEpisodeHelper(Context context, String podCastID, String episodeID) {
        this.episodeID = episodeID;
        this.podCastID = podCastID;
        this.context = context;
    }

    /**
     * Returns the podcast id, not the episode id.
     */
    public String getId() {
        return podCastID;
    }

    /**
     * Writes the bitmap as art.jpg in the private episode folder, creating the folder first if
     * needed. Any exception is swallowed, so a failed write leaves no art and getArt returns null.
     */
    public void storeArt(Bitmap b) {
        try {
            File dir = createDirIfNotExistsPrivate();
            // The old file is deleted because the stream below opens in append mode. Without the
            // delete, the new JPEG would be appended after the old bytes.
            new File(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/art.jpg").delete();
            FileOutputStream fOut = new FileOutputStream(dir + "/art.jpg", true);
            // Quality 100 is the highest JPEG quality setting.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the private art.jpg written by storeArt. It returns null when nothing was stored, and
     * BitmapFactory also returns null when the file cannot be decoded.
     */
    public Bitmap getArt() {
        if (new File(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/art.jpg").exists()) {
            return BitmapFactory.decodeFile(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/art.jpg");
        } else
            return null;

    }

    /**
     * Removes only the external episode folder with its metadata and any audio file. The private
     * art.jpg and Time.txt stay until deleteProgress or other code removes them.
     */
    public void deleteEpisode() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID);
        deleteRecursive(dir);
    }

    /**
     * Deletes depth-first because File.delete fails on a directory that still has children. Each
     * child is removed before its parent, and failed deletes are ignored.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Stores the position as plain decimal text in the private Time.txt. For example, 90500 is
     * written as the five characters "90500", which getEpisodProgress parses back.
     */
    public void saveEpisodeProgress(int Time) {
        String filepath;


        try {
            filepath = createDirIfNotExistsPrivate() + "/Time.txt";

            // Deleting first means the append-mode stream starts on an empty file, so only the
            // latest value is kept.
            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, true);
            outputStream.write((Time + "").getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public void deleteProgress() {
        // Removes Time.txt from the private directory, which keeps the art. The external metadata
        // folder is left alone.
        File Folder = new File(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID);
        if (Folder.exists()) {
            new File(Folder, "Time.txt").delete();
        }
    }

    /**
     * Joins all lines of Time.txt and parses them as an int.
     */
    public int getEpisodProgress() {
        String Time = "";


        try {
            String filepath = context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/Time.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Time = Time + strLine;
            }
            in.close();


        } catch (Exception e) {
            // A missing Time.txt, meaning never saved or removed by deleteProgress, reads as
            // position 0.
            return 0;
        }

        // The parse runs outside the try, so a file that exists but does not hold a decimal int
        // passes a NumberFormatException to the caller instead of returning 0.
        return Integer.parseInt(Time);
    }

    /**
     * Writes the shared metadata plus the given played date, but no URL or Rss file. A null
     * PlayedDate makes the date save fail inside its own catch after the old PlayedDate.txt was
     * already deleted.
     */
    public void saveEpisode(PodcastEpisodeObject episodeObject, String PodcastImage, String Ext, Date PlayedDate) {
        saveEpisodeTitle(episodeObject.getTitle());
        saveEpisodeDescription(episodeObject.getDescription());
        saveEpisodeImage(episodeObject.getImage());
        saveEpisodeAuthor(episodeObject.getAuthor());
        saveEpisodePodcast(episodeObject.getPodcastName());
        saveEpisodePodcastImage(PodcastImage);
        saveEpisodeExt(Ext);
        saveEpisodePlayedDate(PlayedDate);
    }

    /**
     * Writes the shared metadata plus URL and Rss, taking the played date from the episode object.
     * The date file is written only when that date is set, so an existing PlayedDate.txt survives
     * a save without a date.
     */
    public void saveEpisode(PodcastEpisodeObject episodeObject, String PodcastImage, String Ext, String URL) {
        saveEpisodeTitle(episodeObject.getTitle());
        saveEpisodeDescription(episodeObject.getDescription());
        saveEpisodeImage(episodeObject.getImage());
        saveEpisodeAuthor(episodeObject.getAuthor());
        saveEpisodePodcast(episodeObject.getPodcastName());
        saveEpisodePodcastImage(PodcastImage);
        saveEpisodeExt(Ext);
        saveEpisodeURL(URL);
        saveRss(episodeObject.getRss());
        // Skipping null keeps an earlier played date, and getPlayedEpisodes uses that file's
        // presence to list the episode.
        if (episodeObject.getPlayedDate() != null) {
            saveEpisodePlayedDate(episodeObject.getPlayedDate());
        }
    }

    /**
     * The date is written as English day and month abbreviations with 24-hour time and a numeric
     * zone offset. The same pattern and Locale.ENGLISH are used in getEpisodPlayedDate, so the
     * text parses back regardless of the device language.
     */
    private void saveEpisodePlayedDate(Date Time) {
        try {
            String filepath = createDirIfNotExists() + "/PlayedDate.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            outputStream.write(dateFormat.format(Time).getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    /**
     * Returns null when PlayedDate.txt is missing, unreadable or not in the saved pattern.
     * Otherwise it returns the parsed Date.
     */
    public Date getEpisodPlayedDate() {
        String Time = "";
        Date d = null;

        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/PlayedDate.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Time = Time + strLine;
            }
            in.close();


        } catch (Exception e) {
            return d;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            // On a parse failure d stays null, so callers cannot tell a bad file from a missing
            // one.
            d = dateFormat.parse(Time);
        } catch (Exception e) {
        }
        return d;

    }

    /**
     * Text is encoded with the platform default charset, which the getter's InputStreamReader also
     * uses. A null Title throws inside the try after the delete, so the field ends up cleared
     * rather than unchanged.
     */
    private void saveEpisodeTitle(String Title) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/Title.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Title.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    /**
     * Like every text getter here, it concatenates lines with readLine, which strips the line
     * breaks, and returns "" when the file is missing.
     */
    public String getEpisodTitle() {
        String Title = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/Title.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Title = Title + strLine;
            }
            in.close();

        } catch (Exception e) {
            // An error part-way through returns the lines read so far.
            return Title;
        }
        return Title;
    }

    private void saveEpisodeDescription(String Description) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/description.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Description.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    /**
     * Line breaks in a saved description are lost on read. For example, "Intro\nPart two" comes
     * back as "IntroPart two".
     */
    public String getEpisodDescription() {
        String Description = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/description.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Description = Description + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Description;
        }
        return Description;
    }

    /**
     * Stores the episode image reference as text only; the bitmap itself is handled by storeArt.
     */
    private void saveEpisodeImage(String Image) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/episodeImage.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Image.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodImage() {
        String Image = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/episodeImage.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Image = Image + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Image;
        }
        return Image;
    }

    private void saveEpisodeAuthor(String Author) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/author.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Author.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodAuthor() {
        String Author = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/author.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Author = Author + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Author;
        }
        return Author;
    }

    private void saveEpisodePodcast(String Podcast) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/podcast.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Podcast.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodPodcast() {
        String Podcast = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/podcast.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Podcast = Podcast + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Podcast;
        }
        return Podcast;
    }

    /**
     * Stores the podcast-level image reference supplied by the caller, not taken from the episode
     * object.
     */
    private void saveEpisodePodcastImage(String PodcastImage) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/podcastImage.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(PodcastImage.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodPodcastImage() {
        String PodcastImage = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/podcastImage.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                PodcastImage = PodcastImage + strLine;
            }
            in.close();

        } catch (Exception e) {
            return PodcastImage;
        }
        return PodcastImage;
    }

    /**
     * Returns the episode folder path relative to a storage root, without a leading slash. It uses
     * the same segments as the absolute paths built elsewhere in this class.
     */
    public String getEpisodeDownloadPath() {
        return "Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID;
    }

    /**
     * The extension is later appended after "episode." by getPlayedEpisodes to locate the audio
     * file, so it is expected without a leading dot.
     */
    private void saveEpisodeExt(String Ext) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/ext.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Ext.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodeExt() {
        String Ext = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/ext.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Ext = Ext + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Ext;
        }
        return Ext;
    }

    /**
     * Static twin of getEpisodeExt for callers without an instance, such as getPlayedEpisodes. It
     * reads the same external ext.txt from the ids given and returns "" when the file is missing.
     */
    public static String getEpisodeExt(String PodcastId, String EpisodId) {
        String Ext = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + PodcastId + "/" + EpisodId + "/ext.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Ext = Ext + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Ext;
        }
        return Ext;
    }

    /**
     * A null URL throws after the delete, so the stored URL is cleared. getPlayedEpisodes then
     * keeps the episode only if its audio file exists.
     */
    private void saveEpisodeURL(String URL) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/URL.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(URL.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getEpisodeURL() {
        String URL = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/URL.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                URL = URL + strLine;
            }
            in.close();

        } catch (Exception e) {
            return URL;
        }
        return URL;
    }

    /**
     * Only the URL-taking saveEpisode overload writes this file, so episodes saved through the
     * date overload have no Rss.txt and getRss returns "".
     */
    private void saveRss(String Rss) {
        String filepath;


        try {
            filepath = createDirIfNotExists() + "/Rss.txt";

            new File(filepath).delete();
            FileOutputStream outputStream = new FileOutputStream(filepath, false);
            outputStream.write(Rss.getBytes());
            outputStream.close();

        } catch (Exception e) {

        }
    }

    public String getRss() {
        String Rss = "";


        try {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID + "/Rss.txt";

            FileInputStream fstream = new FileInputStream(filepath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                Rss = Rss + strLine;
            }
            in.close();

        } catch (Exception e) {
            return Rss;
        }
        return Rss;
    }

    /**
     * Returns the private episode folder, creating it and any missing parents. If mkdirs fails the
     * error is only logged and the File is still returned, so the caller's write fails inside its
     * own catch.
     */
    private File createDirIfNotExistsPrivate() {

        File file = new File(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID);

        if (!file.exists()) {


            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        return file;
    }

    /**
     * External-storage counterpart used by all the metadata savers. It has the same behaviour: a
     * failure is logged and the path is returned anyway.
     */
    private File createDirIfNotExists() {

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podCastID + "/" + episodeID);

        if (!file.exists()) {


            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        return file;
    }

    /**
     * Counts the direct entries of "<private files dir>/Following", a folder other than the
     * "Infinity Player - Podcast/Following" tree used above. It returns 0 when that path is not a
     * readable directory, because listFiles then returns null.
     */
    public static int getSubscribeListSize(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir() + "/Following");
        if (dir.listFiles() != null) {
            return dir.listFiles().length;
        } else {
            return 0;
        }
    }

    /**
     * Builds the list of played or downloaded episodes from the external folder tree, one level
     * for podcasts and one for episodes.
     */
    public static List<PodcastEpisodeObject> getPlayedEpisodes(Context context) {
        List<PodcastEpisodeObject> episodes = new ArrayList<>();
        // Returns an empty, unsorted list when the Following folder does not exist.
        File Folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/");
        if (Folder.exists()) {
            if (Folder.listFiles() != null) {
                for (File podcastDir : Folder.listFiles()) {
                    if (podcastDir != null) {
                        for (File episodeDir : podcastDir.listFiles()) {
                            if (episodeDir != null) {
                                // A PlayedDate.txt marks an episode that was played, whether or
                                // not it was downloaded.
                                String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podcastDir.getName() + "/" + episodeDir.getName() + "/PlayedDate.txt";
                                // The audio file is named "episode." plus the stored extension.
                                // For example, ext "mp3" gives
                                // ".../<podcast>/<episode>/episode.mp3", and a missing ext.txt
                                // gives a name ending in "episode.".
                                String PathMusic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podcastDir.getName() + "/" + episodeDir.getName() + "/episode." + getEpisodeExt(podcastDir.getName(), episodeDir.getName());
                                // An episode folder holding neither file, such as one with
                                // metadata from the URL overload only and no audio, is skipped.
                                if (new File(Path).exists() || new File(PathMusic).exists()) {
                                    // The object is built from the same episode folder on external
                                    // storage, where the metadata and the audio file are. It is
                                    // flagged as downloaded only when the audio file exists.
                                    PodcastEpisodeObject episode = new PodcastEpisodeObject(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Infinity Player - Podcast/Following/" + podcastDir.getName() + "/" + episodeDir.getName(), new File(PathMusic).exists());
                                    // Keep episodes with a title that are either downloaded or still streamable
                                    if (episode.getTitle().length() > 0 && (episode.isDownloaded() || !episode.isDownloaded() && URLUtil.isValidUrl(episode.getUrl()))) {
                                        episodes.add(episode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Uses the natural ordering of PodcastEpisodeObject, which must be Comparable for this
            // call to compile.
            Collections.sort(episodes);
        }
        return episodes;
    }

}
