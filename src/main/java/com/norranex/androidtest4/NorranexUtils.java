package com.norranex.androidtest4;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NorranexUtils {

	/**
	 * Returns at once, with one new thread per call. Failures and the response are dropped.
	 */
	public static void writeToWebLog(final String text)
	{
		// sent in the background: the screens log from the main thread, where the network is refused
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet method = new HttpGet();
					String requestUrl = "http://www.app-vendor.example/handlers/log.ashx?cmd=writeToLog&userId=1&text=%s";
					// The text fills the single query slot after URL encoding. userId is always 1.
					String url = String.format(requestUrl, URLEncoder.encode(text));
					method.setURI(new URI(url));
					@SuppressWarnings("unused")
					HttpResponse response = client.execute(method);
					client.getConnectionManager().shutdown();
				} catch (Exception ex) {
					// do nothing. just mute the exception;
				}
			}
		}).start();
	}
	
	/**
	 * Reads the ro.serialno system property by reflection and falls back to "devid" if the lookup
	 * throws.
	 */
	public static String DeviceId()
	{
		String serial = "devid";

		try {
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class);
		    // The target argument is ignored for a static method, so passing the class works.
		    serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ex) {
		    writeToWebLog(ex.getMessage());
		}
		
		return serial;
	}
}
