package org.solrenex.fta.android.data;

/**
 * CoverImageDetails contains the cover image URL of an issue and the journal, volume and issue it belongs to
 */
public class CoverImageDetails {
	private String coverImageURL;
	private String issueNumber;
	private String volume;
	private String journalID;

	public String getCoverImageURL() {
		return coverImageURL;
	}
	public void setCoverImageURL(String coverImageURL) {
		this.coverImageURL = coverImageURL;
	}
	public String getIssueNumber() {
		return issueNumber;
	}
	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getJournalID() {
		return journalID;
	}
	public void setJournalID(String journalID) {
		this.journalID = journalID;
	}
}
