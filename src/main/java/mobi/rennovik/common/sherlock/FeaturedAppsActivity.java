/*
 * Shows a server-built list of featured apps in a full-screen WebView. onCreate collects the
 * package name, the default locale and whatever device identifiers it can read, and puts them into
 * the query of the list URL. It then loads that URL with JavaScript on. Links to the app server
 * over https stay in the view, and every other link goes to the system through openURL. The page
 * calls back through a bridge object named "android", whose methods open market pages or searches,
 * check installed packages and report the SDK level.
 */
package mobi.rennovik.common.sherlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class FeaturedAppsActivity extends SherlockActivity {
	public static final String TAG = "FeaturedAppsActivity";
	private String mFeaturedAppsURL;
	private WebView mFeaturedAppsWebView;
	private int count = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so it applies when the window is built, and the
		// progress feature is requested before setContentView, as the platform requires.
		setTheme(R.style.Theme_ATMTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Prefixing an empty string turns a null ID into the text "null" instead of a null
		// reference.
		String androidID = "" + Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String macAddress = "";

		// Any failure reading Wi-Fi info is swallowed and leaves macAddress empty; a null MAC from
		// getMacAddress becomes the text "null".
		try {
			WifiManager wifiMan = (WifiManager) this.getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			macAddress = macAddress + wifiInfo.getMacAddress();
		} catch (Exception e) {

		}

		String operator = "";
		// The SIM operator stays empty when there is no telephony service or the lookup throws.
		try {
			TelephonyManager manager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				operator = manager.getSimOperator();
			}
		} catch (Exception e) {

		}

		// The locale goes in through its toString form, such as en_US, and only the MAC is
		// URI-encoded.
		mFeaturedAppsURL = "https://" + Config.AppServer
				+ "/featured_app_list_v4.php?package_name=" + this.getPackageName()
				+ "&lang=" + Locale.getDefault() + "&anroidid=" + androidID
				+ "&mac=" + Uri.encode(macAddress) + "&sim=" + operator
				+ "&notitle=1";

		Log.v(TAG, Locale.getDefault().toString());
		
		mFeaturedAppsWebView = new WebView(this);

		setContentView(mFeaturedAppsWebView);
		mFeaturedAppsWebView.getSettings().setJavaScriptEnabled(true);
		mFeaturedAppsWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mFeaturedAppsWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the app server's own https pages get the JavaScript bridge below
				Uri uri = Uri.parse(url);
				if ("https".equals(uri.getScheme()) && Config.AppServer.equals(uri.getHost())) {
					view.loadUrl(url);
				} else {
					openURL(url);
				}
				// Returning true stops the WebView from loading the URL itself, since both
				// branches above have already handled it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
		});

		mFeaturedAppsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				setSupportProgress(progress * 10000/ 100);
				super.onProgressChanged(view, progress);
			}
			
		});

		class JsCallback {
			public void gotoMarket(String package_name) {
				showDetailsInGoogleMarket(package_name);
			}
			
			public void gotoMarketRENNOVIK() {
				// The query becomes pub: followed by the publisher name wrapped in %22, the
				// URL-encoded double quote.
				searchGoogleMarket("pub:%22" + Config.pubName+"%22");
			}
			
			public void getURL(String url) {
				openURL(url);
			}

			public boolean isAppInstalled(String package_name) {
				return checkAppInstalled(package_name);
			}

			public int getSystemVersionCode() {
				// Build.VERSION.SDK holds the API level as a string, so it is parsed to an int
				// here.
				return Integer.parseInt(Build.VERSION.SDK);
			}

			public void showAppFloodPanel() {
			}
		}

		// Page scripts see the bridge as the global object android; it is added before loadUrl so
		// the first page can already use it.
		mFeaturedAppsWebView.addJavascriptInterface(new JsCallback(), "android");
		
		mFeaturedAppsWebView.loadUrl(mFeaturedAppsURL);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private void openURL(String url) {
		try {
			// Any Throwable, such as no activity being able to handle the URL, is caught and only
			// printed, so a link with no handler does not end this activity.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showDetailsInGoogleMarket(String packageName) {
		// Uses the market: scheme when the market app is installed, and otherwise the web address
		// of the same details page; both URLs carry a referrer that names this app's package as
		// the campaign.
		if (isGoogleMarketInstalled()) {
			openURL("market://details?id=" + packageName
					+ "&referrer=utm_source%3Dgoogle%26utm_medium%3Dfeature%26utm_term%3Dnorthwind%26utm_campaign%3D"
					+ this.getPackageName());
		} else {
			openURL("http://market.android.com/details?id=" + packageName
					+ "&referrer=utm_source%3Dgoogle%26utm_medium%3Dfeature%26utm_term%3Dnorthwind%26utm_campaign%3D"
					+ this.getPackageName());
		}
	}
	
	private void searchGoogleMarket(String keyword) {
		if (isGoogleMarketInstalled()) {
			openURL("market://search?q="+ keyword);
		} else {
			openURL("http://market.android.com/search?q=" + keyword);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * maps to false.
	 */
	private boolean checkAppInstalled(String package_name) {
		PackageManager pm = this.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(package_name, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	private boolean isGoogleMarketInstalled() {
		// The market app is detected by its package name, com.android.vending.
		return checkAppInstalled("com.android.vending");
	}
}
