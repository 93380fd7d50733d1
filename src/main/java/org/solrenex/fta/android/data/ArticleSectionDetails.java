package org.solrenex.fta.android.data;

/**
 * ArticleSectionDetails contains the section name contained in the article and its tag
 */
public class ArticleSectionDetails {
	private String sectionName;
	private String tag;
	
		public ArticleSectionDetails(){}
		
		/**
		 * ArticleSectionDetails 
		 * @param sectionName
		 * @param tag
		 */
		public ArticleSectionDetails(String sectionName, String tag){
			this.sectionName = sectionName;
			this.tag = tag;
			
		}
		public String getSectionName() {
			return sectionName;
		}
		public void setSectionName(String sectionName) {
			this.sectionName = sectionName;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
}
