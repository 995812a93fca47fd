/*
 * Persists player preferences as small text files in the app's private files directory, one file
 * per setting, each written whole by a set method and read back by its matching get method.
 * Boolean settings are stored as the text "true" or "false". Their getters treat any content other
 * than exactly "false" as true, and return a per-setting default when the file is missing or
 * cannot be read. Ignored folders are kept as separate ".ig" files, each holding one folder path,
 * which getIgnoredFolders gathers by scanning the directory for that suffix. Only the Context is
 * held, so every call goes to disk.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.telsalor.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Behavior_values {

    /**
     * Log tag for the exceptions caught by the write methods and setIgnoredFolders.
     */
    private static final String TAG = "ManageFile";

    private Context context;

    public Behavior_values(Context c){
        context =c;
    }

    /**
     * Play mode codes, stored by setPlayModeStatus as decimal text; NORMAL (0) is what
     * getPlayModeStatus falls back to on any read or parse failure.
     */
    public static int PLAY_MODE_SHUFFLE=1;
    public static int PLAY_MODE_LOOP=2;
    public static int PLAY_MODE_NORMAL=0;

    /**
     * The Boolean is unboxed before the try, so a null status throws NullPointerException to the
     * caller instead of returning false.
     */
    public boolean setDarkThemeStatus(Boolean status) {
        String stat=null;
        if(status)
            stat="true";
        else
            stat="false";

        try {
            // MODE_PRIVATE replaces earlier content, so the file only ever holds the latest value;
            // any exception is logged and reported as false.
            FileOutputStream fOutputStream = context.openFileOutput("DarkThemeStatus.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(stat.getBytes());
            fOutputStream.flush();
            fOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean getDarkThemeStatus() {
        try {
            // The file's length sizes the buffer so the content is read in one call; a missing
            // file makes openFileInput throw, and the catch returns false.
            File file = context.getFilesDir();
            File read = new File(file + "/" + "DarkThemeStatus.txt");
            FileInputStream fis = context.openFileInput("DarkThemeStatus.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            String dt = new String(input);
            // Only the exact text "false" reads as false; "False", an empty file or any other text
            // all give true.
            if (dt.equals("false"))
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setPlayModeStatus(int playmode) {
        String stat=null;
        // Stored as decimal text, e.g. PLAY_MODE_LOOP becomes "2"; the value is not range-checked.
        stat=""+playmode;

        try {
            FileOutputStream fOutputStream = context.openFileOutput("PlayModeStatus.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(stat.getBytes());
            fOutputStream.flush();
            fOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public int getPlayModeStatus() {
        try {
            File file = context.getFilesDir();
            File read = new File(file + "/" + "PlayModeStatus.txt");
            FileInputStream fis = context.openFileInput("PlayModeStatus.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            String dt = new String(input);

                // A non-numeric or whitespace-padded file makes parseInt throw, so the catch
                // returns PLAY_MODE_NORMAL.
                return Integer.parseInt(dt);
        } catch (Exception e) {
            return PLAY_MODE_NORMAL;
        }
    }

    public boolean setHeadSetObserverStatus(Boolean status) {
        String stat=null;
        if(status)
            stat="true";
        else
            stat="false";

        try {
            FileOutputStream fOutputStream = context.openFileOutput("HeadSetObserver.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(stat.getBytes());
            fOutputStream.flush();
            fOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Missing or unreadable file gives false; otherwise any content but "false" gives true.
     */
    public boolean getHeadSetObserverStatus() {
        try {
            File file = context.getFilesDir();
            File read = new File(file + "/" + "HeadSetObserver.txt");
            FileInputStream fis = context.openFileInput("HeadSetObserver.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            String dt = new String(input);
            if (dt.equals("false"))
                return false;
            else
                return true;
        } catch (Exception e) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                return false;
            else
                return false;
        }
    }

    public boolean setHeadSetObserverAlwaysStatus(Boolean status) {
        String stat=null;
        if(status)
            stat="true";
        else
            stat="false";

        try {
            FileOutputStream fOutputStream = context.openFileOutput("HeadSetObserverAlways.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(stat.getBytes());
            fOutputStream.flush();
            fOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Defaults to false when HeadSetObserverAlways.txt is missing or unreadable.
     */
    public boolean getHeadSetObserverAlwaysStatus() {
        try {
            File file = context.getFilesDir();
            File read = new File(file + "/" + "HeadSetObserverAlways.txt");
            FileInputStream fis = context.openFileInput("HeadSetObserverAlways.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            String dt = new String(input);
            if (dt.equals("false"))
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setSuggestionsStatus(Boolean status) {
        String stat=null;
        if(status)
            stat="true";
        else
            stat="false";

        try {
            FileOutputStream fOutputStream = context.openFileOutput("SuggestionsStatus.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(stat.getBytes());
            fOutputStream.flush();
            fOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Unlike the other flags, a missing or unreadable file yields true here.
     */
    public boolean getSuggestionsStatus() {
        try {
            File file = context.getFilesDir();
            File read = new File(file + "/" + "SuggestionsStatus.txt");
            FileInputStream fis = context.openFileInput("SuggestionsStatus.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            String dt = new String(input);
            if (dt.equals("false"))
                return false;
            else
                return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The file name joins the folder name and its parent's name, e.g. "/sdcard/Music/Rock" becomes
     * "RockMusic.ig"; a path with no parent makes getParentFile return null, and the resulting
     * exception is only logged.
     */
    public void setIgnoredFolders(String folderPath) {
        File f = new File(folderPath);

        try {
            File f2=new File(context.getFilesDir()+"/"+f.getName()+f.getParentFile().getName()+".ig");
            // An existing .ig file means the folder is already hidden, so nothing is rewritten and
            // no toast is shown.
            if(!f2.exists()) {
                FileOutputStream fOutputStream = context.openFileOutput(f.getName()+f.getParentFile().getName() + ".ig",
                        Context.MODE_PRIVATE);
                fOutputStream.write(folderPath.getBytes());
                fOutputStream.flush();
                fOutputStream.close();

                Toast.makeText(context,f.getName()+" "+context.getString(R.string.hideFolderMessageDone),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Each .ig file's content goes through convertStreamToString, which appends "\n" per line, so
     * newlines are stripped to get the bare path back.
     */
    public String[] getIgnoredFolders() throws FileNotFoundException, IOException {
        try {
            File f = context.getFilesDir();

            File[] files = finder(f.getPath());

            if(files.length>0) {
                String[] output = new String[files.length];

                for (int i = 0; i < files.length; i++) {
                    FileInputStream fIn = new FileInputStream(files[i]);
                    String data = convertStreamToString(fIn);
                    fIn.close();

                    output[i] = data.replace("\n", "");
                }

                return output;
            }else{
                // Null, not an empty array, when no .ig files exist or any read fails, so callers
                // must null-check.
                return null;
            }
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Base address of the web search service, read from SearchService.txt. With no file the
     * default is the public service.
     */
    public String getSearchService() {
        try {
            File file = context.getFilesDir();
            File read = new File(file + "/" + "SearchService.txt");
            FileInputStream fis = context.openFileInput("SearchService.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            // Trimmed so a trailing newline or spaces in the file do not end up in the address.
            return new String(input).trim();
        } catch (Exception e) {
            return "https://itunes.apple.com";
        }
    }

    /**
     * Rebuilds the text line by line, appending "\n" after each, so non-empty output always ends
     * with a newline; closing the reader also closes the given stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * File.listFiles returns null if dirPath is not a directory or cannot be listed;
     * getIgnoredFolders then fails on files.length and returns null.
     */
    private File[] finder(String dirPath) {
        File dir = new File(dirPath);

        return dir.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ig");
            }
        });

    }

}
