/*
 * Fetches online store results for a query from a request processor endpoint, parses the XML
 * response and returns them as OnlineStore objects. The request and the parse run in separate try
 * blocks: a network failure leaves an empty body, parsing that throws, and the method still
 * returns an empty array rather than null. A parse error partway through keeps the stores already
 * added. Each store element contributes its first url, headline and description descendants, read
 * through getCharacterDataFromElement.
 */
package com.norranex.retail_managment_network;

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
import org.xml.sax.InputSource;

public class OnlineStoresSearcher {

	public OnlineStore[] GetOnlineStores(String query, int start)
	{
		List<OnlineStore> result = new ArrayList<OnlineStore>();
		String url = "";
		String proxyUrl = "";
		String processorUrl = "";
		url = "http://www.google.com/search?cat=gwd%2FTop%2FShopping&num=10&q=" + URLEncoder.encode(query);
		proxyUrl = "http://www.proxy-host.example/proxy.ashx?convert=json&cdata=false&url=" + URLEncoder.encode(url);
		processorUrl = "http://beta2.processor.example/RequestProcessor.ashx?cmd=getOnlineStores&query=" + URLEncoder.encode(query) + "&start=" + start;
		System.out.println(url);
		System.out.println(proxyUrl);
		String sumLine = "";

		try{
		System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
		URL myURL = new URL(processorUrl);

		URLConnection yc = myURL.openConnection();
		BufferedReader in = new BufferedReader(
		                        new InputStreamReader(
		                        yc.getInputStream()));
		String inputLine;

		while ((inputLine = in.readLine()) != null) {
		sumLine += inputLine;
		System.out.println(inputLine);
		}
		in.close();
		System.out.println(sumLine);
		}
		catch (Exception e)
	    	{
	    		System.out.println(e.getMessage());
	    	}


		// Parse the input
		try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed response
		try {
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception featureExc) {
			// parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource source = new InputSource();
		source.setCharacterStream(new StringReader(sumLine));
		Document doc = builder.parse(source);
		// getElementsByTagName matches store elements at any depth, in document order, so nested
		// ones would also become results.
		NodeList nodes = doc.getElementsByTagName("store");
		System.out.println(nodes.toString());

		for (int i = 0; i < nodes.getLength(); i++) 
		{
			Element element = (Element)nodes.item(i);
			NodeList link = element.getElementsByTagName("url");
			NodeList headline = element.getElementsByTagName("headline");
			NodeList description = element.getElementsByTagName("description");
			// item(0) is null when a child tag is missing; getCharacterDataFromElement turns that
			// into an empty string rather than failing.
			Element lineUrl = (Element) link.item(0);
			Element lineHeadline = (Element) headline.item(0);
			Element lineDescription = (Element) description.item(0);
			
			OnlineStore store =  new OnlineStore();
			store.Url = getCharacterDataFromElement(lineUrl);
			store.Headline = getCharacterDataFromElement(lineHeadline);
			store.Description = getCharacterDataFromElement(lineDescription);
			result.add(store);
		}
		} catch (Exception e) {
		  System.out.println(e.getMessage());
		}


		// Copies the list into a typed array in the same order; an empty list gives a zero-length
		// array.
		Object[] temp = result.toArray();
		OnlineStore[] res = new OnlineStore[temp.length];
		for (int i = 0; i < temp.length; i++) {
			res[i] = (OnlineStore) temp[i];
		}
			
		return res;
	}
	
	/**
	 * Returns the text of the first child only when it is a text or CDATA node; a null element, an
	 * empty one or one starting with a child element gives the empty string. Only that first chunk
	 * is returned, so <url>a<b/>c</url> yields a.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e == null ? null : e.getFirstChild();
		if (child instanceof CharacterData) {
			   CharacterData cd = (CharacterData) child;
			   return cd.getData();
			  }
			  return "";
			 }

	
	
	
}
