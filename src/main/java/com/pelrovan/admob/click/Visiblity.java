/*
 * Makes a single synchronous ad status request for the given app and maps the reply to a show or
 * hide answer. If the request throws, the exception goes to EventReporter and the default status
 * "0" is used.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AdClient;
import com.pelrovan.com.pelrovan.gen.EventReporter;

public class Visiblity {
    public  Boolean isAdadVisible(Context context) {
        AdClient adClient = new AdClient();
        String status = "0";
        try {
            status = adClient.getAdStatus(context.getPackageName());

        }catch (Exception r){
            EventReporter log = new EventReporter(context );
            String[] params = {"Checking Visibility For ADAD", r.toString(), "banner"};
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                log.execute(params);
        }

        // Unlike VisibilityCheckTask, "0" and "1" mean true here, while "2", "3" and any other
        // text mean false; a failed request keeps "0" and so returns true.
        if (status.equals("3") || status.equals("3\n")) return false;
        else  if (status.equals("2") || status.equals("2\n"))return false;
        else  if (status.equals("0") || status.equals("0\n"))return true;
        else if (status.equals("1") || status.equals("1\n"))return true;
        else return false;
    }
}
