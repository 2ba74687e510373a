/*
 * Supplies list rows for the ads held in AdStore's static lists, where one position indexes the
 * same ad in titles, messages and adIds. Each getView call builds a fresh row in code, sized from
 * the screen: an arrow image, a column with the title and message, a spacer and a right-hand
 * image. Both images start loading asynchronously on every call, so scrolling back to a row starts
 * new loads.
 */
package com.pelrovan.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdListAdapter extends ArrayAdapter {
	Context context;
	final MainActivity activity;
	   public AdListAdapter(MainActivity activity, Context ContextMain) {
	    	// The adapter is backed by adIds but takes its count from titles, so the lists must
	    	// stay the same length for getView's lookups to stay in range.
	    	super(ContextMain, android.R.layout.simple_list_item_1, AdStore.adIds);
	    	this.activity=activity;
	    	context=ContextMain;
	     }
	   
	@Override
	public int getCount() {
		return AdStore.titles.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell size is a third of the smaller screen dimension after 20 pixels are taken off.
		// On a 1080 by 1920 screen the width is 1060 and the height 1900, so view_size is 353.
		int view_width = activity.getResources().getDisplayMetrics().widthPixels - 20;
		int view_height = activity.getResources().getDisplayMetrics().heightPixels - 20;
		int view_size;

		view_size = view_width < view_height ? view_width/3 : view_height/3;
		
		LinearLayout listviewitem = new LinearLayout(context);
		listviewitem.setOrientation(LinearLayout.HORIZONTAL);
		listviewitem.setHorizontalGravity(Gravity.RIGHT);
		listviewitem.setVerticalGravity(Gravity.CENTER_VERTICAL);
		listviewitem.setLayoutParams(new AbsListView.LayoutParams(view_width, view_size));
		
		// The right image is 5 pixels smaller than the row height, 348 in that example. It shows
		// the platform progress drawable until AdImageLoader replaces it.
		RelativeLayout.LayoutParams right_icon_lp = new RelativeLayout.LayoutParams(view_size - 5, view_size - 5);
		right_icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		right_icon_lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ImageView rightImage = new ImageView(activity.getApplicationContext());
		rightImage.setLayoutParams(right_icon_lp);
		rightImage.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
		new AdImageLoader(context, rightImage, position);
		
		// create a spacer
		View space = new View(activity.getApplicationContext());
		RelativeLayout.LayoutParams space_rlp = new RelativeLayout.LayoutParams(10, 10);
		space_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		space_rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		space.setLayoutParams(space_rlp);
		
		// layout to contain title text and text message
		LinearLayout textlayout = new LinearLayout(context);
		textlayout.setOrientation(LinearLayout.VERTICAL);
		textlayout.setVerticalGravity(Gravity.CENTER);
		textlayout.setHorizontalGravity(Gravity.RIGHT);
		// The text column width leaves room for the image, margins and arrow: 1060 - 353 - 15 - 70
		// = 622 in the example.
		RelativeLayout.LayoutParams textlayoutparams = new RelativeLayout.LayoutParams(view_width - view_size - 15 - (view_size/5), RelativeLayout.LayoutParams.WRAP_CONTENT);
		textlayout.setLayoutParams(textlayoutparams);
		RelativeLayout.LayoutParams rel_txt_lp = new RelativeLayout.LayoutParams(view_width - view_size - 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// title text
		TextView listTitle = new TextView(activity.getApplicationContext());
		listTitle.setGravity(Gravity.RIGHT);
		listTitle.setTextSize(20);
		listTitle.setLayoutParams(rel_txt_lp);
		
		rel_txt_lp = new RelativeLayout.LayoutParams(view_width - view_size - 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// text message
		TextView listMSG = new TextView(activity.getApplicationContext());
		listMSG.setGravity(Gravity.RIGHT);
		
		listviewitem.setBackgroundColor(Color.parseColor("#000000"));
		listMSG.setTextColor(Color.parseColor("#FFFFFF"));
		listTitle.setTextColor(Color.parseColor("#FFFFFF"));		

		// The arrow is a fifth of the cell, 70 by 70 pixels in the example, and is loaded from the
		// per-ad arrow file.
		RelativeLayout.LayoutParams arrow_lp = new RelativeLayout.LayoutParams(view_size/5, view_size/5);
		ImageView arrow_left = new ImageView(activity.getApplicationContext());
		new ArrowImageLoader(context, arrow_left, position);
		arrow_left.setLayoutParams(arrow_lp);
		
		listTitle.setText(AdStore.titles.get(position));
		listMSG.setText(AdStore.messages.get(position));
		
		textlayout.addView(listTitle);
		textlayout.addView(listMSG);
		
		// Children are added left to right in this order; with right horizontal gravity the whole
		// group sits against the row's right edge.
		listviewitem.addView(arrow_left);
		listviewitem.addView(textlayout);
		listviewitem.addView(space);
		listviewitem.addView(rightImage);
		return listviewitem;
	}
	
	
	 
	 

}
