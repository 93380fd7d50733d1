/*
 * Holds one podcast feed item as five strings set one by one. Duration and publish date stay as
 * text and are not parsed here, and each field is null until it is set.
 */
package org.solrenex.fta.android.data;

/**
 * PodCastFeed contains one item of a journal's podcast RSS feed
 */
public class PodCastFeed {
	private String title;
	private String description;
	/**
	 * The link is kept as given, and nothing here checks that it is a URL.
	 */
	private String link;
	private String duration;
	private String pubDate;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
