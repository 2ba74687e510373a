/*
 * Opens a new list screen through AppList, then finishes the activity whose reload listener
 * scheduled it.
 */
package com.pelrovan.list;

class DisplayRunnable implements Runnable {
	final ReloadClickListener listener;
	final AppList appList;
	DisplayRunnable(ReloadClickListener re,AppList l)
	{
		listener=re;
		appList=l;
	}
		@Override
		public void run() {
			appList.Display();
			listener.activity.finish();
		}

	}
