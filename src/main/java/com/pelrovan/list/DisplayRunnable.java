package com.pelrovan.list;

class DisplayRunnable implements Runnable {
	final ReloadClickListener temp;
	final AppList tempapp;
	DisplayRunnable(ReloadClickListener re,AppList l)
	{
		temp=re;
		tempapp=l;
	}
		@Override
		public void run() {
			tempapp.Display();
			temp.activity.finish();
		}

	}
