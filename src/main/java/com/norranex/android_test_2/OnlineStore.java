package com.norranex.android_test_2;

//this is for an online shop
public class OnlineStore
{
	public String Headline = "";  // ie: name of the shop
	public String Description = "";  // ie: a little description of the shop
	public String Url = "";  // link to the shop
}
