/*
 * Downloads and parses an RSS podcast feed into a list of PodCastFeed entries. readFeed stores the
 * feed address in RSSLINK, then runs the inner AsyncTask and waits for its result. onPreExecute
 * builds a namespace-aware SAX reader and an InputSource from RSSLINK, and doInBackground parses
 * with an RSSHandler and returns the feed that handler collected.
 */
package org.solrenex.fta.android.data;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * PodcastRSSReader XML format processing util.
 */
public class PodcastRSSReader {

  /**
   * title.
   */
  static final String TITLE = "title";

  /**
   * link.
   */
  static final String LINK = "link";

  /**
   * description.
   */
  static final String DESCRIPTION = "description";

  /**
   * pubDate.
   */
  static final String PUB_DATE = "pubDate";

  /**
   * item.
   */
  static final String ITEM = "item";

  /**
   * URL to link.
   */
  final URL url;

  String RSSLINK;

  public PodcastRSSReader(URL feedUrl, String RSSLINK) {
    url = feedUrl;
    this.RSSLINK = RSSLINK;
  }

  public ArrayList<PodCastFeed> readFeed(String urlToRssFeed) {

    ArrayList<PodCastFeed> ae = null;

    try {

      // This must be assigned before execute, because onPreExecute reads RSSLINK to build the
      // InputSource.
      RSSLINK = urlToRssFeed;
      // get() blocks the caller until the background parse returns; the empty string argument is
      // never read.
      ae = new openInputStream().execute("").get();

    } catch (Exception e) {
      // a failed or interrupted parse yields null
    }

    return ae;

  }

  class openInputStream extends AsyncTask<String, Void, ArrayList<PodCastFeed>> {
    SAXParserFactory factory;
    SAXParser parser;
    XMLReader xmlreader;
    RSSHandler theRssHandler;
    InputSource is;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      // create the factory
      factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // create a parser and its reader
      try {
        parser = factory.newSAXParser();
        xmlreader = parser.getXMLReader();
        // Switching off external general and parameter entities stops the parser from fetching
        // content that the feed document refers to.
        xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }

      // instantiate our handler
      theRssHandler = new RSSHandler();

      is = new InputSource(RSSLINK);
      // Declares UTF-8 as the encoding for the bytes read from RSSLINK.
      is.setEncoding("UTF-8");
    }

    @Override
    protected ArrayList<PodCastFeed> doInBackground(String... params) {
      xmlreader.setContentHandler(theRssHandler);
      // get our data through the url class
      try {
        // Parse errors are only printed, and the handler's feed is still returned, holding
        // whatever was gathered before the failure.
        xmlreader.parse(is);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      }

      ArrayList<PodCastFeed> podCastFeed = theRssHandler.getFeed();
      return podCastFeed;
    }
  }
}
