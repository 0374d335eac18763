package mobi.rennovik.earthquakealert;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.rennovik.earthquakealert.utils.Utils;

/**
 * One HTTP GET. excute returns the body, or the Constants.NOTSET object itself on any failure, so
 * callers can compare the result with != or equals.
 */
public class NetworkManager {
	private static final int TIMEOUT = 15000;
	private String url;

	public NetworkManager(Context context, String url) {
		this.url = url;
	}

	public String excute() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return Constants.NOTSET;
			}
			InputStream in = connection.getInputStream();
			return new String(Utils.readStream(in), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return Constants.NOTSET;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
