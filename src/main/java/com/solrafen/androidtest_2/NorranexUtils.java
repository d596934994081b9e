/*
 * Static helpers for remote logging and reading the device serial through reflection; a failed
 * serial lookup is itself reported through the logger.
 */
package com.solrafen.androidtest_2;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {	
	
	public static void writeToWebLog(final String value){
		// sent in the background: the screens log from the main thread, where the network is refused
		new Thread(new Runnable() {
			@Override
			public void run() {
		
				try{
					HttpClient client = new DefaultHttpClient();  
			        HttpGet get = new HttpGet();  
	        
			        // The value is URL-encoded so any text fits the query; the response and every
			        // error are discarded.
			        String url = "http://www.logs.example/handlers/log.ashx?cmd=writeToLog&userId=1&text=" + URLEncoder.encode(value);
	        
			        get.setURI(new URI(url));  
			        client.execute(get);
			        client.getConnectionManager().shutdown();
				} catch(Exception ex){
			
				}
			}
		}).start();
	}
	
	/**
	 * Returns the ro.serialno system property, or "devid" if the reflective lookup fails.
	 */
	public 	static String DeviceId(){
		
		String devId = "devid";
		 try {
			 Class<?> c = Class.forName("android.os.SystemProperties");
			 Method get = c.getMethod("get", String.class);
			 // The method is static, so invoke ignores its first argument.
			 devId = (String) get.invoke(c, "ro.serialno");
		 }catch(Exception ex) {
			 writeToWebLog(ex.getMessage());
		 }
		 
		 return devId;
	}
	
	
}
