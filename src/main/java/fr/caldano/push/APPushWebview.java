/*
 * Shows the link from a received push in a full-screen web view. onCreate builds a vertical layout
 * that holds only the web view, reads the URL and raw payload from shared preferences, and turns
 * JavaScript on. Each finished page sends a tracking call. The back key loads the saved
 * configuration again, brings the configured app activity to the front, and finishes this screen.
 */
package fr.caldano.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fr.caldano.APParameters;
import com.milerix.MileRix;
import fr.caldano.conf.APConfManager;

/**
 * Class displaying a Webview containing the URL of the pushed notification
 *
 */
@Deprecated
@SuppressLint("SetJavaScriptEnabled")
public class APPushWebview extends Activity {

	/**
	 * Read only in onCreate.
	 */
	private SharedPreferences appspanelpref;


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setup the webview window
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		WebView wvSite = new WebView(this);
		wvSite.setLayoutParams(layoutParams);
		layout.addView(wvSite);

		setContentView(layout);

		appspanelpref = getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
		// Unlike the dialog, an absent link falls back to an empty string rather than "0".
		String pushUrl = appspanelpref.getString("appush_url", "");
		final String original = appspanelpref.getString("appush_original", "");
		
		
		WebSettings webSettings = wvSite.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvSite.setWebViewClient(new WebViewClient() {
			// Cancelling the handler stops a page with a certificate error from loading.
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		       //refuse pages with an invalid certificate
		       handler.cancel();
		    }
			// Runs once for each page that finishes loading, so further navigation inside the view
			// sends more tracking calls.
			@Override
			public void onPageFinished(WebView view, String url) {
				//Stats Push open URL
				APPushManager.sendTrackPush(APPushWebview.this, "trackpushurlload",original);
				
				super.onPageFinished(view, url);
			}
		});
		wvSite.loadUrl(pushUrl);
	}
	
	
	/**
	 * If the configuration fails to load, the screen just finishes without opening an activity.
	 */
	public void onBackPressed(){
			//Load the saved configuration
			if (APConfManager.loadSavedConfig(APPushWebview.this)) {				
				Class myActivityClass = APParameters.getMyActivity();
				Intent intent = new Intent(this,myActivityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
			}
			finish();
	}

	


}
