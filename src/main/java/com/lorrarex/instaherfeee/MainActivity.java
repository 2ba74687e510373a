/*
 * Takes a post address from the user, fetches the post page in a background task, picks the first
 * .mp4 or .jpg line from it and the decoded caption from the oembed reply, then opens
 * SecondActivity with the address and caption. Results travel through static fields: getMediaId
 * fills videoUrl and backgroundLine, bg() turns backgroundLine into backgroundUrl and SecondUrl,
 * and SecondActivity reads SecondUrl and videoUrl. So getMediaId must run before bg(), and both
 * before SecondActivity starts. The preference key "file" holds a counter that SecondActivity uses
 * to number saved files.
 */
package com.lorrarex.instaherfeee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrovan.admob.click.Visiblity;
import com.pelrovan.list.AppList;
import com.pelrovan.splash.Splash;

import ir.adad.Adad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends ActionBarActivity {
	/**
	 * Scratch bounds written by ReturnUrlImage and bg() just before each substring; they carry
	 * nothing between calls.
	 */
	static int indexStart;
	static int indexEnd;

	String data;
	static HttpGet request;
	static HttpResponse response;
	static HttpClient client;
	/**
	 * Address from the dialog, read by Wait on its background thread and passed on as the "URL"
	 * extra.
	 */
	private String m_Text;
	public static String backgroundUrl;
	public static String Texts;
	static String backgroundLine;
	public static String SecondUrl;
	/**
	 * Caption built by text(). getText resets it to "" before decoding and leaves it unchanged
	 * when no reply line has "provider", so it can still be null on the first lookup.
	 */
	String text;
	EditText urlText;
	Window window;
	ClipboardManager clipboard;
	Splash splash;
	ProgressDialog mProgressDialog;
	SharedPreferences prefs;
	/**
	 * The raw matched page line, not yet cut to an address; SecondActivity tests it for ".mp4" to
	 * show the play button.
	 */
	public static String videoUrl;
	private Long then;
	private static boolean justOne;

	Wait wait;

	String toastString;

	Intent intent;

	URL url2;

	SharedPreferences.Editor edit;

	private PowerManager.WakeLock mWakeLock;

	AppList applist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		edit = prefs.edit();
		justOne = true;

		// Makes sure the counter exists and is not negative; a stored value above 0 is kept.
		if (prefs.getInt("file", 0) <= 0) {
			edit.putInt("file", 0);
			edit.commit();
		}

		window = this.getWindow();
		splash = new Splash(this);
		splash.set_identity("1");
		applist = new AppList(this);
		applist.set_identity("1");
		// Permits network calls on the UI thread, which SecondActivity makes when loading its
		// preview and when its download and play buttons look the address up again.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Returns null when the connection or read throws an IOException.
	 */
	public Drawable getBitmapFromURL(String src) {
		// With a null src, new URL throws MalformedURLException, an IOException, so the method
		// returns null.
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
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Scans the page line by line: the first .jpg line is kept and stored in backgroundLine, a
	 * second .jpg line ends the scan, and an .mp4 line is kept and ends it at once. Example: line
	 * A with .jpg, then B with .mp4, keep [A, B]; videoUrl is B and B without spaces is returned.
	 */
	public static String getMediaId(String URL) {
		boolean video = false;
		InputStream in;
		try {
			// These are static fields shared with getText and overwritten on every call.
			client = new DefaultHttpClient();
			request = new HttpGet(URL);
			response = null;
			response = client.execute(request);
			in = response.getEntity().getContent();
		} catch (Exception e) {
			// A failed request returns before any static field is touched, so videoUrl and
			// backgroundLine keep the values of the previous lookup.
			return "empty";
		}
		// A page without an image line leaves no background from an earlier lookup.
		backgroundLine = null;
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		StringBuilder total = new StringBuilder();
		String line;
		ArrayList<String> text = new ArrayList<String>();
		boolean unEmpty = false;
		boolean picFound = false;
		try {
			while ((line = r.readLine()) != null) {
				if (line.contains(".mp4")) {
					text.add(line);
					Log.i("log", " body = " + text.get(0));
					unEmpty = true;
					video = true;
					break;
				} else if (line.contains(".jpg")) {
					if (!picFound) {
						text.add(line);
						Log.i("log", " body = " + text.get(0));
						backgroundLine = line;
						unEmpty = true;
						picFound = true;
					} else {
						break;
					}

				}
			}
		} catch (Exception e) {
			// The stream is closed and "empty" returned, but backgroundLine keeps any .jpg line
			// read before the error.
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return "empty";
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Image-only page: the single kept .jpg line becomes both videoUrl and the result.
		if (!video && unEmpty) {
			videoUrl = text.get(0);
			return text.get(0).replace(" ", "");
		} else if (video && unEmpty) {
			// the video line is the last one kept, after the preview image line when there is one
			videoUrl = text.get(text.size() - 1);
			return text.get(text.size() - 1).replace(" ", "");
		} else {
			return "empty";
		}
	}

	/**
	 * Reads the oembed reply and hands the title part to text(), which leaves the decoded caption
	 * in this.text. When the request fails, the caption is left empty.
	 */
	public void getText(String URL) {
		try {
			client = new DefaultHttpClient();
			request = new HttpGet(URL);
			response = null;
		} catch (Exception e) {

		}
		// When execute throws, response is still null from the step above, so getEntity below
		// throws and the caption becomes "".
		try {
			response = client.execute(request);
		} catch (Exception e) {

		}

		InputStream in = null;
		try {
			in = response.getEntity().getContent();
		} catch (Exception e) {
			this.text = "";
			return;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = r.readLine()) != null) {
				if (line.contains("provider")) {
					Texts = line;
					int x = Texts.indexOf("title") + 8;
					int y = Texts.indexOf("html") - 3;
					Texts = Texts.substring(x, y);
					Texts = Texts.replace("\\", "");
					// Keeps u, lowercase hex letters and digits; every other character, spaces
					// included, becomes a *, which text() reads as a word break.
					Texts = Texts.replaceAll("[^uabcdef1234567890]", "*");
					String[] spliters = Texts.split(" ");
					String[][] text = new String[spliters.length][];
					int i = 0;
					for (String b : spliters) {
						text[i++] = b.split("u");
					}
					Texts = "";
					this.text = "";
					text(text);

					break;
				}

			}
		} catch (Exception e) {
			// A read or parse error is only logged; this.text keeps whatever was decoded before
			// it.
			Log.i("log", "aaa = " + text);
		}

		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void down(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("لطفا آدرس را وارد کنید");
		final EditText input = new EditText(this);
		// getText() is null when the clipboard holds no text, so the prefill is skipped.
		if (clipboard.getText() != null) {
			if (clipboard.getText().toString().contains("instagram")) {
				input.setText(clipboard.getText());
			}
		}

		input.setGravity(Gravity.LEFT);
		builder.setView(input);

		builder.setPositiveButton("اوکی", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				m_Text = input.getText().toString();
				// Read here on the UI thread; Wait shows it if the lookup fails.
				toastString = getString(R.string.url);
				wait = new Wait();
				wait.execute();
			}

		});

		builder.setNegativeButton("خروج", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Runs the lookup off the UI thread under a partial wake lock and a cancellable progress
	 * dialog; the lock is released in onPostExecute or, for a cancelled task, in onCancelled.
	 */
	private class Wait extends AsyncTask<Void, Void, Void> {
		private boolean success;
		ProgressDialog pdLoading = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			// The lock goes into the activity's mWakeLock field, which each new Wait overwrites.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			pdLoading.setMessage("\tصبر کنید");
			pdLoading.show();
			pdLoading.setCancelable(true);
			pdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// wait holds the latest task; cancelling it routes the lock release to
					// onCancelled.
					wait.cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			// getMediaId must run before bg(), because bg() reads the backgroundLine that it
			// sets.
			if (MainActivity.getMediaId(m_Text) != "empty") {
				success = true;
				// The returned drawable is not kept; bg() stores SecondUrl, which SecondActivity
				// loads again.
				getBitmapFromURL(bg());
				getText("https://api.instagram.com/publicapi/oembed/?url="
						+ Uri.encode(m_Text));
			} else {
				success = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// On success the lock is released, then SecondActivity starts with the "URL" and
			// "text" extras.
			if (success) {
				mWakeLock.release();
				intent = new Intent(MainActivity.this, SecondActivity.class);
				intent.putExtra("URL", m_Text);
				intent.putExtra("text", text);
				startActivity(intent);
				pdLoading.dismiss();
			} else {
				mWakeLock.release();
				pdLoading.dismiss();
				Toast.makeText(MainActivity.this.getApplicationContext(),
						toastString, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			mWakeLock.release();
		}

	};

	public static String ReturnUrlImage(String TEXT) {
		String url;
		if (TEXT.contains(".mp4")) {
			indexStart = TEXT.indexOf("http");
			indexEnd = TEXT.indexOf(".mp4") + 4;
		} else if (TEXT.contains(".jpg")) {
			indexStart = TEXT.indexOf("http");
			indexEnd = TEXT.indexOf(".jpg") + 4;
		} else {
			// "empty", from a failed lookup, is handed on as it is, and its download then fails.
			return TEXT;
		}

		url = TEXT.substring(indexStart, indexEnd);
		url = url.replace("\\", "");
		return url;
	}

	/**
	 * Needs backgroundLine set by a successful getMediaId. The cut image address is stored in
	 * both backgroundUrl and SecondUrl; both are null when the page had no image line.
	 */
	public static String bg() {
		if (backgroundLine == null) {
			backgroundUrl = null;
			SecondUrl = null;
			return null;
		}

		// Same cut as in ReturnUrlImage; the stored line always contains ".jpg", since getMediaId
		// stores only such lines.
		indexStart = backgroundLine.indexOf("http");
		indexEnd = backgroundLine.indexOf(".jpg") + 4;
		backgroundUrl = backgroundLine.substring(indexStart, indexEnd);
		backgroundUrl = backgroundUrl.replace("\\", "");
		SecondUrl = backgroundUrl;
		return backgroundUrl;
	}

	/**
	 * Opens the page built from R.string.rating_market plus the package name; any failure, such as
	 * no app handling the intent, shows R.string.error.
	 */
	public void rate(View view) {
		try {
			Intent cafeIntent = new Intent();
			cafeIntent.setAction(Intent.ACTION_EDIT);
			cafeIntent
					.setData(Uri.parse(getResources().getString(
							R.string.rating_market)
							+ getPackageName()));
			startActivity(cafeIntent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.error,
					Toast.LENGTH_LONG).show();
		}
	}

	public void help(View view) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(android.R.drawable.ic_menu_help);
		dlg.setTitle(R.string.firstDialogTitle);
		dlg.setMessage(R.string.firstDialogMessage);
		dlg.setNeutralButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		dlg.create().show();

	}

	public void app(View view) {
		// Display is called on the AppList built in onCreate.
		applist.Display();
	}

	// decodes the "u"-separated hex code points into this.text
	private void text(String[][] text) {
		// Inner index j starts at 1 because the text before the first "u" is skipped. Example:
		// u0633*u0644 splits into "", "0633*", "0644", giving char 0x633, a space, char 0x644,
		// then the group's trailing space. parseInt throws on an empty chunk such as "*", and
		// getText's catch stops the decoding.
		for (int i = 0; i < text.length; i++) {
			for (int j = 1; j < text[i].length; j++) {
				if (text[i][j].contains("*")) {
					text[i][j] = text[i][j].replace("*", "");
					int num = Integer.parseInt(text[i][j], 16);
					this.text += (char) num;
					this.text += " ";
				} else {
					int num = Integer.parseInt(text[i][j], 16);
					this.text += (char) num;
				}
			}
			this.text += " ";
		}
		Log.i("log", "aaa = " + this.text);
	}

	@Override
	public void onBackPressed() {
		// Re-enables Adad and shows the splash before the default back handling finishes the
		// activity.
		Adad.setDisabled(false);
		splash.Display();
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Checked on every resume; from Honeycomb on, the thread pool lets it run beside other
		// tasks such as Wait rather than queue behind them on the serial executor.
		Adad_Visibelity adad =  new Adad_Visibelity();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			adad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			adad.execute();
		}
		super.onResume();
	}
	
	/**
	 * Asks Visiblity off the UI thread; a false answer disables Adad, a true one leaves the
	 * setting as it is.
	 */
	private class Adad_Visibelity extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Visiblity visiblity = new Visiblity();
			
			return visiblity.isAdadVisible(getApplicationContext());
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			if(!b){
				Adad.setDisabled(true);
			}
			super.onPostExecute(b);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item opens the same rating page as rate().
		if (id == R.id.action_settings) {
			try {
				Intent cafeIntent = new Intent();
				cafeIntent.setAction(Intent.ACTION_EDIT);
				cafeIntent.setData(Uri.parse(getResources().getString(
						R.string.rating_market)
						+ getPackageName()));
				startActivity(cafeIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.error,
						Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
