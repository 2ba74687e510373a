/*
 * Parses a downloaded splash-ad XML file into static fields. The ProviderLink and ProviderTitle
 * attributes of the first "infos" element go to AdInfo, and the child texts of the first "ad"
 * element fill the fields here. parseXml needs appContext, both to find files/splash_ad and to
 * build its error report. AdDownloadTask calls reset before each parse, because parseXml writes
 * only what it reaches, and a failed parse leaves the earlier values in place.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelrovan.com.pelrovan.gen.AdInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;

/**
 * The splash ad of files/splash_ad/xml<i>.xml: the provider in its "infos" element and the first
 * "ad" element.
 */
public class AdConfig {

	/**
	 * Must be set before parseXml, which uses it for the files directory and for the error
	 * reporter.
	 */
	public static Context appContext;
	/**
	 * True only when the infos element carries a non-empty ProviderLink.
	 */
	public static Boolean hasProvider = false;
	/**
	 * Set when the file holds no ad element; AdDownloadTask then skips the image download.
	 */
	public static Boolean noAd = false;
	public static Boolean imageClick = false;
	public static String adId = "";
	public static String adType = "";
	public static String image = "";
	public static String yesButton = "";
	public static String noButton = "";
	public static String intentType = "";
	public static String intent = "";

	/**
	 * Clears every ad field but leaves appContext alone; AdInfo.providerUrl and providerText are
	 * not cleared, so a file without infos keeps the last provider.
	 */
	public static void reset() {
		hasProvider = false;
		noAd = false;
		imageClick = false;
		adId = "";
		adType = "";
		image = "";
		yesButton = "";
		noButton = "";
		intentType = "";
		intent = "";
	}

	// the text of the first tag element in ad, or "" when it is empty
	private static String value(Element ad, String tag) {
		// A missing tag makes item(0) null, and the call on it throws, which ends the parse in the
		// catch block below; fields read before that keep their new values.
		Node text = ((Element) ad.getElementsByTagName(tag).item(0)).getFirstChild();
		return text != null ? text.getNodeValue() : "";
	}

	public static void parseXml(String filename) {
		try {
			File file = new File(appContext.getFilesDir() + "/splash_ad", filename);
			FileInputStream fis = new FileInputStream(file);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so the downloaded XML cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(fis, null);
			fis.close();
			// Merges adjacent text nodes, so getFirstChild in value returns the whole text of each
			// tag rather than its first piece.
			doc.getDocumentElement().normalize();

			NodeList infos = doc.getElementsByTagName("infos");
			if (infos.getLength() > 0) {
				Element info = (Element) infos.item(0);
				AdInfo.providerUrl = info.getAttribute("ProviderLink");
				AdInfo.providerText = info.getAttribute("ProviderTitle");
				// hasProvider depends on the link alone, so a title without a link leaves it
				// false; it is written only when infos exists, which is why reset has to clear it.
				hasProvider = !AdInfo.providerUrl.equals("");
			}

			NodeList ads = doc.getElementsByTagName("ad");
			if (ads.getLength() == 0) {
				// The ad fields keep the defaults that reset gave them.
				noAd = true;
				return;
			}
			Element ad = (Element) ads.item(0);
			adId = value(ad, "adID");
			adType = value(ad, "adType");
			image = value(ad, "image");
			// parseBoolean gives true only for "true", in any letter case; "", "1" or "yes" give
			// false.
			imageClick = Boolean.parseBoolean(value(ad, "imageClick"));
			yesButton = value(ad, "yesButton");
			noButton = value(ad, "noButton");
			intentType = value(ad, "intentType");
			intent = value(ad, "intent");
		} catch (Exception ex) {
			// Every failure lands here: a missing file, malformed XML or a missing tag. It is
			// reported with source "parsing xml" and ad type "Splash" and then swallowed, so the
			// caller sees only the fields set so far.
			EventReporter ev = new EventReporter(appContext);

			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool keeps
			// the report from waiting behind other tasks; older versions only have execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", ex.toString(), "Splash");
			} else {
				ev.execute("parsing xml", ex.toString(), "Splash");
			}
			ex.printStackTrace();
		}
	}
}
