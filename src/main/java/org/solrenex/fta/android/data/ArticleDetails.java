/*
 * Holds one article's identifiers, links, issue placement and parsed content in plain fields, each
 * with a getter and a setter. Nothing is checked or derived, so each field stays null, or false
 * for extract, until its setter is called. The setters store the given lists themselves and the
 * getters return them, so a change made through a returned list is seen by every holder of this
 * object.
 */
package org.solrenex.fta.android.data;

import java.util.List;
import java.util.Map;

/**
 * ArticleDetails contains the details of one article of an issue, or of a favourite or history entry.
 * url is the page displayed for the article, articleURL the article's link that is emailed.
 */
public class ArticleDetails {
	/**
	 * Kept as text, and no format is checked.
	 */
	private String articleId;
	/**
	 * url and articleURL are separate fields, and neither is derived from the other.
	 */
	private String url;
	private String articleURL;
	private String fullTextURL;
	private String pdfURL;
	/**
	 * Issue number and volume are held as text and are never parsed here.
	 */
	private String issueNumber;
	private String journalId;
	private String publishDate;
	private String shortTitle;
	private String sectionName;
	private String volume;
	private String subSectionName;
	/**
	 * Abstract and full text are held as separate lists of sections, each stored as passed in, so
	 * either can be null while the other is set.
	 */
	private List<ArticleSectionDetails> abstractSections;
	private List<ArticleSectionDetails> fullTextSections;
	/**
	 * Each table or figure is a map of string keys to string values; the keys are whatever the
	 * code filling the list puts in.
	 */
	private List<Map<String, String>> tablesAndFigures;
	private boolean extract;

	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getArticleURL() {
		return articleURL;
	}
	public void setArticleURL(String articleURL) {
		this.articleURL = articleURL;
	}
	public String getFullTextURL() {
		return fullTextURL;
	}
	public void setFullTextURL(String fullTextURL) {
		this.fullTextURL = fullTextURL;
	}
	public String getPdfURL() {
		return pdfURL;
	}
	public void setPdfURL(String pdfURL) {
		this.pdfURL = pdfURL;
	}
	public String getIssueNumber() {
		return issueNumber;
	}
	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}
	public String getJournalId() {
		return journalId;
	}
	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getShortTitle() {
		return shortTitle;
	}
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getSubSectionName() {
		return subSectionName;
	}
	public void setSubSectionName(String subSectionName) {
		this.subSectionName = subSectionName;
	}
	public List<ArticleSectionDetails> getAbstractSections() {
		return abstractSections;
	}
	public void setAbstractSections(List<ArticleSectionDetails> abstractSections) {
		this.abstractSections = abstractSections;
	}
	public List<ArticleSectionDetails> getFullTextSections() {
		return fullTextSections;
	}
	public void setFullTextSections(List<ArticleSectionDetails> fullTextSections) {
		this.fullTextSections = fullTextSections;
	}
	public List<Map<String, String>> getTablesAndFigures() {
		return tablesAndFigures;
	}
	public void setTablesAndFigures(List<Map<String, String>> tablesAndFigures) {
		this.tablesAndFigures = tablesAndFigures;
	}
	public boolean isExtract() {
		return extract;
	}
	public void setExtract(boolean extract) {
		this.extract = extract;
	}
}
