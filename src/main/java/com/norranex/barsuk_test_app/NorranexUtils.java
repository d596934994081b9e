/*
 * Sends diagnostic text to a remote HTTP log endpoint on a short-lived background thread. It also
 * reads the device serial number through the hidden system-properties class using reflection, and
 * reports any reflection failure through that same log.
 */
package com.norranex.barsuk_test_app;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {
	
	public static void writeToWebLog(final String text) {
		// sent in the background: the screens log from the main thread, where the network is refused
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					HttpClient httpClient = new DefaultHttpClient();  
				    HttpGet httpGet = new HttpGet();            
				    // The text is URL-encoded with the platform default charset. Any failure in
				    // building or sending the request is swallowed by the empty catch, so callers
				    // never learn whether a line was logged.
				    String url = "http://www.vendor.example/handlers/log.ashx?cmd=writeToLog&userId=1&text=" + URLEncoder.encode(text);  
				    httpGet.setURI(new URI(url));  
				    httpClient.execute(httpGet);   
				    httpClient.getConnectionManager().shutdown();
				} catch (Exception ex) { }  
			}
		}).start();
	}
	
	public static String DeviceId() { 
		String deviceId = "devid";     
		
		try { 
			Class<?> c = Class.forName("android.os.SystemProperties"); 
			Method get = c.getMethod("get", String.class); 
			// The property getter is static, so the Class object passed as the receiver is ignored
			// by invoke.
			deviceId = (String)(get.invoke(c, "ro.serialno")); 
		} 
		catch (Exception ex) { 
			writeToWebLog(ex.getMessage());
		} 
	
		return deviceId; 
	}
}
