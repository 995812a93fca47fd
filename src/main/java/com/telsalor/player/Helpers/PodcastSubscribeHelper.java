/*
 * Keeps a followed podcast's metadata as small text files under Following/<id> in the app files
 * directory, where the id is the feed URL with punctuation and spaces stripped. Follow and Update
 * write the art URL, author, description, name and RSS through the store methods, which create
 * that directory, and its existence is exactly what isFollowing reports. The context constructor
 * re-derives the id from the stored RSS and renames the directory if the id changed, before
 * loading the new-episode flag and last date, so those reads use the final id. getLastDateFromWeb
 * fetches the feed on a background task and reports the first item's pubDate to a listener.
 * compareTo gives the order used to sort lists of helpers.
 */
package com.telsalor.player.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.telsalor.player.Objects.PodCastPerfil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PodcastSubscribeHelper implements Comparable<PodcastSubscribeHelper>{
    /**
     * Needed by every file method; the no-argument constructor leaves it null, so such an instance
     * can only serve getName and compareTo through the cached Name.
     */
    private Context context;
    private String podCastID;
    /**
     * Holds the text "null" until getArt has read imagURL.txt once; the string, not a null
     * reference, marks the cache as empty.
     */
    private String urlArt = "null";
    private String Name;
    /**
     * Loaded once at construction and read by compareTo; saveNewEpisodeFlag and setNewEpisodeFlag
     * keep it in step with the file.
     */
    private boolean NewEpisodeFlag;
    /**
     * Lazily loaded by getLastDate; saveLastDate stores the date as passed here, while the file
     * holds it shifted by five seconds.
     */
    private Date lastDate;
    private OnDateLoadListener listener;
    /**
     * Set by getLastDateFromWeb and handed back unchanged to the listener, so the caller can match
     * the result to a list row.
     */
    private int returnPosition;

    /**
     * Id must be a folder name under Following. Both fields are set before UpdateId, which reads
     * RSS.txt through them, and the flag and date are read only after any rename, so they come
     * from the folder under its final id.
     */
    public PodcastSubscribeHelper(Context context, String Id){
        podCastID = Id;
        this.context = context;
        UpdateId();
        NewEpisodeFlag = getSavedNewEpisodeFlag();
        lastDate = getLastDate();
    }
    /**
     * Derives the id from the feed URL instead of a folder name, so it works before anything is
     * stored; if nothing exists under that id yet, the flag loads as false and the date as null.
     */
    public PodcastSubscribeHelper(Context context, String name, String rss){
        this.podCastID = UrlIDGeneration(rss);
        this.context = context;
        NewEpisodeFlag = getSavedNewEpisodeFlag();
        lastDate = getLastDate();
    }

    /**
     * If RSS.txt is missing, getRSS returns null and the id is kept; otherwise the id is
     * recomputed from the stored URL and, when it differs, podCastID takes the new value and the
     * folder is moved to it.
     */
    private void UpdateId() {
        String rss = getRSS();
        if(rss!=null) {
            String newID = UrlIDGeneration(rss);
            if(!podCastID.equals(newID)) {
                String lastId = podCastID;
                podCastID = newID;
                Rename(lastId);
            }
        }
    }
    private boolean Rename(String lastId) {
        File oldPodcastDir = new File(context.getApplicationContext().getFilesDir()+"/Following/" + lastId);
        File newPodcastDir = new File(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID);
        return oldPodcastDir.renameTo(newPodcastDir);
    }

    private String UrlIDGeneration(String rss) {
        return rss.replace("|","").replace("<", "").replace(">", "")
                .replace(",", "").replace(".", "")
                .replace(":", "").replace(";", "").replace("?", "").replace("/", "").replace("!", "")
                .replace("@", "").replace("#", "").replace("$", "").replace("%", "")
                .replace("¨", "").replace("&", "").replace("''", "").replace(" ", "")
                .replace(">", "").replace("<", "").replace("|","").replace(".","")
                .replace("'","");
    }

    public interface OnDateLoadListener{
        void onComplete(Date date, int position);
    }
    /**
     * Saves the listener and position in fields that onPostExecute reads when the fetch finishes.
     * If no RSS is stored, the null URL makes the background step fail, so the listener receives a
     * null date.
     */
    public void getLastDateFromWeb(OnDateLoadListener listener, int position){
        this.listener = listener;
        returnPosition = position;
        new GetLastDateTask().execute(getRSS());
    }

    /**
     * The connection is opened and the stream read in the background, which hands the pubDate text
     * to onPostExecute; a failed connection or parse yields null.
     */
    private class GetLastDateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return getData(new URL(strings[0]).openConnection().getInputStream());
            }catch (Exception e){
                return null;
            }
        }
        @Override
        protected void onPostExecute(String dateTime) {
            super.onPostExecute(dateTime);
            try {
                // Locale.ENGLISH lets English day and month names parse whatever the device
                // language is; saveLastDate and readLastDate use the same pattern, so fetched and
                // stored dates share one format.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                // A null text from doInBackground makes parse throw, which reaches the catch and
                // reports null with the same position.
                Date date = formatter.parse(dateTime);
                listener.onComplete(date,returnPosition);
            }catch (Exception e){
                listener.onComplete(null, returnPosition);
            }
        }

        /**
         * Skips everything until the first item start tag, then returns the text after the first
         * pubDate start tag met from there on, so a channel-level pubDate that comes before any
         * item is ignored.
         */
        public String getData(InputStream inputStream) throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Moves onto the root start tag so the loop begins on a named tag.
            parser.nextTag();
            boolean isItem = false;
            // Returns the first pubDate found inside an item; only ends through an exception otherwise
            while (true){
                String tag;
                int event = parser.getEventType();
                tag = parser.getName();
                // A null name means the parser sits on a non-tag event such as text, so it just
                // advances.
                if (tag==null){
                    parser.nextTag();
                }else {
                    if (event == XmlPullParser.END_TAG) {
                        parser.nextTag();
                    }else {
                        if (event == XmlPullParser.START_TAG && isItem == false) {
                            if (tag.equalsIgnoreCase("item")) {
                                isItem = true;
                            }
                            // nextTag throws when it meets non-whitespace text such as a title's
                            // content; catching it lets the loop go on with the next iteration
                            // instead of abandoning the feed.
                            try {
                                parser.nextTag();
                            } catch (Exception e) {
                                // keep scanning from the current position
                            }
                        }else {
                            if (isItem == true && tag.equalsIgnoreCase("pubDate")){
                                // next moves from the pubDate start tag to its content, whose text
                                // is the date string handed to onPostExecute.
                                parser.next();
                                return parser.getText();
                            }
                            try {
                                parser.nextTag();
                            } catch (Exception e) {
                                // keep scanning from the current position
                            }
                        }
                    }
                }
            }
        }

        /**
         * Advances past the root's first event and returns null in every case; the task's date
         * lookup goes through getData.
         */
        public String getDate(InputStream inputStream) throws XmlPullParserException, IOException {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            parser.next();
            return null;
        }
    }

    /**
     * Builds an instance with no context or id whose Name is a fixed non-null string, so getName
     * returns it directly; file-based methods need the context this constructor leaves null.
     */
    public PodcastSubscribeHelper(){
        Name = "@#*(&#$(@$#@)@#)&*@)NHOY@HJ";
    }

    /**
     * Writes all five metadata files under the current id; the first store creates Following/<id>,
     * which from then on makes isFollowing true. img and rss come from the caller, the rest from
     * the profile.
     */
    public void Follow(String img, String rss, PodCastPerfil podCastPerfil){
        String id = podCastID;
        storeArt(id, img);
        storeAuthor(id, podCastPerfil.getAuthor());
        storeDescription(id, podCastPerfil.getDescription());
        storeName(id, podCastPerfil.getTittle());
        storeRSS(id, rss);
    }
    /**
     * Overwrites the same files as Follow, taking the art URL from the profile; the id is not
     * recomputed from the new rss, so the files stay under the old id until a context
     * constructor's UpdateId moves the folder.
     */
    public void Update(PodCastPerfil podCastPerfil, String rss){
        String id = podCastID;
        storeRSS(id, rss);
        storeAuthor(id, podCastPerfil.getAuthor());
        storeDescription(id, podCastPerfil.getDescription());
        storeName(id, podCastPerfil.getTittle());
        storeArt(id, podCastPerfil.getImage());
    }
    public String getId(){
        return podCastID;
    }
    /**
     * Checks only the folder, so any earlier store call, including saveLastDate or
     * saveNewEpisodeFlag, counts as following.
     */
    public boolean isFollowing(){
        File dir = new File(context.getApplicationContext().getFilesDir()+"/Following/"+ podCastID);
        if (dir.exists())
            return true;
        else
            return false;
    }
    public void unFollow(){
        File file = new File(context.getFilesDir()+"/Following/"+ podCastID);
        deleteRecursive(file);
    }
    /**
     * Deletes children first because File.delete does not remove a non-empty directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Deleting the old file and then opening in append mode leaves the file holding only the new
     * URL; any exception, including one from a null url, is swallowed.
     */
    private void storeArt(String id, String url) {
        try {
            File subDir = createDirIfNotExists(id);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + id+"/imagURL.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "imagURL.txt", true);
            out.write(url.getBytes());
            out.close();
        } catch (Exception ex) {}
    }
    /**
     * Reads imagURL.txt once and caches it; lines are joined without separators, so a multi-line
     * value comes back as one string. A missing file returns null without caching, so the next
     * call tries the file again.
     */
    public String getArt(){
        if(urlArt.equals("null")) {
            String text = "";

            try {
                FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/imagURL.txt");
                DataInputStream in = new DataInputStream(fis);
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    text = text + strLine;
                }
                in.close();
            } catch (Exception e) {
                return null;
            }
            urlArt = text;
            return text;
        }else {
            return urlArt;
        }
    }
    /**
     * Same delete-then-append pattern as storeArt, writing to author.txt.
     */
    private void storeAuthor(String id, String auth) {
        try {
            File subDir = createDirIfNotExists(id);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + id+"/author.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "author.txt", true);
            out.write(auth.getBytes());
            out.close();
        } catch (Exception ex) {}
    }
    /**
     * Reads author.txt on every call with no cache; returns null when the file is missing and an
     * empty string when it is empty.
     */
    public String getAuthor() {
        String text = "";
        try {
            FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/author.txt");
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                text = text + strLine;
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return text;
    }
    /**
     * Writes name.txt only; the cached Name field is not touched, so an instance that already
     * loaded its name keeps returning the old one.
     */
    private void storeName(String id, String name) {
        try {
            File subDir = createDirIfNotExists(id);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + id+"/name.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "name.txt", true);
            out.write(name.getBytes());
            out.close();
        } catch (Exception ex) {}
    }
    /**
     * Reads name.txt only while Name is null and then caches it, which lets the no-argument
     * instance answer without the file system.
     */
    public String getName() {
        if(Name==null) {
            String text = "";

            try {
                FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir() + "/Following/" + podCastID + "/name.txt");
                DataInputStream in = new DataInputStream(fis);
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    text = text + strLine;
                }
                in.close();
            } catch (Exception e) {
                return null;
            }
            Name = text;
            return text;
        }else {
            return Name;
        }
    }
    private void storeDescription(String id, String description) {
        try {
            File subDir = createDirIfNotExists(id);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + id+"/Description.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "Description.txt", true);
            out.write(description.getBytes());
            out.close();
        } catch (Exception ex) {}
    }
    public String getDescription() {
        String text = "";
        try {
            FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/Description.txt");
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                text = text + strLine;
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return text;
    }
    /**
     * RSS.txt is what UpdateId reads to re-derive the id, so the URL written here decides the
     * folder name a later context constructor moves to.
     */
    private void storeRSS(String id, String rss) {
        try {
            File subDir = createDirIfNotExists(id);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + id+"/RSS.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "RSS.txt", true);
            out.write(rss.getBytes());
            out.close();
        } catch (Exception ex) {}
    }
    /**
     * Joins lines without separators; a missing RSS.txt returns null, which UpdateId takes as a
     * reason to keep the current id.
     */
    public String getRSS() {
        String text = "";
        try {
            FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/RSS.txt");
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                text = text + strLine;
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return text;
    }

    /**
     * Returns null both when lastDate.txt is missing and when its text does not match the pattern,
     * so callers cannot tell the two apart.
     */
    private Date readLastDate(){
        String text = "";
        try {
            FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/lastDate.txt");
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                text = text + strLine;
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            return formatter.parse(text);
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Writes the date plus 5000 ms, so a date at 10:00:00 is stored as 10:00:05 and a fresh
     * instance's readLastDate returns the later time, while this instance's lastDate keeps the
     * date as passed. A null date throws after the file is reopened, leaving an empty
     * lastDate.txt.
     */
    public void saveLastDate(Date date){
        try {
            File subDir = createDirIfNotExists(podCastID);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/lastDate.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "lastDate.txt", true);

            SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            long time = date.getTime()+5000;
            Date normalizedDate = new Date(time);
            String text = formatter.format(normalizedDate);

            out.write(text.getBytes());
            out.close();
            this.lastDate = date;

        } catch (Exception ex) {
        }
    }
    /**
     * Caches only a non-null result, so each call retries the file until it parses.
     */
    public Date getLastDate(){
        if(lastDate!=null){
            return lastDate;
        }else {
            lastDate = readLastDate();
            return lastDate;
        }
    }

    /**
     * Stores the text "true" or "false"; the field changes only after the write succeeds, and a
     * null flag throws when unboxed before the try.
     */
    public void saveNewEpisodeFlag(Boolean flag){
        String txt;
        if (flag==true){
            txt = "true";
        }else {
            txt = "false";
        }
        try {
            File subDir = createDirIfNotExists(podCastID);
            File deleted = new File(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/NewEpisodeFlag.txt");
            deleted.delete();
            FileOutputStream out = new FileOutputStream(subDir + "/" + "NewEpisodeFlag.txt", true);
            out.write(txt.getBytes());
            out.flush();
            out.close();
            NewEpisodeFlag = flag;
        } catch (Exception ex) {
        }
    }
    /**
     * Reads the whole file as bytes: exactly "false" gives false, any other content, even an empty
     * file, gives true, and a missing file gives false.
     */
    private boolean getSavedNewEpisodeFlag(){
        try {
            File f = new File(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/NewEpisodeFlag.txt");
            FileInputStream fis = new FileInputStream(context.getApplicationContext().getFilesDir()+"/Following/" + podCastID+"/NewEpisodeFlag.txt");
            byte[] data = new byte[(int) f.length()];
            fis.read(data);
            String s = new String(data);
            if(s.equals("false")){
                return false;
            }else {
                return true;
            }
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns the File even when mkdirs fails; the caller's next FileOutputStream then throws and
     * its catch drops the write.
     */
    private File createDirIfNotExists(String nameofdir) {
        File file = new File(context.getApplicationContext().getFilesDir()+"/Following/"+nameofdir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        return file;
    }

    /**
     * Sets the field even if the save failed, so memory can differ from the file until the next
     * construction.
     */
    public void setNewEpisodeFlag(boolean flag){
        saveNewEpisodeFlag(flag);
        NewEpisodeFlag = flag;
    }
    public boolean getNewEpisodeFlag(){
        return NewEpisodeFlag;
    }

    @Override
    public int compareTo(PodcastSubscribeHelper podcastSubscribeHelper) {
        if( (podcastSubscribeHelper.getNewEpisodeFlag() && getNewEpisodeFlag() ||
                (!podcastSubscribeHelper.getNewEpisodeFlag() && !getNewEpisodeFlag())) ){
            //MAIUSCULO ANTES MINUSCULO
            return this.getName().compareTo(podcastSubscribeHelper.getName());
        }
        if(podcastSubscribeHelper.getNewEpisodeFlag()){
            return 1;
        }
        return -1;
    }
}
