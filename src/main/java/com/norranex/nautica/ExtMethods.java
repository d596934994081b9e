/*
 * Helpers called from the hybrid app's web layer. They cover AES encryption of server commands,
 * building and fetching request URLs, decrypting a bundled config asset, push registration, and
 * launching native screens. Every request-URL builder goes through prepareUrl, which adds the
 * request-processor path if it is missing and appends the encrypted command. GetConfig fetches
 * such a URL and decrypts the reply, retrying once through a proxy on failure. All context work
 * uses the DroidGap activity passed to the constructor. Errors are mostly caught and either
 * written to the remote web log or returned as text.
 */
package com.norranex.nautica;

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
import com.norranex.barsuk_test_app.GoogleMapsView;
import com.norranex.barsuk_test_app.HtmlView;
import com.norranex.barsuk_test_app.LocalStoresSearcher;
import com.norranex.barsuk_test_app.NorranexUtils;
import com.norranex.barsuk_test_app.OnlineStore;
import com.norranex.barsuk_test_app.OnlineStoresSearcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtMethods {
	private String googleMapsApiKey = "";
	private WebView mAppView;
	/**
	 * Activity used as the Context for assets, preferences, services and every activity launch
	 * below.
	 */
	private DroidGap mGap;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;

	public ExtMethods(DroidGap gap, WebView appView) {
		mAppView = appView;
		mGap = gap;
	}

	/**
	 * Decrypts raw ciphertext with the same fixed 16-byte key and IV as Encrypt and Decrypt, which
	 * means AES-128 in CBC mode with PKCS5 padding. On failure it returns the exception message
	 * instead, so the result is either plaintext or error text.
	 */
	public String DecryptFromBytes(byte[] inputArray) {
		String decryptStr = "";

		try {
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher keyCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");

			byte[] s_iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec iv = new IvParameterSpec(s_iv);
			keyCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			byte[] decryptedBytes = keyCipher.doFinal(inputArray);
			// The decrypted bytes are turned into text with the platform default charset, matching
			// how Encrypt turns text into bytes.
			decryptStr = new String(decryptedBytes);
		} catch (Exception ex) {
			decryptStr = ex.getMessage();
		}

		return decryptStr;
	}

	/**
	 * Encrypts the default-charset bytes of the input and returns them Base64-encoded. Any
	 * failure, including a null input, yields the empty string.
	 */
	public String Encrypt(String input) {
		String output = "";

		try {
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher keyCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");

			byte[] s_iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec iv = new IvParameterSpec(s_iv);
			keyCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			// PKCS5 padding always adds at least one byte. A 10-byte input becomes 16 bytes of
			// ciphertext, and a 16-byte input becomes 32.
			byte[] encryptedBytes = keyCipher.doFinal(input.getBytes());
			output = MyBase64.encode(encryptedBytes);
		} catch (Exception ex) {
		}

		return output;
	}

	/**
	 * Inverse of Encrypt: it Base64-decodes the input, then decrypts it. Failures come back as
	 * "Decrypt Error: " plus the message rather than being thrown.
	 */
	public String Decrypt(String input) {
		String output = "";

		try {
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher keyCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");

			byte[] s_iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec iv = new IvParameterSpec(s_iv);

			keyCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			byte[] decryptedBytes = keyCipher.doFinal(MyBase64.decode(input));
			output = new String(decryptedBytes);
		} catch (Exception ex) {
			output = "Decrypt Error: " + ex.getMessage();
		}

		return output;
	}

	/**
	 * Reads the whole www/control.bin asset into memory and decrypts it as raw bytes. It returns
	 * the plaintext, "Error: " plus the message on a read failure, or DecryptFromBytes' exception
	 * text.
	 */
	public String DecryptConfig() {
		String json = "";
		try {
			InputStream myInput = mGap.getAssets().open("www/control.bin");

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nRead;
			byte[] data = new byte[16384];

			// read can return fewer bytes than the 16 KB buffer holds, so only nRead bytes are
			// copied each time. A return of -1 ends the stream.
			while ((nRead = myInput.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}

			buffer.flush();
			myInput.close();

			json = DecryptFromBytes(buffer.toByteArray());
		} catch (Exception ex) {
			json = "Error: " + ex.getMessage();
			NorranexUtils.writeToWebLog("Decrypt config error: " + ex.getMessage());
		}
		return json;
	}

	/**
	 * Adds "/RequestProcessor.ashx" only when the URL does not already contain it, then appends
	 * the encrypted command. For example, base plus "cmd=x" becomes
	 * base/RequestProcessor.ashx?request= followed by the Base64 ciphertext.
	 */
	private String prepareUrl(String url, String command) {
		String finalUrl = url;
		if (url.indexOf("RequestProcessor.ashx") < 0){
			finalUrl = url + "/RequestProcessor.ashx";					
		}
		
		// Every '+' is removed from the Base64 text, while '/' and '=' pass into the query
		// unescaped.
		finalUrl = finalUrl + "?request=" + Encrypt(command).replace("+", "");
		
		return finalUrl;
	}
	
	/**
	 * The preview branch is taken only for the exact string "true", and a null value takes the
	 * normal branch. It replaces the app and store version fields with codeVersion=7 and the
	 * preview flag instead of adding to them.
	 */
	public String GetConfigUrl(String url, String applicationId, String appVersion, String iTunesVersion, String forPreview) {
		String command = "cmd=getAppConfigExt&appDbId=" + applicationId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion +"&platform=2";
		if ("true".equals(forPreview)){
			command = "cmd=getAppConfigExt&appDbId=" + applicationId + "&codeVersion=7&forNorranex=true&platform=2";
		}
		
		String finalUrl = prepareUrl(url, command);
		
		return finalUrl;
	}

	/**
	 * Fetches the encrypted config URL, joins the lines without separators, URL-decodes the result
	 * and decrypts it. On any exception it retries through a proxy that is asked to convert to
	 * JSON, and returns that proxy body as is, without decrypting it. The result can be plaintext,
	 * "Decrypt Error" text, the proxy body, or empty.
	 */
	public String GetConfig(String url, String applicationId, String appVersion, String iTunesVersion, String forPreview) {
		String finalUrl = GetConfigUrl(url, applicationId, appVersion, iTunesVersion, forPreview);
		
		NorranexUtils.writeToWebLog("Get config from url: " + finalUrl);

		String line = "";
		String allLines = "";

		try {
			// http.agent is a process-wide system property, so it also sets the default user agent
			// for every later connection in the app.
			System.setProperty("http.agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			URL configUrl = new URL(finalUrl);
			URLConnection yc = configUrl.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

			// readLine strips line terminators, so a multi-line body is joined into one line
			// before decoding.
			while ((line = in.readLine()) != null) {
				allLines += line;
			}

			in.close();

			// The one-argument URLDecoder.decode uses the platform default charset and turns any
			// '+' into a space.
			String decoded = java.net.URLDecoder.decode(allLines);
			allLines = Decrypt(decoded);
		} catch (Exception ex) {
			NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
			
			// The full request URL, including its encrypted parameter, is URL-encoded into the
			// proxy's url parameter.
			String tryUrl = "http://www.vendor.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(finalUrl);
			
			System.setProperty("http.agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			
			allLines = "";

			try {
				URL proxyConn = new URL(tryUrl);
				URLConnection yc = proxyConn.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

				while ((line = in.readLine()) != null) {
					allLines += line;
				}

				in.close();
				
				NorranexUtils.writeToWebLog("Try get config from url = " + tryUrl + " ; response = " + allLines);
			} catch (Exception eex) {
				NorranexUtils.writeToWebLog("Error on get config: " + eex.getMessage());
			}
		}

		return allLines;
	}
	
	/**
	 * Builds the same config request in plain text, without encryption. It returns the URL-decoded
	 * body without decrypting it, and in preview mode the preview parameters are added to the
	 * normal ones. Only IOException, which includes a malformed URL, triggers the proxy retry.
	 * Runtime exceptions, such as an IllegalArgumentException from a bad percent escape while
	 * decoding, reach the caller.
	 */
	public String GetConfigLight(String url, String applicationId, String appVersion, String iTunesVersion, String forPreview) {
		if (url.indexOf("RequestProcessor.ashx") < 0){
			url += "/RequestProcessor.ashx";					
		}
		
		String finalUrl = url + "?cmd=getAppConfigExt&appDbId=" + applicationId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion +"&platform=2";
		if ("true".equals(forPreview)){
			finalUrl = finalUrl + "&codeVersion=7&forNorranex=true";
		}
		
		NorranexUtils.writeToWebLog("Get config from url: " + finalUrl);
		
		String line = "";
		String allLines = "";

		try {
			System.setProperty("http.agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			URL configUrl = new URL(finalUrl);
			URLConnection yc = configUrl.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

			while ((line = in.readLine()) != null) {
				allLines += line;
			}

			in.close();

			allLines = java.net.URLDecoder.decode(allLines);
		} catch (IOException ex) {
			NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
			
			String tryUrl = "http://www.vendor.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(finalUrl);
			
			System.setProperty("http.agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			
			allLines = "";

			try {
				URL proxyConn = new URL(tryUrl);
				URLConnection yc = proxyConn.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

				while ((line = in.readLine()) != null) {
					allLines += line;
				}

				in.close();
			} catch (Exception eex) {
				NorranexUtils.writeToWebLog("Error on get config: " + eex.getMessage());
			}
		}

		return allLines;
	}
	
	/**
	 * The email and password are URL-encoded inside the command before encryption, so an '&' or
	 * '=' in them cannot split the command into extra fields.
	 */
	public String GetLoginUrl(String url, String email, String password) {
		String command = "cmd=login&email=" + URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
		String finalUrl = prepareUrl(url, command);
		return finalUrl;
	}
	
	/**
	 * All values are inserted unescaped, so callers must pass plain numeric or flag text.
	 */
	public String GetAppListUrl(String url, String startIndex, String getDemoApps, String userId) {
		String command = "cmd=getAppList&start=" + startIndex + "&getDemoApps=" + getDemoApps + "&userId=" + userId + "&format=json";
		String finalUrl = prepareUrl(url, command);		
		return finalUrl;
	}
	
	/**
	 * Only the list name is encoded; the application id is inserted as given.
	 */
	public String GetListDataUrl(String url, String listName, String applicationId) {
		String command = "cmd=getListData&listId=" + URLEncoder.encode(listName) + "&appDbId=" + applicationId;
		String finalUrl = prepareUrl(url, command);
		return finalUrl;
	}
	
	/**
	 * The free-text fields are encoded, while latitude and longitude are inserted as given.
	 */
	public String GetSignupUrl(String url, String email, String password, String name, String location, String latitude, String longitude) {
		String command = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + 
				"&password=" + URLEncoder.encode(password) + "&location=" + URLEncoder.encode(location) + 
				"&latitude=" + latitude + "&longitude=" + longitude + "&platform=2";
		String finalUrl = prepareUrl(url, command);
		return finalUrl;
	}
	
	public String GetSubmitFormUrl(String url, String applicationId, String formId, String email, String data) {
		String command = "cmd=submitForm&appDbId=" + applicationId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(data);
		String finalUrl = prepareUrl(url, command);
		return finalUrl;
	}
	
	/**
	 * Asks the Google services package to start a C2DM registration. The broadcast PendingIntent
	 * under "app" identifies this application, and the sender is empty. The returned string
	 * records which steps ran, with any exception message appended.
	 */
	public String RegisterForNotification() {
		String sret = "";
		try {
			sret = "Try to notification; ";
			
			Intent registrationIntent = new Intent(
					"com.google.android.c2dm.intent.REGISTER");
			registrationIntent.setPackage("com.google.android.gsf");
			
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));			
			registrationIntent.putExtra("sender", "");
			
			mGap.startService(registrationIntent);
			sret += "start service; ";
		} catch (Exception ex) {
			sret += ex.getMessage();
		}
		return sret;
	}
	
	public String UnregisterForNotification() {
		return "";
	}
	
	/**
	 * Reads the stored push id from the private "appSettings" preferences. It returns "" when none
	 * was saved and "Error" if reading throws.
	 */
	public String GetRegistrationId(){
		String result = "";
		try{
			SharedPreferences prefs = mGap.getSharedPreferences( "appSettings",  Context.MODE_PRIVATE );
			result = prefs.getString( "regId", "" );
		}
		catch(Exception ex){
			NorranexUtils.writeToWebLog("Error on get registration id: " + ex.getMessage());
			result = "Error";
		}
		
		return result;
	}
	
	/**
	 * Launch failures, such as no matching activity, are logged rather than thrown to the web
	 * layer; ShowHtmlPage, ShowGoogleMap and StartCamera behave the same way.
	 */
	public void ShowWebPage (String url) {
		try{
			Intent myIntent = new Intent(mGap, BrowserView.class);
			myIntent.putExtra("url", url);
			mGap.startActivity(myIntent);
		}
		catch(Exception e){
			NorranexUtils.writeToWebLog("Error on show web dialog: " + e.getMessage());
		}
	}
	
	public void ShowHtmlPage (String html) {
		try{
			Intent myIntent = new Intent(mGap, HtmlView.class);
			myIntent.putExtra("html", html);
			mGap.startActivity(myIntent);
		}
		catch(Exception e){
			NorranexUtils.writeToWebLog("Error on show html dialog: " + e.getMessage());
		}
	}
	
	public void ShowGoogleMap (String googleMapsUrl) {	
		try {					
			NorranexUtils.writeToWebLog("Google map url: " + googleMapsUrl);
					
			Intent myIntent = new Intent(mGap, GoogleMapsView.class);		
			
			myIntent.putExtra("url", googleMapsUrl);
			
			mGap.startActivity(myIntent);		
	    } catch (Exception e) {	    	
	    	NorranexUtils.writeToWebLog("Error on Google Map View: " + e.getMessage());	    	
	    }
	}
	
	/**
	 * Opens a date picker preset to today. Calendar months and DatePickerDialog months are both
	 * zero-based, so the month passes through unchanged.
	 */
	public void ShowDateTimeDialog() {
		try {		
		    final Calendar c = Calendar.getInstance();
		    int mYear = c.get(Calendar.YEAR);
		    int mMonth = c.get(Calendar.MONTH);
		    int mDay = c.get(Calendar.DAY_OF_MONTH);		    

			DatePickerDialog dpd = new DatePickerDialog(mGap,
		            new DatePickerDialog.OnDateSetListener() {
		                @Override
		                public void onDateSet(DatePicker view, int year, int monthOfYear,
		                        int dayOfMonth) {
		                    // builds a JSON object from the year, month and day the user has selected
		                    
		                    JSONObject userChoice = new JSONObject();
		                    
		                    try {
		                        userChoice.put("year", year);
		                        // monthOfYear is zero-based, so picking March stores 2.
		                        userChoice.put("month", monthOfYear);
		                        userChoice.put("day", dayOfMonth);
		                } catch (JSONException jsonEx) {
		                        Log.e("showDatePicker", "Got JSON Exception "+ jsonEx.getMessage());
		                }
		                
		            }
		        }, mYear, mMonth, mDay);
			
			dpd.show();
		}
		catch (Exception e) {
			NorranexUtils.writeToWebLog("Error on datetime dialog show: " + e.getMessage());
		}
	}
	
	/**
	 * Searches online stores from start index 0 and maps each store's Url, Headline and
	 * Description into a "stores" array. Any failure returns the fixed empty-list literal.
	 */
	public String GetOnlineStores (String menuItem) {			
		String result = "{ stores: [] }";
		
		try {
			
			OnlineStoresSearcher storeSearcher = new OnlineStoresSearcher();
		
			OnlineStore[] onlineStores = storeSearcher.GetOnlineStores(menuItem, 0);			
		
		    JSONObject json = new JSONObject();
			
			JSONArray jsonArray = new JSONArray();			
			
			// A null array from the searcher throws NullPointerException here, which the catch
			// turns into the empty-list result.
			for (int i = 0; i < onlineStores.length; i++) {
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("url", onlineStores[i].Url);
				jsonObject.put("headline", onlineStores[i].Headline);
				jsonObject.put("description", onlineStores[i].Description);
				
				jsonArray.put(jsonObject);
			}
			
			json.put("stores", jsonArray);
			
			result = json.toString();
		}
		catch (Exception e) {
			NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Delegates to the local searcher from start index 0 with the given coordinates, and returns
	 * its JSON text unchanged. On failure it returns the fixed empty-results literal.
	 */
	public String GetLocalStoresJson(String menuItem, String latitude, String longitude) {
		String jsonResult = "{responseData:{results:[]}}";
		
		NorranexUtils.writeToWebLog("Search query: " + menuItem);
		
		try {		
			LocalStoresSearcher localStoresSearcher = new LocalStoresSearcher();
			
			jsonResult = localStoresSearcher.GetLocalStoresJson(menuItem, 0, latitude, longitude);		
		}
		catch (Exception e) {
			NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return jsonResult;
	}
	
	/**
	 * The extras use the key names that CameraView's onCreate reads.
	 */
	public void StartCamera(String type, String subject, String email){				
		try {					
			NorranexUtils.writeToWebLog("Camera start...");
					
			Intent myIntent = new Intent(mGap, CameraView.class);		
			myIntent.putExtra("type", type);
			myIntent.putExtra("subject", subject);
			myIntent.putExtra("email", email);
			mGap.startActivity(myIntent);		
	    } catch (Exception e) {
	    	NorranexUtils.writeToWebLog("Error on CameraView: " + e.getMessage());
	    }
	}
	
	/**
	 * Opens the store page for this app's own package name. Unlike the other launchers it has no
	 * catch, so an ActivityNotFoundException from a device with no handler for the market scheme
	 * reaches the caller.
	 */
	public void OpenMarket() {
		String packageName = mGap.getPackageName();
		
		String url = "market://details?id=" + packageName;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setData(Uri.parse(url));
		
		mGap.startActivity(intent);
	}
}
