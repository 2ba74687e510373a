/*
 * Decides off the main thread whether the banner may be shown, and keeps polling until it may.
 * doInBackground asks AdClient for the app's status and maps it with isVisibleStatus. While the
 * answer is false and the task is not cancelled, it asks again every five seconds. onPostExecute
 * then either shows the view and loads the URL passed to execute, or hides it.
 */
package com.pelrovan.admob.click;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.pelrovan.com.pelrovan.gen.AdClient;
import com.pelrovan.com.pelrovan.gen.EventReporter;

class VisibilityCheckTask extends AsyncTask<String, Void, Boolean> {
    final ClickView clickView;

    VisibilityCheckTask(ClickView clickView) {
        super();
        this.clickView = clickView;


    }
/**
 * Set from the first execute parameter on the background thread and read in onPostExecute.
 */
String targetUrl="";
    /**
     * "1" and "2", with or without a trailing newline, mean show; "0", "3" and any other text mean
     * hide. For example, "2\n" gives true. A null status throws here, and the calling catch blocks
     * report it.
     */
    private Boolean isVisibleStatus(String status){
        if (status.equals("3") || status.equals("3\n")) return false;
        else  if (status.equals("2") || status.equals("2\n"))return true;
        else  if (status.equals("0") || status.equals("0\n"))return false;
        else if (status.equals("1") || status.equals("1\n"))return true;
        else return false;
    }
    @Override
    protected Boolean doInBackground(String... params) {
        Log.v("Banner","initAsynce, Do in background 1");
        targetUrl = params[0];
        String status ;
        Log.v("Banner","initAsynce, Do in background 1.2");
        AdClient adClient = new AdClient();
        Log.v("Banner","initAsynce, Do in background 1.3");
        Boolean v = false;
        Log.v("Banner","initAsynce, Do in background 2");
        try {
            status = adClient.getAdStatus(clickView.getContext().getPackageName());
            Log.v("Banner","initAsynce, Do in background 3");
            v = isVisibleStatus(status);
            Log.v("Banner", "initAsynce, Do in background 4");
        } catch (Exception r) {

            EventReporter log = new EventReporter(clickView.getContext());
            String[] params1 = {"le webservice", r.toString(), "banner"};

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
            else
                log.execute(params1);
            r.printStackTrace();
            Log.v("Banner","initAsynce, Do in background   oH! crashed");
        }
        // Poll the status every 5 seconds until the ad may be shown or the task is cancelled
        while (!v && !isCancelled()) {
            try {
                Log.v("Banner","initAsynce, Do in background5");
                // Sleep and fetch share one try block, so a failed request or an interrupted sleep
                // is reported and the loop checks isCancelled before trying again.
                Thread.sleep(5000);
                Log.v("Banner","initAsynce, Do in background6");
                v = isVisibleStatus(adClient.getAdStatus(clickView.getContext().getPackageName()));
            } catch (Exception r) {

                EventReporter log = new EventReporter(clickView.getContext());
                String[] params1 = {"gbm webservice or sleep thread", r.toString(), "banner"};

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params1);
                else
                    log.execute(params1);
            }
        }

        // The loop ends only when v is true or the task is cancelled; a cancelled AsyncTask sends
        // its result to onCancelled instead of onPostExecute.
        return v;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.v("Banner","initAsynce, onPostExecute");
        // Runs on the main thread, so it can change visibility and start the page load directly.
        if(aBoolean){clickView.setVisibility(View.VISIBLE);
            clickView.loadUrl(targetUrl);
        }
        else
            clickView.setVisibility(View.GONE);
        super.onPostExecute(aBoolean);
    }
}
