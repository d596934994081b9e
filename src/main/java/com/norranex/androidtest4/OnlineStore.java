package com.norranex.androidtest4;

/**
 * Holds one search result. Fields start as empty strings.
 */
public class OnlineStore {
	public String Headline = "";
	public String Description = "";
	public String Url = "";
}
