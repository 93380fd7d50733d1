/*
 * Holds one issue row as plain values: its place in the journal, local file paths, full-issue
 * size, state flags and the ToC XML. Nothing is checked or derived, so each field keeps its
 * default, null or 0, until its setter runs.
 */
package org.solrenex.fta.android.data;

/**
 * FTAJournal contains the details of one issue of a journal (a row of the issue table)
 */
public class FTAJournal {
	/**
	 * Kept as a long and set only through setId.
	 */
	private long id;
	private String journalID;
	private String coverImagePath;
	private String fullIssuePath;
	private String issueNumber;
	/**
	 * An int, so it holds at most 2147483647 in whatever unit the caller stores.
	 */
	private int fullIssueSize;
	private String publishDate;
	private String volume;
	private String toCPath;
	/**
	 * The downloaded and supplemental states are ints, not booleans, and hold whatever value the
	 * caller stores.
	 */
	private int fullIssueDownloadedFlag;
	/**
	 * The ToC's XML text is held alongside toCPath; the two are set separately and nothing here
	 * keeps them matched.
	 */
	private String tocXMLString;
	private int isSupplemental;

	public void setId(long id) {
		this.id = id;
	}
	public String getJournalID() {
		return journalID;
	}
	public void setJournalID(String journalID) {
		this.journalID = journalID;
	}
	public String getCoverImagePath() {
		return coverImagePath;
	}
	public void setCoverImagePath(String coverImagePath) {
		this.coverImagePath = coverImagePath;
	}
	public String getFullIssuePath() {
		return fullIssuePath;
	}
	public void setFullIssuePath(String fullIssuePath) {
		this.fullIssuePath = fullIssuePath;
	}
	public String getIssueNumber() {
		return issueNumber;
	}
	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}
	public int getFullIssueSize() {
		return fullIssueSize;
	}
	public void setFullIssueSize(int fullIssueSize) {
		this.fullIssueSize = fullIssueSize;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getToCPath() {
		return toCPath;
	}
	public void setToCPath(String toCPath) {
		this.toCPath = toCPath;
	}
	public int getFullIssueDownloadedFlag() {
		return fullIssueDownloadedFlag;
	}
	public void setFullIssueDownloadedFlag(int fullIssueDownloadedFlag) {
		this.fullIssueDownloadedFlag = fullIssueDownloadedFlag;
	}
	public void setTocXMLString(String tocXMLString) {
		this.tocXMLString = tocXMLString;
	}
	public void setIsSupplemental(int isSupplemental) {
		this.isSupplemental = isSupplemental;
	}
}
