package org.solrenex.fta.android.data;

import java.util.ArrayList;

/**
 * Represents sub section details in a section (toc.xml).
 * 
 */
public class SubSectionDetails {

  /**
   * sub section title.
   */
  private String title;
  
  /**
   * list of article details that belong to particular subsection.
   */
  private ArrayList<ArticleDetails> articles = new ArrayList<ArticleDetails>();

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(final String title) {
    this.title = title;
  }

  /**
   * @return the articles
   */
  public ArrayList<ArticleDetails> getArticles() {
    return articles;
  }

  /**
   * @param articles
   *          the articles to set
   */
  public void setArticles(final ArrayList<ArticleDetails> articles) {
    this.articles = articles;
  }
  
  /**
   * @param articleDetails
   *          instance of ArticleDetails class.
   */
  public void addArticleDetails(final ArticleDetails articleDetails) {
    articles.add(articleDetails);
  }
  
  /**
   * @return instance of ArticleDetails class.
   * @param index
   *          index of instance.
   */
  public ArticleDetails getArticleDetailsAt(final int index) {
    return articles.get(index);
  }
}
