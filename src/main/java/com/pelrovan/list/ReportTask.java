/*
 * Posts one view or click report for a single ad on a background thread, filled with device,
 * network and app details. The activity supplies the identifiers and the current View_Click mode,
 * and AdStore.adIds maps the index to the ad id. A failed send is handed to EventReporter in
 * another task and logged; it is not retried here.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.pelrovan.com.pelrovan.gen.ApiClient;
import com.pelrovan.com.pelrovan.gen.DeviceIdStore;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;
import com.pelrovan.com.pelrovan.gen.HttpVerb;

class ReportTask extends AsyncTask<Void, Void, Void>{

	/**
	 * Position in AdStore's lists; it must be below adIds.size() or the get call throws.
	 */
	private int adIndex;
	final MainActivity activity;
	

	
	
	public ReportTask(MainActivity activity,int adIndex ){
		this.activity=activity;
		this.adIndex=adIndex;
	}


protected Void sendTracking(Void... arg0) {
	
	
			ApiClient client = new ApiClient();
			String url="";
			ArrayList<NameValuePair> postParameters; 
			ArrayList<NameValuePair> headers; 
			postParameters=new ArrayList<NameValuePair>();
			headers=new ArrayList<NameValuePair>();
			DeviceIdStore newDeviceIdStore = new DeviceIdStore(activity.getApplicationContext());
			// A second device id from DeviceIdStore, sent alongside getId1's hash-based UUID,
			// which goes out as phoneId1.
			String phoneId2=newDeviceIdStore.getId();
			String NetworkType=activity.get_network(activity.getApplicationContext());
			String carrierName=((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
			String manufacturerName=Build.MANUFACTURER;
			String model=Build.MODEL;
			String device=Build.DEVICE;
			String product=Build.PRODUCT;
			String screenSize=DeviceInfo.getScreenSize(activity);
			String appVersion=DeviceInfo.getAppVersion(activity.getApplicationContext());
			String sdkVersion=Build.VERSION.SDK;
			String packageName=activity.getPackageName();
		    // This Accept header is the only header; the form fields are passed to ApiClient.send
		    // with the POST verb.
		    headers.add(new BasicNameValuePair("Accept", "application/json"));
			postParameters.add(new BasicNameValuePair("phoneId1",activity.getId1()));
			postParameters.add(new BasicNameValuePair("phoneId2",phoneId2));
			postParameters.add(new BasicNameValuePair("packageName",packageName));
			postParameters.add(new BasicNameValuePair("adId",AdStore.adIds.get(adIndex)));
			postParameters.add(new BasicNameValuePair("ip",""));
			postParameters.add(new BasicNameValuePair("networkType",NetworkType));
			postParameters.add(new BasicNameValuePair("carrierName",carrierName));
			postParameters.add(new BasicNameValuePair("manufacturer",manufacturerName));
			postParameters.add(new BasicNameValuePair("model",model));
			postParameters.add(new BasicNameValuePair("device",device));
			postParameters.add(new BasicNameValuePair("product",product));
			postParameters.add(new BasicNameValuePair("Version", appVersion));
			postParameters.add(new BasicNameValuePair("sdkVersion", sdkVersion));
			postParameters.add(new BasicNameValuePair("latitude","1"));
			postParameters.add(new BasicNameValuePair("longitude","1"));
			// token_identity comes from the launching intent's extra, so it is null when
			// MainActivity was started without one.
			postParameters.add(new BasicNameValuePair("token_identity", activity.identity));
			postParameters.add(new BasicNameValuePair("screenSize", screenSize)); 

	try {
		// The mode is read when this task runs, not when it was created. sendclickmessage sets it
		// before starting the task, so a click report goes to the second endpoint; any other value
		// sends nothing.
		if(activity.View_Click=="View"){
			url="http://webservice.ads-service.example/ads.svc/alavi/";
			client.send(HttpVerb.POST,url,headers,postParameters);
		}else if(activity.View_Click=="Click"){
			url="http://webservice.ads-service.example/ads.svc/alaci/";
			client.send(HttpVerb.POST,url,headers,postParameters);
		}
		
		
		
	} catch (Exception e) {
		EventReporter reporter=new EventReporter(activity.getApplicationContext());
		String[] reportParams={"alavi or alaci webservices",e.toString(),"AppList"};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,reportParams);
		} else {
			reporter.execute(reportParams);
		}
		e.printStackTrace();
	}
	
	
	return null;
}


/**
 * Runs sendTracking off the UI thread; nothing updates the UI afterwards.
 */
@Override
protected Void doInBackground(Void... arg0) {
	return sendTracking(arg0);
}
}
