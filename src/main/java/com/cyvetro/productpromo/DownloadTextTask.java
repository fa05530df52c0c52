/*
 * Downloads the text at one URL off the UI thread and hands it to an optional callback.
 * doInBackground reads the whole response line by line. onPostExecute, which AsyncTask runs on the
 * main thread, passes the text on only when a callback is set and the download did not fail.
 */
package com.cyvetro.productpromo;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTextTask extends AsyncTask<String, Void, String> {
    /**
     * Stays null until setCallback is called; with no callback the downloaded text is dropped.
     */
    private DownloadTextTask.AsyncCallback callback = null;
    public DownloadTextTask() {
        super();
    }

    public void setCallback(DownloadTextTask.AsyncCallback calback) {
        this.callback = calback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts empty so a response with no lines yields an empty result, while null is kept for
        // failures.
        String strResult = "";
        BufferedReader in = null;
        try {
            URL pageURL = new URL(params[0]);
            in =
                    new BufferedReader(
                            new InputStreamReader(pageURL.openStream()));
            String strLine;
            while ((strLine = in.readLine()) != null)
                strResult += strLine + "\n";
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // null marks a failed download, and onPostExecute then skips the callback.
            strResult = null;
        } catch (IOException e) {
            e.printStackTrace();
            strResult = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String response) {
        // Failed downloads never reach the callback, so callers get no signal about errors.
        if(callback != null && response != null){
            callback.processFinish(response);
        }
        super.onPostExecute(response);

    }

    public interface AsyncCallback{
        void processFinish(String output);
    }
}
