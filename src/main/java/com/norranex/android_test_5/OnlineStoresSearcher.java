/*
 * Fetches online-store results for a query from a fixed request-processor URL, parses the XML
 * reply with a DOM parser and returns one OnlineStore per store element. The network step and the
 * parse step each catch their own exceptions, so a failure in either returns whatever stores were
 * collected, possibly none, instead of throwing. getCharacterDataFromElement turns each url,
 * headline and description element into text, using "" when an element or its text is missing.
 */
package com.norranex.android_test_5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OnlineStoresSearcher {

	/**
	 * start is passed to the server as the offset. query is URL-encoded outside any try, so a null
	 * query throws NullPointerException to the caller.
	 */
	public OnlineStore[] GetOnlineStores(String query, int start){
		List<OnlineStore> onlineStores = new ArrayList<OnlineStore>();
		OnlineStore[] result =  new OnlineStore[0];
		
		String url = "";
		
		url = "http://www.google.com/search?cat=gwd%2FTop%2FShopping&num=10&q=" + URLEncoder.encode(query);
		
		
		String googleProxyUrl = "http://www.proxy.example/proxy.ashx?convert=json&cdata=false&url=" + URLEncoder.encode(url);
		
		String norranexUrl = "http://requests.example/RequestProcessor.ashx?cmd=getOnlineStores&query=" + URLEncoder.encode(query) + "&start=" + start;
		
		System.out.println(url);
		System.out.println(googleProxyUrl);
		
		String sumLine = "";
        String inputLine;
        try {

        	System.setProperty ("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			URL processorUrl = new URL(norranexUrl);
			URLConnection yc = processorUrl.openConnection();
			BufferedReader in = new BufferedReader(
			                        new InputStreamReader(
			                                yc.getInputStream()));

			while ((inputLine = in.readLine()) != null) 
			{
				// Lines are joined without separators. This does not affect element structure, but
				// it removes line breaks inside text content.
				sumLine += inputLine;
			    System.out.println(inputLine);
			}
			in.close();
			System.out.println(sumLine);
        } catch (Exception ex) {
        	System.out.println(ex.getMessage());
        }
        
        try
        {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Refuse DOCTYPE declarations and entity expansion where the parser supports it
	        try {
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException ignored) {
	        }
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            // The body is parsed from memory. An empty body, such as after a network failure,
            // makes parse throw, which is caught below and yields an empty array.
            is.setCharacterStream(new StringReader(sumLine));

            Document doc = db.parse(is); 
            
            // getElementsByTagName matches descendants at any depth in document order, so a store
            // nested inside another store is also returned as its own result.
            NodeList productNodes = doc.getElementsByTagName("store");
            System.out.println(productNodes.toString());
            for (int i = 0; i < productNodes.getLength(); i++)
            {
            	Element productElement = (Element)productNodes.item(i);

            	NodeList productNodeUrl = productElement.getElementsByTagName("url");
            	NodeList productNodeHeadline = productElement.getElementsByTagName("headline");
            	NodeList productNodeDescription = productElement.getElementsByTagName("description");
           
            	// item(0) is the first matching descendant at any depth, or null when none exists.
            	// getCharacterDataFromElement maps that null to "".
            	Element productElementUrl = (Element)productNodeUrl.item(0);
            	Element productElementHeadline = (Element)productNodeHeadline.item(0);
            	Element productElementDescription = (Element)productNodeDescription.item(0);
            	OnlineStore onlineStore = new OnlineStore();
            	
            	onlineStore.Url = getCharacterDataFromElement(productElementUrl);
            	onlineStore.Headline = getCharacterDataFromElement(productElementHeadline);
            	
            	onlineStore.Description = getCharacterDataFromElement(productElementDescription);
            	onlineStores.add(onlineStore);
            }
        }
        catch (Exception ex)
        {
        	System.out.println(ex.getMessage());
        }
         
        // Stores are added one at a time, so a parse failure partway through still returns those
        // already built.
        Object[] objArray = onlineStores.toArray();
		result = new OnlineStore[objArray.length];
		for (int i = 0; i < objArray.length; i++)
		{
			result[i] = (OnlineStore)objArray[i];
		}
		
		return result;
	}

	/**
	 * Returns the element's first child only when it is CharacterData, which covers text, CDATA
	 * and comment nodes. For example, <url>a<b/>c</url> gives "a", and an element whose first
	 * child is another element gives "". A null element also gives "".
	 */
	public static String getCharacterDataFromElement(Element e) {
	    Node child = e == null ? null : e.getFirstChild();
	    String result = "";
	    if (child instanceof CharacterData) {
	       CharacterData cd = (CharacterData) child;
	       result = cd.getData();
	    }
	    else
	    {
	    	result = "";
	    }
	    return result;
	}
}
