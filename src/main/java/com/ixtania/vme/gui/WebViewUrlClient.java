/*
 * Shows the hosting screen's WebView once a page has loaded and sends every link through that
 * WebView with the activity's requestHeaders. It schedules the screen to close when a fixed
 * thank-you address finishes loading and isFromViewPager is set.
 */
package com.ixtania.vme.gui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewUrlClient extends WebViewClient {
	
	final VMEWebView webView;
	
	WebViewUrlClient(VMEWebView webViewActivity){
		this.webView = webViewActivity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		webView.showWebView();
		// close the screen a few seconds after the thank-you page has loaded
		if (url.equalsIgnoreCase("http://203.0.113.38/vmeapisalt_staging/thankyou.php?status_sub=1&affiliate_id=3902") && webView.isFromViewPager) {
			webView.pendingRunnable = new Runnable() {
				
				@Override
				public void run() {
					webView.finish();
				}
			};
			// The runnable is kept in pendingRunnable so the activity can reach it, and finish
			// runs 5000 ms later on handler.
			webView.handler.postDelayed(webView.pendingRunnable, 5000);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView's own load, so every navigation is made again here with
		// requestHeaders attached.
		webView.webView.loadUrl(url, webView.requestHeaders);
		return true;
	}

}
