/*
 * Fetches store search results for a query and page from a request processor endpoint and parses
 * the XML reply into OnlineStore objects. Fetching and parsing sit in separate try blocks: a
 * failed fetch leaves the reply empty or partial, the parser then rejects it, and the method
 * returns an empty array. Each store element's url, headline and description children are read
 * through getCharacterDataFromElement.
 */
package com.norranex.barsuk_test_app;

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

public class OnlineStoresSearcher
{    
    
    /**
     * Returns the stores in document order. It returns a zero-length array, never null, when the
     * fetch or the parse fails.
     */
    public OnlineStore[] GetOnlineStores(String query, int page)
    {
        List<OnlineStore> stores = new ArrayList<OnlineStore>();

        String url = "http://www.google.com/search?cat=gwd%2FTop%2FShopping&num=10&q=" + URLEncoder.encode(query);
        String urlProxy = "http://www.proxy-service.example/proxy.ashx?convert=json&cdata=false&url=" + URLEncoder.encode(url);

        String urlNorranex = "http://beta2.processor.example/RequestProcessor.ashx?cmd=getOnlineStores&query=" +
                URLEncoder.encode(query) + "&start=" + page;

        System.out.println(url);
        System.out.println(urlProxy);
        
        String sumLine = "";
        try
        {
            System.setProperty("http.agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ru; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24 ( .NET CLR 3.5.30729)");

            URL processorUrl = new URL(urlNorranex);
            URLConnection yc = processorUrl
                .openConnection();
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    yc.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
            {
                // Lines are joined without newlines, so text that spans several lines in the reply
                // loses its line breaks.
                sumLine += inputLine;
                System.out.println(inputLine);
            }
              in.close();

             System.out.println(sumLine);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DTDs where the parser supports it, and never expand entities
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException notSupported)
            {
                // parser does not know this feature
            }
            // With entity expansion off, entity references stay as separate nodes instead of being
            // inlined as text. An element whose first child is such a reference therefore reads as
            // empty through getCharacterDataFromElement.
            factory.setExpandEntityReferences(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(sumLine));
            
            Document doc = db.parse(is);

            // getElementsByTagName searches all descendants, so store elements are collected at
            // any depth and in document order.
            NodeList nodes = doc.getElementsByTagName("store");
            System.out.println(nodes.toString());

            for (int i = 0; i < nodes.getLength(); i++)
            {

                Element element = (Element) nodes.item(i);

                NodeList link = element.getElementsByTagName("url");
                NodeList headline = element.getElementsByTagName("headline");
                NodeList description = element.getElementsByTagName("description");

                // Only the first matching child is used. A missing child gives null, which
                // getCharacterDataFromElement turns into an empty string.
                Element linkEl = (Element) link.item(0);
                Element headlineEl = (Element) headline.item(0);
                Element descriptionEl = (Element) description.item(0);


                OnlineStore store = new OnlineStore();
                store.Url = getCharacterDataFromElement(linkEl);
                store.Headline = getCharacterDataFromElement(headlineEl);
                store.Description = getCharacterDataFromElement(descriptionEl);

                stores.add(store);
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }

        // Copies the list into a typed array; an empty list yields a zero-length array.
        Object[] oStores = stores.toArray();
        OnlineStore[] resStores = new OnlineStore[oStores.length];

        for(int i = 0; i < oStores.length; i++)
        {
            resStores[i] = (OnlineStore)oStores[i];
        }
        
        return resStores;
    }

    /**
     * Returns the data of the first child only when that child is a CharacterData node, such as
     * text, CDATA or a comment; otherwise it returns an empty string. Example:
     * <headline>Shop</headline> gives "Shop". <headline><b>Shop</b></headline> gives "" because
     * the first child is an element, and any text after an embedded element is ignored. Whitespace
     * is kept as is.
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
