/*
 * Sends form-encoded POSTs to the SDK server, one new thread per call, and hands the parsed JSON
 * answers to callbacks on the main thread; it also keeps the app's channel id. post starts the
 * thread, and request builds the body, sends it and reads the reply. Any network or JSON failure
 * becomes a null answer. readAdChannel has to run before getChannelId can return the channel
 * asset; until then, or when the asset is missing or blank, getChannelId returns the configured
 * default.
 */
package com.obnetia.framework.funHttp.httputil;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DcHttp {
    /** The channel that the app carries, an asset written into the apk. */
    private static final String CHANNEL_FILE = "prilelor_channel.txt";

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread made the
     * request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static String sChannelId;

    public interface Callback {
        /** The server's answer, or null when no server answered. */
        void onResult(JSONObject answer);
    }

    public static void readAdChannel() {
        try (InputStream in = JyslSDK.getInstance().getActivity().getAssets().open(CHANNEL_FILE)) {
            String line = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
            // Only the first line counts, trimmed. An empty asset leaves null and a blank line
            // leaves "", and getChannelId falls back to PrileLorConfig for both.
            sChannelId = line == null ? null : line.trim();
        } catch (IOException e) {
            DcLogUtil.d("no channel in the app: " + e);
            sChannelId = null;
        }
    }

    public static String getChannelId() {
        return TextUtils.isEmpty(sChannelId) ? PrileLorConfig.JYSL_CHANNELID : sChannelId;
    }

    /**
     * POSTs the form fields (key, value, key, value...) to SDK_BASE_HOST + path off the main thread,
     * and hands the answer to the callback, when there is one, on the main thread.
     */
    public static void post(final String path, final Callback callback, final String... fields) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is sent even without a callback; its answer is then dropped.
                final JSONObject answer = request(path, fields);
                if (callback == null) {
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer);
                    }
                });
            }
        }).start();
    }

    private static JSONObject request(String path, String... fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Fields are read as key/value pairs. An odd trailing key is dropped and a null value
            // is sent empty, so ("a","1","b",null,"c") gives a=1&b=.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(HttpContract.SDK_BASE_HOST + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // For codes 400 and up the error stream is read, so the server's JSON error body is
            // still parsed. A missing stream gives an empty body, which fails to parse and yields
            // null.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            DcLogUtil.e("request " + path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
