/*
 * Keeps an integer album reference for a music folder in a text file inside a private mirror of
 * that folder under the app's files directory. The constructor maps the folder path once.
 * setAlbumReference writes the number and getAlbumReference reads it back.
 */
package com.telsalor.player.Helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/*To manage the contents of the files.*/
public class FolderImageHelper {
    private static final String TAG = "ManageFile";
    private String FolderPath;
    private Context context;

    public FolderImageHelper(Context context, String FolderPath) {
        this.context = context;
        String rootDir = Environment.getExternalStorageDirectory().toString();

        // Strips the external storage root from the path. With root /storage/emulated/0, the path
        // /storage/emulated/0/Music/Rock becomes <filesDir>/Music/Rock. A path outside the root is
        // appended whole.
        this.FolderPath = context.getApplicationContext().getFilesDir() + FolderPath.replace(rootDir, "");

    }

    public boolean setAlbumReference(int albumReference) {
        try {
            if (!new File(FolderPath).exists()) {

                File f = new File(FolderPath);
                f.mkdirs();

            }

            File f = new File(FolderPath + "/IPConfig.txt");



            // Opened without append, so each call replaces the previous value with its decimal
            // text.
            FileOutputStream out = new FileOutputStream(f);
            out.write(("" + albumReference).getBytes());
            out.flush();
            out.close();
            return true;
        }
            catch (Exception e) {
                Log.e(TAG, e.toString());
                return false;
            }
    }
    public int getAlbumReference() {
        try {
            File f = new File(FolderPath + "/IPConfig.txt");
            FileInputStream fis = new FileInputStream(new File(FolderPath + "/IPConfig.txt"));

            byte[] buffer = new byte[(int) f.length()];
            fis.read(buffer);
            return Integer.valueOf(new String(buffer));


        }catch (Exception e){
            // Any failure, such as a missing file or content that is not a number, gives -1.
            return -1;
        }
    }
}
