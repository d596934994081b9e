/*
 * Searches for online stores that match a query. It downloads an XML response from a
 * request-processor service, parses it with DOM, and turns each store element into an OnlineStore
 * holding its url, headline and description text. Download and parsing catch their own exceptions,
 * so a network failure means an empty string is parsed, which throws and yields an empty array
 * instead of an error.
 */
package com.norranex.android_test_3;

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

public class OnlineStoresSearcher {

	public OnlineStore[] GetOnlineStores(String query, int page) {

		List<OnlineStore> storesList = new ArrayList<OnlineStore>();
		
		// url and urlProxy are only printed; the request itself goes to urlBeta, which carries the
		// encoded query and the page number as start.
		String url = "http://www.google.com/search?cat=gwd%2FTop%2FShopping&num=10&q=" + URLEncoder.encode(query);
		

		String urlProxy = "http://www.appmaker.example/proxy.ashx?convert=json&cdata=false&url=" + URLEncoder.encode(url);
		
		String urlBeta = "http://beta2.processor.storefinder.example/RequestProcessor.ashx?cmd=getOnlineStores&query=" + URLEncoder.encode(query) + "&start=" + page;
		
		System.out.println(url);
		System.out.println(urlProxy);
		String sumLine = "";

		try {
			System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");
			URL processorUrl = new URL(urlBeta);
			URLConnection yc = processorUrl.openConnection();
			BufferedReader in = new BufferedReader(
				new InputStreamReader(yc.getInputStream()));
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				sumLine += inputLine;
				System.out.println(inputLine);
			}
			in.close();
			

			System.out.println(sumLine);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references in the downloaded data are not expanded
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// external entities in the response resolve to nothing
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			// The response is parsed from memory; if the download failed, sumLine is empty, parse
			// throws, and storesList stays empty.
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(sumLine));

			Document doc = db.parse(is);
			// getElementsByTagName searches all descendants, so store elements at any depth are
			// collected in document order.
			NodeList nodes = doc.getElementsByTagName("store");

			System.out.println(nodes.toString());

			for (int i = 0; i < nodes.getLength(); i++) {

			   Element element = (Element) nodes.item(i);

			   // Only the first url, headline and description under each store are used. A missing
			   // one gives a null element, which getCharacterDataFromElement turns into "".
			   // Example: <store><url>a</url></store> yields Url "a", Headline "" and Description
			   // "".
			   NodeList link = element.getElementsByTagName("url");
			   NodeList headline = element.getElementsByTagName("headline");
			   NodeList description = element.getElementsByTagName("description");
			   Element linkElement = (Element) link.item(0);
			   Element headlineElement = (Element) headline.item(0);
			   Element descriptionElement = (Element) description.item(0);

			   OnlineStore os = new OnlineStore();
			   os.Url = getCharacterDataFromElement(linkElement);
			   os.Headline = getCharacterDataFromElement(headlineElement);
			   os.Description = getCharacterDataFromElement(descriptionElement);

			   storesList.add(os);
			}
		}
		catch (Exception e) {
			// A failure part way through keeps the stores already added, so a partial list is
			// returned.
			System.out.println(e.getMessage());
		}
		
		// Copies the list into a typed array one element at a time; an empty list gives a
		// zero-length array, never null.
		Object[] objArray = storesList.toArray();
		OnlineStore[] result = new OnlineStore[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			result[i] = (OnlineStore)objArray[i];
		}
		
		return result;

	}

	/**
	 * Returns the text of the element's first child only when that child is a text or CDATA node.
	 * A null element, an element with no children, or an element whose first child is another
	 * element gives "". Text split across several child nodes returns only the first piece.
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
