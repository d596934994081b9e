/*
 * Wraps a DroidGap activity and exposes string-returning helpers. They decrypt and encrypt with
 * one fixed AES/CBC key and IV, build request URLs for a server-side request processor, fetch the
 * app configuration over HTTP with a proxy fallback, and open helper activities for a browser, an
 * HTML page, a map, the camera and the market. URL builders pass their query string through
 * Encrypt inside prepareUrl, and GetConfig fetches such a URL and passes the body through
 * URLDecoder and Decrypt. Many methods catch failures and report them through the returned string
 * or the web log instead of throwing.
 */
package com.norranex.android_test_1;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.phonegap.DroidGap;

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

	private AlertDialog.Builder builder;
    
    private WebView mAppView;
    /**
     * Serves as the Context for assets, preferences and every activity or service started here, so
     * it must be set before any of those calls.
     */
    private DroidGap mGap;
    private String googleMapsApiKey = "";
    private AlertDialog alertDialog;
    
    public ExtMethods(DroidGap gap, WebView appView)
    {
        mAppView = appView;
        mGap = gap;
    }
    
    /**
     * Decrypts raw AES/CBC/PKCS5 ciphertext with the class's fixed key and IV and decodes the
     * plaintext with the platform default charset. On any failure the exception message itself is
     * returned, with no prefix, in place of plaintext.
     */
    public String DecryptFromBytes(byte[] inputArray)
    {
    	String result = "";
		try
		{            
			// The same 16-byte key and 16-byte IV also appear in Encrypt and Decrypt; all three
			// copies must change together or text from one will not decrypt in another.
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    SecretKeySpec key = new SecretKeySpec(s_key, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
		    cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		    // doFinal strips the PKCS5 padding; input whose length is not a multiple of 16 bytes
		    // throws and ends up in the catch.
		    byte[] results = cipher.doFinal(inputArray);
		    
		    result = new String(results);
		}
		catch (Exception e)
		{
			result = e.getMessage();
		}
		
    	return result;
    }
    
    /**
     * Encrypts the text's default-charset bytes and Base64-encodes them with MyBase64. Any
     * failure, including null text, yields "". PKCS5 always adds padding: a 5-byte input becomes
     * one 16-byte block, and a 16-byte input becomes two.
     */
    public String Encrypt(String text)
    {
        String result = "";
    	                  
		try
		{            
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    SecretKeySpec key = new SecretKeySpec(s_key, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
		    cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		    byte[] results = cipher.doFinal(text.getBytes());
		    
		    result = MyBase64.encode(results);		    		    
		}
		catch (Exception e)
		{
		}

		return result;
    }
    
    /**
     * Inverse of Encrypt: Base64-decode, decrypt, then decode with the default charset. Failures
     * return "Decrypt Error: " plus the message, so callers can detect them by that prefix.
     */
    public String Decrypt(String text)
    {
        String result;
            	                
		try
		{  
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    SecretKeySpec key = new SecretKeySpec(s_key, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
		    
		    cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		    byte[] decodedData = MyBase64.decode(text);
		    byte[] results = cipher.doFinal(decodedData);
		    
		    result = new String(results);
		}
		catch (Exception e)
		{
			result = "Decrypt Error: " + e.getMessage();
		}
        
        return result;
    }
    
    /**
     * Reads the whole asset www/control.bin and decrypts it through DecryptFromBytes. Open or read
     * errors return "Error: " plus the message, while decryption errors come back as
     * DecryptFromBytes' bare message.
     */
    public String DecryptConfig()
    {
    	String result;
 	   
  	    try 
  	    {  		    
  			InputStream myInput = mGap.getAssets().open("www/control.bin");
  			
  			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  			
  			int nRead;
  			byte[] data = new byte[16384];

  			// Copies the asset in chunks of up to 16384 bytes until read returns -1, so assets of
  			// any size are read completely.
  			while ((nRead = myInput.read(data, 0, data.length)) != -1) 
  			{
  			  buffer.write(data, 0, nRead);
  			}

  			buffer.flush();
  			myInput.close();
  			
  			result = DecryptFromBytes(buffer.toByteArray());
  	    } catch (Exception e) 
  		{
  	    	result = "Error: " + e.getMessage();
  	    	
			NorranexUtils.writeToWebLog("Decrypt config error: " + e.getMessage() );
  	    }
  	    
  	    return result;
    }
    
    // Builds the request processor URL carrying the encrypted command
    private String prepareUrl(String processorUrl, String url)
    {
    	// Appends the handler path only when it is absent, so "host" becomes
    	// "host/RequestProcessor.ashx" and a URL that already names it is kept as is.
    	if (processorUrl.indexOf("RequestProcessor.ashx") < 0) {
			processorUrl += "/RequestProcessor.ashx";
		}
    	// The whole query string travels encrypted in a single parameter, and every "+" is removed
    	// from the Base64 text first. processorUrl is expected to carry no query string of its
    	// own. If Encrypt fails, the parameter is empty.
    	processorUrl += "?request=" + Encrypt(url).replace("+","");
    	return processorUrl;
    }
    
    /**
     * In preview mode, when isPreview is exactly "true", the version parameters are replaced by
     * fixed preview flags; platform=2 is sent in both cases.
     */
    public String GetConfigUrl(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview) {
    	String url = "cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
		if ("true".equals(isPreview)) {
			url = "cmd=getAppConfigExt&appDbId=" + appId + "&codeVersion=7&forNorranex=true&platform=2";
		}
		url = prepareUrl(processorUrl, url);
		return url;
	}
    
    /**
     * Fetches the encrypted configuration, joins the response lines, URL-decodes them and runs the
     * result through Decrypt, whose own failures return as a "Decrypt Error: " string. If the
     * fetch or decode throws, it retries once through a proxy.
     */
    public String GetConfig(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview)
    {    	    	
    	String url = GetConfigUrl(processorUrl, appId, appVersion, iTunesVersion, isPreview);    	
    	NorranexUtils.writeToWebLog("Get config from url: " + url);    	
    	String sumLine = "";
    	
        try
        {
        	// Sets the process-wide http.agent system property, which URLConnection uses as the
        	// User-Agent.
        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
        	URL configUrl = new URL(url);
    		URLConnection yc = configUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String inputLine;

            // readLine drops line terminators, so a multi-line body is joined into one line.
            while ((inputLine = in.readLine()) != null) 
                sumLine = sumLine + inputLine;
            
            in.close();
            
            // The one-argument decode uses the default charset and turns any literal "+" into a
            // space before Decrypt sees the Base64 text.
            String unescapeResult = URLDecoder.decode(sumLine); 
            sumLine = Decrypt(unescapeResult);
            return sumLine;
        }
        catch(Exception e)
        {	        	
        	NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());        	
     	   
	        // The entire failed request URL, including its encrypted parameter, is URL-encoded and
	        // passed to the proxy as its url parameter.
	        String proxyUrl  = "http://www.appmaker.example/proxy.ashx?convert=json&url="+URLEncoder.encode(url);	        	
	        System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
	        sumLine = "";
	        
	        try
	        {
	        	URL proxyConn = new URL(proxyUrl);
	    		URLConnection yc = proxyConn.openConnection();
	        	BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
	            String inputLine;

	            while ((inputLine = in.readLine()) != null) 
	                sumLine = sumLine + inputLine;
	            
	            in.close();
	            
	            NorranexUtils.writeToWebLog("Try get config from url = " + proxyUrl + " ; response = " + sumLine);
	        	
	        	// The proxy body is returned as read: it is neither URL-decoded nor decrypted,
	        	// unlike the direct path.
	        	return sumLine;
	        }
	        catch(Exception exc)
	        {
	        	NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
	        }
        }
        
        // Reached only when both attempts fail; sumLine then holds any proxy lines read before the
        // failure, or "".
        return sumLine;     
    }
    
    /**
     * Unencrypted variant: it sends a plain query and returns the URL-decoded body without
     * Decrypt. Only an IOException, which includes a malformed URL, triggers the proxy fallback;
     * an IllegalArgumentException from URLDecoder on a bad "%" escape propagates to the caller.
     */
    public String GetConfigLight(String processorUrl, String appId, String appVersion, String iTunesVersion, String isPreview)
    {    	    	
    	String url = "";    	
		if (processorUrl.indexOf("RequestProcessor.ashx") < 0) {
			url += processorUrl + "/RequestProcessor.ashx";
		} else {
			url += processorUrl;
		}
    	// appId and the version values are inserted unencoded, so callers must pass URL-safe text.
    	url += "?cmd=getAppConfigExt&appDbId=" + appId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion + "&platform=2";
		// Unlike GetConfigUrl, preview adds its flags to the version parameters instead of
		// replacing them.
		if ("true".equals(isPreview)) {
			url += "&codeVersion=7&forNorranex=true";
		}
    	
    	NorranexUtils.writeToWebLog("Get config from url: " + url);    	
    	String sumLine = "";
    	
        try
        {
        	System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
        	URL configUrl = new URL(url);
    		URLConnection yc = configUrl.openConnection();
        	BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            String inputLine;

            while ((inputLine = in.readLine()) != null) 
                sumLine = sumLine + inputLine;
            
            in.close();
            
            sumLine = URLDecoder.decode(sumLine);
            return sumLine;
        }
        catch(IOException e)
        {
        	NorranexUtils.writeToWebLog("Error on get config: " + e.getMessage());
     	   
	        String proxyUrl  = "http://www.appmaker.example/proxy.ashx?convert=json&url="+URLEncoder.encode(url);	        	
	        System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
	        sumLine = "";
	        
	        try
	        {
	        	URL proxyConn = new URL(proxyUrl);
	    		URLConnection yc = proxyConn.openConnection();
	        	BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
	            String inputLine;

	            while ((inputLine = in.readLine()) != null) 
	                sumLine = sumLine + inputLine;
	            
	            in.close();
	        	
	        	return sumLine;
	        }
	        catch(Exception exc)
	        {
	        	NorranexUtils.writeToWebLog("Error on get config: " + exc.getMessage());
	        }
        }
        
        return sumLine;     
    } 
    
    public String GetLoginUrl(String processorUrl, String username, String password) {
    	// Credentials are URL-encoded before encryption, so an "&" or "=" in a password cannot
    	// split the query into extra parameters.
    	String url = "cmd=login&email=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password);
		url = prepareUrl(processorUrl, url);
		return url;
    }
    
    public String GetAppListUrl(String processorUrl, String page, String isDemo, String userId) {
		// page, isDemo and userId are inserted unencoded, so callers must supply URL-safe values.
		String url = "cmd=getAppList&start=" + page + "&getDemoApps=" + isDemo + "&userId=" + userId + "&format=json";
		url = prepareUrl(processorUrl, url);
		return url;
    }
    
    public String GetListDataUrl(String processorUrl, String listId, String appId) {
		// listId is encoded but appId is not, so appId must already be URL-safe.
		String url = "cmd=getListData&listId=" + URLEncoder.encode(listId) + "&appDbId=" + appId;
		url = prepareUrl(processorUrl, url);
		return url;
    }
    
    public String GetSignupUrl(String processorUrl, String email, String password, String name, String location, String latitude, String longitude) {
		// Text fields are encoded, but latitude and longitude are inserted as given.
		String url = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + URLEncoder.encode(name) + "&password=" + URLEncoder.encode(password) + "&location=" + URLEncoder.encode(location) + "&latitude=" + latitude + "&longitude=" + longitude  + "&platform=2";
		url = prepareUrl(processorUrl, url);
		return url;
    }
    
    public String GetSubmitFormUrl(String processorUrl, String appId, String formId, String email, String dataJson) {
    	// dataJson is URL-encoded so its braces, quotes and commas stay inside the single data
    	// parameter.
    	String url = "cmd=submitForm&appDbId=" + appId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(dataJson);
		url = prepareUrl(processorUrl, url);
		return url;
    }
    
    /**
     * Sends the C2DM registration intent to the com.google.android.gsf package, with a
     * PendingIntent that identifies this app. It returns "Try to notification; start service; "
     * when startService does not throw, or the first part followed by the exception message.
     */
    public String RegisterForNotification()
    {
    	String result = "";
		try
		{
			
			result = "Try to notification; ";
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			intent.setPackage("com.google.android.gsf");
	    	intent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
	    	intent.putExtra("sender", "");
	    	mGap.startService(intent);
	    	
	    	result += "start service; ";
		}
		catch(Exception e)
		{
			result += e.getMessage();
		}
    	
    	return result;
    }
    
    public String UnregisterForNotification()
    {
    	String result = "";
    	return result;
    }
    
    /**
     * Reads "regId" from the private "appSettings" preferences: "" when nothing is stored, "Error"
     * on an exception. Registration itself does not write this value here.
     */
    public String GetRegistrationId()
    {
    	String result = "";
		try
		{
			result = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getString("regId", "");                             
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on get registration id: " + e.getMessage());
			result = "Error";
		}
    	
    	return result;
    }
    
    /**
     * Hands the URL to BrowserView through the "url" extra; failures such as
     * ActivityNotFoundException are only logged.
     */
    public void ShowWebPage(String url)
    {
    	try
		{
    		Intent myIntent = new Intent(mGap, com.norranex.android_test_1.BrowserView.class);
    		myIntent.putExtra("url", url);
    		mGap.startActivity(myIntent);
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on show web dialog: " + e.getMessage());
		}
    }
    
    public void ShowHtmlPage(String html)
    {
    	try
		{
    		Intent myIntent = new Intent(mGap, com.norranex.android_test_1.HtmlView.class);
    		// The markup travels whole inside the intent extras, so its size is bounded by the
    		// intent transaction limit.
    		myIntent.putExtra("html", html);
    		mGap.startActivity(myIntent);                        
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on show html dialog: " + e.getMessage());
		}
    }
    
    public void ShowGoogleMap(String url)
    {
    	try
		{
    		NorranexUtils.writeToWebLog("Google map url: " + url);
    		// GoogleMapsView reads the same "url" extra name, so the two must stay in step.
    		Intent myIntent = new Intent(mGap, com.norranex.android_test_1.GoogleMapsView.class);
    		myIntent.putExtra("url", url);    		                     
    		mGap.startActivity(myIntent);		
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on Google Map View: " + e.getMessage());
		}
    }
    
    public void ShowDateTimeDialog()
    {
    	try
		{
    		final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects; March is
            // passed as 2.
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);		
            
    		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() 
    		{
	            @Override
	            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	            {
	            	// Collects the picked date as year, zero-based month and day.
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
            };
         
            DatePickerDialog dpd = new DatePickerDialog(mGap, callBack, mYear, mMonth, mDay);
            dpd.show();
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on datetime dialog show: " + e.getMessage());
		}
    }
    
    /**
     * Converts the searcher's OnlineStore array into {"stores":[{url,headline,description},...]}.
     * Any failure, including a null array, returns the literal default string.
     */
    public String GetOnlineStores(String query)
    {
    	String result = "{ stores: [] }";
    	try
		{
    		OnlineStore[] stores = new OnlineStoresSearcher().GetOnlineStores(query, 0);
    		
    		JSONObject json = new JSONObject();
    		JSONArray array = new JSONArray();
    		
    		for(int i=0; i<stores.length; i++)
    		{
    			JSONObject obj = new JSONObject();
    			obj.put("url", stores[i].Url);
    			obj.put("headline", stores[i].Headline);
    			obj.put("description", stores[i].Description);
    			
    			array.put(obj);
    		}
    		
    		json.put("stores", array);
    		result = json.toString();
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return result;    	
    }
    
    /**
     * Passes the searcher's JSON string through unchanged and returns the default empty-results
     * string if the search throws.
     */
    public String GetLocalStoresJson(String query, String latitude, String longitude)
    {
    	String result = "{responseData:{results:[]}}";
    	NorranexUtils.writeToWebLog("Search query: " + query);
    	
    	try
		{
    		result = new LocalStoresSearcher().GetLocalStoresJson(query, 0, latitude, longitude);    		    		
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Get online stores error: " + e.getMessage());
		}
		
		return result; 
    }
    
    public void StartCamera(String type, String subject, String email)
    {
    	try
		{
    		NorranexUtils.writeToWebLog("Camera start...");
    		// CameraView reads "type", "subject" and "email" in onCreate, so these extra names
    		// must match there.
    		Intent myIntent = new Intent(mGap, com.norranex.android_test_1.CameraView.class);
    		myIntent.putExtra("type", type);
    		myIntent.putExtra("subject", subject);
    		myIntent.putExtra("email", email);
    		mGap.startActivity(myIntent);
		}
		catch(Exception e)
		{
			NorranexUtils.writeToWebLog("Error on CameraView: " + e.getMessage());
		}
    }
    
    public void OpenMarket()
    {
	    // Points the market app at this package's own details page.
	    String query = "market://details?id=" + mGap.getPackageName();
	
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(query));
	    // Not wrapped in a try, so an ActivityNotFoundException propagates when no app handles the
	    // market scheme.
	    mGap.startActivity(intent);
    }
}
