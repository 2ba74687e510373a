/*
 * Reports an ad click on a background thread: it gathers device, network, carrier and app details
 * from the owning ClickView and posts them as form pairs to the ad web service.
 * HitTestTouchListener creates and starts one task for each qualifying tap, after it has written
 * the tapped ad's id into clickView.adId, which this task reads. Any exception from the request is
 * passed to an EventReporter rather than to the caller.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.ApiClient;
import com.pelrovan.com.pelrovan.gen.DeviceIdStore;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;
import com.pelrovan.com.pelrovan.gen.HttpVerb;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ClickReportTask extends AsyncTask<Void, Void, Void> {
    /**
     * The view that supplies the context, identifiers and ad fields for the report; the task also
     * replaces that view's client field.
     */
    final ClickView clickView;

    ClickReportTask(ClickView clickView) {
        super();
        this.clickView = clickView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each run stores a new ApiClient on the view, so every click replaces the client left by
        // the previous one.
        clickView.client = new ApiClient();
        List<NameValuePair> header = new ArrayList<NameValuePair>();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // id2 comes from DeviceIdStore, while phoneId1 below is derived by ClickView.getId1 from
        // the Android ID and build fields; both are sent.
        String id2 = new DeviceIdStore(clickView.getContext()).getId();
        String n = clickView.getNetworkTypeName(clickView.getContext());
        String c = ((android.telephony.TelephonyManager)clickView.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String m = android.os.Build.MANUFACTURER;
        String md = android.os.Build.MODEL;
        String dev = android.os.Build.DEVICE;
        String pr = android.os.Build.PRODUCT;
        String pv = DeviceInfo.getVersionName(clickView.getContext());
        String ss = DeviceInfo.getScreenSize(clickView.getContext());
        String sdk = android.os.Build.VERSION.SDK;
        String packagename = clickView.getContext().getPackageName();




        // Only the Accept header is set; the request data travels in the pairs list.
        header.add(new BasicNameValuePair("Accept", "application/json"));
        pairs.add(new BasicNameValuePair("phoneId1", clickView.getId1()));
        pairs.add(new BasicNameValuePair("phoneId2", id2));
        pairs.add(new BasicNameValuePair("packageName", packagename));
        pairs.add(new BasicNameValuePair("adId", clickView.adId));
        pairs.add(new BasicNameValuePair("ip", ""));
        pairs.add(new BasicNameValuePair("networkType", n));
        pairs.add(new BasicNameValuePair("carrierName", c));
        pairs.add(new BasicNameValuePair("manufacturer", m));
        pairs.add(new BasicNameValuePair("model", md));
        pairs.add(new BasicNameValuePair("device", dev));
        pairs.add(new BasicNameValuePair("product", pr));
        pairs.add(new BasicNameValuePair("Version", pv));
        pairs.add(new BasicNameValuePair("sdkVersion", sdk));

        pairs.add(new BasicNameValuePair("latitude", "1"));
        pairs.add(new BasicNameValuePair("longitude", "1"));
        // identity comes from the "identity" XML attribute read in ClickView.init, so it stays
        // null for a view built without attributes.
        pairs.add(new BasicNameValuePair("token_identity", clickView.identity));
        pairs.add(new BasicNameValuePair("screenSize", ss));


        try {
            clickView.client.send(HttpVerb.POST,  "http://webservice.adnetwork.example/ads.svc/pbaci/"  , header, pairs);
        } catch (Exception r) {
            // The failure goes to a separate EventReporter task tagged "banner". On Honeycomb and
            // later it runs on the thread pool, so it does not queue behind other AsyncTasks on
            // the default serial executor.
            EventReporter log = new EventReporter(clickView.getContext());
            String[] params1 = {"aci webservice", r.toString(), "banner"};
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
            else
                log.execute(params1);
            r.printStackTrace();
        }
        return null;
    }
}
