/*
 * Bridge object for a PhoneGap (DroidGap) activity: its methods take and return plain strings or
 * launch other screens, using the activity as their Context. One group is AES helpers sharing one
 * fixed key and IV: they decrypt the bundled config asset and encrypt request queries, and URL
 * builders wrap each query into an encrypted request parameter. GetConfig fetches a config
 * directly and falls back to a proxy. Other methods open browser, HTML, map and camera screens
 * through intent extras, register for push messages and turn store searches into JSON. Most
 * failures are logged remotely and come back as strings rather than exceptions.
 */
package com.norranex.androidtest4;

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
import com.norranex.android_test_5.NorranexUtils;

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

    private WebView mAppView;
    /**
     * Activity used as the Context for assets, preferences, services and every launched screen;
     * all of those methods fail if it is null.
     */
    private DroidGap mGap;

    private String googleMapsApiKey =
        "";

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;

    public ExtMethods(DroidGap gap, WebView view) {
        mAppView = view;
        mGap = gap;
    }

    // Decrypt config bytes
    public String DecryptFromBytes(byte[] inputArray){
        // On any failure the exception message is returned in place of plaintext, so an error
        // can't be told apart from content by type.
        String  result;
        try {
            // The same 16-byte key and 16-byte IV appear in all three cipher methods, giving
            // AES-128; they must stay identical, or text encrypted by one method can't be read by
            // another.
            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
            
            // Prepare encryptor with settings below
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // doFinal removes PKCS5 padding; input whose length isn't a multiple of 16, or whose
            // padding is wrong, throws and ends in the catch.
            byte[] results = cipher.doFinal(inputArray);

            // Decoded with the platform default charset, the same one Encrypt uses in getBytes.
            result = new String(results);            
            
        } catch (Exception exc){
            result = exc.getMessage();
        }
        return result;
    }

    /**
     * Returns Base64 ciphertext, or an empty string if anything fails, null text included, because
     * the catch leaves result untouched; a 5-byte text pads to one 16-byte block.
     */
    public String Encrypt(String text) {

        String  result = "";
        try {
            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
            
            // Prepare encryptor with settings below
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal( text.getBytes() );

            result = MyBase64.encode(results);
            
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Inverse of Encrypt: Base64-decode, then decrypt; failures come back as text beginning
     * "Decrypt Error: " instead of being thrown.
     */
    public String Decrypt(String text) {

        String  result;
        try {
            byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
            
            // Prepare encryptor with settings below
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal( MyBase64.decode(text) );

            result = new String(results);            
            
        } catch (Exception e) {
            result = "Decrypt Error: " + e.getMessage();
        }
        return result;
    }
    
    /**
     * Reads the whole bundled asset into memory and decrypts it; the asset holds raw ciphertext,
     * not Base64, so DecryptFromBytes is used instead of Decrypt.
     */
    public String DecryptConfig() {

        String  result;
        try {

            AssetManager assetManager = mGap.getAssets();
            String configFileName = "www/control.bin";

            InputStream myInput = assetManager.open(configFileName);
            
            
            // Get buffer            
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];

            // read returns -1 at end of stream and at most 16384 bytes per call, so a 40000-byte
            // file takes at least three reads, for example 16384, 16384 and 7232.
            while ((nRead = myInput.read(data, 0, data.length)) != -1) {
              buffer.write(data, 0, nRead);
            }
            buffer.flush();
            myInput.close();

            // A decryption failure never reaches the catch below, because DecryptFromBytes returns
            // its error message as the result.
            result = DecryptFromBytes(buffer.toByteArray());
            
            return result;
            
            
        } catch (Exception e) {
          result = "Error: " + e.getMessage();
          NorranexUtils.writeToWebLog("Decrypt config error: " + e.getMessage());
        }
        return result; 
    }
    
    /**
     * Appends the handler name only when it is absent, so a base address and a full handler
     * address both work; the query itself is encrypted and sent as the single request parameter.
     */
    private String prepareUrl(String processorUrl, String url) {
        String tempUrl = processorUrl;
        if(tempUrl.indexOf("RequestProcessor.ashx") < 0) {
            tempUrl = tempUrl + "/RequestProcessor.ashx";
        }

        // If Encrypt fails it returns an empty string, leaving request empty.
        tempUrl = tempUrl + "?request=" + Encrypt(url).replace("+", "");

        return tempUrl;
    } 
    
    /**
     * isPreview must be exactly "true"; preview replaces the version parameters with fixed preview
     * ones instead of adding to them.
     */
    public String GetConfigUrl(   String processorUrl
                                  ,String appId
                                  , String appVersion
                                  , String iTunesVersion
                                  , String isPreview) {

        String url = "cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
        if("true".equals(isPreview)) {
            url = "cmd=getAppConfigExt&appDbId=" +appId + "&codeVersion=7&forNorranex=true&platform=2"; // Get Preview
        }

        return prepareUrl(processorUrl, url);
        
    }

    /**
     * Tries the encrypted request directly, then URL-decodes and decrypts the reply; only if that
     * throws does it retry through a proxy, whose reply is returned raw; an empty string means
     * both attempts failed.
     */
    public String GetConfig(  String processorUrl
                                ,String appId
                                , String appVersion
                                , String iTunesVersion
                                , String isPreview) {
                                    
       String url = GetConfigUrl( processorUrl, appId, appVersion, iTunesVersion, isPreview);

      NorranexUtils.writeToWebLog("Get config from url: " + url);
       String sumLine = "";
       try {
            // http.agent is a JVM-wide system property, so this desktop browser user agent applies
            // to every later URLConnection in the process, not only this one.
            System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            
            URL configUrl = new URL(url);
            URLConnection yc = configUrl.openConnection();
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sumLine += inputLine;
            in.close();
            // URLDecoder also turns '+' into spaces and uses the platform default charset.
            sumLine = URLDecoder.decode(sumLine);
            // Decrypt reports failure as a string, not an exception, so a bad body returns its
            // error text here and never reaches the proxy fallback.
            sumLine = Decrypt(sumLine);
            return sumLine;
                       
       } catch (Exception exc){
           NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
       }
       
       // Fallback: the whole encrypted request URL is URL-encoded as a parameter of the proxy, and
       // the proxy's reply is neither URL-decoded nor decrypted.
       String proxyUrl = "http://www.builder.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);
       System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
       
       sumLine = "";
       try {
            URL proxyConn = new URL(proxyUrl);
            URLConnection yc = proxyConn.openConnection();
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sumLine += inputLine;
            in.close();
            NorranexUtils.writeToWebLog("Try get config from url = "  + proxyUrl  + " ; response = " + sumLine);
                       
       } catch (Exception exc){
           NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
       }
       return sumLine;
    }

    // -- Get Config Light -----------------------------------------------------------------------

    public String GetConfigLight(     String processorUrl
                                            ,String appId
                                            , String appVersion
                                            , String iTunesVersion
                                            , String isPreview) {

        // Same two-step fetch as GetConfig, but the query travels unencrypted and the direct reply
        // is only URL-decoded, not decrypted.
        String url = processorUrl;
        if(url.indexOf("RequestProcessor.ashx") < 0) {
            url = url + "/RequestProcessor.ashx";
        }

        url = url + "?cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
        
        // Here preview adds its parameters after the version ones, while GetConfigUrl replaces
        // them.
        if("true".equals(isPreview)) {
            url = url + "&codeVersion=7&forNorranex=true"; // Get Preview
        }
        
        NorranexUtils.writeToWebLog("Get config from url: " + url);
        
        String sumLine = "";
        try {
            System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            
            URL configUrl = new URL(url);
            URLConnection yc = configUrl.openConnection();
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sumLine += inputLine;
            in.close();
            sumLine = URLDecoder.decode(sumLine);
            
            return sumLine;
                       
        } catch (IOException exc){
           NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
        }

        String proxyUrl = "http://www.builder.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);
        System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
       
        sumLine = "";
       try {
            URL proxyConn = new URL(proxyUrl);
            URLConnection yc = proxyConn.openConnection();
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sumLine += inputLine;
            in.close();
            return sumLine;
                       
       } catch (Exception exc){
           NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
       }
        
        return sumLine;
    }
    
    // -- Login -----------------------------------------------------------------------------------

    public String GetLoginUrl( String processorUrl,
                              String username, String password) {

        // Credentials are URL-encoded before the whole query is encrypted, so an '&' or '=' in a
        // password can't split parameters.
        String url = "cmd=login&email=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);

        return prepareUrl(processorUrl, url);
    }
    
    // -- Get Apps List URL -----------------------------------------------------------------------

    public String GetAppListUrl(    String processorUrl,
                                    String page, String isDemo, String userId) {

        // page, isDemo and userId go in unencoded, so they must not contain '&' or '='.
        String url = "cmd=getAppList&start=" + page + "&getDemoApps=" + isDemo + "&userId=" + userId + "&format=json";

        return prepareUrl(processorUrl, url);
    }
    
    // -- Get List Data URL -----------------------------------------------------------------------

    public String GetListDataUrl(    String processorUrl,
					String listId, String appId) {

        // Only listId is encoded; appId is inserted as given.
        String url = "cmd=getListData&listId=" + URLEncoder.encode(listId) + "&appDbId=" + appId;

        return prepareUrl(processorUrl, url);
    }
    
    // -- Signup URL ------------------------------------------------------------------------------

    public String GetSignupUrl(    String processorUrl,
                                    String email, String password, String name, String location, String latitude, String longitude) {

        // Text fields are encoded; latitude and longitude are inserted as given and are expected
        // as plain numeric text.
        String url = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) +
            "&password=" + URLEncoder.encode(password) + "&location=" + URLEncoder.encode(location) +
            "&latitude=" + latitude + "&longitude=" + longitude + "&platform=2";

        return prepareUrl(processorUrl, url);
    }
    
    // -- Submit Form URL -------------------------------------------------------------------------

    public String GetSubmitFormUrl(    String processorUrl,
                                    String appId, String formId, String email, String dataJson) {

        // dataJson is encoded so its quotes, braces and commas survive inside the query.
        String url = "cmd=submitForm&appDbId=" + appId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(dataJson);

        return prepareUrl(processorUrl, url);
    }

    /**
     * The returned text only traces progress: "Try to notification; start service; " when the
     * service request is sent, or the exception message appended if it fails.
     */
    public String RegisterForNotification(){
        String result = "";
        try {
            result = "Try to notification; ";

            // Asks the Google services package to register this app for C2DM push messages.
            Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registrationIntent.setPackage("com.google.android.gsf");

            // The "app" extra carries a PendingIntent, from which the registration service
            // identifies the calling application.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", "");
            mGap.startService(registrationIntent);

            result =  result +  "start service; ";
        } catch (Exception e){
            result = result + e.getMessage();
        }
        
        return result;
        
        
    }
    
    public String UnregisterForNotification(){
        return "";
    }

    /**
     * Returns the value stored under "regId" in the private "appSettings" preferences, an empty
     * string if none is stored, or "Error" if reading fails.
     */
    public String GetRegistrationId(){
        
        String regId = "";
        try {
            SharedPreferences prefs = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
            regId = prefs.getString("regId", "");
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on get registration id: " + exc.getMessage());
            regId = "Error";
        }
        return regId;
    }
    
    /**
     * Opens BrowserView with the address as its "url" extra; launch failures are logged, not
     * thrown.
     */
    public void ShowWebPage(String url){
        try {
            Intent myIntent = new Intent(mGap, BrowserView.class);

            myIntent.putExtra("url", url);
            mGap.startActivity(myIntent);
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on show web dialog: " + exc.getMessage());
        }
    }
    
    /**
     * Passes the markup to HtmlView under the "html" extra key; failures are only logged.
     */
    public void ShowHtmlPage(String html){
        try {
            Intent myIntent = new Intent(mGap, HtmlView.class);

            myIntent.putExtra("html", html);
            mGap.startActivity(myIntent);
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on show html dialog: " + exc.getMessage());
        }
    }
    
    
    /**
     * Opens GoogleMapsView with the "url" extra after logging the address.
     */
    public void ShowGoogleMap(String url){
        try {
            NorranexUtils.writeToWebLog("Google map url: " + url);
            Intent myIntent = new Intent(mGap, GoogleMapsView.class);

            myIntent.putExtra("url", url);
            mGap.startActivity(myIntent);
            
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on Google Map View: " + exc.getMessage());
        }
    }
    
    public void ShowDateTimeDialog(){
        
        
        
        try{
            
            
            
            // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so today's
            // date passes through unchanged; March is 2.
            Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); 
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                

                DatePickerDialog dpd = new DatePickerDialog(
                        mGap,
                        new DatePickerDialog.OnDateSetListener() {
           
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                JSONObject userChoice = new JSONObject();
                                try {
                                    userChoice.put("year", year);
                                    // monthOfYear is zero-based as well, so a chosen March is
                                    // stored as 2.
                                    userChoice.put("month", monthOfYear);
                                    userChoice.put("day", dayOfMonth);
                                } catch (JSONException jsonEx) {
                                    Log.e("showDatePicker", "Got JSON Exception " + jsonEx.getMessage());
                                }
                            }
                        }, mYear, mMonth, mDay);
                
                
                
                dpd.show();
            
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on datetime dialog show: " + exc.getMessage());
        }
    }
    
    /**
     * Builds {"stores":[{"url","headline","description"},...]} from the search results; if the
     * search or the JSON building throws, the default text with an empty stores list is returned.
     */
    public String GetOnlineStores(String query){
        
        String json = "{ stores: [] }";
        
        try {
            
            OnlineStoresSearcher searcher = new OnlineStoresSearcher();
            
            OnlineStore[] stores = searcher.GetOnlineStores(query, 0);
            
            JSONObject stores_json = new JSONObject();
            JSONArray stores_array = new JSONArray();
            // A null array throws here and ends in the catch, so the default is returned.
            for(int i = 0; i < stores.length; i++){
                JSONObject store = new JSONObject();
                    store.put("url", stores[i].Url);
                    store.put("headline", stores[i].Headline);
                    store.put("description", stores[i].Description);
                stores_array.put(store);
            }
            stores_json.put("stores", stores_array);
            
            json = stores_json.toString();
            
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Get online stores error: " + exc.getMessage());
        }
        
        return json;
    }

    /**
     * Passes the searcher's JSON through unchanged; on failure returns the empty results skeleton
     * set below.
     */
    public String GetLocalStoresJson(String query, String latitude, String longitude){

        String json = "{responseData:{results:[]}}";

        NorranexUtils.writeToWebLog("Search query: " + query);

        try {
          LocalStoresSearcher searcher = new LocalStoresSearcher();
          json = searcher.GetLocalStoresJson(query, 0, latitude,longitude);

        } catch (Exception exc){
          NorranexUtils.writeToWebLog("Get online stores error: " + exc.getMessage());
        }

        return json;
    }
    
    /**
     * Hands type, subject and email to CameraView, which opens the camera itself and mails the
     * photo to that address with that subject.
     */
    public void StartCamera(String type, String subject, String email){
        try {
            NorranexUtils.writeToWebLog("Camera start...");
            
            Intent myIntent = new Intent(mGap, CameraView.class);

            myIntent.putExtra("type", type);
            myIntent.putExtra("subject", subject);
            myIntent.putExtra("email", email);
            
            mGap.startActivity(myIntent);
            
        } catch (Exception exc){
            NorranexUtils.writeToWebLog("Error on CameraView: " + exc.getMessage());
        }
    }
    
    /**
     * Opens this app's store page through the market: scheme; unlike the other launchers it has no
     * try, so a missing handler throws ActivityNotFoundException to the caller.
     */
    public void OpenMarket(){
        String url = "market://details?id=" + mGap.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        mGap.startActivity(intent);
    }
    
}
