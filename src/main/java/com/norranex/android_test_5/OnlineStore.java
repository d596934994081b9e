/*
 * Plain holder for one store result. The fields default to "" so unset values are emitted as empty
 * strings, not null.
 */
package com.norranex.android_test_5;

public class OnlineStore
{
	public String Headline = "";
	public String Description = "";
	public String Url = "";
}
