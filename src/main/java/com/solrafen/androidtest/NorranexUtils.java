/*
 * Posts a text message to a remote log handler as an HTTP GET on a fresh background thread, and
 * reads the device serial number through reflection, logging any reflection failure there too.
 */
package com.solrafen.androidtest;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {

	public static void writeToWebLog(final String logMessage){
		// sent in the background: the screens log from the main thread, where the network is refused
		new Thread(new Runnable() {
			@Override
			public void run() {
			     try{

			    	HttpClient lHttpClient  = new DefaultHttpClient();
			    	HttpGet lHttpGet = new HttpGet();
			    	String lUrl = "http://www.logserver.example/handlers/log.ashx?cmd=writeToLog&userId=1&text="+URLEncoder.encode(logMessage);

					lHttpGet.setURI(new URI(lUrl));
					lHttpClient.execute(lHttpGet);
					// A new client is created per call, so its connection manager is shut down
					// after the single request.
					lHttpClient.getConnectionManager().shutdown();
	           
			       }
			       catch(Exception e){
			       }

			}
		}).start();
	}
	
	public static String DeviceId(){
		String s = "devid";

		try
		{
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class);
		    // SystemProperties.get is static, so the receiver passed to invoke is ignored; if any
		    // step throws, the default string is returned.
		    s = (String)get.invoke(c, "ro.serialno" );
		}
		catch (Exception e)
		{
			writeToWebLog(e.getMessage());
		}
		
		return s;
	}
}
