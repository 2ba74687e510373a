/*
 * Posts one usage event to a fixed endpoint off the main thread. Calling execute with three
 * strings passes them through doInBackground as a String array to sendReport. The report carries
 * two device identifiers, the package name, the app version, the SDK level and the three strings.
 * The response is ignored and errors are only printed.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventReporter extends AsyncTask {
    private Context context;

    public EventReporter(Context context){
        this.context = context;
    }
    public String getDeviceUuid() {

        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // High 64 bits come from the sum of the ANDROID_ID and manufacturer hashes; low bits
        // combine the product hash shifted up 32 with the model hash. Prefixing "" turns a null
        // ANDROID_ID into "null" before hashing.
        return new UUID(("" + m_szAndroidID).hashCode() + Build.MANUFACTURER.hashCode(), ((long) Build.PRODUCT.hashCode() << 32) | Build.MODEL.hashCode()).toString();
         }
    /**
     * values must hold at least three entries, used as source, details and adType, or indexing
     * throws.
     */
    protected Void sendReport(String... values) {
        ApiClient client = new ApiClient();
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        DeviceIdStore idStore = new DeviceIdStore(context);
        String deviceId2 = idStore.getId();
        String apiLevel = Build.VERSION.SDK;
        String apiVersion = DeviceInfo.getAppVersion(context);
        String packageName = context.getPackageName();

        headers.add(new BasicNameValuePair("Accept", "application/json"));
        postParameters.add(new BasicNameValuePair("phoneId1", getDeviceUuid()));
        postParameters.add(new BasicNameValuePair("phoneId2", deviceId2));
        postParameters.add(new BasicNameValuePair("packageName", packageName));
        postParameters.add(new BasicNameValuePair("Version", apiVersion));
        postParameters.add(new BasicNameValuePair("sdkVersion", apiLevel));
        postParameters.add(new BasicNameValuePair("source", values[0]));
        postParameters.add(new BasicNameValuePair("details", values[1]));
        postParameters.add(new BasicNameValuePair("adType", values[2]));

        try {
            client.send(HttpVerb.POST, "http://webservice.ads.example/ads.svc/le/", headers, postParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String.
        String[] value = Arrays.copyOf(params, params.length, String[].class);
        return sendReport(value);
    }
}
