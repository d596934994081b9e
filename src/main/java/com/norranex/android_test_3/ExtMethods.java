/*
 * Holds helper operations that work through the DroidGap activity given to the constructor, which
 * serves as the Context for assets, preferences, services and screen launches. Server requests are
 * built as a plain command query string, encrypted with AES-CBC under a fixed key and IV, turned
 * into text by MyBase64, and appended by prepareUrl as a single request parameter. GetConfig
 * downloads such a URL, URL-decodes and decrypts the reply, and if the direct request throws it
 * retries once through a proxy URL whose reply is returned as is. The Show and StartCamera methods
 * start BrowserView, HtmlView, GoogleMapsView or CameraView, passing their input as intent extras.
 */
package com.norranex.android_test_3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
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

public class ExtMethods {

	private WebView mAppView;
	private DroidGap mGap;
	
	private String googleMapsApiKey = "";
	
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;
	
	
	/**
	 * The activity is kept as the Context that every later call uses.
	 */
	public ExtMethods(DroidGap gap, WebView view) {
		mAppView = view;
		mGap = gap;
	}
	
	/**
	 * Returns the empty string if any step throws, and prepareUrl would then append an empty
	 * request value.
	 */
	public String Encrypt(String data) {
		String result = "";
		try 
		{
			byte[] s_key = {
				'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'
			};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {
				'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'
			});

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			// getBytes uses the platform default charset; PKCS5 padding fills up to whole 16-byte
			// blocks, so a 5-byte input gives 16 bytes of ciphertext and a 16-byte input gives 32.
			byte[] results = cipher.doFinal(data.getBytes());
			result = MyBase64.encode(results);

		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Reverses Encrypt for raw ciphertext with the same key and IV; on failure the exception
	 * message itself becomes the return value, so callers get text either way.
	 */
	public String DecryptFromBytes(byte[] data) {
		String result;
		try 
		{
			byte[] s_key = {
				'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'
			};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {
				'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'
			});

			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] results = cipher.doFinal(data);
			result = new String(results);

		} catch (Exception e) {
			result = e.getMessage();
		}

