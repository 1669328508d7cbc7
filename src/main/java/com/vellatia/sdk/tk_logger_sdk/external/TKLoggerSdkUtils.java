/*
 * Static helpers for threading and HTTP. runOnUiThreadDelayed posts to a Handler on the main
 * Looper, so the runnable runs on the UI thread after the delay. postJson makes one blocking POST
 * per call with HttpURLConnection and reports only success or failure; an IOException never
 * reaches the caller.
 */
package com.vellatia.sdk.tk_logger_sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vellatia.sdk.tk_logger_sdk.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TKLoggerSdkUtils
{
    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis)
    {
        // Binding to getMainLooper lets this be called from any thread, including the SDK's worker
        // threads.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * POSTs a JSON body to baseUrl + path. Returns whether the back end answered 2xx; with no base
     * URL nothing is sent.
     */
    public static boolean postJson(String baseUrl, String path, String body)
    {
        if (TextUtils.isEmpty(baseUrl))
        {
            return false;
        }
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply. For example, 204 counts as success, while 301
            // or 404 return false and are not retried here.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        }
        catch (IOException e)
        {
            // Only the path is logged, not the base URL or the body.
            Logger.log("TKLoggerSdkUtils", "Unable to post to " + path, e);
            return false;
        }
        finally
        {
            // A malformed base URL throws MalformedURLException, an IOException, before connection
            // is set; that is why connection can still be null here.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
