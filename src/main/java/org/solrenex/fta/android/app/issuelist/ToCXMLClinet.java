package org.solrenex.fta.android.app.issuelist;

/**
 * Client for an issue's table of contents XML. The download and storing of the ToC XML is done by
 * {@link org.solrenex.fta.android.data.ToCXMLUpdateAsync}, which logs under this class's name.
 */
public class ToCXMLClinet {
}
