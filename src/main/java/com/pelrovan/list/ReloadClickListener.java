/*
 * On a tap, starts a new ad download, then after one second shows a fresh list screen and closes
 * the current one.
 */
package com.pelrovan.list;

import android.os.Handler;
import android.view.View;

class ReloadClickListener implements View.OnClickListener{
	final MainActivity activity;
    ReloadClickListener(MainActivity activity)
    {
        this.activity=activity;
    }
	@Override
	public void onClick(View arg0) {

		AppList list = new AppList(activity.getApplicationContext());
	    new Handler().postDelayed(new DisplayRunnable(ReloadClickListener.this,list),1000);

	}
	
}
