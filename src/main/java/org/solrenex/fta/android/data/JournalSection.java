package org.solrenex.fta.android.data;

import java.util.ArrayList;

/**
 * Represents a section present in the issue.
 * 
 */
public class JournalSection {

  /**
   * list of sub sections in toc.xml.
   */
  private ArrayList<SubSectionDetails> subSectionDetails = new ArrayList<SubSectionDetails>();

  /**
   * Represents article details that belongs to the section.
   */
  private ArrayList<ArticleDetails> articles;

  /**
   * name of the section.
   */
  private String sectionName;
  
  
  /**
   * sub section presence.
   */
  private boolean subSectionPresent;
  
  /**
   * Volume of this section.
   */
  private String volume;
  
  /**
   * Issue number .
   */
  private String issue;
  
  /**
   * sets article details that belongs this section.
   * 
   * @param articleDetails
   *          the ArticleDetails represents an article that belongs to the
   *          section.
   */
  public void addArticleDetails(final ArticleDetails articleDetails) {
    if (articles == null) {
      this.articles = new ArrayList<ArticleDetails>();
    }
    articles.add(articleDetails);
  }

  /**
   * name of the section: eg: Opinion Issue: Jan 29, 2013.
   * 
   * @return the sectionName
   */
  public String getSectionName() {
    return sectionName;
  }

  /**
   * name of the section: eg: Opinion Issue: Jan 29, 2013.
   * 
   * @param sectionName
   *          the sectionName to set
   */
  public void setSectionName(final String sectionName) {
    this.sectionName = sectionName;
  }

  /**
   * list of articles.
   * 
   * @return the articles
   */
  public ArrayList<ArticleDetails> getArticles() {
    return articles;
  }

  /**
   * list of articles.
   * 
   * @param articles
   *          the articles to set
   */
  public void setArticles(final ArrayList<ArticleDetails> articles) {
    this.articles = articles;
  }

  /**
   * @return the subSectionDetails
   */
  public ArrayList<SubSectionDetails> getSubSectionDetails() {
    return subSectionDetails;
  }

  /**
   * @param subSectionDetails
   *          the subSectionDetails to set
   */
  public void setSubSectionDetails(final ArrayList<SubSectionDetails> subSectionDetails) {
    this.subSectionDetails = subSectionDetails;
  }

  /**
   * @return the subSectionPresent
   */
  public boolean isSubSectionPresent() {
    return subSectionPresent;
  }

  /**
   * @param subSectionPresent
   *          the subSectionPresent to set
   */
  public void setSubSectionPresent(final boolean subSectionPresent) {
    this.subSectionPresent = subSectionPresent;
  }
  
  /**
   * @return instance of subsection at index.
   * @param index
   *          at which instance of subsection is retrieved.
   */
  public SubSectionDetails getSubSectionAt(final int index) {
    return subSectionDetails.get(index);
  }
  
  /**
   * @param subSectionDetails
   *          instance of SubSectionDetails class
   */
  public void addSubSection(final SubSectionDetails subSectionDetails) {
    this.subSectionDetails.add(subSectionDetails);
  }

  /**
   * @return the volume
   */
  public String getVolume() {
    return volume;
  }

  /**
   * @param volume
   *          the volume to set
   */
  public void setVolume(final String volume) {
    this.volume = volume;
  }

  /**
   * @return the issue
   */
  public String getIssue() {
    return issue;
  }

  /**
   * @param issue
   *          the issue to set
   */
  public void setIssue(final String issue) {
    this.issue = issue;
  }

}
