/*
 * Bridges a PhoneGap-hosted web page to native Android features: AES decryption of a bundled
 * config asset, encrypted request URLs for a server request processor, config downloads with a
 * proxy fallback, C2DM registration, activity launchers and store searches. The DroidGap activity
 * passed to the constructor serves as the Context for assets, preferences, intents and dialogs.
 * Request builders assemble a plain query string and hand it to prepareUrl, which encrypts it with
 * Encrypt into a single request parameter; GetConfig sends such a URL and reverses the transform
 * on the response with Decrypt. Most methods catch their own exceptions and report failure through
 * a log line or a preset return string rather than throwing.
 */
package com.norranex.retail_managment_network;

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
import com.norranex.barsuk_test_app.BrowserView;
import com.norranex.barsuk_test_app.CameraView;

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
     * Host activity used as the Context for every asset read, preference lookup, intent,
     * PendingIntent and dialog below; set once by the constructor.
     */
    private DroidGap mGap;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private String googleMapsApiKey = "";

    
    public ExtMethods(DroidGap gap, WebView appView)
    {
        mAppView = appView;
        mGap = gap;
    }
    /**
     * Decrypts raw ciphertext with the same fixed key, IV and AES/CBC/PKCS5Padding transform as
     * Encrypt, then turns the bytes into text with the platform default charset. On any failure,
     * such as bad padding from a wrong key or truncated input, the exception message is returned
     * in place of plaintext.
     */
    public String DecryptFromBytes(byte[] encryptedBytes){
    	String s_key = "norranex-aes-key";
	    String output = "";
	    try{
	    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    	SecretKeySpec keyspec = new SecretKeySpec(s_key.getBytes(), "AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
	        cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);
	        byte[] decrypted = cipher.doFinal(encryptedBytes);
	        output = new String(decrypted);
	    }
	    catch (Exception exc)
	    {
	    	output = exc.getMessage();
	    }
	    return output;
    }
    
    
    /**
     * Encrypts the input's default-charset bytes and returns them Base64-encoded through MyBase64,
     * which is the form Decrypt expects. Any exception leaves the empty string as the result.
     */
    public String Encrypt(String input){
    	String s_key = "norranex-aes-key";
    	String output = "";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keyspec = new SecretKeySpec(s_key.getBytes(),"AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
			byte[] buff = cipher.doFinal(input.getBytes());
			output = MyBase64.encode(buff);
		} catch (Exception exc) {
		}
		return output;
    }
    
    
    /**
     * Inverse of Encrypt: Base64-decodes with MyBase64, then decrypts. Failures come back as text
     * starting with "Decrypt Error: " followed by the exception message.
     */
    public String Decrypt(String input){
    	String s_key = "norranex-aes-key";
    	String output = "";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keyspec = new SecretKeySpec(s_key.getBytes(),"AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
			cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);
			byte[] buff = cipher.doFinal(MyBase64.decode(input));
			output = new String(buff);
		} catch (Exception exc) {
			output = "Decrypt Error: " + exc.getMessage();
		}
		return output;
    }
    

    /**
     * Loads www/control.bin from the app assets fully into memory and decrypts it as raw
     * ciphertext with DecryptFromBytes. Asset open or read failures are logged and returned as
     * "Error: " plus the message; decryption failures are handled inside DecryptFromBytes and come
     * back as its exception-message text.
     */
    public String DecryptConfig()
    {
    	String result = "";
    	try
    	{
    		AssetManager am = mGap.getAssets();
    		InputStream myInput = am.open("www/control.bin");
    		 ByteArrayOutputStream  buffer = new ByteArrayOutputStream();
    		    
    		    byte[] data = new byte[16384];
    		    // Reads in 16 KB chunks until read returns -1; only nRead bytes of each chunk are
    		    // copied because the final read is usually partial.
    		    while (true) {
    		        int nRead = myInput.read(data, 0, data.length);
    		        if (nRead == -1) {
    		          break;
    		        }
    		        buffer.write(data, 0, nRead);
    		      }


    		    
    		    buffer.flush();
    		    myInput.close();
    		result = DecryptFromBytes(buffer.toByteArray());
    	}
    	catch (Exception exc)
    	{
    		result = "Error: " + exc.getMessage();
    		NorranexUtils.writeToWebLog("Decrypt config error: " + exc.getMessage());
    	}
    	
		return result;
    }
    
    /**
     * Adds the RequestProcessor.ashx path only when baseUrl does not already contain it, then
     * carries the whole query as one encrypted request parameter. For example, a base of host
     * becomes host/RequestProcessor.ashx?request= followed by the encrypted query, while a base
     * already containing RequestProcessor.ashx is kept as is.
     */
    private String prepareUrl(String baseUrl, String originUrl){

    	String urlstr = baseUrl.indexOf("RequestProcessor.ashx") < 0 ? baseUrl + "/RequestProcessor.ashx" : baseUrl;
		urlstr = urlstr + "?request=" + Encrypt(originUrl).replace("+", "");
		return urlstr;

    	
    }
    
    public String GetConfigUrl(String baseUrl, String appDbId, String appVersion, String iTunesVersion, String bIsForPreview)
    {
    	String urlstr = "cmd=getAppConfigExt&appDbId=" + appDbId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
    
    	// Preview mode is chosen only when bIsForPreview is exactly "true" (case-sensitive, and
    	// null gives false); it replaces the whole query, dropping appVersion and iTunesVersion
    	// and sending codeVersion=7&forNorranex=true instead.
    	if ("true".equals(bIsForPreview))
    	{
    		urlstr = "cmd=getAppConfigExt&appDbId=" + appDbId + "&codeVersion=7&forNorranex=true&platform=2";
    	}

        return prepareUrl(baseUrl, urlstr);

    	
    }
    
    
    /**
     * Fetches the config through the encrypted URL, URL-decodes the body and decrypts it with
     * Decrypt. If anything on that path throws, the encrypted URL is URL-encoded and wrapped in a
     * proxy request, and that response is returned as received, with no URL-decoding or
     * decryption. If both attempts fail, the result is whatever the fallback read before failing,
     * usually the empty string.
     */
    public String GetConfig(String baseUrl, String appDbId, String appVersion, String iTunesVersion, String bIsForPreview)
    {
    	String url = GetConfigUrl(baseUrl, appDbId, appVersion, iTunesVersion, bIsForPreview);
    	NorranexUtils.writeToWebLog("Get config from url: " + url);
    	URL myURL;
    	String sumLine = "";
    	try
    	{ 

        	// Sets the process-wide http.agent system property, so it also applies to later
        	// URLConnections elsewhere in the app, not only this request.
        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
    		myURL = new URL(url);
    		
    		URLConnection yc = myURL.openConnection();
    		BufferedReader in = new BufferedReader(
    		                        new InputStreamReader(
    		                        yc.getInputStream()));
    		String inputLine;

    		// readLine strips line terminators, so a multi-line body is joined with no separators
    		// before it is decoded.
    		while ((inputLine = in.readLine()) != null) 
    		sumLine += inputLine;
    		in.close();
    		String unescapeResult = URLDecoder.decode(sumLine); 
    		sumLine = Decrypt(unescapeResult);
    	}
    	catch (Exception e)
    	{
    		NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());
    		url = "http://www.proxy-host.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(url);
        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
        	// Clears the body so partial text from the failed first attempt is not mixed into the
        	// fallback response.
        	sumLine = "";
    		try{

    			myURL = new URL(url);
    			URLConnection yc = myURL.openConnection();
    			BufferedReader in = new BufferedReader(
		                        new InputStreamReader(
		                        yc.getInputStream()));
    			String inputLine;

    			while ((inputLine = in.readLine()) != null) 
    			sumLine += inputLine;
    			in.close();
    			NorranexUtils.writeToWebLog("Try get config from url = " + url + " ; response = " + sumLine);
    		}
    		catch (Exception exc)
    		{
    			NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
    		}
    	}
		return sumLine; 
    }
    
    /**
     * Unencrypted variant of GetConfig: the query is sent in clear and the body is only
     * URL-decoded. Unlike GetConfigUrl, preview mode appends codeVersion=7&forNorranex=true after
     * appVersion and iTunesVersion instead of replacing them.
     */
    public String GetConfigLight(String baseUrl, String appDbId, String appVersion, String iTunesVersion, String bIsForPreview)
    {
    	boolean hasRequestPath = baseUrl.indexOf("RequestProcessor.ashx") >= 0;
        String urlstr = hasRequestPath ? baseUrl : baseUrl + "/RequestProcessor.ashx";
		urlstr += "?cmd=getAppConfigExt&appDbId=" + appDbId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
		if ("true".equals(bIsForPreview))
		{
			urlstr += "&codeVersion=7&forNorranex=true";
		}
    	
    	
    	NorranexUtils.writeToWebLog("Get config from url: " + urlstr);
    	URL myURL;
    	String sumLine = "";
    	try
    	{ 

        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
    		myURL = new URL(urlstr);
    		
    		URLConnection yc = myURL.openConnection();
    		BufferedReader in = new BufferedReader(
    		                        new InputStreamReader(
    		                        yc.getInputStream()));
    		String inputLine;

    		while ((inputLine = in.readLine()) != null) 
    		sumLine += inputLine;
    		in.close();
    		sumLine = URLDecoder.decode(sumLine);
    	}
    	catch (IOException e)
    	{
    		NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());
    		urlstr = "http://www.proxy-host.example/proxy.ashx?convert=json&url=" + URLEncoder.encode(urlstr);
        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
        	sumLine = "";
    		try{

    			myURL = new URL(urlstr);
    			URLConnection yc = myURL.openConnection();
    			BufferedReader in = new BufferedReader(
		                        new InputStreamReader(
		                        yc.getInputStream()));
    			String inputLine;

    			while ((inputLine = in.readLine()) != null) 
    			sumLine += inputLine;
    			in.close();
    		}
    		catch (Exception exc)
    		{
    			NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
    		}
    	}
		return sumLine; 
    	
    }
    
    public String GetLoginUrl(String baseUrl, String email, String password)
    {
    	// Email and password are URL-encoded before encryption, so an & or = inside them stays
    	// within its own parameter of the encrypted query.
    	String urlstr = "cmd=login&email=" + URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
        return prepareUrl(baseUrl, urlstr);
    	
    }
    
    public String GetAppListUrl(String baseUrl, String startInd, String bIsDemo, String userId)
    {
    	// startInd, bIsDemo and userId are inserted without URL-encoding, so they must already be
    	// query-safe.
    	String urlstr = "cmd=getAppList&start=" + startInd + "&getDemoApps=" + bIsDemo + "&userId=" + userId + "&format=json";
        return prepareUrl(baseUrl, urlstr);
    	
    }
    
    public String GetListDataUrl(String baseUrl, String listId, String appDbId)
    {
    	String urlstr = "cmd=getListData&listId=" + URLEncoder.encode(listId) + "&appDbId=" + appDbId;
        return prepareUrl(baseUrl, urlstr);
    	
    }
    
    public String GetSignupUrl(String baseUrl, String email, String password, String name, String location, String latitude, String longitude)
    {
    	// latitude and longitude are the only fields here left unencoded; platform=2 matches the
    	// value sent by the config requests.
    	String urlinput = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + "&password=" + URLEncoder.encode(password) + "&location=" + URLEncoder.encode(location) + "&latitude=" + latitude + "&longitude=" + longitude + "&platform=2";
        return prepareUrl(baseUrl, urlinput);
    }
    
    public String GetSubmitFormUrl(String baseUrl, String appDbId, String formGuid, String email, String formData) 
    {
    	// formData is URL-encoded as a whole into the data parameter, so a serialized form payload
    	// travels as one value.
    	String urlinput = "cmd=submitForm&appDbId=" + appDbId + "&formId=" + formGuid + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(formData);
    	return prepareUrl(baseUrl, urlinput);
    }
    
    
    /**
     * Returns a progress trace instead of a status: "Try to notification; start service; " when
     * startService returned without throwing, or the exception message appended at the point where
     * it stopped.
     */
    public String RegisterForNotification()
	{
    	// register with the Android C2DM notification service
    	
    	String sResult = "";
    	try 
		{ 
    		sResult = "Try to notification; ";
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.setPackage("com.google.android.gsf");
			// The app extra is a broadcast PendingIntent through which the registration service
			// identifies this package.
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0)); 
			registrationIntent.putExtra("sender", "");
			mGap.startService(registrationIntent);
			sResult += "start service; ";
		} 
		catch (Exception e) 
		{ 
			sResult += e.getMessage();
		}
		return sResult;

	}
	
	
	public String UnregisterForNotification()
	{
    	return "";
	}
	
	
    /**
     * Reads regId from the private appSettings preferences; the empty string means no value is
     * stored, and "Error" marks a failure while reading preferences.
     */
    public String GetRegistrationId() 
    {
    	String sRegId = "";
		try
		{
			SharedPreferences appSettings = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
			sRegId = appSettings.getString("regId", "");
		}
		catch(Exception exc)
		{
			NorranexUtils.writeToWebLog("Error on get registration id: " + exc.getMessage());
			sRegId = "Error";
		}
		return sRegId;
    }
    
    /**
     * Opens BrowserView with the target under the url extra; failures to start it are logged, not
     * thrown.
     */
    public void ShowWebPage(String url)
    {
    	try
    	{
    		
    		Intent myIntent = new Intent(mGap, BrowserView.class);
    		myIntent.putExtra("url", url);
    	    mGap.startActivity(myIntent);
    	}
    	catch (Exception e)
    	{
    		NorranexUtils.writeToWebLog("Error on show web dialog: " + e.getMessage());
    	}
    }
    /**
     * HtmlView reads the markup from the html extra and renders it in its WebView.
     */
    public void ShowHtmlPage(String html)
    {
    	try
    	{
    		
    		Intent myIntent = new Intent(mGap, HtmlView.class);
    		myIntent.putExtra("html", html);
    	    mGap.startActivity(myIntent);
    	}
    	catch (Exception e)
    	{
    		NorranexUtils.writeToWebLog("Error on show html dialog: " + e.getMessage());
    	}
    }

	/**
	 * GoogleMapsView reads the url extra and loads it into its WebView; the URL is logged both
	 * here and there.
	 */
	public void ShowGoogleMap(String url)
	{
		try{
			NorranexUtils.writeToWebLog("Google map url: " + url);
			Intent myIntent = new Intent(mGap, GoogleMapsView.class);
			myIntent.putExtra("url", url);
			mGap.startActivity(myIntent);
		}
		catch (Exception myException)
		{
			NorranexUtils.writeToWebLog("Error on Google Map View: " + myException.getMessage());
		}
	   	
	}
    
	/**
	 * Shows a date picker preset to today's date from the default Calendar.
	 */
	public void ShowDateTimeDialog() {
		try {
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dpd = new DatePickerDialog(mGap, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					JSONObject userChoice = new JSONObject();
					try {
						userChoice.put("year", year);
						// monthOfYear is zero-based like Calendar.MONTH, so March is stored as 2.
						userChoice.put("month", monthOfYear);
						userChoice.put("day", dayOfMonth);
					} catch (JSONException jsonEx) {
						Log.e("showDatePicker", "Got JSON Exception " + jsonEx.getMessage());
					}
				}
			}, mYear, mMonth, mDay);
			dpd.show();
		} catch (Exception e) {
			NorranexUtils.writeToWebLog("Error on datetime dialog show: " + e.getMessage());
		}

	}
		
	/**
	 * Runs the synchronous online-store search and rewrites each OnlineStore as a url, headline,
	 * description object inside a stores array. Any failure is logged and leaves the preset {
	 * stores: [] } text as the result.
	 */
	public String GetOnlineStores(String criteria)
	{
		String sResult = "{ stores: [] }";
		try {
			OnlineStoresSearcher os = new OnlineStoresSearcher();
			OnlineStore[] stores =  os.GetOnlineStores(criteria, 0);
			
			//convert stores array to JSON format
			JSONObject jsonOutput = new JSONObject();
			JSONArray resultArray = new JSONArray();

			for (int i = 0; i < stores.length; i++) {

				JSONObject myJsonObj = new JSONObject();

				myJsonObj.put("url", stores[i].Url);
				myJsonObj.put("headline", stores[i].Headline);
				myJsonObj.put("description", stores[i].Description);

				resultArray.put(myJsonObj);
			}

			jsonOutput.put("stores", resultArray);
			sResult = jsonOutput.toString();
			
			
		}
		catch (Exception e)
    	{
    		NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
    	}
		return sResult;
	}

	/**
	 * Returns the searcher's JSON text unchanged. The preset default survives only if the searcher
	 * throws; LocalStoresSearcher catches its own network errors and returns the text read so far,
	 * often the empty string.
	 */
	public String GetLocalStoresJson(String criteria, String lat, String lon)
	{
		String sResult = "{responseData:{results:[]}}";	
		NorranexUtils.writeToWebLog("Search query: " + criteria);
		try {
			LocalStoresSearcher os = new LocalStoresSearcher();
			sResult = os.GetLocalStoresJson(criteria, 0, lat, lon);
		}
		catch (Exception e)
    	{
    		NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
    	}
		return sResult;
	}
	
	/**
	 * Passes type, subject and email to CameraView as intent extras of the same names.
	 */
	public void StartCamera(String type, String subject, String email){
		try{

			NorranexUtils.writeToWebLog("Camera start...");
			Intent myIntent = new Intent(mGap, CameraView.class);
			myIntent.putExtra("type", type);
			myIntent.putExtra("subject", subject);
			myIntent.putExtra("email", email);
			mGap.startActivity(myIntent);
		}
		catch (Exception myException)
		{
			NorranexUtils.writeToWebLog("Error on CameraView: " + myException.getMessage());
    	}
	}
	
	/**
	 * Opens this app's store listing through a market: URI built from the package name. Unlike the
	 * other launchers it has no try/catch, so an ActivityNotFoundException on a device with no
	 * market handler reaches the caller.
	 */
	public void OpenMarket()
	{
		
		String str = "market://details?id=" + mGap.getPackageName();
	      Intent intent =  new Intent(android.content.Intent.ACTION_VIEW);
	      intent.setData(Uri.parse(str));
	      mGap.startActivity(intent);
	  
	      
	}

    
    
}
