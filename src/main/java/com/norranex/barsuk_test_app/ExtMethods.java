/*
 * Bridge object built from a PhoneGap activity and its WebView. It gives the web layer
 * string-returning helpers: AES/CBC encryption and decryption with a fixed key, builders for
 * encrypted request URLs, a config download with a proxy fallback, and launchers for the app's
 * other activities. The six Get...Url builders all pass through prepareUrl, which encrypts the
 * query with Encrypt, so whatever reads the request parameter must decrypt it with the same key
 * and IV. The activity held in mGap is the Context for assets, preferences, dialogs and every
 * startActivity call. Most methods catch exceptions and report them in the returned string or the
 * web log instead of throwing.
 */
package com.norranex.barsuk_test_app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ExtMethods
{
        private WebView mAppView;
        private DroidGap mGap;

        private String googleMapsApiKey = "";

        private AlertDialog alertDialog;
        private AlertDialog.Builder builder;
	
	/**
	 * The gap activity must be non-null before any method that opens assets or preferences, shows
	 * a dialog or starts an activity.
	 */
	public ExtMethods(DroidGap gap, WebView view)
	{
            mAppView = view;
            mGap = gap;
	}

        /**
         * Decrypts raw ciphertext bytes with the shared key and IV, with no Base64 step, and
         * decodes the plaintext using the platform default charset. On any failure it returns the
         * bare exception message, unlike Decrypt, which adds a prefix, so callers cannot tell an
         * error from plaintext by its shape.
         */
        public String DecryptFromBytes(byte[] inputArray)
        {
            String res = "";
            try
            {
                // The key and the IV are 16 bytes each, which gives AES-128. The same arrays are
                // repeated in Encrypt and Decrypt and must match byte for byte in all three
                // methods, or round trips fail.
                byte[] keyArray = new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

                // With PKCS5 padding the ciphertext length must be a multiple of 16. A wrong key
                // or corrupted input usually shows up as a padding exception from doFinal.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec k = new SecretKeySpec(keyArray, "AES");
                IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
                
                c.init(Cipher.DECRYPT_MODE, k, iv);
                byte[] results = c.doFinal(inputArray);
                res = new String(results);

            }
            catch(Exception ex)
            {
                return ex.getMessage();
            }
            return res;
        }

       /**
        * Encrypts the platform-default-charset bytes of source and returns them as Base64 text.
        * With CBC and a fixed IV, the same input always gives the same output. Example: a 5-byte
        * string pads to one 16-byte block, and Base64 of 16 bytes is 24 characters. Any exception,
        * including a null source, is swallowed and yields an empty string.
        */
       public String Encrypt(String source)
        {
                String res = "";

                try
                {
                    byte[] keyArray = new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    SecretKeySpec k = new SecretKeySpec(keyArray, "AES");                    
                    IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});

                    c.init(Cipher.ENCRYPT_MODE, k, iv);
                    byte[] results = c.doFinal(source.getBytes());

                    res = MyBase64.encode(results);

                }catch(Exception e){}
                
                return res;
        }


        /**
         * Inverse of Encrypt: it Base64-decodes source and then decrypts it. On failure it returns
         * text starting with "Decrypt Error: " instead of throwing.
         */
        public String Decrypt(String source)
        {
            String res = "";
            try
            {
                byte[] keyArray = new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec k = new SecretKeySpec(keyArray, "AES");
                IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});

                c.init(Cipher.DECRYPT_MODE, k, iv);
                byte[] results = c.doFinal(MyBase64.decode(source));
                res = new String(results);

            }
            catch(Exception ex)
            {
                return "Decrypt Error: " + ex.getMessage();
            }
            return res;
        }


        /**
         * Reads the asset www/control.bin fully into memory and decrypts it with DecryptFromBytes,
         * so the asset must hold raw ciphertext, not Base64. If opening or reading fails, the
         * error is logged and "Error: " plus the message is returned. A decrypt failure instead
         * comes back as DecryptFromBytes' bare message.
         */
        public String DecryptConfig()
        {
            try
            {                
                InputStream myInput = mGap.getAssets().open("www/control.bin");
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[16384];

                // read returns -1 only at end of stream. Short reads are fine because each pass
                // copies only nRead bytes from the 16 KB chunk.
                while ((nRead = myInput.read(data, 0, data.length)) != -1) {
                  buffer.write(data, 0, nRead);
                }

                buffer.flush();
                myInput.close();
                return DecryptFromBytes(buffer.toByteArray());
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Decrypt config error: " + ex.getMessage());
               return "Error: " + ex.getMessage();
            }
        }

        /**
         * Appends the "/RequestProcessor.ashx" path only when processorUrl does not already
         * contain that name, then sends the encrypted query as the request parameter. Every '+' is
         * deleted from the Base64 text rather than percent-encoded, and the other Base64
         * characters, such as '/' and '=', are appended unescaped.
         */
        private String prepareUrl(String processorUrl, String url) {
            String top;
            if (processorUrl.indexOf("RequestProcessor.ashx")<0 )
                top = "/RequestProcessor.ashx";
            else
                top = "";

            String commandUrl = processorUrl + top + "?request=" + Encrypt(url).replace("+", "");
            return commandUrl;
        }

        /**
         * Preview mode applies only when isPreview is exactly "true". In that mode the query is
         * replaced rather than extended: appVersion and iTunesVersion are dropped, and
         * codeVersion=7 and forNorranex=true are sent instead. Values are joined without URL
         * encoding, so they must not contain '&' or '='.
         */
        public String GetConfigUrl(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview)
        {
                String url = "cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
                
                if ( "true".equals(isPreview) )
                    url = "cmd=getAppConfigExt&appDbId=" + appId + "&codeVersion=7&forNorranex=true&platform=2";

                return prepareUrl(processorUrl, url);
        }

        /**
         * Requests the encrypted config URL, URL-decodes the reply and decrypts it with Decrypt.
         * If the request or the URL decoding throws, it retries through a proxy endpoint and
         * returns that reply exactly as read, with no URL decoding or decryption. A decrypt
         * failure does not trigger the retry, because Decrypt returns an error string instead of
         * throwing.
         */
        public String GetConfig(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview)
        {            
            String url = GetConfigUrl(processorUrl, appId, appVersion, iTunesVersion, isPreview);
            NorranexUtils.writeToWebLog("Get config from url: " + url);

            String sumLine = "";
            try
            {
              // http.agent is a process-wide system property, so this User-Agent value is shared
              // with every other request made in the process.
              System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
              URL configUrl = new URL(url);
              URLConnection yc = configUrl
                  .openConnection();
              BufferedReader in = new BufferedReader(
                                      new InputStreamReader(
                                      yc.getInputStream()));
              String inputLine;
              while ((inputLine = in.readLine()) != null)
              {
                  // Lines are joined without separators, so any line breaks in the reply are lost.
                  sumLine += inputLine;
              }
                in.close();

                // URL decoding turns %XX escapes back into characters and also turns every '+'
                // into a space before Decrypt receives the text.
                sumLine = java.net.URLDecoder.decode(sumLine);

                return Decrypt(sumLine);
            }
            catch (Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
                
                // The whole encrypted request URL is percent-encoded and passed to the proxy as
                // its url parameter, together with convert=json.
                String urlProxy = "http://www.proxy-service.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);

                System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
                sumLine = "";
            try
            {
              URL proxyConn = new URL(urlProxy);
              URLConnection yc = proxyConn
                  .openConnection();
              BufferedReader in = new BufferedReader(
                                      new InputStreamReader(
                                      yc.getInputStream()));
              String inputLine;
              while ((inputLine = in.readLine()) != null)
              {
                  sumLine += inputLine;
              }
                in.close();

                NorranexUtils.writeToWebLog("Try get config from url = " + urlProxy + " ; response = " + sumLine);
                return sumLine;
            }
            catch (Exception ex1)
            {
                NorranexUtils.writeToWebLog("Error on get config: " + ex1.getMessage());
                
            }
              
            }
            
            // Reached only when both the direct attempt and the proxy attempt failed. It holds
            // whatever proxy text was read before that failure, possibly an empty string.
            return sumLine;          
        } 


        /**
         * Makes the same config request as GetConfig but in plain text: the query goes into the
         * URL unencrypted, and the direct reply is URL-decoded and returned without Decrypt.
         * Preview mode appends its extra parameters to the full query instead of replacing it.
         * Only an IOException, which includes a malformed URL, triggers the proxy fallback; any
         * other exception propagates to the caller.
         */
        public String GetConfigLight(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview)
        {
                String top;
                if ( processorUrl.indexOf("RequestProcessor.ashx") < 0 )
                    top = "/RequestProcessor.ashx";
                else
                    top = "";

                String url = processorUrl + top + "?cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";

                if ( "true".equals(isPreview) )
                    url += "&codeVersion=7&forNorranex=true";

                NorranexUtils.writeToWebLog("Get config from url: " + url);

                String sumLine = "";
            try
            {
              System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");

              URL configUrl = new URL(url);
              URLConnection yc = configUrl
                  .openConnection();
              BufferedReader in = new BufferedReader(
                                      new InputStreamReader(
                                      yc.getInputStream()));
              String inputLine;
              while ((inputLine = in.readLine()) != null)
              {
                  sumLine += inputLine;
              }
                in.close();

                sumLine = java.net.URLDecoder.decode(sumLine);

                return sumLine;
            }
            catch (IOException ex)
            {
                NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());

                String urlProxy = "http://www.proxy-service.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);

                System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
                sumLine = "";
            try
            {
              URL proxyConn = new URL(urlProxy);
              URLConnection yc = proxyConn
                  .openConnection();
              BufferedReader in = new BufferedReader(
                                      new InputStreamReader(
                                      yc.getInputStream()));
              String inputLine;
              while ((inputLine = in.readLine()) != null)
              {
                  sumLine += inputLine;
              }
                in.close();

                return sumLine;
            }
            catch (Exception ex1)
            {
                NorranexUtils.writeToWebLog("Error on get config: " + ex1.getMessage());
                
            }

            }

            return sumLine;
        }

        /**
         * The email and password are URL-encoded before the whole query is encrypted, so an '&' or
         * '=' in a password cannot split the query.
         */
        public String GetLoginUrl(String processorUrl, String username, String password)
        {
            String url = "cmd=login&email=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);            
            return prepareUrl(processorUrl, url);
        }

        /**
         * page, isDemo and userId are inserted as given, so callers must pass values that are
         * already safe inside a query string.
         */
        public String GetAppListUrl(String processorUrl, String page, String isDemo, String userId)
        {
            String url = "cmd=getAppList&start=" + page + "&getDemoApps=" + isDemo + "&userId=" + userId + "&format=json";
            return prepareUrl(processorUrl, url);
        }

        /**
         * Only listId is URL-encoded; appId is inserted as given.
         */
        public String GetListDataUrl(String processorUrl, String listId, String appId)
        {
            String url = "cmd=getListData&listId=" + URLEncoder.encode(listId) + "&appDbId=" + appId;
            return prepareUrl(processorUrl, url);
        }
        

        /**
         * The free-text fields are URL-encoded, while latitude and longitude are inserted as
         * given. platform=2 matches the value used in the config query.
         */
        public String GetSignupUrl(String processorUrl, String email, String password, String name, String location, String latitude, String longitude)
        {
            String url = "cmd=addUser&email=" + URLEncoder.encode(email)
                    + "&name=" + URLEncoder.encode(name)
                    + "&password=" + URLEncoder.encode(password)
                    + "&location=" + URLEncoder.encode(location)
                    + "&latitude=" + latitude
                    + "&longitude=" + longitude
                    + "&platform=2";
            return prepareUrl(processorUrl, url);
        }


        /**
         * dataJson is URL-encoded, so its braces, quotes and ampersands stay within the one data
         * parameter inside the encrypted query.
         */
        public String GetSubmitFormUrl(String processorUrl, String appId, String formId, String email, String dataJson)
        {
            String url = "cmd=submitForm&appDbId=" + appId
                    + "&formId=" + formId
                    + "&email=" + URLEncoder.encode(email)
                    + "&data=" + URLEncoder.encode(dataJson);

            return prepareUrl(processorUrl, url);
        }


         /**
          * Sends a C2DM registration request to the Google services package, with a PendingIntent
          * that identifies this app. The returned string is a progress trace: it ends with "start
          * service; " when startService returned normally, and with the exception message
          * otherwise. It never contains a registration id; GetRegistrationId reads one from
          * preferences.
          */
         public String RegisterForNotification()
        {
            String res = "";
            try
            {
                res = "Try to notification; ";
                Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                registrationIntent.setPackage("com.google.android.gsf");
                // Identifies the application.
                registrationIntent.putExtra("app",
                PendingIntent.getBroadcast(this.mGap, 0, new Intent(), 0));
                // Sender account.
                registrationIntent.putExtra("sender", "");

                this.mGap.startService(registrationIntent);

                res += "start service; ";
            }
            catch(Exception ex)
            {
                res += ex.getMessage();
            }
            return res;
        }


        public String UnregisterForNotification()
        {
            return "";
        }


        /**
         * Reads regId from the private appSettings preferences. It returns an empty string when no
         * value was stored, and the literal "Error" if access to the preferences throws.
         */
        public String GetRegistrationId()
        {
            String res = "";
            try
            {
                
                SharedPreferences appSettings = this.mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
                res = appSettings.getString("regId", "");

            }catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on get registration id: " + ex.getMessage());

                res = "Error";
            }

            return res;
        }


        /**
         * Opens BrowserView with the url as an extra. A failure to start the activity is logged,
         * not thrown, as in the other Show methods.
         */
        public void ShowWebPage(String url)
        {
            try
            {
                Intent myIntent = new Intent ( this.mGap, BrowserView.class );
                myIntent.putExtra("url", url);
                this.mGap.startActivity(myIntent);         
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on show web dialog: " + ex.getMessage());                
            }
        }

        /**
         * The html travels as an Intent extra. HtmlView falls back to an empty page when its
         * extras bundle is missing.
         */
        public void ShowHtmlPage(String html)
        {
            try
            {
                Intent myIntent = new Intent ( this.mGap, HtmlView.class );
                myIntent.putExtra("html", html);
                this.mGap.startActivity(myIntent);
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on show html dialog: " + ex.getMessage());
            }
        }

        public void ShowGoogleMap(String url)
        {
            try
            {
                NorranexUtils.writeToWebLog("Google map url: " + url);

                Intent myIntent = new Intent ( this.mGap, GoogleMapsView.class );
                myIntent.putExtra("url", url);
                this.mGap.startActivity(myIntent);
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on Google Map View: " + ex.getMessage());
            }
        }

        /**
         * Shows a date picker preset to today. The chosen date is packed into a JSONObject inside
         * the listener. The month follows the Calendar convention and is zero-based, so picking
         * the third month of the year gives month 2.
         */
        public void ShowDateTimeDialog()
        {
            try
            {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();

                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(this.mGap, new DatePickerDialog.OnDateSetListener()
                {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                  {
                    JSONObject userChoice = new JSONObject();

                    try
                    {
                        userChoice.put("year", year);
                        userChoice.put("month", monthOfYear);
                        userChoice.put("day", dayOfMonth);
                    }
                    catch (JSONException jsonEx)
                    {                          
                        Log.e("showDatePicker", "Got JSON Exception " + jsonEx.getMessage());
                    }

                  }
                }, mYear, mMonth, mDay);
                dpd.show();
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on datetime dialog show: " + ex.getMessage());
            }
        }

        /**
         * Wraps OnlineStoresSearcher's results, searched from page 0, as JSON of the form
         * {"stores":[{"url","headline","description"}]}. On any exception it logs and returns the
         * default text "{ stores: [] }", whose key is unquoted, unlike the normal output.
         */
        public String GetOnlineStores(String query)
        {
            String res = "{ stores: [] }";

            try
            {
                OnlineStoresSearcher searcher = new OnlineStoresSearcher();
                OnlineStore[] stores = searcher.GetOnlineStores(query, 0);

                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();

                for ( int i = 0; i < stores.length; i++ )
                {
                    JSONObject obj = new JSONObject();
                    obj.put("url", stores[i].Url);
                    obj.put("headline", stores[i].Headline);
                    obj.put("description", stores[i].Description);
                    
                    array.put(obj);
                }
                
                json.put("stores", array);
                res = json.toString();
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Get online stores error: " + ex.getMessage());
            }

            return res;
        }


        /**
         * The fallback JSON survives only when the searcher call itself throws.
         * LocalStoresSearcher catches its own request failures and returns whatever text it had
         * read, possibly an empty string, and that text replaces the fallback.
         */
        public String GetLocalStoresJson(String query, String latitude, String longitude)
        {
            String res = "{responseData:{results:[]}}";
            
            NorranexUtils.writeToWebLog("Search query: " + query);
            
            try
            {
                LocalStoresSearcher searcher = new LocalStoresSearcher();
                res = searcher.GetLocalStoresJson(query, 0, latitude, longitude);

            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Get online stores error: " + ex.getMessage());
            }

            return res;
        }

        /**
         * Passes type, subject and email to CameraView as extras.
         */
        public void StartCamera(String type, String subject, String email)
        {
            try
            {
                NorranexUtils.writeToWebLog("Camera start...");

                Intent myIntent = new Intent ( this.mGap, CameraView.class );
                myIntent.putExtra("type", type);
                myIntent.putExtra("subject", subject);
                myIntent.putExtra("email", email);
                this.mGap.startActivity(myIntent);
            }
            catch(Exception ex)
            {
                NorranexUtils.writeToWebLog("Error on CameraView: " + ex.getMessage());
            }
        }


        public void OpenMarket()
        {
            String packageName = this.mGap.getPackageName();
            String link = "market://details?id=" + packageName;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));

            this.mGap.startActivity(i);
        }
}
