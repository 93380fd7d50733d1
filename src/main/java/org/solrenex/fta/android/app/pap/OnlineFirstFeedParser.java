/*
 * Reads an RSS feed held in a string into a DOM document, walks each item element and pulls the
 * text of its title, link, section and publication date, logging the title and link.
 * Configuration, parse and read errors are printed and swallowed, and the method returns null on
 * every path.
 */
package org.solrenex.fta.android.app.pap;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.solrenex.fta.android.data.JournalSection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OnlineFirstFeedParser {

	public static String DEBUG_TAG = OnlineFirstFeedParser.class.getName();
	
	public List<JournalSection> parse(String rssFeedXMLString) {
		InputSource inputSource = new InputSource(new StringReader(rssFeedXMLString));
		DocumentBuilderFactory factory;
		try {
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			// Never resolve external entities from the downloaded feed
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning an empty source makes the parser treat any external entity
					// reference as having no content.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = db.parse(inputSource);
			
			NodeList itemList = doc.getElementsByTagName("item");
			for (int i = 0; i < itemList.getLength(); i++) {
				Node node = itemList.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					// Each field is the value of the first child of the first matching element; if
					// the tag is missing or empty, a null turns up in the chain and the resulting
					// NullPointerException escapes the catch blocks below.
					String articleTitle = ((Element)elem.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue();
					String articleLink = ((Element)elem.getElementsByTagName("link").item(0)).getChildNodes().item(0).getNodeValue();
					// The default factory is not namespace-aware, so this matches the literal
					// prefixed name "prism:section" only.
					String articleSection = ((Element)elem.getElementsByTagName("prism:section").item(0)).getChildNodes().item(0).getNodeValue();
					String articlePubDate = ((Element)elem.getElementsByTagName("prism:publicationDate").item(0)).getChildNodes().item(0).getNodeValue();
					Log.d(DEBUG_TAG, articleTitle);
					Log.d(DEBUG_TAG, articleLink );
				}
				
			}
			
			 
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
}
