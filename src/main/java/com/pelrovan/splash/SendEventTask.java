/*
 * Posts one ad event off the UI thread. It gathers device, network, app and ad fields, then sends
 * them as form data to the view or click endpoint chosen by the activity's View_Click.
 * MainActivity creates a new task for each event. A failed send is reported through EventReporter
 * and closes the ad screen.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.ApiClient;
import com.pelrovan.com.pelrovan.gen.DeviceIdStore;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;
import com.pelrovan.com.pelrovan.gen.HttpVerb;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SendEventTask extends AsyncTask<Void, Void, Void> {
	    /**
	     * Source of the ids, identity, network label and View_Click, all read during
	     * doInBackground rather than at construction.
	     */
	    final MainActivity activity;
	    SendEventTask(MainActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    protected Void doInBackground(Void ... params) {
	    	ApiClient client = new ApiClient();
	        List<NameValuePair> postdata = new ArrayList<NameValuePair>();
	        List<NameValuePair> headers = new  ArrayList<NameValuePair>();
	        DeviceIdStore device_id = new DeviceIdStore(activity.getApplicationContext()); 
	        String token_id2 = device_id.getId();
	        String network = activity.get_network(activity.getApplicationContext());
	        TelephonyManager manager = (TelephonyManager) activity.getApplicationContext().getSystemService(Activity.TELEPHONY_SERVICE);
	        String carriername = manager.getNetworkOperatorName();
	        String manufacturer = Build.MANUFACTURER;
	        String model= Build.MODEL;
	        String device= Build.DEVICE; 
	        String product= Build.PRODUCT; 
	        String sizescreen= DeviceInfo.getScreenSize(activity);
	        String version1= DeviceInfo.getAppVersion(activity.getApplicationContext());
	        String sdkversion=Build.VERSION.SDK; 
	        String packagename= activity.getPackageName();
	        headers.add(new BasicNameValuePair("Accept", "application/json"));
	        
		        postdata.add(new BasicNameValuePair("phoneId1",activity.getId1()));    
		        postdata.add(new BasicNameValuePair("phoneId2",token_id2));
		        postdata.add(new BasicNameValuePair("packageName",packagename));
		        postdata.add(new BasicNameValuePair("adId",AdConfig.adId));
		        postdata.add(new BasicNameValuePair("ip",""));
		        postdata.add(new BasicNameValuePair("networkType",network));
		        postdata.add(new BasicNameValuePair("carrierName",carriername));
		        postdata.add(new BasicNameValuePair("manufacturer",manufacturer));
		        postdata.add(new BasicNameValuePair("model",model));
		        postdata.add(new BasicNameValuePair("device",device));
		        postdata.add(new BasicNameValuePair("product",product));
		        postdata.add(new BasicNameValuePair("Version",version1));
		        postdata.add(new BasicNameValuePair("sdkVersion",sdkversion));
		        // Location is sent as fixed values and ip as empty, so the payload carries no real
		        // position.
		        postdata.add(new BasicNameValuePair("latitude","1"));
		        postdata.add(new BasicNameValuePair("longitude","1"));
		        postdata.add(new BasicNameValuePair("token_identity",activity.identity));
		        postdata.add(new BasicNameValuePair("screenSize", sizescreen));
	       
	        try {
				// "View" posts to savi and "Click" to saci; any other value sends nothing and
				// returns normally.
				if(activity.View_Click=="View") client.send(HttpVerb.POST, "http://webservice.example/ads.svc/savi/", headers, postdata); 
				else if(activity.View_Click=="Click") client.send(HttpVerb.POST, "http://webservice.example/ads.svc/saci/", headers, postdata);
	        } catch (Exception e) { 
	        	//send reporterEvent
	            EventReporter reporter = new EventReporter(activity.getApplicationContext());
	            String [] reportParams = {"savi or saci web services" , e.toString(),"Splash"} ;
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportParams);
	            } else
	            	reporter.execute(reportParams);
	            // Any send failure closes the ad screen after the report is queued.
	            activity.finish();
				e.printStackTrace();
			}
	        // A Void task, so nothing is passed on to onPostExecute.
	        return null;
	    }
	}
