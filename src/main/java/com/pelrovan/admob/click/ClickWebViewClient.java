package com.pelrovan.admob.click;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A {@link WebViewClient} implementation that tracks whether the page of a
 * {@link ClickView} loaded successfully and shows or hides the view accordingly.
 */
final class ClickWebViewClient extends WebViewClient {
	
	final ClickView clickView;

	ClickWebViewClient(ClickView clickView) {
		super();
		this.clickView = clickView;
	}

	/**
	 * {@inheritDoc}
	 */
	@JavascriptInterface
	@Override
	public final void onPageFinished(WebView webView, String url) {
		// about:blank never reveals the view, so blanking the page cannot show an empty banner.
		if (!url.equals("about:blank")) {
			// onPageStarted sets this flag and onReceivedError clears it. A page that reported an
			// error therefore stays hidden.
			if (clickView.pageLoadSucceeded) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView v, String url) {
		// Every link is loaded in this same view instead of a browser. Returning true cancels the
		// original navigation.
		v.loadUrl(url);
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		clickView.pageLoadSucceeded = true;
		
		super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl)
	{
		view.setVisibility(View.GONE);
		clickView.pageLoadSucceeded = false;
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
