/*
 * Static helpers for the screens: one sends a line of text to a remote log endpoint as an HTTP GET
 * on a new background thread per call, and the other reads the device serial system property and
 * reports any failure through that same log.
 */
package com.norranex.android_test_5;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {

    public static void writeToWebLog(final String text){
        // sent in the background: the screens log from the main thread, where the network is refused
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client per message; any exception, from URI building or the request
                    // itself, is swallowed, so a failed log entry leaves no trace and skips the
                    // shutdown below.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet();
                    // The text is URL-encoded with the platform default charset so spaces and
                    // ampersands in it can't break the query string.
                    String url = "http://www.builder.example/handlers/log.ashx?cmd=writeToLog&userId=1&text=" + URLEncoder.encode(text);
                    httpget.setURI(new URI(url));

                    httpclient.execute(httpget);
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception exc) {
                }
            }
        }).start();
    }

    public static String DeviceId(){
        String serial = "devid";
        try {
            // Read the hidden system property through reflection
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // SystemProperties.get is static, so the Class object passed as receiver is ignored;
            // if reflection fails, "devid" is returned.
            serial = (String) get.invoke(systemProperties, "ro.serialno");
        } catch (Exception exc) {
            writeToWebLog(exc.getMessage());
        }
        return serial;
    }

}
