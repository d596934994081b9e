/*
 * Queries the Google AJAX local search service for text near a latitude and longitude. It returns
 * the raw response body with lines joined and never parses it.
 */
package com.norranex.android_test_5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LocalStoresSearcher {
	/**
	 * start is the result offset. The query is URL-encoded, while the coordinates are sent raw as
	 * "lat,lng". A null query throws NullPointerException before the try block.
	 */
	public String GetLocalStoresJson(String query, int start, String latitude, String longitude){
		String url = "";
		
		url = "http://ajax.googleapis.com/ajax/services/search/local?v=1.0&rsz=large&key=YOUR_API_KEY&start=" + start + "&q=" + URLEncoder.encode(query) + "&sll=" + latitude + "," + longitude;
		
		System.out.println(url);
		String sumLine = "";
        String inputLine;
        try {
        	
        	System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			URL google = new URL(url);
			URLConnection yc = google.openConnection();
			BufferedReader in = new BufferedReader(
			                        new InputStreamReader(
			                                yc.getInputStream()));

			while ((inputLine = in.readLine()) != null) 
			{
				sumLine += inputLine;
			    System.out.println(inputLine);
			}
			in.close();
			
			System.out.println(sumLine);
        } catch (Exception ex) {
        	// On a network error, the lines read so far (possibly none, giving "") are returned.
        	// The message only goes to standard output.
        	System.out.println(ex.getMessage());
        }
        
		return sumLine;
	}
}
