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
	static Context context;

	public AdStore (Context contx) {

		this.context = contx;

	}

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
			doc.getDocumentElement().normalize();

			NodeList listOftitles = doc.getElementsByTagName("infos");

			if(listOftitles.getLength() > 0){
				Element firstElement = (Element) listOftitles.item(0);
				AdInfo.providerLink = firstElement.getAttribute("ProviderLink");
				AdInfo.providerTitle = firstElement.getAttribute("ProviderTitle");
				if(!AdInfo.providerLink.equals("")){
					hasProvider = true;
				}

			}
			
			NodeList listOftitle = doc.getElementsByTagName("ad");
			if(listOftitle.getLength() == 0){
				noAds = true;
			}
			for (int s = 0; s < listOftitle.getLength(); s++) {

				Node firstPersonNode = listOftitle.item(s);
				if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

					Element firstPersonElement = (Element) firstPersonNode;

					NodeList adIdlist = firstPersonElement.getElementsByTagName("adID");
					Element adIdElement = (Element) adIdlist.item(0);

					NodeList adIds = adIdElement.getChildNodes();
					String adID = adIds.item(0)!=null?adIds.item(0).getNodeValue():"";
					AdStore.adIds.add(adID);

					//image
					NodeList imagelist = firstPersonElement.getElementsByTagName("image");
					Element imageElement = (Element) imagelist.item(0);

					NodeList imageIds = imageElement.getChildNodes();
					String image = imageIds.item(0)!=null?imageIds.item(0).getNodeValue():"";
					AdStore.images.add(image);

					//intent type
					NodeList intItlelist = firstPersonElement.getElementsByTagName("intentType");
					Element intTypeElement = (Element) intItlelist.item(0);

					NodeList intTypeIds = intTypeElement.getChildNodes();
					String intType = intTypeIds.item(0)!=null?intTypeIds.item(0).getNodeValue():"";
					AdStore.intentTypes.add(intType);

					//intent
					NodeList intentlist = firstPersonElement.getElementsByTagName("intent");
					Element intentElement = (Element) intentlist.item(0);

					NodeList intentIds = intentElement.getChildNodes();
					String intent = intentIds.item(0)!=null?intentIds.item(0).getNodeValue():"";
					AdStore.intents.add(intent);

					//Title
					NodeList tilelist = firstPersonElement.getElementsByTagName("title");
					Element titleElement = (Element) tilelist.item(0);

					NodeList titleIds = titleElement.getChildNodes();
					String title = titleIds.item(0)!=null?titleIds.item(0).getNodeValue():"";
					AdStore.titles.add(title);

					//Description
					NodeList messagelist = firstPersonElement.getElementsByTagName("message");
					Element messageElement = (Element) messagelist.item(0);

					NodeList messageIds = messageElement.getChildNodes();
					String message = messageIds.item(0)!=null?messageIds.item(0).getNodeValue():"";
					AdStore.messages.add(message);
					
					//icon
					NodeList iconlist = firstPersonElement.getElementsByTagName("icon");
					Element iconElement = (Element) iconlist.item(0);

					NodeList iconIds = iconElement.getChildNodes();
					String icon = iconIds.item(0)!=null?iconIds.item(0).getNodeValue():"";
					AdStore.icons.add(icon);

				}//end of if clause
			}//end of for loop with s var

		}catch (Exception ex){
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
