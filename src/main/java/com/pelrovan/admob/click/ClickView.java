/*
 * A hidden banner WebView that asks the ad service whether ads may be shown and loads the ad page
 * only after it gets a yes. init builds an ad-page query string from network, carrier, build and
 * identifier values, hides the view and starts a VisibilityCheckTask. That task polls the status
 * and, once showing is allowed, makes the view visible and loads the URL. ClickWebViewClient
 * tracks page loads through pageLoadSucceeded and visibility, and taps go to HitTestTouchListener,
 * which reports clicks with ClickReportTask. Detaching cancels the polling, and JavaScript is off
 * whenever the window is not visible.
 */
package com.pelrovan.admob.click;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrovan.com.pelrovan.gen.AdInfo;
import com.pelrovan.com.pelrovan.gen.ApiClient;
import com.pelrovan.com.pelrovan.gen.DeviceIdStore;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;
import com.pelrovan.com.pelrovan.gen.MarketDetector;

import java.util.UUID;

public class ClickView extends WebView {
	 /**
	  * Written by HitTestTouchListener from the tapped link before each click report; it is null
	  * until the first qualifying tap.
	  */
	 public String adId;
	/**
	 * Assigned by ClickReportTask on each run; this class never assigns it.
	 */
	ApiClient client;
	/**
	 * Only the three-argument constructor assigns this field; in every other constructor it stays
	 * null, and the class's own methods use getContext() instead.
	 */
	Context context;
	/**
	 * Whether the current page of this view loaded without error.
	 * It is initially true, is reset to true by the ClickWebViewClient
	 * when a page starts loading, and set to false on a load error.
	 */
	boolean pageLoadSucceeded = true;
	static int loadCount = 0;
    /**
     * Value of the unprefixed "identity" layout attribute, or null when the view was created
     * without attributes; it is sent as the token in both the ad URL and the click report.
     */
    public String identity;

    private Handler handler;
    /**
     * Created in init and cancelled in onDetachedFromWindow, so each constructor must call init
     * before the view can be detached.
     */
    private VisibilityCheckTask visibilityCheck;
	/**
	 * Construct a new ClickView.
	 *
	 * @param context The context to use.
	 */
	public ClickView(Context context)
	{
		// Passing null attributes means identity stays null for views created in code.
		super(context);
		init(context, null);
	}

	/**
	 * Construct a new ClickView, hide it and start loading a placeholder page.
	 *
	 * @param context The context to use for the view (usually an activity).
	 * @param attrs Attributes to apply to the view.
	 */
	public ClickView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.context = context;
		
		this.setVisibility(View.GONE);
		
