/*
 * Turns a finger lift on an ad link in the ClickView into a click report and an external action.
 * The link's extra text is split on semicolons. The fourth field becomes the view's adId before a
 * ClickReportTask starts, the second field selects the intent to launch, and the third field is
 * that intent's target. Touches that are not a lift on a text anchor, and links with fewer than
 * four fields, are left to the WebView.
 */
package com.pelrovan.admob.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * {@link View.OnTouchListener} that handles taps on ad links: it reports
 * the click and launches the intent matching the link's action.
 **/
class HitTestTouchListener implements View.OnTouchListener {

    final ClickView clickView;

    HitTestTouchListener(ClickView clickView) {
        super();
        this.clickView = clickView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP is handled; returning false for down and move events lets the WebView
        // still process them, for example to scroll.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        // SRC_ANCHOR_TYPE is reported for plain text links; image links report a different type
        // and are ignored here.
        if (result == null || result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE) return false;
        // For example, "x;call;12345;77" splits into four parts: action "call", target "12345" and
        // ad id "77".
        String[] urls = result.getExtra().split(";");
        // Link format: <prefix>;<action>;<target>;<adId>
        if (urls.length <= 3) return false;
        // adId must be set on the shared view before the report task starts, because the task
        // reads it from there.
        clickView.adId = urls[3];
        {
            // The click is reported for every qualifying tap, even when the action below is
            // unknown or no activity can handle it.
            ClickReportTask t = new ClickReportTask(clickView);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                t.execute();
        }


        try {
            // An action that matches no case launches nothing, but the tap is still consumed.
            switch (urls[1]) {
                case "view": {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(urls[2].trim()));
                    clickView.getContext().startActivity(i);
                    break;
                }
                case "call":
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // rather than placing the call.
                    i.setData(Uri.parse("tel:" + urls[2].trim()));
                    clickView.getContext().startActivity(i);
                    break;
                case "sms":
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the SMS composer addressed to the target, with a fixed message body
                    // followed by the ad id.
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", urls[2].trim());
                    smsIntent.putExtra("sms_body", "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a  " +
                            clickView.adId);
                    clickView.getContext().startActivity(smsIntent);
                    break;
                case "email":
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{urls[2].trim()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a  " +
                            clickView.adId);
                    intent.putExtra(Intent.EXTRA_TEXT, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631");
                    // The chooser lets the user pick a mail app; the link target becomes the
                    // recipient.
                    clickView.getContext().startActivity(Intent.createChooser(intent, "Send Email"));
                    break;
                case "edit":
                    Intent edit = new Intent(Intent.ACTION_EDIT);
                    edit.setData(Uri.parse(urls[2].trim()));
                    clickView.getContext().startActivity(edit);
                    break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returning true consumes the ACTION_UP, so the WebView does not follow the link itself.
        return true;
    }
}
