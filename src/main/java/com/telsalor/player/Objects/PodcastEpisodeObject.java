/*
 * Models one podcast episode, loaded either from an episode folder on disk through
 * PodcastEpisodeHelper or from feed fields passed in directly. In the folder case the parent
 * folder's name becomes podcastId and the folder's own name is read as the publish time in epoch
 * millis. In the feed case pubDate is parsed with an RSS-style pattern, and the raw text is kept
 * when parsing fails. That date then drives the episode ID, the display date, availability and the
 * keep-playing lookup. Sorting puts the latest played date first, then orders by podcast name in
 * reverse.
 */
package com.telsalor.player.Objects;

import android.content.Context;

import com.telsalor.player.Helpers.PodcastEpisodeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PodcastEpisodeObject implements Comparable<PodcastEpisodeObject> {

    private String path;
    private String title;
    private String url;
    private String Author;
    private String Podcast;
    private String podcastId;
    private String image;
    private String PodcastImage;
    private String description;
    private Date date;
    private String dateString;
    private String Rss;
    private Date playedDate;
    private boolean isDownloaded = false;

    /**
     * Marks the episode downloaded in every case; for example ".../123/1600000000000" gives
     * podcastId "123" and hands "1600000000000" to the helper.
     */
    public PodcastEpisodeObject(Context context, String Path) {
        File folder = new File(Path);
        podcastId = folder.getParentFile().getName();
        PodcastEpisodeHelper podcastEpisodeHelper = new PodcastEpisodeHelper(context, podcastId, folder.getName());
        // Points at the media file inside the folder, "episode." plus the helper's extension, so
        // an extension of "mp3" gives ".../episode.mp3".
        this.path = Path + "/" + "episode." + podcastEpisodeHelper.getEpisodeExt();
        title = podcastEpisodeHelper.getEpisodTitle();
        description = podcastEpisodeHelper.getEpisodDescription();
        image = podcastEpisodeHelper.getEpisodImage();
        try {
            // A folder name that is not a number leaves date null, so isAvalible returns false and
            // getEpisodeID returns the null dateString.
            date = new Date(Long.parseLong(new File(Path).getName()));
        } catch (Exception ignore) {
        }
        Author = podcastEpisodeHelper.getEpisodAuthor();
        Podcast = podcastEpisodeHelper.getEpisodPodcast();
        PodcastImage = podcastEpisodeHelper.getEpisodPodcastImage();
        Rss = podcastEpisodeHelper.getRss();
        isDownloaded = true;
    }
    /**
     * Same folder load, but the caller decides the source: downloaded episodes get a local file
     * path and the others get the helper's remote URL instead, so one of path and url stays null.
     */
    public PodcastEpisodeObject(Context context, String Path,boolean isDownloaded) {
        File folder = new File(Path);
        podcastId = folder.getParentFile().getName();
        PodcastEpisodeHelper podcastEpisodeHelper = new PodcastEpisodeHelper(context, podcastId, folder.getName());
        title = podcastEpisodeHelper.getEpisodTitle();
        this.isDownloaded=isDownloaded;
        if(isDownloaded){
            this.path = Path + "/" + "episode." + podcastEpisodeHelper.getEpisodeExt();
        }
        else {
            url = podcastEpisodeHelper.getEpisodeURL();
        }
        Date playedDate1=podcastEpisodeHelper.getEpisodPlayedDate();
        if(playedDate1!=null){
            playedDate=playedDate1;
        }
        description = podcastEpisodeHelper.getEpisodDescription();
        image = podcastEpisodeHelper.getEpisodImage();
        try {
            date = new Date(Long.parseLong(new File(Path).getName()));
        } catch (Exception ignore) {
        }
        Author = podcastEpisodeHelper.getEpisodAuthor();
        Podcast = podcastEpisodeHelper.getEpisodPodcast();
        PodcastImage = podcastEpisodeHelper.getEpisodPodcastImage();
        Rss = podcastEpisodeHelper.getRss();

    }

    /**
     * Builds an episode from feed values without touching disk, so path stays null and
     * isDownloaded stays false.
     */
    public PodcastEpisodeObject(String Title, String Url, String Description, String pubDate, String Image, String Author, String Podcast, String podcastId, String PodcastImage, String Rss) {
        title = Title;
        url = Url;
        this.Author = Author;
        this.Podcast = Podcast;
        this.podcastId = podcastId;
        this.PodcastImage = PodcastImage;
        this.Rss = Rss;
        // The English locale lets weekday and month names parse whatever language the device uses.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            date = sdf.parse(pubDate);
        } catch (Exception ignore) {
            // The unparsed text is kept so getDateString and getEpisodeID still have something to
            // return.
            dateString = pubDate;
        }
        image = Image;
        description = Description;
    }
    /**
     * Same as the feed constructor, plus a played date that compareTo sorts on.
     */
    public PodcastEpisodeObject(String Title, String Url, String Description, String pubDate, String Image, String Author, String Podcast, String podcastId, String PodcastImage,Date playedDate, String Rss) {
        title = Title;
        url = Url;
        this.Author = Author;
        this.Podcast = Podcast;
        this.podcastId = podcastId;
        this.PodcastImage = PodcastImage;
        this.playedDate=playedDate;
        this.Rss = Rss;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            date = sdf.parse(pubDate);
        } catch (Exception ignore) {
            dateString = pubDate;
        }
        image = Image;
        description = Description;
    }
    public Date getPlayedDate() {
        return playedDate;
    }

    public boolean isAvalible() {
        // An episode without a date is never reported available, whatever is on disk.
        if (date == null) {
            return false;
        } else {
            return new File(path).exists();
        }
    }



    public String getPath() {
        return path;
    }

    public String getImage() {
        // Episode artwork wins, and a null or empty value falls back to the podcast's artwork.
        if (image != null && !image.equals(""))
            return image;
        else
            return PodcastImage;
    }

    /**
     * True when Time.txt exists under files/Infinity Player - Podcast/Following/<podcastId>/<epoch
     * millis>/; any exception, such as a null date, gives false.
     */
    public boolean getKeepPlayingFlag(Context context) {
        try {
            return new File(context.getApplicationContext().getFilesDir() + "/Infinity Player - Podcast/Following/" + podcastId + "/" + date.getTime() + "/Time.txt").exists();
        } catch (Exception ignore) {
            return false;
        }
    }

    public String getDescription() {
        return description;
    }

    public String getPodcastId() {
        return podcastId;
    }

    /**
     * Returns epoch millis as text, so a date of 1600000000000 ms gives "1600000000000"; otherwise
     * it tries to parse dateString and returns the raw text if that fails.
     */
    public String getEpisodeID() {
        if (date != null)
            return date.getTime() + "";
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            return sdf.parse(this.dateString).getTime() + "";
        } catch (Exception ignore) {

        }
        return dateString;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Leaves out the year when it matches the current year; a null date throws inside the try and
     * falls through to the raw dateString.
     */
    public String getDateString() {
        try {
            if (date.getYear() == new Date().getYear())
                return new SimpleDateFormat("EEE, dd MMM").format(date);
            else
                return new SimpleDateFormat("EEE, dd MMM yyyy").format(date);
        } catch (Exception ignore) {
        }
        return dateString;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return Author;
    }

    public String getPodcastName() {
        return Podcast;
    }

    public String getRss() {
        return Rss;
    }

    public String getUrl() {
        return url;
    }
    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * If both played dates are set, the later one sorts first; otherwise, if both podcast names
     * are set, they sort in reverse alphabetical order; any other case returns -1.
     */
    @Override
    public int compareTo(PodcastEpisodeObject podcastEpisodeObject) {
        if(podcastEpisodeObject.getPlayedDate()!=null&&getPlayedDate()!=null)
            return podcastEpisodeObject.getPlayedDate().compareTo(getPlayedDate());
        else if(podcastEpisodeObject.getPodcastName()!=null&&getPodcastName()!=null)
            return podcastEpisodeObject.getPodcastName().compareTo(getPodcastName());
        else return -1;
    }
}
