/*
 * Holds the parsed ads in static, index-aligned lists. parseAdXml reads an XML file from
 * files/list_ad and appends one entry per ad element to each list, so index j in adIds, images,
 * icons, titles and the rest describes the same ad. The context used to find the file is static
 * and set only by the constructor, so an AdStore must be created before parseAdXml is called.
 * Provider details go to AdInfo, and nothing in this class resets hasProvider or noAds to false.
 * Parse failures are reported through an EventReporter rather than thrown.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelrovan.com.pelrovan.gen.AdInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;

public class AdStore {

	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> intentTypes = new ArrayList<String>();
	public static ArrayList<String> intents = new ArrayList<String>();
	public static ArrayList<String> images = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> messages = new ArrayList<String>();
	public static ArrayList<String> icons = new ArrayList<String>();
	public static Boolean hasProvider = false;
	public static Boolean noAds = false;
	/**
	 * Shared by all instances; each new AdStore replaces it.
	 */
	static Context context;

	public AdStore (Context contx) {

		this.context = contx;

	}

	/**
	 * Leaves hasProvider and noAds as they are.
	 */
	public static void clearLists(){
		adIds.clear();
		intents.clear();
		intentTypes.clear();
		images.clear();
		titles.clear();
		messages.clear();
		icons.clear();

	}
	public static void parseAdXml(String filename){

		try {
			File tmpconfig = context.getFilesDir();
			File file = new File(tmpconfig + "/list_ad", filename);

			FileInputStream fis = new FileInputStream(file);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so the downloaded XML cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fis, null);
			fis.close();
			// Merges adjacent text nodes, so item(0) below holds an element's whole text rather
			// than a fragment.
			doc.getDocumentElement().normalize();

			NodeList infos = doc.getElementsByTagName("infos");

			// Only the first infos element is read. getAttribute returns "" for a missing
			// attribute, so hasProvider turns true only for a non-empty ProviderLink and then
			// stays true for later parses.
			if(infos.getLength() > 0){
				Element firstElement = (Element) infos.item(0);
				AdInfo.providerLink = firstElement.getAttribute("ProviderLink");
				AdInfo.providerTitle = firstElement.getAttribute("ProviderTitle");
				if(!AdInfo.providerLink.equals("")){
					hasProvider = true;
				}

			}
			
			NodeList ads = doc.getElementsByTagName("ad");
			// Set only when there is no ad element at all; a later file that has ads does not
			// clear it.
			if(ads.getLength() == 0){
				noAds = true;
			}
			for (int s = 0; s < ads.getLength(); s++) {

				Node adNode = ads.item(s);
				if (adNode.getNodeType() == Node.ELEMENT_NODE) {

					Element adElement = (Element) adNode;

					// For each field, the first descendant element with that tag is taken and the
					// value of its first child is stored, or "" if the element is empty. Every
					// list gets one entry per ad in the same order, which keeps indexes aligned.
					NodeList adIdlist = adElement.getElementsByTagName("adID");
					Element adIdElement = (Element) adIdlist.item(0);

					NodeList adIdNodes = adIdElement.getChildNodes();
					String adID = adIdNodes.item(0)!=null?adIdNodes.item(0).getNodeValue():"";
					AdStore.adIds.add(adID);

					//image
					NodeList imagelist = adElement.getElementsByTagName("image");
					Element imageElement = (Element) imagelist.item(0);

					NodeList imageNodes = imageElement.getChildNodes();
					String image = imageNodes.item(0)!=null?imageNodes.item(0).getNodeValue():"";
					AdStore.images.add(image);

					//intent type
					NodeList intTypelist = adElement.getElementsByTagName("intentType");
					Element intTypeElement = (Element) intTypelist.item(0);

					NodeList intTypeNodes = intTypeElement.getChildNodes();
					String intType = intTypeNodes.item(0)!=null?intTypeNodes.item(0).getNodeValue():"";
					AdStore.intentTypes.add(intType);

					//intent
					NodeList intentlist = adElement.getElementsByTagName("intent");
					Element intentElement = (Element) intentlist.item(0);

					NodeList intentNodes = intentElement.getChildNodes();
					String intent = intentNodes.item(0)!=null?intentNodes.item(0).getNodeValue():"";
					AdStore.intents.add(intent);

					//Title
					NodeList titlelist = adElement.getElementsByTagName("title");
					Element titleElement = (Element) titlelist.item(0);

					NodeList titleNodes = titleElement.getChildNodes();
					String title = titleNodes.item(0)!=null?titleNodes.item(0).getNodeValue():"";
					AdStore.titles.add(title);

					//Description
					NodeList messagelist = adElement.getElementsByTagName("message");
					Element messageElement = (Element) messagelist.item(0);

					NodeList messageNodes = messageElement.getChildNodes();
					String message = messageNodes.item(0)!=null?messageNodes.item(0).getNodeValue():"";
					AdStore.messages.add(message);
					
					//icon
					NodeList iconlist = adElement.getElementsByTagName("icon");
					Element iconElement = (Element) iconlist.item(0);

					NodeList iconNodes = iconElement.getChildNodes();
					String icon = iconNodes.item(0)!=null?iconNodes.item(0).getNodeValue():"";
					AdStore.icons.add(icon);

				}//end of if clause
			}//end of for loop with s var

		}catch (Exception ex){
			// A failure partway through leaves entries from earlier ads and from the fields
			// already read for the current ad, so the lists can differ in length.
			EventReporter ev = new EventReporter(context);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", ex.toString(), "AppList");
			}else{
				ev.execute("parsing xml", ex.toString(), "AppList");
			}
			ex.printStackTrace();
		}

	}

}
