/*
 * Loads a URL from the intent extras in a WebView with JavaScript enabled and custom request
 * headers, and closes when the back button is pressed. The "header" extra, or offline mode while
 * on Wi-Fi, adds the stored MSISDN after CryptoUtils.toPlainText and a Wi-Fi flag. An APIKEY
 * header is always sent. showWebView posts to the UI thread, so any thread may call it. onDestroy
 * removes pendingRunnable from the main-looper handler.
 */
package com.ixtania.vme.gui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elveto.playanywhere.util.GlobalApplicationData;
import com.ixtania.vme.CryptoUtils;
import com.ixtania.vme.R;
import com.ixtania.vme.download.HttpCommunication;
import com.ixtania.vme.log.LogHub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VMEWebView extends Activity {

	WebView webView;
	private RelativeLayout backButton;
	
	private String url;
	private boolean addHeaders = false;
	boolean isFromViewPager = false;
	Handler handler = new Handler(Looper.getMainLooper());
	Runnable pendingRunnable;
	LinearLayout loadingLayout;
	Map<String, String> requestHeaders;
	 /**
	  * Builds a log string of header names only, keeping a trailing separator. For example
	  * {X-WIFI, APIKEY} gives "[X-WIFI:***, APIKEY:***, ]" in HashMap order. It returns null if
	  * anything throws.
	  */
	 private String headersToString(Map aHeadersFromResponse) {
			try{
				Set myKeys = aHeadersFromResponse.keySet();
				String myStringKeys[] = (String[]) myKeys.toArray(new String[myKeys.size()]);
				StringBuffer myOutput = new StringBuffer();
				myOutput.append("[");
				for (int j = 0; j < myStringKeys.length; j++) {
					// Header values are masked, they may hold the MSISDN and the API key.
					myOutput.append(myStringKeys[j]).append(":").append("***").append(", ");
				}
				myOutput.append(']');
				return myOutput.toString();
			}
			catch (Exception e) {
				LogHub.logInfo("CM", "HTTPCommunication.getHeadersInString() Exception : "+e);
			}
			return null;
		}
	
	final void close() {
		finish();
	}

	final void showWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(loadingLayout!=null){
				loadingLayout.setVisibility(View.INVISIBLE);
				}
				if(webView!=null){
					webView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		final Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so callers must always supply
		// at least "url".
		this.url = extras.getString("url");
		try {
			// getBoolean returns false for a missing key, so headers are off unless requested.
			this.addHeaders = extras.getBoolean("header");
		} catch (Exception e) {
		}
		
		try {
			// The key must match the sender's spelling exactly as written here, or the flag stays
			// false.
			isFromViewPager = extras.getBoolean("isFromViewPagerClcik");
		} catch (Exception e) {
		}
		
		if(HttpCommunication.isOfflineMode()&&HttpCommunication.isWifiConnected()){
			// Offline mode on Wi-Fi turns the headers on whatever the extra said.
			this.addHeaders=true;
		}
		LogHub.logInfo("VMEWebView", "onCreate() URL = "+url);
		setContentView(R.layout.consent_webview);
		loadingLayout=(LinearLayout)findViewById(R.id.ll_loading);
		webView 		= (WebView) findViewById(R.id.webView); 
		webView.getSettings().setJavaScriptEnabled(true);
		requestHeaders = new HashMap<String, String>();
		if(addHeaders){
			// The empty-string concatenation turns a null MSISDN into the text "null" before it is
			// converted.
			String msisdn = "" + GlobalApplicationData.getSettings().getMsisdn();
			msisdn = CryptoUtils.getInstance().toPlainText(msisdn);
			requestHeaders.put("X-MSISDN", msisdn);
			requestHeaders.put("X-WIFI", "YES");
		}
		// This is added outside the addHeaders check, so every load carries it.
		requestHeaders.put("APIKEY", "YOUR_API_KEY");
		String headers = headersToString(requestHeaders);
		Log.d("VMEWebView", "Url:"+url+" requestHeaders:"+headers);
		// The header map is passed with this initial loadUrl call.
		webView.loadUrl(url, requestHeaders);
		webView.setWebViewClient(new WebViewUrlClient(this));
		
		//Now the buttons
		backButton 		= (RelativeLayout) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();					
			}});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes pendingRunnable if it is set, so it can't run on the main looper after the
		// activity is gone.
		if(handler!=null){
			if(pendingRunnable!=null){
				handler.removeCallbacks(pendingRunnable);
			}
		}
	}
}
