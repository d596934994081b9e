/*
 * Fetches an XML store list for a search query from a request processor and turns each store
 * element into an OnlineStore. Download and parse sit in separate try blocks. A failed download
 * leaves the text empty, the parse of that empty text then fails, and both errors are only
 * printed, so callers receive an empty array rather than an exception. getCharacterDataFromElement
 * supplies each field's text and maps any absent element to an empty string.
 */
package com.norranex.android_test_2;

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

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class OnlineStoresSearcher
{
	
	public OnlineStore[] GetOnlineStores(String query, int page)
	{
        List<OnlineStore> stores = new ArrayList<OnlineStore>();
        
        String url = "http://www.google.com/search?cat=gwd%2FTop%2FShopping&num=10&q=" + URLEncoder.encode(query);
        String proxyUrl = "http://www.appmaker.example/proxy.ashx?convert=json&cdata=false&url=" + URLEncoder.encode(url);

        // store search request processor
        String appUrl = "http://beta.processor.example/RequestProcessor.ashx?cmd=getOnlineStores&query=" + URLEncoder.encode(query) + "&start=" + page;
        
        System.out.println(url);
        System.out.println(proxyUrl);
        
        // getting XML from the request processor
        String sumLine = "";
        try {
            // Sets the process-wide http.agent property before opening the connection.
            System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
            
            URL processorUrl = new URL(appUrl);
            URLConnection yc = processorUrl.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                   
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
            	sumLine += inputLine;
            	System.out.println(inputLine);
            }
            
            in.close();
            
            System.out.println(sumLine);
        } catch(Exception e) {
        	System.out.println(e.getMessage());
        }
		
        // parsing XML
        try
        {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Entity references are kept as nodes rather than replaced by their text.
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder db = factory.newDocumentBuilder();
	        // external entities in the response resolve to nothing
	        db.setEntityResolver(new EntityResolver() {
	        	@Override
	        	public InputSource resolveEntity(String publicId, String systemId) {
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(sumLine));
	        // The whole concatenated reply is parsed at once; empty or malformed text throws here,
	        // leaving the list empty.
	        Document doc = db.parse(is);
	        
	        // Matches store elements at any depth, in document order.
	        NodeList nodes = doc.getElementsByTagName("store");
	        
	        System.out.println(nodes.toString());
	        for (int i = 0; i < nodes.getLength(); i++) {
	          Element element = (Element) nodes.item(i);
	          
	          NodeList link = element.getElementsByTagName("url");
	          NodeList headline = element.getElementsByTagName("headline");
	          NodeList desc = element.getElementsByTagName("description");
	          // item(0) is null when a store has no such child, and getCharacterDataFromElement
	          // turns that into "". For <store><url>u</url></store> the result has Url "u" and
	          // empty Headline and Description.
	          Element linkEl = (Element) link.item(0);
	          Element headlineEl = (Element) headline.item(0);
	          Element descEl = (Element) desc.item(0);
	          
	          OnlineStore store = new OnlineStore();
	          
	          store.Url = getCharacterDataFromElement(linkEl); 
	          store.Headline = getCharacterDataFromElement(headlineEl); 
	          store.Description = getCharacterDataFromElement(descEl); 
	          
	          stores.add(store);
	        }
        }catch(Exception e)  {
        	System.out.println(e.getMessage());
        }
        
        // Copies the list into a typed array of the same length, 0 when nothing was parsed.
        Object[] objArray = stores.toArray();
        OnlineStore[] storesArray = new OnlineStore[objArray.length];
    	// Copy elements into the array from the list
    	for (int i = 0; i < objArray.length; i++)
    		storesArray[i] = (OnlineStore)objArray[i];
    	return storesArray;
	}

	// get character data of the element
	public static String getCharacterDataFromElement(Element e)
	{
		// Only the first child is read: a null element, or one whose first child is not character
		// data (such as a nested element), yields ""; CDATA sections count as character data.
		Node child = e == null ? null : e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}
}
