/*
 * Shows one full-screen ad from the file names and identity in its intent. It loads the ad's
 * settings into AdConfig, decodes the saved image and builds the whole layout in code. A view
 * event goes out through SendEventTask once the image decodes, and a click event whenever the user
 * acts; that task reads View_Click and identity from this activity and calls getId1 and
 * get_network. AdConfig.adType picks an image or a web view. AdConfig.imageClick picks either a
 * close button with a tappable image, or a no and yes pair. Any exception while building reports
 * an error event and closes the screen.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.AdInfo;
import com.pelrovan.com.pelrovan.gen.EventReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class MainActivity extends Activity {
	 
	    /**
	     * Inner layout that holds the ad content and controls; it fills the width and is centred
	     * vertically in scrollView.
	     */
	    RelativeLayout relative;
	    /**
	     * Full-screen black root handed to setContentView.
	     */
	    RelativeLayout scrollView;
	    String xml_name="";
	    String img_name="";
	    /**
	     * Token from the launching intent; SendEventTask posts it as token_identity.
	     */
	    String identity = "";
	    /**
	     * Either "View" or "Click"; set just before each SendEventTask starts and read by that
	     * task when its background work runs, to choose which endpoint gets the event.
	     */
	    String View_Click = "View";
	 
	    /**
	     * Judges the image dark from one pixel 10 px in from the bottom-right corner, weighting
	     * the 0–255 channels by the 0.299/0.587/0.114 luma factors. The bitmap must be wider and
	     * taller than 10 px or getPixel throws, which onCreate's catch turns into an error report
	     * and finish.
	     */
	    private Boolean Dark(Bitmap p) {
	        double result = 0;
	        int pixel = p.getPixel(p.getWidth()-10, p.getHeight()-10);
	        double red = Color.red(pixel) * 0.299;
	        double green = Color.green(pixel) * 0.587;
	        double blue = Color.blue(pixel) * 0.114;
	        result = red + green + blue;
	        // Threshold on the weighted sum: pure white gives 255 (not dark, so black text), while
	        // mid grey 128,128,128 gives 128 (dark, so light text).
	        if (result < 150) {
	            return true;
	        } else
	            return false;
	    }
	 
	    /**
	     * Opens AdInfo.providerUrl in a viewer only when AdConfig.hasProvider is set; otherwise
	     * the tap on the provider text does nothing.
	     */
	    final void goToVisitsaz() {
	        // Starting the intent with the url of the ad provider
	        Intent intentForUrl = new Intent(Intent.ACTION_VIEW);
	        intentForUrl.setData(Uri.parse(AdInfo.providerUrl));
	 
	        if (AdConfig.hasProvider)
	            startActivity(intentForUrl);
	    } 
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // These extras are set by Splash.Display; the image name is resolved against the app's
	        // files directory below.
	        img_name = getIntent().getStringExtra("img_name"); 
	        xml_name = getIntent().getStringExtra("xml_name"); 
	        identity = getIntent().getStringExtra("identity"); 
	        AdConfig.reset(); 
	        AdConfig.parseXml(xml_name);
	        File file = getFilesDir(); 
	        File img = new File(file, img_name); 
	        try {
	            // The file must decode as a bitmap for every ad type, since its size sets the
	            // orientation; a null decode fails at getHeight and goes to the catch.
	            FileInputStream fIn = new FileInputStream(img);
	            // decode the ad image at half size
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            int scale = 2;
	            // Sample size 2 halves each side: a 1080x1920 file decodes as 540x960.
	            options.inSampleSize = scale; 
	            options.inJustDecodeBounds = false;
	            Bitmap bitmap = BitmapFactory.decodeStream(fIn, null, options); 
	            fIn.close();
	         // get obtained photo size
	            int iImageHeight = bitmap.getHeight();
	            int iImageWidth = bitmap.getWidth();
	 
	            //send display message
	            senddisplaymessage();
	            
	        	final int screenWidth = getResources().getDisplayMetrics().widthPixels;
	        	final int screenHeight = getResources().getDisplayMetrics().heightPixels; 
	          
	        	// Image shape picks the orientation: a square or taller image locks portrait, a
	        	// wider one landscape.
	        	if(iImageHeight >= iImageWidth)    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    		else setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
	        	// Shorter screen side, used to size the bottom-left tap area; a 720x1280 screen
	        	// gives 720.
	        	int minimumWidth;
	        	if (screenHeight > screenWidth) {
	        		minimumWidth = screenWidth;  
	        	} else
	        		minimumWidth = screenHeight; 
	        	scrollView = new  RelativeLayout(getApplicationContext());
	            scrollView.setBackgroundColor(Color.parseColor("#000000")); 
	            RelativeLayout.LayoutParams spv = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);   
	            
	            RelativeLayout.LayoutParams rv = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	            rv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	 
	            relative = new RelativeLayout(getApplicationContext()); 
	            // Shared by the image view and the web view, so either one is sized to the full
	            // screen and centred.
	            RelativeLayout.LayoutParams iv = new  RelativeLayout.LayoutParams(screenWidth,screenHeight); 
	            iv.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
	 
	            ImageView imageView =new ImageView(getApplicationContext());
	            
	            relative.setLayoutParams(rv);
	            imageView.setLayoutParams(iv);
	            imageView.setImageBitmap(bitmap); 
	            TextView textView = new  TextView(getApplicationContext());
	            RelativeLayout.LayoutParams tv = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
	            tv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            tv.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	            tv.setMargins(20, 0, 0, 20);
	            textView.setLayoutParams(tv);
	            textView.setText(AdInfo.providerText); 
	            
	            // Light text on dark images and black text on light ones keeps the provider text
	            // readable against the corner it sits on.
	            if(Dark(bitmap))textView.setTextColor(Color.parseColor("#eaebd9"));
	            else textView.setTextColor(Color.parseColor("#000000"));
	            
	            View view = new View(getApplicationContext());
	            // Invisible tap area over the bottom-left corner: with minimumWidth 720 it is
	            // 180x102 px (720/4 and 720/7 in integer division). A tap on it only sends a click
	            // event.
	            RelativeLayout.LayoutParams vv = new  RelativeLayout.LayoutParams(minimumWidth/4 ,minimumWidth/7); 
	            vv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            vv.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	            view.setLayoutParams(vv); 
	            
	            WebView wv = new WebView(getApplicationContext());
	            wv.setLayoutParams(iv);  
	                   	    
	            // This one drawable instance becomes the background of all three buttons.
	            GradientDrawable gd1 = new GradientDrawable();
	            gd1.setColor(0xffeaebd9); // Changes this drawable to use a single color instead of a gradient
	            gd1.setCornerRadius(5);
	            gd1.setStroke(1, Color.BLACK);   
	            
	            LinearLayout lyButtons = new LinearLayout(getApplicationContext());
	            RelativeLayout.LayoutParams lyButtonsparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	            lyButtons.setGravity(Gravity.CENTER);   
	            lyButtons.setPadding(0, 5, 0, 30);
	            lyButtons.setOrientation(LinearLayout.HORIZONTAL); 
	            lyButtonsparams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE); 
	            lyButtonsparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);  
	            lyButtons.setLayoutParams(lyButtonsparams); 
	         // set spliter ////////////////  
	            View splitter = new View(getApplicationContext());  
	            // Fixed 30x30 px gap between the no and yes buttons.
	            RelativeLayout.LayoutParams sp = new  RelativeLayout.LayoutParams(30,30);
	            sp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE); 
	            sp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE); 
	            splitter.setLayoutParams(sp); 
	            
	         // Set another button
	            Button btn2 = new Button(getApplicationContext());
	            RelativeLayout.LayoutParams button2 = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT); 
	            button2.setMargins(5, 5, 10, 10);
	            button2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            btn2.setBackgroundDrawable(gd1);
	            btn2.setTextColor(Color.parseColor("#000000"));
	            btn2.setText(AdConfig.yesButton);
	            btn2.setLayoutParams(button2);
	            btn2.setGravity(Gravity.CENTER);
	            
	            Button btn1 = new Button(getApplicationContext());
	            RelativeLayout.LayoutParams button1 = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT); 
	            button1.setMargins(10, 5, 5, 10);
	            button1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
	            btn1.setBackgroundDrawable(gd1);
	            btn1.setTextColor(Color.parseColor("#000000"));
	            btn1.setText(AdConfig.noButton);
	            btn1.setLayoutParams(button1);
	            btn1.setGravity(Gravity.CENTER);
	            
	            // Close button pinned to the top-right corner; it is added only when imageClick is
	            // set.
	            Button btn3 = new Button(getApplicationContext());
	            RelativeLayout.LayoutParams button3 = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT); 
	            button3.setMargins(10, 5, 5, 10);
	            button3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
	            button3.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
	            btn3.setBackgroundDrawable(gd1);
	            btn3.setTextColor(Color.parseColor("#000000"));
	            btn3.setText("X");
	            btn3.setLayoutParams(button3);
	            btn3.setGravity(Gravity.CENTER);
	 
	            // Anything other than "image" loads the same downloaded file from local storage in
	            // a web view, and the provider text and tap area are then left out.
	            if("image".equals(AdConfig.adType))
	            {
	                relative.addView(imageView);
	                relative.addView(view); 	    
	                relative.addView(textView);
	            }
	            else
	            {
	            	// an ad that is not a plain image shows its downloaded file in the web view
	            	wv.loadUrl(Uri.fromFile(img).toString());
	            	relative.addView(wv);
	            }
	            // With imageClick set, the ad has just the close button and a tappable image; for
	            // a web ad the image view is never added, so only the close button responds.
	            if(AdConfig.imageClick)
	            {
	                relative.addView(btn3);
	                
	                scrollView.addView(relative);
	        	    setContentView(scrollView);
	                btn3.setOnClickListener(new OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    { 
	                    	finish();
	                    }
	                });
	                // Tapping the image sends a click event and then acts on the ad's configured
	                // intent.
	                imageView.setOnClickListener(new OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    { 
	                    	start_intent();
	                    }
	                });
	            }
	            else
	            {
	                // Row order is no, gap, yes, centred along the bottom edge.
	                lyButtons.addView(btn1); 
	                lyButtons.addView(splitter); 
	                lyButtons.addView(btn2); 
	                relative.addView(lyButtons);
	                
	                scrollView.addView(relative);
	        	    setContentView(scrollView);
	                btn1.setOnClickListener(new OnClickListener()                {
	                    @Override
	                    public void onClick(View v)
	                    { 
	                    	finish();
	                    }
	                });
	                btn2.setOnClickListener(new OnClickListener()                {
	                    @Override
	                    public void onClick(View v)
	                    { 
	                    	start_intent();
	                    }
	                });
	                // A tap on the text itself reaches textView, which is added after the tap area
	                // and so drawn above it; a tap elsewhere in that area reaches view and only
	                // sends a click.
	                textView.setOnClickListener(new OnClickListener()                {
	    	                    @Override
	    	                    public void onClick(View v)
	    	                    { 
	    	                    	goToVisitsaz();
	    	                    }
	    	                });
	                view.setOnClickListener(new OnClickListener()                {
	    	                    @Override
	    	                    public void onClick(View v)
	    	                    { 
	    	                    	sendclickmessage();
	    	                    }
	    	                });
	                
	            }
	        } catch (Exception e){
	        	//send reporterEvent
	            EventReporter reporter = new EventReporter(getApplicationContext());
	            // Report arguments are the event kind, the exception text and this screen's label;
	            // the report is skipped when AdConfig.noAd is set, but the screen closes either
	            // way.
	            String [] params = {"display" , e.toString(), "Splash"} ;
	            if(!AdConfig.noAd){
		            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the pool
		            // executor lets the report run alongside other tasks.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            	reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		            } else
		            	reporter.execute(params);
	            }
	            finish();
	        	e.printStackTrace();
	        } 
	    }
	    /**
	     * The back key is ignored; the screen closes through finish calls such as those in the
	     * button listeners, start_intent or the error paths.
	     */
	    @Override
	    public void onBackPressed() { 
	    }
	    /**
	     * Sends a click event, then launches whatever AdConfig.intentType names, with
	     * AdConfig.intent as its target, and closes the screen. An unknown type launches nothing
	     * but still closes. A missing handler is caught and printed, and the screen still closes.
	     */
	    final void start_intent(){
	    	
	    	sendclickmessage();
	        try {
		        switch (AdConfig.intentType) {
	            case "view":
	                Intent in = new Intent(Intent.ACTION_VIEW);
	                in.setData(Uri.parse(AdConfig.intent));
	                if(AdConfig.intent!="") startActivity(in);
	                else return;
	                break;
	            case "call":
	                Intent ca = new Intent(Intent.ACTION_VIEW);
	                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
	                // than placing the call.
	                ca.setData(Uri.parse("tel:"+AdConfig.intent));
	                startActivity(ca);
	                break;
	            case "sms":
	                Intent sm = new Intent(Intent.ACTION_VIEW);
	                // The recipient and body go in as extras; the body is a fixed Persian text
	                // followed by the ad id.
	                sm.setType("vnd.android-dir/mms-sms");
	                sm.putExtra("address", AdConfig.intent);
	                sm.putExtra("sms_body","درخواست اطلاعات بیشتر برای تبلیغ  " +AdConfig.adId);
	                startActivity(sm);
	                break;
	            case "email":
	                Intent ei = new Intent(Intent.ACTION_SEND);
	                ei.setType("text/html");
	                ei.putExtra(Intent.EXTRA_EMAIL, new String[]{AdConfig.intent});
	                ei.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  " +AdConfig.adId);
	                ei.putExtra(Intent.EXTRA_TEXT, "درخواست اطلاعات بیشتر");                                               
	                // Wrapped in a chooser so the user picks the mail app; EXTRA_EMAIL takes an
	                // array, here holding one address.
	                startActivity(Intent.createChooser(ei, "Send Email"));
	                break;
	            case "edit":
	                Intent ei1 = new Intent(Intent.ACTION_EDIT);
	                ei1.setData(Uri.parse(AdConfig.intent));
	                if(AdConfig.intent!="")startActivity(ei1);
	                else return;
	                break;
		        }
	        } catch (ActivityNotFoundException e) {
	        	e.printStackTrace();
	        }
	        finish();
        }
	    
		/**
		 * Marks the next event as a click and starts a new SendEventTask, on the pool executor
		 * from Honeycomb on.
		 */
		private void sendclickmessage() { 
			View_Click = "Click";
              SendEventTask mTask = new SendEventTask(this);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                  mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              } else
                  mTask.execute();             
			
          } 
 
		
		   /**
		    * Same as sendclickmessage but marks the event as a view; onCreate calls it once for
		    * each ad shown.
		    */
		   private void senddisplaymessage(){
			   View_Click = "View";
	           SendEventTask mTask = new SendEventTask(this);
	           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	           	mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	           } else
	           	mTask.execute();	
		   }
		   
		   
		//get mobile id
		 public String getId1 () {
		  	 
		    	// Concatenating with "" turns a null ANDROID_ID into the text "null" instead of
		    	// throwing on hashCode.
		    	String androidId = "" + 
		    		     android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), 
		    		     android.provider.Settings.Secure.ANDROID_ID); 
		    	// The high 64 bits are the int sum of the ANDROID_ID and manufacturer hashes,
		    	// wrapping on overflow and then sign-extended. The low 64 bits put the product
		    	// hash in the upper half and OR the model hash into the lower half. A negative
		    	// model hash sign-extends, which sets the whole upper half to ones. The same
		    	// device inputs always give the same string.
		    	return new UUID(androidId.hashCode() + Build.MANUFACTURER.hashCode(),
		    	          ((long)Build.PRODUCT.hashCode() << 32) | Build.MODEL.hashCode()).toString();
		    }
		
		 
		 /**
		  * Maps the telephony network type to a short label for the event payload; any type not
		  * listed here returns an empty string.
		  */
		 public String get_network(Context context){
				String result = "";
		  		TelephonyManager teleManager =  (TelephonyManager)context.getSystemService(Activity.TELEPHONY_SERVICE);
		  		int networkType = teleManager.getNetworkType();
		  		 switch (networkType) {
		  		 case TelephonyManager.NETWORK_TYPE_1xRTT: result = "1xRTT"; break; 
		         case TelephonyManager.NETWORK_TYPE_CDMA: result = "CDMA"; break; 
		         case TelephonyManager.NETWORK_TYPE_EDGE: result = "EDGE"; break; 
		         case TelephonyManager.NETWORK_TYPE_EHRPD: result = "eHRPD"; break; 
		         case TelephonyManager.NETWORK_TYPE_EVDO_0: result = "EVDO rev. 0"; break; 
		         case TelephonyManager.NETWORK_TYPE_EVDO_A: result = "EVDO rev. A"; break; 
		         case TelephonyManager.NETWORK_TYPE_EVDO_B: result = "EVDO rev. B"; break; 
		         case TelephonyManager.NETWORK_TYPE_GPRS: result = "GPRS"; break; 
		         case TelephonyManager.NETWORK_TYPE_HSDPA: result = "HSDPA"; break; 
		         case TelephonyManager.NETWORK_TYPE_HSPA: result = "HSPA"; break; 
		         case TelephonyManager.NETWORK_TYPE_HSPAP: result = "HSPA+"; break; 
		         case TelephonyManager.NETWORK_TYPE_HSUPA: result = "HSUPA"; break; 
		         case TelephonyManager.NETWORK_TYPE_IDEN: result = "iDen"; break; 
		         case TelephonyManager.NETWORK_TYPE_LTE: result = "LTE"; break; 
		         case TelephonyManager.NETWORK_TYPE_UMTS: result = "UMTS"; break;
		         case TelephonyManager.NETWORK_TYPE_UNKNOWN: result = "Unknown"; break;
		         }
		  		return result;
		 } 
}
