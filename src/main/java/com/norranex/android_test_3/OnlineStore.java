/*
 * Plain holder for one online store result; each field starts as an empty string rather than null.
 */
package com.norranex.android_test_3;

public class OnlineStore {
	public String Headline;
	public String Description;
	public String Url;

	public OnlineStore() {
		Headline = "";
		Description = "";
		Url = "";
	}
}
