package com.telsalor.player.Helpers;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * GETs the URL off the main thread and hands the body, read as UTF-8, to the listener on the main
 * thread. Any failure hands null. A cancelled request calls nothing.
 */
public class HttpGetRequest extends AsyncTask<String, Void, String> {

    private OnCompletionListener listener;

    public interface OnCompletionListener {
        void onComplete(String result);
    }

    public void setOnCompletListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            InputStream in = new URL(strings[0]).openConnection().getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onComplete(result);
    }
}
