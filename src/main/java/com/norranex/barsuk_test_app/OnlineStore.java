/*
 * Plain holder for one store search result; its three public fields start as empty strings, not
 * null.
 */
package com.norranex.barsuk_test_app;

public class OnlineStore {
    public String Headline;
    public String Description;
    public String Url;

    public OnlineStore()
    {
        Headline  = "";
        Description = "";
        Url = "";
    }
}
