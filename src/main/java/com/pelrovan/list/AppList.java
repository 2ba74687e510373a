/*
 * Starts a fresh ad download and can open the list screen. The constructor resets the shared
 * index, prepares an AdStore and runs AdDownloadTask, on the thread pool where available. Display
 * then launches MainActivity with file names for the current index and the static identity.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

public class AppList {

	Context context;
	static int index;
	public static String identity="";

	public AppList(Context c) {
		context = c;
		index = 0;
		AdStore adstore = new AdStore(c);
		adstore.context = context; // get the context
		AdDownloadTask task = new AdDownloadTask(context,1); // new AdDownloadTask
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // start task
		} else {
			task.execute();
		}
	}

	
	public final void Display() {
		Intent goToNextActivity = new Intent(context, MainActivity.class);
		goToNextActivity.putExtra("img_name", "list_ad/img" + index + ".jpg");
		goToNextActivity.putExtra("xml_name", "xml" + index + ".xml");
		goToNextActivity.putExtra("identity", identity);
		// This flag is needed because the context may be the application context, which is what
		// ReloadClickListener passes.
		goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(goToNextActivity);

	}
	
	public void set_identity(String s)
	{
		identity=s;
	}


}
