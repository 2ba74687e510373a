package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

/**
 * Constructing this starts an AdImageTask for one list row. The instance keeps no state of its
 * own.
 */
public class AdImageLoader {

	public AdImageLoader(Context context, ImageView imageView, int ad_index)
	{
		AdImageTask task = new AdImageTask(AdImageLoader.this); // create new AdImageTask object
		task.adIndex = ad_index; 							// pass the adIndex and imageView to the AdImageTask object
		task.imageView = imageView;							 
		task.context = context;										 
		// From Honeycomb on, plain execute runs tasks one at a time, so the pool executor lets the
		// rows load in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}
}
