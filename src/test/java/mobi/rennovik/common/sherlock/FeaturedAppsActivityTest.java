/*
 * Robolectric test of the featured-apps screen. It checks the page URL the WebView loads first,
 * then calls the JavaScript bridge's methods by reflection and checks what they return or start.
 * Finally it feeds links to the WebViewClient to see which load inside the WebView and which are
 * handed out as activity starts.
 */
package mobi.rennovik.common.sherlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedAppsActivityTest {

	/**
	 * Calls the first public method with a matching name, ignoring parameter types, so an
	 * overloaded name would call whichever method getMethods lists first. setAccessible allows the
	 * call when the bridge's class itself is not public.
	 */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void loadsTheFeaturedAppsPageWithItsJavaScriptBridge() throws Exception {
		FeaturedAppsActivity activity = Robolectric.buildActivity(FeaturedAppsActivity.class).setup().get();
		// The WebView is found as the first child of the activity's content view.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://app.northwind.example/featured_app_list_v4.php"
				+ "?package_name=mobi.rennovik.earthquakealert&lang="));
		assertTrue(url, url.endsWith("&notitle=1"));

		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		assertEquals(35, call(bridge, "getSystemVersionCode"));
		// The app's own package counts as installed in the test environment, while the store
		// package does not.
		assertEquals(true, call(bridge, "isAppInstalled", "mobi.rennovik.earthquakealert"));
		assertEquals(false, call(bridge, "isAppInstalled", "com.android.vending"));
		call(bridge, "gotoMarket", "mobi.rennovik.ezweather");
		// gotoMarket opens a store web URL that carries a referrer parameter after the package id.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
				.startsWith("http://market.android.com/details?id=mobi.rennovik.ezweather&referrer="));
		call(bridge, "getURL", "http://news.northwind.example/");
		assertEquals("http://news.northwind.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		// a followed link stays in the WebView, with its bridge, only on the app server over https
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Three cases follow. An https link on the app server loads in the WebView. The same path
		// over http, and a link to another host, are each started as an outside activity. The
		// final check confirms the WebView kept the earlier URL.
		client.shouldOverrideUrlLoading(webView, "https://app.northwind.example/more.php");
		assertEquals("https://app.northwind.example/more.php", shadowOf(webView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(webView, "http://app.northwind.example/more.php");
		assertEquals("http://app.northwind.example/more.php", shadowOf(activity).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
		assertEquals("https://elsewhere.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("https://app.northwind.example/more.php", shadowOf(webView).getLastLoadedUrl());
	}
}