		return result;
	}
	
	/**
	 * Takes the text form that Encrypt produces, passes it through MyBase64.decode, then decrypts;
	 * a failure returns a string that starts with "Decrypt Error: " instead of throwing.
	 */
	public String Decrypt(String data) {
		String result;
		try
		{
		    byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    SecretKeySpec keySpec = new SecretKeySpec(s_key, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});

		    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		    
		    byte[] results = cipher.doFinal(MyBase64.decode(data));
		    result = new String(results);

		}
		catch (Exception e)
		{
		    result = "Decrypt Error: " + e.getMessage();
		}

		return result;
	}
	
	
	/**
	 * Reads the whole bundled asset www/control.bin into memory and decrypts it as raw ciphertext;
	 * a missing asset or a read error yields "Error: " plus the message and a web-log entry, while
	 * a decryption failure comes back as the bare message from DecryptFromBytes.
	 */
	public String DecryptConfig() {
		String result;
		try {
		
			InputStream myInput = mGap.getAssets().open("www/control.bin");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[16 * 1024];
		    // read bytes from the input stream and store them in
		    // buffer
		    int nRead;
		    
		    // read returns -1 only at end of stream; each chunk of up to 16 KB is copied using its
		    // actual length nRead.
		    while ((nRead = myInput.read(buffer, 0, buffer.length)) != -1) {
		        // write bytes from the buffer into the output stream
		        baos.write(buffer, 0, nRead);
		    }

		    baos.flush();
		    myInput.close();
		    
		     result = DecryptFromBytes(baos.toByteArray());
		    
		} catch (Exception e) {
			result =  "Error: " + e.getMessage();
			
			NorranexUtils.writeToWebLog("Decrypt config error: " + e.getMessage());
		}

		return result;
	}
	
	private String prepareUrl(String url, String enc)
	{
		if (url.indexOf("RequestProcessor.ashx") <0) {
			url += "/RequestProcessor.ashx";
		}

		// the whole command is sent encrypted, with '+' characters stripped
		String encStr = Encrypt(enc);
		encStr = encStr.replace("+","");

		enc = "?request=" + encStr;

		url = url + enc;
		
		return url;
	}
	
	/**
	 * Preview mode replaces the version parameters with codeVersion=7 and a preview flag; only the
	 * exact string "true" selects it.
	 */
	public String GetConfigUrl(String url, String id, String version, String itunes, String isPreview)
	{
		String enc = "cmd=getAppConfigExt&appDbId="+id+"&appVersion="+version+"&iTunesVersion="+itunes+"&platform=2";
		
		if ("true".equals(isPreview))
		{
			enc = "cmd=getAppConfigExt&appDbId="+id+"&codeVersion=7&forNorranex=true&platform=2";
		}
		
		return this.prepareUrl(url, enc);
	}
	
	public String GetConfig(String url, String id, String version, String itunes, String isPreview)
	{
		
		String confUrl = this.GetConfigUrl(url, id, version, itunes, isPreview);
		
		NorranexUtils.writeToWebLog("Get config from url: " + confUrl);
			
		URL configUrl = null;
		
		String response ="";
		
		// Create a URLConnection object for a URL
		
		try {
			
			
			// Sets the process-wide http.agent property, which the platform's URL connections read
			// as their User-Agent, so it also affects every later connection in the app.
			System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)"); 
          URLConnection yc;    
         
          configUrl = new URL(confUrl);
          yc = configUrl.openConnection();

          BufferedReader in = new BufferedReader(
                  new InputStreamReader(
                  yc.getInputStream()));
          String inputLine;
          response = "";
          
  	      // readLine drops line ends, so any line breaks in the reply vanish before decoding.
  	      while ((inputLine = in.readLine()) != null) 
  	    	  response += inputLine;
          
          in.close();
          
          // URLDecoder.decode uses the platform default charset and also turns any '+' into a
          // space.
          response = URLDecoder.decode(response);
         
          // Decrypt reports its errors as text, not exceptions, so a bad reply never triggers the
          // proxy fallback below.
          response = this.Decrypt(response);
          
           return response;  
            
		} 
		catch (Exception e) 
		{
			NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());
			
			// fall back to fetching the config through the proxy
			confUrl = "http://www.app-backend.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(confUrl);

	        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)"); 
	          response = "";
	          URLConnection yc;    
	        	try
	        	{
	         
	          // Requests the proxy URL built above, which carries the whole original request URL
	          // as its url parameter.
	          configUrl = new URL(confUrl);
	          yc = configUrl.openConnection();

	          BufferedReader in = new BufferedReader(
	                  new InputStreamReader(
	                  yc.getInputStream()));
	          String inputLine;
	          response = "";
	          
	  	      while ((inputLine = in.readLine()) != null) 
	  	    	  response += inputLine;
	          
	          in.close();
	          
	          NorranexUtils.writeToWebLog("Try get config from url = " + confUrl + " ; response = " + response);
	          
	          // The proxy reply is returned without URL-decoding or Decrypt, unlike the direct
	          // path.
	          return response;  
	          
	        	} 
	          	catch (Exception ex)
	        	{
	        	NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
	        	}
			
		}
		// Reached only when the proxy attempt also throws; response is then empty unless that
		// failure came part-way through reading.
		return response;
     
	}
	
	/**
	 * Follows the same download flow as GetConfig, but the command goes in clear in the query
	 * string, the reply is not decrypted, and the fallback runs only on IOException.
	 */
	public String GetConfigLight(String url, String id, String version, String itunes, String isPreview)
	{
		
		if (url.indexOf("RequestProcessor.ashx") <0) {
			url += "/RequestProcessor.ashx";
		}
			
		url += "?cmd=getAppConfigExt&appDbId="+id+"&appVersion="+version+"&iTunesVersion="+itunes+"&platform=2";
		
		if ("true".equals(isPreview))
		{
			// Unlike GetConfigUrl, preview mode appends its parameters after the version
			// parameters instead of replacing them.
			url += "&codeVersion=7&forNorranex=true";
		}
			
		URL configUrl = null;
		
		String response ="";
		
		// Create a URLConnection object for a URL
		
		try {
			
			System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)"); 
          URLConnection yc;    
         
          configUrl = new URL(url);
          yc = configUrl.openConnection();

          BufferedReader in = new BufferedReader(
                  new InputStreamReader(
                  yc.getInputStream()));
          String inputLine;
          response = "";
          
  	      while ((inputLine = in.readLine()) != null) 
  	    	  response += inputLine;
          
          in.close();
          
          // Only the direct reply is URL-decoded; the proxy reply below is returned raw.
          response = URLDecoder.decode(response);
          
           return response;  
            
		} 
		catch (IOException e) 
		{
			NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());
			
			// fall back to fetching the config through the proxy
			url = "http://www.app-backend.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);

	        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)"); 
	          response = "";
	          URLConnection yc;    
	        	try
	        	{
	         
	          configUrl = new URL(url);
	          yc = configUrl.openConnection();

	          BufferedReader in = new BufferedReader(
	                  new InputStreamReader(
	                  yc.getInputStream()));
	          String inputLine;
	          response = "";
	          
	  	      while ((inputLine = in.readLine()) != null) 
	  	    	  response += inputLine;
	          
	          in.close();
	          
	          return response;  
	          
	        	} 
	          	catch (Exception ex)
	        	{
	        	NorranexUtils.writeToWebLog("Error on get config: " + ex.getMessage());
	        	}
			
		}
		return response;

	}
	
	/**
	 * The credentials are URL-encoded before encryption, so an '&' or '=' in them cannot split the
	 * command string.
	 */
	public String GetLoginUrl(String url, String username, String password)
	{
		String enc = "cmd=login&email=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);
		
		return this.prepareUrl(url, enc);
	}
	
	/**
	 * page, isDemo and userId go in without encoding, so they must already be safe inside a query
	 * string.
	 */
	public String GetAppListUrl(String url, String page, String isDemo, String userId)
	{

		String enc = "cmd=getAppList&start=" + page + "&getDemoApps=" + isDemo + "&userId=" + userId +  "&format=json";
		
		return this.prepareUrl(url, enc);

	}



	/**
	 * Only recId is URL-encoded; appId is inserted as it is.
	 */
	public String GetListDataUrl(String url, String recId, String appId)
	{

		String enc = "cmd=getListData&listId=" + URLEncoder.encode(recId) + "&appDbId=" + appId;

		return this.prepareUrl(url, enc);

	}
	
	/**
	 * The text fields are URL-encoded, while lat and lng are inserted as given.
	 */
	public String GetSignupUrl(String url, String email, String password, String name, String location, String lat, String lng)
	{

						String enc = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + "&password=" + URLEncoder.encode(password) + "&location=" + URLEncoder.encode(location) + "&latitude=" + lat + "&longitude=" + lng + "&platform=2";

						return this.prepareUrl(url, enc);


	}
	
	public String GetSubmitFormUrl(String url, String appId, String formId, String email, String data)
	{

						String enc = "cmd=submitForm&appDbId=" + appId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(data);
										
						return this.prepareUrl(url, enc);

	}

	

	/**
	 * Asks the Google services package to register this app for C2DM push messages, passing a
	 * PendingIntent that identifies the app; the returned text traces how far the call got, or
	 * ends with the exception message.
	 */
	public String RegisterForNotification()
	{
		String res = "";
		try
		{
			res = "Try to notification; ";
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			intent.setPackage("com.google.android.gsf");
			intent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
			intent.putExtra("sender", "");
			mGap.startService(intent);
			
			res +=  "start service; ";
		
		}
		catch (Exception e) 
		{
			res += e.getMessage();
		}
		
		return res;
	}
	
	public String UnregisterForNotification()
	{
		String res = "";
		
		return res;
		
	}

	/**
	 * Returns the empty string when no "regId" preference is stored, and "Error" only if reading
	 * the preferences throws; RegisterForNotification does not write this value.
	 */
	public String GetRegistrationId()
	{
	
		try
		{
		
		  SharedPreferences appSettings  = mGap.getSharedPreferences("appSettings", Activity.MODE_PRIVATE);
		 	
		  String s = appSettings.getString("regId", "");  
		  
		  return s;
		}
		catch(Exception ex)
		{
			NorranexUtils.writeToWebLog("Error on get registration id: " + ex.getMessage());
			
			return "Error";
		}
		
	}
	
	
	/**
	 * A failure to start the activity is logged to the web log, not thrown.
	 */
	public void ShowWebPage(String url)
	{
			try
			{
				   
		     Intent myIntent = new Intent(mGap,
		                                   BrowserView.class);
		     myIntent.putExtra("url", url);	
		     mGap.startActivity(myIntent);	
			}
			catch(Exception ex)
			{
				NorranexUtils.writeToWebLog("Error on show web dialog: " + ex.getMessage());
			}
	}
	
	public  void ShowHtmlPage(String html)
	{
		try
		{
			   
		     Intent myIntent = new Intent(mGap,
		                                   HtmlView.class);
		     // HtmlView receives the markup itself under the "html" extra, not a URL.
		     myIntent.putExtra("html", html);	
		     mGap.startActivity(myIntent);	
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
			   
		     Intent myIntent = new Intent(mGap,
		                                   GoogleMapsView.class);
		     myIntent.putExtra("url", url);	
		     mGap.startActivity(myIntent);	
			}
			catch(Exception ex)
			{
				NorranexUtils.writeToWebLog("Error on Google Map View: " + ex.getMessage());
			}
	}
	
	/**
	 * Opens a date picker preset to today in the device's default time zone.
	 */
	public void ShowDateTimeDialog()
	{
		
		try
		
		{
			final Calendar c = Calendar.getInstance();
	        int mYear = c.get(Calendar.YEAR);
	        // Calendar.MONTH is zero-based, so March is 2, which is the form DatePickerDialog also
	        // expects.
	        int mMonth = c.get(Calendar.MONTH);
	        int mDay = c.get(Calendar.DAY_OF_MONTH);
			
	        DatePickerDialog dpd = new DatePickerDialog(mGap,new DatePickerDialog.OnDateSetListener() {
	        	@Override
	        	public void onDateSet(DatePicker view, int year,
	        			int monthOfYear, int dayOfMonth) {

	        		 JSONObject userChoice = new JSONObject();
	        		 
	        		   try {
	        			   userChoice.put("year", year);
	        			   userChoice.put("month", monthOfYear);
	        			   userChoice.put("day", dayOfMonth);
	                 }
	                 catch( JSONException jsonEx ) {
	                     Log.e( "showDatePicker", "Got JSON Exception "+ jsonEx.getMessage() );
	                 }

	        	}
	        }, mYear, mMonth, mDay);
	        dpd.show();
	        
		}
		catch (Exception ex)
		{
			NorranexUtils.writeToWebLog("Error on datetime dialog show: " + ex.getMessage());
		}

	}
	
	
	
	/**
	 * Converts the searcher's results into a "stores" array of url, headline and description
	 * objects; if anything throws, the default literal is returned instead.
	 */
	public String GetOnlineStores(String search)
	{
		
		OnlineStoresSearcher ss = new  OnlineStoresSearcher();
		OnlineStore[] stores;
		String res="{ stores: [] }";
		try
		{
		
		stores = ss.GetOnlineStores(search, 0);
		
		JSONObject json = new JSONObject();
		
		JSONArray array = new JSONArray();
		
		// A null result array throws here and is caught, leaving the default string in place.
		for (int i=0;i<stores.length;i++)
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
		catch(Exception e)
		{
			
        	NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return res;
	}

	
	/**
	 * Returns whatever the searcher returns, and the default literal only when that call throws.
	 */
	public String GetLocalStoresJson(String search, String lat, String lng)
	{
		LocalStoresSearcher ss = new LocalStoresSearcher();
		String res="{responseData:{results:[]}}";
		NorranexUtils.writeToWebLog("Search query: " + search);
		try
		{
			res =  ss.GetLocalStoresJson(search, 0, lat, lng);
		
		}
		catch(Exception e)
		{
			
        	NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return res;	

	}
	
	
	
	/**
	 * CameraView.onCreate reads these three extras under the same keys.
	 */
	public void StartCamera(String type, String subject, String email)
	{
		try
		{
			NorranexUtils.writeToWebLog("Camera start...");
			Intent myIntent = new Intent(mGap, CameraView.class);
			myIntent.putExtra("type", type);
			myIntent.putExtra("subject", subject);
			myIntent.putExtra("email", email);
			mGap.startActivity(myIntent);	
		}
		catch(Exception ex)
		{
			NorranexUtils.writeToWebLog("Error on CameraView: " + ex.getMessage());
		}
	}
	
	
	public void OpenMarket()
	{
		
		String applicationName = mGap.getPackageName();
		String query = "market://details?id=" + applicationName;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(query));
		mGap.startActivity(intent);
		
	}
							    
}
