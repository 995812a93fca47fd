/*
 * Stores and reads per-artist text under the app's private files directory, in one folder per
 * artist name that holds data.txt. storeData appends text and raises MainActivity.updateData.
 * getData returns the whole file, and getArt parses that content as a JSON object to pull out its
 * ImgURL field. exist lets callers check for the file before reading it.
 */
package com.telsalor.player.Helpers;

import android.content.Context;
import android.util.Log;

import com.telsalor.player.Activitys.MainActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;

/*To manage the contents of the files.*/
public class ArtistDatahelper {
    private static final String TAG = "ManageFile";
    private Context context;
    private String artistName = "";


    public ArtistDatahelper(Context context, String artistName) {
        this.context = context;

        this.artistName = artistName;
    }

    /**
     * For the artist "Queen" this checks <filesDir>/Queen/data.txt, the same path that storeData
     * and getData build.
     */
    public boolean exist() {
        File f = new File(context.getApplicationContext().getFilesDir() + "/" + artistName + "/data.txt");
        return f.exists();
    }

    public boolean storeData(String text) {
        try {
            String FolderPath = context.getApplicationContext().getFilesDir() + "/" + artistName + "/";
            File dir = new File(FolderPath);
            // The result is not checked. If the folder still does not exist, the FileOutputStream
            // below throws and the method returns false.
            dir.mkdirs();


            String filePath = FolderPath + "data.txt";

            // Opened in append mode, so each call adds to the end of any existing content instead
            // of replacing it.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath, true));
            out.write(text.getBytes());
            out.flush();
            out.close();
            // Set only after the write and close have succeeded.
            MainActivity.updateData = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public String getData() {
        //Read text from file
        String text = null;
        try {
            String filePath = context.getApplicationContext().getFilesDir() + "/" + artistName + "/data.txt";
            FileInputStream fis = new FileInputStream(new File(filePath));

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();

            // Each line gets the platform line separator appended, so the result ends with one
            // even when the file did not.
            while ((text = bufferedReader.readLine()) != null) {
                sb.append(text + System.getProperty("line.separator"));
            }

            fis.close();
            text = sb.toString();

            bufferedReader.close();

        } catch (FileNotFoundException e) {
            // When the file is missing, text is still null at this point, so the method returns
            // null.
            Log.d(TAG, e.getMessage());

        } catch (IOException e) {
            Log.d(TAG, e.getMessage());

        }


        return text;
    }

    public String getArt() {
        String DataFile = getData();
        try {
            // The whole file, exactly as getData returns it, must parse as one JSON object.
            JSONObject obj = new JSONObject(DataFile);
            return obj.get("ImgURL").toString();
        } catch (Exception e) {
            // missing or malformed data yields no art
        }
        return null;
    }
}
