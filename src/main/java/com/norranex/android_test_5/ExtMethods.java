/*
 * Bridges a PhoneGap activity to native code. It provides AES/CBC encryption and decryption with
 * one fixed key and IV, builds encrypted request URLs for a server request processor, downloads
 * and decrypts app configuration, and launches activities for web pages, HTML, maps, camera and
 * the market. Each request URL is built the same way: a Get...Url method writes a plain query
 * string, prepareUrl encrypts it through Encrypt, and GetConfig fetches such a URL and runs the
 * reply back through Decrypt. Network calls are synchronous URLConnection reads that block the
 * calling thread. Most errors are logged through NorranexUtils.writeToWebLog and returned as empty
 * or message strings instead of being thrown.
 */
package com.norranex.android_test_5;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.phonegap.DroidGap;
import com.norranex.android_test_1.MyBase64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtMethods {

    private DroidGap mGap;
    private WebView mAppView;
    private String googleMapsApiKey = "";
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    /**
     * The DroidGap is the context for every asset, preference, PendingIntent and Intent call
     * below, so it must be non-null before any other method runs.
     */
    public ExtMethods(DroidGap gap, WebView appView) {
        mAppView = appView;
        mGap = gap;
    }

    //Decrypts bytes with AES/CBC
    public String DecryptFromBytes(byte[] inputArray) {
        // The input must be a whole number of 16-byte AES blocks with valid PKCS5 padding. On any
        // failure the exception's message is returned in place of plain text, so callers receive a
        // String either way and cannot tell an error from data by type.
        String result = "";

        try {

            // These two 16-byte arrays (AES-128 key and CBC IV) are repeated verbatim in Encrypt
            // and Decrypt. All three copies must stay identical, or text produced by one method
            // cannot be read by the others.
            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
            byte[] s_initVector = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(s_initVector);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] results = cipher.doFinal(inputArray);
            // The decrypted bytes are turned into text with the platform default charset. Encrypt
            // uses the same charset through getBytes, so round trips match on one device.
            result = new String(results);

        } catch (Exception e) {
            result = e.getMessage();
        }

        return result;
    }

    /**
     * Encrypts the text's default-charset bytes and returns them Base64-encoded through MyBase64.
     * For example, a 5-byte input is padded to one 16-byte block and becomes 24 Base64 characters.
     * Any failure, including a null text, returns "".
     */
    public String Encrypt(String text) {
        String result = "";

        try {
            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

            byte[] s_initVector = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(s_initVector);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] results = cipher.doFinal(text.getBytes());
            result = MyBase64.encode(results);

        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * Reverses Encrypt: it Base64-decodes, decrypts and builds a string. This method catches every
     * exception itself and returns text starting with "Decrypt Error: " instead, so callers never
     * see it throw.
     */
    public String Decrypt(String text) {
        String result = "";

        try {

            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
            byte[] s_initVector = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(s_initVector);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] results = cipher.doFinal(MyBase64.decode(text));
            result = new String(results);

        } catch (Exception ex) {
            result = "Decrypt Error: " + ex.getMessage();
        }

        return result;
    }

    /**
     * Reads the whole asset www/control.bin into memory in 16 KB chunks, then decrypts it in one
     * call through DecryptFromBytes.
     */
    public String DecryptConfig() {
        String result = "";

        try {


            AssetManager assetManager = mGap.getAssets();
            InputStream myInput = assetManager.open("www/control.bin");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];

            // read returns -1 only at end of stream. Shorter reads are written with their actual
            // count, so a file split across several partial reads is kept intact.
            while ((nRead = myInput.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            myInput.close();

            byte[] inputBuffer = buffer.toByteArray();

            result = DecryptFromBytes(inputBuffer);

        } catch (Exception ex) {
            // Asset or read failures come back prefixed "Error: ". Decryption failures come back
            // as a bare exception message from DecryptFromBytes.
            result = "Error: " + ex.getMessage();
            NorranexUtils.writeToWebLog("Decrypt config error: " + ex.getMessage());
        }

        return result;
    }

    private String prepareUrl(String fileRequestProcessor, String sourceUrl) {
        String resultUrl = fileRequestProcessor;

        if (resultUrl.indexOf("RequestProcessor.ashx") < 0) {
            resultUrl += "/RequestProcessor.ashx";
        }

        resultUrl += "?request=" + Encrypt(sourceUrl).replace("+", "");

        return resultUrl;
    }

    public String GetConfigUrl(String fileRequestProcessor, String appDbId, String appVersion, String iTunesVersion, String isPreview) {
        String result = "";
        // These values are not URL-encoded. They reach the server only inside the encrypted
        // request parameter.
        String params = "cmd=getAppConfigExt&appDbId=" + appDbId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
        // The match is exact and case-sensitive. In preview mode the whole query is replaced:
        // appVersion and iTunesVersion are dropped, and codeVersion=7 and forNorranex=true are
        // sent.
        if ("true".equals(isPreview)) {
            params = "cmd=getAppConfigExt&appDbId=" + appDbId + "&codeVersion=7&forNorranex=true&platform=2";
        }

        result = prepareUrl(fileRequestProcessor, params);
        return result;
    }

    /**
     * Fetches the encrypted config URL, joins the body, URL-decodes it and decrypts it. If
     * fetching or decoding throws, it retries once through a proxy that wraps the source URL and
     * returns the proxy body undecrypted. Callers therefore get decrypted text on the first path
     * and raw proxy output on the second.
     */
    public String GetConfig(String fileRequestProcessor, String appDbId, String appVersion, String iTunesVersion, String isPreview) {
        String source = GetConfigUrl(fileRequestProcessor, appDbId, appVersion, iTunesVersion, isPreview);
        NorranexUtils.writeToWebLog("Get config from url: " + source);

        String sumLine = "";
        String inputLine;
        try {

            // http.agent is a JVM-wide system property, so this user agent applies to every later
            // URLConnection in the process, not just this one.
            System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            URL configUrl = new URL(source);
            URLConnection yc = configUrl.openConnection();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            yc.getInputStream()));

            while ((inputLine = in.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body is joined with no
                // separators.
                sumLine += inputLine;
            }
            in.close();

            String unescapeResult = URLDecoder.decode(sumLine);
            // Decrypt never throws, so a payload that cannot be decrypted returns a "Decrypt
            // Error: " string here and does not trigger the proxy fallback.
            sumLine = Decrypt(unescapeResult);
        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
            // The full source URL is encoded as one query value, so its own ? and & characters do
            // not split the proxy's parameters.
            String proxyUrl = "http://www.proxy.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(source);

            System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            // If the proxy read fails partway, the lines already appended are returned. If it
            // fails before any line, the result is "".
            sumLine = "";
            try {
                URL proxyConn = new URL(proxyUrl);
                URLConnection yc = proxyConn.openConnection();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                yc.getInputStream()));

                while ((inputLine = in.readLine()) != null) {
                    sumLine += inputLine;
                }
                in.close();
                NorranexUtils.writeToWebLog("Try get config from url = " + proxyUrl + " ; response = " + sumLine);
            } catch (Exception ex2) {
                NorranexUtils.writeToWebLog("Error on get config: " + ex2.getMessage());
            }
        }

        return sumLine;
    }

    /**
     * Fetches the same command with a plain, unencrypted query and does no decryption. Here the
     * preview flag appends its two parameters instead of replacing the query.
     */
    public String GetConfigLight(String fileRequestProcessor, String appDbId, String appVersion, String iTunesVersion, String isPreview) {
        String source = fileRequestProcessor;
        if (source.indexOf("RequestProcessor.ashx") < 0) {
            source += "/RequestProcessor.ashx";
        }

        source += "?cmd=getAppConfigExt&appDbId=" + appDbId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
        if ("true".equals(isPreview)) {
            source += "&codeVersion=7&forNorranex=true";
        }
        NorranexUtils.writeToWebLog("Get config from url: " + source);
        String sumLine = "";
        String inputLine;
        try {

            System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            URL configUrl = new URL(source);
            URLConnection yc = configUrl.openConnection();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            yc.getInputStream()));

            while ((inputLine = in.readLine()) != null) {
                sumLine += inputLine;
            }
            in.close();

            sumLine = URLDecoder.decode(sumLine);

        } catch (IOException ex) {
            NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
            String proxyUrl = "http://www.proxy.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(source);

            System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            sumLine = "";
            try {
                URL proxyConn = new URL(proxyUrl);
                URLConnection yc = proxyConn.openConnection();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                yc.getInputStream()));

                while ((inputLine = in.readLine()) != null) {
                    sumLine += inputLine;
                }
                in.close();
            } catch (Exception ex2) {
                NorranexUtils.writeToWebLog("Error on get config: " + ex2.getMessage());
            }
        }

        return sumLine;
    }

    public String GetLoginUrl(String fileRequestProcessor, String email, String password) {
        String result = "";

        // The credentials are URL-encoded before encryption, so an & or = inside them cannot split
        // the parameters after decryption. A null email or password makes URLEncoder throw
        // NullPointerException to the caller.
        String params = "cmd=login&email=" + URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
        result = prepareUrl(fileRequestProcessor, params);

        return result;
    }

    public String GetAppListUrl(String fileRequestProcessor, String start, String demoapps, String userId) {
        String result = "";

        // start, demoapps and userId are inserted raw, so they must not contain & or =.
        String params = "cmd=getAppList&start=" + start + "&getDemoApps=" + demoapps + "&userId=" + userId + "&format=json";
        result = prepareUrl(fileRequestProcessor, params);

        return result;
    }

    public String GetListDataUrl(String fileRequestProcessor, String listId, String appDbId) {
        String result = "";
        // Only listId is encoded; appDbId is inserted raw.
        String params = "cmd=getListData&listId=" + URLEncoder.encode(listId) + "&appDbId=" + appDbId;

        result = prepareUrl(fileRequestProcessor, params);

        return result;
    }


    public String GetSignupUrl(String fileRequestProcessor, String email, String password, String name, String location, String latitude, String longitude) {
        String result = "";


        // The four free-text fields are encoded. Latitude and longitude are inserted as given.
        String params = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + "&password=" + URLEncoder.encode(password)
                + "&location=" + URLEncoder.encode(location) + "&latitude=" + latitude + "&longitude=" + longitude + "&platform=2";
        result = prepareUrl(fileRequestProcessor, params);

        return result;
    }

    public String GetSubmitFormUrl(String fileRequestProcessor, String appDbId, String formId, String email, String jData) {
        String result = "";

        // jData is encoded whole, so JSON punctuation such as & or = inside it stays part of the
        // single data value.
        String params = "cmd=submitForm&appDbId=" + appDbId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(jData);
        result = prepareUrl(fileRequestProcessor, params);

        return result;
    }


    /**
     * Asks the Google services package to register for C2DM, passing a broadcast PendingIntent as
     * "app" and an empty sender. The returned string only traces how far the call got and never
     * contains an id. GetRegistrationId reads the id from preferences, and this method stores
     * nothing there.
     */
    public String RegisterForNotification() {
        String result = "";

        try {
            result = "Try to notification; ";
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");
            // Sets the app name in the intent
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "");
            mGap.startService(registrationIntent);
            result += "start service; ";
        } catch (Exception e) {
            result += e.getMessage();
        }

        return result;
    }

    public String UnregisterForNotification() {
        String result = "";

        return result;
    }

    public String GetRegistrationId() {
        String result = "";

        try {

            // Reads "regId" from the private "appSettings" preferences. It returns "" when the key
            // is absent and "Error" if reading throws.
            SharedPreferences prefs = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
            result = prefs.getString("regId", "");

        } catch (Exception e) {
            NorranexUtils.writeToWebLog("Error on get registration id: " + e.getMessage());
            result = "Error";
        }

        return result;
    }

    public void ShowWebPage(String url) {

        try {
            Intent myIntent = new Intent(mGap, BrowserView.class);
            // The extra key "url" must match what BrowserView reads.
            myIntent.putExtra("url", url);

            mGap.startActivity(myIntent);

        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on show web dialog: " + ex.getMessage());
        }

    }

    public void ShowHtmlPage(String html) {

        try {
            Intent myIntent = new Intent(mGap, HtmlView.class);
            // HtmlView reads the "html" key and shows an empty page only when no extras arrive at
            // all.
            myIntent.putExtra("html", html);
            mGap.startActivity(myIntent);

        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on show html dialog: " + ex.getMessage());
        }

    }

    public void ShowGoogleMap(String url) {

        try {
            NorranexUtils.writeToWebLog("Google map url: " + url);
            Intent myIntent = new Intent(mGap, GoogleMapsView.class);
            // GoogleMapsView reads this "url" extra and loads it into its WebView.
            myIntent.putExtra("url",  url);

            mGap.startActivity(myIntent);

        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on Google Map View: " + ex.getMessage());
        }

    }

    public void ShowDateTimeDialog() {

        try {
            // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects,
            // so the preset date needs no adjustment.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(mGap, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    JSONObject userChoice = new JSONObject();

                    try {
                        userChoice.put("year", year);
                        userChoice.put("month", monthOfYear);
                        userChoice.put("day", dayOfMonth);
                    }
                    catch (JSONException jsonEx) {
                        Log.e("showDatePicker", "Got JSON Exception " + jsonEx.getMessage());
                    }
                }
            }, mYear, mMonth, mDay);
            dpd.show();

        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on datetime dialog show: " + ex.getMessage());
        }

    }

    /**
     * Converts the searcher's array into {"stores":[{"url","headline","description"}]}. The preset
     * default, with its unquoted key, is returned only if building the JSON throws.
     */
    public String GetOnlineStores(String query) {
        String result = "{ stores: [] }";
        try {
            OnlineStoresSearcher searcher = new OnlineStoresSearcher();
            OnlineStore[] stores = searcher.GetOnlineStores(query, 0);

            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < stores.length; i++) {
                JSONObject obj = new JSONObject();
                obj.put("url", stores[i].Url);
                obj.put("headline", stores[i].Headline);
                obj.put("description", stores[i].Description);

                array.put(obj);
            }

            json.put("stores", array);

            result = json.toString();
        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Get online stores error: " + ex.getMessage());
        }

        return result;
    }

    public String GetLocalStoresJson(String query, String latitude, String longitude) {
        // This default survives only if an exception escapes the searcher, for example a null
        // query, which is encoded before the searcher's own try. Network failures instead come
        // back as the searcher's empty or partial string.
        String result = "{responseData:{results:[]}}";
        NorranexUtils.writeToWebLog("Search query: " + query);
        try {
            LocalStoresSearcher searcher = new LocalStoresSearcher();

            result = searcher.GetLocalStoresJson(query, 0, latitude, longitude);
        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Get online stores error: " + ex.getMessage());
        }

        return result;
    }

    public void StartCamera(String type, String subject, String email) {

        try {

            NorranexUtils.writeToWebLog("Camera start...");
            // The type, subject and email extras are passed through to CameraView unchanged.
            Intent myIntent = new Intent(mGap, CameraView.class);
            myIntent.putExtra("type", type);
            myIntent.putExtra("subject", subject);
            myIntent.putExtra("email", email);
            mGap.startActivity(myIntent);

        } catch (Exception ex) {
            NorranexUtils.writeToWebLog("Error on CameraView: " + ex.getMessage());
        }
    }

    public void OpenMarket() {


        // This call has no try block. If no installed activity handles the market: scheme,
        // startActivity throws ActivityNotFoundException to the caller.
        String marketUrl = "market://details?id=" + mGap.getPackageName();

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(marketUrl));
        mGap.startActivity(marketIntent);
    }
}
