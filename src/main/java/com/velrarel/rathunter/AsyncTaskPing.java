/*
 * Checks whether a URL answers on a background thread and reports the outcome to native code as an
 * OS event tagged with the task id; setup must run before execute so the id, URL and timeout
 * fields are set.
 */
package com.velrarel.rathunter;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

class AsyncTaskPing extends AsyncTask<Void, Void, Void>
{
    String _id;
    String _hostUrl;
    int _timeOut;

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            URL url = new URL(_hostUrl);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(_timeOut);
            urlc.connect();
            int responseCode = urlc.getResponseCode();
            urlc.disconnect();
            // Only HTTP 200 counts as success, so a redirect or a 204 reports Ping.failed.
            String runningEvent = (responseCode == HttpURLConnection.HTTP_OK) ? "Ping.ok" : "Ping.failed";
            GL2JNILib.nativeOnOSEvent(runningEvent, _id, 0l);
        }
        catch (Exception e)
        {
            // Any exception, such as a malformed URL or a connect timeout, reports failure.
            GL2JNILib.nativeOnOSEvent("Ping.failed", _id, 0l);
        }

        return null;
    }

    public void setup(String taskId, String taskUrl, int taskTimout)
    {
        _id = taskId;
        _hostUrl = taskUrl;
        _timeOut = taskTimout;
    }
};
