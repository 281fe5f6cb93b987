/*
 * Records a live channel stream to a file in the background. onStartCommand takes a CHANNEL_ID
 * extra, looks the channel up in preferences, and builds the stream URL from the server URL and
 * the activation credentials. It then starts a RecordingTask that copies the HTTP response body
 * into a file named after the channel and the start time. One task is kept at a time: a new start
 * cancels the previous one, and onDestroy cancels the current one.
 */
package com.torrolia.cobragold;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class RecordService extends Service {

    private PlaylistUrl channel;
    private RecordingTask recordingTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker, but the copy loop checks isCancelled only after a
        // read returns, so a blocked read ends the task only when data arrives or the connection
        // fails.
        if (recordingTask != null)
            recordingTask.cancel(true);
        recordingTask = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("CHANNEL_ID", -1);
            // -1 is the default for a missing CHANNEL_ID, so such starts record nothing.
            if (id != -1) {
                channel = MyApplication.preferences.getChannelById(id);

                // A new channel replaces the recording under way.
                if (recordingTask != null)
                    recordingTask.cancel(true);
                recordingTask = new RecordingTask(this);
                UrlConfig serverApi = new UrlConfig();
                String url = serverApi.getServerUrl() + "/live/" +
                        ActivationInfo.getInstance().username + "/" +
                        ActivationInfo.getInstance().password + "/" +
                        channel.id + ".ts";
                // A pool thread, so the new recording does not wait behind a cancelled one.
                recordingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private String buildOutputPath() {

        // RECORD_DIRECTORY in the pref file overrides the default IPTV_Rec folder on external
        // storage; if mkdirs fails, FileOutputStream later throws and doInBackground returns the
        // error text.
        SharedPreferences settingPreference = getSharedPreferences("pref",
                Context.MODE_APPEND);
        String recordDirectory = settingPreference.getString("RECORD_DIRECTORY",
                Environment.getExternalStorageDirectory() + File.separator + "IPTV_Rec");

        File saveDir = new File(recordDirectory);
        if (!saveDir.exists())
            saveDir.mkdirs();

        // MONTH is zero-based, hence the +1, and no field is zero-padded: month index 0 gives 1,
        // and hour 9 with minute 5 gives 9:5 in the name.
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        File outFile = new File(saveDir.getPath() + File.separator +
                fileNameComponent(channel.name) + "_" + date + "-" + month + "-" + year + " " + hour + ":" + minute);
        return outFile.getPath();
    }

    /**
     * Replaces path separators so the channel name stays one path segment, e.g. News/HD becomes
     * News_HD; String.valueOf turns a null name into the text null.
     */
    private static String fileNameComponent(String name) {
        return String.valueOf(name).replace('/', '_').replace(File.separatorChar, '_');
    }

    private class RecordingTask extends AsyncTask<String, Integer, String> {

        public RecordingTask(Context context) {
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // download the file
                input = connection.getInputStream();
                String fileName = buildOutputPath();
                try {
                    // Append mode: a second recording of the same channel started in the same
                    // minute gets the same name and is added to the end of the existing file.
                    output = new FileOutputStream(fileName + ".mp4", true);
                }catch (Exception e) {
                    return e.toString();
                }

                // Copies in 256 KiB chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024*256];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, ends the task with the
                // exception text as its result; null means the stream ended or the task was
                // cancelled.
                return e.toString();
            } finally {
                // Streams are closed and the connection released on every exit, including the
                // early returns above.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }
}
