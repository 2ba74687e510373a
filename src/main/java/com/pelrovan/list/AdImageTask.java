/*
 * Loads one ad's cached image from app storage on a background thread and sets it on the given
 * image view. doInBackground polls for the file and decodes it at half size once it opens.
 * onPostExecute then passes the result to showBitmap on the UI thread; the result is null if the
 * wait ran out. The loader fills the public fields before execute, and adIndex picks the file
 * name.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class AdImageTask extends AsyncTask<Void,Void,Bitmap> {

	final AdImageLoader owner;
	public Context context;
	public ImageView imageView;
	public int adIndex;
	AdImageTask (AdImageLoader o) {owner=o;}

	// waits, with a growing delay, up to 15 seconds for the ad image file, which a failed download never writes
	protected Bitmap loadBitmap () 
	{
		File f, dir;
		FileInputStream imageStream;
		Bitmap bm = null;
		dir = this.context.getFilesDir();
		int i = 1000;
		f = new File(dir, "list_ad/img" +adIndex+ ".jpg");
		Boolean gotImage = false;
		while (!gotImage && i <= 5000) 
		{
			try
			{
				imageStream = new FileInputStream(f);
				BitmapFactory.Options options=new BitmapFactory.Options();
				// Decodes every second pixel in each direction, so an 800 by 600 file becomes a
				// 400 by 300 bitmap using a quarter of the memory.
				options.inSampleSize = 2;
				options.inJustDecodeBounds=false;
				bm = BitmapFactory.decodeStream(imageStream,null,options);
				gotImage=true;
				imageStream.close();
			}
			catch (FileNotFoundException e) 
			{	
				try {
					Thread.sleep(i);
					i += 1000;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bm;
	}

	protected void showBitmap(Bitmap bm) 
	{

// A null bitmap, left after the wait ran out, clears the placeholder the row was created with.
imageView.setImageBitmap(bm);
super.onPostExecute(bm);
}
	@Override
	protected Bitmap doInBackground(Void... arg0) {
		return loadBitmap();
	}
	@Override
	protected void onPostExecute(Bitmap bm){
		showBitmap(bm);
	}
}
