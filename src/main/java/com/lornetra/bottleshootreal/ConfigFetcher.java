package com.lornetra.bottleshootreal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ConfigFetcher extends AsyncTask<String, String, String> {

    protected String doInBackground(String... params) {
        return fetchConfig(params);
    }

    protected void onProgressUpdate(String... values) {
    }

    /**
     * Failures are only logged and leave promoPackage as it was. The result is always null.
     */
    protected String fetchConfig(String ...params) {
        InputStream in = null;
        try {
            URL url = new URL(params[0]);

            System.out.println(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // load a socketInput stream for reading the data from the URL
            in = new BufferedInputStream(connection.getInputStream(), 8192);

            String collectBuffer = "";
            byte buffer[] = new byte[1024];

            int count;
            while ((count = in.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    // Each byte becomes one char, so only single-byte text comes through intact.
                    collectBuffer += (char) buffer[i];
                }
            }

            // The field after the first '#' becomes promoPackage, so "a#b#c" gives "b". Text
            // without '#' changes nothing.
            String[] fields = collectBuffer.split("#");
            if(fields.length > 1)
                GameConfig.promoPackage = fields[1];

            System.out.println(GameConfig.promoPackage + " ~~~~~~~~  " + fields.length);
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());

        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
        }

        return null;
    }

    protected void onPostExecute(String result) {
    }

}
