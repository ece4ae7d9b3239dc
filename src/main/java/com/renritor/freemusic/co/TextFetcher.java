/*
 * Downloads the text at a URL on a new thread and passes a non-empty result, through a Handler, to
 * a Listener on the thread that built the fetcher. Call start once per fetch; a failed or empty
 * fetch never reaches the listener.
 */
package com.renritor.freemusic.co;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFetcher implements Runnable {
    private String url;
    /*
    * You must implement this interface to get the result.
    * */
    public interface Listener {
        /*
         * Return the fetched text.
         * */
        void onResult(String result);
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so TextFetcher must be
     * built on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler() {

        /*
         * Get the result and send to listener.
         * */
        @Override
        public void handleMessage(Message msg) {
            String message = msg.getData().getString("message");
            listener.onResult(message);
        }
    };

    public Listener listener;

    TextFetcher(Listener listener) {
        this.listener = listener;
    }

    /**
     * Line breaks are dropped because readLine strips them: a body of a, newline, b returns ab.
     * Any exception, including an HTTP error status that makes getInputStream throw, returns the
     * empty string.
     */
    public static String fetchText (String address) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("charset", "utf-8");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();


        } catch (Exception e) {
            return "";
        } finally {
            // Closes the socket stream as well, also when reading fails.
            if (conn != null) {
                conn.disconnect();
            }
        }


    }

    private void deliver(String result) {
        // The empty string stands for failure, so a fetch that fails or returns an empty body
        // never calls onResult.
        if (!result.equals("")) {
            Message message = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("message", result);
            message.setData(b);
            handler.sendMessage(message);
        }
    }

    /*
    * Fetch in background.
    * Usage: new TextFetcher(this).start(url);
    * */
    public void start(String url) {
        // Thread.start makes the url set here visible to the new thread, so run reads this value.
        this.url = url;
        new Thread(this).start();
    }

    /*
    * Background task
    * */
    @Override
    public void run() {
        deliver(fetchText(url));
    }
}
