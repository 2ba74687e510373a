/*
 * Starts the ad download when created, and later launches MainActivity with the files for the
 * current index.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

public class Splash {
	
	Context context;
	final int count = 1;
	static int index ;
	public static String identity = "";
	public Splash(Context context) {
		this.context = context; 
		// index is static, so each new Splash restarts numbering at 0.
		index=0;
		AdConfig.appContext = this.context;
        AdDownloadTask mTask = new AdDownloadTask(context, count);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
        	mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
        	mTask.execute(); 
       
	} 

	public final void Display() {
		// After the first launch, once the download is complete, no further ad shows.
		if (index > 0 && AdDownloadTask.downloadComplete==true)
			return;
		
		Intent displayIntent = new Intent(context,MainActivity.class);
		{
			// Index 0 gives splash_ad/img0.jpg and xml0.xml.
			displayIntent.putExtra("img_name", "splash_ad/img"+index+".jpg");
			displayIntent.putExtra("xml_name", "xml"+index+".xml");
			displayIntent.putExtra("identity",identity);

			displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(displayIntent);
			index++;
		}
	} 
	public void set_identity(String identity1)
	{
		identity=identity1;
	} 

}
