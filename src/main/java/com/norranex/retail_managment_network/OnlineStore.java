/*
 * Plain holder for one store result; each field starts as the empty string.
 */
package com.norranex.retail_managment_network;

public class OnlineStore {
	public String Headline = "";
	public String Description = "";
	public String Url = "";
	
	public OnlineStore()
	{
	}
}
