/*
 * Parses an RSS podcast feed through SAX callbacks into a list of PodCastFeed objects, which
 * getFeed returns after parsing. startElement opens a new PodCastFeed for each item and uses
 * currentstate to pick which field the element's text belongs to. characters appends each text
 * chunk to podcastBuffer and copies the whole buffer so far into that field. endElement clears the
 * state and, on a closing item, adds the finished feed to the list.
 */
package org.solrenex.fta.android.data;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {

    /**
     * Used for displaying log.
     */
    String DEBUG_TAG = RSSHandler.class.getName();

    /**
     * Full buffer text as of the latest characters call, compared with charLength when a title
     * closes.
     */
    private String theString;

    ArrayList<PodCastFeed> podcastFeeds = new ArrayList<PodCastFeed>();
    PodCastFeed podcastFeed = null;
    String _lastElementName = "";

    StringBuffer podcastBuffer;

    /**
     * Set at the first item and never cleared, so field tags are only captured from then on; a
     * channel-level title before any item is skipped.
     */
    boolean itemsStarted = false;

    boolean bFoundChannel = false;

    // ===========================================================
    // Fields
    // ===========================================================

    final int RSS_TITLE = 1;
    final int RSS_LINK = 2;
    final int RSS_DESCRIPTION = 3;
    final int RSS_PUBDATE = 4;
    final int RSS_DURATION = 5;

    int depth = 0;
    /**
     * Holds one of the RSS_ constants while inside a wanted element and 0 otherwise; 0 falls to
     * the default case in characters, so that text is dropped.
     */
    int currentstate = 0;

    /**
     * Length of the last chunk that characters received for a title.
     */
    int charLength = 0;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    ArrayList<PodCastFeed> getFeed() {
      return podcastFeeds;
    }

    // ===========================================================
    // Methods
    // ===========================================================
  
    @Override
    public void startDocument() throws SAXException {
  
      podcastBuffer = new StringBuffer();
    }
  
    @Override
    public void endDocument() throws SAXException {
      // Nothing to do
    }
  
    /** Gets be called on opening tags like:
     * <tag> Can provide attribute(s), when xml was like: <tag
     * attribute="attributeValue">*/
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
  
      depth++;
      // The buffer is reset for every element because characters copies the whole buffer, so text
      // from one element would otherwise run into the next.
      podcastBuffer = new StringBuffer();
      if (localName.equals("item")) {
        podcastFeed = new PodCastFeed();
        itemsStarted = true;
                
        
      } else if (localName.equals("title") && itemsStarted) {
        currentstate = RSS_TITLE;
        
      } else if (localName.equals("description") && itemsStarted) {
        currentstate = RSS_DESCRIPTION;
        
      } else if (localName.equals("link") && itemsStarted) {
        currentstate = RSS_LINK;
       
      } else if (localName.equals("duration") && itemsStarted) {
        currentstate = RSS_DURATION;
         
      } else if (localName.equals("pubDate") && itemsStarted) {
        currentstate = RSS_PUBDATE;
              
      } else {
          currentstate = 0;
        
      }
          
    }
  
    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
  
      depth--;
      currentstate = 0;
      if (localName.equals("item")) {
        
        // A feed joins the list only when its closing item tag is reached.
        podcastFeeds.add(podcastFeed);
        
      } else if (localName.equals("title") && itemsStarted) {
        
        // The buffer is longer than the last chunk when the title arrived in more than one
        // characters call; for example, chunks of 5 and 7 chars give 12 > 7, so the joined title
        // is logged.
        if(theString.length() > charLength)
            Log.d(DEBUG_TAG, "" + podcastBuffer);
        
        podcastBuffer = new StringBuffer();
        charLength = 0;
      }
  }
    
  @Override
  public void characters(char ch[], int start, int length) {
      
      podcastBuffer.append(ch, start, length);
      // Each call sets the field to the whole buffer, so a value split across several calls is
      // complete after the last chunk.
      theString = podcastBuffer.toString();
      
      switch(currentstate){

      case RSS_TITLE:
          charLength = length;
          podcastFeed.setTitle(theString);
          break;
          
      case RSS_LINK:
          
          podcastFeed.setLink(theString);
          break;
          
      case RSS_DESCRIPTION:
          
          podcastFeed.setDescription(theString);
          break;
          
      case RSS_PUBDATE:
          
          podcastFeed.setPubDate(theString);
          break;
          
      case RSS_DURATION:
          
          podcastFeed.setDuration(theString);
          break;
          
      default:
          break;
          
      }
     
  }
  
  }
