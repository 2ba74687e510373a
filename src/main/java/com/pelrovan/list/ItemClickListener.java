/*
 * Forwards a tap on a list row to the activity, passing the tapped position as the ad index for
 * reporting and launching.
 */
package com.pelrovan.list;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	ItemClickListener(MainActivity activity)
    {
        this.activity=activity;
    }
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int select_num,
	                        long arg3) {
		activity.start_intent(select_num);	
	}
}
