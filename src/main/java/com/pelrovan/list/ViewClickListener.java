/*
 * Routes a tap on the provider text to the activity's handler for the provider link.
 */
package com.pelrovan.list;

import android.view.View;

class ViewClickListener implements View.OnClickListener
	{
		final MainActivity activity;
	    ViewClickListener(MainActivity activity)
	    {
	        this.activity=activity;
	    }

	    @Override
		public void onClick(View v) {
	    	activity.goToVisitsaz();
		}
	}
