package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.com.pelrovan.gen.EventReporter;

/**
 * Downloads the splash ad as the list's task downloads the list: its XML as
 * files/splash_ad/xml<i>.xml and its image as img<i>.jpg, the names that Splash.Display hands on.
 */
public class AdDownloadTask extends com.pelrovan.list.AdDownloadTask {

	public static Boolean downloadComplete = false;

	public AdDownloadTask(Context context, int repeatCount) {
		super(context, repeatCount);
		// These replace the list task's values, so the inherited download steps use the splash
		// folder, service and report type.
		folder = "splash_ad";
		xmlUrl = "http://webservice.example/ads.svc/gsai/";
		adType = "Splash";
	}

	@Override
	protected Void doInBackground(Void... param) {
		clearCache();
		for (int i = 0; i < repeatCount; i++) {
			try {
				String xmlName = "xml" + i + ".xml";
				fetchAdXml(xmlName);
				// Resets before every round, so each round's image comes only from its own XML.
				AdConfig.reset();
				AdConfig.parseXml(xmlName);
				// A round whose XML has no ad downloads no image.
				if (!AdConfig.noAd)
					downloadFile(AdConfig.image, "img" + i + ".jpg");
			} catch (Exception e) {
				EventReporter ev = new EventReporter(context);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), adType);
				} else {
					ev.execute("downloading Images process", e.toString(), adType);
				}
				e.printStackTrace();
			}
		}
		// This is set even when every round failed, so it marks the end of the task, not success.
		downloadComplete = true;
		return null;
	}
}
