package com.norranex.android_test_3;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {
	/**
	 * Each call starts its own thread, so messages may arrive out of order. A failed send is
	 * dropped without notice.
	 */
	public static void writeToWebLog(final String message)
	{
		// sent in the background: the screens log from the main thread, where the network is refused
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet();
					// The message is URL-encoded so spaces and symbols survive in the text
					// parameter.
					String url = "http://www.appmaker.example/handlers/log.ashx?cmd=writeToLog&userId=1&text=" + URLEncoder.encode(message);
					httpget.setURI(new URI(url));
					httpclient.execute(httpget);
					httpclient.getConnectionManager().shutdown();
				}
				catch (Exception e)
				{

				}
			}
		}).start();
	}
	
	/**
	 * Returns the "ro.serialno" value, or "devid" when the reflective lookup throws.
	 */
	public static String DeviceId() {
		String ret = "devid";
		
		try
		{
		    // Reads the serial number through the hidden SystemProperties class
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class);
		    ret = (String)get.invoke(c, "ro.serialno");
		}
		catch (Exception e)
		{
			writeToWebLog(e.getMessage());
		}
		
		return ret;
	}
}
