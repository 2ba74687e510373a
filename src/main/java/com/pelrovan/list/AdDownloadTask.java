/*
 * Runs in the background to refresh a local ad cache: it empties the files/list_ad folder, then
 * repeatCount times posts device and app details to the ad service, saves the reply as xml<i>.xml,
 * has AdStore parse it into its static lists and downloads each listed image and icon beside it.
 * Failures are not rethrown; each is sent through an EventReporter with a step label and the ad
 * type, so one bad ad or pass does not stop the rest. The folder name must match the one AdStore
 * reads from.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.pelrovan.com.pelrovan.gen.ApiClient;
import com.pelrovan.com.pelrovan.gen.AdInfo;
import com.pelrovan.com.pelrovan.gen.DeviceIdStore;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;
import com.pelrovan.com.pelrovan.gen.HttpVerb;
import com.pelrovan.com.pelrovan.gen.MarketDetector;

public class AdDownloadTask  extends AsyncTask<Void, Void, Void>{

	protected Context context;
	/**
	 * Number of fetch, parse and download passes; zero or a negative value leaves only the cache
	 * clearing.
	 */
	protected int repeatCount = 0;
	// the folder under files/, the address of the ad XML and the ad type that error reports name
	protected String folder = "list_ad";
	protected String xmlUrl = "http://webservice.adnetwork.example/ads.svc/gali/";
	protected String adType = "AppList";
	public AdDownloadTask(Context context, int repeatCount) {
		this.context = context;
		this.repeatCount = repeatCount;
	}
	 
	
	/**
	 * Posts device, network, carrier and build details plus both identifier forms as form
	 * parameters, with a JSON Accept header, to xmlUrl, and writes the reply text to fileName in
	 * the ad folder. Latitude and longitude are sent as the fixed value 1, and adId and ip as
	 * empty strings.
	 */
	protected void fetchAdXml(String fileName) throws IOException {
		ApiClient client = new ApiClient();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

		DeviceIdStore ds = new DeviceIdStore(context);
		String deviceID = ds.getId();
		String networkType = getNetworkTypeName(context);
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = android.os.Build.DEVICE;      
		String productName= android.os.Build.PRODUCT;
		String screenSize = DeviceInfo.getScreenSize(context);
		String version  = DeviceInfo.getAppVersion(context);
		String sdkVersion = android.os.Build.VERSION.SDK;
		String packageName = context.getPackageName();
		
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		params.add(new BasicNameValuePair("phoneId1", getDeviceId()));
		params.add(new BasicNameValuePair("phoneId2", deviceID)); 
		params.add(new BasicNameValuePair("packageName", packageName));
		params.add(new BasicNameValuePair("adId", ""));
		params.add(new BasicNameValuePair("ip", ""));
		params.add(new BasicNameValuePair("networkType", networkType));
		params.add(new BasicNameValuePair("carrierName", carrierName));
		params.add(new BasicNameValuePair("manufacturer", manufacturer));
		params.add(new BasicNameValuePair("model", model));
		params.add(new BasicNameValuePair("device", deviceName));
		params.add(new BasicNameValuePair("product", productName));
		params.add(new BasicNameValuePair("Version", version));
		params.add(new BasicNameValuePair("sdkVersion", sdkVersion));
		params.add(new BasicNameValuePair("latitude", "1"));
		params.add(new BasicNameValuePair("longitude", "1"));
		params.add(new BasicNameValuePair("token_identity", AppList.identity));
		params.add(new BasicNameValuePair("screenSize", screenSize));
		
		
		MarketDetector md = new MarketDetector();
		params.add(new BasicNameValuePair("markets", md.getInstalledStores(context)));  
		params.add(new BasicNameValuePair("version", AdInfo.version));  

		String response = "";
		try{

			// The old file is deleted only after the send returns, so a failed send writes
			// nothing; since clearCache has already emptied the folder, the later parse of this
			// name then fails and is reported on its own.
			response = client.send(HttpVerb.POST, xmlUrl, headers, params);
			File tmp_file = new File(context.getFilesDir() + "/" + folder, fileName);
			tmp_file.delete();
			File file = new File(context.getFilesDir() + "/" + folder, fileName);
			FileOutputStream fos = new FileOutputStream(file);

			OutputStreamWriter myOutWriter =new OutputStreamWriter(fos);

			myOutWriter.write(response);

			myOutWriter.close();

			fos.close();
		}catch (Exception ex){
			EventReporter ev = new EventReporter(context);

			
			// From Honeycomb on, plain execute() runs tasks one at a time on a single background
			// thread, so a reporter started from inside this task would wait behind it; the thread
			// pool lets it run at once.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading xml", ex.toString(), adType);
			}else{
				ev.execute("downloading xml", ex.toString(), adType);
			}
			ex.printStackTrace();
		}

	}
	

	/**
	 * Copies the resource at url byte for byte into fileName in the ad folder, through a 10 KB
	 * buffered stream read 1 KB at a time. If opening the URL throws, the exception reaches the
	 * caller after the old file is already gone. The finally block closes both streams whether or
	 * not the copy finishes.
	 */
	protected void downloadFile(String url, String fileName) throws IOException {
		File dirtmp = new File(context.getFilesDir() + "/" + folder, fileName);
		dirtmp.delete();
		URL url1 = new URL(url);

		InputStream in = new BufferedInputStream(url1.openStream(), 10240);

		File file = new File(context.getFilesDir() + "/" + folder, fileName);
		FileOutputStream out = new FileOutputStream(file);

		byte data[] = new byte[1024];
		int count;
		try {
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);

			}
		} finally {
			out.close();
			in.close();
		}

	} 
	/**
	 * Maps the telephony network type constant to a short label; a type not among these cases
	 * yields the empty string, which is then sent as is.
	 */
	public String getNetworkTypeName(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = tm.getNetworkType();
		String temp = "";
		switch (networkType)
		{
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			temp = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			temp = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			temp = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			temp = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			temp = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			temp = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			temp = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			temp = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			temp = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			temp = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			temp = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			temp = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			temp = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			temp = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			temp = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			temp = "Unknown";
			break;
		}
		return temp;
	}	 
	 
	  /**
	   * Passes run in order for i from 0 to repeatCount - 1, and each keeps its own xml<i>.xml.
	   * Image and icon names use only the ad index, so a later pass overwrites the same indexes.
	   * For example, with 3 ads then 2, img0.jpg and img1.jpg come from pass two while img2.jpg
	   * stays from pass one.
	   */
	  @Override
	  protected Void doInBackground(Void... param) {
		  
		  this.clearCache();
		  
		  for(int i=0; i< repeatCount; i++){
			  try {

				  String xmlName = "xml" + i + ".xml";
				  
				  this.fetchAdXml(xmlName);
				  
				  // parseAdXml appends to the static lists, so without this clear a second pass's
				  // ads would follow the first's and index j would no longer match the files just
				  // written.
				  AdStore.clearLists();

				  AdStore.parseAdXml(xmlName);
				  
				  // adIds.size() bounds both loops. If a list is shorter after a partial parse,
				  // get(j) throws and is reported like any failed download.
				  for (int j=0; j< AdStore.adIds.size(); j++){
					  try {
						  this.downloadFile(AdStore.images.get(j), "img" + j + ".jpg");
					  } catch (Exception e) {
						  EventReporter ev = new EventReporter(context);

						  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							  ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), "AppList");
						  }else{
							  ev.execute("downloading Images process", e.toString(), "AppList");
						  }
						  e.printStackTrace();
					  }
				  }

				  for (int j=0; j< AdStore.adIds.size(); j++){
					  try {
						  this.downloadFile(AdStore.icons.get(j), "arrow" + j + ".png");
					  } catch (Exception e) {
						  EventReporter ev = new EventReporter(context);

						  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							  ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading Images process", e.toString(), "AppList");
						  }else{
							  ev.execute("downloading Images process", e.toString(), "AppList");
						  }
						  e.printStackTrace();
					  }
				  } 
			  } catch (IOException e) {
				  EventReporter ev = new EventReporter(context);

				  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					  ev.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "downloading process", e.toString(), "AppList");
				  }else{
					  ev.execute("downloading process", e.toString(), "AppList");
				  }
				  e.printStackTrace();
			  }

		  }
		  return null;
	  }
	  
	  /**
	   * Creates the ad folder if it is missing, then deletes each entry directly inside it.
	   * listFiles is not recursive and File.delete fails on a non-empty directory, so nested
	   * content would remain.
	   */
	  public void clearCache(){
		  File tmpcache = context.getFilesDir();
		  File dir = new File(tmpcache, folder);
		  if (!dir.exists()){
			  dir.mkdirs();
		  }
		  if (dir.isDirectory()){
			  for (File file: dir.listFiles()){
				  file.delete();
			  }
		  } 	
	  }
	  /**
	   * Builds a repeatable identifier: the high 64 bits are the int sum of the ANDROID_ID and
	   * manufacturer hashes, and the low 64 bits OR the product hash shifted up 32 bits with the
	   * model hash. A null ANDROID_ID becomes the text "null" through the concatenation, so a
	   * value is still produced.
	   */
	  public String getDeviceId() {
		    String android_id = "" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		    String model = Build.MODEL;
		    String manufacturer = Build.MANUFACTURER;
		    String product = Build.PRODUCT;
		    UUID deviceUuid = new UUID(android_id.hashCode() + manufacturer.hashCode(), ((long)product.hashCode() << 32) | model.hashCode());
		    return deviceUuid.toString();
		}
}
