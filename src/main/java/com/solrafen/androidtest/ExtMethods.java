/*
 * Exposes native helpers to a PhoneGap page: AES/CBC cipher methods sharing one built-in key and
 * IV, decryption of a bundled config asset, builders for encrypted server request URLs, push
 * registration, reading a stored registration ID and opening a browser activity. Each URL builder
 * formats a plaintext command query, which prepareUrl encrypts and appends as the single request
 * parameter. Several methods return error text or an empty string instead of throwing.
 */
package com.solrafen.androidtest;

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
	private DroidGap mGap;
	private WebView mAppView;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	public ExtMethods(DroidGap aCtx, WebView appView) {
		mAppView = appView;
		mGap=aCtx;
	}
	
	/**
	 * Decrypts raw ciphertext bytes with no text decoding step; on failure the exception message
	 * is returned in place of plaintext.
	 */
	public String DecryptFromBytes(byte[] inputArray)
	{
		String s_plaintext = "";
		try {
			byte[] s_key={'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");
			IvParameterSpec IVspec = new IvParameterSpec(new byte[] {'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});
			cipher.init(Cipher.DECRYPT_MODE, secretKey, IVspec);
			byte[] original = cipher.doFinal(inputArray);
			s_plaintext = new String(original);
		} catch (Exception e) {
			s_plaintext = e.getMessage();
		}
		return s_plaintext;
	}
	  
	 /**
	  * PKCS5 padding rounds the input's default-charset bytes up to whole 16-byte blocks, so a
	  * 20-byte input gives 32 bytes of ciphertext and a 16-byte input also gives 32. Any failure
	  * returns an empty string.
	  */
	 public String Encrypt(String input)  
	    {  
		  String s_base64value = "";
		  try
		  {
			byte[] s_key={'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");   
			IvParameterSpec IVspec = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});  
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, IVspec);  
			byte[] encrypted = cipher.doFinal(input.getBytes());
			s_base64value = MyBase64.encode(encrypted);
		  }
		  catch (Exception e) {
		  }
		  return s_base64value;
		 
	    }  
	 
	 /**
	  * Inverse of Encrypt: the input goes through MyBase64.decode first, and failures come back as
	  * text starting with "Decrypt Error: ".
	  */
	 public String Decrypt(String input){
		 String s_plaintext = "";
		 try{
			byte[] s_key={'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'k', 'e', 'y'};
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
			SecretKeySpec secretKey = new SecretKeySpec(s_key, "AES");   
			IvParameterSpec IVspec = new IvParameterSpec(new byte[]{'n', 'o', 'r', 'r', 'a', 'n', 'e', 'x', '-', 'a', 'e', 's', '-', 'i', 'v', '.'});  
			cipher.init(Cipher.DECRYPT_MODE, secretKey, IVspec);  
			byte[] original = cipher.doFinal(MyBase64.decode(input));
			s_plaintext = new String(original);
		 }
		 catch(Exception ex)
		 {
			 s_plaintext = "Decrypt Error: " + ex.getMessage();
		 }
		 return s_plaintext;
	 }
	 
	 /**
	  * Read errors give "Error: " text plus a web log entry, while decryption errors are caught
	  * inside DecryptFromBytes and return a bare message without logging.
	  */
	 public String DecryptConfig()
	 {
		 String s_plaintext = "";
		 try
		 {
			InputStream myInput = mGap.getAssets().open("www/control.bin");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] data = new byte[16384];
			int nRead;

			// read may fill less than the buffer, so only nRead bytes are copied; -1 marks end of
			// stream.
			while ((nRead = myInput.read(data, 0, data.length)) != -1) {
			  buffer.write(data, 0, nRead);
			}

			buffer.flush();
			myInput.close();
			 s_plaintext = DecryptFromBytes(buffer.toByteArray());
		 }
		 catch(Exception ex)
		 {
			 s_plaintext = "Error: " + ex.getMessage();
			 NorranexUtils.writeToWebLog("Decrypt config error: " + ex.getMessage()); //write error
		 }
		 return s_plaintext;
	 }
	 
	 private String prepareUrl(String aUrl, String acmdString){
		 if(aUrl.indexOf("RequestProcessor.ashx")<0)
			 aUrl = aUrl + "/RequestProcessor.ashx";
			 
		 String encryptedCmd = Encrypt(acmdString);
		 // Every '+' is deleted from the encoded text, and the result is appended with no further
		 // URL encoding; if Encrypt failed, the parameter is empty.
		 encryptedCmd = encryptedCmd.replace("+", "");
			
		 String lUrl = aUrl +"?request="+encryptedCmd;
		 return lUrl;
	 }
	 public String GetConfigUrl(String aUrl, String aAppDbId, String aAppVersion, String aItunesVersion)
	 {
		 String lcmdString = "cmd=getAppConfigExt&appDbId="+aAppDbId
				 +"&appVersion="+aAppVersion 
				 +"&iTunesVersion="+aItunesVersion;
		 
		 return prepareUrl(aUrl,lcmdString);
	 }
	 
	 public  String GetLoginUrl( String aUrl,String Email, String Password)
		 {
			// Email and password are URL-encoded inside the plaintext command, so an '&' or '=' in
			// them cannot split the query before the whole command is encrypted.
			String lcmdString = "cmd=login"
					+"&email="+URLEncoder.encode(Email)
					+"&password="+URLEncoder.encode(Password);
			
			return prepareUrl(aUrl, lcmdString);
		 }
	 
	 public  String GetAppListUrl(String  aUrl,String Page, String ShowDemoApps, String UserId)
	 {
			String lcmdString = "cmd=getAppList&start="+Page
					+"&getDemoApps="+ShowDemoApps
					+"&userId="+UserId+"&format=json";
			
			return prepareUrl(aUrl, lcmdString);
	 }

	    public String GetListDataUrl( String aUrl,String ListId, String AppId)
	    {
		     // Only the list ID is URL-encoded; the app ID is inserted as given.
		     String lcmdString = "cmd=getListData&listId=" + URLEncoder.encode(ListId)+"&appDbId="+AppId;
		     
			return prepareUrl(aUrl, lcmdString);
	    }
	    
	    public  String GetSignupUrl(String  aUrl,String Email, String Password, String Name, String Location, String Latitude, String Longitude)
	    {
			// Text fields are URL-encoded; latitude and longitude are appended as given.
			String lcmdString = "cmd=addUser&email="+URLEncoder.encode(Email)
					+"&name="+URLEncoder.encode(Name)
					+"&password="+URLEncoder.encode(Password)
					+"&location="+URLEncoder.encode(Location)
					+"&latitude="+Latitude
					+"&longitude="+Longitude;
			
			return prepareUrl(aUrl, lcmdString);
	    }

	    public  String GetSubmitFormUrl(String  aUrl ,String AppId, String FormId, String Email, String DataJson)
	    {
		    String lcmdString = "cmd=submitForm&appDbId="+AppId+"&formId="+FormId+"&email="+URLEncoder.encode(Email)+"&data="+ URLEncoder.encode(DataJson);
			return prepareUrl(aUrl, lcmdString);
	    }
	 
	/**
	 * Sends a C2DM registration intent to the Google services package with a PendingIntent
	 * identifying this app; the returned trace reads "Try to notification; start service; " on
	 * success, or the first part plus the exception message.
	 */
	public String RegisterForNotification(){
		String lReturn="";
		try{
			lReturn="Try to notification; ";
			
		    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER"); 
		    registrationIntent.setPackage("com.google.android.gsf");

		    registrationIntent.putExtra("app", PendingIntent.getBroadcast(mGap, 0, new Intent(), 0));
		    registrationIntent.putExtra("sender", "");   

		    mGap.startService(registrationIntent);  
		    lReturn+="start service; ";
					   
		}catch (Exception e)
		{   lReturn += e.getMessage();
		}

		return lReturn;
	}
	
	public String UnregisterForNotification(){
		return "";
	}
	
	/**
	 * Returns an empty string until something is stored under regId, and "Error" if reading the
	 * preferences throws.
	 */
	public String GetRegistrationId(){
		String lReturn="";
		try {
		    SharedPreferences appPrefs = mGap.getSharedPreferences("appSettings", Context.MODE_PRIVATE); //mode private - opens only for this app
		    lReturn = appPrefs.getString("regId", "");
		} catch (Exception e) {
			NorranexUtils.writeToWebLog("Error on get registration id: " + e.getMessage()); //write error
			lReturn = "Error";
		}
		return lReturn;
	}
	
	/**
	 * Launch failures are sent to the web log rather than reported to the caller.
	 */
	public void ShowWebPage(String aUrl){
		try{
			Intent myIntent = new Intent(mGap, BrowserView.class);
			myIntent.putExtra("url", aUrl);
	        mGap.startActivity(myIntent);
		}catch (Exception e) {
			NorranexUtils.writeToWebLog("Error on show web dialog: " + e.getMessage()); //write error
 		}
	}
}
