/*
 * Plain mutable record for one search result; all three fields start as empty strings.
 */
package com.norranex.android_test_1;

public class OnlineStore{

	public OnlineStore() {
		Headline = "";
		Description = ""; 
		Url = "";
	}
	
	public String Headline;
	public String Description;
	public String Url;
}
