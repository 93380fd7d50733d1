package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.SubSectionDetails;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressLint("NewApi") public class IssuesListFragment extends FTABaseListFragment {
    private String volume;

    private String issueNumber;

    SharedPreferences settings;

    private String issuesVolume;

    private String issuesDate;

    public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();

    public LinearLayout leftListLinearLayout;

    private boolean isFavoriteSelected = false;
    HashMap<String, Button> linkToButtons = new HashMap<String, Button>();
    HashMap<String, ImageView> linkToImageView = new HashMap<String, ImageView>();
    public HashMap<String, String> linkToTitle = new HashMap<String, String>();

    /**
     * Builds the sections of the current issue from its stored table-of-contents XML, adding the
     * issue's database articles that the XML does not reference as a final "Articles " section.
     */
    public void populateJournalSectionsFromDatabase() {
        this.isFavoriteSelected = false;
        journalSections.clear();

        String corpus = ((JournalSectionsApplicationClass) getActivity().getApplicationContext())
                .getCorpus();

        SolrenexConstants.isFiltered = false;
        
        try {
            String standard = settings.getString("standard", "");
            JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(
                    standard + ".json", getActivity());
            String android_selected_text_color = mainConfigJSONObject
                    .getString("android_selected_text_color");
            String android_line_color = mainConfigJSONObject.getString("android_line_color");
            String android_selected_bk_color = mainConfigJSONObject
                    .getString("android_selected_bk_color");
            
            TextView issuesTitle = (TextView) getActivity().findViewById(R.id.issuesTitle);
        

            if (leftListLinearLayout.getTag() == null || linkToButtons.get("Issues") == null) {
                linkToButtons.get("Reference").setBackgroundColor(
                        Color.parseColor(android_selected_bk_color));
                linkToButtons.get("Reference").setTextColor(
                        Color.parseColor(android_selected_text_color));
                linkToImageView.get("Reference").setVisibility(View.VISIBLE);
                linkToImageView.get("Reference").setBackgroundColor(
                        Color.parseColor(android_line_color));
                issuesTitle.setText(linkToTitle.get(""));
            } else {
                linkToButtons.get("Issues").setBackgroundColor(
                        Color.parseColor(android_selected_bk_color));
                linkToButtons.get("Issues").setTextColor(
                        Color.parseColor(android_selected_text_color));
                linkToImageView.get("Issues").setVisibility(View.VISIBLE);
                linkToImageView.get("Issues").setBackgroundColor(
                        Color.parseColor(android_line_color));
                String datePatterm = linkToTitle.get("Issues");
                if (datePatterm == null) {
                    datePatterm = "MMM dd, yyyy";
                }
                DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                DateFormat outputFormatter = new SimpleDateFormat(datePatterm);
                try {
                    Date date = inputFormatter.parse(issuesDate);
                    issuesTitle.setText(outputFormatter.format(date).toString() + ", Vol."
                            + issuesVolume + ", Issue." + this.issueNumber);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button clearButton = (Button) getActivity().findViewById(R.id.clearButton);

        clearButton.setVisibility(View.GONE);

        Button refreshButton = (Button) getActivity().findViewById(R.id.refreshButton);

        refreshButton.setVisibility(View.GONE);

        JournalDAO journalDAO = new JournalDAO(getActivity()).open();

        String issueXMLString = journalDAO.getToCXMLString(corpus, getVolume(), getIssueNumber());
        journalDAO.close();
        ArticleDAO articleDAO = new ArticleDAO(getActivity()).open();
        org.solrenex.fta.android.data.ArticleDetails[] dbARticlesData = articleDAO.getMissingArticles(corpus,issueNumber,volume);
        int databaseelementcount = dbARticlesData.length;
        org.solrenex.fta.android.data.ArticleDetails[] sectionarticles = new org.solrenex.fta.android.data.ArticleDetails[1000];
        int sectionelementcount = 0;
        InputSource inputSource = new InputSource(new StringReader(issueXMLString));
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = null;
            document = dBuilder.parse(inputSource);

            // tagname map:group
            NodeList nodeList = document.getElementsByTagName("map:group");

            for (int i = 0; i <= nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                JournalSection journalSection = new JournalSection();
                ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();

                if (i < nodeList.getLength()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        Element sectionNameElement = (Element) element
                                .getElementsByTagName("map:display-name").item(0);
                        String sectionName = this.innerXml(sectionNameElement);
                        String tick = new String(new byte[] {'&', '#', '1', '2', '8', ';', '&', '#', '1', '5', '3', ';'});
                        String mdash = new String(new byte[] {'&', '#', '1', '2', '8', ';', '&', '#', '1', '4', '7', ';'});
                        String rsquo = new String(new byte[] {'&', '#', '1', '4', '7', ';'});
                            int splCharPos = sectionName.indexOf(tick);
                            if (splCharPos > 0) {
                                sectionName = new StringBuffer(sectionName).deleteCharAt(
                                        splCharPos - 1).toString();
                            }
                            sectionName = sectionName.replaceAll(tick, "'");
                            int splCharPos1 = sectionName.indexOf(rsquo);
                            if (splCharPos1 > 0) {
                                sectionName = new StringBuffer(sectionName).deleteCharAt(
                                    splCharPos1 - 7).toString();
                            }
                            sectionName = sectionName.replaceAll(mdash, " - ");
                            Element sectionAbbElement = (Element) element.getElementsByTagName(
                                    "map:grouping-key").item(0);
                            String sectionAbb = this.innerXml(sectionAbbElement);
                            int splCharPos2 = sectionAbb.indexOf(tick);
                            if (splCharPos2 > 0) {
                                sectionAbb = new StringBuffer(sectionAbb).deleteCharAt(
                                        splCharPos2 - 1).toString();
                            }
                            sectionAbb = sectionAbb.replaceAll(tick, "'");
                            int splCharPos3 = sectionAbb.indexOf(rsquo);
                            if (splCharPos3 > 0) {
                                sectionAbb = new StringBuffer(sectionAbb).deleteCharAt(
                                    splCharPos3 - 7).toString();
                            }
                            sectionAbb = sectionAbb.replaceAll(mdash, " - ");
                            String sectionAttr = element.getAttribute("xml:id");
                            sectionAttr = sectionAttr.toLowerCase();
                            String sectNameMerged = sectionName;
                            String tempSectName = Html.fromHtml(
                                    sectNameMerged.replace("\n", "").replace("\r", "")).toString();

                            if (tempSectName != null && !tempSectName.equals("")) {
                                NodeList subSectionNodeList = element
                                        .getElementsByTagName("map:group");
                                int subSectNodeCount = 0;
                                for (int j = 0; j < subSectionNodeList.getLength(); j++) {
                                    Node nodetemp = subSectionNodeList.item(j);
                                    Element elementtemp = (Element) nodetemp;
                                    Element citationsElement = (Element) elementtemp
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList tmpnodeList = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    subSectNodeCount = subSectNodeCount + tmpnodeList.getLength();
                                }

                                int citationRefNodeCountMain = element.getElementsByTagName(
                                        "map:citation-ref").getLength();
                                // The article Sections may contain a map:citation-ref nodes
                                // between group nodes.
                                int citationRefNodeCount = subSectNodeCount;
                                int subSectionCount = subSectionNodeList.getLength();
                                if ((citationRefNodeCountMain > 0) && (citationRefNodeCount > 0)
                                        && (citationRefNodeCount != citationRefNodeCountMain)) {
                                    try {
                                    Element citationsElement = (Element) element
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                                    subSectionDetails.setTitle(null);
                                    journalSection.setSectionName(sectionName);

                                    for (int j = 0; j < citationRefNodeCountMain
                                            - citationRefNodeCount; j++) {
                                        Node citationRefNode = citationRefNodes.item(j);
                                        if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                            citationRefNode = (Element) citationRefNode;
                                            String ID = ((Element) citationRefNode).getAttribute(
                                                    "sass-href").toString();
                                            Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                            org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                            sectionarticles[sectionelementcount]=articleData;
                                            sectionelementcount++;

                                            if (articleData != null) {
                                                articlesForThisSection.add(articleData);
                                                subSectionDetails.addArticleDetails(articleData);
                                             }
                                            }
                                        }
                                    journalSection.addSubSection(subSectionDetails);
                                    journalSection.setArticles(articlesForThisSection);
                                    }
                                    catch (Exception e) {
                                        
                                    }

                                } 
                                else if (subSectionCount > 0) {
                                    try {
                                    Element citationsElement = (Element) element
                                        .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                        .getElementsByTagName("map:citation-ref");
                                    
                                    journalSection.setSectionName(sectionName);
                                    
                                    if (citationRefNodes.getLength() > 0) {
                                        if (!SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                                            SubSectionDetails subSectionDetails = new SubSectionDetails();
                                            for (int k = 0; k < citationRefNodes.getLength(); k++) {
                                                Node citationRefNode = citationRefNodes.item(k);
                                                if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    String ID = ((Element) citationRefNode)
                                                            .getAttribute("sass-href").toString();
                                                    Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                                    if (element == ((Element) citationRefNode)
                                                            .getParentNode()) {
                                                        ArticleDetails articleDetails = articleDAO
                                                                .getArticleDetailsForId(corpus, ID);

                                                        if (articleDetails != null) {
                                                            articlesForThisSection
                                                                    .add(articleDetails);
                                                            subSectionDetails
                                                                    .addArticleDetails(articleDetails);
                                                        }
                                                    }
                                                }
                                            }

                                            if (subSectionDetails.getArticles().size() > 0) {
                                                journalSection.addSubSection(subSectionDetails);
                                                journalSection
                                                        .setArticles(articlesForThisSection);
                                            }
                                        }
                                    }

                                    for (int j = 0; j < subSectionCount; j++) {
                                        SubSectionDetails subSectionDetails = new SubSectionDetails();

                                        Element element1 = (Element) subSectionNodeList.item(j);
                                        Element subSectionNameElement = (Element) element1
                                                .getElementsByTagName("map:display-name").item(0);
                                        String subsectionname = this
                                                .innerXml(subSectionNameElement);
                                        String sectionAttr1 = element1.getAttribute("xml:id");
                                        sectionAttr1 = sectionAttr1.toLowerCase();
                                        if (!sectionAttr.equals(sectionAttr1)) {
                                            subSectionDetails.setTitle(subsectionname);
                                            journalSection.setSubSectionPresent(true);
                                        }
                                        Log.d("IssuesListFragment", sectionName);
                                        Element citationsElement1 = (Element) element1
                                                .getElementsByTagName("map:citations").item(0);
                                        citationRefNodes = citationsElement1
                                                .getElementsByTagName("map:citation-ref");

                                        for (int l = 0; l < citationRefNodes.getLength(); l++) {
                                            Node citationRefNode = citationRefNodes.item(l);
                                            if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                                String ID = ((Element) citationRefNode)
                                                        .getAttribute("sass-href").toString();
                                                Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                                if (element1 == ((Element) citationRefNode)
                                                        .getParentNode().getParentNode()) {
                                                    org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                                    sectionarticles[sectionelementcount]=articleData;
                                                    sectionelementcount++;
                                                    if (articleData != null) {
                                                        articlesForThisSection.add(articleData);
                                                        subSectionDetails
                                                                .addArticleDetails(articleData);
                                                    }
                                                }
                                            }
                                        }
                                        if (subSectionDetails.getArticles().size() > 0) {
                                            journalSection.addSubSection(subSectionDetails);
                                            journalSection.setArticles(articlesForThisSection);
                                        }
                                    }
                                    }
                                    catch (Exception e) {
                                        
                                    }
                                } else if (!SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                                    try {
                                    Element citationsElement = (Element) element
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                                    journalSection.setSectionName(sectionName);
                                    subSectionDetails.setTitle(null);

                                    for (int k = 0; k < citationRefNodes.getLength(); k++) {
                                        Node citationRefNode = citationRefNodes.item(k);
                                        if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                            citationRefNode = (Element) citationRefNode;
                                            String ID = ((Element) citationRefNode).getAttribute(
                                                    "sass-href").toString();
                                            Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                            org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                            sectionarticles[sectionelementcount]=articleData;
                                            sectionelementcount++;
                                            if (articleData != null) {
                                                articlesForThisSection.add(articleData);
                                                subSectionDetails.addArticleDetails(articleData);
                                            }
                                        }
                                    }
                                    journalSection.addSubSection(subSectionDetails);
                                    journalSection.setArticles(articlesForThisSection);
                                    }
                                    catch (Exception e) {
                                        
                                    }
                                }
                            }
                    }
                } else {
                    ArticleDetails[] notpresentElements = new ArticleDetails[databaseelementcount];
                    int notPresentCount = 0;
                    for(int j=0;j<databaseelementcount;j++){
                        boolean present = false;
                        org.solrenex.fta.android.data.ArticleDetails dbelement = dbARticlesData[j];
                        String dbid = dbelement.getArticleId(); 
                        for(int k=0;k<sectionelementcount;k++){
                            try{
                                org.solrenex.fta.android.data.ArticleDetails  section = sectionarticles[k];
                                String secid = section.getArticleId();
                                if(secid.equals(dbid)){
                                    present = true;
                                    break;
                                }
                            }
                            catch(Exception e){
                                
                            }
                        }
                        if(!present){
                            notpresentElements[notPresentCount] = dbelement;
                            notPresentCount ++;
                        }
                    }
                    //Remaining elements are present in the database and not in section xml
                    if(i== nodeList.getLength() && notPresentCount!=0){
                        journalSection.setSectionName("Articles ");
                        SubSectionDetails subSectionDetails = new SubSectionDetails();
                        subSectionDetails.setTitle(null);
                        for (int j = 0; j < notPresentCount; j++) {
                            ArticleDetails  articleData = notpresentElements[j];
                            if (articleData != null) {
                                articlesForThisSection.add(articleData);
                                subSectionDetails.addArticleDetails(articleData);
                            }
                        }
                        journalSection.addSubSection(subSectionDetails);
                        journalSection.setArticles(articlesForThisSection);    
                    }
                }
                if (journalSection.getSectionName() != null) {
                    journalSection.setIssue(getIssueNumber());
                    journalSection.setVolume(getVolume());
                    journalSections.add(journalSection);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (SAXException e) {
                    JournalSection journalSection = new JournalSection();
                    ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
                    journalSection.setSectionName("Articles ");
                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                    subSectionDetails.setTitle(null);

                    for (int i = 0; i < databaseelementcount; i++) {
                        ArticleDetails  articleData = dbARticlesData[i];
                        if (articleData != null) {
                            articlesForThisSection.add(articleData);
                            subSectionDetails.addArticleDetails(articleData);
                        }
                    }
                    journalSection.addSubSection(subSectionDetails);
                    journalSection.setArticles(articlesForThisSection);  
            if (journalSection.getSectionName() != null) {
                journalSection.setIssue(getIssueNumber());
                journalSection.setVolume(getVolume());
                journalSections.add(journalSection);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
      articleDAO.close();       
    }
}
