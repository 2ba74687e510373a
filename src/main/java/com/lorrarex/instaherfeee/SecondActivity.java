/*
 * Shows the post chosen in MainActivity: the preview from MainActivity.SecondUrl as the layout
 * background, the caption from the "text" extra with a copy button, and the play button when
 * MainActivity.videoUrl holds an .mp4 line. The download and play buttons fetch the page again
 * through MainActivity.getMediaId and cut the address with ReturnUrlImage. DownloadTask streams
 * the file to external storage under a name numbered by the "file" preference counter, which it
 * raises before copying. MainActivity's static fields must already be filled by a successful
 * lookup.
 */
package com.lorrarex.instaherfeee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SecondActivity extends Activity {
	Bundle extras;
	Bundle Texts;
	public RelativeLayout image;
	private Button Copy;
	TextView texts;
	private Button play;
	ClipboardManager clipboard;
	Button download;
	SharedPreferences prefs;
	DownloadTask downloadTask;
	private SharedPreferences.Editor edit;
	private ProgressDialog mProgressDialog;
	private String toastString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		edit = prefs.edit();

		// Same counter setup as in MainActivity, so either activity may run first.
		if (prefs.getInt("file", 0) <= 0) {
			edit.putInt("file", 0);
			edit.commit();
		}
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		texts = (TextView) findViewById(R.id.textView1);
		image = (RelativeLayout) findViewById(R.id.image);
		Copy = (Button) findViewById(R.id.button2);
		play = (Button) findViewById(R.id.play);
		// Runs on the UI thread; a null SecondUrl yields a null drawable, leaving the layout with
		// no background.
		Drawable back = getBitmapFromURL(MainActivity.SecondUrl);
		image.setBackgroundDrawable(back);
		download = (Button) findViewById(R.id.button1);
		// extras and Texts hold the same intent bundle.
		extras = getIntent().getExtras();
		Texts = getIntent().getExtras();

		if(MainActivity.videoUrl.contains(".mp4")){
			play.setVisibility(View.VISIBLE);
		}
		texts.setText(Texts.getString("text"));

		Copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clipboard.setText(Texts.getString("text"));
				
			}
		});
	

		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				toastString = getString(R.string.url);
				// Looks the page up again on the UI thread; if it fails, "empty" passes through
				// unchanged and new URL in DownloadTask throws, ending with R.string.errorMovie.
				String url = MainActivity.ReturnUrlImage(MainActivity
						.getMediaId(extras.getString("URL")));

				// The application context serves the wake lock and the toasts.
				downloadTask = new DownloadTask(getApplicationContext());
				downloadTask.execute(url);

			}
		});

		// Starts indeterminate; onProgressUpdate switches it to a percent bar once the length is
		// known.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("در حال دانلود");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// The dialog is shown only by a running task, so downloadTask is set here;
				// cancel(true) makes the copy loop stop at its next check.
				downloadTask.cancel(true);

			}
		});
	}
	
	public void play(View view){
		String url = MainActivity.ReturnUrlImage(MainActivity
				.getMediaId(extras.getString("URL")));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(Intent.createChooser(intent,"Complete action using"));
	}

	/**
	 * Catches any Exception, so a null src also gives null.
	 */
	public Drawable getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			return new BitmapDrawable(getResources(), myBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Declare the AsyncTask
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/*
		 * Context to get application data
		 */
		private Context context;

		/*
		 * Wake lock keeps processor on when we lock the screen
		 */
		private PowerManager.WakeLock mWakeLock;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public DownloadTask(Context context) {
			this.context = context;
		}

		/**
		 * Downloading in background
		 * 
		 * @param sUrl
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			// Returns null on success or cancel, otherwise a message that onPostExecute shows.
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();

				connection.connect();

				// A non-200 reply ends before any file is opened or the counter moves.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// Is -1 when the server sends no length, and then no progress is published.
				int fileLength = connection.getContentLength();

				input = connection.getInputStream();
				// The folder is checked under getExternalStorageDirectory, while the files below
				// are opened with a fixed "/sdcard" prefix.
				File folder = new File(Environment.getExternalStorageDirectory()
						+ getString(R.string.folderName));
				boolean success = true;
				if (!folder.exists()) { // if folder not present
					success = folder.mkdir();
				}

				if (success) {// if folder is created
					// An address with neither extension leaves output null, so the first write
					// throws and the task returns R.string.errorMovie.
					if (url.toString().contains(".jpg")) {
						output = new FileOutputStream("/sdcard"
								+ getString(R.string.folderName)
								+ getString(R.string.pic)
								+ prefs.getInt("file", 0) + ".jpg");
					} else if (url.toString().contains(".mp4")) {
						output = new FileOutputStream("/sdcard"
								+ getString(R.string.folderName)
								+ getString(R.string.movie)
								+ prefs.getInt("file", 0) + ".mp4");
					}

				} else {// in case that the folder is not created
					if (url.toString().contains(".jpg")) {
						output = new FileOutputStream("/sdcard/file_pic"
								+ prefs.getInt("file", 0) + ".jpg");
					} else if (url.toString().contains(".mp4")) {
						output = new FileOutputStream("/sdcard/file_mov"
								+ prefs.getInt("file", 0) + ".mp4");
					}
				}

				// The counter advances once the output is chosen, before any byte is copied, so a
				// failed or cancelled copy still uses its number. Example: with file at 3 the
				// picture is saved as ...3.jpg and file becomes 4.
				edit.putInt("file", prefs.getInt("file", 0) + 1);
				edit.commit();

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						// Returning here still runs the finally block, which closes the partly
						// written file.
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) { // only if total length is known
						// total is a long, so total * 100 does not overflow on large files.
						// Example: 2048 of 8192 bytes publishes 25.
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any error, such as a malformed address or a failed read, ends with
				// R.string.errorMovie.
				return getString(R.string.errorMovie);
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				// Disconnects on every path, including the early return for a non-200 reply.
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			// The progress dialog is shared by all DownloadTask runs of this activity.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The lock taken in onPreExecute is released here, or in onCancelled for a cancelled
			// task, which does not reach onPostExecute.
			mWakeLock.release();
			mProgressDialog.dismiss();
			// After download
			if (result != null) {
				// A non-null result is the HTTP status text or R.string.errorMovie, added after
				// R.string.errorDown.
				Toast.makeText(context,
						getString(R.string.errorDown) + result, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(context, getString(R.string.Down),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so its lock is released here.
			mWakeLock.release();
		}
	}
}
