/*
 * Wraps a DroidGap activity to give its web layer AES/CBC encryption and decryption with a fixed
 * key and IV, encrypted request URLs, a decrypted config asset, push registration, a stored
 * registration ID and a browser screen. The URL builders join a query string, pass it through
 * Encrypt and append the Base64 result as the request parameter of the request processor address.
 * Most methods catch exceptions and put them in their returned string or the web log instead of
 * throwing.
 */
package com.solrafen.androidtest_2;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.phonegap.DroidGap;
import com.norranex.android_test_1.MyBase64;
import com.norranex.barsuk_test_app.BrowserView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExtMethods {
	private AlertDialog alertDialog;
	private android.app.AlertDialog.Builder builder;
	private WebView mAppView;
	private DroidGap mGap;

	/**
	 * The activity supplies the assets, preferences, services and activity launches used below.
	 */
	public ExtMethods(DroidGap gap, WebView view) {
		this.mAppView = view;
		this.mGap = gap;
	}
	
	/**
	 * Uses the same key, IV and AES/CBC/PKCS5Padding settings as Encrypt and Decrypt, so all three
	 * must change together; on any failure the bare exception message is returned in place of
	 * plaintext.
	 */
	public String DecryptFromBytes(byte[] inputArray ){
		String result = "";
		try{
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(s_key, "AES");
			byte[] iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, key, ips);

			byte[] results = cipher.doFinal(inputArray);
			// Bytes become text with the platform default charset, the same charset Encrypt uses
			// through value.getBytes().
			result = new String(results);
		}catch(Exception ex){
			result = ex.getMessage();
		}

		return result;
	}
	
	/**
	 * Any exception, including a null value, leaves the empty result; an empty input still
	 * encrypts to one padding block, so an empty return means failure.
	 */
	public String Encrypt(String value){		
		
		String result = "";		
		try{
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(s_key, "AES");
			byte[] iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key, ips);

			// PKCS5 padding rounds up to the next whole 16-byte block, so a 20-byte input gives 32
			// bytes and a 16-byte input also gives 32.
			byte[] results = cipher.doFinal(value.getBytes());
			result = MyBase64.encode(results);
		}catch(Exception ex){
		}
		
		return result;
	}
	
	/**
	 * Undoes Encrypt by Base64-decoding first; bad Base64 or a wrong key makes the result a
	 * message starting with "Decrypt Error: ".
	 */
	public String Decrypt(String value){
		
		String result = "";
		try{
			byte[] s_key = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(s_key, "AES");
			byte[] iv = {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'};
			IvParameterSpec ips = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, key, ips);

			byte[] results = cipher.doFinal( MyBase64.decode(value));
			result = new String(results);
		}catch(Exception ex){
			result = "Decrypt Error: " + ex.getMessage();
			
			
		}
		
		return result;
	}

	
	/**
	 * Reads all of www/control.bin into memory in 16 KB chunks before decrypting, because doFinal
	 * needs the whole ciphertext at once.
	 */
	public String DecryptConfig() {
		String result;

		try {
			InputStream myInput = mGap.getAssets().open("www/control.bin");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			int nRead;
			byte[] data = new byte[16384];

			while ((nRead = myInput.read(data, 0, data.length)) != -1) {
			  buffer.write(data, 0, nRead);
			}

			buffer.flush();
			myInput.close();

			byte[] ret = buffer.toByteArray();
			
			result = DecryptFromBytes(ret);
			
		} catch (Exception ex) {
			// Only read errors arrive here; decryption errors come back from DecryptFromBytes as a
			// message without this prefix.
			result = "Error: " + ex.getMessage();
			NorranexUtils.writeToWebLog("Decrypt config error: " + ex.getMessage());
		}

		return result;
	}
	
	/**
	 * For example, base "x" becomes "x/RequestProcessor.ashx?request=" plus the encrypted query,
	 * while a base that already names the handler is kept as it is.
	 */
	private String prepareUrl(String baseUrl, String value) {
		String processUrl;
		if (baseUrl.indexOf("RequestProcessor.ashx") < 0) {
			processUrl = baseUrl + "/RequestProcessor.ashx";
		} else {
			processUrl = baseUrl;
		}
		String encryptedUrl = Encrypt(value);
		String cleared = encryptedUrl.replace("+", "");
		return processUrl + "?request=" + cleared;		
	}
	
	public String GetConfigUrl(String processorUrl, String databaseId, String appVersion, String iTunesVersion){
		
		String originalUrl = "cmd=getAppConfigExt&appDbId=" + databaseId + "&appVersion=" + appVersion + "&iTunesVersion=" + iTunesVersion;
		return  prepareUrl(processorUrl, originalUrl);
	}
	
	public String GetLoginUrl(String processorUrl, String login, String password){
		
		// Login and password are URL-encoded, so an & or = inside them cannot split the query into
		// extra fields.
		String originalUrl = "cmd=login&email=" + URLEncoder.encode(login) + "&password=" + URLEncoder.encode(password);
		return  prepareUrl(processorUrl, originalUrl);
	}
	
	public String GetAppListUrl(String processorUrl, String start, String getDemo, String userId){
		
		String originalUrl = "cmd=getAppList&start=" + start + "&getDemoApps=" + getDemo + "&userId=" + userId + "&format=json";
		return  prepareUrl(processorUrl, originalUrl);
	}	
	
	public String GetListDataUrl(String processorUrl, String listId, String appId){
		
		String originalUrl = "cmd=getListData&listId=" + URLEncoder.encode(listId) +  "&appDbId=" + appId;
		return  prepareUrl(processorUrl, originalUrl);
	}
	
	public String GetSignupUrl(String processorUrl, String email, String password, String name, String address, String latitude, String longitude){
		
		// The text fields are URL-encoded; latitude and longitude are inserted exactly as given.
		String originalUrl = "cmd=addUser&email=" + URLEncoder.encode(email) + "&name=" + 
				URLEncoder.encode(name) + "&password=" + 
				URLEncoder.encode(password) + "&location=" + 
				URLEncoder.encode(address) + "&latitude=" + latitude + "&longitude=" + longitude;
		return  prepareUrl(processorUrl, originalUrl);
	}	
	
	public String GetSubmitFormUrl(String processorUrl, String appId, String formId, String email, String data){
		
		String originalUrl = "cmd=submitForm&appDbId=" + appId + "&formId=" + formId + "&email=" + URLEncoder.encode(email) + "&data=" + URLEncoder.encode(data);
		return  prepareUrl(processorUrl, originalUrl);
	}	
	
	/**
	 * Sends a C2DM REGISTER intent to the Google services package with a PendingIntent that
	 * identifies this app; the returned text traces progress and ends with "start service; " or
	 * the exception message.
	 */
	public String RegisterForNotification() {
		
		
		String tmp = "";
		try{
			
			tmp = "Try to notification; ";
			
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			registrationIntent.setPackage("com.google.android.gsf");
		    registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
		    registrationIntent.putExtra("sender", "");
		    mGap.startService(registrationIntent);	
		    
		    
		    tmp += "start service; ";
		    
		}catch(Exception ex){
			tmp += ex.getMessage();
		}
		
	    
	    return tmp;
	}
	
	public String UnregisterForNotification() {
		return "";
	}
	
	/**
	 * Returns "" when no regId is stored and "Error" if reading the preferences throws.
	 */
	public String GetRegistrationId(){
		String tmp = "";
		try{
			SharedPreferences settings = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
			tmp = settings.getString("regId", "");			
		}catch(Exception ex){
			NorranexUtils.writeToWebLog("Error on get registration id: " + ex.getMessage());
			tmp = "Error";
		}
		
		return tmp;
	}
	
	 /**
	  * Any launch failure is only logged, so callers get no sign that the page did not open.
	  */
	 public void ShowWebPage(String url) {		
		 try{
			Intent myIntent = new Intent(mGap, BrowserView.class);
			myIntent.putExtra("url", url); 
	        mGap.startActivity(myIntent);   
		 }catch(Exception ex){
			 NorranexUtils.writeToWebLog("Error on show web dialog: " + ex.getMessage());			 
		 }
	 }	

}
