/*
 * Measures download speed by timing one GET of a sample file in the background. If throughput is
 * at or below 250 KB per second, it shows the low-speed popup on the current activity. The test is
 * skipped within five minutes of the timestamp that the popup's dismiss button stores. The URL
 * comes from the CMS config once that config is loaded.
 */
package com.garrano.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garrano.OTTApplication;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TestNetworkSpeedAsynTask extends AsyncTask<Void, Void, String> {
    static final String LOG_TAG = TestNetworkSpeedAsynTask.class.getSimpleName();

    static String SPEED_TEST_SAMPLE_FILE = "http://images.speedtest.example/WebCMS/speedtest.dat";
    long startTime;
    long endTime;

    @Override
    protected String doInBackground(Void... voids) {
        Log.d(LOG_TAG, "doInBackground");

        String response = "";
        startTime = System.currentTimeMillis();

        long lastTestTime = SharedPreferencesUtil.getLongStore(OTTApplication.sContext, "TIME_TEST_NETWORK", 0);
        // 300000 ms is five minutes after the stored dismiss time; the empty result makes
        // onPostExecute do nothing.
        if (startTime - lastTestTime < 300000) { //5 minutes
            response = "";
        } else {
            DefaultHttpClient client = new DefaultHttpClient();

            if (WebCMSDataManager.getInstance().getConfig() != null) {
                SPEED_TEST_SAMPLE_FILE = WebCMSDataManager.getInstance().getConfig().speedTestUrl;
            }
            // The timestamp query parameter makes each URL unique, so a cached copy is not served
            // instead of a real download.
            String url = SPEED_TEST_SAMPLE_FILE + "?unused=" + new Date().getTime();
            HttpGet httpGet = new HttpGet(url);
            Log.d(LOG_TAG, "Start download for test speed: " + SPEED_TEST_SAMPLE_FILE);

            try {
                HttpResponse execute = client.execute(httpGet);
                InputStream content = execute.getEntity().getContent();

                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(content));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    response += s;
                }
                // Stays 0 if the read fails, which gives a negative time, so no popup is shown
                // from partial data.
                endTime = System.currentTimeMillis();
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Counts characters without line breaks and integer-divides: 512000 chars gives 500
            // KB, and over 2.0 s that is 250, which still triggers the popup. Under 1024 chars
            // gives 0 KB and so speed 0.
            long dbyteSize = result.length() / 1024; //kbyte
            double timeTaken = (endTime - startTime) / 1000.0; //s
            Log.d(LOG_TAG, "Taken time in second: " + timeTaken);

            if (timeTaken > 0) {
                double speed = dbyteSize / timeTaken;
                Log.d(LOG_TAG, "Download speed: " + speed + " kbps");
                if (speed <= 250) {
                    NetworkUtil.showPopupForNetworkSpeed(OTTApplication.getInstance().getCurrentActivity());
                }
            }
        }
    }

}
