/*
 * Shows the ad list screen and sends tracking reports for it. onCreate builds the whole view tree
 * in code from AdStore's static lists. When titles are present it reports a view for every ad and
 * shows the list plus the provider link; otherwise it shows a message that reloads when tapped.
 * Row taps reach start_intent, which reports a click and opens the ad's target according to its
 * type. getId1 and get_network supply device fields that ReportTask reads.
 */
package com.pelrovan.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

import com.pelrovan.com.pelrovan.gen.AdInfo;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Taken from the launching intent's extra and sent by ReportTask as token_identity; it is null
	 * when the extra is absent.
	 */
	String identity = "";
	/**
	 * Each ReportTask reads this mode when it runs to choose the view or click endpoint; only the
	 * two report methods set it.
	 */
	String View_Click = "View";

	/**
	 * The browser intent is built every time but started only when AdStore says a provider exists.
	 */
	final void goToVisitsaz() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdInfo.providerLink));
		if (AdStore.hasProvider)
			startActivity(browserIntent);

	}

	private void sendclickmessage(int index) {
		View_Click = "Click";		
		ReportTask task=new ReportTask(MainActivity.this,index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}	
	}

	/**
	 * Starts one concurrent report per ad id, so three ads mean three posts, all in view mode.
	 */
	private void senddisplayallmessage() {
		View_Click = "View";
		for(int i=0; i<AdStore.adIds.size(); i++)
		{
			
			ReportTask task = new ReportTask(MainActivity.this,i);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}	

		}
		
		
		
	}
	
	/**
	 * select_num indexes intentTypes, intents and adIds in parallel. A type that matches no case
	 * opens nothing, but the click has already been reported.
	 */
	final void start_intent(int select_num) {
		sendclickmessage(select_num);
	
		try {
			switch (AdStore.intentTypes.get(select_num)) {
			case "view":
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdStore.intents.get(select_num)));
				startActivity(browserIntent);
				break;
			case "edit":
				Intent edit = new Intent(Intent.ACTION_EDIT);
				edit.setData(Uri.parse(AdStore.intents.get(select_num)));
				// An empty target skips launching the edit intent.
				if (!"".equals(AdStore.intents.get(select_num)))
					startActivity(edit);
				break;
			case "call":
				Intent tel = new Intent(Intent.ACTION_VIEW);
				// A target such as 123 becomes the URI tel:123.
				tel.setData(Uri.parse("tel:"+ AdStore.intents.get(select_num)));
				startActivity(tel);
				break;
			case "sms":
				Intent sms = new Intent(Intent.ACTION_VIEW);
				sms.setType("vnd.android-dir/mms-sms");
				sms.putExtra("address", AdStore.intents.get(select_num));
				sms.putExtra("sms_body", "درخواست اطلاعات بیشتر");
	
				// This replaces the body set just above, because a second putExtra with the same
				// key overwrites the first; the body ends with the ad id.
				sms.putExtra("sms_body", "درخواست اطلاعات بیشتر برای تبلیغ  "
						+ AdStore.adIds.get(select_num));
				startActivity(sms);
				break;
			case "email":
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/html");
				email.putExtra(Intent.EXTRA_EMAIL,new String[] { AdStore.intents.get(select_num) });
				email.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  "
						+ AdStore.adIds.get(select_num));
				email.putExtra(Intent.EXTRA_TEXT, "در خواست اطلاعات بیشتر");
				// Wraps the send intent in a chooser so the user picks the mail app.
				startActivity(Intent.createChooser(email, "Send Email"));
				break;
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Builds a repeatable UUID from hashes of the Android id and build fields. The high half is
	 * the sum of the id and manufacturer hashes. The low half puts the product hash in its upper
	 * 32 bits, ORed with the model hash. Prefixing "" turns a null Android id into the text "null"
	 * rather than failing.
	 */
	public String getId1() {
		String androidId = "" + android.provider.Settings.Secure.getString(this.getApplicationContext() .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		String model = Build.MODEL; 
		String manufacturer = Build.MANUFACTURER; 
		String product =  Build.PRODUCT; 
		UUID  deviceUuid = new UUID(androidId.hashCode() + manufacturer.hashCode(),((long)product.hashCode() << 32)| model.hashCode()  
				); 
		return  deviceUuid.toString();
	}
	
	/**
	 * Maps the telephony network type code to a label; codes not listed here return an empty
	 * string.
	 */
	public String get_network(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = tm.getNetworkType();
		String str = "";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			str = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			str = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			str = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			str = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			str = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			str = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			str = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			str = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			str = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			str = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			str = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			str = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			str = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			str = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			str = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			str = "Unknown";
			break;
		}
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which is called at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		identity=getIntent().getStringExtra("identity");

		ListView ad_list;
		RelativeLayout rl = null;

		RelativeLayout.LayoutParams rlp_fp_fp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The provider link sits at the bottom left, 30 pixels tall with a 20 pixel left margin.
		RelativeLayout.LayoutParams rlp_wc_30_bl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 30);
		rlp_wc_30_bl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp_wc_30_bl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp_wc_30_bl.setMargins(20, 0, 0, 0);

		TextView visit_azus = new TextView(getApplicationContext());
		visit_azus.setLayoutParams(rlp_wc_30_bl);
		visit_azus.setText(AdInfo.providerTitle);
		visit_azus.setTextColor(Color.parseColor("#f1eeee"));

		rl = new RelativeLayout(this);

		LinearLayout main_layout = new LinearLayout(this);
		ad_list = new ListView(this);
		ad_list.setLayoutParams(rlp_fp_fp);

		main_layout.setBackgroundColor(Color.parseColor("#000000"));
		rl.setBackgroundColor(Color.parseColor("#000000"));
		ad_list.setBackgroundColor(Color.parseColor("#000000"));

		ad_list.setDivider(new ColorDrawable(Color.parseColor("#ede7e7")));
		ad_list.setDividerHeight(1);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		main_layout.setGravity(Gravity.CENTER);
		// The bottom padding of 30 matches the provider link's height, leaving room for it below
		// the list.
		main_layout.setPadding(0, 5, 0, 30);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		main_layout.setLayoutParams(params);

		// Reads the theme's default list selector from listViewStyle; the typed array is recycled
		// once the drawable is taken.
		TypedArray styledAttributes = obtainStyledAttributes(null,
				new int[] { android.R.attr.listSelector },
				android.R.attr.listViewStyle, 0);
		Drawable drawableFromTheme = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
		ad_list.setSelector(drawableFromTheme);

		ad_list.setAdapter(new AdListAdapter(this, this));

		// Row taps go through ItemClickListener to start_intent.
		ad_list.setOnItemClickListener(new ItemClickListener(this));

		TextView no_internet = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams lp_fp_fp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		no_internet.setGravity(Gravity.CENTER);
		lp_fp_fp.addRule(RelativeLayout.CENTER_IN_PARENT);
		no_internet.setTextSize(20);
		// The default text covers a failed connection; it is swapped for the empty-list text when
		// AdStore.noAds is set.
		no_internet.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");

		if (AdStore.noAds) {
			no_internet.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
		}

		no_internet.setLayoutParams(lp_fp_fp);

		ImageView loading_image = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams loading_image_lp_fp = new RelativeLayout.LayoutParams(
				50, 50);
		loading_image_lp_fp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading_image.setImageResource(android.R.drawable.spinner_background);
		loading_image.setLayoutParams(loading_image_lp_fp);

		visit_azus.setOnClickListener(new ViewClickListener(this));

		// Tapping the message reloads: ReloadClickListener downloads again and reopens this
		// screen.
		no_internet.setOnClickListener(new ReloadClickListener(this));

		// View reports are sent only when the list is actually shown; with no titles the message
		// fills the screen instead.
		if (AdStore.titles.size() != 0) {
			
			senddisplayallmessage();
			main_layout.addView(ad_list, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rl.addView(main_layout);
			rl.addView(visit_azus);
		} else {
			rl.addView(no_internet, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

		}

		setContentView(rl);
	}
}