		init(context, attrs);
		this.loadUrl("http://google.com");
	}

	/**
	 * Construct a new ClickView.
	 *
	 * @param context The context to use.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ClickView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);

		init(context, attrs);
	}

	/**
	 * Construct a new ClickView.
	 *
	 * @param context The context to use for the view (usually an activity).
	 * @param attrs Attributes to apply to the view.
	 */
	public ClickView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		init(context, attrs);
	}

	/**
	 * Construct a new ClickView.
	 *
	 * @param context The context to use for the view (usually an activity).
	 * @param attrs Attributes to apply to the view.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ClickView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
	{
		super(context, attrs, defStyle, privateBrowsing);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{		
		if (attrs != null)
		{
			// A null namespace makes the lookup match an attribute written as identity="..." with
			// no prefix.
			identity = attrs.getAttributeValue(null, "identity");
		}

		// Disable cache
		super.clearCache(true);


		// Custom WebViewClient keeps navigation inside this view
		//  and hides the view on load errors
		this.setWebViewClient(new ClickWebViewClient(this));

		// Disable focus and native scrollbars
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		// Together with clearCache above, LOAD_NO_CACHE makes every page load fetch from the
		// network.
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		this.getSettings().setJavaScriptEnabled(true);


		handler = new Handler();

        String n = getNetworkTypeName(this.getContext());
        String c = ((android.telephony.TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String m = android.os.Build.MANUFACTURER;
        String md = android.os.Build.MODEL;
        String dev = android.os.Build.DEVICE;
        String pr = android.os.Build.PRODUCT;
        String sdk = android.os.Build.VERSION.SDK;
        String packagename = getContext().getPackageName();


        // Integer.valueOf parses the string SDK field; for example "11" is below HONEYCOMB_MR1
        // (12) and hides the view, as does exactly 13 (HONEYCOMB_MR2).
        if(Integer.valueOf(sdk) < Build.VERSION_CODES.HONEYCOMB_MR1||Integer.valueOf(sdk) == Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            this.setVisibility(INVISIBLE);
        }

        String id2 = new DeviceIdStore(getContext()).getId();

        String pv = DeviceInfo.getVersionName(getContext());
        String ss = DeviceInfo.getScreenSize(getContext());
        String markets = new MarketDetector().getInstalledStores(getContext());

        // Text fields are percent-encoded with Uri.encode, while sdk, packagename, pid1 and pid2
        // are appended as they are; the id parameter is always empty.
        String finalUrl = "http://webservice.adnetwork.example/ad.aspx?n=" + Uri.encode(n) + "&c=" + Uri.encode(c) + "&m=" + Uri.encode(m) + "&md=" + Uri.encode(md) + "&pv=" + Uri.encode(pv) + "&sdk=" + sdk + "&token=" + Uri.encode(identity) + "&pn=" + packagename + "&id=" + "" + "&dev=" + Uri.encode(dev) + "&pr=" +  Uri.encode(pr) + "&pid1=" + getId1() + "&pid2=" + id2 + "&ss=" + Uri.encode(ss) + "&markets=" + Uri.encode(markets) + "&version=" + AdInfo.version ;

        this.setVisibility(INVISIBLE);

        Log.v("Banner","initAsynce, call 1");
        // The task receives finalUrl as its only parameter and loads it into this view only after
        // the service reports that the ad may be shown.
        visibilityCheck = new VisibilityCheckTask(this);

        this.setVisibility(GONE);

        Log.v("Banner","initAsynce, call 2");

        // From Honeycomb on, AsyncTasks run one at a time by default, so the long polling task
        // goes to the thread pool and does not hold up click reports and error reports.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            visibilityCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalUrl);
        else
            visibilityCheck.execute(finalUrl);


        Log.v("Banner","initAsynce, call 3");
        // Touches go to HitTestTouchListener, which reports ad clicks and launches the link's
        // target.
        this.setOnTouchListener(new HitTestTouchListener(this));

	}
    /**
     * Maps the TelephonyManager network type code to a display name; a code with no case here,
     * such as NETWORK_TYPE_GSM, returns the empty string.
     */
    public String getNetworkTypeName(Context context) {
        String type = "";
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = "Unknown";
                break;
        }
        return type;
    }

    public String getId1(){
        final String androidId;
        // Prefixing "" turns a null ANDROID_ID into the text "null", so the hashCode call below
        // cannot throw.
        androidId = "" + android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        String product = android.os.Build.PRODUCT;
        // The high 64 bits are the sum of the ANDROID_ID and manufacturer hashes; the low 64 bits
        // combine the product hash, shifted into the upper half, with the model hash. The same
        // device values always give the same UUID string.
        UUID deviceUuid = new UUID(
                androidId.hashCode()+manufacturer.hashCode(), ((long)product.hashCode() << 32) | model.hashCode());
        return deviceUuid.toString();
    }
    @Override
    protected void onAttachedToWindow(){
        try {
            super.onAttachedToWindow();
            // If the view has no layout params yet, localParams is null, and the resulting
            // exception lands in the catch below, which registers a ClickViewLayoutListener.
            ViewGroup.LayoutParams localParams = getLayoutParams();

            float density = getContext().getResources().getDisplayMetrics().density;

            // Fixes the banner at 320 x 48 dp; for example, density 2.0 gives 640 x 96 pixels.
            localParams.width = (int)(320.0F * density);
            localParams.height = (int)(48.0F * density);
            setMeasuredDimension(localParams.width, localParams.height);
            setLayoutParams(localParams);


        }catch (Exception r)
        {
            EventReporter log = new EventReporter(getContext());
            String[] params = {" onAttachedToWindow", r.toString(), "banner"};
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                log.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                log.execute(params);
            Log.e("Click Client", "Error while calling onAttachedToWindow()", r);
            getViewTreeObserver().addOnGlobalLayoutListener(new ClickViewLayoutListener(this));
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the status polling of a view that has left its screen
        visibilityCheck.cancel(false);
        // Cancelling with false does not interrupt a running request or sleep, so the poll loop
        // stops at its next isCancelled check.
        super.onDetachedFromWindow();
    }

    @Override
    @Deprecated
    public void onChildViewAdded(View parent, View child){
        super.onChildViewAdded(parent, child);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        // Disable JavaScript while the view is not visible, and enable it again when it is
        if  (visibility != VISIBLE) {

            getSettings().setJavaScriptEnabled(false);
            super.getSettings().setJavaScriptEnabled(false);

        } else {
            getSettings().setJavaScriptEnabled(true);
        }
    }
}
