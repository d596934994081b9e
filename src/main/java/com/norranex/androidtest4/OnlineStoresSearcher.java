package com.norranex.androidtest4;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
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

public class OnlineStoresSearcher {
	/**
	 * Network or parse failures are printed, not thrown, so the result is just shorter or empty.
	 */
	public OnlineStore[] GetOnlineStores(String query, int page) {
		List<OnlineStore> stores = new ArrayList<OnlineStore>();
		
		// %% survives String.format as one '%', giving gwd%2FTop%2FShopping in the URL.
		String urlTemplate = "http://www.google.com/search?cat=gwd%%2FTop%%2FShopping&num=10&q=%s";
		String url = String.format(urlTemplate, URLEncoder.encode(query));
		
		String proxyUrlTemplate = "http://www.app-vendor.example/proxy.ashx?convert=json&cdata=false&url=%s";
		// The whole search URL sits inside the proxy URL's url parameter, so it is encoded a
		// second time.
		String proxyUrl = String.format(proxyUrlTemplate, URLEncoder.encode(url));
		
		String serviceUrlTemplate = "http://beta.request-service.example/RequestProcessor.ashx?cmd=getOnlineStores&query=%s&start=%s";
		// The request below goes to this service URL; the other two are only printed. The page
		// number fills start as is.
		String serviceUrl = String.format(serviceUrlTemplate, URLEncoder.encode(query), page);
		
		System.out.println(url);
		System.out.println(proxyUrl);
		String sumLine = "";
		try {
			// Send requests with a desktop browser user agent
			System.setProperty("http.agent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			java.net.URL processorUrl = new java.net.URL(serviceUrl);
			URLConnection yc = processorUrl.openConnection();
			BufferedReader in = new BufferedReader(
						new InputStreamReader(
								yc.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
							// With no separators, the parser sees the body as one line.
							sumLine += inputLine;
						System.out.println(inputLine);
			}
			in.close();
			
			System.out.println(sumLine);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		
		// This runs even when the download failed. An empty body makes parse throw, and the result
		// is empty.
		try {

			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Never load external entities referenced by the downloaded XML
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			  
		    InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(sumLine));

		    Document doc = db.parse(is); 
		    // Counts store elements at any depth in the document.
		    NodeList nodes = doc.getElementsByTagName("store");
		    
		    System.out.println(nodes.toString());

		    for (int i = 0; i < nodes.getLength(); i++) {
	
		       Element element = (Element) nodes.item(i);
	
		       NodeList link = element.getElementsByTagName("url");
		       NodeList headline = element.getElementsByTagName("headline");
		       NodeList description = element.getElementsByTagName("description");
		       
		       // Only the first url, headline and description in each store are read. Missing ones
		       // become "".
		       Element linkElement = (Element) link.item(0);
		       Element headlineElement = (Element) headline.item(0);
		       Element descriptionElement = (Element) description.item(0);
		       
		       OnlineStore store = new OnlineStore();
		       
		       store.Url = getCharacterDataFromElement(linkElement);
		       store.Headline = getCharacterDataFromElement(headlineElement);
		       store.Description = getCharacterDataFromElement(descriptionElement);
		       
		       stores.add(store);
		    }
			
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		
		// Never null; its length equals the number of stores parsed.
		Object[] objArray = stores.toArray();
		OnlineStore[] storesArray = new OnlineStore[objArray.length];
		
		for (int i = 0; i < objArray.length; i++) {
			
			storesArray[i] = (OnlineStore) objArray[i];
		}
		
		return storesArray;
	}
	
	/**
	 * Returns the first child's text only if it is text or CDATA. A null element, no child or
	 * another node type gives "".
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
